/** 
 * Board data with encapsulated accessor and serializer methods. 
 */
public final class Board {

    // cell layout (bits of a short):
    // bits 0-3  digit
    // bits 4-7  note
    // bit  8    correctness flag
    // bit  9    given/fixed flag

    private short[] cells;           // [81] board data: 
                                     // { given(1) correct(1) note(4) digit(4) }

    private short[] savedCells;      // snapshot
    private byte filledCount;        // number of filled cells in grid
    private byte savedFilledCount;   // snapshot
    private byte[] cellText, savedText; // storage-compatible representations

    /*
     * Constructors and initializers
     */

    /** Initialize cell data field */
    private final void initCells() {
        cells = new short[81];
        filledCount = 0;
    }
    
    public final byte getValue(int row, int column) {
        return (byte) (cells[row * 9 + column] & 0xF);
    }
    
    private final void setDigit(int row, int column, int value) {
        // value must be 0-15. It is not masked, so larger values would overwrite the note and flag
        // bits.
        cells[row * 9 + column] = (short) ((cells[row * 9 + column] & ~0xF) | value);
    }
    
    /**
     * Returns the note at cell row x, column y
     */
    public final byte getNote(int row, int column) {
        return (byte) ((cells[row * 9 + column] & 0xF0) >> 4);
    }
    
    /**
     * Sets the note at cell row x, column y
     */
    public final void setNote(int row, int column, int value) {
        // Same rule for the note: value is shifted but not masked.
        cells[row * 9 + column] = (short) ((cells[row * 9 + column] & ~0xF0) | value << 4);
    }
    
    /** 
     * Returns the correctness flag at cell row x, column y
     */
    public final boolean isCorrect(int row, int column) {
        if ((cells[row * 9 + column] & 0x100) != 0)
            return true;
        else 
            return false;
    }
    
    private final void setCorrect(int row, int column, boolean correct) {
        if (correct)
            cells[row * 9 + column] = (short) (cells[row * 9 + column] | 0x100);
        else 
            cells[row * 9 + column] = (short) (cells[row * 9 + column] & ~0x100);
    }
    
    /** 
     * Returns the given(fixed) flag at cell row x, column y
     */
    public final boolean isGiven(int row, int column) {
        if ((cells[row * 9 + column] & 0x200) != 0)
            return true;
        else 
            return false;
    }
    
    private final void setGiven(int row, int column, boolean given) {
        if (given)
            cells[row * 9 + column] = (short) (cells[row * 9 + column] | 0x200);
        else 
            cells[row * 9 + column] = (short) (cells[row * 9 + column] & ~0x200);
    }
    
    /** Construct a Board from a puzzle record. */
    private Board(byte[] puzzleData) {
        // The record array is kept by reference; toText returns it unchanged while it is non-null.
        cellText = puzzleData;
        initCells();
        for (int row = 0; row < 9; row++) {
            for (int column = 0; column < 9; column++) {
                setCorrect(row, column, false);
                // '0' + 11..19 marks a given digit 1-9, which is also stored as its note. Example:
                // '0' + 15 gives given 5. Lower values are user notes.
                int note = cellText[row * 9 + column] - '0';
                if (note > 10) {
                    // fixed cell
                    note -= 10;
                    setGiven(row, column, true);
                    setDigit(row, column, note);
                    setNote(row, column, note);
                    filledCount++;
                } else {
                    // user entered cell
                    // a 0-9 note digit is acceptable
                    setNote(row, column, note);
                    setDigit(row, column, 0);
                    setGiven(row, column, false);
                }
            }
        }
    }
    
    /** Construct a Board from a game state record (a puzzle + user entries). */
    private Board(byte[] puzzleData, byte[] stateData) {
        cellText = puzzleData;
        initCells();

        for (int row = 0; row < 9; row++) {
            for (int column = 0; column < 9; column++) {

                // set correctness marker and digit
                int digit = stateData[row * 9 + column] - '0';
                // '0' + 20 or more marks the cell correct. Example: '0' + 27 gives digit 7,
                // correct.
                if (digit >= 20) {
                    // cell correctness marker
                    setCorrect(row, column, true);
                    digit -= 20;
                    setDigit(row, column, digit);
                } else {
                    setCorrect(row, column, false);
                    setDigit(row, column, digit);
                }
                // Counts every nonzero digit in the state, whether the cell is given or not.
                if (digit > 0) filledCount++;

                // set puzzle note and given(fixed) flag
                int note = cellText[row * 9 + column] - '0';
                if (note > 10) {
                    // fixed cell
                    setGiven(row, column, true);
                    setNote(row, column, note - 10);
                } else {
                    // user entered cell
                    // a 0-9 note digit is acceptable
                    setGiven(row, column, false);
                    setNote(row, column, note);
                }
            }
        }
    }
    
    /** 
     * Construct an empty Board.
     */
    private Board() {
        cellText = null;
        initCells();
        
        for (int row = 0; row < 9; row++) {
            for (int column = 0; column < 9; column++) {
                setDigit(row, column, 0);
                setNote(row, column, 0);
                setGiven(row, column, false);
                setCorrect(row, column, false);
            }
        }
    }
    
    /** 
     * Construct a board from a record.
     */
    public static Board fromPuzzle(byte[] puzzleData) {
        // validate param size
        if (puzzleData.length != 81) return null;
        
        return new Board(puzzleData);
    }
    
    /** 
     * Construct a board from a record + user entries. 
     */
    public static Board fromPuzzleAndState(byte[] puzzleData, byte[] stateData) {
        // validate param sizes
        if (puzzleData.length != 81 || stateData.length != 81) return null;
        
        return new Board(puzzleData, stateData);
    }
    
