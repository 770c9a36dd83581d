/*
 * Builds the toolbar actions for one symbol's options window: a root menu action, then named
 * ToolbarActions, each with a localized label and tooltip from Messages, a small and a large
 * resource name, a key stroke and a key character. Some actions are added only when Provisioning
 * reports a feature, the build is a development or test one, or publishing is available. After
 * registration ten of the ungated actions are hidden with setActionVisible, and reloadActions is
 * called last, once every action and visibility flag is in place.
 */
package CVS.options.allmonths;

import CVS.FeatureGate;
import CVS.ProductConfig;
import CVS.Provisioning;
import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.workspace.KeyStrokes;

import java.awt.event.KeyEvent;

public class OptionsToolbarMenu extends ActionManager {

	public OptionsToolbarMenu(final String symbol) {
		super(symbol);

		ToolbarAction menu = null;

		// menu item for displaying the menu
		menu = new ToolbarAction(Messages.getMessage("MenuItems", CVSModulesFactory.toDisplayName("Options All Months")), "", (char) 0);
		orderedActions.add(menu);

		// Decrease font size
		actions.put("Decrease font size", new ToolbarAction(menu, "Decrease font size", Messages.getMessage("SnapshotOptions", "menu_decrease_font"), Messages
				.getMessage("SnapshotOptions", "menu_decrease_font_tooltip"), "Decrease Font", "Decrease Font large", KeyStrokes.altSubtract, (char) KeyEvent.VK_MINUS, false, true));

		// Increase font size
		actions.put("Increase font size", new ToolbarAction(menu, "Increase font size", Messages.getMessage("SnapshotOptions", "menu_increase_font"), Messages
				.getMessage("SnapshotOptions", "menu_increase_font_tooltip"), "Increase Font", "Increase Font large", KeyStrokes.altAdd, '+', false, true));

		// Print
		actions.put("Print", new ToolbarAction(menu, "Print", Messages.getMessage("SnapshotOptions", "menu_print"), Messages.getMessage("SnapshotOptions",
				"menu_print_tooltip"), "Print", "Print large", KeyStrokes.altBackspace2, (char) KeyEvent.VK_P, false, true));

		// Copy to clipboard and Selection mode depend on the same provisioning check, which is
		// made once for each.
		if(Provisioning.getInstance().hasFeature(4611686018427387905L)){
			// Copy to clipboard
			actions.put("Copy to clipboard", new ToolbarAction(menu, "Copy to clipboard", Messages.getMessage("General", "Copy to clipboard"), Messages.getMessage(
					"General", "Copy to clipboard"), "Copy to clipboard", "Copy to clipboard large", KeyStrokes.ctrlC, (char) KeyEvent.VK_C, false, true));
		}
		if(Provisioning.getInstance().hasFeature(4611686018427387905L)){
			// Selection mode
			actions.put("Selection mode", new ToolbarAction(menu, "Selection mode", Messages.getMessage("Options", "Toggle selection mode"), Messages.getMessage(
					"Options", "Toggle selection mode"), "Copy Paste mode", "Copy Paste mode large", KeyStrokes.altS, (char) KeyEvent.VK_S, false, true));
		}
		// Preferences
		actions.put("Preferences", new ToolbarAction(menu, "Preferences", Messages.getMessage("SnapshotOptions", "menu_properties"), Messages.getMessage("SnapshotOptions",
				"menu_properties_tooltip"), "Preferences", "Preferences large", KeyStrokes.altP, (char) KeyEvent.VK_P, false, true));

		// Video Help
		actions.put("Video Help", new ToolbarAction(menu, "Video Help", Messages.getMessage("SnapshotOptions", "menu_video_help"), Messages.getMessage("SnapshotOptions",
				"menu_video_help_tooltip"), "Video Help", "Video Help large", KeyStrokes.altV, (char) KeyEvent.VK_V, false, true));

		// Show Last
		actions.put("Show Last", new ToolbarAction(menu, "Show Last", Messages.getMessage("Options", "Show Last"), Messages.getMessage("Options", "Show Last"),
				"Options show last", "Options show last large", KeyStrokes.altT, (char) KeyEvent.VK_T, false, true));

		// Show Last & NC
		actions.put("Show Last & NC", new ToolbarAction(menu, "Show Last & NC", Messages.getMessage("Options", "Show Last & NC"), Messages.getMessage("Options",
				"Show Last & NC"), "Options show last and NC", "Options show last and NC large", KeyStrokes.altN2, (char) KeyEvent.VK_N, false, true));

		// Show Bid & Ask
		actions.put("Show Bid & Ask", new ToolbarAction(menu, "Show Bid & Ask", Messages.getMessage("Options", "Show Bid & Ask"), Messages.getMessage("Options",
				"Show Bid & Ask"), "Options show bid and ask", "Options show bid and ask large", KeyStrokes.altA3, (char) KeyEvent.VK_A, false, true));

		// Show High & Low
		actions.put("Show High & Low", new ToolbarAction(menu, "Show High & Low", Messages.getMessage("Options", "Show High & Low"), Messages.getMessage("Options",
				"Show High & Low"), "Options show high and low", "Options show high and low large", KeyStrokes.altL3, (char) KeyEvent.VK_L, false, true));
		// Help
		actions.put("Help", new ToolbarAction(menu, "Help", Messages.getMessage("SnapshotOptions", "menu_help"), Messages.getMessage("SnapshotOptions",
				"menu_help_tooltip"), "Help", "Help large", KeyStrokes.altH, (char) KeyEvent.VK_H, false, true));

		// Show Implied Volatility
		if(Provisioning.getInstance().hasFeature(6917529027674636288L) || ProductConfig.isDevelOrTest()){
			// This action and the five greek actions below are registered only when the
			// provisioning check passes or ProductConfig reports a development or test build;
			// nothing later in this constructor refers to them by name.
			actions.put("Show Impl Vol", new ToolbarAction(menu, "Show Impl Vol", Messages.getMessage("Options", "id_show_implied_volatility"), Messages.getMessage(
					"Options", "id_show_implied_volatility"), "Options show impl vol small", "Options show impl vol large", KeyStrokes.altShiftI, (char) KeyEvent.VK_I,
					false, true));

			// Show Delta
			actions.put("Show Delta", new ToolbarAction(menu, "Show Delta", Messages.getMessage("Options", "id_show_delta"), Messages.getMessage("Options",
					"id_show_delta"), "Options show delta small", "Options show delta large", KeyStrokes.altShiftD, (char) KeyEvent.VK_D, false, true));

			// Show Gamma
			actions.put("Show Gamma", new ToolbarAction(menu, "Show Gamma", Messages.getMessage("Options", "id_show_gamma"), Messages.getMessage("Options",
					"id_show_gamma"), "Options show gamma small", "Options show gamma large", KeyStrokes.altShiftG, (char) KeyEvent.VK_G, false, true));

			// Show Theta
			actions.put("Show Theta", new ToolbarAction(menu, "Show Theta", Messages.getMessage("Options", "id_show_theta"), Messages.getMessage("Options",
					"id_show_theta"), "Options show theta small", "Options show theta large", KeyStrokes.altShiftT, (char) KeyEvent.VK_T, false, true));

			// Show Vega
			actions.put("Show Vega", new ToolbarAction(menu, "Show Vega", Messages.getMessage("Options", "id_show_vega"), Messages.getMessage("Options",
					"id_show_vega"), "Options show vega small", "Options show vega large", KeyStrokes.altShiftV, (char) KeyEvent.VK_V, false, true));

			// Show Rho
			actions.put("Show Rho", new ToolbarAction(menu, "Show Rho", Messages.getMessage("Options", "id_show_rho"), Messages.getMessage("Options", "id_show_rho"),
					"Options show rho small", "Options show rho large", KeyStrokes.altShiftR, (char) KeyEvent.VK_R, false, true));
		}
		
		// Publish has no key stroke (null) and character 0, and is added only when FeatureGate
		// allows publishing.
		if(FeatureGate.isPublishAvailable()) {
			// publish 
			actions.put("Publish", new ToolbarAction(menu, "Publish", Messages.getMessage("MenuItems", "id_publish_new_frame"),
					Messages.getMessage("MenuItems", "id_publish_new_frame"),
					"Hub Publish Small", "Hub Publish Large", null, (char) 0, false, true));
		}
		// These ten actions stay registered but are hidden; Copy to clipboard, Selection mode, the
		// greek actions and Publish get no setActionVisible call here.
		setActionVisible("Decrease font size", false);
		setActionVisible("Increase font size", false);
		setActionVisible("Print", false);
		setActionVisible("Preferences", false);
		setActionVisible("Video Help", false);

		setActionVisible("Show Last", false);
		setActionVisible("Show Last & NC", false);
		setActionVisible("Show High & Low", false);
		setActionVisible("Show Bid & Ask", false);
		setActionVisible("Help", false);

		// Runs after every action is registered and the hidden ones are marked.
		reloadActions();
	}

	@Override
	public String getName() {
		// The same fixed name is returned for every symbol.
		return "toolsbar_options.xml";
	}

}
