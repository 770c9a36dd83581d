/*
 * Scheduled task that, on each run, makes its owning EventDispatcher deliver its pending events.
 */
package CVS.book.proxy;

import CVS.util.ScheduledTask;

import java.util.Objects;

class DispatchTask extends ScheduledTask {

    final EventDispatcher owner;

    DispatchTask(EventDispatcher owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.dispatch();
    }
}
