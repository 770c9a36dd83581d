/*
 * Stores a pane and a desktop's identity key. execute finds the desktop again by that key and
 * calls hideWorkspace on it. A released action, or a key that no longer resolves, leaves the pane
 * untouched.
 */
package CVS.M.undo;

import CVS.workspace.Undoable;
import CVS.workspace.WorkspaceDesktop;
import CVS.workspace.WorkspaceKey;
import CVS.workspace.WorkspacesPane;

public class ExternalizeWorkspaceAction implements Undoable {

    private WorkspacesPane workspacePane;
    private WorkspaceKey workspaceInfo;

    public ExternalizeWorkspaceAction(WorkspacesPane pane, WorkspaceDesktop ws) {
        this.workspacePane = pane;
        workspaceInfo = ws.getIdentity();
    }

    @Override
    public void release() {
        workspacePane = null;
    }

    @Override
    public String toString() {
        return "Externalize workspace " + workspaceInfo.getLabel();
    }

    @Override
    public void execute() {
        if (workspacePane == null) {
            return;
        }

        // The desktop is resolved afresh from the key on each execute.
        WorkspaceDesktop workspace = workspacePane.findWorkspace(workspaceInfo);

        if (workspace == null) {
            return;
        }

        workspacePane.hideWorkspace(workspace);
    }
}
