/*
 * Registers the actions of the E-px menu: one top-level ToolbarAction goes into orderedActions,
 * and five child actions go into the actions map under string keys, each with a KeyStrokes
 * shortcut and a one-character code. reloadActions then runs on the finished set.
 */
package CVS.q.epx;

import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.i18n.Messages;
import CVS.workspace.KeyStrokes;

public class EpxMenu extends ActionManager
{
    public EpxMenu(String name)
    {
       super(name);

	   ToolbarAction topLevelMenu = new ToolbarAction(Messages.getMessage("MenuItems","E-px"), "",   (char)0);
	   orderedActions.add(topLevelMenu);

	   // Each map key repeats the name passed as the action's second argument, the top-level
	   // action being the first.
	   actions.put("Preferences", new ToolbarAction(topLevelMenu, "Preferences",
	     Messages.getMessage("SnapshotOptions","menu_properties"), 
	     Messages.getMessage("SnapshotOptions","menu_properties_tooltip"),  
	     "Preferences",
		 "Preferences large",
		KeyStrokes.altP, 'P', false, true));

 
	   // Unlike the other entries, its texts are literal strings, not Messages lookups.
	   actions.put("Print epx", new ToolbarAction(topLevelMenu, "Print epx",
	      "Print",  
	      "Print",
	      "Print",
	      "Print large",
		KeyStrokes.altBackspace2, 'P', false, true));

	   actions.put("Decrease font size", new ToolbarAction(
	     topLevelMenu,
	     "Decrease font size",
	     Messages.getMessage("SnapshotOptions", "menu_decrease_font"),  
	     Messages.getMessage("SnapshotOptions", "menu_decrease_font_tooltip"),  
	     "Decrease Font",   
		"Decrease Font large", 
		 KeyStrokes.altSubtract, '-', false, true));
	   
	   
	   actions.put("Increase font size", new ToolbarAction(
			     topLevelMenu,
			     "Increase font size",
			     Messages.getMessage("SnapshotOptions", "menu_increase_font"),  
			     Messages.getMessage("SnapshotOptions", "menu_increase_font_tooltip"),  
			     "Increase Font",    
			     "Increase Font large",
			     KeyStrokes.altAdd, '+', false, true));
		   
	   
	   actions.put("Help", new ToolbarAction(topLevelMenu, "Help", Messages.getMessage("SnapshotOptions","menu_help"), Messages.getMessage("SnapshotOptions","menu_help_tooltip"),  "Help", "Help large", KeyStrokes.altH, 'H', false, true));
       
	   reloadActions();
    }
}
