/*
 * Builds the action set for the options chain toolbar and menu. One parent menu action is created
 * and placed in orderedActions, and each keyed child action in the actions map refers to that
 * parent. Font size, contract details, print, preferences and help actions are always added.
 * Clipboard copy and selection mode are added only when a provisioning feature check passes, and
 * publish only when publishing is enabled. Every always-added child is then hidden, so the only
 * keyed actions left visible are the optional ones. reloadActions runs last, after all entries and
 * visibility flags are in place.
 */
package CVS.options.chain;

import CVS.Provisioning;
import CVS.FeatureGate;
import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.i18n.Messages;
import CVS.contentpanes.CVSModulesFactory;
import CVS.workspace.KeyStrokes;

public class OptionsChainMenu extends ActionManager
{
	public OptionsChainMenu(String name)
	{
		super(name);

		// The parent action has a localized display name, an empty second argument and the '\0'
		// mnemonic; the children below pass it as their first argument.
		ToolbarAction menu = new ToolbarAction(Messages.getMessage("MenuItems", CVSModulesFactory.toDisplayName("Options Chain")), "", '\0');
		orderedActions.add(menu);

		// The map key is the identifier that setActionVisible uses below, so renaming a key means
		// renaming the matching call as well.
		actions.put("Decrease font size", new ToolbarAction(menu, "Decrease font size", Messages.getMessage("SnapshotOptions", "menu_decrease_font"),
				Messages.getMessage("SnapshotOptions", "menu_decrease_font_tooltip"), "Decrease Font", "Decrease Font large", KeyStrokes.altSubtract, '-', false,
				true)
		);

		actions.put("Increase font size", new ToolbarAction(menu, "Increase font size", Messages.getMessage("SnapshotOptions", "menu_increase_font"),
				Messages.getMessage("SnapshotOptions", "menu_increase_font_tooltip"), "Increase Font", "Increase Font large", KeyStrokes.altAdd, '+', false, true)
		);

		actions.put("Contract Details", new ToolbarAction(menu, "Contract Details", Messages.getMessage("Charts", "contract_details"),
				Messages.getMessage("Charts", "contract_details_tooltip"), "Contract Details", "Contract Details Large", KeyStrokes.altC3, '+', false, true));

		actions.put("Print", new ToolbarAction(menu, "Print", Messages.getMessage("SnapshotOptions", "menu_print"), Messages.getMessage("SnapshotOptions", "menu_print_tooltip"),
				"Print", "Print large", KeyStrokes.altBackspace2, 'P', false, true)
		);
		// Clipboard copy and selection mode depend on the same feature flag, so they are either
		// both present or both absent from the map.
		if (Provisioning.getInstance().hasFeature(4611686018427387905L)) {
			actions.put("Copy to clipboard", new ToolbarAction(menu, "Copy to clipboard", Messages.getMessage("General", "Copy to clipboard"), Messages.getMessage("General", "Copy to clipboard"), "Copy to clipboard", "Copy to clipboard large", KeyStrokes.ctrlC, 'C', false, true)
				);
		}
		if (Provisioning.getInstance().hasFeature(4611686018427387905L)) {
			actions.put("Selection mode", new ToolbarAction(menu, "Selection mode", Messages.getMessage("Options", "Toggle selection mode"),
					Messages.getMessage("Options", "Toggle selection mode"), "Copy Paste mode", "Copy Paste mode large", KeyStrokes.altS, 'S', false, true)
				);
		}

		actions.put("Preferences", new ToolbarAction(menu, "Preferences", Messages.getMessage("SnapshotOptions", "menu_properties"),
				Messages.getMessage("SnapshotOptions", "menu_properties_tooltip"), "Preferences", "Preferences large", KeyStrokes.altP, 'P', false, true)
		);
		actions.put("Video Help",
				new ToolbarAction(menu, "Video Help", Messages.getMessage("SnapshotOptions", "menu_video_help"), Messages.getMessage("SnapshotOptions", "menu_video_help_tooltip"),
						"Video Help", "Video Help large", KeyStrokes.altV, 'V', false, true)
		);
		actions.put("Help", new ToolbarAction(menu, "Help", Messages.getMessage("SnapshotOptions", "menu_help"), Messages.getMessage("SnapshotOptions", "menu_help_tooltip"), "Help",
				"Help large", KeyStrokes.altH, 'H', false, true)
		);

		// Publish is built with a null keystroke and the '\0' mnemonic, and it is added only while
		// publishing is enabled.
		if (FeatureGate.isPublishingEnabled()) {
			actions.put("Publish", new ToolbarAction(menu, "Publish", Messages.getMessage("MenuItems", "id_publish_new_frame"), Messages.getMessage("MenuItems", "id_publish_new_frame"), "Hub Publish Small", "Hub Publish Large", null, '\0', false,
					true));
		}
		// setting invisible menu items
		setActionVisible("Decrease font size", false);
		setActionVisible("Increase font size", false);
		setActionVisible("Contract Details", false);
		setActionVisible("Print", false);
		setActionVisible("Preferences", false);
		setActionVisible("Video Help", false);
		setActionVisible("Help", false);

		// Runs only after every action has been added and every visibility flag set.
		reloadActions();
	}

	@Override
	public String getName()
	{
		// Fixed resource name, returned whatever name was passed to the constructor.
		return "toolsbar_options.xml";
	}
}
