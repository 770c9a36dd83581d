/*
 * Scheduled task that calls rebind on its UdsProxy each time it runs; the owner is checked as
 * non-null at construction.
 */
package CVS.quotes;

import CVS.util.ScheduledTask;

import java.util.Objects;

class UdsPollTask extends ScheduledTask {

    final UdsProxy owner;

    UdsPollTask(UdsProxy owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.rebind();
    }

}
