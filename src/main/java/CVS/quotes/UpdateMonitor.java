/*
 * Times each update that PushThread hands to its sink and reports slow or stuck ones. beginUpdate
 * and endUpdate bracket an update on the pushing thread, and updates over a second are queued in a
 * PerfLog. A MonitorTask calls flushPerfLog and checkDeadlock from a timer, sharing currentUpdate
 * and updateStart with the pushing thread.
 */
package CVS.quotes;

import CVS.BuildType;
import CVS.LifecycleObject;
import CVS.ProductConfig;
import CVS.xml.XmlNode;

class UpdateMonitor extends LifecycleObject {
    private boolean enabled;

    private String prefix;
    private volatile XmlNode currentUpdate;
    private long updateStart;
    private long lastCheck;
    private boolean reported;
    private PerfLog perfLog;
    private DeadlockReporter deadlockLog;
    private MonitorTask watchdog;


    public UpdateMonitor(String prefix) {
        this.prefix = shortPrefix(prefix);
        watchdog = new MonitorTask(this);
        perfLog = new PerfLog(this.prefix, prefix);
        deadlockLog = new DeadlockReporter(this.prefix, prefix);
        // This is false for the Eclipse build type. beginUpdate and endUpdate then do nothing, so
        // no stall is ever seen and the perf log stays empty.
        enabled = ProductConfig.getBuildType() != BuildType.BUILD_TYPE_ECLIPSE;
    }

    @Override
    public void release() {
        if (isReleased2())
            return;

        deadlockLog.release();
        perfLog.release();
        watchdog.cancelSafely();

        super.release();
    }

    /**
     * Returns the first word of the name, cut to three characters and upper-cased.
     */
    private String shortPrefix(String prefix) {
        // For example, "Quote Feed" becomes "Quote", then "QUO". A leading space gives index 0, so
        // no cut is made.
        int idx = prefix.indexOf(' ');
        if (idx > 0)
            prefix = prefix.substring(0, idx);
        if (prefix.length() > 3) {
            prefix = prefix.substring(0, 3);
        }

        return prefix.toUpperCase();
    }

    public void beginUpdate(XmlNode update) {
        if (!enabled)
            return;
        updateStart = System.currentTimeMillis();
        reported = false;
        currentUpdate = update;
    }

    public void endUpdate(XmlNode update) {
        if (!enabled)
            return;

        long now = System.currentTimeMillis();
        if (now - updateStart > 1000L) {
            perfLog.record(update, updateStart, now);
        }

        currentUpdate = null;
    }

    final void flushPerfLog() {
        long now = System.currentTimeMillis();

        // lastCheck starts at 0, so the first call flushes; after that, flushes happen at most
        // once every 60 seconds.
        if (now - lastCheck < 60000L)
            return;
        lastCheck = now;

        perfLog.flush();
    }


    final void checkDeadlock() {
        // check if there is an update processing
        XmlNode update = currentUpdate;
        if (update == null)
            return;
        long updateStart = this.updateStart;
        // check if the update's been processing for enough time
        long now = System.currentTimeMillis();
        // An update still current after 10 seconds counts as stalled.
        if (now - updateStart < 10000L)
            return;
        // check the flag
        if (reported)
            return;
        // beginUpdate clears this flag, so each update produces at most one thread dump.
        reported = true;
        deadlockLog.dumpDeadlock(update, updateStart, now);
    }

}
