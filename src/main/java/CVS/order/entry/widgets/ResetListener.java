/*
 * Scheduled task that calls refresh on its PreviewEQTContent each time it executes.
 */
package CVS.order.entry.widgets;

import CVS.util.ScheduledTask;

import java.util.Objects;

class ResetListener extends ScheduledTask {

    final PreviewEQTContent owner;

    ResetListener(PreviewEQTContent forComponent) {
        this.owner = Objects.requireNonNull(forComponent);
    }

    @Override
    public void execute() {
        owner.refresh();
    }
}
