package CVS.news.print;

import CVS.cardmatrix.mouse.CardMatrix;
import CVS.news2.NewsCard;
import CVS.q.s.b.card.CardColumn;
import CVS.util.ErrorReporter;
import CVS.workspace.Undoable;

import java.util.Objects;

/**
 * Undo entry for a card dragged in a matrix: the card of that name goes to the recorded column and
 * row. When that column was emptied and dropped, or made by the drop, it is made again first.
 */
public class UndoMatrixAction implements Undoable {

    private final String contentPaneId;
    private final CardMatrix matrix;
    private final String cardName;
    private final int columnIndex;
    private final int cardIndex;
    private final boolean newColumn;

    UndoMatrixAction(UndoHandler handler, String contentPaneId, CardMatrix source, String title, int tableOffset,
            int tableIndex, boolean isSelect) {
        Objects.requireNonNull(handler);
        this.contentPaneId = contentPaneId;
        matrix = source;
        cardName = title;
        columnIndex = tableOffset;
        cardIndex = tableIndex;
        newColumn = isSelect;
    }

    @Override
    public void execute() {
        try {
            NewsCard card = UndoHandler.findCardInCategory(matrix, cardName);
            if (card == null) {
                return;
            }
            CardColumn origin = (CardColumn) card.getParent();
            if (newColumn) {
                matrix.createEmptyColumn(columnIndex);
            }
            // The card leaves its column and goes to the recorded place; a column left empty goes.
            matrix.moveCard(card, card, columnIndex, cardIndex);
            matrix.deleteEmptyColumn(origin);
            matrix.revalidateContainer();
            matrix.refreshAdaptiveLayout();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "UndoHandler.UndoMatrixAction.performe() - ");
        }
    }

    /**
     * Holds only names, positions and the matrix, so there is nothing to free.
     */
    @Override
    public void release() {
    }

    @Override
    public String toString() {
        return "UndoMatrixAction [contentPaneId=" + contentPaneId + ", cardName=" + cardName + ", column="
                + columnIndex + ", row=" + cardIndex + ", newColumn=" + newColumn + "]";
    }
}
