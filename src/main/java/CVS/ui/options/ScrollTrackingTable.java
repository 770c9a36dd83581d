package CVS.ui.options;

import CVS.ComponentsV2.dnd.ContractTable;
import CVS.util.ErrorReporter;

import java.awt.Rectangle;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 * Tracks which rows are visible and passes the range to its IndexedSelection model.
 */
class ScrollTrackingTable extends ContractTable {
    /* zero-based row index of first visible row */
    private int firstVisibleRow;
    /* zero-based row index of last visible row */
    private int lastVisibleRow;
    private ScrollListener scrollListener;
    private JScrollPane scrollPane;

    /**
     * Creates a table that passes its visible rows to its model.
     */
    public ScrollTrackingTable(IndexedSelection selectionModel) {
        super(selectionModel);
        // -1 marks "not yet known". An empty table also yields -1, so in that case nothing is
        // pushed.
        lastVisibleRow = -1;
        firstVisibleRow = -1;
    }

    /**
     * Releases references.
     */
    @Override
    public void dispose() {
        if (isDisposed()) {
            return;
        }
        try {
            // The listener is detached before the references are dropped so the scroll bar no
            // longer calls back.
            if (scrollListener != null && scrollPane != null) {
                JScrollBar scrollbar = scrollPane.getVerticalScrollBar();
                scrollbar.removeAdjustmentListener(scrollListener);
            }
            scrollPane = null;
            scrollListener = null;
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "ScrollableTable - release");
        }
        // super.dispose runs even if the cleanup above failed.
        super.dispose();
    }

    /**
     * Initializes this table so that it can track
     * which rows are visible in the table.
     *
     * @param scrollpane the JScrollPane to be tracked for rows visibility
     */
    public void setScrollPane(JScrollPane scrollpane) {
        try {
            // The old pane's listener is removed first, so only one pane drives updates.
            if (scrollListener != null && scrollPane != null) {
                JScrollBar scrollbar = scrollPane.getVerticalScrollBar();
                scrollbar.removeAdjustmentListener(scrollListener);
                scrollListener = null;
            }
            scrollPane = scrollpane;
            // Listen for scrolling events on the scroll bar
            if (scrollpane != null) {
                scrollListener = new ScrollListener(this);
                scrollpane.getVerticalScrollBar().addAdjustmentListener(scrollListener);
            }
            // The cached range is cleared so the next update pushes indexes for the new pane.
            lastVisibleRow = -1;
            firstVisibleRow = -1;
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "ScrollableTable - init");
        }
    }

    /**
     * Drops every sort key, so the rows show in model order again.
     */
    public void resetSorting() {
        getSortModel().clearKeys();
        if (getTableHeader() != null) {
            getTableHeader().repaint();
        }
        repaint();
    }

    /**
     * Determines the visible rows for the table and passes them to the model when they changed.
     */
    void updateVisibleRows() {
        try {
            /*
             * determine the rows currently displayed to the user:
             */
            Rectangle displayedArea = this.getVisibleRect();
            // These locals shadow the fields; the fields are compared and set below.
            int firstVisibleRow = this.rowAtPoint(displayedArea.getLocation());
            // move to the bottom edge of the visible area
            displayedArea.translate(0, displayedArea.height);
            // The point just below the visible area gives -1 when it lies past the last row.
            int lastVisibleRow = this.rowAtPoint(displayedArea.getLocation());
            int lastRow = this.getRowCount() - 1;
            // Clamps to the last row. With 10 rows, lastRow is 9.
            firstVisibleRow = Math.min(firstVisibleRow, lastRow);
            lastVisibleRow = Math.min(lastVisibleRow, lastRow);
            // no row at the bottom edge: use the last row
            if (lastVisibleRow < 0) {
                // An empty table keeps -1 for both indexes.
                if (lastRow >= 0) {
                    lastVisibleRow = lastRow;
                }
            }
            // The model is told only when the range changes.
            if (firstVisibleRow != this.firstVisibleRow || lastVisibleRow != this.lastVisibleRow) {
                this.firstVisibleRow = firstVisibleRow;
                this.lastVisibleRow = lastVisibleRow;
                // The table model must implement IndexedSelection.
                IndexedSelection indexedSelectable = (IndexedSelection) this.getModel();
                indexedSelectable.setIndexes(firstVisibleRow, lastVisibleRow);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "ScrollableTable - determine the visible rows");
        }
    }
}
