/*
 * Overrides the throttle interval held by ExcelRegistry. install runs at most once until
 * uninstall: it saves the current value and writes 100. uninstall writes the saved value back and
 * clears the instance, so a later install saves the value afresh. Both use double-checked locking
 * on the class with a volatile instance.
 */
package CVS.excel.rtd;

import CVS.platform.log.ExcelRegistry;
import CVS.platform.log.FileLogger;

class ThrottleOverride {
    private static volatile ThrottleOverride instance = null;
    private long savedThrottle;

    public static void install() {
        if (instance == null) {
            synchronized (ThrottleOverride.class) {
                if (instance == null) {
                    instance = new ThrottleOverride();
                }
            }
        }
    }

    public static void uninstall() {
        if (instance != null) {
            synchronized (ThrottleOverride.class) {
                if (instance != null) {
                    instance.restore();
                    instance = null;
                }
            }
        }
    }

    private ThrottleOverride() {
        // The returned Long is unboxed into savedThrottle. A null value therefore throws
        // NullPointerException here, before anything is written, and install leaves no instance.
        Long l = ExcelRegistry.getThrottleInterval();
        FileLogger.log("Old Throttle: " + l);
        this.savedThrottle = l;
        long throttle = 100L;
        ExcelRegistry.setThrottleInterval(throttle);
        FileLogger.log("New Throttle: " + throttle);
    }

    private void restore() {
        Long l = ExcelRegistry.getThrottleInterval();
        FileLogger.log("Old Throttle: " + l);
        long throttle = this.savedThrottle;
        ExcelRegistry.setThrottleInterval(throttle);
        FileLogger.log("New Throttle: " + throttle);
    }
}
