/*
 * Passes underlying-quote updates straight to the owning config window's onQuoteUpdate, handing
 * over the quote and option list as received, while the field insert, delete and replace callbacks
 * do nothing.
 */
package CVS.strategy.config;

import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;

import java.util.Objects;

class ModelEventAdapter implements SyntheticQuoteListener{
	final StrategyConfigWindow owner;
	ModelEventAdapter(StrategyConfigWindow owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
	public void onUnderlyingUpdated(QuoteModel quote, ObjectListView optionsList) {
		owner.onQuoteUpdate(quote, optionsList);
	}
	/**
	 * Per-field changes stop here, so the window reacts only to whole underlying updates.
	 */
	public void onFieldInserted(QuoteModel quote, String fieldName,
			double newValue, long volume, int side) {
	}
	public void onFieldDeleted(QuoteModel quote, String fieldName,
			double oldValue, long volume, int side) {
	}
	public void onFieldReplaced(QuoteModel quote, String fieldName,
			double oldValue, double newValue, long volume, int side) {
	}
}
