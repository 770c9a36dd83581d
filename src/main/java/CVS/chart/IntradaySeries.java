/*
 * Keeps intraday bars aligned to m_intervalMinutes through the MinuteSet pool. Arrivals that fall
 * in the same interval are merged into the last stored bar, and short gaps are filled with empty
 * bars. On storing, prevSettlement and tradeCount carry forward from the previous bar. A bar with
 * flags 1 marks a session close: it bumps tradeCount and becomes the next bar's prevSettlement.
 * applyProperties recomputes those close flags from a quote's close time, rebuilds prevSettlement
 * from them and fills status backwards.
 */
package CVS.chart;

import CVS.chart.options.ChartOptions;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ExchangesData;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.schedule.SessionSchedule;
import CVS.schedule.TradingState;
import CVS.util.CalendarClock;

import java.util.Calendar;

public class IntradaySeries extends ExcelChartBase {
    /**
     * Performs the interval rounding for both time conversions; it is released in markDone unless
     * the series is started.
     */
    private MinuteSet m_pool = new MinuteSet();
    private int m_intervalMinutes;
    private RecordParser m_parser;
    
    public IntradaySeries(ChartDescriptor chartDescriptor, DataSource2 refSource, ChartSettings2 pses) {
        super(chartDescriptor, refSource, pses);
        m_intervalMinutes = chartDescriptor.resolve();
        m_parser = IntervalRegistry.getInstance().getCachedPage("intraday", (byte)0);
    }

    @Override
    public void markDone() {
        if (isStarted()) {
            return;
        } 
        m_pool.release();
        super.markDone();
    }
    
    @Override
    public PriceBar nextRow() {
        return new PriceBar();
    }
    
    @Override
    public void appendRow(ObjectList record, PriceBar b) {
        if (m_parser != null)
            m_parser.parseRecord(record, b);
    }

    @Override
    protected void addToStorage(PriceBar b) {
        // Key of the incoming bar, taken from its time held in openInterest.
        long ct = toChartTime(b.openInterest);
        PointStore pst = getBarStorage();
        SeriesCollection ol = pst.getBars();
        if (ol.size() > 0) {
            PriceBar last = ol.last();
            // same interval: merge into the last bar
            if (toChartTime(last.openInterest) == ct) {
                last.last = b.last;
                if (last.high < b.high) last.high = b.high;
                if (last.low > b.low) last.low = b.low;
                last.flags = b.flags;
                return;
            }
            // When passing a close-flagged bar, the new bar's prevSettlement becomes that bar's
            // last and tradeCount goes up by one, for example from 3 to 4.
            if (last.flags == 1 && b.flags != 1) {
                b.prevSettlement = last.last;
                b.tradeCount = last.tradeCount + 1;
            } else {
                b.prevSettlement = last.prevSettlement;
                b.tradeCount = last.tradeCount;
                // Gaps are filled only when the last stored bar has flags 0, so no empty bars are
                // inserted after a close-flagged bar.
                if (last.flags == 0) fillGaps(ct);
            }
        } else {
            b.tradeCount = 0;
            // For the first stored bar, prevSettlement defaults to its own open. It is replaced by
            // the quote's "ps" value when "psts" is earlier than the bar's time and "ps" is not
            // NaN.
            double ps = b.first;
            QuoteModel data = getDataSource();
            if (data != null) {
                long psts = data.getTimestamp("psts");
                if (psts < b.openInterest) {
                    double tmpps = data.getValueFor("ps");
                    if (!Double.isNaN(tmpps)) ps = tmpps;
                }
            }
            b.prevSettlement = ps;
        }
        pst.add(b);
    }

    @Override
    public long toBarTime(long ts, int basis) {
        return m_pool.stepBy(ts, m_intervalMinutes); 
    }

    @Override
    public long toChartTime(long ts) {
        return m_pool.stepBy(ts, m_intervalMinutes);
    }

