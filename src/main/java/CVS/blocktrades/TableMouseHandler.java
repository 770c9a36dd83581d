package CVS.blocktrades;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Updates the table's tooltip for the cell under the mouse.
 */
class TableMouseHandler extends MouseAdapter {

    final ContractTableView table;

    TableMouseHandler(ContractTableView table) {
        this.table = Objects.requireNonNull(table);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        Point p = e.getPoint();
        table.updateToolTip(table.rowAtPoint(p), table.columnAtPoint(p));
    }
}
