/*
 * Builds the quote board's toolbar actions. One group action is named after the Quote Board
 * module, and child actions go into a map keyed by id. Each child gets localized texts, two icon
 * names, a keystroke and a mnemonic. Three children are added only when a feature check passes.
 * The fourteen unconditional children are then hidden, and reloadActions runs after all additions
 * and visibility changes.
 */
package CVS.quoteboard;

import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.FeatureGate;
import CVS.Provisioning;
import CVS.workspace.KeyStrokes;
import CVS.i18n.Messages;
import CVS.contentpanes.CVSModulesFactory;

public class QuoteBoardToolbar extends ActionManager {

    @Override
    public String getName() {
        // Reports the toolbar file name as this manager's name.
        return "toolsbar_quote_board.xml";
    }

    public QuoteBoardToolbar(String s) {
        super(s);
        // This group action is the parent of every other action. It has an empty second text and
        // no mnemonic, and it is the only one added to orderedActions; the others are keyed in
        // actions by their id.
        ToolbarAction ToolbarAction = new ToolbarAction(CVSModulesFactory.toDisplayName(Messages.getMessage("MenuItems", "Quote Board")), "", '\0');
        orderedActions.add(ToolbarAction);
        // Each id string here is also the key that setActionVisible uses below, so renaming an
        // action means changing both places. The texts come from Messages by bundle and key, and
        // the second icon name adds " large" to the first.
        actions.put("New Tab", new ToolbarAction(ToolbarAction, "New Tab", Messages.getMessage("Properties", "Add a new tab"), Messages.getMessage("Properties", "Add a new tab"), "Add Table", "Add Table large", KeyStrokes.altN, 'N', false, true));
        actions.put("Rename Tab", new ToolbarAction(ToolbarAction, "Rename Tab", Messages.getMessage("QuotesMonitor", "Rename the active tab"), Messages.getMessage("QuotesMonitor", "Rename the active tab"), "Rename Table", "Rename Table large", KeyStrokes.altR2, 'R', false, true));
        actions.put("Delete Tab", new ToolbarAction(ToolbarAction, "Delete Tab", Messages.getMessage("QuotesMonitor", "Delete the active tab"), Messages.getMessage("QuotesMonitor", "Delete the active tab"), "Remove Table", "Remove Table large", KeyStrokes.altD2, 'D', false, true));
        actions.put("Insert Row", new ToolbarAction(ToolbarAction, "Insert Row", Messages.getMessage("Properties", "Insert Row"), Messages.getMessage("Properties", "Insert Row"), "QB insert row", "QB insert row large", KeyStrokes.altInsert, 'I', false, true));
        actions.put("Delete Row", new ToolbarAction(ToolbarAction, "Delete Row", Messages.getMessage("Properties", "Delete Row"), Messages.getMessage("Properties", "Delete Row"), "QB delete row", "QB delete row large", KeyStrokes.altDelete, 'D', false, true));
        actions.put("Insert Column", new ToolbarAction(ToolbarAction, "Insert Column", Messages.getMessage("Properties", "Insert Column"), Messages.getMessage("Properties", "Insert Column"), "QB insert column", "QB insert column large", KeyStrokes.altShiftInsert, 'I', false, true));
        actions.put("Delete Column", new ToolbarAction(ToolbarAction, "Delete Column", Messages.getMessage("Properties", "Delete Column"), Messages.getMessage("Properties", "Delete Column"), "QB delete column", "QB delete column large", KeyStrokes.altShiftDelete, 'D', false, true));
        // Mnemonics repeat across actions: 'D' serves three delete actions, '+' serves both font
        // increase and Contract Lookup, and 'P' serves both Print and Preferences.
        actions.put("Decrease font size", new ToolbarAction(ToolbarAction, "Decrease font size", Messages.getMessage("News", "Decrease font"), Messages.getMessage("News", "Decrease the font size"), "Decrease Font", "Decrease Font large", KeyStrokes.altSubtract, '-', false, true));
        actions.put("Increase font size", new ToolbarAction(ToolbarAction, "Increase font size", Messages.getMessage("News", "Increase font"), Messages.getMessage("Options", "Increase the font size"), "Increase Font", "Increase Font large", KeyStrokes.altAdd, '+', false, true));
        actions.put("Contract Lookup", new ToolbarAction(ToolbarAction, "Contract Lookup", Messages.getMessage("Properties", "Contract Lookup"), Messages.getMessage("Properties", "Contract Lookup"), "Contract Lookup", "Contract Lookup large", KeyStrokes.altL, '+', false, true));
        // Copy to clipboard exists only when provisioning reports the feature value passed here;
        // its keystroke is Ctrl+C rather than an Alt combination.
        if (Provisioning.getInstance().hasFeature(0x4000000000000001L)) actions.put("Copy to clipboard", new ToolbarAction(ToolbarAction, "Copy to clipboard", Messages.getMessage("General", "Copy to clipboard"), Messages.getMessage("General", "Copy to clipboard"), "Copy to clipboard", "Copy to clipboard large", KeyStrokes.ctrlC, 'C', false, true));
        actions.put("Print", new ToolbarAction(ToolbarAction, "Print", Messages.getMessage("Properties", "Print"), Messages.getMessage("Properties", "Print"), "Print", "Print large", KeyStrokes.altBackspace2, 'P', false, true));
        // Unlike every other action, this one passes true as the first of the two trailing
        // booleans.
        if (FeatureGate.isUdsBuildEnabled()) actions.put("id_build_uds", new ToolbarAction(ToolbarAction, "id_build_uds", Messages.getMessage("MenuItems", "id_build_uds"), Messages.getMessage("MenuItems", "id_build_uds"), "UDS Small", "UDS Large", KeyStrokes.altB2, 'B', true, true));
        actions.put("Preferences", new ToolbarAction(ToolbarAction, "Preferences", Messages.getMessage("Properties", "Properties"), Messages.getMessage("Properties", "Change the properties"), "Preferences", "Preferences large", KeyStrokes.altP, 'P', false, true));
        actions.put("Video Help", new ToolbarAction(ToolbarAction, "Video Help", Messages.getMessage("News", "Video Help"), Messages.getMessage("News", "Video Help"), "Video Help", "Video Help large", KeyStrokes.altV, 'V', false, true));
        actions.put("Help", new ToolbarAction(ToolbarAction, "Help", Messages.getMessage("OrderEntry", "Help"), Messages.getMessage("OrderEntry", "Help"), "Help", "Help large", KeyStrokes.altH, 'H', false, true));
        // Publish is the only action with no keystroke and no mnemonic.
        if (FeatureGate.isHubPublishEnabled()) actions.put("Publish", new ToolbarAction(ToolbarAction, "Publish", Messages.getMessage("MenuItems", "id_publish_new_frame"), Messages.getMessage("MenuItems", "id_publish_new_frame"), "Hub Publish Small", "Hub Publish Large", null, '\0', false, true));
        // The ids hidden below are exactly the fourteen added unconditionally above; Copy to
        // clipboard, id_build_uds and Publish are not hidden here.
        setActionVisible("New Tab", false);
        setActionVisible("Rename Tab", false);
        setActionVisible("Delete Tab", false);
        setActionVisible("Insert Row", false);
        setActionVisible("Insert Column", false);
        setActionVisible("Delete Row", false);
        setActionVisible("Delete Column", false);
        setActionVisible("Decrease font size", false);
        setActionVisible("Increase font size", false);
        setActionVisible("Contract Lookup", false);
        setActionVisible("Preferences", false);
        setActionVisible("Print", false);
        setActionVisible("Video Help", false);
        setActionVisible("Help", false);
        reloadActions();
    }
}
