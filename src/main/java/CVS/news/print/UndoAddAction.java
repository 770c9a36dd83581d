/*
 * Undo step that adds back a card-matrix tab. The descriptor is wrapped in an UndoCardMatrix when
 * the step is created, execute asks the owner to add a tab from it, and release frees it.
 */
package CVS.news.print;

import CVS.cardmatrix.mouse.CardMatrixDescriptor;
import CVS.cardmatrix.mouse.UndoCardMatrix;
import CVS.news.tabs.TabActionsHandler;
import CVS.util.ErrorReporter;
import CVS.workspace.Undoable;

import java.util.Objects;

public class UndoAddAction implements Undoable {

    private final UndoCardMatrix card;
    private final TabActionsHandler owner;

    /**
     * The handler is only checked for null and is not kept.
     */
    UndoAddAction(UndoHandler handler, TabActionsHandler owner, CardMatrixDescriptor contents) {
        Objects.requireNonNull(handler);
        this.owner = owner;
        card = new UndoCardMatrix(contents);
    }

    @Override
    public void execute() {
        try {
            owner.addTabFrom(card);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "UndoHandler.UndoAddAction.performe() - ");
        }
    }

    @Override
    public void release() {
        if (card != null) {
            card.release();
        }
    }
}
