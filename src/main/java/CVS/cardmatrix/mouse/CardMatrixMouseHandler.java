/*
 * Routes mouse events from the card matrix's drag bars, card panels, card columns and viewports to
 * one of four delegate adapters, chosen by the event's source type and button. Column events are
 * converted into matrix coordinates before they reach the card delegate. A middle-button press
 * records a point, middle drags scroll the enclosing viewport, and any release clears that point.
 * Right clicks and double-clicks on column header labels go out to observers through two
 * Observable notifiers. Each handler catches Throwable and reports it through ErrorReporter, so
 * errors stop at the handler. release detaches those observers and then releases every delegate.
 */
package CVS.cardmatrix.mouse;

import CVS.ComponentsV2.listener.MouseListenerAdapter;
import CVS.q.s.b.card.CardColumn;
import CVS.news2.CardPanel;
import CVS.news2.CardTableMouseAdapter;
import CVS.news2.ColumnHeader;
import CVS.news2.NewsCard;
import CVS.q.s.a.newsbar.DragBar;
import CVS.q.s.a.newsbar.DragBarMouseAdapter;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Observer;

import javax.swing.JLabel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

public class CardMatrixMouseHandler extends MouseListenerAdapter {

    /**
     * Broadcasts right clicks from any source, passing the unconverted MouseEvent, so observers
     * see coordinates relative to the component that was clicked.
     */
    private RightClickObservable rightClickNotifier;

    /**
     * Broadcasts the ColumnHeader found under a left double-click inside a column.
     */
    private HeaderClickObservable headerClickNotifier;

    private final CardMatrix cardMatrix;

    /**
     * Set on a middle-button press, in the coordinates of the pressed component, and cleared on
     * every release; middle drags measure their scroll distance from it.
     */
    private Point lastMiddlePoint;

    private CardColumnMouseAdapter columnMouseHandler;

    private CardMatrixMouseAdapter cardMouseHandler;

    private DragBarMouseAdapter tableMouseHandler;

    private CardTableMouseAdapter cardPanelMouseHandler;


    /**
     * Creates the four delegates and the two notifiers; only the card delegate is given the
     * matrix, and the rest are built without arguments.
     */
    CardMatrixMouseHandler(CardMatrix cardMatrix) {
        this.cardMatrix = cardMatrix;

        cardMouseHandler = new CardMatrixMouseAdapter(cardMatrix);
        tableMouseHandler = new DragBarMouseAdapter();
        cardPanelMouseHandler = new CardTableMouseAdapter();
        columnMouseHandler = new CardColumnMouseAdapter();

        rightClickNotifier = new RightClickObservable(this);
        headerClickNotifier = new HeaderClickObservable(this);
    }

    @Override
    public void release() {
        if (isReleased()) {
            return;
        }
        try {
            if (rightClickNotifier != null) {
                rightClickNotifier.deleteObservers();
            }
            if (headerClickNotifier != null) {
                headerClickNotifier.deleteObservers();
            }
            cardMouseHandler.release();
            tableMouseHandler.release();
            cardPanelMouseHandler.release();
            columnMouseHandler.release();
        } catch (Throwable err) {
            ErrorReporter.report(err, getClass(), "CardMatrixMouseAdapter.release() - ");
        }
        // The catch above swallows delegate failures, so the superclass release still runs when
        // one of them throws.
        super.release();
    }


    @Override
    public void handleDragged(MouseEvent e) {
        try {
            Component source = e.getComponent();
            if (SwingUtilities. isLeftMouseButton(e)) {
                if (source instanceof DragBar) {
                    tableMouseHandler.handleDragged(e);
                } else if (source instanceof CardColumn) {
                    // The card delegate receives events whose point and source are relative to the
                    // matrix, while DragBar events pass through unconverted.
                    e = SwingUtilities.convertMouseEvent(source, e, cardMatrix );
                    cardMouseHandler.handleDragged(e);
                }
            } else if (SwingUtilities. isMiddleMouseButton(e)) {
                // Both the current point and the press point are converted from the same source,
                // so the distance between them is measured in matrix space.
                dragViewportViaMiddleClick(SwingUtilities.convertPoint(source, e.getPoint(), cardMatrix),
                        SwingUtilities.convertPoint(source, lastMiddlePoint, cardMatrix));
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, getClass(), "CardMatrixMouseAdapter.adapter_mouseDragged() - ");
        }
    }

