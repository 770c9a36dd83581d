/*
 * Weekly chart source. prepareLoad compares the instrument type with the code of a one-day source
 * descriptor built at the data source's resolution, then either defers to the superclass or loads
 * that source chart and folds its bars into one stored bar per week key. Both time mappers take
 * the superclass result and move it to the week's lowest DAY_OF_WEEK through the shared server
 * calendar.
 */
package CVS.chart;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;

import java.util.Calendar;

/**
 * Chart that consolidates bars by week.
 * 
 */
public class WeekChart extends DayAlignedTask {

  private RecordParser parser;

  public WeekChart(ChartDescriptor descriptor, DataSource2 rs, ChartSettings2 xc) {
    super(descriptor, rs, xc);
    // The superclass path in prepareLoad is taken only when this parser is non-null and the types
    // match.
    parser = IntervalRegistry.getInstance().getCachedPage("week", (byte) 0);
  }

  @Override
  public void markDone() {
    if (isStarted()) return;
    super.markDone();
  }

  @Override
  protected void prepareLoad(ModeFlags od) {
    try {
      SeriesDescriptor p = getSymbolInfo();
      if (p == null) return;
      ChartDescriptor base = buildSourceDescriptor();
      String symbol1 = p.getInstrument().getType();
      // If buildSourceDescriptor returned null, base.getCode() throws and the catch at the end
      // reports it.
      String symbol2 = base.getCode();
      if (symbol1 == null || symbol2 == null) return;
      boolean ok = symbol1.equals(symbol2);
      IntervalRegistry resolver = IntervalRegistry.getInstance();
      // Different types load only if the registry reports them compatible, and then they always
      // take the aggregation path.
      if (!ok && !resolver.isCompatibleInterval(symbol1, symbol2)) return;
      if ((parser != null) && (ok)) {
        super.prepareLoad(od);
        return;
      } else {
        ChartFactoryHook factory = createRenderer();
        AbstractChart p2 = factory.createChart(base, getDataSource2(), od, getInstrument());
        if (p2 == null) return;
        // A finished chart releases the source chart without reading its bars.
        if (!isFinished()) {
          ObjectList all = new ObjectList(3);
          long last = 0;
          SeriesCollection bars = p2.getBars();
          for (int i = 0; i < bars.size(); i++) {
            PriceBar point = bars.get(i);
            long t = toBarTime(point.openInterest, point.status);
            // Example: bars on Tuesday and Thursday of one week share a key and merge; a bar in
            // the next week flushes them as one stored bar with status 1.
            if (t != last) {
              if (all.size() > 0) {
                PriceBar dbar = aggregateBars(all.getView());
                dbar.status = 1;
                dbar.openInterest = toBarTime(dbar.openInterest, dbar.status);
                // Add the consolidated bar to the storage
                addToStorage(dbar);
                all.clear();
              }
              last = t;
            }
            all.add(point);
          }
          // The final group is stored after the loop and keeps its last bar's status and
          // openInterest.
          if (all.size() > 0) addToStorage(aggregateBars(all.getView()));
          all.release();
          p2.markDone();
        } else {
          p2.markDone();
        }
      }
    } catch (Throwable e) {
      // Any Throwable is reported under Charts - init and swallowed; bars already stored stay.
      ErrorReporter.report(e, getClass(), "Charts - init");
    }
  }

  /**
   * Describes the source series at the data source's own resolution with a factor of 1; if any
   * step fails, it reports the failure and returns null.
   */
  private ChartDescriptor buildSourceDescriptor() {
    ChartDescriptor rc = null;
    try {
      String name = getChartSpec().getName();
      String base = getDataSource2().getXlsSource().getResolution();
      int days = 1;
      LookbackLimit sf = ChartFactory.buildPeriod(base, days);
      ContinuationSettings period = getSymbolInfo().getPeriod();
      rc = new ChartDescriptor(name, base, days, sf, period);
      rc.setLabel(getChartSpec().getLabel());
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "Charts - generateSourceDescriptor");
    }
    return rc;
  }

  /**
   * Opening values come from the first bar; closing price, volume, flags, status and openInterest
   * come from the last; every later non-null bar updates high and low through MathUtil and adds
   * its timestamp to the total.
   */
  private PriceBar aggregateBars(ObjectListView al) {
    if (al.size() == 0) return null;
    PriceBar result = createPoint();
    result.first = ((PriceBar) al.first()).first;
    result.last = ((PriceBar) al.last()).last;
    result.high = ((PriceBar) al.first()).high;
    result.low = ((PriceBar) al.first()).low;
    result.timestamp = ((PriceBar) al.first()).timestamp;
    result.flags = ((PriceBar) al.last()).flags;
    result.volume = ((PriceBar) al.last()).volume;
    result.prevSettlement = ((PriceBar) al.first()).prevSettlement;
    result.openInterest = ((PriceBar) al.last()).openInterest;
    result.status = ((PriceBar) al.last()).status;
    for (int i = 1; i < al.size(); i++) {
      PriceBar work = (PriceBar) al.get(i);
      if (work != null) {
        result.high = MathUtil.maxIgnoringNaN(new double[] { result.high, work.high });
        result.low = MathUtil.minIgnoringNaN(new double[] { result.low, work.low });
        result.timestamp += work.timestamp;
      }
    }
    return result;
  }

  @Override
  public long toChartTime(long time) {
    long rc = super.toChartTime(time);
    final CalendarClock cal = CalendarClock.getServerCalendar();
    cal.setTimeInMillis(rc);
    // Example: a Wednesday from the superclass moves to the day numbered getMinimum(DAY_OF_WEEK)
    // in the same calendar week.
    cal.setField(Calendar.DAY_OF_WEEK, cal.getMinimum(Calendar.DAY_OF_WEEK));
    rc = cal.getTimeInMillis();
    CalendarClock.setServerCalendar(cal);
    return rc;
  }

  @Override
  public long toBarTime(long time, int status) {
    long rc = super.toBarTime(time, status);
    final CalendarClock cal = CalendarClock.getServerCalendar();
    cal.setTimeInMillis(rc);
    cal.setField(Calendar.DAY_OF_WEEK, cal.getMinimum(Calendar.DAY_OF_WEEK));
    rc = cal.getTimeInMillis();
    CalendarClock.setServerCalendar(cal);
    return rc;
  }

  @Override
  public void appendRow(ObjectList bars, PriceBar point) {
    if (parser != null) {
      parser.parseRecord(bars, point);
    }
    // flags becomes 1 whether or not a parser handled the row.
    point.flags = 1;
  }

}
