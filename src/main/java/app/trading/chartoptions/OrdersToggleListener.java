package app.trading.chartoptions;

import CVS.ComponentsV2.listener.CheckListener;
import CVS.ComponentsV2.listener.StringActionListener;

/**
 * Routes the show checkbox and the style buttons of a OrdersChartToggle back to it.
 */
class OrdersToggleListener implements CheckListener, StringActionListener
{
   private final OrdersChartToggle toggle;

   OrdersToggleListener(OrdersChartToggle toggle)
   {
      this.toggle = toggle;
   }

   @Override
   public void checkPerformed(String name, boolean checked)
   {
      toggle.onShowChanged(name, checked);
   }

   @Override
   public void actionPerformed(String command)
   {
      toggle.onModeChanged(command);
   }
}
