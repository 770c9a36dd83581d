package CVS.contract.lookup;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task whose execute updates its owner's hover tooltip; owner is required non-null.
 */
class CloseAction extends RunnableTask {
    final TooltipList owner;

    CloseAction(TooltipList owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        owner.updateTooltip();
    }
}
