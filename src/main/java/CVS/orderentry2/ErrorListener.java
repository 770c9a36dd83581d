package CVS.orderentry2;

import CVS.quotes.QuoteModel;

/**
 * Receives the quote model that the error concerns.
 */
public interface ErrorListener {
	void onError(QuoteModel model);
}
