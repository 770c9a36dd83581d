package CVS.chart.orderentry;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Repaints the buy/sell alignment switch of the trading pad properties once the mouse is released
 * on it, so its labels show the chosen side at once.
 */
class SideMouseListener extends MouseAdapter {
   final OrderEntryPanel2 panel;

   SideMouseListener(OrderEntryPanel2 panel) {
      this.panel = Objects.requireNonNull(panel);
   }

   @Override
   public void mouseReleased(MouseEvent e) {
      if (panel.sideToggle != null) {
         panel.sideToggle.repaint();
      }
   }
}
