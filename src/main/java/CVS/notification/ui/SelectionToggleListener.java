/*
 * Flips a row's check mark when the mouse is pressed on the check box area and the row is a
 * partial or new fill from an allowed source. This is the same test the renderer uses to show the
 * box.
 */
package CVS.notification.ui;

import CVS.orderentry.OrderEntrySettings;
import CVS.order.EventType;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

class SelectionToggleListener
   extends MouseAdapter {

   final FillMessageList list;

   SelectionToggleListener(FillMessageList list) {
      super();
      Objects.requireNonNull(list);
      this.list = list;
   }

   @Override
   public void mousePressed(MouseEvent e) {
      int index = list.locationToIndex(e.getPoint());
      Rectangle r = list.getCellBounds(index, index);

      //-- If the point is far to the right don't do anything
      // If the viewport is not the full size of the screen
      // this might happen
      if (r == null) {
         return;
      }
      // locationToIndex returns the nearest row, so a press in empty space below the last row
      // would map to that row; this check ignores it.
      if ( (r.y + r.height) < e.getY()) {
         return;
      }

      if (index != -1) {
         int x = e.getX() - (int) r.getX();
         int y = e.getY() - (int) r.getY();

         // The hit area is 5 to 20 pixels from the cell's left edge and within 10 of its vertical
         // center. In a 60-pixel row, x=10, y=35 toggles and y=45 does not.
         if ( (x > 5) &&
            (y > (r.height / 2) - 10) &&
            (y < (r.height / 2) + 10) &&
             (x < 20)) {
            ListItem item = (ListItem) list.getModel().getElementAt(index);
            if (OrderEntrySettings.getInstance().isOrderAllowed(item.getNotification().getSource())
                && (item.getNotification().getState() == EventType.PARTIAL_FILL ||
                    item.getNotification().getState() == EventType.NEW_FILL)) {
               item.selected = !item.selected;
            }
         }
         list.repaint();
      }
   }
}
