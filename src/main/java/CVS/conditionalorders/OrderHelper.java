package CVS.conditionalorders;

import CVS.collections.ObjectList;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Lets the user pick which of several order-entry connections a triggered conditional order is
 * placed through.
 */
class OrderHelper extends RunnableTask {
    final ConditionalOrder order;
    final ObjectList connections;

    OrderHelper(ConditionalOrder order, ObjectList connections) {
        super();
        this.order = Objects.requireNonNull(order);
        this.connections = connections;
    }

    @Override
    protected void execute() {
        order.showConnectionsDialog(connections);
    }
}
