package CVS.volatility;

import CVS.contract.ContractDetails;
import CVS.quotes.QuoteData;

/**
 * Supplies the quote used to price an option. CachingPricer may return null when it finds none.
 */
public interface Pricer {
	QuoteData price(ContractDetails option);
}
