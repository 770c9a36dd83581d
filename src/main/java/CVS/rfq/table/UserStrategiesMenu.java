/*
 * Builds the toolbar and menu actions for the user-defined strategies frame: a parent entry, then
 * font size, optional copy, preferences, print and help actions, each keyed by the command string
 * that UdsContentPane.performAction matches. The keys must be identical on both sides for a
 * command to reach its handler. The constructor fills both orderedActions and the actions map,
 * hides most actions, and then reloadActions fills the menu.
 */
package CVS.rfq.table;

import CVS.Provisioning;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.workspace.KeyStrokes;

public class UserStrategiesMenu extends ActionManager {

	public UserStrategiesMenu(String name) {
		super(name);

		// The parent entry goes into orderedActions, and every later action is built with it as
		// parent.
		ToolbarAction f = new ToolbarAction(Messages.getMessage(
				"MenuItems",
				CVSModulesFactory.toDisplayName("User Defined Strategies")), "",
				'\0');
		orderedActions.add(f);

		// decrease font size
		this.actions.put("Decrease font size",
				new ToolbarAction(
						f,
						"Decrease font size",
						Messages.getMessage(
								"General",
								"Decrease font"),
						Messages.getMessage(
								"General",
								"Decrease font size"),
						"Decrease Font", "Decrease Font large",
						KeyStrokes.altSubtract, '-', false, true));

		// increase font size
		this.actions.put(
				"Increase font size",
				new ToolbarAction(
						f,
						"Increase font size",
						Messages.getMessage(
								"General",
								"Increase font"),
						Messages.getMessage(
								"General",
								"Increase font size"),
						"Increase Font", "Increase Font large",
						KeyStrokes.altAdd, '+', false, true));

		// The copy action is registered only when this provisioning feature is present.
		if (Provisioning.getInstance().hasFeature(
				4611686018427387905L)) {
			// copy to clipboard
			this.actions.put(
					"Copy to clipboard",
					new ToolbarAction(f, "Copy to clipboard", Messages
							.getMessage("General",
									"Copy to clipboard"),
							Messages.getMessage(
									"General",
									"Copy to clipboard"),
							"Copy to clipboard", "Copy to clipboard large",
							KeyStrokes.ctrlC, 'C', false, true));
		}

		// preferences
		this.actions.put(
				"Preferences",
				new ToolbarAction(
						f,
						"Preferences",
						Messages.getMessage("MenuItems",
								"properties"),
						Messages.getMessage(
								"General",
								"Change properties"),
						"Preferences", "Preferences large",
						KeyStrokes.altP, 'P', false, true));

		// print
		this.actions.put(
				"Print",
				new ToolbarAction(f, "Print", Messages
						.getMessage("General",
								"id_print"), Messages
						.getMessage("General",
								"id_print"), "Print",
						"Print large", KeyStrokes.altBackspace2, 'P', false,
						true));

		// help
		this.actions.put(
				"Help",
				new ToolbarAction(
						f,
						"Help",
						Messages.getMessage("MenuItems",
								"help"),
						Messages.getMessage(
								"MenuItems",
								"help_tooltip"),
						"Help", "Help large", KeyStrokes.altH, 'H', false, true));

		// hidden by default
		this.setActionVisible("Decrease font size", false);
		this.setActionVisible("Increase font size", false);
		this.setActionVisible("Copy to clipboard", false);
		this.setActionVisible("Print", false);
		// Of the actions registered above, only Help is left visible.
		this.setActionVisible("Preferences", false);

		// full menu fill
		this.reloadActions();
	}

	@Override
	public String getName() {
		// Returns a fixed file name, not the name passed to the constructor.
		return "toolsbar_bt.xml";
	}

}
