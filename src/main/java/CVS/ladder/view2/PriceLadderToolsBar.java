/*
 * Builds the action set for the Price Ladder tab toolbar. The constructor creates one parent
 * action under the localized "Price Ladder" display name, then registers child ToolbarActions in
 * the actions map by key, each with a localized label and tooltip, two resource names and usually
 * a keystroke and mnemonic. Some actions depend on conditions: an active account, a Windows system
 * with two provisioning features, one other provisioning feature, or hub publishing. Five actions
 * are hidden right after registration, and reloadActions runs last. getName returns a fixed XML
 * name.
 */
package CVS.ladder.view2;

import CVS.ComponentsV2.actions.ActionManager;

/**
 * The toolbar for the Price Ladder tab.
 *
 */
public class PriceLadderToolsBar extends ActionManager {
    public PriceLadderToolsBar(String name) {
        super(name);
        // The parent action goes in orderedActions; every later action names it as parent and is
        // stored in the actions map under the key also passed as its second argument.
        CVS.ComponentsV2.actions.ToolbarAction priceLadderMenuItem = new CVS.ComponentsV2.actions.ToolbarAction(
                CVS.contentpanes.CVSModulesFactory.toDisplayName(CVS.i18n.Messages.getMessage("MenuItems", "Price Ladder")), "", 'm'
        );
        orderedActions.add(priceLadderMenuItem);
        // The argument order is parent, key, label, tooltip, two resource names, keystroke,
        // mnemonic and two flags; here label and tooltip share one message.
        actions.put("Contract Details", new CVS.ComponentsV2.actions.ToolbarAction(priceLadderMenuItem, "Contract Details", CVS.i18n.Messages.getMessage("Options", "Contract Details"), CVS.i18n.Messages.getMessage("Options", "Contract Details"), "Contract Details", "Contract Details Large", CVS.workspace.KeyStrokes.altC3, 'C', false, true));
        if (CVS.FeatureGate.hasActiveAccount()) {
            // Added only for an active account, through the overload without keystroke or
            // mnemonic.
            actions.put("Order Entry Legend", new CVS.ComponentsV2.actions.ToolbarAction(priceLadderMenuItem, "Order Entry Legend", CVS.i18n.Messages.getMessage("OrderEntry", "order_entry_legend"), CVS.i18n.Messages.getMessage("OrderEntry", "order_entry_legend"), "oe legend small", "oe legend large", false, true));
        }
        // Needs Windows and both provisioning features; if any check fails the action is not
        // registered.
        if (CVS.OperatingSystem.detect().equals(CVS.OperatingSystem.WINDOWS) && CVS.Provisioning.getInstance().hasFeature(4611686018427387906L) && CVS.Provisioning.getInstance().hasFeature(4611686018427387912L))
            actions.put("Live Link to Excel", new CVS.ComponentsV2.actions.ToolbarAction(priceLadderMenuItem, "Live Link to Excel", CVS.i18n.Messages.getMessage("QuotesMonitor", "Live Link to Excel"), CVS.i18n.Messages.getMessage("QuotesMonitor", "Create live links to an Excel workbook"), "Live link Excel", "Live link Excel large", CVS.workspace.KeyStrokes.altX2, 'X', false, true));

        actions.put("Decrease font size", new CVS.ComponentsV2.actions.ToolbarAction(priceLadderMenuItem, "Decrease font size", CVS.i18n.Messages.getMessage("News", "Decrease font"), CVS.i18n.Messages.getMessage("Options", "Decrease the font size"), "Decrease Font", "Decrease Font large", CVS.workspace.KeyStrokes.altSubtract, '-', false, true));
        actions.put("Increase font size", new CVS.ComponentsV2.actions.ToolbarAction(priceLadderMenuItem, "Increase font size", CVS.i18n.Messages.getMessage("OrderActivityLog", "Increase font"), CVS.i18n.Messages.getMessage("Options", "Increase the font size"), "Increase Font", "Increase Font large", CVS.workspace.KeyStrokes.altAdd, '+', false, true));
        // The only action whose first flag is true; its label and tooltip both use the
        // id_pl_remove_gaps_action message.
        actions.put("Remove Gaps In Bid Ask", new CVS.ComponentsV2.actions.ToolbarAction(priceLadderMenuItem, "Remove Gaps In Bid Ask", CVS.i18n.Messages.getMessage("Properties", "id_pl_remove_gaps_action"), CVS.i18n.Messages.getMessage("Properties", "id_pl_remove_gaps_action"), "Fill Gaps in Bid Ask", "Fill Gaps in Bid Ask Large", CVS.workspace.KeyStrokes.altF2, '+', true, true));

        // Registered only when this provisioning feature is present, with Ctrl+C as keystroke.
        if (CVS.Provisioning.getInstance().hasFeature(4611686018427387905L)) {
            actions.put("Copy to clipboard", new CVS.ComponentsV2.actions.ToolbarAction(priceLadderMenuItem, "Copy to clipboard", CVS.i18n.Messages.getMessage("General", "Copy to clipboard"), CVS.i18n.Messages.getMessage("General", "Copy to clipboard"), "Copy to clipboard", "Copy to clipboard large", CVS.workspace.KeyStrokes.ctrlC, 'C', false, true));
        }

        actions.put("Preferences", new CVS.ComponentsV2.actions.ToolbarAction(priceLadderMenuItem, "Preferences", CVS.i18n.Messages.getMessage("Properties", "Properties"), CVS.i18n.Messages.getMessage("News", "Change the properties"), "Preferences", "Preferences large", CVS.workspace.KeyStrokes.altP, 'P', false, true));
        actions.put("Video Help", new CVS.ComponentsV2.actions.ToolbarAction(priceLadderMenuItem, "Video Help", CVS.i18n.Messages.getMessage("News", "Video Help"), CVS.i18n.Messages.getMessage("News", "Video Help"), "Video Help", "Video Help large", CVS.workspace.KeyStrokes.altV, 'V', false, true));
        actions.put("Help", new CVS.ComponentsV2.actions.ToolbarAction(priceLadderMenuItem, "Help", CVS.i18n.Messages.getMessage("OrderEntry", "Help"), CVS.i18n.Messages.getMessage("OrderEntry", "Help"), "Help", "Help large", CVS.workspace.KeyStrokes.altH, 'H', false, true));

        // Registered only when hub publishing is enabled, with a null keystroke and a '\0'
        // mnemonic, so it has no shortcut.
        if (CVS.FeatureGate.isHubPublishEnabled())
            actions.put("Publish", new CVS.ComponentsV2.actions.ToolbarAction(priceLadderMenuItem, "Publish", CVS.i18n.Messages.getMessage("MenuItems", "id_publish_new_frame"), CVS.i18n.Messages.getMessage("MenuItems", "id_publish_new_frame"), "Hub Publish Small", "Hub Publish Large", null, '\0', false, true));

        // These five are registered but start hidden; "Order Entry Legend" is included even though
        // its registration depends on the account check.
        setActionVisible("Contract Details", false);
        setActionVisible("Order Entry Legend", false);
        setActionVisible("Preferences", false);
        setActionVisible("Video Help", false);
        setActionVisible("Help", false);

        // Runs once every action and visibility flag is set.
        reloadActions();
    }

    /**
     * Returns a fixed XML name, whatever name the constructor received.
     */
    @Override
    public String getName() {
        return "toolsbar_dom.xml";
    }
}
