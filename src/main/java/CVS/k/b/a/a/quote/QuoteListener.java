/*
 * Callbacks the quote registry sends to each listener registered for a contract.
 */
package CVS.k.b.a.a.quote;

import CVS.contract.Contract;
import CVS.quotes.QuoteModel;

import java.util.Set;

public interface QuoteListener
{
	public void onQuoteAvailable(QuoteModel quote, Contract contract);
	public void onFieldsChanged(QuoteModel quote, Set fields);

	public void onQuoteLost(Contract contract);
	/**
	 * Sent when the contract already has an entry but no quote has been resolved for it yet.
	 */
	public void onSubscribed(Contract contract);
	public void onEstimateChanged(QuoteModel quote, String bidField, String value);
}
