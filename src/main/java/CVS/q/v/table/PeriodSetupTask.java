package CVS.q.v.table;

import CVS.pricing.columns.PositionEntry;
import CVS.quotes.ServiceLocator;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Fills the period selector with the trading months of its product.
 */
class PeriodSetupTask extends RunnableTask {
    final PeriodSelector owner;
    private final PositionEntry product;

    PeriodSetupTask(PeriodSelector owner, PositionEntry product) {
        this.owner = Objects.requireNonNull(owner);
        this.product = product;
    }

    @Override
    protected void execute() {
        // A selector disposed before this runs is left alone.
        if (owner.canClose() || product == null) {
            return;
        }
        owner.populateItems(ServiceLocator.getInstance().getContractsHandler().getTradingMonths(product.getSource()));
    }
}
