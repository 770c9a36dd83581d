/*
 * Remembers the name for each indicator descriptor. On a miss it builds an indicator through
 * IndicatorRegistry, stores its name and releases the indicator back. An unknown descriptor
 * returns null and is not cached, so each repeat builds again.
 */
package CVS.excel.chart;

import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorRegistry;

import java.util.HashMap;

class TopicNameCache
{
  private HashMap cache;

  public TopicNameCache()
  {
    super();
    cache = new HashMap();
  }

  public void clearCache()
  {
    this.cache.clear();
    this.cache = null;
  }

  public String getIndicatorName(String rawIndicatorDescriptor)
  {
    String name = (String) this.cache.get(rawIndicatorDescriptor);
    if (name != null)
    {
      return name;
    }

    AbstractIndicator indicator = IndicatorRegistry.getInstance()
        .createFromDescription(rawIndicatorDescriptor);
    if (indicator == null)
    {
      return null;
    }
    name = indicator.getName();
    this.cache.put(rawIndicatorDescriptor, name);
    IndicatorRegistry.getInstance().releaseIndicator(indicator);
    return name;
  }
}
