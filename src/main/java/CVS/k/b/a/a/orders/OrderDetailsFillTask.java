package CVS.k.b.a.a.orders;

import CVS.dom.connection.OrderEntry;
import CVS.util.RunnableTask;

import java.util.Objects;

/** Hands one reported execution to {@link OrderDetailsCommand#onFillUpdate}. */
class OrderDetailsFillTask extends RunnableTask {

    final OrderDetailsCommand command;

    final OrderEntry details;

    OrderDetailsFillTask(OrderDetailsCommand cmd, OrderEntry details) {
        this.command = Objects.requireNonNull(cmd);
        this.details = details;
    }

    @Override
    public void execute() {
        command.onFillUpdate(details);
    }
}
