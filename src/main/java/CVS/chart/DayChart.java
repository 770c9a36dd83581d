/*
 * Loads a day series through the renderer factory and folds its bars into one stored bar per
 * calendar quarter, unless the registry supplied a parser, in which case loading is left to the
 * superclass. Bars are grouped in order by the key toBarTime gives, which is midnight on the first
 * day of the quarter in the shared server calendar.
 */
package CVS.chart;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.CalendarClock;
import CVS.util.MathUtil;

import java.util.Calendar;

public class DayChart extends ExcelSpreadBase {

  private RecordParser parser;

  public DayChart(SpreadDescriptor descriptor, DataSource2 rs, ChartSettings2 xc) {
    super(descriptor, rs, xc);
    // With a cached parser, prepareLoad defers to the superclass and appendRow hands each row to
    // the parser.
    parser = IntervalRegistry.getInstance().getCachedPage("day", (byte) 2);
  }

  @Override
  public void markDone() {
    // While the chart is started, markDone does nothing.
    if (isStarted()) return;
    super.markDone();
  }

  @Override
  protected void prepareLoad(ModeFlags cd) {
    if (parser != null) {
      super.prepareLoad(cd);
      return;
    }
    ChartFactoryHook factory = createRenderer();
    int dayFactor = 1;
    LookbackLimit dayFormat = ChartFactory.buildPeriod("day", dayFactor);
    SpreadDescriptor descriptor = new SpreadDescriptor("day", dayFactor, dayFormat, getSymbolInfo().getPeriod());
    descriptor.setLegBased(getSpreadSettings().isLegBased());
    AbstractChart p = factory.createChart(descriptor, getSymbolInfo().getDataSource(), cd, getInstrument());
    if (p == null) return;
    // If this chart has already finished, the temporary chart is released without reading its
    // bars.
    if (isFinished()) {
      p.markDone();
      return;
    }
    ObjectList all = new ObjectList(3);
    long last = 0;
    SeriesCollection bars = p.getBars();
    for (int i = 0; i < bars.size(); i++) {
      PriceBar point = bars.get(i);
      long ts = toBarTime(point.openInterest, point.status);
      // Example: bars on Jan 5, Feb 10 and Apr 2 give keys Jan 1, Jan 1 and Apr 1, so the first
      // two merge when the April bar arrives.
      if (ts != last) {
        if (all.size() > 0) {
          PriceBar dbar = aggregateBars(all.getView());
          dbar.status = 1;
          dbar.openInterest = toBarTime(dbar.openInterest, dbar.status);
          // Add the consolidated bar to the storage
          addToStorage(dbar);
          all.clear();
        }
        last = ts;
      }
      all.add(point);
    }
    // The last group is stored after the loop and keeps its final bar's status and openInterest.
    if (all.size() > 0) addToStorage(aggregateBars(all.getView()));
    all.release();
    p.markDone();
  }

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
    // Starts at index 1 because the first bar already seeded high, low and timestamp.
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
  public void appendRow(ObjectList bars, PriceBar point) {
    if (parser != null) {
      parser.parseRecord(bars, point);
    }
    point.flags = 1;
  }

  @Override
  public long toBarTime(long time, int status) {
    return toChartTime(time);
  }

  @Override
  public long toChartTime(long time) { // roll to the first day of the quarter
    CalendarClock cal = CalendarClock.getServerCalendar();
    cal.setTimeInMillis(time);
    // MONTH is zero-based, so dividing by 3 and multiplying back gives the quarter's first month:
    // May (4) becomes April (3).
    cal.setField(Calendar.MONTH, (cal.getField(Calendar.MONTH) / 3) * 3);
    cal.setField(Calendar.DAY_OF_MONTH, 1);
    cal.setField(Calendar.HOUR_OF_DAY, 0);
    cal.setField(Calendar.MINUTE, 0);
    cal.setField(Calendar.SECOND, 0);
    cal.setField(Calendar.MILLISECOND, 0);
    long rc = cal.getTimeInMillis();
    // The shared calendar is handed back with setServerCalendar after use.
    CalendarClock.setServerCalendar(cal);
    return rc;
  }
}
