/*
 * Watches a card column and shows or hides its add button. When the pointer enters, the handler
 * finds the card under the pointer and calls refreshAddButton only if that card is the column's
 * second-to-last child. When the pointer leaves, the handler calls resetAddButton. Both handlers
 * catch any Throwable and report it through ErrorReporter instead of letting it propagate.
 */
package CVS.cardmatrix.mouse;

import CVS.ComponentsV2.listener.MouseListenerAdapter;
import CVS.news2.NewsCard;
import CVS.q.s.b.card.CardColumn;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class CardColumnMouseAdapter extends MouseListenerAdapter {

    CardColumnMouseAdapter() { }

    @Override
    public void release() {

        if (isReleased2()) return;

        super.release();

    }

    @Override
    public void handleEntered(MouseEvent e) {

        try {

            CardColumn column = (CardColumn) e.getComponent();
            // The deepest component at the point may be a child nested inside a card, so
            // getAncestorOfClass walks up to the enclosing NewsCard; it yields null when the
            // pointer is not over any card.
            Component componentAtPoint = SwingUtilities.getDeepestComponentAt(column, e.getX(), e.getY());
            NewsCard cardAtPoint =
                    (NewsCard) SwingUtilities.getAncestorOfClass(NewsCard.class, componentAtPoint);
            // The card is compared by identity with the child at index count minus 2. With five
            // children, only the child at index 3 qualifies. With fewer than two children the
            // index is negative, getComponent throws, and the catch below reports it.
            if (cardAtPoint != null && column.getComponent(column.getComponentCount() - 2) == cardAtPoint) {

                // only add button if the last card is hovered over
                column.refreshAddButton();

            }

        } catch (Throwable ex) {

            ErrorReporter.report(ex, getClass(), "CardColumnMouseAdapter.adapter_mouseEntered() - ");

        }

    }

    @Override
    public void handleExited(MouseEvent e) {

        try {

            // reset the add button when the mouse leaves the column
            CardColumn column = (CardColumn) e.getComponent();
            column.resetAddButton();

        } catch (Throwable ex) {

            ErrorReporter.report(ex, getClass(), "CardColumnMouseAdapter.adapter_mouseExited() - ");

        }

    }

}
