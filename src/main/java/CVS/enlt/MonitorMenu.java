/*
 * Builds the actions of the orders monitor menu. One top-level item, titled with the localized and
 * display-formatted menu name, goes into the inherited ordered list. Each command is then stored
 * in the inherited map under its id and linked to that item, with a localized label and tooltip,
 * icon names, a keystroke and a mnemonic. The actions are reloaded once all of them are
 * registered.
 */
package CVS.enlt;

import CVS.AppVersion;
import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.workspace.KeyStrokes;

/**
 * This Class is the Monitor Menu.
 */

public class MonitorMenu extends ActionManager {
    
	// ---------------------------------------------------------------------------
    
	public MonitorMenu(String category) {
		super(category);
		
        String menuName= CVSModulesFactory.toDisplayName(Messages.getMessage("MenuItems", "eNLT Orders Monitor"));
        
        // the 'main' menu
        ToolbarAction menuItem= new ToolbarAction(menuName, "", (char)0);
        // The parent item is added to the ordered list, while the child actions below are only put
        // in the map, keyed by id.
        orderedActions.add(menuItem);
		
		actions.put("Decrease Font", new ToolbarAction(menuItem, "Decrease Font",
        	Messages.getMessage("BT", "Decrease font"), Messages.getMessage("BT", "Decrease font size"), 
        	"Decrease Font", "Decrease Font large", KeyStrokes.altSubtract, '-', false, true));
		
		actions.put("Increase Font", new ToolbarAction(menuItem, "Increase Font",
        	Messages.getMessage("BT", "Increase font"), Messages.getMessage("BT", "Increase font size"), 
        	"Increase Font", "Increase Font large", KeyStrokes.altAdd, '+', false, true));
		
		actions.put("Preferences", new ToolbarAction(menuItem, "Preferences",
        	Messages.getMessage("BT", "Properties"), Messages.getMessage("BT", "Change the properties"), "Preferences", "Preferences large", KeyStrokes.altP, 'P', false, true));
    	
		actions.put("Help", new ToolbarAction(menuItem, "Help",
        	Messages.getMessage("BT", "Help"), Messages.getMessage("BT", "Help"), "Help", "Help large", KeyStrokes.altH, 'H', false, true));
    	
        // The test-data action exists only in development or test builds and has no keystroke.
        if (AppVersion.isDevelOrTest())
            actions.put("Test", new ToolbarAction(menuItem, "Test",
                Messages.getMessage("BT", "Test Data"), Messages.getMessage("BT", "Test Data"), "Test Updates", "Test Updates Large", null, 'T', true, true));
		
    	this.reloadActions();
	}
	
	// ---------------------------------------------------------------------------

}
