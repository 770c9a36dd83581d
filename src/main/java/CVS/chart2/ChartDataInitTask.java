/*
 * Queued task whose execute runs the owner's init, loading the chart series before starting its
 * update throttling.
 */
package CVS.chart2;

import CVS.util.RunnableTask;

import java.util.Objects;

class ChartDataInitTask extends RunnableTask {

   final OptionsChartData owner;

   ChartDataInitTask(OptionsChartData owner)
   {
      Objects.requireNonNull(owner);
      this.owner = owner;
   }

   @Override
   protected void execute()
   {
      // init
      owner.init();
   }

}
