package CVS.orders.table.actions;

import CVS.marketmaking.schedule.Strategy;

/**
 * Listener for the quote changes for the strategy.
 *
 */
public interface QuoteFieldListener {

    /**
     * Notify listener that the given field is changed (arrived) for the strategy.
     *
     * @param strategy - strategy.
     * @param field - type of field changed.
     */
    void onFieldChanged(Strategy strategy, QuoteField field);
}
