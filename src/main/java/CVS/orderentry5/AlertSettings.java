package CVS.orderentry5;

import CVS.util.EventReporter;
import CVS.util.OperationCancelledException;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Posted for "Add To Grid": runs the ticket checks with the park and care flags fixed at
 * construction, then the confirmation and account checks that end by adding the order to the
 * grid. A cancelled check stops the task.
 */
class AlertSettings extends RunnableTask {

    final OrderEntryPanel owner;
    final boolean park;
    final boolean care;

    AlertSettings(OrderEntryPanel owner, boolean park, boolean care) {
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.park = park;
        this.care = care;
    }

    @Override
    protected void execute() {
        try {
            owner.validateOrder(park, care);
            owner.confirmAndValidate(owner.needsConfirmation());
        } catch (OperationCancelledException cancelled) {
            EventReporter.report("Order Ticket", getClass(), cancelled.getMessage());
            owner.cancelAddToGrid();
        }
    }
}
