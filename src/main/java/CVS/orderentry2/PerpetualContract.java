package CVS.orderentry2;

import CVS.contingency.OrderContingency;
import CVS.dom.connection.OrderEntry;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Hands one busted fill to a contingency on the contingency's processing queue, once the
 * contingency has been enabled.
 */
class PerpetualContract extends RunnableTask
{
    final ContingencyOrderUpdater owner;
    final OrderContingency contingency;
    final OrderEntry fill;

    PerpetualContract(ContingencyOrderUpdater owner, OrderContingency contingency, OrderEntry fill)
    {
        this.owner = Objects.requireNonNull(owner);
        this.contingency = contingency;
        this.fill = fill;
    }

    @Override
    protected void execute()
    {
        owner.awaitCompletion(contingency);
        owner.notifyBustedFill(contingency, fill);
    }
}
