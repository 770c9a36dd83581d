/*
 * Undo step that restores a card's earlier name. It records the category id, the previous name and
 * the editor index, and execute passes them to the owner's setNewName. Failures are reported, not
 * thrown, and release has nothing to free.
 */
package CVS.news.print;

import CVS.news.tabs.TabActionsHandler;
import CVS.util.ErrorReporter;
import CVS.workspace.Undoable;

import java.util.Objects;

public class UndoAddCardAction implements Undoable {

    private final int index;
    private final String name;
    private final String category;
    private final TabActionsHandler owner;

    UndoAddCardAction(UndoHandler handler, TabActionsHandler owner, String previousName, String categoryId,
            int editorIdx) {
        Objects.requireNonNull(handler);
        this.owner = owner;
        this.name = previousName;
        index = editorIdx;
        category = categoryId;
    }

    @Override
    public void execute() {
        try {
            owner.setNewName(category, name, index);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "UndoHandler.UndoAddAction.performe() - ");
        }
    }

    @Override
    public void release() {
    }
}
