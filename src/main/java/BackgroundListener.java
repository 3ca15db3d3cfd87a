/*
 * Menu of background names that passes a non-negative selected index to the app as the new
 * background.
 */
import javax.microedition.lcdui.CommandListener;

public final class BackgroundListener
extends MenuList
implements CommandListener
{
	
	public BackgroundListener(App app, String[] backgrounds) {
		super( app, backgrounds );
	}
	
	protected final void onSelect( int selection ) {
		if (selection >= 0) {
			app.changeBackground( selection );
		}
	}
}
