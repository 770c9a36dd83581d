/*
 * Holds a workspace order and an active index, and on execute asks the pane to reorder its
 * workspaces to that list. The iterator given at construction is drained into workspaceList, whose
 * entries toString treats as WorkspaceKey labels.
 */
package CVS.M.undo;

import CVS.collections.ObjectList;
import CVS.workspace.Undoable;
import CVS.workspace.WorkspaceKey;
import CVS.workspace.WorkspacesPane;

import java.util.Iterator;

public class OrderWorkspacesAction implements Undoable {

    private ObjectList workspaceList;
    private int activeIndex;

    private WorkspacesPane workspacePane;

    public OrderWorkspacesAction(WorkspacesPane pane, Iterator it, int active) {
        this.workspacePane = pane;
        this.activeIndex = active;

        workspaceList = new ObjectList();
        workspaceList.addAll(it);
    }

    @Override
    public void release() {
        workspaceList.release();

        workspacePane = null;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder("Order workspaces ");

        for (int i = 0; i < workspaceList.size(); i++) {
            if (i > 0) {
                buffer.append(", ");
            }

            // The active entry is bracketed. For keys A, B and C with activeIndex 1, the text is
            // "Order workspaces A, [B], C".
            if (i == activeIndex) {
                buffer.append('[');
            }

            buffer.append(((WorkspaceKey) workspaceList.get(i)).getLabel());

            if (i == activeIndex) {
                buffer.append(']');
            }
        }

        return buffer.toString();
    }

    @Override
    public void execute() {
        if (workspacePane != null) {
            workspacePane.reorderWorkspaces(workspaceList.getView(), activeIndex);
        }
    }
}
