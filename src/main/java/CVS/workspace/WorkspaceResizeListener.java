/*
 * On each resize of the owner that has a workspace, calls doNothing on it. Only while the owner is
 * showing does it then call arrangeIfAuto, so resizes of a hidden owner trigger no arranging.
 */
package CVS.workspace;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Objects;

class WorkspaceResizeListener extends ComponentAdapter {

    final ExternalWorkspace owner;

    WorkspaceResizeListener(ExternalWorkspace owner) {

        Objects.requireNonNull(owner);

        this.owner = owner;
    }

    @Override
    public void componentResized(ComponentEvent e) {

        if (owner.workspace != null) {

            owner.workspace.doNothing();

            if (owner.isShowing()) {

                owner.workspace.arrangeIfAuto();
            }
        }
    }
}
