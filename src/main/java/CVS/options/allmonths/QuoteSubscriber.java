/*
 * Ties one quote subscription to an AllMonthsDataModel and owns an OptionGreeks calculator. On
 * each underlying update it finds the matching quote id under the owner's lock, passes the put
 * flag and last price to the owner's entries, then forwards the event to the owner. release()
 * detaches the listener and disposes the calculator.
 */
package CVS.options.allmonths;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.ContractDetails;
import CVS.contract.OptionType;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;
import CVS.util.ErrorReporter;
import CVS.G.greeks.OptionGreeks;

import java.util.Objects;

class QuoteSubscriber extends LifecycleObject implements SyntheticQuoteListener {

    /**
     * Greeks calculator
     */
    private final OptionGreeks source;

    /**
     * Synthetic subscription.
     */
    private QuoteModel subscription;

    /**
     * Owner
     */
    final AllMonthsDataModel owner;

    /**
     * Constructor
     *
     * @param newOwner Data model
     * @param newSubscription Subscription
     */
    public QuoteSubscriber(AllMonthsDataModel newOwner, QuoteModel newSubscription) {
        super();
        Objects.requireNonNull(newOwner);
        owner = newOwner;
        subscription = newSubscription;
        // Registration happens in the constructor, so a null subscription fails here with a
        // NullPointerException.
        subscription.addListener(this);
        source = new OptionGreeks("OAM");
    }

    /**
     * Deallocates native data structures
     *
     */
    @Override
    public void release() {
        // Skips the teardown when isReleased2() reports the object as already released.
        if (isReleased2()) {
            return;
        }
        subscription.removeListener(this);
        subscription = null;
        source.dispose();
        super.release();
    }

    /**
     * Returns the quote model
     *
     * @return A quote model
     */
    public QuoteModel getSubscription() {
        return subscription;
    }

    /**
     * Returns the calculator
     *
     * @return A calculator
     */
    public OptionGreeks getSource()
    {
        return source;
    }

    @Override
    public void onUnderlyingUpdated(QuoteModel quote, ObjectListView fieldNames) {
        try {
            synchronized (this.owner.lock) {
                ContractDetails details = (ContractDetails)quote.getUnderlying();
                long index = 0;
                // Linear scan for a quote id equal to the underlying's timestamp; ids [101, 205]
                // with timestamp 205 give index 205.
                for (int i = 0; i < this.owner.getQuoteIds().size(); i++) {
                    long key = ((Long)this.owner.getQuoteIds().get(i)).longValue();
                    if (key == details.getTimestamp()) {
                        index = key;
                        break;
                    }
                }

                // Zero marks "not found", so an id of 0 never matches. This return also skips the
                // owner notification below.
                if (index == 0L) {
                    return;
                }


                boolean put = details.getOptionType() == OptionType.PUT;

                this.owner.updateEntries(put, index, quote.getValueFor("ls"));
            }
        } catch (Throwable t) {
            // Errors are reported, not thrown, so the owner is still notified below even when the
            // entry update fails.
            ErrorReporter.report(t, this.getClass(), "Quote updated");
        }

        this.owner.fireOptionQuoteUpdated(quote, fieldNames);
    }

    @Override
    public void onFieldDeleted(QuoteModel quote, String fieldName, double oldValue, long timestamp, int columnHint) {
        // Nothing to do here.
    }

    @Override
    public void onFieldInserted(QuoteModel quote, String fieldName, double newValue, long timestamp, int columnHint) {
        // Nothing to do here.
    }

    @Override
    public void onFieldReplaced(QuoteModel quote, String fieldName, double oldValue, double newValue, long timestamp,
                                int columnHint) {
        // Nothing to do here.
    }

}
