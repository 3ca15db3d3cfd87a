import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * ~~~ 9x9 Sudoku Board Canvas ~~~
 * A board drawn on a custom canvas. Board consists of a 9x9 grid with colored
 * cells drawn into an offscreen buffer. Key events are passed to the attached
 * controller.
 */
public final class BoardCanvas extends Canvas {

    // board cell size limits (see method chooseCellSize())
    private static final byte[] cellSizes = {  8, 10, 12, 16, 20, 24 };
    
    /**
     * Read by chooseCellSize during construction, so it must be set before the canvas is created.
     */
    public static String digitImageName = "digits5.png";

    private int canvasWidth, canvasHeight;
    private int cellSize, boardSize;
    private int originX, originY;
    private int digitBaseline = 0, digitSpan = 0;
    private int scratchA = 0, scratchB = 0;
    
    private int backgroundColor = 0x00AAAAFF;
    private int[] highlightColors;
    private int[] selectionColors;
    private int[][] boardColors;
    private String[] backgroundNames;
    
    private Image backgroundImage;
    private Image bufferImage;
    private Image digitImage;
    private Graphics bufferGraphics;
    private byte backgroundIndex;
    private Game controller;
    private boolean inputLocked; 
    
    public BoardCanvas(byte backgroundIndex, String[] backgroundNames, 
            int[] highlightColors, int[][] boardColors, 
            int[] digitColors, int[] selectionColors) {
    
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        // Must run first: originX and originY below depend on the boardSize it sets. It also loads
        // digitImage.
        chooseCellSize(canvasWidth, canvasHeight);
        originX = (canvasWidth - boardSize) / 2;
        // The -1 lifts the board one pixel, and max keeps it on screen. Example: height 160 and
        // boardSize 109 give (160 - 109) / 2 - 1 = 24.
        originY = Math.max(0, (canvasHeight - boardSize) / 2 - 1);

        // These fields are assigned before drawBoard, which reads them.
        this.backgroundIndex = backgroundIndex;
        this.backgroundNames = backgroundNames;
        this.highlightColors = highlightColors;
        this.boardColors = boardColors;
        this.selectionColors = selectionColors;
        this.inputLocked = false;
        
        bufferImage = Image.createImage(getWidth(), getHeight());
        bufferGraphics = bufferImage.getGraphics();
        drawBoard(bufferGraphics);
    }
    
    /** Recreate offscreen buffer. */
    public final void recreateBuffer() {
        // Both references are dropped before System.gc() so the old buffer can be reclaimed before
        // the new one is allocated. Input is unlocked again.
        bufferImage = null;
        bufferGraphics = null;
        System.gc();
        inputLocked = false;
        bufferImage = Image.createImage(getWidth(), getHeight());
        bufferGraphics = bufferImage.getGraphics();
        drawBoard(bufferGraphics);
    }
    
    public final void setController(Game controller) {
        this.controller = controller;
    }

    // select a cell size that fits to the canvas dimensions
    private final byte chooseCellSize(int width, int height) {
        // repeat while boardSize is too big
        int cellSizeIndex = cellSizes.length;
        // Tries the largest size first. If nothing fits, index 0 (8 px) is kept even when too big.
        // Example: 128x160 gives 217, 181 and 145 (too wide), then 109 with cellSize 12.
        do {
            cellSizeIndex--;
            cellSize = cellSizes[cellSizeIndex];
            boardSize = 9 * cellSize + 1;
        } while ((boardSize > width || boardSize > height) && cellSizeIndex > 0);
        // digitBaseline is the sum of the smaller sizes, e.g. 8 + 10 = 18 for index 2. digitSpan
        // is the sum of all sizes, 90. drawCell uses them as vertical offsets into digitImage.
        digitBaseline = 0;
        for (int i = 0; i < cellSizeIndex; i++)
            digitBaseline += cellSizes[i];
        digitSpan = 0;
        for (int i = 0; i < cellSizes.length; i++)
            digitSpan += cellSizes[i];
        
        // A missing image is only logged; digitImage keeps its previous value.
        try {
            digitImage = Image.createImage(digitImageName);
        } catch (IOException ioe) {
            System.out.println("Img not found: " + digitImageName);
        }
        
        return cellSizes[cellSizeIndex];
    }

