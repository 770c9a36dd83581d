/*
 * Scheduled task that, each time it executes, calls updateMemoryLabel on its required
 * MemoryAllocationDialog.
 */
package CVS.test;

import CVS.util.ScheduledTask;

import java.util.Objects;

class UpdateMemoryLabelTask extends ScheduledTask{
    final MemoryAllocationDialog owner;

    UpdateMemoryLabelTask(MemoryAllocationDialog owner){
        super();
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void execute(){
        owner.updateMemoryLabel();
    }
}