    @Override
    public long getUpdateCounter() {
        // One interval in milliseconds: 15 minutes gives 900000.
        return 60000L * m_intervalMinutes;
    }
    
    @Override
    public long getPointTime(PriceBar b) {
        long ret = super.getPointTime(b);
        // This adjustment applies only with the debug overlay on, and to the last bar only while
        // auto-update is on. The time is aligned and then pushed forward by one period of the
        // chart descriptor; this class's toBarTime ignores the basis argument.
        if ((isAutoUpdate() || b != getBars().last()) && ChartOptions.isDebugOverlay()) {
            ret = toBarTime(ret, CalendarDayResolver.getInstance().getDayOfMonth(ret));
            ChartDescriptor ser = getSymbolInfo().getChartDescriptor();
            if (ser != null) ret += (long)(ser.resolve() * 60 * 1000);
        }
        return ret;
    }
    
    /**
     * Adds empty bars between the last stored bar and the given time,
     * skipping times at which trading is suspended.
     */
    private void fillGaps(long nextDate) {
        // Empty bars are added only when the gap exceeds one interval, the last bar is unflagged
        // and the gap is below maxGapFor. For example, with an interval of 300000, a last bar at 0
        // and the next at 1200000, bars are added at 300000, 600000 and 900000.
        long uct = getUpdateCounter();
        PointStore pst = getBarStorage();
        SeriesCollection ol = pst.getBars();
        if (ol.size() > 0) {
            PriceBar last = ol.last();
            long lastDate = toChartTime(last.openInterest);
            
            if (lastDate + uct < nextDate && last.flags == 0 && nextDate - lastDate < maxGapFor(nextDate)) {
                SessionSchedule ms;
                try {
                    ms = ExchangesData.getInstance().getIconFor(getDataSource().getUnderlying().getInstrument());
                } catch (Throwable e) {
                    // Any failure to find the schedule leaves it null, and then no times are
                    // skipped.
                    ms = null;
                }
                for (long ct = lastDate + uct; ct < nextDate; ct += uct) {
                    if (ms != null && 
                        ms.stateAt(ct) == TradingState.SUSPENDED) continue;
                    PriceBar b = createPoint();
                    // Filler bars carry the last bar's prevSettlement, status and tradeCount, so
                    // these running values continue unchanged across the gap.
                    b.openInterest = ct;
                    b.prevSettlement = last.prevSettlement;
                    b.status = last.status;
                    b.tradeCount = last.tradeCount;
                    pst.add(b);
                }
            }
        }
    }
    /**
     * 3600000 ms; DAY_OFFSET is 86400000 ms.
     */
    private static long HOUR_OFFSET = 60 * 60 * 1000;
    private static long DAY_OFFSET = 24 * HOUR_OFFSET;
    
    /**
     * Returns maximal allowed gap size in milliseconds for the
     * provided time.
     */
    private long maxGapFor(long ts) {
        SessionSchedule schedule = getDataCursor();
        // While the cursor reports trading at the target time, only gaps shorter than an hour are
        // filled; otherwise gaps shorter than a day are filled. A null cursor gives the day limit.
        if (schedule != null && schedule.stateAt(ts) == TradingState.TRADING) {
            return HOUR_OFFSET;
        }
        return DAY_OFFSET;
    }
    
