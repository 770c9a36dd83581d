/*
 * Scheduled task that calls rebind on its RebindTarget each time the timer runs it; the target is
 * checked as non-null at construction.
 */
package CVS.quotes;

import CVS.util.ScheduledTask;

import java.util.Objects;

class GatewayRebindTask extends ScheduledTask {

    final RebindTarget owner;

    GatewayRebindTask(RebindTarget owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.rebind();
    }

}
