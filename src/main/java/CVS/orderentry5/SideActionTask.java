package CVS.orderentry5;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task that sends the "Side" action to the dispatcher when run.
 */
class SideActionTask extends RunnableTask {

    final ActionDispatcher owner;

    SideActionTask(ActionDispatcher owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.actionPerformed("Side");
    }
}
