/*
 * Action manager for the data suite. Its constructor builds one top-level menu action, titled with
 * the data suite module's display name, and registers five items in actions under string keys:
 * Build UDS, increase font, decrease font, preferences and help. A sixth item, Publish, is added
 * only when FeatureGate reports publishing as enabled. reloadActions runs last, after every item
 * has been put.
 */
package CVS.contractview;

import CVS.FeatureGate;
import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.i18n.Messages;
import CVS.workspace.KeyStrokes;
import CVS.contentpanes.CVSModulesFactory;

/**
 * The data suite toolbar menu bar
 */
@SuppressWarnings("serial")
public class SuiteToolbarMenu extends ActionManager {
	public SuiteToolbarMenu(String id) {
		super(id);

		// =========================================================================
		// Menu / Toolbar
		// =========================================================================

		ToolbarAction viewMenu = new ToolbarAction(Messages
				.getMessage("MenuItems", CVSModulesFactory.toDisplayName(CVSModulesFactory.dataSuiteName)), "",
				'\0');
		// Only the menu goes into orderedActions; each item is stored in actions and passes
		// viewMenu as its first constructor argument.
		orderedActions.add(viewMenu);

		// =========================================================================
		// Menu item: Build UDS
		// =========================================================================
		actions.put("Build UDS", new ToolbarAction(viewMenu, "Build UDS", Messages.getMessage("MenuItems", "id_build_uds"), 
														Messages.getMessage("MenuItems", "id_build_uds"), "UDS Small", "UDS Large", 
														KeyStrokes.altB2, 'B', true, true));

		// =========================================================================
		// Menu item: Increase Font
		// =========================================================================

		actions.put("Increase Font", new ToolbarAction(viewMenu, "Increase Font", Messages.getMessage(
				"General", "id_increase_font_size"), Messages.getMessage(
				"General", "id_increase_font_size"), "Increase Font", "Increase Font large",
				KeyStrokes.altAdd, '+', false, true));

		// =========================================================================
		// Menu item: Decrease Font
		// =========================================================================

		actions.put("Decrease Font", new ToolbarAction(viewMenu, "Decrease Font", Messages.getMessage(
				"General", "id_decrease_font_size"), Messages.getMessage(
				"General", "id_decrease_font_size"), "Decrease Font",
				"Decrease Font large", KeyStrokes.altSubtract, '-', false, true));

		// =========================================================================
		// Menu item: Preferences
		// =========================================================================

		actions.put("Preferences", new ToolbarAction(viewMenu, "Preferences", Messages.getMessage(
				"MenuItems", "properties"), Messages.getMessage("MenuItems", "properties"),
				"Preferences large", "Preferences large", KeyStrokes.altP, 'P', false, true));

		// =========================================================================
		// Menu item: Help
		// =========================================================================

		actions.put("Help", new ToolbarAction(viewMenu, "Help", Messages.getMessage("Data Pages", "Help"), 
							Messages.getMessage("Data Pages", "Help"), "Help", "Help large", 
							KeyStrokes.altH, 'H', false, true));

		// Publish is added only when the gate allows, with a null key stroke and '\0' in place of
		// a character, as the menu itself uses.
		if (FeatureGate.isPublishEnabled()) {
			actions.put("Publish", new ToolbarAction(viewMenu, "Publish", Messages.getMessage(
					"MenuItems", "id_publish_new_frame"), Messages.getMessage("MenuItems",
					"id_publish_new_frame"), "Hub Publish Small", "Hub Publish Large",
					null, '\0', false, true));
		}

		// Runs after every put, so the reload sees the full set of items, including the optional
		// publish one.
		reloadActions();
	}

	/**
	 * Get the name of the toolbar XML
	 *
	 * @return - the file name containing information for this ToolbarMenu
	 */
	@Override
	public String isFillGaps() {
		// Returns the same fixed toolbar file name for every instance, whatever id was passed to
		// the constructor.
		return "toolsbar_data_suite.xml";
	}
}
