/*
 * Builds the Forward Curve toolbar group and registers its actions under the ids Curves, tabular
 * data, Preferences and Help, plus Publish only when the feature gate enables publishing. These
 * ids are the strings ForwardCurvePane.performAction switches on; Help is not matched there and
 * falls through to the superclass handler.
 */
package CVS.forwardcurve;

import CVS.FeatureGate;
import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.workspace.KeyStrokes;

public class ForwardCurveMenu extends ActionManager {

	public ForwardCurveMenu(String name) {
		super(name);
		
		ToolbarAction group = new ToolbarAction(Messages.getMessage("MenuItems", CVSModulesFactory.toDisplayName("Forward Curve")),"",(char)0);
		// Only the group is added to orderedActions; each individual action is tied to it by
		// passing the group as its first constructor argument.
		orderedActions.add(group);

		actions.put("Curves", new ToolbarAction(group,"Curves",
				Messages.getMessage("MenuItems", "id_curves"), Messages.getMessage("MenuItems", "id_curves_tooltip"),"Desktop Forward Curve Small", "Desktop Forward Curve Large",
					KeyStrokes.altN3,'N',false,true));

		actions.put("tabular data", new ToolbarAction(group,"tabular data",
			Messages.getMessage("Charts", "tabular_data"), Messages.getMessage("Charts", "tabular_data_tooltip"),"Chart Tabelar Data", "Chart Tabelar Data large",
				KeyStrokes.altD5, 'D',false,true));
		
		actions.put("Preferences", 
				new ToolbarAction(group,"Preferences",
						Messages.getMessage("MenuItems", "id_preferrences"), Messages.getMessage("MenuItems", "id_preferrences_tooltip"),"Preferences", "Preferences large",
							KeyStrokes.altP, 'P',false,true));

		actions.put("Help", 
			new ToolbarAction(group,"Help",
				Messages.getMessage("MenuItems", "help"), Messages.getMessage("MenuItems", "help_tooltip"),"Help", "Help large",
					KeyStrokes.altH, 'H',false,true));
		
		// Publish is registered with no keystroke and no mnemonic (null and char 0), and its
		// tooltip reuses the label message.
		if(FeatureGate.isPublishingEnabled())
			actions.put("Publish", 
					new ToolbarAction(group,"Publish",
							Messages.getMessage("MenuItems","id_publish_new_frame"),  Messages.getMessage("MenuItems","id_publish_new_frame"),"Hub Publish Small", "Hub Publish Large",
								null, (char)0,false,true));

		// Called last, after the action map is fully populated, including the optional Publish
		// entry.
		reloadActions();		
	}
	
	@Override
	public String getName() {
		// Returns a fixed XML resource name regardless of the name passed to the constructor.
		return "toolsbar_forward_curve.xml";
	}
}
