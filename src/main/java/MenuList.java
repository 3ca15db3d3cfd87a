/*
 * Provides the shared base for the game's implicit-choice menus. A constructor fills the list from
 * a comma-separated string or from an array. When the initial selection is non-negative it keeps
 * the item texts and prefixes the chosen one with "[x] ", and select can later move that mark. The
 * back command returns to the board, and any other command passes the highlighted index to the
 * subclass's onSelect.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public abstract class MenuList
	extends List implements CommandListener {
	
	protected App app;
	private Command backCommand;
	private int selected = -1;
	private String[] items = null;
	
	private MenuList(App theApp, int selectedItem) {
		super("M-SuDoKu", IMPLICIT);
		app = theApp;
		selected = selectedItem;
	}
	// Builds the items from a comma-separated list; a non-negative
	// selection keeps the items and marks the selected one:
	protected MenuList(App theApp, String list, int selectedItem) {
		this(theApp, selectedItem);
		int start = 0, end = 0, index = 1;
		if (selected >= 0) { 
			items = new String[AppText.countCommas(',', list) + 1];
			index = 0;
		}
		// Splits on commas in place, so "a,,b" yields an empty middle entry.
		while (start < list.length()) {
			end = list.indexOf(',', start);
			if (end < 0) end = list.length();
			String item = list.substring(start, end);
			if (selected >= 0) {
				items[index] = item;
				append((selected == index ? "[x] " : "") + item, null);
				index++;
			} else append(item, null);
			start = end + 1;
		}
		addBackCommand();
		setCommandListener(this);
	}
	
	protected MenuList(App theApp, String[] items) {
		this(theApp, -1);
		for (byte i = 0; i < items.length; i++)
			append((selected == i ? "[x]" : "") + items[i], null);
		addBackCommand();
		setCommandListener(this);
	}
	
	protected MenuList(App theApp, String list) {
		this(theApp, list, -1);
	}
	
	private void addBackCommand() {
		backCommand = new Command(AppText.menuLabels[1], Command.OK, 1);
		addCommand(backCommand);
	}
	
	/**
	 * Needs the item texts kept by the list constructor, which happens only when it was given a
	 * selection of 0 or more.
	 */
	protected final void select(int selectedItem) {
		selected = selectedItem;
		for (int i = 0; i < items.length; i++) { 
			set(i, (selected == i ? "[x] " : "") + items[i], null);
		}
	}
	
	protected abstract void onSelect(int choice);
	
	public void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			app.showBoard();
			return;
		}
		// getSelectedIndex returns -1 when nothing is selected, and the subclasses ignore that
		// case.
		onSelect(getSelectedIndex());
	}
}