    @Override
    public void handleReleased(MouseEvent e) {
        try {
            Component source = e.getComponent();
            if (SwingUtilities. isLeftMouseButton(e)) {
                 if (source instanceof CardColumn) {
                     e = SwingUtilities.convertMouseEvent(source, e, cardMatrix );
                     cardMouseHandler.handleReleased(e);
                 } else if (source instanceof DragBar) {
                     tableMouseHandler.handleReleased(e);
                 }
            }
            // Cleared for whichever button was released.
            lastMiddlePoint = null;
        } catch (Throwable err) {
            ErrorReporter.report(err, getClass(), "CardMatrixMouseAdapter.adapter_mouseReleased() - ");
        }
    }

    @Override
    public void handleClicked(MouseEvent e) {
        try {
            Component source = e.getComponent();
            if (SwingUtilities. isLeftMouseButton(e)) {
                if (source instanceof CardPanel) {
                    cardPanelMouseHandler.handleClicked(e);
                } else if (source instanceof CardColumn && e.getClickCount() == 2) {
                    Component component = SwingUtilities.getDeepestComponentAt(source, e.getX(), e.getY());
                    if (component instanceof JLabel) {
                        ColumnHeader header = (ColumnHeader) SwingUtilities.getAncestorOfClass(ColumnHeader.class, component);
                        if (header != null) {
                            headerClickNotifier.notifyColumnHeaderClicked(header);
                        }
                    }
                }
            } else if ( SwingUtilities.isRightMouseButton(e)) {
                // Right clicks are announced from every source type, without filtering.
                rightClickNotifier.notifyRightClick(e);
            }
            // Runs after every click, for any button or source, and moves focus to the card under
            // the pointer.
            requestFocusForCards(e);
        } catch (Throwable err) {
            ErrorReporter.report(err, getClass(), "CardMatrixMouseAdapter.adapter_mouseClicked() - ");
        }
    }

    @Override
    public void handlePressed(MouseEvent e) {
        try {
            Component source = e.getComponent();
            if ( SwingUtilities.isLeftMouseButton(e)) {
                if (source instanceof DragBar) {
                    tableMouseHandler.handlePressed(e);
                } else if (source instanceof CardPanel) {
                    cardPanelMouseHandler.handlePressed(e);
                } else if (source instanceof CardColumn) {
                    e = SwingUtilities.convertMouseEvent(source, e, cardMatrix);
                    cardMouseHandler.handlePressed(e);
                }
            } else if ( SwingUtilities.isMiddleMouseButton(e)) {
                // Only the press point is stored here; the scrolling itself happens in
                // handleDragged.
                lastMiddlePoint = e.getPoint();
            } else if ( SwingUtilities.isRightMouseButton(e)
                    && source instanceof CardPanel) {
                // Right presses reach the card panel delegate only from CardPanel sources; right
                // presses from other sources are ignored.
                cardPanelMouseHandler.handlePressed(e);
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, getClass(), "CardMatrixMouseAdapter.adapter_mousePressed() - ");
        }
    }

    @Override
    public void handleEntered(MouseEvent e) {
        try {
            Component source = e.getComponent();
            if (source instanceof DragBar) {
                tableMouseHandler.handleEntered(e);
            } else if (source instanceof CardPanel) {
                // Entering a card panel also counts as entering its card's drag bar and its
                // enclosing column, so both hover states update together.
                cardPanelMouseHandler.handleEntered(e);
                handleTableMouseMotionEvent(e);
                handleColumnMotionEvent(e);
            } else if (source instanceof JViewport) {
                handleColumnMotionEvent(e);
            } else if (source instanceof CardColumn) {
                columnMouseHandler.handleEntered(e);
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, getClass(), "CardMatrixMouseHandler.adapter_mouseEntered() - ");
        }
    }

    @Override
    public void handleExited(MouseEvent e) {
        try {
            Component source = e.getComponent();
            if (source instanceof DragBar) {
                tableMouseHandler.handleExited(e);
            } else if (source instanceof CardPanel) {
                // Leaving a card panel is passed to the column but, unlike entering, not to the
                // drag bar.
                cardPanelMouseHandler.handleExited(e);
                handleColumnMotionEvent(e);
            } else if (source instanceof JViewport) {
                handleColumnMotionEvent(e);
            } else if (source instanceof CardColumn) {
                columnMouseHandler.handleExited(e);
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, getClass(), "CardMatrixMouseAdapter.adapter_mouseExited() - ");
        }
    }

