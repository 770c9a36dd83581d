/*
 * Wraps an OrderTable, built for the given position manager, in a styled scroll pane. With
 * auto-resize off, columns keep their own widths and the pane scrolls sideways instead. reset
 * disposes the table.
 */
package CVS.deviations.table;

import CVS.ComponentsV2.StyledScrollPane;
import CVS.q.u.v.opm.OrderPositionManager;

import javax.swing.JTable;

public class ScrollableOrderTable extends StyledScrollPane {
    private OrderTable table;

    public ScrollableOrderTable(OrderPositionManager orderPositionManager) {
        super();
        table = new OrderTable(orderPositionManager);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        setViewportView(table);
    }

    public OrderTable getTable() {
        return table;
    }

    public void reset() {
        table.dispose();
    }

}
