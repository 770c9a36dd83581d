package CVS.positions.monitor;

import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Task that pushes the quote's bid and ask into the owner tooltip on every run, and on every
 * change the quote reports while it is registered as the quote's listener. setQuote repoints it
 * when the tooltip moves to another contract.
 */
class HighlightRules extends ScheduledTask implements SyntheticQuoteListener {
	final BidAskTooltip owner;
	private volatile QuoteModel quote;

	HighlightRules(BidAskTooltip owner, QuoteModel quote) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
		this.quote = quote;
	}

	void setQuote(QuoteModel quote) {
		this.quote = quote;
	}

	@Override
	public void execute() {
		try {
			// The owner ignores a quote that is no longer the current one.
			QuoteModel current = quote;
			if (current != null) {
				owner.updateBidAsk(current);
				owner.updateOptionValue();
			}
		} catch (Throwable t) {
			// Reported and not rethrown, so the next scheduled run is still made.
			ErrorReporter.report(t, getClass(), "Exception while updating tooltip bid/ask");
		}
	}

	@Override
	public void onUnderlyingUpdated(QuoteModel underlying, ObjectListView names) {
		owner.updateBidAsk(underlying);
	}

	@Override
	public void onFieldReplaced(QuoteModel underlying, String field, double oldValue, double newValue, long time, int type) {
		owner.updateBidAsk(underlying);
	}

	@Override
	public void onFieldInserted(QuoteModel underlying, String field, double newValue, long time, int type) {
		owner.updateBidAsk(underlying);
	}

	@Override
	public void onFieldDeleted(QuoteModel underlying, String field, double prevValue, long time, int type) {
		owner.updateBidAsk(underlying);
	}
}
