/*
 * Runs the puzzle game as a MIDlet. The constructor shows a splash screen, loads localized text
 * through AppText, reads and checks the numbered background properties, and then builds the
 * BoardCanvas and Game. Any failure in that setup returns early with board still null and shows an
 * error form instead. After notifySplashClose the board is the current screen. The menu screens
 * are created on first use, kept in fields and call back into the public methods here, and nearly
 * all of those methods finish by putting the board back on the display.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class App extends MIDlet implements CommandListener {
	/**
	 * Set by the constructor and returned by app() and currentApp(), so other classes can reach
	 * the running MIDlet without being handed a reference.
	 */
	private static App instance = null;
	
	private Display display;
	private Command menuCommand;
	private Command okCommand;
	private BoardCanvas board;
	private Game game;
	/**
	 * Entry i of this array describes the same background as index i of the image and colour
	 * arrays given to BoardCanvas.
	 */
	private String[] backgroundNames;
	
	/**
	 * Becomes true only in notifySplashClose, and tells startApp whether to show the board or
	 * repaint the splash.
	 */
	private boolean started;
	private SplashCanvas splash;
	
	/**
	 * Each menu is built on first request and reused, so any selection it marks persists between
	 * visits.
	 */
	private MainMenu mainMenu = null;
	private RestartListener levelMenu = null;
	private InputModeListener inputMenu = null;
	private EditingCommandListener editMenu = null;
	private BackgroundListener backgroundMenu = null;
	private SolveMenu cheatMenu = null;
	private Alert alert = null;
	
	private GameStorage store;
	private String helpText = null;
	
	public static App app() {
		return instance;
	}
	
	public App() {
		// Assigned before any other work, so app() already returns this object while construction
		// is still running.
		instance = this;
		String error = null;
		
		// Prepare display and splash screen:
		display = Display.getDisplay(this);
		System.gc();
		BoardCanvas.digitImageName = getAppProperty("digits-image");
		// Dismissal stays disabled until the end of the constructor, so the splash cannot hand
		// over to a board that does not exist yet.
		splash = new SplashCanvas(this, 4000);
		display.setCurrent(splash);
		
		// Prepare properties:
		if (AppText.loadLocale(this) != 0) {
			// A nonzero result means no locale file passed loadConfig, so AppText's menu strings
			// are unusable and setup stops here.
			showMessage(AppText.invalidProperties, null);
			return;
		}
		store = new GameStorage();
		
		menuCommand = new Command(AppText.menuLabels[0], Command.OK, 1);
		okCommand = new Command("OK", Command.OK, 1);
		
		String[] backgrounds;
		String[] params;
		// Reads background-1, background-2, and so on up to the first missing number; an empty
		// result aborts setup.
		if ((backgrounds = AppText.collectProperties(this, "background-", 1,
				-1)).length == 0) {
			showMessage("Invalid background- MIDlet properties", null);
			return;
		}
		backgroundNames = new String[backgrounds.length];
		String[] imageNames = new String[backgrounds.length];
		// Indexed as [colour slot][background], with two board colours for each background.
		int[][] boardColors = new int[2][backgrounds.length];
		int[]
			highlightColors = new int[backgrounds.length],
			digitColors = new int[backgrounds.length],
			selectionColors = new int[backgrounds.length];
		// The loop stops at the first bad entry, and error keeps the message from that entry.
		for (int i = 0; (i < backgrounds.length) && (error == null); i++) {
			// Each entry has seven comma-separated fields: image path, display name, then five hex
			// colours: highlight, the two board colours, digit and selection.
			if ((params = AppText.splitCommas(backgrounds[i])).length != 7) {
				error = "Invalid background- MIDlet properties";
			} else {
				try {
					imageNames[i] = params[0];
					backgroundNames[i] = params[1];
					// Simple check for invalid image path:
					try {
						// The image is created only to prove the path loads; it is dropped at once
						// and the gc call below reclaims it.
						Image.createImage(imageNames[i]);
					} catch (IOException ioex) {
						error = "Unable to load image: " + imageNames[i];
					}
					// Colours are plain hex with no prefix, so "FF0000" parses to 16711680 and
					// "#FF0000" throws, which is reported as invalid properties.
					highlightColors[i] = Integer.parseInt(params[2], 16);
					boardColors[0][i] = Integer.parseInt(params[3], 16);
					boardColors[1][i] = Integer.parseInt(params[4], 16);
					digitColors[i] = Integer.parseInt(params[5], 16);
					selectionColors[i] = Integer.parseInt(params[6], 16);
				} catch (NumberFormatException nfex) {
					error = "Invalid background- MIDlet properties";
				}
				System.gc();
			}
		}
		
		if (error != null) {
			showMessage(error, null);
			return;
		}
		
		
		// Board and game logic:
		board = new BoardCanvas(store.getBackgroundIndex(), imageNames, highlightColors,
			boardColors, digitColors, selectionColors);
		game = new Game(this, board, store);
		board.addCommand(menuCommand);
		board.setCommandListener(this);
		System.gc();
		
		// Construction succeeded, so the splash may now close and show the board.
		splash.enableDismiss(true);
	}
	public void startApp() {
		// A null board means construction failed, and the error form stays on screen.
		if (board != null)
			if (started) display.setCurrent(board);
			// The emulator drops the splash's first paint, made before the MIDlet was started.
			else if (splash != null) splash.repaint();
	}
	
	public void notifySplashClose() {
		splash = null;
		System.gc();
		started = true;
		display.setCurrent(board);
	}
	
	public void pauseApp() { }
	
	public void destroyApp(boolean unconditional) {
		if (game != null) game.shutdown();
	}
	
	// Application menu logic is here:
	
	// Commands from app's UI:
	public void commandAction(Command c, Displayable d) {
		// User opens menu:
		if (c == menuCommand) {
			// When game.getMode() returns 1, the menu command opens the editing menu instead of
			// the main menu.
			if (game.getMode() == 1) showEdit();
			else {
				if (mainMenu == null) mainMenu = new MainMenu(this);
				display.setCurrent(mainMenu);
			}
		// User dismisses a displayed solution:
		} else if (c == okCommand) {
			// okCommand only exists while a solution is shown; swapping it back for menuCommand
			// and redrawing returns the board to normal play.
			board.removeCommand(okCommand);
			board.addCommand(menuCommand);
			board.redraw();
			board.repaint();
		}
	}
	
	public void showAbout() {
		showMessage(AppText.aboutHeading + "\n\n" + AppText.aboutText, board);
	}
	
	public void showHelp() {
		// The help resource is read and joined once; later calls reuse the cached text.
		if (helpText == null) {
			String[] helpLines = AppText.splitLines(AppText.readResource(
				AppText.helpPath, this));
			// A missing resource makes readResource return null, and splitLines passes that null
			// on.
			if (helpLines == null || helpLines.length <= 0)
				helpText = "Couldn't find help text"; else {
				// Precompute the buffer size:
				int length = 0;
				for (int i = 0; i < helpLines.length; i++)
					length += helpLines[i].length() + 1;
				StringBuffer s = new StringBuffer(length);
				for (int i = 0; i < helpLines.length; i++) {
					s.append(helpLines[i]);
					s.append("\n");
				}
				helpText = s.toString();
			}
		}
		showMessage(helpText, board);
	}
	
	public void showBoard() {
		display.setCurrent(board);
	}
	
	public void showSolution() {
		// While the solution is shown only OK is offered, and commandAction undoes this swap when
		// it is pressed.
		board.removeCommand(menuCommand);
		display.setCurrent(board);
		board.lockInput();
		board.addCommand(okCommand);
	}
	
	
	public void showSolution3x3() {
		board.removeCommand(menuCommand);
		display.setCurrent(board);
		board.lockInputAndFlash();
		board.addCommand(okCommand);
	}

	public void showSolution1x1() {
		showBoard();
		board.solveCursorCell();
		board.serviceRepaints();
	}
	
	
	public void checkCurrent() {
		// Check mistakes and mistype
		showBoard();
		board.markMistakes();
		board.serviceRepaints();		
	}
	
	
	public void showCheat() {
		if (cheatMenu == null) cheatMenu = new SolveMenu(this);
		display.setCurrent(cheatMenu);
	}
	
	public void showLevel() {
		if (levelMenu == null) levelMenu = new RestartListener(this);
		levelMenu.select(game.getLevel());
		display.setCurrent(levelMenu);
	}
	
	public void showInput() {
		if (inputMenu == null) inputMenu = new InputModeListener(this);
		inputMenu.select(game.getInputMode());
		display.setCurrent(inputMenu);
	}
	
	public void showBackground() {
		if (backgroundMenu == null)
			backgroundMenu = new BackgroundListener(this, backgroundNames);
		display.setCurrent(backgroundMenu);
	}
	
	public void showEdit() {
		if (editMenu == null) editMenu = new EditingCommandListener(this);
		display.setCurrent(editMenu);
	}
	
	public void showHint() {
		board.showHints();
		showBoard();
	}
	
	public void startEditing() {
		// The same order appears in the restart and skip paths: rebuild the board buffer, reattach
		// the menu command and listener, then let the game act on the board.
		board.recreateBuffer();
		board.addCommand(menuCommand);
		board.setCommandListener(this);
		game.beginEditing(board);
		showBoard();
	}
	
	public void acceptEditing() {
		game.acceptEditing();
		showBoard();
	}
	
	public void cancelEditing() {
		game.cancelEditing();
		showBoard();
	}
	
	
	public void changeBackground(int index) {
		board.setBackgroundIndex((byte)index);
		display.setCurrent(board);
	}
	
	public void restartRequested(byte level) {
		// Choosing the level already in play just returns to the board and keeps the puzzle.
		if (game.getLevel() == level) display.setCurrent(board); else {
			board.recreateBuffer();
			game.restart(board, level);
			board.addCommand(menuCommand);
			board.setCommandListener(this);
			display.setCurrent(board);
		}
	}
	
	public void changeInputMode(byte mode) {
		game.setInputMode(mode);
		display.setCurrent(board);
	}
	
	public void restartRequested() {
		board.recreateBuffer();
		game.restart(board);
		board.addCommand(menuCommand);
		board.setCommandListener(this);
		display.setCurrent(board);
	}
	
	public void notifySolved(byte variant, byte level, long time) {
		board.recreateBuffer();
		board.addCommand(menuCommand);
		board.setCommandListener(this);
		// The next puzzle is loaded before the message, so the alert closes onto the new board.
		game.nextPuzzle(board);
		// Time is always given in ms, here seconds/minutes are computed:
		String solved = AppText.solvedPrefix;
		{
			String[] units = AppText.timeUnits;
			long ms = time;
			// For 3723500 ms: 3723 s gives 3 seconds; 3723 / 60 = 62 gives 2 minutes; 62 / 60 = 1
			// hour, so the text reads 1 hour, 2 minutes, 3 seconds using timeUnits[0], [1] and
			// [2].
			ms /= 1000;
			String seconds = ms % 60 + " " + units[2];
			if (ms < 60) solved += seconds;
			else {
				ms /= 60;
				String minutes = ms % 60 + " " + units[1] + " "
					+ seconds;
				if (ms < 60) solved += minutes;
				else {
					ms /= 60;
					String hours = ms + " " + units[0] + " "
						+ minutes;
					solved += hours;
				}
			}
		}
		showMessage(solved, board);
	}
	
	public void skip() {
		board.recreateBuffer();
		board.addCommand(menuCommand);
		board.setCommandListener(this);
		game.nextPuzzle(board);
		display.setCurrent(board);
	}
	
	/**
	 * Same steps as destroy(): the game is shut down first, then the MIDlet reports itself
	 * destroyed.
	 */
	public void exitRequested() {
		// call directly destroyApp and exit:
		destroyApp(true);
		notifyDestroyed();
	}
	
	// An auxiliary, auto-setup, closeable alert display:
	private void showMessage(String message, Displayable next) {
		// The alert is created once and reused; with an infinite timeout the user must dismiss it.
		if (alert == null) {
			alert = new Alert("M-SuDoKu");
			alert.setTimeout(Alert.FOREVER);
			alert.setType(AlertType.INFO);
		}
		alert.setString(message);
		if (next != null) display.setCurrent(alert, next);
		else {
			// With no screen to return to, which is the case for startup errors, a Form is shown
			// instead, and its OK command goes to an ExitCommandListener.
			Form f = new Form("");
			f.append(message);
			f.addCommand(new Command("OK", Command.OK, 1));
			f.setCommandListener(new ExitCommandListener(this));
			display.setCurrent(f);
		}
	}
	
	public void destroy() {
		destroyApp(true);
		notifyDestroyed();
	}
	
	static App currentApp() {
		return instance;
	}
}
