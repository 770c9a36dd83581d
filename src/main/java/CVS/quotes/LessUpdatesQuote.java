/*
 * Mirrors a source quote but copies the changed values only when applyPendingUpdates runs, which
 * the LessUpdatesProxies worker thread does in a loop. As a result, many source updates between
 * two refreshes collapse into one notification. The source's onUnderlyingUpdated calls add field
 * names to pendingFields under its lock. applyPendingUpdates moves those names into
 * pendingUpdates, copies each value from the source by field kind, copies the state flags and
 * sends one notifyUpdated. The constructor registers with the source and with LessUpdatesProxies,
 * and release undoes both.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;

import java.util.HashSet;

/**
 * A quote proxy that passes the updates of its source quote on less often.
 */
public class LessUpdatesQuote extends QuoteModel implements SyntheticQuoteListener
{
    /**
     * Set to null on release. applyPendingUpdates and the delegating getters check for null, and
     * the getters fall back to super.
     */
    private QuoteModel source2;
    /**
     * Names changed since the last refresh. It is written by the source's notifying thread and
     * read by the worker, so both sides synchronize on it, and repeats collapse.
     */
    private HashSet pendingFields;
    /**
     * Working copy that is filled from pendingFields and cleared at the end of each refresh.
     */
    private ObjectList pendingUpdates; //reusable and transient object

    protected LessUpdatesQuote(QuoteModel source)
    {
        super(source.getUnderlying());

        source2 = source;

        //create fields list
        pendingFields = new HashSet();
        pendingUpdates = new ObjectList();

        // Seeds the pending set with every name this model knows, of every kind, so the first
        // apply copies the full source state.
        java.util.Iterator set = fieldNames().iterator();
        while(set.hasNext()) {
            pendingFields.add((String)set.next());
        }
        set = timestampNames().iterator();
        while(set.hasNext()) {
            pendingFields.add((String)set.next());
        }
        set = sizeNames().iterator();
        while(set.hasNext()) {
            pendingFields.add((String)set.next());
        }
        set = dateNames().iterator();
        while(set.hasNext()) {
            pendingFields.add((String)set.next());
        }
        set = entryNames().iterator();
        while(set.hasNext()) {
            pendingFields.add((String)set.next());
        }
        // These two names match no field kind; applyPendingUpdates maps them to trade info and
        // adjustment.
        pendingFields.add("ss"); //special field
        pendingFields.add("ca"); //special field

        // The initial copy runs before subscribing, so the proxy already holds data. Updates that
        // arrive after addListener are queued.
        applyPendingUpdates();

        source.addListener(this);
        // The first proxy added starts the worker thread.
        LessUpdatesProxies.getInstance().add(this);
    }

    @Override
    protected void release()
    {
        if (isReleased2()) {
            return;
        }

        LessUpdatesProxies.getInstance().remove(this);
        source2.removeListener((SyntheticQuoteListener) this);

        pendingUpdates.release();
        pendingFields.clear();
        // After this, applyPendingUpdates still drains pendingFields but returns before copying
        // anything.
        source2 = null;

        super.release();
    }

    /**
     * Copy the pending updates from the source quote.
     */
    final void applyPendingUpdates()
    {
        try {
            // lock and copy pending fields
            synchronized (pendingFields) {
                // When nothing changed, neither the state flags nor a notification are sent.
                if (pendingFields.size() == 0) {
                    return;
                }
                // Names are taken and cleared under the lock, so names arriving during the copy go
                // into the next round.
                pendingUpdates.addAll(pendingFields.iterator());
                pendingFields.clear();
            }

            final QuoteModel quote = source2;
            if (quote == null) {
                return;
            }

            // copy updates
            for (int i = 0; i < pendingUpdates.size(); ++i) {
                final String field_name = (String)pendingUpdates.get(i);
                // Kinds are tried in order: numeric cell, timestamp, size, date, entry, then the
                // two special names. The first kind that matches wins, and names that match none
                // are still included in the notification.
                NumericCell num = getField(field_name);
                if (num != null) {
                    NumericCell cell = quote.getField(field_name);
                    num.copyFrom(cell);
                }
                else {
                    TimeValue time = getTimestampField(field_name);
                    if (time != null) {
                        final long number = quote.getTimestamp(field_name);
                        time.setTimestamp(number);
                    }
                    else{
                        DoubleValue size = getSize(field_name);
                        if (size != null) {
                            final double value = quote.getNumber(field_name);
                            size.setValue(value);
                        }
                        else {
                            final ContractLabel label = getDateField(field_name);
                            if (label != null) {
                                final DateTime date  = quote.getDate(field_name);
                                label.setContract(date);
                            }
                            else {
                                TextValue entry  = getEntry(field_name);
                                if (entry != null) {
                                    String value = quote.getEntryValue(field_name);
                                    entry.setValue(value);
                                }
                                else if (field_name.equals("ss")) {
                                    setTradeInfo(quote.getTradeInfo());
                                }
                                else if (field_name.equals("ca")) {
                                    setAdjustment(quote.getAdjustment());
                                }
                            }
                        }
                    }
                }
            }

            // copy the state and notify about the updates
            setTrading(quote.isTrading());
            // The state flags are copied on every round that had changes.
            setActive(quote.isActive());
            setFormat(quote.getFormatChar(), quote.getFormatScale());

            if(pendingUpdates.size() > 0) {
                notifyUpdated(pendingUpdates.getView());
            }

            pendingUpdates.clear();
        }
        catch(Throwable e) {
            // Errors are reported and swallowed here, which keeps the worker's loop running.
            ErrorReporter.report(e, this.getClass(), "update less updates proxy from quote");
        }
    }

    /**
     * Notify the proxy that the quote is changed. The actual update will
     * be postponed by timer.
     * <p>
     * This function is called by underlying
     * quote object that the proxy is subscribed to.<br>
     */
    @Override
    public void onUnderlyingUpdated(QuoteModel quote,
                ObjectListView fieldsList)
    {
        // lock fields, append field_name and unlock
        synchronized (pendingFields) {
            // Only names are recorded; values are read from the source later. Example: bid changes
            // three times between refreshes, giving one entry that carries the last value.
            for (int i = 0; i < fieldsList.size(); ++i) {
                String field_name = (String)fieldsList.get(i);
                pendingFields.add(field_name);
            }
        }
    }

    /**
     * Per-field events are ignored; this proxy reacts only to onUnderlyingUpdated name lists.
     */
    @Override
    public void onFieldDeleted(QuoteModel quote, String field_name,
                    double price, long time, int level)
    { //does nothing here
    }

    @Override
    public void onFieldInserted(QuoteModel quote, String field_name,
                    double price, long time, int level)
    { //does nothing here
    }

    @Override
    public void onFieldReplaced(QuoteModel quote, String field_name,
                    double oldPrice, double newPrice, long time, int level)
    { //does nothing here
    }

    /**
     * Get format used for best quotes.
     * @return the format
     */
    @Override
    public RoundMode getCellFormat()
    {
        // Delegates to the source while it is attached.
        return (source2 != null) ? source2.getCellFormat() : super.getCellFormat();
    }

    @Override
    public BidAskMode getLevel()
    {
        return (source2 != null) ? source2.getLevel() : super.getLevel();
    }

    @Override
    public boolean isReloaded()
    {
        return (source2 != null) ? source2.isReloaded() : super.isReloaded();
    }
}
