/*
 * Groups one AddWorkspaceAction per given index, each capturing its workspace at construction, and
 * remembers the pane's active workspace. execute runs the actions in the order of the index array
 * and then reselects the remembered workspace. Any Throwable is reported, not thrown. release
 * forwards to each action.
 */
package CVS.M.undo;

import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.workspace.Undoable;
import CVS.workspace.WorkspaceDesktop;
import CVS.workspace.WorkspacesPane;

import java.util.Arrays;

public class UndoAddMultipleWorkspacesAction implements Undoable {
    private ObjectList undoActions;
    private WorkspaceDesktop activeWorkspace;
    private WorkspacesPane workspacePane;

    public UndoAddMultipleWorkspacesAction(WorkspacesPane aPane, int[] indices) {
        this.workspacePane = aPane;
        this.activeWorkspace = aPane.getActiveWorkspace();
        
        undoActions = new ObjectList();
        
        // Each AddWorkspaceAction snapshots its workspace here, so the indices are read while
        // those tabs still exist. On execute, each action re-adds its tab at its own index, in
        // array order.
        Arrays.stream(indices).forEach(i ->{
            undoActions.add(new AddWorkspaceAction(workspacePane, i));
        });
    }

    @Override
    public void release() {
        undoActions.forEach(a -> ((AddWorkspaceAction) a).release());
    }

    @Override
    public void execute() {
        try {
            undoActions.forEach(a -> ((AddWorkspaceAction) a).execute());

            // make sure the active workspace is selected
            if (workspacePane != null && activeWorkspace != null) {
                workspacePane.selectWorkspace(activeWorkspace);
            }

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "UNDOWorkspacesMultipleTabsAction.UNDOWorkspacesAddMultipleTabsAction.performe() - " + this);
        }
    }

    @Override
    public String toString() {
        // Returns an empty string when no workspace was active at construction.
        if (activeWorkspace == null) {
            return "";
        }

        return "UNDOWorkspacesAddMultipleTabsAction [undoActions=" + undoActions + ", activeWorkspace=" + activeWorkspace.getWorkspaceName() + ", workspacesPane=" + workspacePane + "]";
    }
}
