package app.chart.labels;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;

import java.util.Objects;

/**
 * Receives bid and ask updates of a quote and passes changed values
 * to the owner's listener.
 */
class QuoteLineListener implements SyntheticQuoteListener {

	/** A set of values that will change */
	final PriceSeriesHelper owner;
	
	/** We are subscribed to this quote */
	QuoteModel quote;
	/** Current received bid price. */
	private double bid;
	/** Current received ask price. */
	private double ask;

	QuoteLineListener(PriceSeriesHelper owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
		bid = Double.NaN;
		ask = Double.NaN;
	}
	
	/**
	 * Clears the last received bid and ask.
	 */
	final void reset() {
		bid = Double.NaN;
		ask = Double.NaN;
	}

	/**
	 * @return true if a quote is attached
	 */
	final boolean hasQuote() {
		return quote != null;
	}

	/**
	 * @return the contract of the attached quote, or null.
	 */
	final Contract getPrice() {
		return hasQuote() ? quote.getUnderlying() : null;
	}

	/**
	 * Listens to the quote and reads its current values.
	 */
	final void attach(QuoteModel quote) {
		// Attaching an equal quote does nothing. A different quote replaces the old registration,
		// so at most one quote is listened to.
		if (this.quote != null) {
			if (this.quote.equals(quote)) return;
			this.quote.removeListener(this);
		}
		quote.addListener(this);
		this.quote = quote;
		// The current values are stored so the next update fires only if they changed.
		bid = quote.getValueFor("bd");
		ask = quote.getValueFor("ak");
	}
	
	final void detach(QuoteModel q) {
		if (quote == null) return;
		// Only the same instance that is attached gets detached.
		if (quote != q) return;
		quote.removeListener(this);
		quote = null;
	}
	
	/**
	 * Field events are ignored, and only underlying updates are acted on.
	 */
	@Override
	public void onFieldInserted(QuoteModel quote, String field,
			double value, long time, int flags) { }
	
	@Override
	public void onFieldReplaced(QuoteModel quote, String field,
			double oldValue, double newValue, long time, int flags) { }
	
	@Override
	public void onFieldDeleted(QuoteModel quote, String field, double value, long time, int flags) { }
	
	@Override
	public void onUnderlyingUpdated(QuoteModel quote, ObjectListView change) {
		if (quote == null) return; 
		// Updates are ignored once the owner has no charts, as after its release.
		if (owner.primaryChart == null && owner.overlayChart == null) return;
		// Nothing happens when both values are unchanged. A NaN value never compares equal, so it
		// always passes.
		if (quote.getValueFor("bd") == this.bid && quote.getValueFor("ak") == this.ask) return;
		this.bid = quote.getValueFor("bd");
		this.ask = quote.getValueFor("ak");
		if ((owner.primaryLine != null) && (this == owner.primaryLine)) {
			// Each value is also checked against the owner's cache, so a value the owner already
			// sent is not sent again.
			if (((Double) owner.cachedValues.get(PriceKey.PRIMARY_BID)).doubleValue() != this.bid) {
				owner.listener.setValue(PriceKey.PRIMARY_BID, bid, quote);
				owner.cachedValues.put(PriceKey.PRIMARY_BID, this.bid);
			}
			if (((Double) owner.cachedValues.get(PriceKey.PRIMARY_ASK)).doubleValue() != this.ask) {
				owner.listener.setValue(PriceKey.PRIMARY_ASK, ask, quote);
				owner.cachedValues.put(PriceKey.PRIMARY_ASK, this.ask);
			}
		} else if ((owner.overlayLine != null) && (this == owner.overlayLine)) {
			if (((Double) owner.cachedValues.get(PriceKey.OVERLAY_BID)).doubleValue() != this.bid) {
				owner.listener.setValue(PriceKey.OVERLAY_BID, bid, quote);
				owner.cachedValues.put(PriceKey.OVERLAY_BID, this.bid);
			}
			if (((Double) owner.cachedValues.get(PriceKey.OVERLAY_ASK)).doubleValue() != this.ask) {
				owner.listener.setValue(PriceKey.OVERLAY_ASK, ask, quote);
				owner.cachedValues.put(PriceKey.OVERLAY_ASK, this.ask);
			}
		}
	}
}
