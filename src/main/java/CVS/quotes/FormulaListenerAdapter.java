package CVS.quotes;

import CVS.contract.Strategy;

import java.util.Objects;

/**
 * Listen to the expression updates, forward the event to the Quote API
 */
class FormulaListenerAdapter implements ExpressionListener {
    final StrategyQuotesApi target;

    /**
     * A non-null target is required, so every expression change can be forwarded to
     * onStrategyReceived.
     */
    FormulaListenerAdapter(StrategyQuotesApi target) {
        Objects.requireNonNull(target);
        this.target = target;
    }

    @Override
    public void onExpressionChanged(Strategy strat) {
        target.onStrategyReceived(strat);
    }
}
