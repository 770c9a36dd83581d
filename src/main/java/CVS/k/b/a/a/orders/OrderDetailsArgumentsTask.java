package CVS.k.b.a.a.orders;

import CVS.util.RunnableTask;

import java.util.Objects;

/** Runs {@link OrderDetailsCommand#processArguments} with the function's arguments. */
class OrderDetailsArgumentsTask extends RunnableTask {

    final OrderDetailsCommand command;

    final String[] arguments;

    OrderDetailsArgumentsTask(OrderDetailsCommand cmd, String[] arguments) {
        this.command = Objects.requireNonNull(cmd);
        this.arguments = arguments;
    }

    @Override
    public void execute() {
        command.processArguments(arguments);
    }
}
