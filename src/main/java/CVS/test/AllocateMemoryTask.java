/*
 * Scheduled task that, when executed, asks its required MemoryAllocationDialog to allocate memory
 * through allocateMemory.
 */
package CVS.test;

import CVS.util.ScheduledTask;

import java.util.Objects;

class AllocateMemoryTask extends ScheduledTask{
    final MemoryAllocationDialog owner;

    AllocateMemoryTask(MemoryAllocationDialog owner){
        super();
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void execute(){
        owner.allocateMemory();
    }
}
