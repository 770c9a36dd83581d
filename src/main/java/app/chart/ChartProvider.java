/*
 * Serves chart and single-bar requests for a ParYield from yield data. The requested range is
 * turned into a day count, and the series for that count is taken from ChartCache or fetched
 * through YieldFetcher and cached. ChartBuilder then turns the series into daily, weekly or
 * monthly bars. Bar types other than DAILY, WEEKLY and MONTHLY give null, and any failure is
 * reported and gives null.
 */
package app.chart;

import CVS.LifecycleObject;
import CVS.contract.FutureMonthCode;
import CVS.y.yields.ParYield;
import CVS.quotes.BarType2;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.RangeUnit;
import CVS.quotes.RefreshMode;
import CVS.quotes.ReportBarReader;
import yieldcurve.YieldFetcher;
import yieldcurve.YieldSeries;
import CVS.util.ErrorReporter;

public class ChartProvider extends LifecycleObject {

    private ChartBuilder builder;

    private ChartCache cache;

    public ChartProvider () {
        builder = new ChartBuilder();
        cache = new ChartCache();
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        } else {
            cache.release(); builder.release();
        }
        super.release();
    }

    /**
     * Only b, type and s reach buildChart, with s read as a TIMESTAMP range.
     */
    public ReportBarReader requestChart(String id, ParYield b, BarType2 type, int c, long s, long e, RefreshMode r) {
        return buildChart(b, type, c, RangeUnit.TIMESTAMP, s);
    }

    /**
     * These overloads pass on only b, type, u and s; the other arguments do not change the result.
     */
    public ReportBarReader requestChart(String id, ParYield b, BarType2 type, int c, RangeUnit u, long s, RefreshMode r) {
        return buildChart(b, type, c, u, s);
    }

    public ReportBarReader requestChart(String id, ParYield b, BarType2 type, int c, RangeUnit u, long s, RefreshMode r, boolean a, boolean w, int p) {
        return buildChart(b, type, c, u, s);
    }

    public ReportBarReader requestChart(String id, ParYield b, BarType2 type, int c, RangeUnit u, long s, RefreshMode r, boolean a, int p, FutureMonthCode k, boolean w) {
        return buildChart(b, type, c, u, s);
    }

    /**
     * Like the chart overloads, each bar overload keeps only b, type, u and s.
     */
    public DailyBarRecord requestBar(ParYield b, BarType2 type, int c, RangeUnit u, long s, RefreshMode r, boolean a) {
        return buildBar(b, type, c, u, s);
    }

    public DailyBarRecord requestBar(ParYield b, BarType2 type, int c, RangeUnit u, long s, RefreshMode r, boolean a, boolean w, boolean x, int p) {
        return buildBar(b, type, c, u, s);
    }

    public DailyBarRecord requestBar(ParYield b, BarType2 type, int c, RangeUnit u, long s, RefreshMode r, boolean a, boolean w, int p, FutureMonthCode k, boolean x) {
        return buildBar(b, type, c, u, s);
    }

    // number of days to load: counts are used as they are, a timestamp gives the days since then
    private int barCount(RangeUnit u, long s) {
        if (u == null) {
            return 0;
        } else {
            if (u == RangeUnit.DAYS || u == RangeUnit.BARS || u == RangeUnit.SESSIONS) {
                return (int)s;
            } else if (u == RangeUnit.TIMESTAMP) {
                // Counts whole days elapsed plus one, with integer division truncating toward
                // zero. For example, s 36 hours ago gives 129600000 / 86400000 = 1, plus one = 2;
                // s three days in the future gives -3 + 1 = -2, which is clamped to 0.
                int count = (int) ((System.currentTimeMillis() - s) / (1000 * 60 * 60 * 24)) + 1;
                if (count < 0) {
                    count = 0;
                }
                return count;
            }
        }
        // Any other unit gives 0, which makes the caller fetch without a day count.
        return 0;
    }

    private ReportBarReader buildChart(ParYield b, BarType2 type, int c, RangeUnit u, long s) {
        ResultList result = null;
        try {
            if (type == BarType2.DAILY || type == BarType2.WEEKLY || type == BarType2.MONTHLY) {
                int period = barCount(u, s);
                // The cache key includes the day count, so requests that resolve to the same count
                // share one series.
                YieldSeries points = cache.get(b, period);
                if (points == null) {
                    YieldFetcher fetcher = YieldFetcher.getInstance();
                    // A count of 0 or less loads the series without a count. A null fetch result
                    // is not cached and leaves the result null.
                    points = period > 0 ? fetcher.fetchYield(b, period) : fetcher.fetchYield(b);
                    cache.put(b, period, points);
                }
                if (points != null) {
                    if (type == BarType2.DAILY) {
                        result = builder.buildDailyChart(points);
                    } else if (type == BarType2.WEEKLY) {
                        result = builder.buildWeeklyChart(points);
                    } else {
                        result = builder.buildMonthlyChart(points);
                    }
                }
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "DPY - request chart for "+b);
        }
        return result;
    }

    /**
     * Mirrors buildChart but asks the builder for one bar instead of a list.
     */
    private DailyBarRecord buildBar(ParYield b, BarType2 type, int c, RangeUnit u, long s) {

        BarData result = null;
        try {
            if (type == BarType2.DAILY || type == BarType2.WEEKLY || type == BarType2.MONTHLY) {
                int period = barCount(u, s);
                YieldSeries points = cache.get(b, period);
                if (points == null) {
                    YieldFetcher fetcher = YieldFetcher.getInstance();
                    points = period > 0 ? fetcher.fetchYield(b, period) : fetcher.fetchYield(b);
                    cache.put(b, period, points);
                }
                if (points != null) {
                    if (type == BarType2.DAILY) {
                        result = builder.buildDailyBar(points);
                    } else if (type == BarType2.WEEKLY) {
                        result = builder.buildWeeklyBar(points);
                    } else {
                        result = builder.buildMonthlyBar(points);
                    }
                }
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "DPY - request bar for "+b);
        }
        return result;
    }
}
