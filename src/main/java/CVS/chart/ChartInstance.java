/*
 * Wraps a chart loader and keeps the chart it was built for, logging creation and release with its
 * hash code.
 */
package CVS.chart;

import CVS.util.ConsoleLogger;

public class ChartInstance extends ChartLoader
{
  private AbstractChart chart;
  
  public ChartInstance (AbstractChart chart, ChartDescriptor chartDescription, DataSource2 dataSource, ChartSettings2 charSettings) {
    super(chartDescription, dataSource, charSettings);
    this.chart = chart;
    ConsoleLogger.println ("create instance " + hashCode());
  }

  @Override
  public void markDone() {
    // A started instance ignores markDone and keeps its chart.
    if (isStarted())
      return; 
    ConsoleLogger.println ("release instance " + hashCode());
    this.chart = null;
    super.markDone();
  }
}
