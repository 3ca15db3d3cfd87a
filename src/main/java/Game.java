import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

/**
 * The game controller between App and BoardCanvas: it owns the Board, the cursor, the input mode
 * and the clock, turns keys into moves and draws the cells into the canvas buffer.
 */
public final class Game {
	// Input mode 1 moves with 2, 4, 6, 8 and steps the digit with 5, as the joystick does:
	private static final int[] navigationKeys = { 0, 0, Canvas.UP, 0, Canvas.LEFT, Canvas.FIRE,
		Canvas.RIGHT, 0, Canvas.DOWN, 0 };
	
	private App app;
	private BoardCanvas canvas;
	private GameStorage store;
	private Board board;
	private byte level, variant, inputMode, mode;
	private byte row, column;
	private long startTime, editTime;
	
	// Block input mode: the picked 3x3 block (-1 none), and whether a cell of it has been picked.
	private int block = -1;
	private boolean cellPicked;
	// Cells drawn as mistakes, and the hints drawn until the next key:
	private boolean[] marked = new boolean[81];
	private Vector hints;
	// Counts flashes and redraws, so a flash that ends after a redraw draws nothing:
	private int flashes;
	
	public Game(App app, BoardCanvas canvas, GameStorage store) {
		this.app = app;
		this.canvas = canvas;
		this.store = store;
		canvas.setController(this);
		byte[] puzzle = store.getPuzzleCells();
		if (puzzle == null) load((byte) 0, 0); else {
			board = store.getSavedCells() != null
				? Board.fromPuzzleAndState(puzzle, store.getSavedCells())
				: Board.fromPuzzle(puzzle);
			level = store.getLevel();
			variant = store.getVariant();
			row = store.getPosition()[0];
			column = store.getPosition()[1];
			startTime = System.currentTimeMillis() - store.getElapsedTime();
			redrawCells();
		}
	}
	
	// Starts a puzzle of the level's resource, the first again after the last:
	private void load(byte newLevel, int newVariant) {
		String[] puzzles = AppText.splitLines(AppText.readResource(
			"/level" + newLevel + ".txt", app));
		level = newLevel;
		variant = (byte) (newVariant % puzzles.length);
		board = Board.fromPuzzle(puzzles[variant].getBytes());
		startTime = System.currentTimeMillis();
		redrawCells();
	}
	
	private long playTime() {
		return System.currentTimeMillis() - startTime;
	}
	
	public byte getMode() {
		return mode;
	}
	
	public byte getLevel() {
		return level;
	}
	
	public byte getInputMode() {
		return inputMode;
	}
	
	public void setInputMode(byte newMode) {
		inputMode = newMode;
	}
	
	public void shutdown() {
		// The puzzle from before editing is the one saved:
		if (mode == 1) cancelEditing();
		byte[] state = new byte[81];
		for (int i = 0; i < 81; i++)
			state[i] = (byte) ('0' + board.getValue(i / 9, i % 9)
				+ (board.isCorrect(i / 9, i % 9) ? 20 : 0));
		store.save(level, new byte[] { row, column }, board.toText(), state,
			canvas.getBackgroundIndex(), playTime(), variant);
	}
	
	public void restart(BoardCanvas target, byte newLevel) {
		load(newLevel, 0);
	}
	
	public void restart(BoardCanvas target) {
		board.clearUserEntries();
		startTime = System.currentTimeMillis();
		redrawCells();
	}
	
	public void nextPuzzle(BoardCanvas target) {
		load(level, variant + 1);
	}
	
	// Drawing:
	
	private void drawAt(int r, int c, boolean repaint) {
		boolean highlighted = (r == row && c == column)
			|| (r / 3 * 3 + c / 3 == block);
		canvas.drawCell(c, r, board.getValue(r, c), (byte) ((board.isGiven(r, c) ? 8 : 0)
			| (highlighted ? 4 : 0) | (marked[r * 9 + c] ? 0x10 : 0)), repaint);
	}
	
	/** Draws all cells as they are, dropping mistake marks, hints and a picked block. */
	public void redrawCells() {
		flashes++;
		marked = new boolean[81];
		hints = null;
		block = -1;
		cellPicked = false;
		for (int i = 0; i < 81; i++) drawAt(i / 9, i % 9, false);
		canvas.repaint();
	}
	
	private void drawSolution(int r, int c, boolean repaint) {
		canvas.drawCell(c, r, board.getNote(r, c), (byte) (board.isGiven(r, c) ? 8 : 0x10),
			repaint);
	}
	
	private void drawHints(boolean highlighted) {
		for (int i = 0; i < hints.size(); i++) {
			int hint = ((Integer) hints.elementAt(i)).intValue();
			if (highlighted) canvas.drawCellAndRepaint(hint >> 4 & 15, hint & 15, 0, (byte) 4);
			else drawAt(hint & 15, hint >> 4 & 15, true);
		}
	}
	
