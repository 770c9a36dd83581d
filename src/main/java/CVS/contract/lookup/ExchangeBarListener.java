package CVS.contract.lookup;

import CVS.ComponentsV2.toolbar.TextAcceptor;

import java.util.Objects;

/**
 * Tells the exchange filter panel which exchange its shortcuts bar now shows.
 */
class ExchangeBarListener implements TextAcceptor {
    final ExchangeFilterPanel owner;

    ExchangeBarListener(ExchangeFilterPanel owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void accept(String key) {
        this.owner.onSelectionChanged(key);
    }
}
