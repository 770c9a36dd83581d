/*
 * Subscribes a contract's quote fields on an RtdSubscriber and turns the per-field QuoteEvent
 * callbacks into batched listener updates. onQuoteUpdate parses each value, stores it through the
 * BaseQuoteFeed setters and records the field in one of three tracker lists. If a field that is
 * already pending arrives again, the batch is flushed first. A TimeoutTask in the "XL" timer group
 * calls checkTimeout, which flushes a non-empty batch once more than 50 ms have passed since the
 * last flush. Every flush runs under the instance monitor, so the trackers are never changed and
 * cleared at the same time.
 */
package CVS.excel.rtd;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import values.DoubleValue;
import values.LongValue;
import CVS.contract2.Contract;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

import java.util.Calendar;
import java.util.Iterator;

public class LiveQuoteFeed
extends BaseQuoteFeed implements QuoteListener {
    private RtdSubscriber feed;
    /**
     * Holds one QuoteEvent per subscribed field, kept so that release can unsubscribe and detach
     * the same objects.
     */
    private ObjectList events;
    /**
     * Fields written since the last flush. A field appears at most once, because a repeat triggers
     * a flush first.
     */
    private ObjectList priceTracker;
    private ObjectList timeTracker;
    private ObjectList sizeTracker;
    /**
     * Volatile because checkTimeout reads it before taking the lock.
     */
    private volatile long lastFireTime;
    private TimeoutTask fireTimer;

    public LiveQuoteFeed(Contract contract, RtdSubscriber created, UpdateListener updateListener) {
        super(contract, updateListener);
        this.feed = created;
        this.priceTracker = new ObjectList(PriceField.values().length);
        this.timeTracker = new ObjectList(TimeField.values().length);
        this.sizeTracker = new ObjectList(SizeField.values().length);
        // Every subscription uses the ICE source and the contract root as its symbol. Prices are
        // requested as DOUBLE, sizes as LONG and the three time fields as TEXT.
        FeedSource feedSource = FeedSource.ICE;
        String root = contract.getRoot();
        this.events = new ObjectList();
        this.events.add(new QuoteEvent(feedSource, root, QuoteField.LAST, ValueKind.DOUBLE, this));
        this.events.add(new QuoteEvent(feedSource, root, QuoteField.NET_CHANGE, ValueKind.DOUBLE, this));
        this.events.add(new QuoteEvent(feedSource, root, QuoteField.BID, ValueKind.DOUBLE, this));
        this.events.add(new QuoteEvent(feedSource, root, QuoteField.ASK, ValueKind.DOUBLE, this));
        this.events.add(new QuoteEvent(feedSource, root, QuoteField.HIGH, ValueKind.DOUBLE, this));
        this.events.add(new QuoteEvent(feedSource, root, QuoteField.LOW, ValueKind.DOUBLE, this));
        this.events.add(new QuoteEvent(feedSource, root, QuoteField.OPEN, ValueKind.DOUBLE, this));
        this.events.add(new QuoteEvent(feedSource, root, QuoteField.CLOSE, ValueKind.DOUBLE, this));
        this.events.add(new QuoteEvent(feedSource, root, QuoteField.SETTLEMENT, ValueKind.DOUBLE, this));
        this.events.add(new QuoteEvent(feedSource, root, QuoteField.PREV_SETTLEMENT, ValueKind.DOUBLE, this));
        this.events.add(new QuoteEvent(feedSource, root, QuoteField.ASK_SIZE, ValueKind.LONG, this));
        this.events.add(new QuoteEvent(feedSource, root, QuoteField.BID_SIZE, ValueKind.LONG, this));
        this.events.add(new QuoteEvent(feedSource, root, QuoteField.LAST_SIZE, ValueKind.LONG, this));
        this.events.add(new QuoteEvent(feedSource, root, QuoteField.OPEN_INTEREST, ValueKind.LONG, this));
        this.events.add(new QuoteEvent(feedSource, root, QuoteField.VOLUME, ValueKind.LONG, this));
        this.events.add(new QuoteEvent(feedSource, root, QuoteField.LAST_TS, ValueKind.TEXT, this));
        this.events.add(new QuoteEvent(feedSource, root, QuoteField.EXP_DATE, ValueKind.TEXT, this));
        this.events.add(new QuoteEvent(feedSource, root, QuoteField.TIMESTAMP, ValueKind.TEXT, this));
        // With a null subscriber nothing is subscribed here, and release then skips unsubscribing.
        if (this.feed != null) {
            this.registerTopics(this.feed, this.events.getView());
        }
        // Starting the clock at construction means no timeout flush can happen in the first 50 ms.
        this.lastFireTime = System.currentTimeMillis();
        this.fireTimer = new TimeoutTask(this);
        TimerRegistry.getInstance().getGroup("XL").attachRepeating(this.fireTimer, 10L, 10L);
    }

    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        // Cancels the timer before tearing down the trackers that checkTimeout reads.
        this.fireTimer.cancelSafely();
        if (this.feed != null && this.events != null) {
            this.unregisterTopics(this.feed, this.events.getView());
        }
        this.feed = null;
        if (this.events != null) {
            // After detaching, a later setValue on these events stores the value without calling
            // back into this feed.
            Iterator<QuoteEvent> iterator = this.events.iterator();
            while (iterator.hasNext()) {
                iterator.next().detach();
            }
            this.events.release();
            this.events = null;
        }
        this.priceTracker.release();
        this.timeTracker.release();
        this.sizeTracker.release();
        // BaseQuoteFeed.release then drops the update listener, so no later flush reaches it.
        super.release();
    }

    private void registerTopics(RtdSubscriber rtdSubscriber, ObjectListView objectListView) {
        this.log("register topics");
        Iterator<QuoteEvent> iterator = objectListView.iterator();
        while (iterator.hasNext()) {
            rtdSubscriber.subscribe(iterator.next());
        }
    }

    private void unregisterTopics(RtdSubscriber rtdSubscriber, ObjectListView objectListView) {
        this.log("unregister topics");
        Iterator<QuoteEvent> iterator = objectListView.iterator();
        while (iterator.hasNext()) {
            rtdSubscriber.unsubscribe(iterator.next());
        }
    }

    /**
     * Each QuoteField maps to exactly one of the three kinds, so only one block below runs per
     * event. Example: LAST, then BID, then LAST again. The second LAST finds LAST pending, so the
     * batch {LAST, BID} is flushed with its stored values. The new LAST is then stored, leaving
     * {LAST} pending.
     */
    @Override
    public synchronized void onQuoteUpdate(QuoteEvent quoteEvent) {
        QuoteField quoteField = quoteEvent.getField();
        PriceField priceField = this.toPriceField(quoteField);
        TimeField timeField = this.toTimeField(quoteField);
        SizeField sizeField = this.toSizeField(quoteField);
        this.log("updated: " + quoteField);
        if (priceField != null) {
            // The flush must come before setPrice; otherwise the new value would overwrite the
            // pending one before the listener saw it.
            if (this.priceTracker.indexOf(priceField) >= 0) {
                this.fireUpdate();
            }
            double price = this.parsePrice(quoteEvent.getValue());
            this.log(priceField + " = " + price);
            this.setPrice(priceField, price);
            this.priceTracker.add(priceField);
        }
        if (timeField != null) {
            if (this.timeTracker.indexOf(timeField) >= 0) {
                this.fireUpdate();
            }
            long time = this.parseTimestamp(quoteEvent.getValue());
            this.log(timeField + " = " + time);
            this.setTime(timeField, time);
            this.timeTracker.add(timeField);
        }
        if (sizeField != null) {
            if (this.sizeTracker.indexOf(sizeField) >= 0) {
                this.fireUpdate();
            }
            long size = this.parseSize(quoteEvent.getValue());
            this.log(sizeField + " = " + size);
            this.setSize(sizeField, size);
            this.sizeTracker.add(sizeField);
        }
    }

    private double parsePrice(QuoteValue quoteValue) {
        // Anything but a DoubleValue, including null, becomes NaN. An exact 0.0 also becomes NaN
        // and so counts as missing. Under Double.compare, -0.0 is not equal to 0.0, so it is kept.
        double d = Double.NaN;
        if (quoteValue != null && quoteValue instanceof DoubleValue) {
            d = ((DoubleValue)quoteValue).getValue();
            if (Double.compare(d, 0.0) == 0) {
                d = Double.NaN;
            }
        }
        return d;
    }

    private long parseSize(QuoteValue quoteValue) {
        // A missing value, or one that is not a LongValue, reads as 0.
        long l = 0L;
        if (quoteValue != null && quoteValue instanceof LongValue) {
            l = ((LongValue)quoteValue).getValue();
        }
        return l;
    }

    // Converts a spreadsheet serial date (days since 1899-12-30 plus a day fraction) to epoch millis.
    private long parseTimestamp(QuoteValue quoteValue) {
        long l = 0L;
        try {
            long remaining;
            int hours;
            int minutes;
            int millis;
            int days;
            int seconds;
            // A null value throws here; the error is reported below and 0 is returned. A plain
            // QuoteValue renders as "-" and, having no decimal point, also yields 0.
            String text = quoteValue.toString();
            // 46 is the character code of '.'. Text with no integer part before the point, or the
            // exact string "0.0", skips conversion and yields 0.
            int dotIndex = text.indexOf(46);
            if (dotIndex > 0 && !text.equals("0.0")) {
                days = Integer.parseInt(text.substring(0, dotIndex));
                double dayFraction = Double.parseDouble("0" + text.substring(dotIndex));
                // Example: "45000.5" gives 45000 days and a fraction of 0.5, so 43,200,000 ms. The
                // divisions below split that into 12 h 0 min 0 s 0 ms.
                remaining = Math.round(dayFraction * 24.0 * 60.0 * 60.0 * 1000.0);
                int millisPart = (int)(remaining % 1000L);
                remaining /= 1000L;
                seconds = (int)(remaining % 60L);
                remaining /= 60L;
                minutes = (int)(remaining % 60L);
                remaining /= 60L;
                hours = (int)remaining;
                millis = millisPart;
                // The shared server calendar is reset to 0 ms, set to the base date plus the time
                // of day, and advanced by the day count. It is then passed back through
                // setServerCalendar.
                CalendarClock calendarClock = CalendarClock.getServerCalendar();
                calendarClock.setTimeInMillis(0L);
                calendarClock.setDateTime(1899, 11, 30, hours, minutes, seconds);
                calendarClock.addToField(Calendar.DAY_OF_MONTH, days);
                calendarClock.setField(Calendar.MILLISECOND, millis);
                l = calendarClock.getTimeInMillis();
                CalendarClock.setServerCalendar(calendarClock);
            }
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(), "XL - parse timestamp");
        }
        return l;
    }

    private MarketState resolveMarketState(ObjectListView objectListView) {
        // Starts from the stored state, or TRADING when none is set yet. Within the batch, only
        // SETTLEMENT and LAST affect the result.
        MarketState marketState = this.getMarketState();
        if (marketState == null) {
            marketState = MarketState.TRADING;
        }
        boolean hasSettlement = objectListView.indexOf(PriceField.SETTLEMENT) >= 0;
        boolean hasLast = objectListView.indexOf(PriceField.LAST) >= 0;
        // With neither field in the batch, the stored state is kept unchanged; it is still null if
        // no state was ever set.
        if (!hasSettlement && !hasLast) {
            marketState = this.getMarketState();
        } else if (hasSettlement && !hasLast) {
            // With only SETTLEMENT in the batch, a valid settlement gives SETTLED and a NaN
            // settlement keeps the starting state.
            double d = this.getPrice(PriceField.SETTLEMENT);
            if (!Double.isNaN(d)) {
                marketState = MarketState.SETTLED;
            }
        } else if (!hasSettlement && hasLast) {
            // With only LAST in the batch, a valid last gives TRADING and a NaN last keeps the
            // starting state.
            double d = this.getPrice(PriceField.LAST);
            if (!Double.isNaN(d)) {
                marketState = MarketState.TRADING;
            }
        } else {
            // With both in the batch, a NaN settlement gives TRADING and any valid settlement
            // gives SETTLED, whatever last holds.
            double settlement = this.getPrice(PriceField.SETTLEMENT);
            double last = this.getPrice(PriceField.LAST);
            boolean settlementValid = !Double.isNaN(settlement);
            boolean lastValid = !Double.isNaN(last);
            marketState = !settlementValid ? MarketState.TRADING : (!lastValid ? MarketState.SETTLED : MarketState.SETTLED);
        }
        this.setMarketState(marketState);
        return marketState;
    }

    private void fireUpdate() {
        // The state is resolved from the pending price fields before they are cleared below.
        MarketState marketState = this.resolveMarketState(this.priceTracker.getView());
        this.log("FIRE update: " + marketState);
        this.fireUpdate(this.priceTracker.getView(), this.timeTracker.getView(), this.sizeTracker.getView(), marketState);
        // Clearing after the listener call starts an empty batch for the next events.
        this.priceTracker.clear();
        this.timeTracker.clear();
        this.sizeTracker.clear();
        this.lastFireTime = System.currentTimeMillis();
    }

    final void checkTimeout() {
        // Example: after a flush at time t, a quote arriving at t+20 stays pending until the first
        // tick after t+50 finds the trackers non-empty and flushes it.
        long l = 50L;
        if (System.currentTimeMillis() - this.lastFireTime > l) {
            synchronized (this) {
                // Rechecked under the lock because onQuoteUpdate may have flushed between the
                // unlocked test and acquiring the monitor.
                if (System.currentTimeMillis() - this.lastFireTime > l && (this.priceTracker.size() > 0 || this.timeTracker.size() > 0 || this.sizeTracker.size() > 0)) {
                    this.log("TIMEOUT");
                    this.fireUpdate();
                }
            }
        }
    }

    private void log(String message) {
    }
}
