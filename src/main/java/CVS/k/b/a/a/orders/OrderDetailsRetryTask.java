/*
 * A queued task that, when run, calls unsubscribeAccount on its OrderDetailsCommand; a null
 * command is rejected at construction.
 */
package CVS.k.b.a.a.orders;

import CVS.util.RunnableTask;

import java.util.Objects;

class OrderDetailsRetryTask extends RunnableTask {

    final OrderDetailsCommand command;

    OrderDetailsRetryTask(OrderDetailsCommand cmd) {
        this.command = Objects.requireNonNull(cmd);
    }

    @Override
    public void execute() {
        command.unsubscribeAccount();
    }
}
