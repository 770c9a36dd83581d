package CVS.util;

import CVS.ComponentsV2.dialogs.MessageWindow;

/**
 * Runs the garbage collector: on demand, and every "GC Interval Time" seconds once started.
 * When memory stays low after a collection, the user is warned once at a time.
 */
public class GcInvoker {

    private static volatile GcInvoker instance = null;

    private GarbageCollectorTask task;

    /**
     * The low-memory warning while it is showing; set and cleared by LowMemoryWarningTask.
     */
    MessageWindow warningWindow;

    public static GcInvoker getInstance() {
        if (instance == null) {
            synchronized (GcInvoker.class) {
                if (instance == null) {
                    instance = new GcInvoker();
                }
            }
        }
        return instance;
    }

    private GcInvoker() {
    }

    /**
     * Starts the periodic collection; a second start keeps the running task.
     */
    public static synchronized void start() {
        GcInvoker gc = getInstance();
        if (gc.task == null) {
            gc.task = new GarbageCollectorTask(gc);
        }
    }

    public static synchronized void stop() {
        GcInvoker gc = getInstance();
        if (gc.task != null) {
            gc.task.cancelSafely();
            gc.task = null;
        }
    }

    /**
     * Sets the time between periodic collections, in seconds.
     */
    public synchronized void setInterval(int seconds) {
        if (task != null) {
            task.setIntervalSeconds(seconds);
        }
    }

    /**
     * Runs the collector now; the next periodic run counts its interval from here.
     */
    public static void runGc() {
        System.gc();
        GarbageCollectorTask current = getInstance().task;
        if (current != null) {
            current.markRun();
        }
    }

    /**
     * Runs the collector and warns the user when memory is still low afterwards.
     */
    public static void collect() {
        runGc();
        if (MemoryTool.isLowMemory()) {
            SwingUtils.invokeLater(new LowMemoryWarningTask(getInstance()));
        }
    }
}
