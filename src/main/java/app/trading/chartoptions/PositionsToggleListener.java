package app.trading.chartoptions;

import CVS.ComponentsV2.listener.CheckListener;
import CVS.ComponentsV2.listener.StringActionListener;

/**
 * Routes the show checkbox and the style buttons of a PositionsChartToggle back to it.
 */
class PositionsToggleListener implements CheckListener, StringActionListener
{
   private final PositionsChartToggle toggle;

   PositionsToggleListener(PositionsChartToggle toggle)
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
