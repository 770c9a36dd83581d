/*
 * Handles mouse input on a CardPanel table. A click on a row's toggle area flips that item's
 * pending state, a double click opens the news, and other left or right clicks select the row. A
 * right-button press opens the popup menu, and entering or leaving the panel switches its hover
 * state. Every handler casts the event source to CardPanel, so this adapter works only on
 * CardPanel components.
 */
package CVS.news2;

import CVS.ComponentsV2.listener.MouseListenerAdapter;
import CVS.q.s.a.cards.NewsModel;
import CVS.util.ErrorReporter;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class CardTableMouseAdapter extends MouseListenerAdapter {

    // === Construction & Disposal ===

    @Override
    public void release() {
        // Returns early when isReleased2() is true; otherwise the superclass release runs.
        if (isReleased2()) return;
        super.release();
    }

    // === Event Handlers ===

    @Override
    public void handleClicked(MouseEvent e) {
        try {
            handleLeftMouseClick(e);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "CardTableMouseAdapter.adapter_mouseClicked() - ");
        }
    }

    // === Support Routines ===

    private void showPopupMenu(MouseEvent e) {
        CardPanel panel = (CardPanel) e.getComponent();
        // The menu is prepared before it is shown, at the press point in panel coordinates.
        panel.prepareMenu();
        panel.getPopupMenu().show(panel, e.getX(), e.getY());
    }

    private int modelRowAt(MouseEvent e) {
        CardPanel panel = (CardPanel) e.getComponent();
        int viewRow = panel.rowAtPoint(e.getPoint());
        // The row under the point is a view index; the row sorter maps it to the model index,
        // which differs once rows are sorted or filtered.
        return panel.getRowSorter().convertRowIndexToModel(viewRow);
    }

    private void handleLeftMouseClick(MouseEvent e) {
        try {
            CardPanel panel = (CardPanel) e.getComponent();

            NewsModel nm = null;
            // A click below the last row gives -1 from rowAtPoint and is ignored.
            if (panel.rowAtPoint(e.getPoint()) < 0) return;
            // Convert to model index via sorter
            int modelRow = modelRowAt(e);
            // The view row is still needed for the cell rectangle and the selection, which use
            // view coordinates; the model row is used only to read data.
            int viewRow = panel.rowAtPoint(e.getPoint());

            Object obj = panel.getModel().getValueAt(modelRow, 0);
            // Only NewsModel values in column 0 take part in the toggle and double-click handling;
            // other rows go straight to selection.
            if (obj instanceof NewsModel) {
                nm = (NewsModel) panel.getModel().getValueAt(modelRow, 0);

                //   toggle hit?
                Rectangle r = panel.getCellRect(viewRow, 0, true);
                // The hit test uses column 0's rectangle including cell spacing, plus the point
                // and the item.
                boolean hit = panel.getToggleHitTester().isHit(r, e.getPoint(), nm);
                if (hit) {
                    // toggle pending state
                    nm.setPending(!nm.isPending());
                    // refresh rows and repaint
                    panel.refreshRows();
                    panel.repaint();
                    // A toggle click neither selects nor opens; a double click on the toggle fires
                    // two clicked events and so flips the state twice.
                    return; // consumed
                }
            }

            // double click stuff..
            if (nm != null && e.getClickCount() == 2) {
                panel.openNews(nm.getNews());
                return;
            }

            // Middle-button clicks change nothing; left and right clicks select the row both
            // through the panel and in the table's view selection.
            if (SwingUtilities.isLeftMouseButton(e) || SwingUtilities.isRightMouseButton(e)) {
                panel.selectModelRow(modelRow);
                panel.setRowSelectionInterval(viewRow, viewRow);
            }

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "CardTableMouseAdapter.handleLeftMouseClick()");
        }
    }

    @Override
    public void handlePressed(MouseEvent e) {
        CardPanel panel = (CardPanel) e.getComponent();
        // The popup opens on press, not on click; finishPress is called for every press, whatever
        // the button.
        if (SwingUtilities.isRightMouseButton(e)) {
            showPopupMenu(e);
        }
        panel.finishPress();
    }

    @Override
    public void handleEntered(MouseEvent e) {
        CardPanel panel = (CardPanel) e.getComponent();
        // Hover is set for the whole panel, not per row.
        panel.setHovered(true);
    }

    @Override
    public void handleExited(MouseEvent e) {
        CardPanel panel = (CardPanel) e.getComponent();
        panel.setHovered(false);
    }
}
