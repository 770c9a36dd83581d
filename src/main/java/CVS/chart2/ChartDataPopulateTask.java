/*
 * Task that reloads the owner's series; scheduleRefresh queues one each time the throttled update
 * check fires.
 */
package CVS.chart2;

import CVS.util.RunnableTask;

import java.util.Objects;

class ChartDataPopulateTask extends RunnableTask {

   final OptionsChartData owner;

   ChartDataPopulateTask(OptionsChartData owner)
   {
      Objects.requireNonNull(owner);
      this.owner = owner;
   }

   @Override
   protected void execute()
   {
      // populate
      owner.populate();
   }
}
