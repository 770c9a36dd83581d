package CVS.news.print;

import CVS.cardmatrix.mouse.CardMatrix;
import CVS.news2.NewsCard;
import CVS.q.s.b.card.CardColumn;
import CVS.util.ErrorReporter;
import CVS.workspace.Undoable;

import java.awt.Component;
import java.util.Objects;

/**
 * Undo entry that removes the card at the column and row a card had when the entry was made.
 */
public class UndoUpdateAction implements Undoable {

    private final CardMatrix matrix;
    private final int columnIndex;
    private final int cardIndex;

    /**
     * The card must sit in a column of a matrix.
     */
    UndoUpdateAction(UndoHandler handler, NewsCard editor) {
        Objects.requireNonNull(handler);
        CardColumn column = (CardColumn) editor.getParent();
        matrix = (CardMatrix) column.getParent();
        columnIndex = matrix.getComponentZOrder(column);
        cardIndex = column.getComponentZOrder(editor);
    }

    @Override
    public void execute() {
        try {
            CardColumn column = (CardColumn) matrix.getComponent(columnIndex);
            Component card = column.getComponent(cardIndex);
            if (card instanceof NewsCard) {
                matrix.removeCardFromColumn((NewsCard) card);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "UndoHandler.UndoUpdateAction.performe() - ");
        }
    }

    /**
     * Holds only the matrix and positions, so there is nothing to free.
     */
    @Override
    public void release() {
    }
}
