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
    public void perform() {

        // Loads the toolbar actions for "External Workspace" and installs only the "Auto Arrange"
        // entry on the owner's item. Each matching entry adds the item again.
        FrameTree frameTree = new FrameTree("External Workspace");
        Vector actions = frameTree.getItems();
        boolean def = frameTree.isDefault();

        ToolbarAction action;

        for (int i = 0; i < actions.size(); i++) {

            action = (ToolbarAction) actions.get(i);

            if (action.key.equals("Auto Arrange")) {

                owner.updateItemIcon(action.label, owner.autoArrangeItem, def, action.smallIcon, action.largeIcon);
                owner.toolbar.addTool3("default", action.key, owner.autoArrangeItem);
            }
        }
    }
}
