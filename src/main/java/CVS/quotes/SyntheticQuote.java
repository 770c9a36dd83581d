package CVS.quotes;

import CVS.collections.ObjectListView;
import CVS.contract.CfdContract;
import CVS.contract.Contract;

/**
 * The quote of a synthetic CFD contract: it mirrors the quote of the equivalent contract, copying
 * its fields on each change and taking level and validity from it while one is set.
 */
public class SyntheticQuote extends CopyableSource implements SyntheticQuoteListener {
    private CopyableSource resolved;

    SyntheticQuote(CfdContract contract, CopyableSource resolved) {
        super(contract);
        this.resolved = resolved;
        // The equivalent's price format is written into the synthetic contract.
        Contract source = resolved.getUnderlying();
        contract.setPriceValue(source.getPriceSymbol(), source.getTickSize());
        // Subscribing before the snapshot copy ensures no change is lost between the two.
        resolved.addListener(this);
        copyFrom(resolved);
    }

    @Override
    protected synchronized void release() {
        if (isReleased2()) {
            return;
        }
        if (resolved != null) {
            resolved.removeListener(this);
        }
        resolved = null;
        super.release();
    }

    @Override
    protected QuoteModel copy() {
        CopyableSource source = resolved;
        if (source == null) {
            return null;
        }
        // The copy wraps a copy of the equivalent's quote, not the quote itself.
        SyntheticQuote copy = new SyntheticQuote((CfdContract) getUnderlying(), (CopyableSource) source.copy());
        copy.copyFrom(this);
        return copy;
    }

    /** The quote of the equivalent contract, or null once released. */
    public CopyableSource getResolvedQuote() {
        return resolved;
    }

    @Override
    public void onUnderlyingUpdated(QuoteModel q, ObjectListView keys) {
        SyncSession s = getWatcher();
        if (s != null) {
            ((SyntheticQuote) s.getSettings()).onUnderlyingUpdated(resolved, keys);
            return;
        }
        if (isReleased2() || q != resolved) {
            return;
        }
        // The whole state is taken from the equivalent; the changed names are passed on.
        copyState(resolved, false);
        notifyUpdated(keys);
    }

    @Override
    public void onFieldDeleted(QuoteModel q, String key, double old, long time, int sequence) {
        SyncSession s = getWatcher();
        if (s != null) {
            ((SyntheticQuote) s.getSettings()).onFieldDeleted(resolved, key, old, time, sequence);
            return;
        }
        if (isReleased2() || q != resolved) {
            return;
        }
        copyState(resolved, false);
        notifyDeleted(key, old, time, sequence);
    }

    @Override
    public void onFieldInserted(QuoteModel q, String key, double value, long time, int sequence) {
        SyncSession s = getWatcher();
        if (s != null) {
            ((SyntheticQuote) s.getSettings()).onFieldInserted(resolved, key, value, time, sequence);
            return;
        }
        if (isReleased2() || q != resolved) {
            return;
        }
        copyState(resolved, false);
        notifyInserted(key, value, time, sequence);
    }

    @Override
    public void onFieldReplaced(QuoteModel q, String key, double old, double value, long time, int sequence) {
        SyncSession s = getWatcher();
        if (s != null) {
            ((SyntheticQuote) s.getSettings()).onFieldReplaced(resolved, key, old, value, time, sequence);
            return;
        }
        if (isReleased2() || q != resolved) {
            return;
        }
        copyState(resolved, false);
        notifyReplaced(key, old, value, time, sequence);
    }

    @Override
    public BidAskMode getLevel() {
        return resolved == null ? super.getLevel() : resolved.getLevel();
    }

    @Override
    protected boolean isValid() {
        return resolved == null ? super.isValid() : resolved.isValid();
    }
}
