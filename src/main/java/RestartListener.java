/*
 * Menu over the level items, starting at entry 0, that sends a non-negative choice to the app as a
 * restart request.
 */
import javax.microedition.lcdui.CommandListener;

public final class RestartListener extends MenuList implements CommandListener {
	
	public RestartListener(App app) {
		super( app, AppText.levelItems, 0 );
	}
	
	public final void select( byte selection ) {
		select( (int) selection );
	}
	
	protected final void onSelect( int selection ) {
		if (selection >= 0) {
			app.restartRequested( (byte) selection );
		}
	}
}
