/*
 * Reports heap statistics from Runtime and keeps a singleton list of Task2 cleaners. Used memory
 * is total minus free. Available memory is the unclaimed part of the maximum plus free memory;
 * when the JVM reports no maximum, 80% of physical memory is used instead. isLowMemory compares
 * the available fraction with a threshold that is read from the GC settings on the first
 * getInstance and can be changed through setThresholdLimit. runCleaners, which startCleanerThread
 * runs on its own thread, executes each cleaner and then empties the StringBuilder pool.
 */
package CVS.util;

import CVS.GeneralSettings;
import CVS.collections.ObjectList;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class MemoryTool 
{
    private static volatile MemoryTool instance = null;

    /**
     * Fraction of the maximum heap below which memory counts as low; a setting of 80 percent gives
     * (100 - 80) / 100 = 0.2. It stays 0 until getInstance or setThresholdLimit assigns it.
     */
    private static double threshold;
    /**
     * Cached substitute for an unlimited maximum heap; 0 means it has not been computed yet.
     */
    private static long softLimit = 0; 

    private ObjectList cleaners = new ObjectList(1);

    private MemoryTool() 
    {
        try 
        {
            // The setting is read as an Integer percentage. A missing property or a value of
            // another type throws, and the error is reported with the threshold left unchanged.
            threshold = (100 - ((Integer) GeneralSettings.getInstance().
                    getGcSettings().getProperty("GC Threshold Memory").getValue()).intValue()) / 100.0;
        } 
        catch (Throwable t) 
        {
            ErrorReporter.report(t, this.getClass(), "CVSMemoryTool.CVSMemoryTool() - ");
        }
    }

    public static MemoryTool getInstance() 
    {
        if (instance == null) 
        {
            synchronized(MemoryTool.class) 
            {
                if (instance == null) 
                    instance = new MemoryTool();
            }
        }
        return instance;
    }

    private static long determineSoftLimit() 
    {
        if (softLimit == 0) 
        {
            long amt = 0;

            try 
            {
                MBeanServer beanServer = ManagementFactory.getPlatformMBeanServer();
                ObjectName name = new ObjectName("java.lang","type","OperatingSystem");
                amt = Long.parseLong(beanServer.getAttribute(name, 
                        "TotalPhysicalMemorySize").toString());
            } 
            catch (Throwable t) 
            {
                ErrorReporter.report(t, MemoryTool.class, "MEM - determine soft limit");
            }

            // If the MBean lookup fails, amt stays 0 and the fixed 4 GiB limit is used.
            if (amt > 0) 
            {
                // Keeps 80% of physical memory as the soft limit; e.g. 16 GiB gives 12.8 GiB.
                amt = amt * 8 / 10;
                softLimit = amt;
            } 
            else
                softLimit = 4L * 1024 * 1024 * 1024; // 4G fallback soft limit
        }

        return softLimit;
    }

    public static long getUsedMemory() 
    {
        return (getTotalMemory() - getFreeMemory());
    }

    public static long getAvailableMemory() 
    {
        // Heap still obtainable; e.g. max 4096 MB, total 2048 MB and free 512 MB give 2048 + 512 =
        // 2560 MB.
        return (getMaxMemory() - getTotalMemory()) + getFreeMemory();
    }

    public static long getMaxMemory() 
    {
        long maxHeap = Runtime.getRuntime().maxMemory();

        // Long.MAX_VALUE means the JVM reports no heap limit, so the physical-memory soft limit is
        // used instead.
        if (maxHeap == Long.MAX_VALUE) 
            maxHeap = determineSoftLimit();

        return maxHeap;
    }

    public static long getTotalMemory() 
    {
        return Runtime.getRuntime().totalMemory();
    }

    public static long getFreeMemory() 
    {
        return Runtime.getRuntime().freeMemory();
    }

    public static boolean hasFreeMemory() 
    {
        long freeMem = getFreeMemory();
        long availMem = (getMaxMemory() - getTotalMemory()) + freeMem;

        // True only when more than 1 MiB can still be obtained; exactly 1048576 bytes counts as
        // not free.
        if (availMem > 1048576) 
            return true;
        
        return false;
    }

    public static boolean isLowMemory() 
    {
        long freeMem = getFreeMemory();
        long totalMem = getTotalMemory();
        long maxMem = getMaxMemory();

        // Available fraction of the maximum. With the numbers above it is 2560 / 4096 = 0.625,
        // which counts as low only if the threshold is above 0.625.
        double ratio = (freeMem + maxMem - totalMem) / (double)maxMem;
        // Reads threshold under the same class lock that the synchronized setThresholdLimit holds
        // when writing it.
        synchronized(MemoryTool.class) 
        {
            return (ratio < threshold);
        }
    }

    public static void startCleanerThread() 
    {
        Thread thread = new MemoryCleanerThread("Tools - memory cleaner");
        thread.start();
    }

    public static void runCleaners() 
    {
        try 
        {
            // Calling getInstance creates the tool if needed. A cleaner that throws skips the
            // remaining cleaners and the pool clear for this run, and the error is reported.
            for (Task2 cleaner : (Iterable<Task2>) MemoryTool.getInstance().cleaners) 
                cleaner.execute();

            StringBuilderPool.clearPool();        
        } 
        catch (Throwable t) 
        {
            ErrorReporter.report(t, MemoryTool.class, "MEM - run memory cleaner");
        }
    }

    public void addCleaner(Task2 cleaner) 
    {
        cleaners.add(cleaner);
    }

    public void removeCleaner(Task2 cleaner) 
    {
        cleaners.removeIdentity(cleaner);
    }

    public static synchronized void setThresholdLimit(int newValue) 
    {
        try 
        {
            // No range check is made: 100 gives 0.0 and 0 gives 1.0.
            threshold = (100 - newValue) / 100.0;
        } 
        catch (Throwable t) 
        {
            ErrorReporter.report(t, MemoryTool.class, "CVSMemoryTool.setThresholdLimit() - ");
        }
    }
}
