/*
 * Runs a queued rebuild of a ChartStylePanel's row, as set up by that panel's setChart.
 */
package CVS.chart;

import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

class StylePanelRefresher extends RunnableTask {
      final ChartStylePanel owner;

      StylePanelRefresher(ChartStylePanel panel)
      {
              super();
              // Rejecting null here means execute never reads a null owner.
              if (panel == null)
                      throw new NullPointerException();
              this.owner = panel;
      }

      @Override
      public void execute() 
      {
          try
          {
              // Skips a panel released after queuing. Any exception from the rebuild is logged
              // here.
              if ( owner.disposed) return ;
              owner.beginUpdate();
          }
          catch(Throwable ex)
          {
              ErrorReporter.report(ex, getClass(), "Charts - style panel rebuild");
          }
      }

}
