package CVS.i18n;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.SwingUtilities;

/**
 * Handles presses on the owner's table: a double click opens the cell editor and a right click
 * selects the cell under the pointer.
 */
class TableMouseAdapter2 extends MouseAdapter
{
  final AdvancedPanel owner;

  TableMouseAdapter2(AdvancedPanel owner)
  {
    super();

    Objects.requireNonNull(owner);

    this.owner = owner;
  }


  /**
   * Invoked when a mouse button has been pressed on a component.
   */
  @Override
  public void mousePressed(MouseEvent e)
  {
    // A cell can be edited only if the table is enabled
    if (owner.table.isEnabled() == false) return;

    // Get the table cell co-ordinates
    int col = owner.table.columnAtPoint(e.getPoint());
    int row = owner.table.rowAtPoint(e.getPoint());

    // Open the edit cell editor
    if (e.getClickCount() == 2)
    {
      owner.editCell(row, col);
    }

    // Select row and column where the right-click occurred
    if ((e.getClickCount() == 1) && (SwingUtilities.isRightMouseButton(e) == true))
    {
      owner.table.setRowSelectionInterval(row, row);
      owner.table.setColumnSelectionInterval(col, col);
    }
  }
}
