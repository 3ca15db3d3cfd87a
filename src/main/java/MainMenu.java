import javax.microedition.lcdui.CommandListener;

public final class MainMenu extends MenuList implements CommandListener {
	
	public MainMenu(App app) {
		super(app, AppText.mainMenuItems);
	}
	
	/**
	 * Cases follow the ten entries of mainMenuItems, which loadConfig requires to have nine commas.
	 * Reordering that text means reordering these cases.
	 */
	protected final void onSelect(int choice) {
		switch (choice) {
			case -1:
				/* nothing */
				break;
			case 0:
				app.showHelp();
				break;
			case 1:
				app.showLevel();
				break;
			case 2:
				app.showBackground();
				break;
			case 3:
				app.showAbout();
				break;
			case 4:
				app.showInput();
				break;
			case 5:
				app.restartRequested();
				break;
			case 6:
				app.showCheat();
				break;
			case 7:
				app.skip();
				break;
			case 8:
				app.startEditing();
				break;
			case 9:
				app.exitRequested();
				break;
		}
	}
	
}
