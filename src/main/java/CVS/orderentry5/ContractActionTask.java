package CVS.orderentry5;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task that sends the "Contract" action to the dispatcher when run.
 */
class ContractActionTask extends RunnableTask {

    final ActionDispatcher owner;

    ContractActionTask(ActionDispatcher owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        owner.actionPerformed("Contract");
    }
}
