/*
 * A scheduled task; each run calls its owner's refreshVolumes, and the owner schedules and cancels
 * it.
 */
package CVS.quotes;

import CVS.util.ScheduledTask;

import java.util.Objects;

class RefreshTask2 extends ScheduledTask {
    final PricesApi owner;

    RefreshTask2(PricesApi owner) {
        super();
        Objects.requireNonNull(owner);
        
        this.owner = owner;
        }

    @Override
    public void execute() { owner.refreshVolumes(); }
    }
