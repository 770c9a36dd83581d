/*
 * Selects the tab at a stored index in the pane. After release nulls the pane, execute returns
 * without selecting anything.
 */
package CVS.M.undo;

import CVS.workspace.Undoable;
import CVS.workspace.WorkspacesPane;

public class SelectWorkspaceAction implements Undoable {

    private WorkspacesPane workspacePane;
    private int index;

    public SelectWorkspaceAction(WorkspacesPane pane, int index) {
        this.workspacePane = pane;
        this.index = index;
    }

    @Override
    public void release() {
        workspacePane = null;
    }

    @Override
    public String toString() {
        return "Select workspace at index " + index;
    }

    @Override
    public void execute() {
        if (workspacePane == null) {
            return;
        }

        workspacePane.selectTabIndex(index);
    }
}
