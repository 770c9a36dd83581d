/*
 * Builds a quote data set from cached quote descriptors and always tags it with the server source.
 * refreshFromDescriptor and onQuoteDescriptor copy session prices, sizes, timestamps, bid/ask and
 * a session status into named fields. notifyUpdate then hands the accumulated change set to each
 * depth listener and clears it. refreshFromDescriptor also samples the ts and td fields before and
 * after the update to grow a TimeWindow, which getThread exposes and halt discards.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.A.p.cache.Quote;
import CVS.A.p.cache.Session2;
import CVS.util.ErrorReporter;

public class OfflineQuoteDataSource extends QuoteBase implements MarketDepthFeed {
    /**
     * Depth listeners are notified in insertion order and removed by identity, so an equal but
     * distinct listener object is not removed.
     */
    private ObjectList listeners = new ObjectList(1);
    private TimeWindow lastOfflineDescriptor;

    public OfflineQuoteDataSource(Contract contract) {
        super(contract, DataSource2.SERVER);
    }

    public OfflineQuoteDataSource(OfflineQuoteDataSource source) {
        super(source);
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        listeners.release();
        super.release();
    }

    @Override
    public Object clone() {
        return new OfflineQuoteDataSource(this);
    }

    @Override
    public void addListener(DepthListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(DepthListener listener) {
        listeners.removeIdentity(listener);
    }

    /**
     * Nothing is sent when no field changed. Clearing only after every listener has run means each
     * listener sees the same change set.
     */
    private void notifyUpdate() {
        DataSetFields change = getChange();
        if (change.getFieldCount() <= 0) {
            return;
        }

        for (int i = 0; i < listeners.size(); i++) {
            DepthListener listener = (DepthListener) listeners.get(i);
            listener.onStarted(this, change);
        }

        clearChanges();
    }

    /**
     * Changes are cleared between the before snapshot and the writes, so listeners receive only
     * what this refresh set.
     */
    public void refreshFromDescriptor(Quote descriptor) {
        long beforeTimestamp = 0;
        int beforeStep = 0;

        try {
            DataSetFields fields = getFields();
            // Timestamp and step from before the update; each stays 0 when its field is missing or
            // reading it fails.
            NamedTimestamp quote = fields.getStringField("ts");
            if (quote != null) {
                beforeTimestamp = quote.getTimestamp();
            }

            LabeledInt interval = fields.getTimeField("td");
            if (interval != null) {
                beforeStep = interval.getSize();
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "step 1 when updating the last offline descriptor for " + getContract());
        }

        clearChanges();

        try {
            setBoolean("realtime", true);

            if (descriptor != null) {
                Session2 session = descriptor.getCombinedSession();
                if (session != null) {
                    setTimestamp("ts", session.getTradeTime());
                }
            }

            if (descriptor != null) {
                writeQuoteFields(descriptor);
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "init quote ds");
        }

        long afterTimestamp = 0;
        int afterStep = 0;

        try {
            DataSetFields fields = getFields();
            NamedTimestamp quote = fields.getStringField("ts");
            if (quote != null) {
                afterTimestamp = quote.getTimestamp();
            }

            LabeledInt interval = fields.getTimeField("td");
            if (interval != null) {
                afterStep = interval.getSize();
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "step 2 when updating the last offline descriptor for " + getContract());
        }

        // The window is updated only when both snapshots have a positive step and timestamp. The
        // first such refresh fixes the start time and count from the before values; later
        // refreshes only move the step and end time. For example, ts 1000→2000 and then 2000→3000
        // gives start 1000 and end 3000.
        if (beforeStep > 0 && beforeTimestamp > 0 && afterStep > 0 && afterTimestamp > 0) {
            if (lastOfflineDescriptor == null) {
                lastOfflineDescriptor = new TimeWindow();
                lastOfflineDescriptor.setCount(beforeStep);
                lastOfflineDescriptor.setStartTime(beforeTimestamp);
            }

            lastOfflineDescriptor.setStep(afterStep);
            lastOfflineDescriptor.setEndTime(afterTimestamp);
        }

        notifyUpdate();
    }

    /**
     * Unlike refreshFromDescriptor, this neither clears pending changes first nor touches the
     * window, so any earlier pending changes are sent along with these.
     */
    public void onQuoteDescriptor(Quote descriptor) {
        try {
            writeQuoteFields(descriptor);
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "update quote ds");
        }

        notifyUpdate();
    }

    /**
     * Expects a non-null descriptor with a non-null combined session; otherwise it throws to the
     * caller, which reports the error.
     */
    private void writeQuoteFields(Quote descriptor) {
        Session2 session = descriptor.getCombinedSession();

        setPrice("hg", session.getHigh());
        setPrice("lw", session.getLow());
        setPrice("op1", session.getOpen());

        // The second open and close are written only when non-zero, so a zero leaves the previous
        // field value in place.
        double open2 = session.getOpen2();
        if (Double.compare(0, open2) != 0) {
            setPrice("op2", open2);
        }

        setPrice("cl1", session.getClose());

        double close2 = session.getClose2();
        if (Double.compare(0, close2) != 0) {
            setPrice("cl2", close2);
        }

        double last = Double.NaN;

        last = session.getLast();
        // A zero last price falls back to the previous session's last price.
        if (last == 0) {
            last = descriptor.getPreviousSession().getLast();
        }

        setPrice("ls", last);
        setLong("lssz", session.getTradeSize());

        setPrice("st", session.getPrevious());
        setLong("vl", session.getVolume());
        setLong("oi", session.getOpenInterest());

        double change = Double.NaN;

        setPrice("nc", descriptor.getChange());

        setPrice("ps", session.getPrevious());
        setTimestamp("ts", session.getTimestamp());

        long tradeTime = session.getTradeTime();
        if (tradeTime != 0) {
            setTimestamp("lsts", tradeTime);
        }

        // Status is "S" only when a market condition is present with flag P or Q. A missing
        // condition counts as closed and writes "T".
        boolean closed = true;
        if (descriptor.getMarketCondition() != null) {
            char code = descriptor.getMarketCondition().getFlag();

            if (code == 'P' || code == 'Q') {
                closed = false;
            }
        }

        setString("session_status", closed ? "T" : "S");

        // Bid and ask keep their fractional part, so 99.9 stays 99.9.
        setPrice("bd", descriptor.getBid());
        setLong("bdsz", descriptor.getBidSize());
        setPrice("ak", descriptor.getAsk());
        setLong("aksz", descriptor.getAskSize());
    }

    /**
     * Null until a refresh has seen a positive step and timestamp both before and after the
     * update, and null again after halt.
     */
    @Override
    public TimeWindow getThread() {
        return lastOfflineDescriptor;
    }

    @Override
    public void halt() {
        lastOfflineDescriptor = null;
    }

    @Override
    public boolean checkFormatChanged() {
        return false;
    }
}
