package CVS.news.print;

import CVS.cardmatrix.mouse.CardMatrix;
import CVS.news2.ColumnHeader;
import CVS.news2.NewsCard;
import CVS.q.s.a.cards.CardDescriptor;
import CVS.q.s.b.card.CardColumn;
import CVS.util.ErrorReporter;
import CVS.workspace.Undoable;

import java.util.Objects;

/**
 * Undo entry that puts a card, built again from its descriptor or name, back at the column and row
 * it had when the entry was made. When the card was alone in its column, the column went with it
 * and is made again first.
 */
public class UndoLoadAction implements Undoable {

    private final CardMatrix matrix;
    private final int columnIndex;
    private final int cardIndex;
    private final CardDescriptor descriptor;
    private final String cardName;
    private final boolean dropped;

    /**
     * The card must sit in a column of a matrix.
     */
    UndoLoadAction(UndoHandler handler, NewsCard editor, boolean dropped) {
        Objects.requireNonNull(handler);
        CardColumn column = (CardColumn) editor.getParent();
        matrix = (CardMatrix) column.getParent();
        columnIndex = matrix.getComponentZOrder(column);
        cardIndex = column.getComponentZOrder(editor);
        descriptor = editor instanceof ColumnHeader ? ((ColumnHeader) editor).getDescriptor() : null;
        cardName = editor.getCardName();
        this.dropped = dropped;
    }

    @Override
    public void execute() {
        try {
            CardColumn column = dropped ? matrix.createEmptyColumn(columnIndex) : (CardColumn) matrix.getComponent(columnIndex);
            matrix.addCard(column, UndoHandler.createCard(matrix, descriptor, cardName), cardIndex);
            if (dropped) {
                matrix.refreshAdaptiveLayout();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "UndoHandler.UndoLoadAction.performe() - ");
        }
    }

    /**
     * Holds only the matrix, positions and the card's descriptor, so there is nothing to free.
     */
    @Override
    public void release() {
    }
}
