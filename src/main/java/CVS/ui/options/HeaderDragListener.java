package CVS.ui.options;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Objects;

import javax.swing.table.JTableHeader;

/**
 * Passes every drag on the strikes table header to its StrikeColumnMoveManager, which keeps the
 * dragged column on its own side of the strike column.
 */
class HeaderDragListener extends MouseMotionAdapter {
  final StrikeColumnMoveManager manager;

  HeaderDragListener(final StrikeColumnMoveManager manager) {
    this.manager = Objects.requireNonNull(manager);
  }

  @Override
  public void mouseDragged(final MouseEvent e) {
    if(e.getSource() instanceof JTableHeader) {
      manager.handleHeaderDrag((JTableHeader)e.getSource());
    }
  }
}
