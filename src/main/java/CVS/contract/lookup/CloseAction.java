package CVS.contract.lookup;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task whose execute selects every item of its owner; owner is required non-null.
 */
class CloseAction extends RunnableTask {
    final TooltipList owner;

    CloseAction(TooltipList owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        owner.selectAllItems();
    }
}
