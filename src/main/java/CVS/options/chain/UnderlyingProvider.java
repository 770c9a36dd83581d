/*
 * PriceProvider whose getPrice asks the futures model for its current underlying contract on every
 * call, so it returns null while the model has no snapshot.
 */
package CVS.options.chain;

import CVS.contract.Contract;
import CVS.ui.options.PriceProvider;

import java.util.Objects;

class UnderlyingProvider implements PriceProvider {
    final FuturesTableModel model;

    UnderlyingProvider(FuturesTableModel model) {
        this.model = Objects.requireNonNull(model);
    }

    @Override
    /**
     * @see PriceProvider#getPrice()
     */
    public Contract getPrice() {
        return this.model.getUnderlyingContract();
    }
}
