/*
 * Wraps a parent QuoteModel and copies its data through updateTags: numeric fields go through
 * YieldsComputer, while timestamps, sizes, dates, text entries, trade info and adjustments are
 * copied as they are. The constructor fills every field once and then subscribes to the parent.
 * Each parent event is either passed on to the watcher's settings quote or recomputes only the
 * affected tags. Every pass also puts bid and ask, and high and low, in order, mirrors the trading
 * and active flags, refreshes net change and notifies listeners. copy() returns a quote that owns
 * a copy of the parent and releases it along with itself.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.GoContract;
import CVS.pricing2.YieldsComputer;

import java.util.Set;

/**
 * Quote whose numeric fields are yields computed from the values of a parent quote.
 */
public class SynthYieldQuote extends QuoteModel implements SyntheticQuoteListener
{
    private QuoteModel parentQuote;
    /**
     * Scratch list of the tags changed in the current updateTags pass; it is cleared at the start
     * of each pass and its view is handed to notifyUpdated at the end.
     */
    private ObjectList changedTags;
    private YieldsComputer calculator;
    /** True when parentQuote was created by copy() and is released together with this quote. */
    private boolean ownsParent;

    SynthYieldQuote(GoContract contract, QuoteModel parentQuote)
    {
        super(contract);

        this.parentQuote = parentQuote;
        this.calculator = new YieldsComputer(contract.getContract());
        this.changedTags = new ObjectList();
        // Needs parentQuote, calculator and changedTags already assigned, because it runs
        // updateTags to fill every field from the parent before this quote starts listening at the
        // next step.
        initKeyMappings();

        parentQuote.addListener(this);
    }

    @Override
    protected void release()
    {
        if (super.isReleased2()) return;

        // Parent events are stopped first, so no update reaches this quote while its lists are
        // being released.
        parentQuote.removeListener(this);

        changedTags.release();
        calculator.release();

        // Only a parent made by copy() is released here; a parent passed in from outside is left
        // alone.
        if (ownsParent) parentQuote.release();

        // With the reference cleared, updateTags and copy return early from here on.
        parentQuote = null;

        super.release();
    }

    public QuoteModel initSizeMapping()
    {
        // Returns the parent quote; the listener methods pass it on to a watcher's settings quote,
        // and SynthYieldQuotesApi reads its underlying contract when it changes subscriptions.
        return parentQuote;
    }

    @Override
    protected boolean isFieldAllowed(String name)
    {
        // Every field and timestamp name is accepted.
        return true;
    }

    @Override
    protected boolean isTimestampAllowed(String name)
    {
        return true;
    }

    @Override
    protected QuoteModel copy()
    {
        // A released quote has no parent, so there is nothing to copy and null is returned.
        if (parentQuote == null) return null;

        // The parent is copied too, so the new quote computes from its own source; ownsParent
        // marks that source to be released together with the copy.
        QuoteModel copyParent = parentQuote.copy();
        SynthYieldQuote quoteCopy = new SynthYieldQuote((GoContract)getUnderlying(), copyParent);
        quoteCopy.ownsParent = true;
        // Overwrites the values the constructor computed with this quote's current values.
        quoteCopy.copyFrom(this);

        return quoteCopy;
    }

    @Override
    public void copyFrom(QuoteModel quote)
    {
        if (quote == this) return;

        // quotes with another format are converted to this quote's format first
        if (quote.getFormatChar() != this.getFormatChar())
        {
            // The source is copied and switched to this quote's format character and scale before
            // its values are taken, leaving the caller's quote unchanged; the temporary copy is
            // released right after.
            QuoteModel copy = quote.copy();

            copy.setFormat(this.getFormatChar(), this.getFormatScale());
            super.copyFrom(copy);

            copy.release();
        }
        else
        {
            super.copyFrom(quote);
        }
    }

