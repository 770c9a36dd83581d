/*
 * Turns clicks on a PriceTooltipCell's two views into quantity adjustments. The primary view sends
 * the current bid to onAdjustUp, and the secondary view sends the current ask to onAdjustDown.
 */
package CVS.order.entry.widgets;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Objects;

class MouseSelectionHandler extends MouseListenerAdapter {

   final PriceTooltipCell holder;

   MouseSelectionHandler(PriceTooltipCell holder) {
      this.holder = holder;
      Objects.requireNonNull(this.holder);
   }

   @Override
   public void handleClicked(MouseEvent e) {

      // check where the click selected.
      Component source = e.getComponent();
      // Views are matched by identity, and clicks from any other component do nothing.
      if (source == holder.getPrimaryView()) {

         // adjust using bid price.
         holder.quantityListener.onAdjustUp(holder.priceAdapter.getBid());
      } else if (source == holder.getSecondaryView()) {
         // adjust using ask price.
         holder.quantityListener.onAdjustDown(holder.priceAdapter.getAsk());
      }
   }
}
