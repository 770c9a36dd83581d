/*
 * Defines the snapshot quote module's toolbar actions. The constructor creates a parent action
 * labeled with the module's display name and adds it to orderedActions. It then registers child
 * actions in the actions map, each with a localized label and tooltip, small and large icon names,
 * a keystroke and a mnemonic. Copy to clipboard is added only when a provisioning feature is
 * present, and Publish only when hub publishing is enabled. Preferences, Video Help and Help are
 * hidden afterwards, and reloadActions runs last. isFillGaps returns the name of an XML resource.
 */
package CVS.snapshot;

import CVS.FeatureGate;
import CVS.workspace.KeyStrokes;
import CVS.Provisioning;
import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;

public  class SnapshotToolbar extends ActionManager {


    public SnapshotToolbar(String id) {

        super(id);

        // This action is the parent passed as the first argument to every child action below.
        ToolbarAction action;

        // The parent gets an empty second argument and (char) 0 in place of a mnemonic.
        action = new ToolbarAction(Messages.getMessage("MenuItems", CVSModulesFactory.toDisplayName("Snapshot Quote")), "", (char) 0);
        orderedActions.add(action);

        // Each map key equals the second constructor argument, and setActionVisible below looks
        // actions up by these keys.
        actions.put("Refresh", new ToolbarAction(action, "Refresh",
                Messages.getMessage("SnapshotQuotes", /*NOI18N*/"Real-time refresh"),
                Messages.getMessage("SnapshotQuotes", /*NOI18N*/"Real-time refresh"),
                "Refresh", "Refresh large",
                KeyStrokes.altR,
                'R', false, true));

        actions.put("Refresh delayed", new ToolbarAction(action, "Refresh delayed",
                Messages.getMessage("SnapshotQuotes", /*NOI18N*/"Delayed refresh"),
                Messages.getMessage("SnapshotQuotes", /*NOI18N*/"Delayed refresh"),
                "Refresh delayed", "Refresh delayed large",
                KeyStrokes.altD ,
                'D', false, true));


        actions.put("Decrease Font", new ToolbarAction(action, "Decrease Font",
                Messages.getMessage("SnapshotQuotes", /*NOI18N*/"Decrease the font"),
                Messages.getMessage("SnapshotQuotes", /*NOI18N*/"Decrease the font size"),
                "Decrease Font", "Decrease Font large",
                KeyStrokes.altSubtract,
                '-', false, true));

        actions.put("Increase Font", new ToolbarAction(action, "Increase Font",
                Messages.getMessage("SnapshotQuotes", /*NOI18N*/"Increase the font"),
                Messages.getMessage("SnapshotQuotes", /*NOI18N*/"Increase the font size"),
                "Increase Font", "Increase Font large",
                KeyStrokes.altAdd,
                '+', false, true));



        // Without this feature the action is never registered, so the ctrlC binding is not added
        // here.
        if (Provisioning.getInstance().hasFeature(4611686018427387905L))
            actions.put("Copy to clipboard", new ToolbarAction(action, "Copy to clipboard",
                        Messages.getMessage("General", /*NOI18N*/"Copy to clipboard"),
                        Messages.getMessage("General", /*NOI18N*/"Copy to clipboard"),
                      "Copy to clipboard", "Copy to clipboard large",
                      KeyStrokes.ctrlC,
                      'C', false, true));


        actions.put("Preferences", new ToolbarAction(action, "Preferences",
                Messages.getMessage("SnapshotQuotes", /*NOI18N*/"Properties"),
                Messages.getMessage("SnapshotQuotes", /*NOI18N*/"Change the properties"),
                "Preferences", "Preferences large",
                KeyStrokes.altP ,
                'P', false, true));

        // Registered like the others but hidden further down.
        actions.put("Video Help", new ToolbarAction(action, "Video Help",
                Messages.getMessage("SnapshotQuotes", /*NOI18N*/"Video help"),
                Messages.getMessage("SnapshotQuotes", /*NOI18N*/"Video help tooltip"),
                "Video Help", "Video Help large",
                KeyStrokes.altV,
                'V', false, true));

        actions.put("Help", new ToolbarAction(action, "Help",
                Messages.getMessage("SnapshotQuotes", /*NOI18N*/"Help"),
                Messages.getMessage("SnapshotQuotes", /*NOI18N*/"Help"),
                "Help", "Help large",
                KeyStrokes.altH,
                'H', false, true));

        // Publish passes null and (char) 0 where the other actions pass a keystroke and a mnemonic
        // character.
        if (FeatureGate.isHubPublishEnabled()) {
            actions.put("Publish", new ToolbarAction(action, "Publish",
                    Messages.getMessage("MenuItems", /*NOI18N*/"id_publish_new_frame"),
                    Messages.getMessage("MenuItems", /*NOI18N*/"id_publish_new_frame"),
                    "Hub Publish Small", "Hub Publish Large",
                    null,
                    (char) 0, false, true));
        }
              
        // These three actions stay in the map but are marked not visible.
        setActionVisible("Preferences", false);
        setActionVisible("Video Help", false);
        setActionVisible("Help", false);


        // Runs after every registration and visibility change above, so it sees the final set.
        reloadActions();

    }

    @Override
    public String isFillGaps() {
        // Returns the file name of the snapshot toolbar's XML resource.
        return "toolsbar_snapshot.xml";
    }


}
