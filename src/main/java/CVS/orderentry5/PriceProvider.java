package CVS.orderentry5;

import CVS.contract.Contract;
import CVS.priceselector.PriceSource;

import java.util.Objects;

/**
 * Supplies the contract of an order leg panel as the quote source.
 */

class PriceProvider implements PriceSource {

    final OrderLegPanel panel;

    PriceProvider(OrderLegPanel panel) {

        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    /**
     * The contract is resolved on every call, so the quote follows the panel's current contract.
     */
    @Override
    public Contract getQuote() {

        return panel.resolveContract();
    }
}
