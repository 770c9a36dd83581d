package CVS.news.print;

import CVS.news.tabs.TabActionsHandler;
import CVS.util.ErrorReporter;
import CVS.workspace.Undoable;

import java.util.Objects;

/**
 * A UndoSelectAction object holds the undo order for a New Card selection.
 */
public class UndoSelectAction implements Undoable {

    private final String cardName;
    private final TabActionsHandler owner;

    UndoSelectAction(UndoHandler handler, TabActionsHandler owner, String cardName) {
        Objects.requireNonNull(handler);
        this.owner = owner;
        this.cardName = cardName;
    }

    /**
     * Undoing a selection selects the tab with the recorded name again. Failures are reported,
     * not thrown.
     */
    @Override
    public void execute() {
        try {
            owner.selectTabByName(cardName);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "UndoHandler.UndoSelectAction.performe() - ");
        }
    }

    /**
     * Holds only a name and the owner, so there is nothing to free.
     */
    @Override
    public void release() {
    }
}
