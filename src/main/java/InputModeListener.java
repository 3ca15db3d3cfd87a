/*
 * Menu over the input-mode items, starting at entry 0, that sends a non-negative choice to the app
 * as a byte.
 */
import javax.microedition.lcdui.CommandListener;

public final class InputModeListener
extends MenuList
implements CommandListener
{
	
	public InputModeListener(App app) {
		super( app, AppText.inputModeItems, 0 );
	}
	
	/**
	 * Widens the byte and delegates to the inherited int select.
	 */
	public final void select( byte selection ) {
		select( (int) selection );
	}
	
	protected final void onSelect( int selection ) {
		if (selection >= 0) {
			app.changeInputMode( (byte) selection );
		}
	}
}
