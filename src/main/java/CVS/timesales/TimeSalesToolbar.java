/*
 * Builds the action set for the Time & Sales toolbar. A root action is added to orderedActions,
 * and every other action is created with that root as parent and stored in actions under the same
 * id it receives as its second argument. Some entries depend on provisioning features, a limit or
 * the hub gate. Four registered entries are then hidden, and reloadActions runs last, after every
 * entry and visibility flag is in place.
 */
package CVS.timesales;

import CVS.FeatureGate;
import CVS.Provisioning;
import CVS.i18n.Messages;
import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.contentpanes.CVSModulesFactory;
import CVS.workspace.KeyStrokes;

/**
 * Time and Sales
 * Toolbar
 */
public class TimeSalesToolbar extends ActionManager {

	public TimeSalesToolbar(String id) {
		super(id);
		ToolbarAction root = new ToolbarAction(Messages.getMessage(
				"MenuItems", CVSModulesFactory.toDisplayName("Time & Sales")), "",
				(char) 0);
		orderedActions.add(root);

		// The chart action is added only when hasLimit(0) reports true.
		if (Provisioning.getInstance().hasLimit(0))
			actions
					.put(
							"Chart for the current contract",
							new ToolbarAction(
									root,
									"Chart for the current contract",
									Messages.getMessage("TimeSales",
											"New chart"),
									Messages
											.getMessage("TimeSales",
													"Trigger a daily chart for the selected futures contract"),
									"New Chart", "New Chart large",
									KeyStrokes.altC, 'C', false, true));

		// Contract Details, Print, Preferences, Video Help and Help are registered
		// unconditionally; the last four are hidden below.
		actions.put("Contract Details", new ToolbarAction(root,
				"Contract Details", Messages
						.getMessage("Charts", "contract_details"), Messages
						.getMessage("Charts", "contract_details_tooltip"),
				"Contract Details", "Contract Details Large",
				KeyStrokes.altD4, 'D', false, true));

		actions.put("Print", new ToolbarAction(root, "Print", Messages
				.getMessage("TimeSales", "Print"), Messages.getMessage(
				"TimeSales", "Print"), "Print", "Print large",
				KeyStrokes.altBackspace2, 'P', false, true));

		// XLS export needs both features, and the first of them also gates Copy to clipboard and
		// Selection mode, so without that feature none of the three appear.
		if (Provisioning.getInstance().hasFeature(4611686018427387905L)
				&& Provisioning.getInstance().hasFeature(4611686018427387912L))
			actions
					.put(
							"bind to XLS",
							new ToolbarAction(
									root,
									"bind to XLS",
									Messages
											.getMessage("QuotesMonitor",
													"id_export_to_excel"),
									Messages
											.getMessage("QuotesMonitor",
													"id_export_tables_to_excel_sheets"),
									"XLS", "XLS large",
									KeyStrokes.altE3, 'E', false, true));

		if (Provisioning.getInstance().hasFeature(4611686018427387905L))
			actions
					.put(
							"Copy to clipboard",
							new ToolbarAction(
									root,
									"Copy to clipboard",
									Messages
											.getMessage("General",
													"Copy to clipboard"),
									Messages
											.getMessage("General",
													"Copy to clipboard"),
									"Copy to clipboard",
									"Copy to clipboard large",
									KeyStrokes.ctrlC, 'C', false, true));
		// Selection mode uses the same single feature check as Copy to clipboard, so the two
		// always appear together.
		if (Provisioning.getInstance().hasFeature(4611686018427387905L))
			actions.put("Selection mode", new ToolbarAction(root,
					"Selection mode", Messages.getMessage("Options",
					"Toggle selection mode"), Messages
					.getMessage("Options", "Toggle selection mode"),
					"Copy Paste mode", "Copy Paste mode large",
					KeyStrokes.altS, 'S', false, true));

		actions.put("Preferences", new ToolbarAction(root, "Preferences",
				Messages.getMessage("TimeSales", "Properties"), Messages
						.getMessage("TimeSales", "Change the properties"),
				"Preferences", "Preferences large", KeyStrokes.altP, 'P',
				false, true));

		actions.put("Video Help", new ToolbarAction(root, "Video Help",
				Messages.getMessage("TimeSales", "Video Help"), Messages
						.getMessage("TimeSales", "Video Help tooltip"),
				"Video Help", "Video Help large", KeyStrokes.altV, 'V',
				false, true));

		actions.put("Help", new ToolbarAction(root, "Help", Messages
				.getMessage("TimeSales", "Help"), Messages.getMessage(
				"TimeSales", "Help"), "Help", "Help large", KeyStrokes.altH,
				'H', false, true));

		// Publish gets a null keystroke and a zero mnemonic, so it has no shortcut.
		if (FeatureGate.isHubEnabled()) {
			actions
					.put(
							"Publish",
							new ToolbarAction(
									root,
									"Publish",
									Messages
											.getMessage("MenuItems",
													"id_publish_new_frame"),
									Messages
											.getMessage("MenuItems",
													"id_publish_new_frame"),
									"Hub Publish Small",
									"Hub Publish Large", null, (char) 0,
									false, true));
		}

		// These entries stay in actions; only their visibility flag is cleared.
		setActionVisible("Print", false);
		setActionVisible("Preferences", false);
		setActionVisible("Video Help", false);
		setActionVisible("Help", false);
		this.reloadActions();
	}

	/**
	 * Returns a fixed XML file name rather than a flag.
	 */
	@Override
	public String isFillGaps() {
		return "toolsbar_time_sales.xml";
	}

}
