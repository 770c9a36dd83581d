/*
 * Scheduled task that passes the current wall-clock time in milliseconds to its Countdown on each
 * run.
 */
package CVS.ComponentsV2;

import CVS.util.ScheduledTask;

import java.util.Objects;

class TimeUpdateTask
extends ScheduledTask {

    final Countdown owner;

    TimeUpdateTask(Countdown owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.update(System.currentTimeMillis());
    }

}
