package CVS.strategy.config;

import CVS.collections.ObjectListView;
import CVS.quotes.QuoteData;
import CVS.quotes.QuoteListener;

import java.util.Objects;

/**
 * Only underlying updates are forwarded to the window. Field insert, delete and replace events
 * arrive here and are dropped.
 */
class ModelEventAdapter implements QuoteListener{
	final StrategyConfigWindow owner;
	ModelEventAdapter(StrategyConfigWindow owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
	public void onUnderlyingUpdated(QuoteData quote, ObjectListView optionsList) {
		owner.onQuoteUpdate(quote, optionsList);
	}
	public void onFieldInserted(QuoteData quote, String fieldName,
			double newValue, long volume, int side) {
	}
	public void onFieldDeleted(QuoteData quote, String fieldName,
			double oldValue, long volume, int side) {
	}
	public void onFieldReplaced(QuoteData quote, String fieldName,
			double oldValue, double newValue, long volume, int side) {
	}
}
