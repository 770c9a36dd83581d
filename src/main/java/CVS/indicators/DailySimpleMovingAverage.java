/*
 * Draws a simple moving average of a chosen price, computed on daily bars when the attached chart
 * is intraday. setDataSet registers a DsmaSessionListener on the chart and requests a one-day
 * series of the same contract into pendingRequest. computeComponentValue then maps each intraday
 * point to its daily point and runs the average there, or runs it on the chart itself when no
 * daily series exists. updateSmaOperation rebuilds the SimpleMovingAverage whenever the series
 * under it changes. getPriceValue picks the selected price per bar and caches it under "DVS1".
 */
package CVS.indicators;

import CVS.collections.ObjectListView;
import CVS.chart.AbstractChart;
import CVS.chart.AbstractChartController;
import CVS.chart.AbstractIndicator;
import CVS.chart.ChartFactory;
import CVS.chart.DataSource2;
import CVS.chart.PriceBar;
import CVS.chart.SeriesAccessor;
import CVS.chart.IndicatorGroup;
import CVS.chart.NamedItem;
import CVS.chart.ChartFactoryHook;
import CVS.chart.LookbackLimit;
import CVS.chart.ModeFlags;
import CVS.chart.ChartDescriptor;
import CVS.indicators2.SimpleMovingAverage;
import CVS.candle.pattern.BarFirstValue;
import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;
import CVS.candle.pattern.MedianPrice;
import CVS.candle.pattern.OhlcAverage;
import CVS.candle.pattern.TypicalPrice;
import CVS.contract.Contract;
import CVS.properties.PropertyFactory;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.util.Vector;

