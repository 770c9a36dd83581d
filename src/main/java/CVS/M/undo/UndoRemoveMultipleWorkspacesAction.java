/*
 * Bundles one RemoveWorkspaceAction per index and runs them in the given order; release and
 * execute simply forward to each action. Each removal resolves its index when it runs, which is
 * after the removals before it have finished.
 */
package CVS.M.undo;

import CVS.collections.ObjectList;
import CVS.workspace.Undoable;
import CVS.workspace.WorkspacesPane;

import java.util.Arrays;

public class UndoRemoveMultipleWorkspacesAction implements Undoable {
    private ObjectList undoActions = new ObjectList();

    public UndoRemoveMultipleWorkspacesAction(WorkspacesPane aPane, int[] indices) {
        Arrays.stream(indices).forEach(i ->{
            undoActions.add(new RemoveWorkspaceAction(aPane, i));
        });
    }

    @Override
    public void release() {
        undoActions.forEach(a -> ((RemoveWorkspaceAction) a).release());
    }

    @Override
    public void execute() {
        undoActions.forEach(a -> ((RemoveWorkspaceAction) a).execute());
    }

    @Override
    public String toString() {
        return "UNDOWorkspacesRemoveMultipleTabsAction [undoActions=" + undoActions + "]";
    }
}
