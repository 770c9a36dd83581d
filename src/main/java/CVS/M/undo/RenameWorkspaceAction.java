/*
 * Sets the name of the workspace at a stored index through the pane's setStatus. The index
 * addresses whichever tab holds that position when execute runs. After release the pane is null
 * and execute does nothing.
 */
package CVS.M.undo;

import CVS.workspace.Undoable;
import CVS.workspace.WorkspacesPane;

public class RenameWorkspaceAction implements Undoable {

    private WorkspacesPane workspacePane;
    private int index;
    private String newName;

    public RenameWorkspaceAction(WorkspacesPane pane, int index, String newName) {
        this.workspacePane = pane;
        this.index = index;
        this.newName = newName;
    }

    @Override
    public void release() {
        workspacePane = null;
    }

    @Override
    public String toString() {
        return "Rename workspace at index " + index + " as " + newName;
    }

    @Override
    public void execute() {
        if (workspacePane == null) {
            return;
        }

        workspacePane.setStatus(index, newName);
    }
}
