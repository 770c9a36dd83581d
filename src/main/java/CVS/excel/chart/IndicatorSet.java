/*
 * Holds the chart of one ChartEntry together with the indicators created on it. An indicator is
 * found by turning a descriptor into its name through a TopicNameCache and comparing that with
 * each indicator's cache name. Bar lookups go straight to the chart's point handler.
 */
package CVS.excel.chart;

import CVS.LifecycleObject;
import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.PriceBar;
import CVS.collections.ObjectList;

class IndicatorSet extends LifecycleObject
{
  private AbstractChart provider;
  private ObjectList indicators;
  private TopicNameCache nameCache;


  IndicatorSet(AbstractChart charPoints)
  {
    super();
    provider = charPoints;
    indicators = new ObjectList();
    nameCache = new TopicNameCache();
  }


  void addIndicator(AbstractIndicator indicator)
  {
    indicators.add(indicator);
  }
  
  
  AbstractIndicator findIndicator(String indicatorDescriptor)
  {
    String name = nameCache.getIndicatorName(indicatorDescriptor);
    for (AbstractIndicator indicator : (Iterable<AbstractIndicator>) indicators)
    {
      // Indicators with no cache or no cache name are skipped, and a descriptor that resolves to
      // null matches none.
      if (indicator.getCache() != null && indicator.getCache().getName() != null)
      {
        if (indicator.getCache().getName().equals(name))
        {
          return indicator;
        }
      }
    }

    return null;
  }
  
  
  PriceBar getPoint(int barIndex)
  {
    return provider.getPointHandler().getColumn(barIndex);
  }
  
  
  void updateIndicators(PriceBar source)
  {
    for(int i = 0; i < indicators.size(); i++)
    {
      if(indicators.get(i) != null)
      {
        ((AbstractIndicator)(indicators.get(i))).refreshAndNotify(source);
      }
    }
  }
  
  
  @Override
  public void release()
  {
    // Marks the chart done and empties the indicator list. The nameCache null check lets a later
    // release skip the cache.
    provider.markDone();
    indicators.clear();
    indicators.release();
    if (nameCache != null)
    {
      nameCache.clearCache();
      nameCache = null;
    }
  }
  
  
  AbstractChart getProvider()
  {
    return provider;
  }
}
