/*
 * A queued task that, when run, calls resolveOrder on its OrderDetailsCommand; a null command is
 * rejected at construction.
 */
package CVS.k.b.a.a.orders;

import CVS.util.RunnableTask;

import java.util.Objects;

class OrderDetailsReloadTask extends RunnableTask {

    final OrderDetailsCommand command;

    OrderDetailsReloadTask(OrderDetailsCommand cmd) {
        this.command = Objects.requireNonNull(cmd);
    }


    @Override
    public void execute() {
        command.resolveOrder();
    }
}
