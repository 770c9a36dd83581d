package CVS.order.entry.widgets;

import java.util.Objects;

/**
 * Disables the fields of a claimed order on the event thread.
 */
class ClaimedOrderFieldsDisabler extends CVS.util.RunnableTask {
    final ModernPreviewContent owner;

    ClaimedOrderFieldsDisabler(ModernPreviewContent owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void execute() {
        owner.disableClaimedOrderFields();
    }
}