public class DailySimpleMovingAverage
    extends AbstractIndicator
{
  private ClosePrice closeSource;
  private LowPrice lowSource;
  private HighPrice highSource;
  private BarFirstValue openSource;
  private MedianPrice hlMidSource;
  private TypicalPrice hlcMidSource;
  private OhlcAverage hlcoMidSource;
  /**
   * Built for currentSeries and replaced by updateSmaOperation when the series in use changes.
   */
  private SimpleMovingAverage smaOperation;
  private AbstractChart pendingRequest;

  /**
   * The series the current smaOperation was built for, compared by reference to detect a switch
   * between the chart's own bars and the daily bars.
   */
  SeriesAccessor currentSeries;

  /**
   * Price source passed both when the average is built and on every compute call.
   */
  private DsmaPriceSource parameters = new DsmaPriceSource(this);
  /**
   * Module registered on the current data set; it must be removed from the old set before a
   * switch, as setDataSet and dispose both do.
   */
  private DsmaSessionListener listener;

  public DailySimpleMovingAverage()
  {
    this.setOverlay(true);
    this.setCategory(IndicatorGroup.AVERAGES);

    this.setType("DSMA");
    this.setDescription("Daily Simple Moving Average");

    this.listener = new DsmaSessionListener(this);

    this.addComponent("DSMA", "Lines");

    PropertyFactory factory = PropertyFactory.getInstance();
    Vector vector = new Vector(7);
    vector.addElement("Close");
    vector.addElement("Open");
    vector.addElement("High");
    vector.addElement("Low");
    vector.addElement("HL MidPoint");
    vector.addElement("HLC MidPoint");
    vector.addElement("HLCO MidPoint");
    // getPriceValue matches these exact spellings, so a renamed choice would fall through and
    // yield NaN.
    this.addProperty(factory.stringProperty("Price", "Close", vector.elements()));

    // Window length in bars, 10 by default, limited to 1 through 10000.
    this.addProperty(factory.intProperty("Length", 10, 1, 10000));

    this.addNamePart("Price");
    this.addNamePart("Length");

    this.setComponentProperty("DSMA", "Line Color", new Color(40, 255, 10));
    this.setComponentProperty("DSMA", "Line Width", Integer.valueOf(2));
    this.setComponentProperty("DSMA", "Line Style", "Continuous");
  }

  @Override
  public void dispose()
  {
    if (this.isDisposed())
    {
      return;
    }

    // The listener is detached while dataSet still refers to the chart it was added to.
    if (this.dataSet != null)
    {
      this.dataSet.removeModule(this.listener);
    }

    this.listener = null;

    this.cancelPendingRequest();

    this.highSource = null;
    this.lowSource = null;
    this.closeSource = null;
    this.openSource = null;
    this.hlMidSource = null;
    this.hlcMidSource = null;
    this.hlcoMidSource = null;

    this.smaOperation = null;
    this.currentSeries = null;
    super.dispose();
  }

  @Override
  protected void recalculate()
  {
    this.highSource = new HighPrice();
    this.lowSource = new LowPrice();
    this.closeSource = new ClosePrice();
    this.openSource = new BarFirstValue();
    this.hlMidSource = new MedianPrice();
    this.hlcMidSource = new TypicalPrice();
    this.hlcoMidSource = new OhlcAverage();
  }

  @Override
  public void setDataSet(AbstractChart chart)
  {
    // The listener leaves the old chart before super replaces dataSet; otherwise it would stay
    // attached to a chart this indicator no longer uses.
    if (this.dataSet != null)
    {
      this.dataSet.removeModule(this.listener);
    }

    super.setDataSet(chart);

    if (chart != null)
    {
      chart.addModule(this.listener);
    }

    // On the event thread the daily request runs on a DsmaDailyThread; elsewhere the old request
    // is cancelled and a new one is made inline.
    if (SwingUtils.isOnEventThread())
    {
      (new DsmaDailyThread(this, "Set Daily Chart in DSMA", chart)).start();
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
      this.pendingRequest.markDone();
      this.pendingRequest = null;
    }
  }

  final void requestDailyData(AbstractChart chart)
  {
    if (this.isDisposed())
    {
      return;
    }

    if (chart != null)
    {
      NamedItem period = chart.getSymbolInfo().getInstrument();
      // Only intraday periods get a daily series; a null period or one of day, week, month,
      // quarterly or yearly leaves pendingRequest unchanged.
      if (period != null &&
          !period.getName().equals("day") &&
          !period.getName().equals("week") &&
          !period.getName().equals("month") &&
          !period.getName().equals("quarterly") &&
          !period.getName().equals("yearly"))
      {
        // The chart must be an AbstractChartController; its contract's string form names the
        // symbol in a one-day descriptor, with the lookback built for day bars.
        Contract contract = ( (AbstractChartController) chart).getContract();
        LookbackLimit limit = ChartFactory.buildPeriod("day", 1);
        ChartDescriptor cd = new ChartDescriptor(contract.toString(), "day", 1,
            limit);
        ChartFactoryHook state = chart.createRenderer();

        if (cd != null)
        {
          this.pendingRequest = state.createChart(cd,
              new DataSource2(),
              ModeFlags.startOnly(),
              chart.getInstrument());
          // Cached averages are cleared so that points are recomputed against the daily series.
          this.reset();
        }
      }
    }
  }

  @Override
  protected double computeComponentValue(String name, Object value)
  {
    double ret = this.getValue(value, name);

    if (!Double.isNaN(ret))
    {
      return ret;
    }

    try
    {
      Object newValue = null;
      // Length is read on every miss, so a changed property takes effect for points not yet
      // cached.
      Integer length = (Integer) getProperty("Length").getValue();
      // Read once into a local, so the null check and the use see the same chart.
      AbstractChart pending = this.pendingRequest;

      if (pending != null)
      {
        PriceBar temp = (PriceBar) value;
        // The intraday point is mapped to the daily point by openInterest and status; if no daily
        // point matches, the result stays NaN and is cached as NaN.
        newValue = pending.getPointAtTime(temp.openInterest, temp.status);
        this.updateSmaOperation(pending);
        if (newValue != null)
        {
          ret = this.smaOperation.compute(newValue, this.parameters, length);
        }
      }
      else
      {
        AbstractChart chart = this.getDataSet();

        if (chart != null)
        {
          this.updateSmaOperation(chart);
          ret = this.smaOperation.compute(value, this.parameters, length);
        }
      }

      // The result is cached under the component name for this point, even when it is NaN.
      this.putValue(value, name, ret);
    }
    catch (Throwable e)
    {
      // Any failure is reported and the current result is returned without being cached.
      ErrorReporter.report(e, this.getClass(), "DSMA - compute component value");
    }
    return ret;
  }

  final double getPriceValue(Object value)
  {
    // DVS1 is a per-point cache slot for the selected price, kept apart from the DSMA component
    // value.
    double ret = this.getValue(value, "DVS1");

    if (Double.isNaN(ret))
    {
      String priceName = (String) this.getProperty("Price").getValue();

      if (priceName.equals("High"))
      {
        ret = this.highSource.value(value);
      }
      else if (priceName.equals("Low"))
      {
        ret = this.lowSource.value(value);
      }
      else if (priceName.equals("Open"))
      {
        ret = this.openSource.value(value);
      }
      else if (priceName.equals("Close"))
      {
        ret = this.closeSource.value(value);
      }
      else if (priceName.equals("HL MidPoint"))
      {
        ret = this.hlMidSource.value(value);
      }
      else if (priceName.equals("HLC MidPoint"))
      {
        ret = this.hlcMidSource.value(value);
      }
      else if (priceName.equals("HLCO MidPoint"))
      {
        ret = this.hlcoMidSource.value(value);
      }

      // An unrecognised price name leaves NaN, and that NaN is cached as well.
      this.putValue(value, "DVS1", ret);
    }
    return ret;
  }

  // Rebuilds the moving average only when the underlying series changes
  private void updateSmaOperation(AbstractChart chart)
  {
    try
    {
      SeriesAccessor series = chart.getStartTime();
      // Reference comparison: the same series object keeps the existing average instead of
      // building a new one.
      if (this.currentSeries != series)
      {
        this.currentSeries = series;
        this.smaOperation = new SimpleMovingAverage(this.parameters, series);
      }
    }
    catch (Throwable e)
    {
      // Failures are reported rather than thrown, so computation goes on with whatever average is
      // currently set.
      ErrorReporter.report(e, this.getClass(), "DSMA - set SMA operation");
    }
  }

  // Recomputes the trailing points that share the given point's trade count
  final void updateFromLastSession(PriceBar fromPoint)
  {
    try
    {
      int tradeCount = fromPoint.tradeCount;
      // getPointFor returns a list view of points for fromPoint, which the loop walks from its
      // last entry backwards.
      ObjectListView points = this.dataSet.getStartTime().
          getPointFor(fromPoint);
      // Holding the list's monitor keeps any writer that locks the same list from changing it
      // during the walk.
      synchronized (points.getList())
      {
        // The loop stops before index 0 and ends early at the first tradeCount that differs. With
        // counts 7,4,7,7 and fromPoint count 7, only indices 3 and 2 are updated.
        for (int i = points.size() - 1; i > 0; i--)
        {
          if ( ( (PriceBar) points.get(i)).tradeCount != tradeCount)
          {
            break;
          }
          this.updateAll(points.get(i));
        }
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, this.getClass(), "DSMA - update points from last session");
    }
  }
}
