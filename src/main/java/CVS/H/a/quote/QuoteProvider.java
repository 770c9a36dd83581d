/*
 * Replays market data for one contract as a backtest quote. The constructor seeds the open, high,
 * low and last fields (and settlement when a settled bar appears) from minute bars up to the start
 * time. loadNextBatch builds each QuoteBatch from the previous one, starting from null. It uses
 * tick trades from the historical API, synthetic bars, or chart OHLC bars, chosen by the "Data
 * Feed" parameter. pushBatch applies a batch trade by trade through applyTrade, which moves the
 * session state, bumps the shared updateId, advances the ProgressTracker and notifies listeners. A
 * volatile flag lets pause and resume hold pushBatch.
 */
package CVS.H.a.quote;

import CVS.chart.ChartDescriptor;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ExchangesData;
import CVS.contract.TimeOffsets;
import CVS.quotes.BarField;
import CVS.quotes.BarType2;
import CVS.quotes.BidAskMode;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.HistoricalApi;
import CVS.quotes.PriceData;
import CVS.quotes.PriceField;
import CVS.quotes.PriceField2;
import CVS.quotes.QuoteModel;
import CVS.quotes.RefreshMode;
import CVS.quotes.ReportBarReader;
import CVS.quotes.ServerAPI;
import CVS.quotes.StringSet;
import CVS.quotes.TradeSetSelection;
import CVS.quotes.TradingStatus2;
import CVS.schedule.SessionHours;
import CVS.schedule.SessionSchedule;
import CVS.schedule.TimeOfDay;
import CVS.algo.AlgoLogger;
import CVS.algo.BacktestParams;
import CVS.algo.ProgressListener;
import CVS.algo.ProgressSource;
import CVS.util.CalendarClock;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.util.Calendar;
import java.util.Date;

import qst.trading.params.ValueDate;
import qst.trading.params.ValueText;

/**
 * Customized model of market data stored locally in memory.
 * Updated with simulated updates which are prepared from API or historical data.
 */
public class QuoteProvider extends QuoteModel implements ProgressSource {

    /**
     * The background QuoteUpdater is created by initKeyMappings and dropped by initSizeMapping or
     * release. Each access is under synchronized(this).
     */
    private QuoteUpdater updater2;
    private BacktestParams params;
    private AlgoLogger logger;
    private ProgressTracker progress;
    /**
     * Length in ms of the next tick-by-tick window. After each tick batch, adjustChunkRange keeps
     * it between 10 minutes and one hour.
     */
    private long chunkRange;
    /**
     * Set only when the first tick window returns no trades from the server. Later empty tick
     * windows then fall back to its synthetic bars.
     */
    private ChartBarBuilder synthesizer;
    /**
     * Written by pause and resume and polled inside pushBatch, so it is volatile to make a change
     * on one thread visible on the pushing thread.
     */
    private volatile boolean paused;
    /**
     * Incremented by each applied trade and published as the "tdid" size field, which getTradeId
     * reads back.
     */
    private long updateId;

    public QuoteProvider(Contract instr, BacktestParams s, AlgoLogger logger) {
        super(instr);
        this.logger = logger;
        this.params = s;
        // 1000 * 60 * 60 = 3,600,000 ms, one hour, which is also the largest value
        // adjustChunkRange allows.
        this.chunkRange = 1000 * 60 * 60;
        this.paused = false;
        // The tracker reads the same "Start Time" and "Stop Time" parameters, so progress is
        // measured over the same span that the batches cover.
        this.progress = new ProgressTracker(this, s);
        // initQuote catches every Throwable and reports it, so the constructor completes even when
        // the history request fails.
        this.initQuote(s);
    }

    @Override
    public void release() {
        // Makes a second release a no-op.
        if (isReleased2())
            return;
        // Locks the same monitor as initKeyMappings and initSizeMapping, so the updater cannot be
        // started while it is being torn down.
        synchronized (this) {
            if (updater2 != null) {
                updater2.terminate();
                updater2 = null;
            }
        }
        if (synthesizer != null) {
            synthesizer.release();
        }
        progress.release();
        // Once params is null, loadNextBatch returns null, so no further batches are loaded after
        // release.
        this.params = null;
        this.logger = null;
        super.release();
    }

