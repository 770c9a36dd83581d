package CVS.contentpanes.trading.entitlements;

import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.workspace.KeyStrokes;

/**
 * Menu and toolbar actions of the Account Entitlements module. The action ids are the commands
 * that EntitlementsPane.performAction compares against.
 */
public class AccountEntitlementsMenu extends ActionManager {

	public AccountEntitlementsMenu(String name) {
		super(name);

		ToolbarAction group = new ToolbarAction(Messages.getMessage("MenuItems", CVSModulesFactory.toDisplayName("Account Entitlements")), "", (char) 0);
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

		actions.put("Help", new ToolbarAction(group, "Help",
				Messages.getMessage("MenuItems", "help"), Messages.getMessage("MenuItems", "help_tooltip"), "Help", "Help large",
				KeyStrokes.altH, 'H', false, true));

		reloadActions();
	}

	@Override
	public String isFillGaps() {
		return "toolsbar_account_entitlements.xml";
	}
}
