package CVS.order.entry.widgets;

import CVS.contract.FxContract;

/**
 * Monetary value row of an FX pair: the quantity times the price, in the pair's currency.
 */
class OptionRow extends CurrencyValueRow {

    public OptionRow(final FxContract product) {
        super(product);
    }
}