    // SyntheticQuoteListener methods
    @Override
    public void onUnderlyingUpdated(QuoteModel quote, ObjectListView updatedTags)
    {
        SyncSession watcher = getWatcher();

        // With a watcher set, the event goes to the SynthYieldQuote returned by the watcher's
        // settings, with this quote's parent as the source; otherwise only the updated tags are
        // recomputed here.
        if (watcher != null)
        {
            ((SynthYieldQuote)watcher.getSettings()).onUnderlyingUpdated(initSizeMapping(), updatedTags);
        }
        else
        {
            updateTags(updatedTags);
        }
    }

    @Override
    public void onFieldReplaced(QuoteModel quote, String tag, double value, double oldValue,
                                long timestamp, int index)
    {
        SyncSession watcher = getWatcher();

        if (watcher != null)
        {
            ((SynthYieldQuote)watcher.getSettings()).onFieldReplaced(initSizeMapping(), tag, value, oldValue, timestamp, index);
        }
        else
        {
            // A one-tag list sends the single changed field through the same updateTags path that
            // bulk updates use.
            ObjectList tagContainer = new ObjectList(1);
            tagContainer.add(tag);

            updateTags(tagContainer.getView());
        }
    }

    @Override
    public void onFieldInserted(QuoteModel quote, String tag, double value, long timestamp, int index)
    {
        SyncSession watcher = getWatcher();

        if (watcher != null)
        {
            ((SynthYieldQuote)watcher.getSettings()).onFieldInserted(initSizeMapping(), tag, value, timestamp, index);
        }
        else
        {
            ObjectList tagContainer = new ObjectList(1);
            tagContainer.add(tag);

            updateTags(tagContainer.getView());
        }
    }

    @Override
    public void onFieldDeleted(QuoteModel quote, String tag, double value, long timestamp, int index)
    {
        SyncSession watcher = getWatcher();

        if (watcher != null)
        {
            ((SynthYieldQuote)watcher.getSettings()).onFieldDeleted(initSizeMapping(), tag, value, timestamp, index);
        }
        else
        {
            ObjectList tagContainer = new ObjectList(1);
            tagContainer.add(tag);

            updateTags(tagContainer.getView());
        }
    }

    /**
     * Gathers every non-null name from the field, timestamp, size, date and entry sets into one
     * temporary list, then runs a single updateTags pass over it and releases the list.
     */
    private void initKeyMappings()
    {
        ObjectList allTags = new ObjectList();

        for (String tag : (Set<String>)fieldNames())
        {
            if (tag == null) continue;
            allTags.add(tag);
        }

        for (String tag : (Set<String>)timestampNames())
        {
            if (tag == null) continue;
            allTags.add(tag);
        }

        for (String tag : (Set<String>)sizeNames())
        {
            if (tag == null) continue;
            allTags.add(tag);
        }

        for (String tag : (Set<String>)dateNames())
        {
            if (tag == null) continue;
            allTags.add(tag);
        }

        for (String tag : (Set<String>)entryNames())
        {
            if (tag == null) continue;
            allTags.add(tag);
        }

        // ss and ca have no field of their own; listing them makes the first pass copy the trade
        // info and the adjustment too.
        allTags.add("ss");
        allTags.add("ca");

        updateTags(allTags.getView());

        allTags.release();
    }