    /**
     * Sets the digit at cell row x, column y. Sets the correctness flag.
     * If not given, corrects the fill cells count. 
     */
    public final void setValue(byte row, byte column, byte digit) {
        byte oldValue = getValue(row, column);
        
        setCorrect(row, column, (digit > 0 && getNote(row, column) == digit));
        setDigit(row, column, digit);

        // Given cells never change filledCount. Replacing one nonzero digit with another leaves
        // the count unchanged.
        if (!isGiven(row, column)) {
            if (digit > 0 && oldValue == 0) {
                filledCount++; 
            } else if (digit == 0 && oldValue > 0) {
                filledCount--;
            }
        }
    }

    /**
     * Test if board is solved.
     */
    public final boolean isSolved() {
            
        // unless board is full
        if (filledCount < 81) return false;
                
        // check columns
        for (byte a = 0; a < 9; a++) { 
            boolean columnsOk = true;
            outer_loop:
            for (byte b = 0; b < 8; b++) {
                int c = getValue(b, a);
                for (byte d = (byte) (b+1); d < 9; d++) {
                    if (c == getValue(d, a)) {
                        columnsOk = false;
                        break outer_loop;
                    }
                }
            }
            if (!columnsOk) return false;
        }

        // check rows
        for (byte b = 0; b < 9; b++) {
            boolean rowsOk = true;
            outer_loop:
            for (byte a = 0; a < 8; a++) {
                int c = getValue(b, a);
                for (byte d = (byte) (a+1); d < 9; d++) {
                    if (c == getValue(b, d)) {
                        rowsOk = false;
                        break outer_loop;
                    }
                }
            }
            if (!rowsOk) return false;
        }
        
        // check 3x3 squares
        for (byte b = 0; b < 9; b++) {
            // Square b covers rows blockRow*3..+2 and columns blockColumn*3..+2. Example: b 5 gives
            // rows 3-5 and columns 6-8.
            byte blockRow = (byte) (b / 3);
            byte blockColumn = (byte) (b % 3);
            boolean sqOk = true;
            outer_loop:
            for (byte a = 0; a < 8; a++) {
                int c = getValue(blockRow*3 + a/3, blockColumn*3 + a%3);
                for (byte d = (byte) (a+1); d < 9; d++) {
                    if (c == getValue(blockRow*3 + d/3, blockColumn*3 + d%3)) {
                        sqOk = false;
                        break outer_loop;
                    }
                }
            }
            if (!sqOk) return false;
        }
        
        // looks like we have a solution
        return true;
    }

    /**
     * Returns board as a puzzle byte[].
     */
    public final byte[] toText() {
        // Rebuilt only when null, using the same encoding the puzzle constructor reads: '0' +
        // note, plus 10 for given cells.
        if (cellText == null) {
            // generate new notes array
            cellText = new byte[81];
            for (byte row = 0; row < 9; row++) {
                for (byte column = 0; column < 9; column++) {
                    // all cells have at least a digit
                    cellText[row * 9 + column] = (byte) ('0' + getNote(row, column));
                    // if there's also a given/fixed digit
                    if (isGiven(row, column))
                        cellText[row * 9 + column] += 10;
                }
            }
        }
        return cellText;
    }

    /*
     * Board data manipulation. 
     */

    /**
     * Erase grid and all notes. All cells are empty and none
     * are filled or fixed.
     */
    public final void clear() {
        cellText = null;
        
        initCells();
        
        for (byte row = 0; row < 9; row++) {
            for (byte column = 0; column < 9; column++) {
                setDigit(row, column, 0);
                setNote(row, column, 0);
                setGiven(row, column, false);
                setCorrect(row, column, false);
            }
        }
    }
    
    /**
     * Erases all user entered digits. Only fixed cells remain. 
     */
    public final void clearUserEntries() {
        
        for (byte row = 0; row < 9; row++) {
            for (byte column = 0; column < 9; column++) {
                if (isGiven(row, column))
                    continue;
                // Keeps filledCount consistent; given digits stay counted.
                if (getValue(row, column) > 0) filledCount--;
                setDigit(row, column, 0);
                setCorrect(row, column, false);
            }
        }
    }
    
    /**
     * Convert all user entry digits to fixed digits. 
     */
    public final void fixEntries() {
        
        // Recounted from zero because every filled cell becomes given.
        filledCount = 0;
        
        for (byte row = 0; row < 9; row++) {
            for (byte column = 0; column < 9; column++) {
                if (getValue(row, column) > 0) {
                    setNote(row, column, getValue(row, column));
                    setGiven(row, column, true);
                    filledCount++;
                }
            }
        }
        // Forces toText to regenerate with the new givens.
        cellText = null;
    }
    
    /** 
     * Save puzzle state. 
     */
    public final void saveState() {
        // cellText must be non-null here, as after toText(); System.arraycopy throws
        // NullPointerException on a null source.
        savedCells = new short[81];
        savedFilledCount = filledCount;
        savedText = new byte[81];
        System.arraycopy(cellText, 0, savedText, 0, 81);
        System.arraycopy(cells, 0, savedCells, 0, 81);
    }
    
    /** 
     * Restore (undo) puzzle state. 
     */
    public final void restoreState() {
        // Requires a prior saveState(). The saved text comes back; cells are copied into the
        // existing array.
        filledCount = savedFilledCount;
        cellText = savedText;
        System.arraycopy(savedCells, 0, cells, 0, 81);
        discardSnapshot();
    }
    
    /** 
     * Discard snapshot. 
     */
    public final void discardSnapshot() {
        savedText = null;
        savedCells = null;
        System.gc();
    }
}
