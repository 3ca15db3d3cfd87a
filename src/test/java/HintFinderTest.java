import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class HintFinderTest {
	
	/** A board with the given digits (row, column, digit) and no other. */
	static Board board(int[][] givens) {
		byte[] cells = new byte[81];
		java.util.Arrays.fill(cells, (byte) '0');
		for (int i = 0; i < givens.length; i++)
			cells[givens[i][0] * 9 + givens[i][1]] = (byte) ('0' + 10 + givens[i][2]);
		return Board.fromPuzzle(cells);
	}
	
	@Test
	public void aCellWithOneCandidateIsHintedWithItsDigit() {
		int[][] row = new int[8][];
		for (int column = 0; column < 8; column++) row[column] = new int[] { 0, column, column + 1 };
		Vector hints = new HintFinder().findHints(board(row));
		// row 0, column 8, digit 9
		assertTrue(hints.contains(new Integer(0 | 8 << 4 | 9 << 8)));
	}
	
	@Test
	public void aDigitWithOnePlaceInAHouseIsHinted() {
		// Fives in rows 0 and 2 and columns 0 and 2 leave (1, 1) the only place for 5 in block 0.
		Vector hints = new HintFinder().findHints(board(new int[][] {
			{ 0, 4, 5 }, { 2, 7, 5 }, { 4, 0, 5 }, { 7, 2, 5 } }));
		assertTrue(hints.contains(new Integer(1 | 1 << 4)));
	}
	
	@Test
	public void aCellWithNoCandidateLeftIsNotHinted() {
		// Row 0 holds 1-7 and column 8 holds 8 and 9, so (0, 8) can take no digit.
		int[][] givens = { { 1, 8, 8 }, { 2, 8, 9 }, null, null, null, null, null, null, null };
		for (int column = 0; column < 7; column++)
			givens[column + 2] = new int[] { 0, column, column + 1 };
		Vector hints = new HintFinder().findHints(board(givens));
		assertFalse(hints.contains(new Integer(0 | 8 << 4 | 1 << 8)));
	}
}
