package CVS.ui.options;

import CVS.market.Contract;

/**
 * Single method, so a lambda can supply the current price.
 */
public interface PriceProvider {
    Contract getPrice();
}
