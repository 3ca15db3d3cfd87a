/*
 * Checks start-up, saving and resuming, text loading, and how bad MIDlet properties are reported.
 * The tests run the MIDlet from a jad file in MicroEmulator, exit it, and start it again in the
 * same phone. That phone's in-memory record store carries the saved game over. Two tests call
 * production code directly: AppText with no locale and with streams that deliver at most 100 bytes
 * a read, and a BoardCanvas built with a negative background index.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartAndSaveTest extends PhoneHarness {
	
	@Test
	public void splashGivesWayToTheFirstPuzzleWithItsGivens() throws Exception {
		start("app.jad");
		// The splash is current right after start and gives way to the board with no key pressed,
		// within waitFor's limit of 200 waits of 50 ms.
		assertTrue(current() instanceof SplashCanvas);
		waitFor(BoardCanvas.class);
		String puzzle = puzzles(0)[0];
		for (int cell = 0; cell < 81; cell++)
			assertEquals("cell " + cell, puzzle.charAt(cell) > '9',
				shown(cell / 9, cell % 9));
	}
	
	@Test
	public void exitAndNextStartGiveBackTheGame() throws Exception {
		startGame();
		menu(1);
		choose(RestartListener.class, 1);
		menu(7); // skip to the second puzzle
		String puzzle = puzzles(1)[1];
		int empty = solveFirstEmptyCell(puzzle);
		game().shutdown(); // an earlier save: Exit must save again
		menu(2);
		choose(BackgroundListener.class, 1);
		setField(game(), "startTime", Long.valueOf(System.currentTimeMillis() - 600000));
		// The background and the clock set ten minutes back after the earlier save reach the store
		// only through the save made on leaving by entry 9.
		menu(9);
		
		startAgain();
		closeSplash();
		assertEquals(puzzle, new String(board().toText()));
		assertEquals(solution(puzzle, empty), board().getValue(empty / 9, empty % 9));
		// Correctness comes back from the saved state, where shutdown adds 20 to each correct
		// cell's character.
		assertTrue(board().isCorrect(empty / 9, empty % 9));
		assertEquals((byte) (empty / 9), field(game(), "row"));
		assertEquals((byte) (empty % 9), field(game(), "column"));
		assertEquals(1, canvas().getBackgroundIndex());
		assertEquals(1, game().getLevel());
		// The elapsed time is saved and restored as now minus it, so the clock reads ten minutes
		// plus the test's own run time.
		long clock = System.currentTimeMillis() - ((Long) field(game(), "startTime")).longValue();
		assertTrue(clock >= 600000 && clock < 660000);
	}
	
	/** Its class is loaded again by a loader whose resource streams give 100 bytes a read. */
	public static class Owner { }
	
	@Test
	public void languageLoadsWithoutALocaleAndFromStreamsReadInPieces() throws Exception {
		startGame();
		System.clearProperty("microedition.locale");
		try {
			// With no locale property set, loadLocale returns 0; the property is set back to en
			// for the tests that follow.
			assertEquals(0, AppText.loadLocale(App.app()));
		} finally {
			System.setProperty("microedition.locale", "en");
		}
		// The compiled Owner class is defined again under a loader whose streams return at most
		// 100 bytes per read; Class.getResourceAsStream on it goes through that loader, so the
		// text matches the file only when readResource joins every short read.
		final byte[] code = Files.readAllBytes(Paths.get(Owner.class.getResource(
			"StartAndSaveTest$Owner.class").toURI()));
		Class owner = new ClassLoader(getClass().getClassLoader()) {
			public InputStream getResourceAsStream(String name) {
				return new FilterInputStream(super.getResourceAsStream(name)) {
					public int read(byte[] b, int off, int len) throws IOException {
						return super.read(b, off, Math.min(len, 100));
					}
				};
			}
			Class define() {
				return defineClass(Owner.class.getName(), code, 0, code.length);
			}
		}.define();
		assertEquals(new String(Files.readAllBytes(Paths.get("src/main/resources/help-en.txt")),
			"UTF-8"), AppText.readResource("/help-en.txt", owner.newInstance()));
	}
	
	@Test
	public void aNegativeBackgroundIndexStillDrawsTheBoard() throws Exception {
		startGame();
		int[] colors = { HIGHLIGHT };
		// Passes when drawing a cell with background index -1 throws nothing; every colour given
		// is HIGHLIGHT.
		new BoardCanvas((byte) -1, new String[] { "Blue" }, colors, new int[][] { colors, colors },
			colors, colors).drawCell(0, 0, 1, (byte) 4, false);
	}
	
	@Test
	public void invalidLanguageOrBackgroundShowsMessageWhoseOkExits() throws Exception {
		String jad = new String(Files.readAllBytes(new File("app.jad").toPath()), "UTF-8");
		// Each case replaces a string in app.jad and names the expected message: a language file
		// that does not exist, or a background list without the text Blue and its comma.
		String[][] cases = {
			{ "/lang-en.txt", "/missing.txt", AppText.invalidProperties },
			{ "Blue,", "", "Invalid background- MIDlet properties" } };
		for (int i = 0; i < cases.length; i++) {
			File bad = File.createTempFile("bad", ".jad");
			bad.deleteOnExit();
			Files.write(bad.toPath(), jad.replace(cases[i][0], cases[i][1]).getBytes("UTF-8"));
			start(bad.getPath());
			Form message = (Form) waitFor(Form.class);
			assertEquals(cases[i][2], ((StringItem) message.get(0)).getText());
			App app = App.app();
			// OK on the message must leave the MIDlet no longer current, so it has exited.
			command(Form.class, "OK");
			assertTrue(MIDletBridge.getCurrentMIDlet() != app);
		}
	}
}
