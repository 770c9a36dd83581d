/*
 * Thread that runs the MemoryTool cleaners once and then finishes.
 */
package CVS.util;

class MemoryCleanerThread extends WorkerThread 
{
    MemoryCleanerThread(String tName) 
    {
        super(tName);
    }

    @Override
    public void doWork() 
    {
        MemoryTool.runCleaners();
    }
}
