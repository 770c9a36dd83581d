/*
 * Undo step that asks the owner to remove the tab at the index recorded at creation. Failures are
 * reported, not thrown, and release has nothing to free.
 */
package CVS.news.print;

import CVS.news.tabs.TabActionsHandler;
import CVS.util.ErrorReporter;
import CVS.workspace.Undoable;

import java.util.Objects;

public class UndoDeleteAction implements Undoable {

    private final int index;
    private final TabActionsHandler owner;

    UndoDeleteAction(UndoHandler handler, TabActionsHandler owner, int sourceIndex) {
        Objects.requireNonNull(handler);
        this.owner = owner;
        index = sourceIndex;
    }

    @Override
    public void execute() {
        try {
            owner.removeTab(index);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "UndoHandler.UndoDeleteAction.performe() - ");
        }
    }

    @Override
    public void release() {
    }
}