    /**
     * Scrolls the enclosing viewport by the distance between the two points
     */
    private void dragViewportViaMiddleClick(Point first, Point second) {
        try {
            // With no JViewport ancestor, getViewRect throws a NullPointerException, which the
            // catch below reports.
            JViewport viewport = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, cardMatrix );
            Rectangle r = viewport.getViewRect();

            // The offsets are the press point minus the current point: with the press at (100,100)
            // and the pointer now at (130,90), dx is -30 and dy is 10, so the view rectangle moves
            // 30 left and 10 down.
            int dx = second.x - first.x;
            int dy = second.y - first.y;

            r.x += dx;
            r.y += dy;

            cardMatrix.scrollRectToVisible(r);
            cardMatrix.repaint();
        } catch (Throwable err) {
            ErrorReporter.report(err, getClass(), "CardMatrixMouseAdapter.dragViewportViaMiddleClick() - ");
        }

    }

    private void requestFocusForCards(MouseEvent e) {
        try {
            Component source = e.getComponent();
            // The point is converted to matrix coordinates so that the search for the deepest
            // component covers the whole matrix, not just the source.
            Point point = SwingUtilities.convertPoint(source, e.getPoint(), cardMatrix );
            Component component = SwingUtilities.getDeepestComponentAt(cardMatrix, point.x, point.y);
            NewsCard card = (NewsCard) SwingUtilities.getAncestorOfClass(NewsCard.class, component);
            // Skips the request when the card under the pointer already owns focus or when no
            // NewsCard encloses that point.
            if (card != null
                    && !card.isFocusOwner()) {
                card.requestFocusInWindow();
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, getClass(), "CardMatrixMouseHandler.requestFocusForCards() - ");
        }
    }

    /**
     * Forwards enter and exit events to the drag bar of the card containing the event source
     */
    private void handleTableMouseMotionEvent(MouseEvent e) {
        try {
            Component source = e.getComponent();
            NewsCard card = (NewsCard) SwingUtilities.getAncestorOfClass(NewsCard.class, source);
            if (card == null) {
                return;
            }
            // Only the card's direct children are scanned, and the loop stops at the first DragBar
            // it finds.
            for (int i = 0; i < card.getComponentCount(); i++) {
                if (card.getComponent(i) instanceof DragBar) {
                    // Converted so that the event's point and source are relative to the drag bar
                    // rather than the card panel.
                    e = SwingUtilities.convertMouseEvent(source, e, (DragBar) card.getComponent(i));
                    // Event IDs other than entered and exited are converted but not forwarded.
                    int type = e.getID();
                    if (type == MouseEvent.MOUSE_ENTERED) {
                        tableMouseHandler.handleEntered(e);
                    } else if (type == MouseEvent.MOUSE_EXITED) {
                        tableMouseHandler.handleExited(e);
                    }
                    break;
                }
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, getClass(), "CardMatrixMouseHandler.handleTableMouseMotionEvent() - ");
        }
    }

    void addRightClickObserver(Observer observer) {
        // Observers receive the right-click MouseEvent as the update argument.
        rightClickNotifier.addObserver(observer);
    }

    public void addCardObserver(Observer observer) {
        // Card observers are kept by the card delegate, not by either notifier of this class.
        cardMouseHandler.addObserver(observer);
    }

    public void removeCardObserver(Observer observer) {
        cardMouseHandler.removeObserver(observer);
    }

    /**
     * Forwards enter and exit events to the column containing the event source
     */
    private void handleColumnMotionEvent(MouseEvent e) {
        try {
            Component source = e.getComponent();
            CardColumn column = (CardColumn) SwingUtilities.getAncestorOfClass(CardColumn.class, source);
            // Returns without forwarding when the source has no CardColumn ancestor.
            if (column == null) {
                return;
            }
            // The column delegate receives the event relative to the column, not the panel or
            // viewport that raised it.
            e = SwingUtilities.convertMouseEvent(source, e, column);
            int type = e.getID();
            if (type == MouseEvent.MOUSE_ENTERED) {
                columnMouseHandler.handleEntered(e);
            } else if (type == MouseEvent.MOUSE_EXITED) {
                columnMouseHandler.handleExited(e);
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, getClass(), "CardMatrixMouseHandler.handleColumnMotionEvent() - ");
        }
    }

    void addHeaderClickObserver(Observer observer) {
        // Observers receive the clicked ColumnHeader as the update argument.
        headerClickNotifier.addObserver(observer);
    }

    void removeHeaderClickObserver(Observer observer) {
        headerClickNotifier.deleteObserver(observer);
    }
}
