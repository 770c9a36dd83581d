package CVS.orderentry5;

import CVS.util.EventReporter;
import CVS.util.OperationCancelledException;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Posted for "Submit", "Park" and "Care": runs the ticket checks with the park and care flags
 * fixed at construction, then places the order. A cancelled check stops the task.
 */
class ActivationMode extends RunnableTask {

    final OrderEntryPanel owner;
    final boolean park;
    final boolean care;

    ActivationMode(OrderEntryPanel owner, boolean park, boolean care) {
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.park = park;
        this.care = care;
    }

    @Override
    protected void execute() {
        try {
            owner.validateOrder(park, care);
            owner.placeOrder(owner.needsConfirmation());
        } catch (OperationCancelledException cancelled) {
            EventReporter.report("Order Ticket", getClass(), cancelled.getMessage());
        }
    }
}
