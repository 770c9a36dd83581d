/*
 * Read-only view of a contract's quote: TD and BA counts, maxima, timestamp.
 */
package CVS.quotes;

import CVS.contract.ComContract;

public interface QuoteSnapshot {
	ComContract getQuote();


	int getTdCount();
	int getBaCount();
	int getTdMax();
	int getBaMax();

	long getTimestamp();
}
