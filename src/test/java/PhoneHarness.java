import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.CommonInterface;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator as the phone does, and presses its keys and commands.
 */
abstract class PhoneHarness {
	// The highlight and selection colours of app.jad's first background:
	static final int HIGHLIGHT = 0xFFE080, SELECTION = 0xFF8040;
	
	static void start(String jad) {
		// The running game saves to the store of its own phone, not of the new one:
		if (App.app() != null && MIDletBridge.getCurrentMIDlet() == App.app())
			App.app().exitRequested();
		System.setProperty("microedition.locale", "en");
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
			"--propertiesjad", jad, "App" });
	}
	
	/** Starts the MIDlet again in the same phone, as a user does after Exit. */
	static void startAgain() {
		((CommonInterface) MIDletBridge.getMicroEmulator()).initMIDlet(true);
	}
	
	/** Closes the splash with a key and returns the board. */
	static BoardCanvas closeSplash() throws Exception {
		Displayable splash = waitFor(SplashCanvas.class);
		((SplashCanvas) splash).keyPressed(Canvas.KEY_NUM5);
		return (BoardCanvas) waitFor(BoardCanvas.class);
	}
	
	static BoardCanvas startGame() throws Exception {
		start("app.jad");
		return closeSplash();
	}
	
	static Displayable current() {
		return Display.getDisplay(App.app()).getCurrent();
	}
	
	static Displayable waitFor(Class type) throws Exception {
		for (int i = 0; i < 200 && !type.isInstance(current()); i++) Thread.sleep(50);
		if (!type.isInstance(current())) throw new AssertionError("not shown: " + type);
		return current();
	}
	
	static BoardCanvas canvas() {
		return (BoardCanvas) field(App.app(), "board");
	}
	
	static Game game() {
		return (Game) field(App.app(), "game");
	}
	
	static Board board() {
		return (Board) field(game(), "board");
	}
	
	static void press(int... keys) {
		for (int i = 0; i < keys.length; i++) canvas().keyReleased(keys[i]);
	}
	
	static int key(int gameAction) {
		return canvas().getKeyCode(gameAction);
	}
	
	/** Moves the cursor from where it is to (row, column) with the joystick. */
	static void moveTo(int row, int column) {
		int dr = row - ((Byte) field(game(), "row")).intValue();
		int dc = column - ((Byte) field(game(), "column")).intValue();
		for (; dr != 0; dr -= dr > 0 ? 1 : -1) press(key(dr > 0 ? Canvas.DOWN : Canvas.UP));
		for (; dc != 0; dc -= dc > 0 ? 1 : -1) press(key(dc > 0 ? Canvas.RIGHT : Canvas.LEFT));
	}
	
	/** Fires the command with that label on the screen of that type, as its soft key does. */
	static void command(Class type, String label) throws Exception {
		Displayable screen = waitFor(type);
		Vector commands = (Vector) call(screen, "getCommands");
		for (int i = 0; i < commands.size(); i++) {
			Command c = (Command) commands.elementAt(i);
			if (c.getLabel().equals(label)) {
				((CommandListener) call(screen, "getCommandListener")).commandAction(c, screen);
				return;
			}
		}
		throw new AssertionError("no command " + label);
	}
	
	/** Picks an entry of the list of that type. */
	static void choose(Class type, int index) throws Exception {
		List list = (List) waitFor(type);
		list.setSelectedIndex(index, true);
		((CommandListener) list).commandAction(List.SELECT_COMMAND, list);
	}
	
	/** Board -> Menu -> entry of the main menu. */
	static void menu(int entry) throws Exception {
		command(BoardCanvas.class, AppText.menuLabels[0]);
		choose(MainMenu.class, entry);
	}
	
	static String[] puzzles(int level) {
		return AppText.splitLines(AppText.readResource("/level" + level + ".txt", App.app()));
	}
	
	static int emptyCell(String puzzle) {
		for (int cell = 0; ; cell++) if (puzzle.charAt(cell) <= '9') return cell;
	}
	
	/** Types its solution into the puzzle's first empty cell, and returns that cell. */
	static int solveFirstEmptyCell(String puzzle) {
		int cell = emptyCell(puzzle);
		moveTo(cell / 9, cell % 9);
		press(Canvas.KEY_NUM0 + solution(puzzle, cell));
		return cell;
	}
	
	static int solution(String puzzle, int cell) {
		return (puzzle.charAt(cell) - '0') % 10;
	}
	
	/** The colour shown at the centre of the cell. */
	static int pixel(int row, int column) {
		BoardCanvas canvas = canvas();
		int size = ((Integer) field(canvas, "cellSize")).intValue();
		int[] rgb = new int[1];
		((Image) field(canvas, "bufferImage")).getRGB(rgb, 0, 1,
			((Integer) field(canvas, "originX")).intValue() + column * size + size / 2,
			((Integer) field(canvas, "originY")).intValue() + row * size + size / 2, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}
	
	/** Types the solution into every empty cell but the last, row by row. */
	static int typeSolutionButOne(String puzzle) {
		int last = puzzle.length() - 1;
		while (puzzle.charAt(last) > '9') last--;
		for (int cell = 0; cell < last; cell++) {
			if (puzzle.charAt(cell) > '9') continue;
			moveTo(cell / 9, cell % 9);
			press(Canvas.KEY_NUM0 + solution(puzzle, cell));
		}
		moveTo(last / 9, last % 9);
		return last;
	}
	
	/** Whether the cell shows a digit: neither its plain colour nor a highlight. */
	static boolean shown(int row, int column) {
		int[][] colours = (int[][]) field(canvas(), "boardColors");
		int shade = pixel(row, column);
		return shade != HIGHLIGHT && shade != SELECTION
			&& shade != colours[(row / 3 + column / 3) % 2][canvas().getBackgroundIndex()];
	}
	
	static Object field(Object owner, String name) {
		try {
			for (Class c = owner.getClass(); ; c = c.getSuperclass()) {
				try {
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return f.get(owner);
				} catch (NoSuchFieldException e) {
					if (c.getSuperclass() == null) throw e;
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	static void setField(Object owner, String name, Object value) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(owner, value);
	}
	
	static Object call(Object owner, String name) {
		try {
			Method m = Displayable.class.getDeclaredMethod(name, new Class[0]);
			m.setAccessible(true);
			return m.invoke(owner, new Object[0]);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
