/*
 * Turns a forward-curve session into a price table with one row per delivery period and one column
 * per curve. Each curve becomes a list of Samples, one per point, keyed by a SeriesKey built from
 * the curve descriptor's security and resolved date. The sorted union of every point's period
 * supplies the rows. getValue joins a row's period with a column's samples at lookup time, and
 * release empties the three collections.
 */
package CVS.chart.export;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.Security;
import CVS.forwardcurve.CurveDescriptor;
import CVS.forwardcurve.CurvePoint;
import CVS.forwardcurve.CurveSeries;
import CVS.forwardcurve.ForwardCurveSession;
import CVS.util.CalendarClock;
import CVS.util.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class PriceMatrix extends LifecycleObject {
    private final Map series;
    private final int maxPoints;
    private final int seriesCount;
    private final List seriesKeys;
    private final List periods;

    public PriceMatrix(ForwardCurveSession session) {
        this.series = buildSeries(session.getCurves());
        // Keys are sorted by contract time through SeriesKey.compareTo, and the column indexes
        // used by getSeriesKey and getValue refer to this order.
        this.seriesKeys = new ArrayList(this.series.keySet());
        Collections.sort(this.seriesKeys);
        this.periods = collectPeriods(session.getCurves());
        // One row per period of any series, so a month that only some curves have gets its row too.
        // With no curves it is 0.
        this.maxPoints = this.periods.size();
        this.seriesCount = this.seriesKeys.size();
    }

    @Override
    public void release() {
        // A second call returns early, so the collections are cleared and the parent is released
        // only once.
        if (this.isReleased2()) {
            return;
        }

        this.series.clear();
        this.seriesKeys.clear();
        this.periods.clear();
        super.release();
    }

    private static Map buildSeries(ObjectListView curves) {
        List<CurveSeries> list = new ArrayList<>();
        for (CurveSeries curve : (Iterable<CurveSeries>) curves) {
            list.add(curve);
        }

        // SeriesKey does not override equals, so each curve gets its own map entry even when two
        // curves share security and date, and toMap sees no equal keys.
        return (Map) list.stream().collect(Collectors.toMap((curve) -> {
            CurveDescriptor descriptor = curve.getSeries();
            Security security = descriptor.getSecurity();
            DateTime time = descriptor.getDateSpec().resolveDate();
            return new SeriesKey(time, security);
        }, (curve) -> {
            ObjectListView points = curve.getPoints();
            List samples = new ArrayList();
            for (CurvePoint point : (Iterable<CurvePoint>) points) {
                samples.add(new Sample(periodOf(point.getTime()), point.getValue()));
            }

            return samples;
        }));
    }

    private static List collectPeriods(ObjectListView curves) {
        List<CurvePoint> list = new ArrayList<>();
        for (CurveSeries series : (Iterable<CurveSeries>) curves) {
            for (CurvePoint point : (Iterable<CurvePoint>) series.getPoints()) {
                list.add(point);
            }
        }

        // distinct() drops repeated periods by DeliveryPeriod.equals, and sorted() uses
        // DeliveryPeriod.compareTo.
        return (List) list.stream().map((point) -> periodOf(point.getTime())).distinct().sorted().collect(Collectors.toList());
    }

    private static DeliveryPeriod periodOf(long millis) {
        CalendarClock calendar = CalendarClock.getServerCalendar();
        calendar.setTimeInMillis(millis);
        // The month of the timestamp goes into the year field and the calendar year into the month
        // field. With compareChronologically this sorts by calendar year, then month, and toString
        // gives the short month name, a dash, then the year.
        int year = calendar.getField(Calendar.MONTH);
        int month = calendar.getField(Calendar.YEAR);
        String label = calendar.getShortMonthName(year);
        return new DeliveryPeriod(year, month, label);
    }

    public int getMaxPoints() {
        return this.maxPoints;
    }

    public int getSeriesCount() {
        return this.seriesCount;
    }

    SeriesKey getSeriesKey(int i) {
        return (SeriesKey) this.seriesKeys.get(i);
    }

    public Object getPeriod(int i) {
        // Indexes past the last period return null instead of throwing.
        if (i >= this.periods.size()) {
            return null;
        }

        return this.periods.get(i);
    }

    public double getValue(int row, int column) {
        DeliveryPeriod period = (DeliveryPeriod) this.periods.get(row);
        SeriesKey key = (SeriesKey) this.seriesKeys.get(column);
        List samples = (List) this.series.get(key);

        // Linear scan of the column's samples, where the first sample in the row's period wins.
        // NaN marks a period for which the curve has no point.
        for (int index = 0; index < samples.size(); ++index) {
            Sample sample = (Sample) samples.get(index);
            if (sample.getPeriod().equals(period)) {
                return sample.getValue();
            }
        }

        return Double.NaN;
    }
}
