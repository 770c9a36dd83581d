/*
 * Reports the range of table rows currently visible in a scroll pane to registered listeners. It
 * is attached as an AdjustmentListener to a scrollbar; on each adjustment it computes the first
 * and last visible rows from the viewport's view rectangle and passes them to every listener.
 * dispose drops the table and the listeners.
 */
package CVS.rfq;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JTable;
import javax.swing.JViewport;

import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

/*
 * ! When you add a listener to this class, you will receive call backs with the visible rows while scrolling the
 * viewport.
 */
public class VisibleRowsTracker implements AdjustmentListener {

    private JTable table;

    private ObjectList listeners;

    private boolean disposed = false;

    public VisibleRowsTracker( JTable table ) {
        this.table = table;
        listeners = new ObjectList();
    }

    /*
     * - SelectionListener is notified when the user scrolls the viewport
     */
    public void addVisibleRowsListener( SelectionListener yl ) {
        listeners.add( yl );
    }

    private int getFirstVisibleRow() {
        // The table's parent must be a JViewport; otherwise the cast throws, which
        // notifyVisibleRows catches and reports for each listener.
        Rectangle rect = ((JViewport) table.getParent()).getViewRect();
        return table.rowAtPoint( new Point( 0, rect.y ) );
    }

    private int getLastVisibleRow() {
        Rectangle rect = ((JViewport) table.getParent()).getViewRect();
        // Subtracting 1 keeps the point inside the view. With y = 40, height = 100 and 20-pixel
        // rows, the first row is 2 and the point at y = 139 gives a last row of 6. rowAtPoint
        // returns -1 where no row lies, such as below the end of a short table.
        return table.rowAtPoint( new Point( 0, rect.y + rect.height - 1 ) );
    }

    private void notifyVisibleRows() {
        for (int i = 0; i < listeners.size(); i++) {
            SelectionListener yl = (SelectionListener) listeners.get( i );

            // Rows are recomputed for each listener, and a failure in one listener is reported
            // without stopping the others.
            try {
                yl.onSelectionChanged( getFirstVisibleRow(), getLastVisibleRow() );
            } catch ( Exception e ) {
                ErrorReporter.report( e, getClass(), "Modules/RFQ/VisibleRowsProvider - update visible rows" );
            }
        }
    }

    /*
     * SCROLLBAR adjusted
     */
    @Override
    public void adjustmentValueChanged( AdjustmentEvent e ) {
        notifyVisibleRows();
    }

    private boolean isDisposed() {
        return disposed;
    }

    /**
     * Calling dispose more than once does nothing after the first call.
     */
    public void dispose() {
        if (isDisposed())
            return;

        table = null;
        listeners = null;

        disposed = true;
    }
}
