/*
 * Removes whatever workspace sits at a stored tab index when executed. The result therefore
 * depends on the tab order at that moment, not at construction. A released action, or an index
 * with no workspace, does nothing.
 */
package CVS.M.undo;

import CVS.workspace.Undoable;
import CVS.workspace.WorkspaceDesktop;
import CVS.workspace.WorkspacesPane;

public class RemoveWorkspaceAction implements Undoable {

    private WorkspacesPane workspacePane;
    private int index;

    /**
     * Remove a workspace
     *
     * @param pane  pane holding the workspaces
     * @param index index of the workspace to remove
     */
    public RemoveWorkspaceAction(WorkspacesPane pane, int index) {
        this.workspacePane = pane;
        this.index = index;
    }

    @Override
    public void release() {
        workspacePane = null;
    }

    @Override
    public String toString() {
        return "Remove workspace at index " + index;
    }

    @Override
    public void execute() {
        // release nulls the pane, which turns execute into a no-op.
        if (workspacePane == null) {
            return;
        }

        WorkspaceDesktop ws = workspacePane.getWorkspaceAt(index);

        if (ws == null) {
            return;
        }

        workspacePane.removeWorkspacePane(ws);
    }
}
