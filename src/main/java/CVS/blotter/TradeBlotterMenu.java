/*
 * Builds the blotter's toolbar actions under one top-level entry. Each action is stored under the
 * command string that TabularTradeBlotterPanel.performAction compares against, so keys and panel
 * checks must change together. Copy to clipboard is added only when provisioning grants a feature,
 * and Publish only when publishing is enabled. Several actions are then hidden before
 * reloadActions runs.
 */
package CVS.blotter;

import CVS.Provisioning;
import CVS.FeatureGate;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.workspace.KeyStrokes;
import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;

/**
 * Trade Blotter menu and button controller
 */
public class TradeBlotterMenu extends ActionManager
{
    public TradeBlotterMenu(String fileName)
	{
		super(fileName);
		ToolbarAction topItem6 = new ToolbarAction(CVSModulesFactory.toDisplayName(Messages.getMessage("MenuItems", "Trade Blotter")),"",(char)0);
		  // Every later action is built with topItem6 as its parent, which nests them under this
		  // entry.
		  orderedActions.add(topItem6);
		  
	      ToolbarAction anAction = new ToolbarAction(topItem6,
				"Preferences", Messages.getMessage("Properties", "Properties"),
                Messages.getMessage("News", "Change the properties"),
					"Preferences", "Preferences large", KeyStrokes.altP, 'P', false, true);

              actions.put("Preferences", anAction);

     		if (Provisioning.getInstance().hasFeature(4611686018427387905L)) {
     			anAction = new ToolbarAction(topItem6, "Copy to clipboard",
     					Messages.getMessage("General", "Copy to clipboard"), Messages.getMessage("General", "Copy to clipboard"),
     				"Copy to clipboard", "Copy to clipboard large", KeyStrokes.ctrlC, 'C', false, true);

     			actions.put("Copy to clipboard", anAction);
     		}

     		// Print uses literal, unlocalized strings for its label, tooltip and icons.
     		anAction = new ToolbarAction(topItem6, "Print",
						"Print", "Print", "Print", "Print large", KeyStrokes.altBackspace2,
     				'P', false, true);
     	  
     	 	  actions.put("Print", anAction);


     		anAction = new ToolbarAction(topItem6, "Decrease Font",
     			Messages.getMessage("SnapshotOptions", "menu_decrease_font"), Messages.getMessage("SnapshotOptions", "menu_decrease_font_tooltip"),
     				"Decrease Font", "Decrease Font large", KeyStrokes.altSubtract, '-', false, true);
     	  
     	  actions.put("Decrease Font", anAction);
     	  
     	 
     		// The key is "Increase Selection" even though the labels and icons say font; the panel
     		// matches this key to make the font larger.
     		anAction = new ToolbarAction(topItem6, "Increase Selection",
     			Messages.getMessage("SnapshotOptions", "menu_increase_font"), Messages.getMessage("SnapshotOptions", "menu_increase_font_tooltip"),
     				"Increase Font", "Increase Font large", KeyStrokes.altAdd, '+', false, true);
     	  
     	  actions.put("Increase Selection", anAction);
     	  
            anAction = new ToolbarAction(topItem6,"Video Help", Messages.getMessage("Options", "Video Help"),
					Messages.getMessage("Options", "Video Help"),"Video Help","Video Help large", KeyStrokes.altV ,'V', false, true);
            
            actions.put("Video Help", anAction);

            anAction = new ToolbarAction(topItem6,"Help", Messages.getMessage("OrderEntry", "Help"),
				Messages.getMessage("OrderEntry", "Help"),"Help","Help large", KeyStrokes.altH,'H', false, true);

              actions.put("Help", anAction);
		 
         if(FeatureGate.isPublishingEnabled())
         {
	         // Publish is built with a null keystroke and char 0, so it has no shortcut.
	         anAction = new ToolbarAction(topItem6,"Publish",
					 Messages.getMessage("MenuItems", "id_publish_new_frame"),
					 Messages.getMessage("MenuItems", "id_publish_new_frame"),"Hub Publish Small","Hub Publish Large",null,(char)0, false, true);
	      	  
	      	  actions.put("Publish", anAction);
         }
         
     	  // Six actions are hidden here; Copy to clipboard and Publish stay visible whenever they
     	  // were added.
     	  setActionVisible("Preferences", false);
          setActionVisible("Print",false);
          setActionVisible("Decrease Font",false);
          setActionVisible("Increase Selection", false);	
           setActionVisible("Video Help", false);        
     	  setActionVisible("Help",false);
     	  
       	  // Runs after every action and every visibility flag has been set.
       	  reloadActions();
	}

	@Override
	public String getName()
	{
		// Returns a fixed toolbar file name, whatever fileName the constructor received.
		return "toolsbar_tabular_trade_blotter.xml";
	} 

}
