/*
 * Ties one chart to all ChartRequests that share its chart name. The requests sit in a ChartQueue,
 * and an EntryListener registered on the chart turns each data change into pushValues, which
 * passes the whole queue to the ValueListener. removeTopic unregisters the listener and releases
 * the IndicatorSet once the queue is empty. ChartManager then removes the entry and disposes it.
 */
package CVS.excel.chart;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.PriceBar;

class ChartEntry
{
  IndicatorSet indicatorSet;
  private ChartQueue settings;
  private EntryListener listener;
  private ValueListener valueListener; 


  ChartEntry(ChartRequest request, AbstractChart chartPoints, ValueListener listener)
  {
    super();
    this.valueListener = listener;
    this.listener = new EntryListener(this);
    indicatorSet = new IndicatorSet(chartPoints);
    settings = new ChartQueue();
    settings.add(request);
    chartPoints.addModule(this.listener);
  }
  

  void updateTopic(ChartRequest request)
  {
    settings.add(request);
  }
  
  
  /**
   * The raw request goes to the queue's addRawRequest, and teardown happens only if the queue is
   * empty afterwards.
   */
  void removeTopic(String raw_request)
  {
    settings.addRawRequest(raw_request);
    if (settings.isEmpty())
    {
      indicatorSet.getProvider().removeModule(listener);
      indicatorSet.release();
    }
  }
  
  
  boolean isUnused()
  {
    return settings.isEmpty();
  }
  
  
  void addIndicator(AbstractIndicator indicator)
  {
    indicatorSet.addIndicator(indicator);
  }
  
  
  AbstractIndicator findIndicator(String indicatorDescriptor)
  {
    return indicatorSet.findIndicator(indicatorDescriptor);
  }
  
  
  PriceBar getPoint(int barIndex)
  {
    return indicatorSet.getPoint(barIndex);
  }


  AbstractChart getProvider()
  {
    return indicatorSet.getProvider();
  }


  final void pushValues()
  {
    valueListener.onTopicsChanged(settings.getQueue());
  }


  public void dispose()
  {
    indicatorSet.release();
    listener = null;
    settings.dispose();
    valueListener = null;
  }
}
