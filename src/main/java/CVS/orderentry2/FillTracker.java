package CVS.orderentry2;

import CVS.contingency.OrderContingency;
import CVS.contingency.QuoteSnapshot;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Hands one market data snapshot to a contingency on the contingency's processing queue, once
 * the contingency has been enabled.
 */
class FillTracker extends RunnableTask
{
    final ContingencyOrderUpdater owner;
    final OrderContingency contingency;
    final QuoteSnapshot snapshot;

    FillTracker(ContingencyOrderUpdater owner, OrderContingency contingency, QuoteSnapshot snapshot)
    {
        this.owner = Objects.requireNonNull(owner);
        this.contingency = contingency;
        this.snapshot = snapshot;
    }

    @Override
    protected void execute()
    {
        owner.awaitCompletion(contingency);
        owner.notifyPriceChanged(contingency, snapshot);
    }
}
