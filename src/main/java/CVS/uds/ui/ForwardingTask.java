package CVS.uds.ui;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Each execute call is passed straight to the target's onTick; the target may not be null.
 */
class ForwardingTask extends ScheduledTask {

    final DrawerListener target;

    ForwardingTask(DrawerListener target) {
        this.target = Objects.requireNonNull(target);
    }

    @Override
    public void execute() {
        target.onTick();
    }
}
