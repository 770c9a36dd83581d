/*
 * Closes an external workspace window, identified by the WorkspaceKey taken from the desktop at
 * construction. execute scans the pane's external workspaces for the first window whose workspace
 * identity equals that key and disposes it, passing true. A released action or no match does
 * nothing.
 */
package CVS.M.undo;

import CVS.workspace.ExternalWorkspace;
import CVS.workspace.Undoable;
import CVS.workspace.WorkspaceDesktop;
import CVS.workspace.WorkspaceKey;
import CVS.workspace.WorkspacesPane;

import java.util.Iterator;
import java.util.Vector;

public class CloseExternalWorkspaceAction implements Undoable {

    private WorkspaceKey workspaceInfo;
    private WorkspacesPane workspacePane;

    public CloseExternalWorkspaceAction(WorkspacesPane pane, WorkspaceDesktop ws) {
        this.workspacePane = pane;
        workspaceInfo = ws.getIdentity();
    }

    @Override
    public void release() {
        workspacePane = null;
    }

    @Override
    public String toString() {
        return "Close external workspace " + workspaceInfo.getLabel();
    }

    @Override
    public void execute() {
        if (workspacePane == null) {
            return;
        }

        Vector exWs = workspacePane.getExternalWorkspaces();
        ExternalWorkspace windowToClose = null;

        for (Iterator iter = exWs.iterator(); iter.hasNext(); ) {
            ExternalWorkspace window = (ExternalWorkspace) iter.next();

            // The comparison uses equals on the identity, not a reference to the original window.
            if (window.getWorkspace().getIdentity().equals(workspaceInfo)) {
                windowToClose = window;
                break;
            }
        }

        if (windowToClose == null) {
            return;
        }

        windowToClose.disposeWorkspace(true);
    }
}
