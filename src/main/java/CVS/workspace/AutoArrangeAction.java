/*
 * Builds a fresh external toolbar, scans its toolbar items for the ones keyed "Auto Arrange", and
 * uses each match's label and icons to refresh the owner's auto-arrange item and add that item to
 * the owner's toolbar under "default".
 */
package CVS.workspace;

import CVS.ComponentsV2.actions.ToolbarAction;

import java.util.Objects;
import java.util.Vector;

class AutoArrangeAction implements SimpleActionListener {

    final ExternalWorkspace owner;

    AutoArrangeAction(ExternalWorkspace owner) {

        Objects.requireNonNull(owner);

        this.owner = owner;
    }

    @Override
    public void onAction() {

        ExternalToolbar frameTree = new ExternalToolbar("External Workspace");
        Vector actions = frameTree.getToolbarItems();
        // The new toolbar's large-icon setting is passed to updateItemIcon, so the owner's item
        // follows it.
        boolean def = frameTree.isLargeIcons();

        ToolbarAction action;

        for (int i = 0; i < actions.size(); i++) {

            action = (ToolbarAction) actions.get(i);

            // Every item with this key is handled, so if several items share it, updateItemIcon
            // and addTool run once per match.
            if (action.key.equals("Auto Arrange")) {

                owner.updateItemIcon(action.label, owner.autoArrangeItem, def, action.smallIcon, action.largeIcon);
                owner.toolbar.addTool("default", action.key, owner.autoArrangeItem);
            }
        }
    }
}
