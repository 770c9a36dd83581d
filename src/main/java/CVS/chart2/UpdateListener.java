/*
 * Strikes model listener; each event only marks the updater's refresh pending, leaving the reload
 * to the periodic check.
 */
package CVS.chart2;

import CVS.ComponentsV2.listener.SimpleListener;

import java.util.Objects;

class UpdateListener implements SimpleListener {

   final ChartDataUpdater owner;

   UpdateListener(ChartDataUpdater owner)
   {
      Objects.requireNonNull(owner);
      this.owner = owner;
   }

   @Override
   public void onEvent()
   {
      owner.onUpdate();
   }
}
