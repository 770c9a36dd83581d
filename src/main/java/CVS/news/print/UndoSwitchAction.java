package CVS.news.print;

import CVS.cardmatrix.mouse.CardMatrix;
import CVS.news2.ColumnHeader;
import CVS.news2.NewsCard;
import CVS.q.s.a.cards.CardDescriptor;
import CVS.q.s.b.card.CardColumn;
import CVS.util.ErrorReporter;
import CVS.workspace.Undoable;

import java.awt.Component;
import java.util.Objects;

/**
 * Undo entry that replaces the card at a card's column and row with that card, built again from
 * its descriptor or name.
 */
public class UndoSwitchAction implements Undoable {

    private final CardMatrix matrix;
    private final int columnIndex;
    private final int cardIndex;
    private final CardDescriptor descriptor;
    private final String cardName;

    /**
     * The card must sit in a column of a matrix.
     */
    UndoSwitchAction(UndoHandler handler, NewsCard switchedEditor) {
        Objects.requireNonNull(handler);
        CardColumn column = (CardColumn) switchedEditor.getParent();
        matrix = (CardMatrix) column.getParent();
        columnIndex = matrix.getComponentZOrder(column);
        cardIndex = column.getComponentZOrder(switchedEditor);
        descriptor = switchedEditor instanceof ColumnHeader ? ((ColumnHeader) switchedEditor).getDescriptor() : null;
        cardName = switchedEditor.getCardName();
    }

    @Override
    public void execute() {
        try {
            CardColumn column = (CardColumn) matrix.getComponent(columnIndex);
            Component current = column.getComponent(cardIndex);
            if (current instanceof NewsCard) {
                matrix.replaceCard((NewsCard) current, UndoHandler.createCard(matrix, descriptor, cardName));
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "UndoHandler.UndoSwitchAction.performe() - ");
        }
    }

    /**
     * Holds only the matrix, positions and the card's descriptor, so there is nothing to free.
     */
    @Override
    public void release() {
    }
}
