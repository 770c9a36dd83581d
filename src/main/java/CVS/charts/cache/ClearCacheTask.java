/*
 * Queued form of the chart cache wipe: when the context executes it, it calls
 * clearChartCacheFiles.
 */
package CVS.charts.cache;

import CVS.util.MonitorTask;

class ClearCacheTask extends MonitorTask {

   @Override
   protected void execute() {
      ChartCache.clearChartCacheFiles();
   }
}