    private void initQuote(BacktestParams s) {
        try {
            this.updateId = 0;
            // "tdid" is created here with value 0, so applyTrade and getTradeId always find that
            // size field.
            this.addSize("tdid");
            this.getSize("tdid").setValue(this.updateId);
            ValueDate startTime = (ValueDate) s.getValue(s.findParam("Start Time"));
            ReportBarReader bars = null;
            try {
                // request from the historical API values to fill the quote with plausible values
                Contract instr = this.getUnderlying();
                // Takes the session hours in force before the start time, which supply the open
                // time used to locate the seed day.
                SessionHours schedule = ExchangesData.getInstance().getIconFor(instr.getInstrument()).scheduleBefore(startTime.value().getTime());
                TimeOfDay open = schedule.getOpen();
                schedule.getClose();
                CalendarClock calendar = CalendarClock.getServerCalendar();
                calendar.setTime(startTime.value());
                // if the start happened before the instrument starts trading during a day
                // then move one day backward in the past
                int hour = calendar.getField(Calendar.HOUR_OF_DAY);
                int minute = calendar.getField(Calendar.MINUTE);
                if (hour < open.getHour() || hour == open.getHour() && minute < open.getMinute()) {
                    calendar.addToField(Calendar.DATE, -1);
                }
                // move back to the most recent calendar day where the market has open/close times
                int field = calendar.getField(Calendar.DAY_OF_WEEK);
                // Overnight sessions step back over Friday and Saturday, other sessions over
                // Saturday and Sunday. For example, a day-session start on a Sunday lands on
                // Friday, and an overnight start on a Saturday lands on Thursday.
                if (schedule.isOvernight()) {
                    while (field == Calendar.SATURDAY || field == Calendar.FRIDAY) {
                        calendar.addToField(Calendar.DATE, -1);
                        field = calendar.getField(Calendar.DAY_OF_WEEK);
                    }
                } else {
                    while (field == Calendar.SATURDAY || field == Calendar.SUNDAY) {
                        calendar.addToField(Calendar.DATE, -1);
                        field = calendar.getField(Calendar.DAY_OF_WEEK);
                    }
                }
                // set official time of the day when the market starts trading (open time)
                calendar.setField(Calendar.HOUR_OF_DAY, open.getHour());
                calendar.setField(Calendar.MINUTE, open.getMinute());
                calendar.setField(Calendar.SECOND, 0);
                calendar.setField(Calendar.MILLISECOND, 0);
                // currentTime is the session open on the chosen day. Both ends of the request are
                // shifted by the contract's offset difference for their own moment.
                long currentTime = calendar.getTimeInMillis();
                long startRange = currentTime + TimeOffsets.offsetDifferenceForContract(currentTime, instr);
                long time = startTime.value().getTime();
                long stopRange = time + TimeOffsets.offsetDifferenceForContract(time, instr);
                // request the already existing history up to the start time
                logger.log("Quote - start date: " + startTime);
                logger.log("Quote - fetch chart in range: " + new DateTime(currentTime) + " - " + new DateTime(startTime.value().getTime()));
                CalendarClock.setServerCalendar(calendar);
                HistoricalApi oracle = ServerAPI.getInstance().getCustomerHandler();
                // Requests one-minute bars from the session open up to the start time.
                bars = oracle.requestChart(oracle.getLabel(this.getUnderlying()), this.getUnderlying(), BarType2.MINUTELLY, 1, startRange, stopRange, RefreshMode.REALTIME);
            } catch (Throwable e) {
                ErrorReporter.report(e, this.getClass(), "Charts Data Provider - request data");
            }
            if (bars != null) {
                // discover the range of values from recent one day history
                double startPrice = Double.NaN;
                double finalPrice = Double.NaN;
                double highestPrice = Double.NaN;
                double lowestPrice = Double.NaN;
                long startTimeMillis = 0;
                long finalTimeMillis = 0;
                long highestTimeMillis = 0;
                long lowestTimeMillis = 0;
                boolean final_settled = false;
                // Bars later than the start time end the scan. Inside each bar the order is open,
                // high, low, close, so the start price is the first open (or close) and the final
                // price is the last close. Example: bars (10, 12, 9, 11) and (11, 13, 10, 12) give
                // op 10, hg 13, lw 9 and ls 12.
                for (int n = 0; n < bars.getBarCount(); n++) {
                    DailyBarRecord bar = bars.getBarRecord(n);
                    long timestamp = bar.getBarLong(BarField.TIMESTAMP);
                    if (timestamp > startTime.value().getTime())
                        break;
                    double openPrice = bar.getPrice(PriceField2.PRICE_OPEN);
                    double closePrice = bar.getPrice(PriceField2.PRICE_CLOSE);
                    double toppPrice = bar.getPrice(PriceField2.PRICE_HIGH);
                    double bottPrice = bar.getPrice(PriceField2.PRICE_LOW);
                    if (!Double.isNaN(openPrice)) {
                        if (Double.isNaN(startPrice)) {
                            startPrice = openPrice;
                            startTimeMillis = timestamp;
                        }
                        if (Double.isNaN(highestPrice) || Double.compare(highestPrice, openPrice) < 0) {
                            highestPrice = openPrice;
                            highestTimeMillis = timestamp;
                        }
                        if (Double.isNaN(lowestPrice) || Double.compare(lowestPrice, openPrice) > 0) {
                            lowestPrice = openPrice;
                            lowestTimeMillis = timestamp;
                        }
                        finalPrice = openPrice;
                        finalTimeMillis = timestamp;
                    }
                    if (!Double.isNaN(toppPrice)) {
                        if (Double.isNaN(highestPrice) || Double.compare(highestPrice, toppPrice) < 0) {
                            highestPrice = toppPrice;
                            highestTimeMillis = timestamp;
                        }
                    }
                    if (!Double.isNaN(bottPrice)) {
                        if (Double.isNaN(lowestPrice) || Double.compare(lowestPrice, bottPrice) > 0) {
                            lowestPrice = bottPrice;
                            lowestTimeMillis = timestamp;
                        }
                    }
                    if (!Double.isNaN(closePrice)) {
                        if (Double.isNaN(startPrice)) {
                            startPrice = closePrice;
                            startTimeMillis = timestamp;
                        }
                        if (Double.isNaN(highestPrice) || Double.compare(highestPrice, closePrice) < 0) {
                            highestPrice = closePrice;
                            highestTimeMillis = timestamp;
                        }
                        if (Double.isNaN(lowestPrice) || Double.compare(lowestPrice, closePrice) > 0) {
                            lowestPrice = closePrice;
                            lowestTimeMillis = timestamp;
                        }
                        finalPrice = closePrice;
                        finalTimeMillis = timestamp;
                    }
                    TradingStatus2 ts = bar.getTradingStatus();
                    // A settled bar is counted and then ends the scan, and its price is also
                    // stored as the settlement below.
                    if (ts == TradingStatus2.SETTLED) {
                        final_settled = true;
                        break;
                    }
                }
                // store last used values to the quote data set
                if (!Double.isNaN(startPrice)) {
                    this.getField("op").setValue(startPrice);
                    this.getTimestampField("opts").setTimestamp(startTimeMillis);
                }
                if (!Double.isNaN(highestPrice)) {
                    this.getField("hg").setValue(highestPrice);
                    this.getTimestampField("hgts").setTimestamp(highestTimeMillis);
                }
                if (!Double.isNaN(lowestPrice)) {
                    this.getField("lw").setValue(lowestPrice);
                    this.getTimestampField("lwts").setTimestamp(lowestTimeMillis);
                }
                if (!Double.isNaN(finalPrice)) {
                    this.getField("ls").setValue(finalPrice);
                    this.getTimestampField("lsts").setTimestamp(finalTimeMillis);
                    // "st" is seeded only when the scan stopped on a SETTLED bar, with the same
                    // price and time as the last price.
                    if (final_settled) {
                        this.getField("st").setValue(finalPrice);
                        this.getTimestampField("stts").setTimestamp(finalTimeMillis);
                    }
                }
            }
            logger.log("Quote - inited: " + this.toString());
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "TAG - init the quote");
        }
    }

    /**
     * Starts at most one updater thread. Repeated calls while one exists do nothing, and it is
     * given the params field that release later clears.
     */
    public void initKeyMappings() {
        synchronized (this) {
            if (updater2 == null) {
                // generate updates in a separate thread during simulation
                updater2 = new QuoteUpdater(this, params);
                updater2.start();
            }
        }
    }

    /**
     * Stops and forgets the updater, so a later initKeyMappings starts a fresh one.
     */
    public void initSizeMapping() {
        synchronized (this) {
            if (updater2 != null) {
                updater2.terminate();
                updater2 = null;
            }
        }
    }

    /**
     * Loads the next tick window, from the minute-rounded start time (or 1 s after the previous
     * batch's end) for chunkRange ms, capped at the stop time. It returns null once the window
     * would start after the stop time, or on any error.
     */
    private QuoteBatch loadTickBatch(BacktestParams s, QuoteBatch previous) {
        try {
            long startTime = ((ValueDate) s.getValue(s.findParam("Start Time"))).value().getTime();
            // Rounds down to the whole minute, for example 10:15:42.500 becomes 10:15:00.000. The
            // stop time is not rounded.
            startTime = startTime / (1000 * 60) * (1000 * 60);
            long stopTime = ((ValueDate) s.getValue(s.findParam("Stop Time"))).value().getTime();
            long fromTime = 0;
            long toTime = 0;
            if (previous != null) {
                // The previous toTime is the timestamp of its last tick, so the next window starts
                // 1 s later. Example: a previous end of 11:00:00 gives a start of 11:00:01.
                fromTime = previous.getToTime() + 1000;
                // finish loading when reached the last updates in history
                if (fromTime > stopTime)
                    return null;
            } else
                fromTime = startTime;
            // note that the process will never finish unless this time is progressing forward
            toTime = fromTime + chunkRange;
            toTime = Math.min(toTime, stopTime);
            // Batch numbers count from 0 and increase by one per batch. They only appear in log
            // lines and in the batch itself.
            int nr = (previous == null) ? 0 : previous.getIndex() + 1;
            logger.log("==========================================================================");
            logger.log("Quote [" + nr + "] - load from: " + new DateTime(fromTime) + ", to: " + new DateTime(toTime));
            // attempt to get the trades from the historical server - the ideal case for fully tick by tick updates
            ObjectList curr = fetchTrades(fromTime, toTime, nr);
            if (curr.size() > 0) {
                logger.log("Quote [" + nr + "] - received: " + curr.size() + ", from: " + new DateTime(((PriceBar) curr.first()).timestamp) + ", to: " + new DateTime(((PriceBar) curr.last()).timestamp));
            } else {
                logger.log("Quote [" + nr + "] - received: " + curr.size());
                // when absent read existing updates continuously from bar chart history API at time frame
                if (previous == null) {
                    // prepare the data set with bars
                    this.synthesizer = new ChartBarBuilder(this.getUnderlying(), startTime, stopTime, logger);
                }
                if (this.synthesizer != null) {
                    // generate synthetic updates when no ticks at server
                    curr.release();
                    curr = this.synthesizer.getBars(fromTime, toTime);
                    if (curr.size() > 0) {
                        logger.log("Quote [" + nr + "] - synth: " + curr.size() + ", from: " + new DateTime(((PriceBar) curr.first()).timestamp) + ", to: " + new DateTime(((PriceBar) curr.last()).timestamp));
                    } else {
                        logger.log("Quote [" + nr + "] - synth: " + curr.size());
                    }
                }
            }
            // Both the server and the synthetic paths feed the same adaptive window size.
            this.chunkRange = adjustChunkRange(this.chunkRange, fromTime, toTime, curr.getView());
            // The batch end becomes the last delivered timestamp, so the next window continues
            // right after it. An empty batch keeps the window end.
            toTime = curr.size() > 0 ? ((PriceBar) curr.last()).timestamp : toTime;
            QuoteBatch upd = new QuoteBatch(this, nr, fromTime, toTime, curr.getView());
            // The batch has already copied the entries into its own list, so the working list can
            // be released here.
            curr.release();
            return upd;
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "TAG - load tick-by-tick updates batch");
        }
        return null;
    }

    /**
     * Loads chart bars from the start time (or 1 s after the previous batch's last bar) up to the
     * stop time in a single window. Unlike the tick path, the start time is not rounded to a
     * minute. A further call returns null once that next start passes the stop time.
     */
    private QuoteBatch loadBarBatch(BacktestParams s, QuoteBatch previous) {
        try {
            long startTime = ((ValueDate) s.getValue(s.findParam("Start Time"))).value().getTime();
            long stopTime = ((ValueDate) s.getValue(s.findParam("Stop Time"))).value().getTime();
            long fromTime = 0;
            long toTime = 0;
            if (previous != null) {
                fromTime = previous.getToTime() + 1000;
                // finish loading when reached the last updates in history
                if (fromTime > stopTime)
                    return null;
            } else
                fromTime = startTime;
            toTime = stopTime;
            int nr = (previous == null) ? 0 : previous.getIndex() + 1;
            logger.log("==========================================================================");
            logger.log("Quote [" + nr + "] - load from: " + new DateTime(fromTime) + ", to: " + new DateTime(toTime));
            // attempt to get the bars from the historical chart server
            ObjectList curr = loadTradesFromChart(fromTime, toTime, s.getResolution(), nr);
            if (curr.size() > 0) {
                logger.log("Quote [" + nr + "] - received: " + curr.size() + ", from: " + new DateTime(((PriceBar) curr.first()).timestamp) + ", to: " + new DateTime(((PriceBar) curr.last()).timestamp));
            } else {
                logger.log("Quote [" + nr + "] - received: " + curr.size());
            }
            // Example: bars ending at 15:59 with stop 16:00 give toTime 15:59, so the next call
            // asks for 15:59:01 to 16:00.
            toTime = curr.size() > 0 ? ((PriceBar) curr.last()).timestamp : toTime;
            QuoteBatch upd = new QuoteBatch(this, nr, fromTime, toTime, curr.getView());
            curr.release();
            return upd;
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "TAG - load bar-by-bar updates batch");
        }
        return null;
    }

    /**
     * Package-visible entry point for the replay loop. Pass null for the first batch and the last
     * returned batch afterwards. It returns null after release, at the end of data, or on error.
     */
    QuoteBatch loadNextBatch(QuoteBatch previous) {
        BacktestParams s = this.params;
        if (s == null)
            return null;
        // get the trades and update the quote with values from data batches
        // continuously emulates updates until reach the stop time
        if ("Tick-By-Tick".equals(((ValueText)s.getValue(s.findParam("Data Feed"))).value()))
            return this.loadTickBatch(s, previous);
        else
            return this.loadBarBatch(s, previous);
    }

    /**
     * Turns each chart bar into four PriceBar entries with the same timestamp: open, the high and
     * low in a chosen order, then close. An unknown chart code yields an empty list.
     */
    private ObjectList loadTradesFromChart(long startTime, long stopTime, ChartDescriptor chart, int nr) {
        ObjectList bars = new ObjectList();
        int size = chart.resolve();
        BarType2 type = ChartDescriptor.toChartType(chart.getCode());
        if (type != null) {
            ChartHistory chart1 = new ChartHistory(this.getUnderlying(), type, size, new Date(startTime), new Date(stopTime), this.logger);
            for (int n = 0; n < chart1.getBarCount(); n++) {
                DailyBarRecord bar = chart1.getBarRecord(n);
                PriceBar item1 = new PriceBar();
                item1.source = BarSource.FROM_CHART;
                item1.price = bar.getPrice(PriceField2.PRICE_OPEN);
                item1.timestamp = bar.getBarLong(BarField.TIMESTAMP);
                item1.type = BarType.LAST;
                bars.add(item1);
                PriceBar item2 = new PriceBar();
                item2.source = BarSource.FROM_CHART;
                item2.price = bar.getPrice(PriceField2.PRICE_HIGH);
                item2.timestamp = bar.getBarLong(BarField.TIMESTAMP);
                item2.type = BarType.LAST;
                PriceBar item3 = new PriceBar();
                item3.source = BarSource.FROM_CHART;
                item3.price = bar.getPrice(PriceField2.PRICE_LOW);
                item3.timestamp = bar.getBarLong(BarField.TIMESTAMP);
                item3.type = BarType.LAST;
                double distHigh = item2.price - item1.price;
                double distLow = item1.price - item3.price;
                // Example: open 100, high 101, low 96 gives distHigh 1 and distLow 4, so the order
                // is 101 then 96. With high 103 and low 99 the order is 99 then 103. A tie takes
                // the low first.
                if (Double.compare(distHigh, distLow) < 0) {
                    // low at the end when the open is closer to high than to low
                    bars.add(item2);
                    bars.add(item3);
                } else {
                    // high at the end when the open is closer to low than to high
                    bars.add(item3);
                    bars.add(item2);
                }
                PriceBar item4 = new PriceBar();
                item4.source = BarSource.FROM_CHART;
                item4.price = bar.getPrice(PriceField2.PRICE_CLOSE);
                item4.timestamp = bar.getBarLong(BarField.TIMESTAMP);
                TradingStatus2 ts = bar.getTradingStatus();
                // The close of a settled bar becomes a SETTLEMENT entry, which applyTrade treats
                // as the end of the session.
                if (ts == TradingStatus2.SETTLED) {
                    item4.type = BarType.SETTLEMENT;
                } else {
                    item4.type = BarType.LAST;
                }
                bars.add(item4);
            }
            chart1.release();
        }
        return bars;
    }

    /**
     * Pages trades backwards from stopTime, using the last element's tradingDay of each page as
     * the next upper bound, and collects at most 50,000 before retrying. It returns the result
     * oldest first.
     */
    private ObjectList fetchTrades(long startTime, long stopTime, int nr) {
        int REQUEST_SIZE = 10000;
        int FINAL_SIZE = REQUEST_SIZE * 5;
        ObjectList trades = new ObjectList();
        long dateFrom = startTime;
        long dateTo = stopTime;
        long interval = stopTime - startTime;
        boolean stop = false;
        HistoricalApi oracle = ServerAPI.getInstance().getCustomerHandler();
        do {
            trades.clear();
            // pull trades from the server until reach the upper range
            while (dateFrom < dateTo && trades.size() < FINAL_SIZE) {
                ObjectList portion = oracle.requestTrades(oracle.getLabel(this.getUnderlying()), this.getUnderlying(), dateFrom, dateTo, TradeSetSelection.LAST_TRADES_IN_SET);
                if (portion.size() == 0) {
                    portion.release();
                    // An empty page means no more data, and the trades gathered so far are kept.
                    stop = true;
                    break;
                }
                long startDay = ((PriceData) portion.first()).tradingDay;
                int delFrom = -1;
                // check if the remaining part of previous set has items at the same time moment
                for (int n = trades.size() - 1; n >= 0; n--) {
                    PriceBar item = (PriceBar) trades.get(n);
                    if (item.timestamp == startDay)
                        delFrom = n;
                    else
                        break;
                }
                if (delFrom >= 0) {
                    // remove from the previous set part of values which repeat with this set
                    trades.removeRange(delFrom, trades.size() - delFrom);
                }
                // append collection to the set in reverse order
                for (PriceData trade : (Iterable<PriceData>) portion.getView()) {
                    PriceBar item = new PriceBar();
                    item.source = BarSource.FROM_API;
                    item.price = trade.value;
                    item.volume = trade.timestamp;
                    item.type = trade.priceField == PriceField.LAST ? BarType.LAST : BarType.SETTLEMENT;
                    item.timestamp = trade.tradingDay;
                    item.tradeDate = trade.session;
                    trades.add(item);
                }
                // A page shorter than 10,000 is taken as the final one.
                if (portion.size() < REQUEST_SIZE) {
                    // there is not enough trades to request the next one
                    portion.release();
                    stop = true;
                    break;
                }
                dateTo = ((PriceData) portion.last()).tradingDay;
                portion.release();
            }
            if (stop)
                break;
            // Each retry restarts at startTime with a shorter window: 10-minute steps while above
            // 10 minutes, then 1 minute, 10 s and 1 s steps. Example: 60 minutes becomes 50, then
            // 40. At 1 s or less the loop gives up and keeps the last set.
            dateFrom = startTime;
            // gradually reduce size of range until historical server will respond properly
            if (interval > 10 * 60 * 1000) {
                interval = interval - 10 * 60 * 1000;
            } else if (interval > 60 * 1000) {
                interval = interval - 60 * 1000;
            } else if (interval > 10 * 1000) {
                interval = interval - 10 * 1000;
            } else if (interval > 1 * 1000) {
                interval = interval - 1 * 1000;
            } else
                break;
            dateTo = dateFrom + interval;
            logger.log("Quote [" + nr + "] - retry from: " + new DateTime(dateFrom) + ", to: " + new DateTime(dateTo));
        } while (dateFrom < dateTo);
        // created and appended in the reverse order
        trades.reverse();
        return trades;
    }

    /**
     * Adapts the tick window to the data density, counting 10-minute slots in the window (at least
     * 1). More than 1000 ticks per slot shrinks the window, otherwise it grows. The result always
     * stays between 10 minutes and one hour.
     */
    private long adjustChunkRange(long interval, long from, long till, ObjectListView curr) {
        long range = interval;
        long bars = (till - from) / (1000 * 60 * 10);
        if (bars < 1)
            bars = 1;
        if (curr.size() > 1000 * bars) {
            // Shrinks by the whole 10-minute slots between the last tick and the window end.
            // Example: a 60-minute window has 6 slots, and 7000 ticks is more than 6000; a last
            // tick 25 minutes before the end removes 2 slots, giving 40 minutes. A last tick
            // within 10 minutes of the end changes nothing.
            range = interval - (1000 * 60 * 10) * ((till - ((PriceBar) curr.last()).timestamp) / (1000 * 60 * 10));
            if (range < 1000 * 60 * 10)
                range = 1000 * 60 * 10;
        } else {
            // the range grows up to one hour at most
            long hourRange = 1000 * 60 * 60;
            // Example: a 20-minute window with 500 ticks has 2 slots, so the range grows to 20 +
            // 20 = 40 minutes.
            range = interval + bars * (1000 * 60 * 10);
            if (range > hourRange)
                range = hourRange;
        }
        if (range != interval)
            logger.log("Quote - range changed to " + range);
        return range;
    }

    /**
     * Applies every tick of the batch inside one beginUpdate/endUpdate pair, reusing one StringSet
     * of changed keys. The throttle is called around each trade.
     */
    void pushBatch(QuoteBatch batch, Throttle throttle) {
        logger.log("Quote [" + batch.getIndex() + "] - push from: " + new DateTime(batch.getFromTime()) + ", to: " + new DateTime(batch.getToTime()) + ", nr: " + batch.getTicks().size());
        StringSet updated = this.beginUpdate();
        ObjectListView updates = batch.getTicks();
        for (int n = 0; n < updates.size(); n++) {
            // While paused, the loop sleeps 1 ms at a time until resume or release. An exception
            // from sleep ends the wait and the push goes on.
            if (paused) {
                while (paused && !this.isReleased2()) {
                    try {
                        Thread.sleep(1);
                    } catch (Throwable e) {
                        break;
                    }
                }
            }
            // A release during the batch stops further trades, but endUpdate still runs for the
            // ones already applied.
            if (this.isReleased2())
                break;
            PriceBar item = (PriceBar) updates.get(n);
            throttle.beforeUpdate(item);
            this.applyTrade(item, updated);
            throttle.afterUpdate(item);
        }
        this.endUpdate(updated);
    }

    /**
     * Applies one trade. LAST trades update the last price, open a session when none is trading,
     * or track the session high and low. SETTLEMENT trades set the settlement and close a running
     * session. Failures are reported, but progress, "tdid", the log line and notification still
     * follow.
     */
    private void applyTrade(PriceBar trade, StringSet updated) {
        this.updateId++;
        updated.clear();
        try {
            if (trade.type == BarType.LAST) {
                // a change of the trade date finishes the current session
                if (trade.tradeDate > 0) {
                    long lastTradingDay = getRoundedLong("td");
                    if (lastTradingDay == 0) {
                        this.getSize("td").setValue(trade.tradeDate);
                        updated.addIfAbsent("td");
                    } else if (lastTradingDay != trade.tradeDate && this.isTrading()) {
                        this.setTrading(false);
                        // published message which will finish the current session
                        StringSet publish = new StringSet(this);
                        // inform the last price as actual on the session close
                        double lastPrice = this.getField("ls").getValue();
                        long lastTime = this.getTimestampField("lsts").getTimestamp();
                        this.getField("st").setValue(lastPrice);
                        publish.addIfAbsent("st");
                        this.getTimestampField("stts").setTimestamp(lastTime);
                        publish.addIfAbsent("stts");
                        // * the trading of the contracts is suspended
                        this.getField("cl").setValue(lastPrice);
                        publish.addIfAbsent("cl");
                        this.getTimestampField("clts").setTimestamp(lastTime);
                        publish.addIfAbsent("clts");
                        this.getSize("tdid").setValue(this.updateId);
                        updated.addIfAbsent("tdid");
                        // show in log
                        logQuoteFields(publish);
                        notifyUpdated(publish.toArray());
                        publish.release();
                    }
                }
                // regular trades prices
                this.getField("ls").setValue(trade.price);
                updated.addIfAbsent("ls");
                this.getSize("lssz").setValue(trade.volume);
                updated.addIfAbsent("lssz");
                this.getTimestampField("lsts").setTimestamp(trade.timestamp);
                updated.addIfAbsent("lsts");
                // "ts" is only flagged as changed here and is not written by this method.
                updated.addIfAbsent("ts");
                // The first LAST trade after a close opens the session. The old settlement moves
                // to "ps", "st" is cleared to NaN, and open, high and low all take this trade's
                // price and time.
                if (!this.isTrading()) {
                    // published message about the open at the beginning of continuous trading in the trading hours
                    this.setTrading(true);
                    // * the trading of the contracts is resumed
                    double previousPrice = this.getField("st").getValue();
                    this.getField("ps").setValue(previousPrice);
                    updated.addIfAbsent("ps");
                    this.getField("st").setValue(Double.NaN);
                    updated.addIfAbsent("st");
                    this.getField("op").setValue(trade.price);
                    updated.addIfAbsent("op");
                    this.getTimestampField("opts").setTimestamp(trade.timestamp);
                    updated.addIfAbsent("opts");
                    this.getField("hg").setValue(trade.price);
                    updated.addIfAbsent("hg");
                    this.getTimestampField("hgts").setTimestamp(trade.timestamp);
                    updated.addIfAbsent("hgts");
                    this.getField("lw").setValue(trade.price);
                    updated.addIfAbsent("lw");
                    this.getTimestampField("lwts").setTimestamp(trade.timestamp);
                    updated.addIfAbsent("lwts");
                    if (trade.tradeDate > 0) {
                        // * the new trading date acquired below
                        CalendarClock calendar = CalendarClock.getServerCalendar();
                        try {
                            calendar.setTimeInMillis(trade.timestamp);
                            SessionSchedule holidays = this.getHolidays();
                            if (holidays != null) {
                                TimeOfDay closeTime = holidays.getPrimary().getClose();
                                calendar.setField(Calendar.HOUR_OF_DAY, closeTime.getHour());
                                calendar.setField(Calendar.MINUTE, closeTime.getMinute());
                                calendar.setField(Calendar.SECOND, closeTime.getSecond());
                                calendar.setField(Calendar.MILLISECOND, 0);
                            }
                            // tradeDate is compared with the day of the month. Example: a trade at
                            // 23:30 on the 14th with tradeDate 15 steps one day, to the 15th at
                            // the primary session close (if a holiday schedule exists).
                            while (calendar.getField(Calendar.DAY_OF_MONTH) != trade.tradeDate) {
                                calendar.addToField(Calendar.DATE, 1);
                            }
                            DateTime tradeDay = new DateTime(calendar.getTimeInMillis());
                            this.getDateField("dttd").setContract(tradeDay);
                            updated.addIfAbsent("dttd");
                        } catch (Throwable e) {
                            ErrorReporter.report(e, this.getClass(), "TAG - push batch of updates to quote");
                        }
                        // The adjusted calendar is stored back as the server calendar even when
                        // the date lookup failed.
                        CalendarClock.setServerCalendar(calendar);
                        this.getSize("td").setValue(trade.tradeDate);
                        updated.addIfAbsent("td");
                    }
                } else {
                    // * track the session high and low prices
                    if (Double.compare(this.getField("hg").getValue(), trade.price) < 0) {
                        this.getField("hg").setValue(trade.price);
                        updated.addIfAbsent("hg");
                        this.getTimestampField("hgts").setTimestamp(trade.timestamp);
                        updated.addIfAbsent("hgts");
                    }
                    if (Double.compare(this.getField("lw").getValue(), trade.price) > 0) {
                        this.getField("lw").setValue(trade.price);
                        updated.addIfAbsent("lw");
                        this.getTimestampField("lwts").setTimestamp(trade.timestamp);
                        updated.addIfAbsent("lwts");
                    }
                }
            } else if (trade.type == BarType.SETTLEMENT) {
                this.getField("st").setValue(trade.price);
                updated.addIfAbsent("st");
                this.getTimestampField("stts").setTimestamp(trade.timestamp);
                updated.addIfAbsent("stts");
                // The settlement closes the session only if it is still trading. "cl" then takes
                // the settlement price, and the next LAST trade reopens the session.
                if (this.isTrading()) {
                    // the settlement ends the trading session
                    this.setTrading(false);
                    // * the trading of the contracts is suspended
                    this.getField("cl").setValue(trade.price);
                    updated.addIfAbsent("cl");
                    this.getTimestampField("clts").setTimestamp(trade.timestamp);
                    updated.addIfAbsent("clts");
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "TAG - push trade as update to quote");
        }
        // Progress follows the trade's own timestamp, so batches replayed out of time order would
        // move the percentage backwards.
        progress.updateTime(trade.timestamp);
        // Every trade, including one that failed above, publishes the new updateId under "tdid".
        this.getSize("tdid").setValue(this.updateId);
        updated.addIfAbsent("tdid");
        // show in log
        logQuoteFields(updated);
        notifyUpdated(updated.toArray());
    }

    /**
     * Builds one log line of the form "QU: I=<contract> trading=<flag>" followed by key=value for
     * each changed key. Keys are looked up as price field, then timestamp, then size. Empty texts
     * and unknown keys are skipped. The pooled builder is returned before the line is logged.
     */
    private void logQuoteFields(StringSet updated) {
        StringBuilder line = StringBuilderPool.borrow();
        line.append("QU:");
        line.append(" I=");
        line.append(this.getUnderlying());
        line.append(" trading=");
        line.append(this.isTrading());
        for (String key : (Iterable<String>) updated.toArray()) {
            if (this.hasField(key)) {
                String str = this.getField(key).getText();
                if (!str.isEmpty()) {
                    line.append(" ");
                    line.append(key);
                    line.append("=");
                    line.append(str);
                }
            } else if (this.hasTimestamp(key)) {
                String str = this.getTimestampField(key).getText();
                if (!str.isEmpty()) {
                    line.append(" ");
                    line.append(key);
                    line.append("=");
                    line.append(str);
                }
            } else if (this.hasSize(key)) {
                String str = this.getSize(key).getText();
                if (!str.isEmpty()) {
                    line.append(" ");
                    line.append(key);
                    line.append("=");
                    line.append(str);
                }
            }
        }
        String str = line.toString();
        StringBuilderPool.recycle(line);
        logger.log(str);
    }

    /**
     * subscribe and unsubscribe move a reference count on the NO_BID_ASK level, which
     * getLevelCount reports.
     */
    public void subscribe() {
        this.increaseLevelRef(BidAskMode.NO_BID_ASK);
    }

    public void unsubscribe() {
        this.decreaseLevelRef(BidAskMode.NO_BID_ASK);
    }

    @Override
    public int getLevelCount() {
        return this.getLevelRef(BidAskMode.NO_BID_ASK);
    }

    final ProgressTracker getProgressTracker() {
        return this.progress;
    }

    @Override
    public float getProgress() {
        return this.progress.getPercent();
    }

    @Override
    public boolean isRunning() {
        return this.progress.isFinished();
    }

    /**
     * Timestamp of the last applied trade, or the start time before any trade.
     */
    public long getCurrentTime() {
        return this.progress.getCurrentTime();
    }

    @Override
    public void addListener(ProgressListener listener) {
        this.progress.addListener(listener);
    }

    @Override
    public void removeListener(ProgressListener listener) {
        this.progress.removeListener(listener);
    }

    /**
     * Pause the pushing of updates by the quote model.
     * Not destroys the updater, it waits until resumed or released.
     */
    public void pause() {
        // Takes effect before the next trade in pushBatch. A trade already being applied finishes
        // first.
        this.paused = true;
    }

    /**
     * Resume the quote's updater which was paused by call of method pause().
     */
    public void resume() {
        this.paused = false;
    }

    /**
     * Get id of the last update emitted by the quote model.
     * @return last used id.
     */
    public long getTradeId() {
        // Reads "tdid", which is 0 right after construction and afterwards holds the updateId of
        // the latest trade.
        return this.getRoundedLong("tdid");
    }
}
