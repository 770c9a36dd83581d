/*
 * Scheduled task whose every run asks the owning MemoryMonitor to write its data to file.
 */
package CVS.util;

class ClosingTask extends ScheduledTask 
{
    final MemoryMonitor owner;

    ClosingTask(MemoryMonitor owner) 
    {
        super();
        
        this.owner = owner;
    }

    @Override
    public void execute() 
    {
        owner.flushToFile();
    }
}
