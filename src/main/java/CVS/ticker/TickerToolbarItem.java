/*
 * Builds the ticker's toolbar actions. It creates a top-level Ticker menu entry plus data
 * selection, properties, video help and help actions, and a publish action only when publishing is
 * enabled, each stored under its key in actions. The four non-publish entries are then hidden, and
 * reloadActions is called once all actions are registered.
 */
package CVS.ticker;

import CVS.FeatureGate;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.workspace.KeyStrokes;
import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;

public class TickerToolbarItem extends ActionManager
{

  public TickerToolbarItem (String workspace_id)
  {
    super(workspace_id);
    
		// Only the menu goes into orderedActions; the other actions are stored in actions under
		// their keys.
		ToolbarAction menu = new ToolbarAction(CVSModulesFactory.toDisplayName(Messages.getMessage("MenuItems", "Ticker")), "", (char)0);
		orderedActions.add(menu);
    
    // Each of the first four actions gets an Alt keystroke with a matching mnemonic letter: L, P,
    // V and H.
    ToolbarAction maction = new ToolbarAction(menu, "data selection", 
          Messages.getMessage("Properties", "Contracts"), Messages.getMessage("Properties", "Contracts selection"),
          "Contract Lookup", "Contract Lookup large",
          KeyStrokes.altL, 'L', false, true);
    actions.put("data selection", maction);    
    

    maction = new ToolbarAction(menu, "Preferences", 
        Messages.getMessage("Properties", "Properties"), Messages.getMessage("News", "Change the properties"),
        "Preferences", "Preferences large",
        KeyStrokes.altP, 'P', false, true);
    actions.put("Preferences", maction);
    
    maction = new ToolbarAction(menu, "Video Help", 
        Messages.getMessage("Options", "Video Help"), Messages.getMessage("Options", "Video Help"),
        "Video Help", "Video Help large", 
        KeyStrokes.altV, 'V', false, true);
    actions.put("Video Help", maction);    

    
    maction = new ToolbarAction(menu, "Help", Messages.getMessage("OrderEntry", "Help"), 
        Messages.getMessage("OrderEntry", "Help"), 
        "Help", "Help large",
        KeyStrokes.altH, 'H', false, true);  
    
    actions.put("Help", maction);
      
		if (FeatureGate.isPublishEnabled()) 
		{
			// Publish has no keystroke or mnemonic and is not among the actions hidden below.
			maction = new ToolbarAction(menu, "Publish", Messages.getMessage("MenuItems", "id_publish_new_frame"), Messages.getMessage("MenuItems", "id_publish_new_frame"), 
					"Hub Publish Small", "Hub Publish Large",
					null, (char) 0, false, true);
			actions.put("Publish", maction);
		}

    // The names here must match the keys used with actions.put, or the action stays visible.
    this.setActionVisible("data selection", false);
    this.setActionVisible("Preferences", false);
    this.setActionVisible("Video Help", false);
    this.setActionVisible("Help", false);
    
    
		super.reloadActions();
  }

  @Override
  public String isFillGaps() {
    // Returns the name of the toolbar XML resource for the ticker.
    return "toolsbar_ticker.xml";
  }
}
