/*
 * Builds the toolbar action set for the trading report window. A parent ToolbarAction, titled from
 * the localized menu text, goes into orderedActions. Seven child actions are stored in actions
 * under command strings, and AdvancedPanel.performAction switches on those strings. reloadActions
 * runs after all of them are registered. Any failure is reported and construction goes on, leaving
 * only the actions added before the failure.
 */
package CVS.trades.recap;

import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.workspace.KeyStrokes;

public class TradingReportActions extends ActionManager {

	public TradingReportActions(String windowName) {
		super(windowName);
		try {
			// The parent has an empty second argument and no mnemonic ('\0'). Each child names it
			// as its parent.
			ToolbarAction tr = new ToolbarAction(CVSModulesFactory.toDisplayName(Messages.getMessage("MenuItems", "Trading Report")), "", '\0');
			orderedActions.add(tr);
			// The map key repeats the second argument and must match the case labels in
			// AdvancedPanel.performAction.
			actions.put("Decrease Font", new ToolbarAction(tr, "Decrease Font", Messages.getMessage("BT", "Decrease font"), Messages.getMessage("BT", "Decrease font size"), "Decrease Font",
					"Decrease Font large", KeyStrokes.altSubtract, '-', false, true));
			actions.put("Increase Font", new ToolbarAction(tr, "Increase Font", Messages.getMessage("BT", "Increase font"), Messages.getMessage("BT", "Increase font size"), "Increase Font",
					"Increase Font large", KeyStrokes.altAdd, '+', false, true));
			actions.put("Preferences", new ToolbarAction(tr, "Preferences", Messages.getMessage("BT", "Properties"), Messages.getMessage("BT", "Change the properties"), "Preferences",
					"Preferences large", KeyStrokes.altP, 'P', false, true));
			actions.put("Copy to Clipboard", new ToolbarAction(tr, "Copy to Clipboard", Messages.getMessage("General", "Copy to Clipboard"), Messages.getMessage("General",
					"Copy to Clipboard"), "Copy to clipboard", "Copy to clipboard large", KeyStrokes.ctrlC, 'C', false, true));
			// Print and Save use the shorter constructor, which takes no keystroke and no
			// mnemonic.
			actions.put("Print", new ToolbarAction(tr, "Print", Messages.getMessage("PositionMonitor", "Print"), Messages.getMessage("PositionMonitor", "Print"), "Print", "Print large", false, true));

			actions.put("Save", new ToolbarAction(tr, "Save", Messages.getMessage("General", "Save"), Messages.getMessage("General",
					"Save"), "Save Settings", "Save Settings large", false, true));
			
			actions.put("Help", new ToolbarAction(tr, "Help", Messages.getMessage("MenuItems", "help"), Messages.getMessage("MenuItems",
			"help_tooltip"), "Help", "Help large", KeyStrokes.altH, 'H', false, true));

			reloadActions();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "CVSTradingReportActionsModel - CVSTradingReportActionsModel() - ");
		}
	}

}