    private final void drawBoard(Graphics g) {

        // draw background: solid color or tiled wallpaper
        if (backgroundIndex < 0) {
            int savedColor = g.getColor();
            g.setColor(backgroundColor);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            g.setColor(savedColor);
        } else {
            
            try {
                // load and cache background image
                if (backgroundImage == null) {
                    backgroundImage = Image.createImage(backgroundNames[backgroundIndex]);
                }
    
                // use the image to tile background
                for (int y = 0; y <= canvasHeight; y += backgroundImage.getHeight()) {
                    for (int x = 0; x <= canvasWidth; x += backgroundImage.getWidth()) {
                        g.drawImage(backgroundImage, x, y, Graphics.LEFT | Graphics.TOP);
                    }
                }
               
            } catch (IOException ioe) {
                // background image not found, revert to solid color
                int savedColor = g.getColor();
                g.setColor(backgroundColor);
                g.fillRect(0, 0, canvasWidth, canvasHeight);
                g.setColor(savedColor);
            }
        }
        
        // draw cell lines
        int savedColor = g.getColor();
        g.setColor(0x00000000);
        for (int i = 1; i < 9; i++) {
            g.drawLine(originX + i * cellSize, originY, originX + i * cellSize, originY + boardSize - 1);
            g.drawLine(originX, originY + i * cellSize,  originX + boardSize - 1, originY + i * cellSize);
        }
        
        // draw main board lines
        g.setColor(0x00000000);
        // Lines fall at 0, 3, 6 and 9 cells. The last is at 9 * cellSize = boardSize - 1, which is
        // why boardSize has the extra pixel.
        for (int i = 0; i <= 3; i++) {
            g.drawLine(originX + i * 3 * cellSize, originY, originX + i * 3 * cellSize, originY + boardSize - 1);
            g.drawLine(originX, originY + i * 3 * cellSize,  originX + boardSize - 1, originY + i * 3 * cellSize);
        }
        
        // draw cell blocks with correct colors
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {
                // (x / 3 + y / 3) % 2 alternates the two block colours in a checkerboard, e.g.
                // block (0,0) uses 0 and block (1,0) uses 1. Fills start one pixel in so grid
                // lines survive.
                g.setColor(boardColors[(x / 3 + y / 3) % 2][Math.max(0, backgroundIndex)]);
                g.fillRect(originX + 1 + x * cellSize, originY + 1 + y * cellSize,
                        cellSize - 1, cellSize - 1);
            }
        }
        
