/*
 * A scheduled task; each run calls its owner's resetVolumes, and the owner creates it and cancels
 * it when idle.
 */
package CVS.quotes;

import CVS.util.ScheduledTask;

import java.util.Objects;

class ResetVolumeTask extends ScheduledTask {
    final PricesApi owner;
    
    ResetVolumeTask(PricesApi owner) {
        super();
        Objects.requireNonNull(owner);
        
        this.owner = owner;
        }

    @Override
    public void execute() { owner.resetVolumes(); }
    }
