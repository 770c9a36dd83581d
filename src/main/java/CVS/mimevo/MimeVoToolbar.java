/*
 * Builds the spread matrix frame's action set: one parent action labeled from the MenuItems
 * messages, then keyed child actions. Some children are added only when a provisioning feature or
 * a feature gate is on. The keys are the command ids that MimeVoPanel.handleCommand and
 * onSelectionChanged compare against, so renaming one here breaks its handler. The font size,
 * Print and Preferences actions are registered but hidden, and reloadActions runs last, after
 * every action and visibility flag is set.
 */
package CVS.mimevo;

import CVS.FeatureGate;
import CVS.Provisioning;
import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.workspace.KeyStrokes;

public class MimeVoToolbar extends ActionManager {
	public MimeVoToolbar(String idColumn) {
		super(idColumn);
		ToolbarAction toolbarAction = new ToolbarAction(Messages.getMessage("MenuItems",
				CVSModulesFactory.toDisplayName("Spread Matrix")), "", (char) 0);
		// The parent action goes into orderedActions; each child is keyed in actions and names
		// this parent.
		orderedActions.add(toolbarAction);
		actions.put("Decrease font size", new ToolbarAction(toolbarAction, "Decrease font size", 
				Messages.getMessage("RFQ", "Decrease font"), Messages
				.getMessage("RFQ", "Decrease font size"), "Decrease Font", 
				"Decrease Font large", KeyStrokes.altSubtract, 
				'-', false, true));
		actions.put("Increase font size", new ToolbarAction(toolbarAction, "Increase font size", 
				Messages.getMessage("RFQ", "Increase font"), Messages
				.getMessage("RFQ", "Increase font size"), "Increase Font", 
				"Increase Font large", KeyStrokes.altAdd, 
				'+', false, true));
		// Copy to clipboard and Selection mode both depend on the same provisioning feature flag.
		if (Provisioning.getInstance().hasFeature(4611686018427387905L)) {
			actions.put("Copy to clipboard", new ToolbarAction(toolbarAction, "Copy to clipboard", Messages.getMessage("General",
					"Copy to clipboard"), Messages.getMessage("General", "Copy to clipboard"), "Copy to clipboard", "Copy to clipboard large",
					KeyStrokes.ctrlC, 'C', false, true));
		}
		if (Provisioning.getInstance().hasFeature(4611686018427387905L)) {
			actions.put("Selection mode", new ToolbarAction(toolbarAction, "Selection mode", Messages.getMessage("Options",
					"Toggle selection mode"), Messages.getMessage("Options", "Toggle selection mode"), "Copy Paste mode", "Copy Paste mode large",
					KeyStrokes.altS, 'S', false, true));
		}
		// Build UDS is the only entry built with true before the final flag, and the panel handles
		// it through onSelectionChanged rather than handleCommand.
		if (FeatureGate.isDevOrEclipseFeatureFive()) {
			actions.put("Build UDS", new ToolbarAction(toolbarAction, "Build UDS", Messages.getMessage("MenuItems", "id_build_uds"), Messages
					.getMessage("MenuItems", "id_build_uds"), "UDS Small", "UDS Large", KeyStrokes.altB2, 'B', true, true));
		}
		actions.put("Preferences", new ToolbarAction(toolbarAction, "Preferences", Messages.getMessage("RFQ", "Properties"), Messages
				.getMessage("RFQ", "Change the properties"), "Preferences", "Preferences large", KeyStrokes.altP, 'P', false, true));
		actions.put("Print", new ToolbarAction(toolbarAction, "Print", Messages.getMessage("RFQ", "Print"), Messages.getMessage("RFQ", "Print"),
				"Print", "Print large", KeyStrokes.altBackspace2, 'P', false, true));
		actions.put("Help", new ToolbarAction(toolbarAction, "Help", Messages.getMessage("MenuItems", "help"),
				Messages.getMessage("MenuItems", "help_tooltip"), "Help", "Help large", KeyStrokes.altH, 'H',
				false, true));
		if(FeatureGate.isPublishEnabled()) {
	    	// Publish has no key stroke and no mnemonic.
	    	actions.put("Publish", new ToolbarAction(toolbarAction, 
	    			"Publish", Messages.getMessage("MenuItems", "id_publish_new_frame"), Messages.getMessage("MenuItems","id_publish_new_frame"), 
	            "Hub Publish Small", "Hub Publish Large", null, (char) 0, false, true));
		}
		setActionVisible("Decrease font size", false);
		setActionVisible("Increase font size", false);
		setActionVisible("Print", false);
		setActionVisible("Preferences", false);
		reloadActions();
	}
	@Override
	public String isFillGaps() {
        // Returns a fixed XML file name for the spread matrix toolbar.
        return "toolsbar_spread_matrix.xml";
    }
}
