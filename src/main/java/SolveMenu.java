import javax.microedition.lcdui.CommandListener;

public final class SolveMenu extends MenuList implements CommandListener {
	public SolveMenu(App app) {
		super(app, AppText.solveMenuItems);
	}
	
	/**
	 * Cases follow the five entries of AppText.solveMenuItems, which loadConfig requires to have
	 * four commas.
	 */
	protected final void onSelect(int choice) {
		switch (choice) {
		case -1:
			/* nothing */
			break;
		case 0:
			app.showSolution();
			break;
		case 1:
			app.showSolution3x3();
			break;
		case 2:
			app.showSolution1x1();
			break;
		case 3:
			app.checkCurrent();
			break;
		case 4:
			app.showHint();
			break;
		}
	}
}
