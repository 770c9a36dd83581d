/*
 * Scheduled task that runs MemoryAlertMonitor.check each time the scheduler fires it.
 */
package CVS.util;

class MemoryCheckTask extends ScheduledTask 
{
    final MemoryAlertMonitor monitor;

    MemoryCheckTask(MemoryAlertMonitor monitor) 
    {
        super();
        
        this.monitor = monitor;
    }

    @Override
    public void execute() 
    {
        monitor.check();
    }
}
