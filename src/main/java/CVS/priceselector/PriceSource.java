/*
 * Supplies the contract whose quote the stepper looks up before opening the selector.
 */
package CVS.priceselector;

import CVS.contract.Contract;

public interface PriceSource {
    Contract getQuote();
}
