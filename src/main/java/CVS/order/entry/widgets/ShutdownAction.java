/*
 * Each time this scheduled task executes, it asks its CancelReplaceDialog2 owner to refresh its
 * fields.
 */
package CVS.order.entry.widgets;

import java.util.Objects;

class ShutdownAction extends CVS.util.ScheduledTask {
    final CancelReplaceDialog2 owner;

    ShutdownAction(CancelReplaceDialog2 owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.refreshFields();
    }
}
