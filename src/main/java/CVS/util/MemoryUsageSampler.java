/*
 * Scheduled task that appends a MemorySample to a MemoryHistory. Each sample holds the current
 * date, time, used megabytes and available megabytes, and a sample that repeats the previous
 * reading is skipped. cancelSafely drops the history, so later runs add nothing.
 */
package CVS.util;

class MemoryUsageSampler extends ScheduledTask 
{
    private MemoryHistory history;      
    final MemoryMonitor owner;

    public MemoryUsageSampler(MemoryMonitor owner, MemoryHistory history) 
    {
        super();
        
        this.owner = owner;
        this.history = history;
    }

    @Override
    public void cancelSafely() 
    {
        if (isCancelled()) 
            return;

        history = null;
        super.cancelSafely();
    }

    @Override
    public void execute() 
    {
        long now = System.currentTimeMillis();
        // Used is max minus available; e.g. max 4096 MB and available 1024 MB give 3072.
        long usedMb = (MemoryTool.getMaxMemory() - MemoryTool.getAvailableMemory()) / 1048576;
        long availMb = MemoryTool.getAvailableMemory() / 1048576;
        long lastUsedMb = 0;
        long lastAvailMb = 0;

        MemorySample last = (history == null ? null : (MemorySample) history.last());
        if (last != null) 
        {
            // Samples store their numbers as strings, so the values are parsed back after trimming
            // surrounding spaces.
            lastUsedMb = Long.parseLong(last.usedMb.trim());
            lastAvailMb = Long.parseLong(last.availMb.trim());
        }

        // Skips when either value equals the previous sample. With no history the previous values
        // are 0.
        if (lastAvailMb == availMb || lastUsedMb == usedMb) 
            return;

        DateTime date = new DateTime(now);
        
        MemorySample entry = new MemorySample(owner, date.getDateString(), date.getTimeString(), 
                String.valueOf(usedMb), String.valueOf(availMb));

        if (history != null) 
            history.add(entry);
    }
}
