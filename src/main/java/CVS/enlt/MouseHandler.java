package CVS.enlt;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Mouse handling of the orders table: hovering a cell shows its tooltip, leaving the table hides
 * it, and the popup trigger selects the row under the mouse and opens the order actions menu.
 */
class MouseHandler extends MouseAdapter {

   final OrderEntryTable table;

   MouseHandler(OrderEntryTable table) {
      super();
      this.table = Objects.requireNonNull(table);
   }

   @Override
   public void mouseMoved(MouseEvent e) {
      table.popupHandler.onCellHover(table.rowAtPoint(e.getPoint()), table.columnAtPoint(e.getPoint()));
   }

   @Override
   public void mouseExited(MouseEvent e) {
      table.popupHandler.hideTooltip();
   }

   @Override
   public void mousePressed(MouseEvent e) {
      showMenu(e);
   }

   @Override
   public void mouseReleased(MouseEvent e) {
      showMenu(e);
   }

   private void showMenu(MouseEvent e) {
      if (!e.isPopupTrigger()) {
         return;
      }
      int row = table.rowAtPoint(e.getPoint());
      if (row < 0) {
         return;
      }
      table.setRowSelectionInterval(row, row);
      table.popupHandler.hideTooltip();
      EnltOrder order = table.orderModel.getOrder(row);
      if (order != null) {
         table.rightClickHandler.showPopup(order, e.getX(), e.getY());
      }
   }
}
