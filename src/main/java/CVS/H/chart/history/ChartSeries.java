/*
 * Holds a stored chart as a list of BarRecord objects, plus its symbol, bar period and period
 * multiplier, and serves them through the bar reader interface. One constructor converts a live
 * chart's price bars into records, maps flags to a trading status and derives a trading date. The
 * other assembles a series from parts already decoded and adds the given records as they are. The
 * bar that was current at build time is kept apart for getCurrentBar(), and release() frees the
 * bar list once.
 */
package CVS.H.chart.history;

import CVS.LifecycleObject;
import CVS.chart.AbstractChart;
import CVS.chart.ChartLoader;
import CVS.chart.PriceBar;
import CVS.chart.SeriesCollection;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.quotes.BarField;
import CVS.quotes.BarType2;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.DelayField;
import CVS.quotes.PriceField2;
import CVS.quotes.ReportBarReader;
import CVS.quotes.TradingDateField;
import CVS.quotes.TradingStatus2;
import CVS.util.CalendarClock;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;

import java.util.Calendar;

/**
 * Bar series of a stored chart.
 */
public class ChartSeries extends LifecycleObject implements ReportBarReader
{
  private ObjectList bars;
  private Contract symbol;
  private BarType2 period;
  private int periodMultiplier;
  private DailyBarRecord currentBar;

  /**
   * constructor, copying the bars of a chart
   */
  public ChartSeries(AbstractChart chart,
                     PriceBar currentPriceBar)
  {
    // Symbol, period and multiplier are set only from a ChartLoader; for any other chart they stay
    // null, null and 0. A type string other than the four handled here also leaves period null.
    if (chart instanceof ChartLoader)
    {
      ChartLoader chartLoader = (ChartLoader) chart;
      symbol = chartLoader.getContract();
      periodMultiplier = chartLoader.getChartSpec().getRange();
      String period2 = chartLoader.getChartSpec().getType();
      if (period2.equals("day"))
      {
        period = BarType2.DAILY;
      }
      else if (period2.equals("week"))
      {
        period = BarType2.WEEKLY;
      }
      else if (period2.equals("month"))
      {
        period = BarType2.MONTHLY;
      }
      else if (period2.equals("intraday"))
      {
        period = BarType2.MINUTELLY;
      }
    }
    SeriesCollection collection = chart.getBars();
    // Sized to the source count up front; records are appended in the chart's order, so a record's
    // index matches its bar's index.
    bars = new ObjectList(collection.size());
    try
    {
      for (int i = 0; i < collection.size(); i++)
      {
        PriceBar bar = collection.get(i);
        BarRecord record = new BarRecord();
        // Flag values other than 0, 1 and 2 keep the record's default TRADING status.
        if (bar.flags == 0)
        {
          record.setStatus(TradingStatus2.TRADING);
        }
        else if (bar.flags == 1)
        {
          record.setStatus(TradingStatus2.SETTLED);
        }
        else if (bar.flags == 2)
        {
          record.setStatus(TradingStatus2.SUSPENDED);
        }

        // A positive status is taken as a day of month. The clock starts at the bar timestamp and
        // steps forward one day at a time until the day matches; for example, a bar stamped on the
        // 30th with status 2 gets midnight of the 2nd of the following month.
        if (bar.status > 0)
        {
          // move forward to the bar's trading day and clear the time of day
          CalendarClock calendarClock = CalendarClock.getServerCalendar();
          calendarClock.setTimeInMillis(bar.timestamp);
          while (calendarClock.getField(Calendar.DAY_OF_MONTH) != bar.status)
          {
            calendarClock.addToField(Calendar.DAY_OF_MONTH, 1);
          }

          calendarClock.setField(Calendar.HOUR_OF_DAY, 0);
          calendarClock.setField(Calendar.MINUTE, 0);
          calendarClock.setField(Calendar.SECOND, 0);
          calendarClock.setField(Calendar.MILLISECOND, 0);

          DateTime date = new DateTime(calendarClock.getTimeInMillis());
          record.setObject(TradingDateField.TRADING_DATE, date);
          CalendarClock.setServerCalendar(calendarClock);
        }
        record.setLong(BarField.TIMESTAMP, bar.timestamp);
        record.setLong(BarField.VOLUME, bar.volume);
        record.setLong(BarField.COUNT, bar.tradeCount);
        record.setDouble(PriceField2.PRICE_OPEN, bar.first);
        record.setDouble(PriceField2.PRICE_CLOSE, bar.last);
        record.setDouble(PriceField2.PRICE_HIGH, bar.high);
        record.setDouble(PriceField2.PRICE_LOW, bar.low);

        bars.add(record);
        // Identity comparison: the record becomes current only if this exact PriceBar object was
        // passed in.
        if (bar == currentPriceBar)
        {
          currentBar = record;
        }
      }
    }
    catch (Throwable e)
    {
      // Any failure stops the loop and is reported. Bars converted before it stay in the series,
      // and the rest are left out.
      ErrorReporter.report(e, getClass(), "TAG - build chart data");
    }
  }

  /**
   * constructor, from stored parts
   */
  public ChartSeries(Contract symbol,
                     BarType2 period,
                     int periodMultiplier,
                     ObjectListView bars,
                     BarRecord currentBar)
  {

    this.symbol = symbol;
    this.period = period;
    this.periodMultiplier = periodMultiplier;
    this.currentBar = currentBar;

    if (bars != null)
    {
      // copy
      synchronized (bars.getList())
      {
        // The source list's lock is held for the whole copy, so other code that locks that list
        // cannot change it while it is iterated.
        this.bars = new ObjectList(bars.size());
        for (BarRecord bar : (Iterable<BarRecord>) bars)
        {
          this.bars.add(bar);
        }
      }
    }
    else
    {
      // A null bar view gives an empty list rather than a null one, so getBarCount() returns 0 and
      // release() still has a list to free.
      this.bars = new ObjectList(0);
    }
  }

  @Override
  public void release()
  {
    if (isReleased2())
    {
      return;
    }
    bars.release();
    super.release();
  }

  public Contract getSymbol()
  {
    return symbol;
  }

  public BarType2 getPeriod()
  {
    return period;
  }

  public int getMultiplier()
  {
    return periodMultiplier;
  }

  @Override
  public int getBarCount()
  {
    return bars.size();
  }

  @Override
  public DailyBarRecord getBarRecord(int barIndex)
  {
    // Entries are stored as Object and cast back; barIndex must lie in 0 to getBarCount() - 1.
    return (DailyBarRecord) bars.get(barIndex);
  }

  @Override
  public int getDelayedCount(DelayField field)
  {
    // Stored series report no delayed bars.
    return 0;
  }

  /**
   * Return the record of the bar that was current when the series was built.
   */
  public DailyBarRecord getCurrentBar()
  {
    return currentBar;
  }
}
