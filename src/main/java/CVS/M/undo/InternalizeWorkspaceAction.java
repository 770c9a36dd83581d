/*
 * Stores a pane, a desktop's identity key and a target index. execute looks the desktop up by key
 * and asks the pane to internalize it at that index. A released action or an unknown key does
 * nothing.
 */
package CVS.M.undo;

import CVS.workspace.Undoable;
import CVS.workspace.WorkspaceDesktop;
import CVS.workspace.WorkspaceKey;
import CVS.workspace.WorkspacesPane;

public class InternalizeWorkspaceAction implements Undoable {

    private WorkspacesPane workspacePane;
    private WorkspaceKey workspaceInfo;

    private int index;

    public InternalizeWorkspaceAction(WorkspacesPane pane, WorkspaceDesktop ws, int index) {
        this.workspacePane = pane;
        workspaceInfo = ws.getIdentity();
        this.index = index;
    }

    @Override
    public void release() {
        workspacePane = null;
    }

    @Override
    public String toString() {
        return "Internalize workspace " + workspaceInfo.getLabel() + " at index " + index;
    }

    @Override
    public void execute() {
        if (workspacePane == null) {
            return;
        }

        WorkspaceDesktop workspace = workspacePane.findWorkspace(workspaceInfo);

        if (workspace == null) {
            return;
        }

        // The index is passed through exactly as it was given at construction.
        workspacePane.internalizeWorkspace(workspace, index);
    }
}
