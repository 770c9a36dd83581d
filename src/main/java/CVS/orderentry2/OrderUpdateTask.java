package CVS.orderentry2;

import CVS.contingency.OrderContingency;
import CVS.dom.connection.CVSOrder;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Hands one order update to a contingency on the contingency's processing queue, once the
 * contingency has been enabled.
 */
class OrderUpdateTask extends RunnableTask
{
    final ContingencyOrderUpdater owner;
    final OrderContingency contingency;
    final CVSOrder order;

    OrderUpdateTask(ContingencyOrderUpdater owner, OrderContingency contingency, CVSOrder order)
    {
        this.owner = Objects.requireNonNull(owner);
        this.contingency = contingency;
        this.order = order;
    }

    @Override
    protected void execute()
    {
        owner.awaitCompletion(contingency);
        owner.notifyOrderUpdate(contingency, order);
    }
}
