package CVS.q.k.f.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * A left click on a row of the table passes that row to the owner.
 */
class TableMouseListener extends MouseAdapter {

  final PositionTable owner;
  private final JTable table;

  TableMouseListener(PositionTable owner, JTable table) {
    this.owner = Objects.requireNonNull(owner);
    this.table = Objects.requireNonNull(table);
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    if (!SwingUtilities.isLeftMouseButton(e)) {
      return;
    }
    int row = table.rowAtPoint(e.getPoint());
    // A click below the last row hits no row.
    if (row >= 0) {
      owner.onRowClicked(row);
    }
  }
}
