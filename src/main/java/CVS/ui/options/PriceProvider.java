/*
 * Declares one accessor, getPrice, that returns a Contract.
 */
package CVS.ui.options;

import CVS.contract.Contract;

public interface PriceProvider {
    Contract getPrice();
}
