package CVS.contentpanes.trading.monitor;

import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.workspace.KeyStrokes;

/**
 * Menu and toolbar actions of the Orders & Positions Monitor and of the Broker Workstation. The
 * action ids are the commands that OrdersPositionsFrame.handleCommand compares against.
 */
public class MonitorToolbarMenu extends ActionManager {

	private final String moduleName;

	public MonitorToolbarMenu(String name) {
		super(name);
		this.moduleName = name;

		ToolbarAction group = new ToolbarAction(Messages.getMessage("MenuItems", CVSModulesFactory.toDisplayName(name)), "", (char) 0);
		orderedActions.add(group);

		actions.put("Preferences", new ToolbarAction(group, "Preferences",
				Messages.getMessage("MenuItems", "id_preferrences"), Messages.getMessage("MenuItems", "id_preferrences_tooltip"), "Preferences", "Preferences large",
				KeyStrokes.altP, 'P', false, true));

		actions.put("Increase Font", new ToolbarAction(group, "Increase Font",
				Messages.getMessage("SnapshotOptions", "menu_increase_font"), Messages.getMessage("SnapshotOptions", "menu_increase_font_tooltip"), "Increase Font", "Increase Font large",
				KeyStrokes.altAdd, '+', false, true));

		actions.put("Decrease Font", new ToolbarAction(group, "Decrease Font",
				Messages.getMessage("SnapshotOptions", "menu_decrease_font"), Messages.getMessage("SnapshotOptions", "menu_decrease_font_tooltip"), "Decrease Font", "Decrease Font large",
				KeyStrokes.altSubtract, '-', false, true));

		actions.put("Export to Excel File", new ToolbarAction(group, "Export to Excel File",
				Messages.getMessage("General", "Export to Excel"), Messages.getMessage("General", "Export to Excel"), "XLS", "XLS large",
				KeyStrokes.altEAlias2, 'E', false, true));

		actions.put("Copy to clipboard", new ToolbarAction(group, "Copy to clipboard",
				Messages.getMessage("General", "Copy to clipboard"), Messages.getMessage("General", "Copy to clipboard"), "Copy to clipboard", "Copy to clipboard large",
				KeyStrokes.ctrlC, 'C', false, true));

		actions.put("Contract Details", new ToolbarAction(group, "Contract Details",
				Messages.getMessage("Charts", "contract_details"), Messages.getMessage("Charts", "contract_details_tooltip"), "Contract Details", "Contract Details Large",
				KeyStrokes.altD4, 'D', false, true));

		actions.put("Help", new ToolbarAction(group, "Help",
				Messages.getMessage("MenuItems", "help"), Messages.getMessage("MenuItems", "help_tooltip"), "Help", "Help large",
				KeyStrokes.altH, 'H', false, true));

		reloadActions();
	}

	@Override
	public String isFillGaps() {
		return "Broker Workstation".equals(moduleName) ? "toolsbar_broker_workstation.xml" : "toolsbar_orders_positions_monitor.xml";
	}
}
