/*
 * Whatever command or screen triggers it, commandAction ends the app by calling destroy() on
 * App.currentApp().
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * A Command listener for exiting the App.
 */
final class ExitCommandListener implements CommandListener {

    ExitCommandListener(App app) {
    
    }
    
    public final void commandAction(Command unused_command, Displayable unused_displayable) {
        App.currentApp().destroy();
    }
    
}
