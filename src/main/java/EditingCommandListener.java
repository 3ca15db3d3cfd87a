/*
 * Routes selections from the editing menu to the app: index 0 calls showBoard(), 1 calls
 * acceptEditing() and 2 calls cancelEditing(), so the switch's case numbers must follow the order
 * of AppText.editMenuItems.
 */
import javax.microedition.lcdui.CommandListener;

/**
 * Menu and command listener for the editing screen.
 */
public final class EditingCommandListener extends MenuList implements CommandListener {

    public EditingCommandListener(App app) {
        super(app, AppText.editMenuItems);
    }
    
    protected final void onSelect(int choice) {
        switch (choice) {
            
            // A choice of -1, like any index above 2, leaves everything unchanged.
            case -1:
                break;
                
            case 0:
                app.showBoard();
                break;
                
            case 1:
                app.acceptEditing();
                break;
            
            case 2:
                app.cancelEditing();
                break;
        }
    }
}
