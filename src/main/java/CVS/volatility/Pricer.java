/*
 * Single-method contract that maps an option to a quote.
 */
package CVS.volatility;

import CVS.contract.ContractDetails;
import CVS.quotes.QuoteModel;

public interface Pricer {
	QuoteModel price(ContractDetails option);
}