    @Override
    protected void applyProperties(ObjectListView objectListView) {
        if (objectListView.size() == 0) return;
        QuoteModel qd = null;
        try {
            ChartDescriptor ser = getSymbolInfo().getChartDescriptor();
            Contract c = ContractFactory.getInstance().findContract(ser.getName());
            qd = ServerAPI.getInstance().getQuoteHandler().getQuote(c, BidAskMode.NO_BID_ASK);
        } catch (Throwable t) {
        }
        if (qd != null) {
            // The close time is the first positive of "clsts", "clts" and "psts".
            long ts = qd.getTimestamp("clsts");
            if (!qd.isPositive(ts)) ts = qd.getTimestamp("clts");
            if (!qd.isPositive(ts)) ts = qd.getTimestamp("psts");
            if (qd.isPositive(ts)) {
                long ut = m_intervalMinutes * 60 * 1000;
                CalendarDayResolver cid = CalendarDayResolver.getInstance();
                // mark the bar that contains the session close time
                for (int i = 0; i < objectListView.size() - 1; i++) {
                    PriceBar fi = (PriceBar)objectListView.get(i);
                    PriceBar si = (PriceBar)objectListView.get(i + 1);
                    
                    int fd = cid.getDayOfMonth(fi.openInterest);
                    int sd = cid.getDayOfMonth(si.openInterest);
                    // fiRounded is the close time of day placed on the first bar's day;
                    // fithRounded is that bar's time floored to the interval.
                    long fiRounded = combineDateAndTime(ts, fi.openInterest);
                    long fithRounded = fi.openInterest / ut * ut;
                    if (fd == sd) {
                        long sithRounded = si.openInterest / ut * ut;
                        // On the same day, the first bar is flagged only when it starts at or
                        // before the close and the next bar starts after it. With a 16:00 close
                        // and 30-minute bars, the 16:00 bar is flagged and the 15:30 bar is not.
                        // If the next bar is on another day, the first bar is flagged when it
                        // starts at or before the close.
                        if (fithRounded <= fiRounded && sithRounded > fiRounded) {
                            fi.flags = 1;
                            // The second bar is reset here and may be flagged on the next pass,
                            // when it becomes the first of the pair; with two or more bars, the
                            // final bar ends with 0.
                            si.flags = 0;
                        } else {
                            fi.flags = 0;
                            si.flags = 0;
                        }
                    } else if (fithRounded <= fiRounded) {
                            fi.flags = 1;
                            si.flags = 0;
                    } else {
                            fi.flags = 0;
                            si.flags = 0;
                    }
                    
                }
                double prevClose = Double.NaN;
                for (int i = 0; i < objectListView.size(); i++) {
                    PriceBar fi = (PriceBar)objectListView.get(i);
                    // Each bar gets the last price of the nearest flagged bar before it, or NaN
                    // before the first flag; a flagged bar takes the previous close, not its own.
                    fi.prevSettlement = prevClose;
                    if (fi.flags == 1) prevClose = fi.last;
                }
            }
        }
        CalendarDayResolver cid = CalendarDayResolver.getInstance();
        // Walking backwards, each bar's status becomes the day value of the nearest flagged bar at
        // or after it; bars after the last flag take the final bar's day value.
        int lastType = cid.getDayOfMonth(((PriceBar)objectListView.last()).openInterest);
        for (int i = objectListView.size() - 1; i >=  0; i--) {
            PriceBar fi = (PriceBar)objectListView.get(i);
            if (fi.flags == 1) lastType = cid.getDayOfMonth(fi.openInterest);
            fi.status = lastType;
        }
    }
    
    /**
     * Returns the day of {@code time} with the time of day taken from {@code date}.
     */
    private long combineDateAndTime(long date, long time) {
        CalendarClock dc = CalendarClock.getServerCalendar();
        dc.setTimeInMillis(date);
        // Reads the hour, minute and second of date, whatever the variable names say, and writes
        // them onto time; milliseconds stay from time. For example, a 16:00:00 close and
        // 09:30:15.500 on the 5th give 16:00:00.500 on the 5th.
        int dayofmonth = dc.getField(Calendar.HOUR_OF_DAY);
        int month = dc.getField(Calendar.MINUTE);
        int year = dc.getField(Calendar.SECOND);
        dc.setTimeInMillis(time);
        dc.setField(Calendar.HOUR_OF_DAY, dayofmonth);
        dc.setField(Calendar.MINUTE, month);
        dc.setField(Calendar.SECOND, year);
        long ret = dc.getTimeInMillis();
        CalendarClock.setServerCalendar(dc);
        return ret;
    }

}
