package CVS.news.print;

import CVS.news2.ColumnHeader;
import CVS.util.ErrorReporter;
import CVS.workspace.Undoable;

import java.util.Objects;

/**
 * Undo entry that gives a card's table the height it had at one end of a drag of its bar.
 */
public class UndoMoveAction implements Undoable {

    private final ColumnHeader header;
    private final int height;

    UndoMoveAction(UndoHandler handler, ColumnHeader header, int tableOffset) {
        Objects.requireNonNull(handler);
        this.header = header;
        height = tableOffset;
    }

    @Override
    public void execute() {
        try {
            header.setCardTableHeight(height);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "UndoHandler.UndoMoveAction.performe() - ");
        }
    }

    /**
     * Holds only the card and a height, so there is nothing to free.
     */
    @Override
    public void release() {
    }
}
