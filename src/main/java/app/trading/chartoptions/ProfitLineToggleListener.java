package app.trading.chartoptions;

import CVS.ComponentsV2.listener.CheckListener;
import CVS.ComponentsV2.listener.StringActionListener;

/**
 * Routes the show checkbox and the style buttons of a ProfitLineChartToggle back to it.
 */
class ProfitLineToggleListener implements CheckListener, StringActionListener
{
   private final ProfitLineChartToggle toggle;

   ProfitLineToggleListener(ProfitLineChartToggle toggle)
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
