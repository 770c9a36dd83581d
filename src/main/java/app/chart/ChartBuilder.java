/*
 * Converts a yield series into OHLC bars. Each point can become a one-price bar, or runs of
 * consecutive points sharing a week or a calendar month are grouped and aggregated into one bar.
 * The chart methods collect every group into a ResultList and call finish, which reverses the bar
 * order; the single-bar methods keep only the group starting at point zero. Each bar is stamped at
 * 15:30:00.000 on a point's date, using the calendar from CalendarClock.getServerCalendar and
 * passing it back through setServerCalendar afterwards. Errors are reported through ErrorReporter
 * rather than thrown.
 */
package app.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.BarField;
import CVS.quotes.PriceField2;
import CVS.quotes.TradingDateField;
import CVS.quotes.TradingStatus2;
import yieldcurve.YieldPoint;
import yieldcurve.YieldSeries;
import CVS.util.CalendarClock;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;

import java.util.Calendar;
import java.util.Iterator;

class ChartBuilder extends LifecycleObject {

    public ChartBuilder () {

    }

    /**
     * Guard so that a second release returns without calling the parent release again.
     */
    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        super.release();
    }

    /**
     * Builds a flat bar in which open, close, high and low all take the point's single yield.
     */
    private BarData toBar(YieldPoint pt) {
        BarData result = new BarData();
        result.setPrice(PriceField2.PRICE_OPEN, pt.getYield());
        result.setPrice(PriceField2.PRICE_CLOSE, pt.getYield());
        result.setPrice(PriceField2.PRICE_HIGH, pt.getYield());
        result.setPrice(PriceField2.PRICE_LOW, pt.getYield());
        CalendarClock ck = CalendarClock.getServerCalendar();
        ck.setField(Calendar.YEAR, pt.getYear());
        // The point's month is one-based while Calendar.MONTH is zero-based, hence the minus one:
        // month 3 is stored as 2.
        ck.setField(Calendar.MONTH, pt.getMonth() - 1);
        ck.setField(Calendar.DAY_OF_MONTH, pt.getDay());
        // All time fields are set explicitly, so every bar for the same date gets the same
        // timestamp whatever the calendar held from its previous use.
        ck.setField(Calendar.HOUR_OF_DAY, 15);
        ck.setField(Calendar.MINUTE, 30);
        ck.setField(Calendar.SECOND, 0);
        ck.setField(Calendar.MILLISECOND, 0);
        long time = ck.getTimeInMillis();
        DateTime dt = new DateTime(ck.getTimeInMillis());
        CalendarClock.setServerCalendar(ck);
        result.setTimestamp(BarField.TIMESTAMP, time);
        result.setTradingDate(TradingDateField.TRADING_DATE, dt);
        result.setStatus(TradingStatus2.SETTLED);
        return result;
    }

    /**
     * Merges a group into one bar: open comes from the view's first element, close from its last,
     * and high and low from a scan of all elements; the time comes from the last element's date.
     * For example, yields 2.0, 2.5 and 1.8 give open 2.0, close 1.8, high 2.5 and low 1.8. An
     * empty view yields a bar with zero prices, a zero timestamp, a null trading date and SETTLED
     * status.
     */
    private BarData aggregateBars(ObjectListView ls) {
        BarData result = new BarData();
        if (ls.size() > 0) {
            YieldPoint d1 = (YieldPoint) ls.first();
            YieldPoint d2 = (YieldPoint) ls.last();
            double o = d1.getYield();
            double c = d2.getYield();
            double h = o;
            double l = o;
            Iterator it = ls.iterator();
            while (it.hasNext()) {
                YieldPoint pt = (YieldPoint) it.next();
                // Double.compare orders NaN above every number, so a NaN yield later in the group
                // becomes the high and is never taken as the low.
                if (Double.compare(h, pt.getYield()) < 0) {
                    h = pt.getYield();
                }
                if (Double.compare(l, pt.getYield()) > 0) {
                    l = pt.getYield();
                }
            }
            result.setPrice(PriceField2.PRICE_OPEN, o);
            result.setPrice(PriceField2.PRICE_CLOSE, c);
            result.setPrice(PriceField2.PRICE_HIGH, h);
            result.setPrice(PriceField2.PRICE_LOW, l);
            CalendarClock ck = CalendarClock.getServerCalendar();
            ck.setField(Calendar.YEAR, d2.getYear());
            ck.setField(Calendar.MONTH, d2.getMonth() - 1);
            ck.setField(Calendar.DAY_OF_MONTH, d2.getDay());
            ck.setField(Calendar.HOUR_OF_DAY, 15);
            ck.setField(Calendar.MINUTE, 30);
            ck.setField(Calendar.SECOND, 0);
            ck.setField(Calendar.MILLISECOND, 0);
            long time = ck.getTimeInMillis();
            DateTime dt = new DateTime(ck.getTimeInMillis());
            CalendarClock.setServerCalendar(ck);
            result.setTimestamp(BarField.TIMESTAMP, time);
            result.setTradingDate(TradingDateField.TRADING_DATE, dt);
            result.setStatus(TradingStatus2.SETTLED);
        }
        return result;
    }

    // both dates are moved forward to their Saturday before the week numbers are compared
    private boolean sameWeek(YieldPoint p1, YieldPoint p2) {
        CalendarClock ck = CalendarClock.getServerCalendar();
        ck.setField(Calendar.YEAR, p1.getYear());
        ck.setField(Calendar.MONTH, p1.getMonth() - 1);
        ck.setField(Calendar.DAY_OF_MONTH, p1.getDay());
        // Takes at most six steps, since one of the next seven days is a Saturday. A Monday and
        // the Friday after it both reach the same Saturday and so compare equal.
        while (ck.getField(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
            ck.addToField(Calendar.DAY_OF_MONTH, 1);
        }
        int w1 = ck.getField(Calendar.WEEK_OF_YEAR);
        ck.setField(Calendar.YEAR, p2.getYear());
        ck.setField(Calendar.MONTH, p2.getMonth() - 1);
        ck.setField(Calendar.DAY_OF_MONTH, p2.getDay());
        while (ck.getField(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
            ck.addToField(Calendar.DAY_OF_MONTH, 1);
        }
        int w2 = ck.getField(Calendar.WEEK_OF_YEAR);
        // Both dates reuse one calendar, which is passed back only after the second week number is
        // read.
        CalendarClock.setServerCalendar(ck);
        return w1 == w2;
    }

    private boolean sameMonth(YieldPoint p1, YieldPoint p2) {
        return p1.getYear() == p2.getYear() && p1.getMonth() == p2.getMonth();
    }

    /**
     * Produces one bar per point, added in series order and then reversed by finish. A null series
     * gives null; if a point fails, the error is reported and the bars added so far are returned
     * without that final reverse.
     */
    public ResultList buildDailyChart(YieldSeries c) {
        if (c == null) {
            return null;
        }
        ResultList result = new ResultList();
        try {
            for (int i = 0; i < c.count(); i += 1) {
                YieldPoint pt = c.getPoint(i);
                result.add(toBar(pt));
            }
            result.finish();
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "DPY - build daily chart");
        }
        return result;
    }

    /**
     * Only the point at index zero is converted. A null series gives null, and a failure is
     * reported and also gives null.
     */
    public BarData buildDailyBar(YieldSeries c) {
        if (c == null) {
            return null;
        }
        BarData result = null;
        try {
            result = toBar(c.getPoint(0));
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "DPY - build daily bar");
        }
        return result;
    }

    /**
     * Groups consecutive points: each point is compared with the last one added to the current
     * group, and when their weeks differ the group is closed out before the point starts a new
     * one. For example, points from weeks A, A, B, A form three groups, because only neighbouring
     * points are compared.
     */
    public ResultList buildWeeklyChart(YieldSeries c) {
        if (c == null) {
            return null;
        }
        ResultList result = new ResultList();
        try {
            ObjectList weekly = new ObjectList();
            for (int i = 0; i < c.count(); i += 1) {
                YieldPoint pt = c.getPoint(i);
                if (weekly.size() > 0 && !sameWeek(pt, (YieldPoint) weekly.last())) {
                    // The group holds points in series order. Reversing it makes the last-read
                    // point the open and the first-read point the close in aggregateBars.
                    weekly.reverse();
                    result.add(aggregateBars(weekly.getView()));
                    weekly.clear();
                }
                weekly.add(pt);
            }
            // The final group is never followed by a differing point, so it is flushed here.
            if (weekly.size() > 0) {
                weekly.reverse();
                result.add(aggregateBars(weekly.getView()));
            }
            weekly.release();
            result.finish();
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "DPY - build weekly chart");
        }
        return result;
    }

    /**
     * Aggregates only the group that begins at point zero. The loop stops at the first week
     * change, and because the list was cleared the trailing block is then skipped; if no change
     * occurs, the trailing block aggregates the whole series. An empty series leaves the result
     * null.
     */
    public BarData buildWeeklyBar(YieldSeries c) {
        if (c == null) {
            return null;
        }
        BarData result = null;
        try {
            ObjectList weekly = new ObjectList();
            for (int i = 0; i < c.count(); i += 1) {
                YieldPoint pt = c.getPoint(i);
                if (weekly.size() > 0 && !sameWeek(pt, (YieldPoint) weekly.last())) {
                    weekly.reverse();
                    result = aggregateBars(weekly.getView());
                    weekly.clear();
                    break;
                }
                weekly.add(pt);
            }
            if (weekly.size() > 0) {
                weekly.reverse();
                result = aggregateBars(weekly.getView());
            }
            weekly.release();
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "DPY - build weekly bar");
        }
        return result;
    }

    /**
     * Uses the same grouping as buildWeeklyChart, but splits groups where the year or month
     * changes between neighbouring points.
     */
    public ResultList buildMonthlyChart(YieldSeries c) {
        if (c == null) {
            return null;
        }
        ResultList result = new ResultList();
        try {
            ObjectList monthly = new ObjectList();
            for (int i = 0; i < c.count(); i += 1) {
                YieldPoint pt = c.getPoint(i);
                if (monthly.size() > 0 && !sameMonth(pt, (YieldPoint) monthly.last())) {
                    monthly.reverse();
                    result.add(aggregateBars(monthly.getView()));
                    monthly.clear();
                }
                monthly.add(pt);
            }
            if (monthly.size() > 0) {
                monthly.reverse();
                result.add(aggregateBars(monthly.getView()));
            }
            monthly.release();
            result.finish();
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "DPY - build monthly chart");
        }
        return result;
    }

    /**
     * Same as buildWeeklyBar but split by calendar month, so only the month of point zero is
     * returned.
     */
    public BarData buildMonthlyBar(YieldSeries c) {
        if (c == null) {
            return null;
        }
        BarData result = null;
        try {
            ObjectList monthly = new ObjectList();
            for (int i = 0; i < c.count(); i += 1) {
                YieldPoint pt = c.getPoint(i);
                if (monthly.size() > 0 && !sameMonth(pt, (YieldPoint) monthly.last())) {
                    monthly.reverse();
                    result = aggregateBars(monthly.getView());
                    monthly.clear();
                    break;
                }
                monthly.add(pt);
            }
            if (monthly.size() > 0) {
                monthly.reverse();
                result = aggregateBars(monthly.getView());
            }
            monthly.release();
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "DPY - build monthly bar");
        }
        return result;
    }
}