        g.setColor(savedColor);
    }
    
    /**
     * Sets background index (by resource number). If it's a different
     * background then board is redrawn. 
     */
    public final void setBackgroundIndex(byte index) {
        if (index == backgroundIndex) return;
        // An out-of-range index keeps the old background but still clears the cache and redraws.
        // setController must have been called before this.
        if (index < backgroundNames.length)
            backgroundIndex = index;
        backgroundImage = null; // clear cached image
        drawBoard(bufferGraphics);
        controller.redrawCells();
    }
    
    public final byte getBackgroundIndex() {
        return backgroundIndex;
    }
    
    /**
     * The +1 skips the grid line. Example: cellSize 12 and i 2 give 25.
     */
    private int cellOffset(int i) {
        return i * cellSize + 1;
    }
    
    /** 
     * Draw a cell to the offscreen buffer. Optional repaint.
     */
    protected final void drawCell(int x, int y, int digit, byte options, boolean repaint) {
        int savedColor = bufferGraphics.getColor();

        // option bits: 4 = highlighted cell, 8 and 0x10 select the digit image row
        if ((options & 4) == 0) {
            // default: block color of the board
            bufferGraphics.setColor(boardColors[(x / 3 + y / 3) % 2][Math.max(0, backgroundIndex)]);
            bufferGraphics.fillRect(originX + cellOffset(x), originY + cellOffset(y),
                    cellSize - 1, cellSize - 1);
        } else {
            // cell is part of a highlighted group
            bufferGraphics.setColor(highlightColors[Math.max(0, backgroundIndex)]);
            bufferGraphics.fillRect(originX + cellOffset(x), originY + cellOffset(y),
                    cellSize - 1, cellSize - 1);
        }
        bufferGraphics.setColor(savedColor);
        
        // Cell digit
        if (digit > 0) {
            bufferGraphics.setClip(originX + cellOffset(x), originY + cellOffset(y),
                    cellSize - 1, cellSize - 1);
            // The +1 and -1 cancel, so the digit's column at (digit - 1) * cellSize in the image
            // lines up with the cell. The clip above hides the other digits.
            int imageX = originX + x * cellSize + 1 - (digit - 1) * cellSize - 1;
            int imageY = originY + y * cellSize + 1 - digitBaseline - 1;
            // Bit 8 selects image row 0 and takes precedence, bit 0x10 selects row 2, and neither
            // selects row 1. Each row is digitSpan pixels tall.
            int imageRow = digitSpan * ((options & 8) > 0 
                    ? 0 : (options & 0x10) > 0 ? 2 : 1);
            bufferGraphics.drawImage(digitImage, imageX, imageY - imageRow, Graphics.LEFT | Graphics.TOP);
            // The full-canvas clip is restored so later drawing is not cut to this cell.
            bufferGraphics.setClip(0, 0, canvasWidth, canvasHeight);
        }
        
        if (repaint) {
            repaint(originX + cellOffset(x), originY + cellOffset(y),
                    cellSize - 1, cellSize - 1);
            serviceRepaints();
        }
    }
    
    /**
     * Covers any digit already in the buffer until drawCell repaints that cell.
     */
    protected final void highlightCell(byte x, byte y) {
        int savedColor = bufferGraphics.getColor();
        bufferGraphics.setColor(selectionColors[Math.max(0, backgroundIndex)]);
        bufferGraphics.fillRect(originX + cellOffset(x), originY + cellOffset(y),
                cellSize - 1, cellSize - 1);
        bufferGraphics.setColor(savedColor);
        repaint(originX + cellOffset(x), originY + cellOffset(y),
                cellSize - 1, cellSize - 1);
        serviceRepaints();
    }
    
    /** Draw a cell to the offscreen buffer and trigger repaint. */
    protected final void drawCellAndRepaint(int column, int row, int value, byte options) {
        drawCell(column, row, value, options, true);
    }

    /** Redraw entire board image */
    public final void redraw() {
        drawBoard(bufferGraphics);
        controller.redrawCells();
        // One of the places that unlock input after lockInput or lockInputAndFlash.
        inputLocked = false;
    }
    
    /** Lock input and notify the controller */
    public final void lockInput() {
        inputLocked = true;
        controller.onLock();
    }
    
    /** Lock input and let the controller flash */
    public final void lockInputAndFlash() {
        inputLocked = true;
        controller.onFlash();
    }
    
    /** Let the controller write the cursor cell's solution */
    public final void solveCursorCell() {
        controller.solveCursorCell();
    }
    
    /** Let the controller mark the mistakes */
    public final void markMistakes() {
        controller.markMistakes();
    }
    
    /** Let the controller show the hints */
    public final void showHints() {
        controller.showHints();
    }
    
    /** Override Canvas.paint() */
    protected final void paint(Graphics g) {
        // nothing gets painted, except buffered image
        if (bufferImage != null)
            g.drawImage(bufferImage, 0, 0, Graphics.LEFT | Graphics.TOP);
    }
    
    /** Input lock aware, send key events to the attached controller.  */
    protected final void keyReleased(int keyCode) {
        // While locked, every key release is dropped, including # and *.
        if (inputLocked) return;
        if (keyCode == Canvas.KEY_POUND) {
            
            // show cheat sheet
            App.app().showCheat();
            
        } else if (keyCode == Canvas.KEY_STAR) {
            
            // show hint
            App.app().showHint();
        
        } else {
            
            // otherwise, send key event to controller
            controller.handleKey(keyCode);
        }
    }
    
    /** Input lock aware, send repeated key events to the attached controller.  */
    protected final void keyRepeated(int keyCode) {
        if (inputLocked) return;
        // Only keys that map to a game action are repeated. getGameAction returns 0 for the rest.
        if (getGameAction(keyCode) != 0) {
            controller.handleKey(keyCode);
        }
    }
    
}
