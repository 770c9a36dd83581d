/*
 * Draws Donchian channels as overlay lines: the highest high and lowest low over Period bars, plus
 * their midpoint. recalculate builds HighestHigh and LowestLow over the data set's series. Each
 * band getter caches its result per point, and the middle band reuses both bands. By default the
 * window ends at the previous bar, so the current bar's own extremes do not move the channel.
 */
package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.SeriesAccessor;
import CVS.chart.IndicatorGroup;
import CVS.candle.pattern.HighestHigh;
import CVS.candle.pattern.LowestLow;
import CVS.properties.PropertyFactory;

import java.awt.Color;

public class DonchianChannels
    extends AbstractIndicator
{
  private HighestHigh upperBandSource;
  private LowestLow lowerBandSource;

  public DonchianChannels()
  {
    this.setOverlay(true);
    this.setCategory(IndicatorGroup.CHANNELS);

    this.setType("DC");
    this.setDescription("Donchian Channels");

    this.addComponent("Upper Band", "Lines"); // 0
    this.addComponent("Lower Band", "Lines"); // 1
    // "Midle Band" is the component name and the cache key used throughout, so every call must use
    // this exact spelling.
    this.addComponent("Midle Band", "Lines"); // 2

    PropertyFactory factory = PropertyFactory.getInstance();
    this.addProperty(factory.intProperty("Period", 20, 1, 10000));

    // When false, the bands are measured up to the bar before the one being drawn.
    this.addProperty(factory.boolProperty("Include Current Bar", false));

    this.addNamePart("Period");
    this.addNamePart("Include Current Bar");

    this.setComponentProperty("Upper Band", "Line Color", Color.BLUE);
    this.setComponentProperty("Upper Band", "Line Width", Integer.valueOf(1));
    this.setComponentProperty("Upper Band", "Line Style", "Continuous");
    this.setComponentProperty("Midle Band", "Line Color", Color.RED);
    this.setComponentProperty("Midle Band", "Line Width", Integer.valueOf(1));
    this.setComponentProperty("Midle Band", "Line Style", "Continuous");
    this.setComponentProperty("Lower Band", "Line Color", Color.BLUE);
    this.setComponentProperty("Lower Band", "Line Width", Integer.valueOf(1));
    this.setComponentProperty("Lower Band", "Line Style", "Continuous");
  }

  @Override
  protected double computeComponentValue(String name, Object value)
  {

    double ret = Double.NaN;
    Integer period = (Integer) this.getProperty("Period").getValue();
    Boolean includeCurrentBar = (Boolean) this.getProperty(
        "Include Current Bar").getValue();

    // Each name is checked on its own; an unknown name returns NaN.
    if (name.equals("Upper Band"))
    {
      ret = this.getUpperBand(value, period.intValue(), includeCurrentBar.
                              booleanValue());
    }

    if (name.equals("Lower Band"))
    {
      ret = this.getLowerBand(value, period.intValue(), includeCurrentBar.
                              booleanValue());
    }

    if (name.equals("Midle Band"))
    {
      ret = this.getMiddleBand(value, period.intValue(), includeCurrentBar.
                               booleanValue());
    }

    return ret;
  }

  @Override
  protected void recalculate()
  {
    // Without a data set the previous band sources are kept.
    AbstractChart dataSet = this.getDataSet();
    if (dataSet == null)
    {
      return;
    }

    SeriesAccessor chart = dataSet.getStartTime();
    this.upperBandSource = new HighestHigh(chart);
    this.lowerBandSource = new LowestLow(chart);
  }

  // Highest high over the period, ending at the previous bar unless the current one is included
  private double getUpperBand(Object value, int fPeriod,
                              boolean includeCurrentBar)
  {
    double ret = this.getValue(value, "Upper Band");
    Object newValue = value;

    // Any exception is swallowed and the cached value or NaN is returned, with nothing stored for
    // the point.
    try
    {
      if (Double.isNaN(ret))
      {
        if (!includeCurrentBar)
        {
          // Offset -1 moves the end of the window one bar back, but the result is still stored
          // under the original point.
          newValue = this.dataSet.getStartTime().getRawValue(value, -1);
        }

        ret = this.upperBandSource.getHighest(newValue, fPeriod);
        this.putValue(value, "Upper Band", ret);

      }
    }
    catch (Exception e)
    {}

    return ret;
  }

  // Lowest low over the period, ending at the previous bar unless the current one is included
  private double getLowerBand(Object value, int fPeriod,
                              boolean includeCurrentBar)
  {
    double ret = this.getValue(value, "Lower Band");
    Object newValue = value;

    try
    {
      if (Double.isNaN(ret))
      {
        if (!includeCurrentBar)
        {
          // Same shift as the upper band: the window ends one bar back, and the result is stored
          // under the original point.
          newValue = this.dataSet.getStartTime().getRawValue(value, -1);
        }

        ret = this.lowerBandSource.getLowest(newValue, fPeriod);
        this.putValue(value, "Lower Band", ret);

      }
    }
    catch (Exception e)
    {}

    return ret;
  }

  private double getMiddleBand(Object value, int fPeriod,
                               boolean includeCurrentBar)
  {
    double ret = this.getValue(value, "Midle Band");
    try
    {
      if (Double.isNaN(ret))
      {
        // Midpoint of the two bands, served from their caches when present; an upper band of 120
        // and a lower band of 100 give 110.
        ret = (this.getUpperBand(value, fPeriod, includeCurrentBar) +
               this.getLowerBand(value, fPeriod, includeCurrentBar)) / 2;
        this.putValue(value, "Midle Band", ret);

      }
    }
    catch (Exception e)
    {}

    return ret;
  }

}
