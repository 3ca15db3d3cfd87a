/*
 * Checks the solve menu, the hint key and puzzle editing on the running MIDlet. The pound key
 * opens the solve menu, whose entries 0 to 3 show the whole solution, flash and show the cursor's
 * 3x3 block, write the cursor cell's solution, and mark wrong digits. The star key shows hints.
 * Main menu entry 8 starts editing, and entries 1 and 2 of the editing list accept or cancel it.
 * Game's private state is read by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SolveHintEditTest extends PhoneHarness {
	
	static void solveMenu(int entry) throws Exception {
		press(Canvas.KEY_POUND);
		choose(SolveMenu.class, entry);
	}
	
	/**
	 * Whether Game draws the cell as a mistake; every redrawCells replaces the array, so it is
	 * read afresh on each call.
	 */
	static boolean marked(int cell) {
		return ((boolean[]) field(game(), "marked"))[cell];
	}
	
	@Test
	public void solutionShowsEveryCellUntilOk() throws Exception {
		startGame();
		int cell = emptyCell(puzzles(0)[0]);
		moveTo(cell / 9, cell % 9);
		solveMenu(0);
		for (int i = 0; i < 81; i++) assertTrue("cell " + i, shown(i / 9, i % 9));
		// While the solution is shown a digit key writes nothing; OK on the board gives the game
		// back and hides the solution.
		press(Canvas.KEY_NUM1);
		assertEquals(0, board().getValue(cell / 9, cell % 9));
		command(BoardCanvas.class, "OK");
		assertFalse(shown(cell / 9, cell % 9));
		press(Canvas.KEY_NUM1);
		assertEquals(1, board().getValue(cell / 9, cell % 9));
	}
	
	@Test
	public void solution3x3ShowsTheCursorBlockOnly() throws Exception {
		startGame();
		String puzzle = puzzles(0)[0];
		// Cell (4, 4) is in the centre block, rows and columns 3 to 5, which i / 27 == 1 and i % 9
		// / 3 == 1 select below.
		moveTo(4, 4);
		solveMenu(1);
		// Waits past Game's 400 ms flash, after which the block's solution is drawn.
		Thread.sleep(1000);
		for (int i = 0; i < 81; i++)
			assertEquals("cell " + i, puzzle.charAt(i) > '9' || (i / 27 == 1 && i % 9 / 3 == 1),
				shown(i / 9, i % 9));
	}
	
	@Test
	public void solution1x1FillsTheCursorCellAndCanFinishThePuzzle() throws Exception {
		startGame();
		String puzzle = puzzles(0)[0];
		typeSolutionButOne(puzzle);
		// typeSolutionButOne leaves the cursor on the last empty cell, so this one write completes
		// the puzzle.
		solveMenu(2);
		assertTrue(((Alert) waitFor(Alert.class)).getString().startsWith(AppText.solvedPrefix));
		assertEquals(puzzles(0)[1], new String(board().toText()));
	}
	
	@Test
	public void checkMarksOnlyWrongDigitsUntilTheyChange() throws Exception {
		startGame();
		String puzzle = puzzles(0)[0];
		// wrong is the next empty cell after the solved one and gets a wrong digit; only it is
		// marked, not the right digit nor the untouched empty cells.
		int right = solveFirstEmptyCell(puzzle), wrong = right + 1;
		while (puzzle.charAt(wrong) > '9') wrong++;
		moveTo(wrong / 9, wrong % 9);
		press(Canvas.KEY_NUM0 + solution(puzzle, wrong) % 9 + 1);
		solveMenu(3);
		for (int i = 0; i < 81; i++) assertEquals("cell " + i, i == wrong, marked(i));
		// Writing the cell, here erasing it, clears its mark.
		press(Canvas.KEY_NUM0);
		assertFalse(marked(wrong));
	}
	
	@Test
	public void hintHighlightsTheFoundCellsUntilTheNextKey() throws Exception {
		startGame();
		// Computed from the same board before the key, so it matches what the star key shows; each
		// hint packs the row in bits 0-3 and the column in bits 4-7.
		Vector hints = new HintFinder().findHints(board());
		press(Canvas.KEY_STAR);
		int first = ((Integer) hints.firstElement()).intValue();
		assertEquals((byte) (first & 15), field(game(), "row"));
		assertEquals((byte) (first >> 4 & 15), field(game(), "column"));
		for (int i = 0; i < hints.size(); i++) {
			int hint = ((Integer) hints.elementAt(i)).intValue();
			assertEquals(HIGHLIGHT, pixel(hint & 15, hint >> 4 & 15));
		}
		// The next key redraws the hinted cells plainly; hints at the first cell keep the cursor
		// highlight and are skipped, and at least one other cell must be hinted.
		press(Canvas.KEY_NUM0);
		int others = 0;
		for (int i = 0; i < hints.size(); i++) {
			int hint = ((Integer) hints.elementAt(i)).intValue();
			if ((hint & 0xFF) == (first & 0xFF)) continue;
			assertFalse(pixel(hint & 15, hint >> 4 & 15) == HIGHLIGHT);
			others++;
		}
		assertTrue(others > 0);
	}
	
	@Test
	public void editAcceptedMakesTheEntriesGivens() throws Exception {
		startGame();
		menu(8);
		// Editing starts from an empty board.
		for (int i = 0; i < 81; i++) assertFalse(shown(i / 9, i % 9));
		moveTo(0, 0);
		// Writes 3 at (0, 0) and 4 at (0, 1); accepting turns both into givens.
		press(Canvas.KEY_NUM3, key(Canvas.RIGHT), Canvas.KEY_NUM4);
		command(BoardCanvas.class, AppText.menuLabels[0]);
		choose(EditingCommandListener.class, 1);
		assertEquals(0, game().getMode());
		assertTrue(board().isGiven(0, 0) && board().isGiven(0, 1));
		assertEquals(4, board().getValue(0, 1));
		assertFalse(board().isGiven(0, 2));
		// no solution is known for the other cells, so check marks none
		press(key(Canvas.RIGHT), Canvas.KEY_NUM9);
		solveMenu(3);
		assertFalse(marked(2));
	}
	
	@Test
	public void editCancelledOrExitWhileEditingGiveBackThePuzzle() throws Exception {
		startGame();
		String puzzle = puzzles(0)[0];
		int cell = solveFirstEmptyCell(puzzle);
		menu(8);
		// Key 5 writes to the cursor cell of the cleared board; cancelling brings back the puzzle
		// and the typed solution.
		press(Canvas.KEY_NUM5);
		command(BoardCanvas.class, AppText.menuLabels[0]);
		choose(EditingCommandListener.class, 2);
		assertEquals(0, game().getMode());
		assertEquals(puzzle, new String(board().toText()));
		assertEquals(solution(puzzle, cell), board().getValue(cell / 9, cell % 9));
		
		menu(8);
		press(Canvas.KEY_NUM5);
		// Exit while editing saves the puzzle from before editing, because shutdown cancels
		// editing first, so the next start shows that puzzle.
		App.app().exitRequested();
		startAgain();
		closeSplash();
		assertEquals(puzzle, new String(board().toText()));
		assertEquals(solution(puzzle, cell), board().getValue(cell / 9, cell % 9));
	}
}