    private void updateTags(ObjectListView allTags)
    {
        // Once the quote is released parentQuote is null, so no recomputation or notification
        // happens.
        QuoteModel sourceQuote = parentQuote;
        if (sourceQuote == null) return;

        changedTags.clear();

        for (int i = 0; i < allTags.size(); i++)
        {
            // Each tag is checked against the field kinds in a fixed order, and only the first
            // kind that has it is updated, because every branch ends with continue.
            String tag = (String)allTags.get(i);
            if (tag == null) continue;

            // update the field value
            NumericCell field = getField(tag);
            // A numeric field takes the parent's value for the same tag passed through
            // computeYield, or NaN when there is no calculator.
            if ((field != null) && (tag != "nc"))
            {
                field.setValue(calculator != null? calculator.computeYield(sourceQuote.getField(tag).getValue()) : Double.NaN);
                changedTags.add(tag);
                continue;
            }

            // update the timestamp value
            TimeValue timeField = getTimestampField(tag);
            if (timeField != null)
            {
                timeField.setTimestamp(sourceQuote.getTimestamp(tag));
                changedTags.add(tag);
                continue;
            }

            // update the size field value
            DoubleValue sizeField = getSize(tag);
            if (sizeField != null)
            {
                sizeField.setValue(sourceQuote.getNumber(tag));
                changedTags.add(tag);
                continue;
            }

            // update the date value
            ContractLabel dateField = getDateField(tag);
            if (dateField != null)
            {
                dateField.setContract(sourceQuote.getDate(tag));
                changedTags.add(tag);
                continue;
            }

            // update the value
            TextValue textField = getEntry(tag);
            if (textField != null)
            {
                textField.setValue(sourceQuote.getEntryValue(tag));
                changedTags.add(tag);
                continue;
            }

            // update the trade info
            if (tag.equals("ss"))
            {
                // The ss tag copies the parent's trade info.
                setTradeInfo(sourceQuote.getTradeInfo());
                changedTags.add("ss");
                continue;
            }

            // update the composite adjustments
            if (tag.equals("ca") && (getAdjustment() != sourceQuote.getAdjustment()))
            {
                // Reached only when the adjustment is a different object from the parent's, so ca
                // is added to changedTags only when the reference changes.
                setAdjustment(sourceQuote.getAdjustment());
                changedTags.add("ca");
                continue;
            }
        }

        // validate bid/ask fields
        NumericCell bid = getField("bd");
        NumericCell ask = getField("ak");

        // When both values are set and bid is greater than ask, the values and their timestamps
        // are swapped: bid 4.10 with ask 3.95 becomes bid 3.95 with ask 4.10. A NaN on either side
        // leaves both as they are.
        if (!Double.isNaN(bid.getValue()) && !Double.isNaN(ask.getValue()) &&
                Double.compare(bid.getValue(), ask.getValue()) > 0)
        {
            double value = ask.getValue();
            ask.setValue(bid.getValue());
            bid.setValue(value);

            TimeValue bidTime = getTimestampField("bdts");
            TimeValue askTime = getTimestampField("akts");

            long longValue = askTime.getTimestamp();
            askTime.setTimestamp(bidTime.getTimestamp());
            bidTime.setTimestamp(longValue);
        }

        // validate high/low fields
        NumericCell high = getField("hg");
        NumericCell low = getField("lw");

        // High and low follow the same rule in reverse: high 3.80 with low 4.20 are swapped,
        // together with hgts and lwts.
        if (!Double.isNaN(high.getValue()) && !Double.isNaN(low.getValue()) &&
                Double.compare(high.getValue(), low.getValue()) < 0)
        {
            double value = high.getValue();
            high.setValue(low.getValue());
            low.setValue(value);

            TimeValue highTime = getTimestampField("hgts");
            TimeValue lowTime = getTimestampField("lwts");

            long longValue = highTime.getTimestamp();
            highTime.setTimestamp(lowTime.getTimestamp());
            lowTime.setTimestamp(longValue);
        }

        // check trading/active status
        setTrading(sourceQuote.isTrading());
        setActive(sourceQuote.isActive());

        // update net change
        if (allTags.indexOf("nc") >= 0)
        {
            // Net change is computed only when nc was among the given tags. It takes ls while
            // trading, or st otherwise, minus ps, reading values already updated in this pass: ls
            // 4.25 and ps 4.00 give 0.25.
            double closePrice = getField("ps").getValue();
            double lastPrice = isTrading() ? getField("ls").getValue() : getField("st").getValue();

            getField("nc").setValue(lastPrice - closePrice);
            changedTags.add("nc");
        }

        // notify changes
        notifyUpdated(changedTags.getView());
    }

    @Override
    public boolean isReloaded()
    {
        // Reload state is taken from the parent.
        return parentQuote.isReloaded();
    }
}
