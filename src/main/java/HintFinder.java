import java.util.Vector;

/**
 * Finds hints for a Sudoku board: cells with a single candidate and
 * hidden singles within a house.
 */
public final class HintFinder {

    // houses: [fromX, toX, fromY, toY]
    private byte[][] houses = {
                                { 0, 0, 0, 8 }, { 1, 1, 0, 8 }, { 2, 2, 0, 8 }, 
                                { 3, 3, 0, 8 }, { 4, 4, 0, 8 }, { 5, 5, 0, 8 }, 
                                { 6, 6, 0, 8 }, { 7, 7, 0, 8 }, { 8, 8, 0, 8 }, 
                                
                                { 0, 8, 0, 0 }, { 0, 8, 1, 1 }, { 0, 8, 2, 2 }, 
                                { 0, 8, 3, 3 }, { 0, 8, 4, 4 }, { 0, 8, 5, 5 }, 
                                { 0, 8, 6, 6 }, { 0, 8, 7, 7 }, { 0, 8, 8, 8 },   

                                { 0, 2, 0, 2 }, { 0, 2, 3, 5 }, { 0, 2, 6, 8 }, 
                                { 3, 5, 0, 2 }, { 3, 5, 3, 5 }, { 3, 5, 6, 8 }, 
                                { 6, 8, 0, 2 }, { 6, 8, 3, 5 }, { 6, 8, 6, 8 },
                              };

    public HintFinder() { }

    /**
     * Returns a Vector of Integer hints built by encodeHint. All 27 houses are pruned before any
     * hint is read, and the hidden-single pass works on the pruned candidates, so the three passes
     * must stay in this order.
     */
    public final Vector findHints(Board board) {
        
        // initialize candidate nodes for each cell
        CellCandidates[][] candidates = new CellCandidates[9][9];
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {
                byte digit = board.getValue(x, y);
                // Any value outside 1-9, including 0, is treated as an empty cell.
                if (1 <= digit && digit <= 9) 
                    candidates[x][y] = new CellCandidates(digit); // for filled cells
                else 
                    candidates[x][y] = new CellCandidates(true); // for empty cells
            }
        }

        // apply no same number in any house rule
        for (int h = 0; h < houses.length; h++) {
            
            CellCandidates houseValues = new CellCandidates(false);
            byte hx1 = houses[h][0], hx2 = houses[h][1];
            byte hy1 = houses[h][2], hy2 = houses[h][3];
            
            // gather candidates for a house
            for (int x = hx1; x <= hx2; ++x) {
                for (int y = hy1; y <= hy2; ++y) {
                    houseValues.addCandidate(candidates[x][y]);
                }
            }
            
            // eliminate combined candidates from house members
            for (int x = hx1; x <= hx2; ++x) {
                for (int y = hy1; y <= hy2; ++y) {
                    candidates[x][y].eliminate(houseValues);
                }
            }
        }
        
        // Vector to hold found hints (for a cell coordinate and a digit)
        Vector hints = new Vector();
        
        // extract cell digit hints
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {
                CellCandidates cell = candidates[x][y];
                if (cell.resolve() && !cell.isFixed()) {
                    hints.addElement(encodeHint(x, y, cell.getValue()));
                }
            }
        }
        
        // apply hidden single rule - if group has a candidate with only one 
        // spot (non-filled cell) left in group, the candidate must be moved
        // there
        boolean hiddenSingle;

        for (byte h = 0; h < houses.length; h++) {
            
            hiddenSingle = false; // this must be reset for each house
            byte hx1 = houses[h][0], hx2 = houses[h][1];
            byte hy1 = houses[h][2], hy2 = houses[h][3];
            byte[] tally = new byte[9];
            
            // count positions of candidates for a house
            for (byte x = hx1; x <= hx2; ++x) {
                for (byte y = hy1; y <= hy2; ++y) {
                    candidates[x][y].tally(tally);
                }
            }
            
            // reset counts with two or more positions; there can be multiple
            // hidden singles in one group
            for (byte i = 0; i < tally.length; ++i) {
                // After this loop tally is a 0/1 mask that marks only the digits with exactly one
                // position in this house.
                if (tally[i] == 1) hiddenSingle = true;
                else tally[i] = 0;
            }
            
            // only match if needed
            if (!hiddenSingle) continue;
            
            // find where rule applies
            outer_loop:
            for (byte x = hx1; x <= hx2; ++x) {
                for (byte y = hy1; y <= hy2; ++y) {
                    CellCandidates cell = candidates[x][y];
                    if (cell.matches(tally) && !cell.isFixed()) {
                        // Hidden singles carry value 0 in the hint, while naked singles carry
                        // their digit. If several digits are hidden singles in one house, only the
                        // first matching cell is reported.
                        hints.addElement(encodeHint(x, y, 0));
                        break outer_loop; // only one hint per house
                    }
                }
            }
        }

        return hints;
    }

    /**
     * The parameters receive x and y from findHints, and each must be 0-8 to fit in four bits.
     * Example: x 2, y 5, value 7 gives 2 | 80 | 1792 = 1874.
     */
    private static Object encodeHint(int row, int column, int value) {
        // row in bits 0-3, column in bits 4-7, value from bit 8
        return new Integer(row | (column << 4) | (value << 8));
    }
    
}
