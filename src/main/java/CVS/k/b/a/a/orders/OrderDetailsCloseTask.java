/*
 * A queued task that, when run, calls subscribeAccount on its OrderDetailsCommand; a null command
 * is rejected at construction.
 */
package CVS.k.b.a.a.orders;

import CVS.util.RunnableTask;

import java.util.Objects;

class OrderDetailsCloseTask extends RunnableTask {

    final OrderDetailsCommand command;

    OrderDetailsCloseTask(OrderDetailsCommand cmd) {
        this.command = Objects.requireNonNull(cmd);
    }


    @Override
    public void execute() {
        command.subscribeAccount();
    }
}
