/*
 * Forwards each click with the owner to the owner's workspace manager, and clicks are ignored
 * while no manager is set.
 */
package CVS.workspace;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

class WorkspaceMouseListener extends MouseListenerAdapter {

    final ExternalWorkspace owner;

    WorkspaceMouseListener(ExternalWorkspace owner) {

        Objects.requireNonNull(owner);

        this.owner = owner;
    }

    @Override
    public void handleClicked(MouseEvent e) {

        if (owner.workspaceManager != null) {

            owner.workspaceManager.handleMouse(e, owner);
        }
    }
}
