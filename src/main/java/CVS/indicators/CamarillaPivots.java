/*
 * Draws Camarilla pivot levels as nine overlay lines: a central pivot plus four resistance and
 * four support levels, each an offset from a reference bar's close. When the attached chart is
 * intraday, setDataSet requests a one-day series of the same symbol and keeps it in
 * pendingRequest. getSourceBar then takes the reference bar from that daily series, or from the
 * chart itself when no daily series exists. computeComponentValue fills all nine values for a
 * point on the first miss and serves later components from the cache. A new daily request or a
 * change of the session property calls reset, so cached levels are worked out again.
 */
package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.DataSource2;
import CVS.chart.IndicatorGroup;
import CVS.chart.NamedItem;
import CVS.chart.PriceBar;
import CVS.chart.SeriesAccessor;
import CVS.chart.SeriesDescriptor;
import CVS.chart.ChartFactoryHook;
import CVS.chart.ModeFlags;
import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.util.SwingUtils;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.Vector;

public class CamarillaPivots
    extends AbstractIndicator
{
  /**
   * Price extractors created by recalculate; computePivotValues reads close, low and high through
   * them, so recalculate must have run before any value is computed.
   */
  private ClosePrice closeSource;
  private LowPrice lowSource;
  private HighPrice highSource;

  /**
   * Daily chart requested for an intraday data set, or null when none was requested or it was
   * cancelled; getSourceBar reads it and cancelPendingRequest marks it done.
   */
  private AbstractChart pendingRequest;
  /**
   * True when the property selects "Last Session"; getSourceBar then resolves every point to the
   * same reference bar instead of the bar before it.
   */
  private boolean lastSessionOnly;

  public CamarillaPivots()
  {
    this.setOverlay(true);
    this.setCategory(IndicatorGroup.CHANNELS);

    this.setType("CPVP");
    this.setDescription("Camarilla Pivot Point");

    // Component names are also the cache keys used by getValue and putValue, so they must match
    // the strings written in computePivotValues.
    this.addComponent("CPVP", "Lines"); // 0
    this.addComponent("R1", "Lines"); // 1
    this.addComponent("S1", "Lines"); // 2
    this.addComponent("R2", "Lines"); // 3
    this.addComponent("S2", "Lines"); // 4
    this.addComponent("R3", "Lines"); // 5
    this.addComponent("S3", "Lines"); // 6
    this.addComponent("R4", "Lines"); // 7
    this.addComponent("S4", "Lines"); // 8

    PropertyFactory factory = PropertyFactory.getInstance();
    Vector options = new Vector(2);
    options.addElement("All Sessions");
    options.addElement("Last Session");
    this.addProperty(factory.stringProperty("Compute values for",
                                            "All Sessions",
                                            options.elements()));
    options.clear();

    this.setComponentProperty("CPVP", "Line Color", new Color(255, 255, 255));
    this.setComponentProperty("CPVP", "Line Width", Integer.valueOf(3));
    this.setComponentProperty("CPVP", "Line Style", "Interrupted");

    this.setComponentProperty("R1", "Line Color", new Color(255, 102, 102));
    this.setComponentProperty("R1", "Line Width", Integer.valueOf(2));
    this.setComponentProperty("R1", "Line Style", "Continuous");

    this.setComponentProperty("R2", "Line Color", new Color(255, 0, 51));
    this.setComponentProperty("R2", "Line Width", Integer.valueOf(2));
    this.setComponentProperty("R2", "Line Style", "Continuous");

    this.setComponentProperty("R3", "Line Color", new Color(255, 0, 25));
    this.setComponentProperty("R3", "Line Width", Integer.valueOf(2));
    this.setComponentProperty("R3", "Line Style", "Continuous");

    this.setComponentProperty("R4", "Line Color", new Color(255, 0, 0));
    this.setComponentProperty("R4", "Line Width", Integer.valueOf(2));
    this.setComponentProperty("R4", "Line Style", "Continuous");

    this.setComponentProperty("S1", "Line Color", new Color(102, 204, 255));
    this.setComponentProperty("S1", "Line Width", Integer.valueOf(2));
    this.setComponentProperty("S1", "Line Style", "Continuous");

    this.setComponentProperty("S2", "Line Color", new Color(0, 102, 204));
    this.setComponentProperty("S2", "Line Width", Integer.valueOf(1));
    this.setComponentProperty("S2", "Line Style", "Continuous");

    this.setComponentProperty("S3", "Line Color", new Color(0, 51, 204));
    this.setComponentProperty("S3", "Line Width", Integer.valueOf(1));
    this.setComponentProperty("S3", "Line Style", "Continuous");

    this.setComponentProperty("S4", "Line Color", new Color(0, 0, 204));
    this.setComponentProperty("S4", "Line Width", Integer.valueOf(1));
    this.setComponentProperty("S4", "Line Style", "Continuous");

    // The outer R3/S3 and R4/S4 lines start hidden but are still computed and cached with the
    // other levels.
    this.setVisible("R3", false);
    this.setVisible("S3", false);

    this.setVisible("R4", false);
    this.setVisible("S4", false);
  }

  @Override
  public void dispose()
  {
    // Repeat calls return here; otherwise the pending daily chart is marked done before the base
    // class tears the indicator down.
    if (this.isDisposed())
    {
      return;
    }

    this.cancelPendingRequest();
    super.dispose();
  }

  @Override
  protected void recalculate()
  {
    this.closeSource = new ClosePrice();
    this.highSource = new HighPrice();
    this.lowSource = new LowPrice();
  }

  @Override
  public void setDataSet(AbstractChart chart)
  {
    super.setDataSet(chart);

    // On the event thread the daily request is handed to a CamarillaDailyThread, so the chart is
    // not created on the UI thread; on other threads the old request is cancelled and a new one is
    // made inline.
    if (SwingUtils.isOnEventThread())
    {
      (new CamarillaDailyThread(this, "Set Daily Chart in CPVP", chart)).start();
    }
    else
    {
      this.cancelPendingRequest();
      this.requestDailyData(chart);
    }
  }

  final void cancelPendingRequest()
  {
    if (this.pendingRequest != null)
    {
      // markDone is called before the reference is dropped, so the replaced daily chart is told it
      // is finished rather than just forgotten.
      this.pendingRequest.markDone();
      this.pendingRequest = null;
    }
  }

  final void requestDailyData(AbstractChart chart)
  {
    // A late request that arrives after dispose stops here and creates no chart.
    if (this.isDisposed())
    {
      return;
    }

    if (chart != null)
    {
      NamedItem period = chart.getSymbolInfo().getInstrument();
      // Only intraday periods need a daily series: a null period, or one named day, week, month,
      // quarterly or yearly, leaves pendingRequest unchanged, and getSourceBar then uses the
      // chart's own bars.
      if (period != null &&
          !period.getName().equals("day") &&
          !period.getName().equals("week") &&
          !period.getName().equals("month") &&
          !period.getName().equals("quarterly") &&
          !period.getName().equals("yearly"))
      {
        XmlNode xml = SeriesDescriptor.toXml(chart.getSymbolInfo());

        if (xml != null)
        {
          // The symbol's XML description has its resolution forced to one day and is parsed back,
          // so the new descriptor names the same symbol at daily bars.
          xml.setAttribute("resRange", "1");
          xml.setAttribute("resType", "day");

          SeriesDescriptor desc = SeriesDescriptor.fromXml(xml);
          if (desc != null)
          {
            ChartFactoryHook state = chart.createRenderer();
            if (desc.getChartDescriptor() != null)
            {
              this.pendingRequest = state.createChart(desc.getChartDescriptor(),
                  new DataSource2(),
                  ModeFlags.startOnly(),
                  chart.getInstrument());
              // Cached levels are cleared because values computed from intraday bars before the
              // daily chart existed would differ.
              this.reset();
            }
          }
        }
      }
    }
  }

  @Override
  protected double computeComponentValue(String name, Object value)
  {
    // A cached level is returned at once; NaN marks a point whose levels are not yet computed.
    double ret = this.getValue(value, name);

    if (!Double.isNaN(ret))
    {
      return ret;
    }

    // One miss fills all nine components at once; if no source bar exists, nothing is stored and
    // the second lookup gives the same unset result.
    this.computePivotValues(value);

    return this.getValue(value, name);
  }

  private void computePivotValues(Object obj)
  {
    Object value = this.getSourceBar(obj);
    if (value == null)
    {
      return;
    }

    double close = this.closeSource.value(value);
    double low = this.lowSource.value(value);
    double high = this.highSource.value(value);
    // The pivot is the mean of close, high and low; every other level is close plus or minus 1.1
    // times the range divided by 12, 6, 4 or 2. With close 100, high 110 and low 98, 1.1 times the
    // range is 13.2. That gives R1/S1 101.1/98.9, R2/S2 102.2/97.8, R3/S3 103.3/96.7, R4/S4
    // 106.6/93.4 and CPVP about 102.67.
    double cpvp = (close + high + low) / 3;
    double r1 = close + (1.1 * (high - low) / 12);
    double s1 = close - (1.1 * (high - low) / 12);
    double r2 = close + (1.1 * (high - low) / 6);
    double s2 = close - ((1.1 * (high - low)) / 6);
    double r3 = close + (1.1 * (high - low) / 4);
    double s3 = close - (1.1 * (high - low)) / 4;
    double r4 = close + (1.1 * (high - low) / 2);
    double s4 = close - (1.1 * (high - low)) / 2;

    // The values come from the source bar but are cached under the requesting point, so later
    // lookups for that point hit the cache.
    this.putValue(obj, "CPVP", cpvp);
    this.putValue(obj, "R1", r1);
    this.putValue(obj, "S1", s1);
    this.putValue(obj, "R2", r2);
    this.putValue(obj, "S2", s2);
    this.putValue(obj, "R3", r3);
    this.putValue(obj, "S3", s3);
    this.putValue(obj, "R4", r4);
    this.putValue(obj, "S4", s4);
  }

  // Returns the bar preceding the given point, taken from the daily series when one is loaded
  private Object getSourceBar(Object value)
  {
    Object ret = null;
    AbstractChart dataSet = this.getDataSet();

    if (dataSet == null)
    {
      return ret;
    }

    SeriesAccessor series = null;

    if (this.lastSessionOnly)
    {
      // The field is read once into a local, so the check and the use see the same chart even if
      // another thread replaces or clears the field.
      AbstractChart pending = this.pendingRequest;
      if (pending != null)
      {
        dataSet = pending;
      }
      // In last-session mode the point is replaced by whatever getStartTime().getFirst() returns,
      // so every point resolves to the same reference bar and shows identical levels.
      value = dataSet.getStartTime().getFirst();
    }
    else
    {
      AbstractChart chart = this.pendingRequest;
      if (chart != null)
      {
        PriceBar current = (PriceBar) value;
        // The intraday bar is matched to a daily point through its openInterest and status fields,
        // and the rest of the lookup runs on the daily series.
        value = chart.getPointAtTime(current.openInterest, current.status);
        dataSet = chart;
      }
    }

    series = dataSet.getStartTime();
    if (series != null)
    {
      // Offset -1 takes the entry before the matched one, so the levels come from the previous bar
      // rather than from the bar being drawn.
      ret = series.getRawValue(value, -1);
    }

    return ret;
  }

  @Override
  protected void onPropertyChanged(Property property)
  {
    if (property.getName().equals("Compute values for"))
    {
      // reset drops the cached levels, since they depend on the chosen mode; the base class is
      // then told of the change as well.
      this.lastSessionOnly = property.getValue().equals("Last Session");
      this.reset();
    }
    super.onPropertyChanged(property);
  }
}
