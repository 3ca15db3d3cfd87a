/*
 * Drives the game through MicroEmulator with real key codes and menu picks, then checks the
 * cursor, the digits written, the pixels drawn and the puzzle loaded. Each test starts a new phone
 * through startGame, and the cursor starts at cell 0. Cells are numbered row * 9 + column. A
 * puzzle line holds one character per cell: an empty cell's solution digit, or a given digit
 * shifted up by 10. That shift is how emptyCell and solution tell the two apart.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest extends PhoneHarness {
	
	/**
	 * Entry 4 of the main menu lists the input modes, and the entry picked becomes the mode used
	 * from then on.
	 */
	static void inputMode(int mode) throws Exception {
		menu(4);
		choose(InputModeListener.class, mode);
	}
	
	static int cursor() {
		return ((Byte) field(game(), "row")).intValue() * 9 + ((Byte) field(game(), "column")).intValue();
	}
	
	@Test
	public void keypadWritesAndErasesDigitsAndJoystickMovesTheCursor() throws Exception {
		startGame();
		int cell = emptyCell(puzzles(0)[0]);
		moveTo(cell / 9, cell % 9);
		assertEquals(cell, cursor());
		// In the default mode a digit key writes itself into a non-given cell, and 0 erases it,
		// leaving only the cell's plain colour.
		press(Canvas.KEY_NUM7);
		assertEquals(7, board().getValue(cell / 9, cell % 9));
		assertTrue(shown(cell / 9, cell % 9));
		press(Canvas.KEY_NUM0);
		assertEquals(0, board().getValue(cell / 9, cell % 9));
		assertFalse(shown(cell / 9, cell % 9));
	}
	
	@Test
	public void navigateModeMovesWithNumberKeysAndStepsTheDigit() throws Exception {
		startGame();
		inputMode(1);
		menu(4);
		// Reopening the list marks the chosen mode with [x].
		assertEquals("[x] Navigate", ((InputModeListener) waitFor(InputModeListener.class)).getString(1));
		command(InputModeListener.class, AppText.menuLabels[1]);
		int cell = emptyCell(puzzles(0)[0]);
		// In this mode 6 steps right and 8 steps down, so from cell 0 this reaches the empty cell;
		// the 2, 4, 8, 6 that follow cancel out.
		for (int i = 0; i < cell % 9; i++) press(Canvas.KEY_NUM6);
		for (int i = 0; i < cell / 9; i++) press(Canvas.KEY_NUM8);
		press(Canvas.KEY_NUM2, Canvas.KEY_NUM4, Canvas.KEY_NUM8, Canvas.KEY_NUM6);
		assertEquals(cell, cursor());
		// Key 5 and FIRE each step the digit by one, 0 to 1 to 2 to 3, while key 3 maps to no
		// action here and writes nothing, leaving 3.
		press(Canvas.KEY_NUM5, Canvas.KEY_NUM5, key(Canvas.FIRE), Canvas.KEY_NUM3);
		assertEquals(3, board().getValue(cell / 9, cell % 9));
		// Six more steps reach 9, and one more wraps (9 + 1) % 10 to 0, erasing the cell.
		for (int i = 0; i < 6; i++) press(Canvas.KEY_NUM5);
		assertEquals(9, board().getValue(cell / 9, cell % 9));
		press(Canvas.KEY_NUM5);
		assertEquals(0, board().getValue(cell / 9, cell % 9));
	}
	
	@Test
	public void blockModePicksBlockThenCellThenDigit() throws Exception {
		startGame();
		inputMode(2);
		String puzzle = puzzles(0)[0];
		// block 6 (middle right), its cell 8 (bottom middle): row 5, column 7
		int plain = pixel(3, 6);
		press(Canvas.KEY_NUM6);
		assertFalse(pixel(3, 6) == plain);
		assertEquals(0, cursor());
		// Key 8 is the block's eighth cell: row 3 + 7 / 3 = 5, column 6 + 7 % 3 = 7; picking it
		// drops the block highlight.
		press(Canvas.KEY_NUM8);
		assertEquals(5 * 9 + 7, cursor());
		assertEquals(plain, pixel(3, 6));
		press(Canvas.KEY_NUM4);
		// A given cell ignores the digit and keeps its solution.
		int expected = puzzle.charAt(5 * 9 + 7) > '9' ? solution(puzzle, 5 * 9 + 7) : 4;
		assertEquals(expected, board().getValue(5, 7));
		// the next key picks a block again
		press(Canvas.KEY_NUM1, Canvas.KEY_NUM1);
		assertEquals(0, cursor());
	}
	
	@Test
	public void givenCellsRefuseDigitsAndCorrectnessComesFromTheSolution() throws Exception {
		startGame();
		String puzzle = puzzles(0)[0];
		int given = puzzle.length() - 1;
		while (puzzle.charAt(given) <= '9') given--;
		moveTo(given / 9, given % 9);
		press(Canvas.KEY_NUM0 + solution(puzzle, given) % 9 + 1, Canvas.KEY_NUM0);
		assertEquals(solution(puzzle, given), board().getValue(given / 9, given % 9));
		
		int cell = emptyCell(puzzle), right = solution(puzzle, cell);
		moveTo(cell / 9, cell % 9);
		press(Canvas.KEY_NUM0 + right % 9 + 1);
		assertFalse(board().isCorrect(cell / 9, cell % 9));
		press(Canvas.KEY_NUM0 + right);
		assertTrue(board().isCorrect(cell / 9, cell % 9));
	}
	
	@Test
	public void solvingShowsTheTimeAndTheNextPuzzle() throws Exception {
		startGame();
		String puzzle = puzzles(0)[0];
		int last = typeSolutionButOne(puzzle);
		// The last digit completes the board; the message is queued by callSerially, hence
		// waitFor, and the level's second puzzle follows.
		press(Canvas.KEY_NUM0 + solution(puzzle, last));
		Alert solved = (Alert) waitFor(Alert.class);
		assertTrue(solved.getString().startsWith(AppText.solvedPrefix));
		assertTrue(solved.getString().endsWith(" " + AppText.timeUnits[2]));
		assertEquals(puzzles(0)[1], new String(board().toText()));
	}
	
	@Test
	public void restartClearsEntriesAndClock() throws Exception {
		startGame();
		String puzzle = puzzles(0)[0];
		int cell = solveFirstEmptyCell(puzzle);
		// Moves the clock back ten minutes, so a clock under one minute after entry 5 shows it was
		// reset.
		setField(game(), "startTime", Long.valueOf(System.currentTimeMillis() - 600000));
		menu(5);
		assertEquals(0, board().getValue(cell / 9, cell % 9));
		assertEquals(puzzle, new String(board().toText()));
		assertTrue(System.currentTimeMillis() - ((Long) field(game(), "startTime")).longValue() < 60000);
	}
	
	@Test
	public void levelStartsItsFirstPuzzleAndIsMarked() throws Exception {
		startGame();
		menu(1);
		choose(RestartListener.class, 1);
		assertEquals(puzzles(1)[0], new String(board().toText()));
		menu(1);
		RestartListener levels = (RestartListener) waitFor(RestartListener.class);
		assertTrue(levels.getString(1).startsWith("[x] "));
		assertFalse(levels.getString(0).startsWith("[x] "));
	}
	
	@Test
	public void skipGoesToTheNextPuzzleAndBackToTheFirstAfterTheLast() throws Exception {
		startGame();
		String[] puzzles = puzzles(0);
		// Entry 7 skips ahead; on the last pass load takes the variant modulo the puzzle count,
		// which wraps back to puzzle 0.
		for (int i = 1; i <= puzzles.length; i++) {
			menu(7);
			assertEquals(puzzles[i % puzzles.length], new String(board().toText()));
		}
	}
}
