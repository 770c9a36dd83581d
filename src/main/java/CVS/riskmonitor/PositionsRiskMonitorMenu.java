/*
 * Builds the risk monitor's action set: a toolbar entry titled with the module's display name,
 * then Decrease Font, Increase Font and Preferences, bound to the altSubtract, altAdd and altP key
 * strokes. These action keys are the command strings RiskMonitorPanel.handleCommand compares
 * against. reloadActions runs last, once all three actions are in the map.
 */
package CVS.riskmonitor;

import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.workspace.KeyStrokes;

public class PositionsRiskMonitorMenu extends ActionManager {
	
	public PositionsRiskMonitorMenu(String s) {
		super(s);

		ToolbarAction toolbar = new ToolbarAction(CVSModulesFactory.toDisplayName(Messages.getMessage("MenuItems", "Positions Risk Monitor")), "", '\0');
		
		// Only the toolbar header goes into orderedActions. Each action is put into actions under
		// its key and gets the toolbar as its first argument.
		orderedActions.add(toolbar);
		
		actions.put("Decrease Font", new ToolbarAction(
				toolbar,
				"Decrease Font",
				Messages.getMessage("General", "id_decrease_font_size"),
				Messages.getMessage("General", "id_decrease_font_size"),
				"Decrease Font",
				"Decrease Font large",
				KeyStrokes.altSubtract,
				'-',
				false,
				true));
		
		actions.put("Increase Font", new ToolbarAction(
				toolbar,
				"Increase Font",
				Messages.getMessage("General", "id_increase_font_size"),
				Messages.getMessage("General", "id_increase_font_size"),
				"Increase Font",
				"Increase Font large",
				KeyStrokes.altAdd,
				'+',
				false,
				true));
		
		actions.put("Preferences", new ToolbarAction(
				toolbar,
				"Preferences",
				Messages.getMessage("Properties", "Properties"),
				Messages.getMessage("Properties", "Change the properties"),
				"Preferences",
				"Preferences large",
				KeyStrokes.altP,
				'P',
				false,
				true));

		reloadActions();
	}

}