	// Keys:
	
	private void moveTo(int r, int c) {
		int oldRow = row, oldColumn = column;
		row = (byte) (r % 9);
		column = (byte) (c % 9);
		drawAt(oldRow, oldColumn, true);
		drawAt(row, column, true);
	}
	
	private void pickBlock(int newBlock) {
		int shown = Math.max(block, newBlock);
		block = newBlock;
		if (shown >= 0)
			for (int i = 0; i < 9; i++) drawAt(shown / 3 * 3 + i / 3, shown % 3 * 3 + i % 3, true);
	}
	
	private void write(int digit) {
		if (board.isGiven(row, column)) return;
		board.setValue(row, column, (byte) digit);
		marked[row * 9 + column] = false;
		drawAt(row, column, true);
		if (mode == 0 && board.isSolved()) {
			final long time = playTime();
			// Queued after a pending setCurrent (Solution 1x1 shows the board first), which would
			// otherwise replace the "solved" message.
			Display.getDisplay(app).callSerially(new Runnable() {
				public void run() {
					app.notifySolved(variant, level, time);
				}
			});
		}
	}
	
	public void handleKey(int keyCode) {
		if (hints != null) {
			drawHints(false);
			hints = null;
		}
		int digit = keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9
			? keyCode - Canvas.KEY_NUM0 : -1;
		// Block mode: block, then cell of that block, then the digit.
		if (inputMode == 2 && digit > 0) {
			if (cellPicked) {
				cellPicked = false;
				write(digit);
			} else if (block < 0) pickBlock(digit - 1);
			else {
				int picked = block;
				pickBlock(-1);
				moveTo(picked / 3 * 3 + (digit - 1) / 3, picked % 3 * 3 + (digit - 1) % 3);
				cellPicked = true;
			}
			return;
		}
		pickBlock(-1);
		cellPicked = false;
		int action = digit < 0 ? canvas.getGameAction(keyCode)
			: inputMode == 1 ? navigationKeys[digit] : 0;
		if (action == Canvas.UP) moveTo(row + 8, column);
		else if (action == Canvas.DOWN) moveTo(row + 1, column);
		else if (action == Canvas.LEFT) moveTo(row, column + 8);
		else if (action == Canvas.RIGHT) moveTo(row, column + 1);
		else if (action == Canvas.FIRE) {
			if (inputMode == 1) write((board.getValue(row, column) + 1) % 10);
		} else if (digit == 0 || (digit > 0 && inputMode == 0)) write(digit);
	}
	
	// Solve menu:
	
	/** Shows the whole solution; BoardCanvas.redraw gives the game back. */
	public void onLock() {
		for (int i = 0; i < 81; i++) drawSolution(i / 9, i % 9, false);
		canvas.repaint();
	}
	
	/** Flashes the cursor's 3x3 block, then shows its solution. */
	public void onFlash() {
		final int top = row / 3 * 3, left = column / 3 * 3, flash = ++flashes;
		for (int i = 0; i < 9; i++)
			canvas.highlightCell((byte) (left + i % 3), (byte) (top + i / 3));
		// The board becomes current only after this call returns, so the flash waits for it.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) { }
				// Not when OK has given the game back meanwhile:
				if (flash == flashes)
					for (int i = 0; i < 9; i++) drawSolution(top + i / 3, left + i % 3, true);
			}
		}.start();
	}
	
	/** Writes the cursor cell's solution as if typed. */
	public void solveCursorCell() {
		if (board.getNote(row, column) > 0) write(board.getNote(row, column));
	}
	
	/** Marks the user's digits that differ from a known solution. */
	public void markMistakes() {
		for (int i = 0; i < 81; i++) {
			int r = i / 9, c = i % 9, note = board.getNote(r, c), value = board.getValue(r, c);
			if (!board.isGiven(r, c) && value > 0 && note > 0 && value != note) {
				marked[i] = true;
				drawAt(r, c, true);
			}
		}
	}
	
	/** Highlights the cells HintFinder can fill, until the next key; the cursor goes to the first. */
	public void showHints() {
		Vector found = new HintFinder().findHints(board);
		if (found.size() == 0) return;
		int first = ((Integer) found.firstElement()).intValue();
		moveTo(first & 15, first >> 4 & 15);
		hints = found;
		drawHints(true);
	}
	
	// Editing:
	
	public void beginEditing(BoardCanvas target) {
		mode = 1;
		editTime = playTime();
		board.toText();
		board.saveState();
		board.clear();
		redrawCells();
	}
	
	public void acceptEditing() {
		board.fixEntries();
		board.discardSnapshot();
		mode = 0;
		startTime = System.currentTimeMillis();
		redrawCells();
	}
	
	public void cancelEditing() {
		board.restoreState();
		mode = 0;
		startTime = System.currentTimeMillis() - editTime;
		redrawCells();
	}
}
