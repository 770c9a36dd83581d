/*
 * Formats messages, arrays and list contents into one prefixed string each and passes it to the
 * debug logger's archive. Each call borrows a builder from a shared pool and writes a prefix of
 * time, thread name and a fixed tag. It then appends its content and converts the builder to a
 * string for writing. Only after that is the builder returned to the pool.
 */
package CVS.pricing.columns;

import CVS.collections.ObjectListView;
import CVS.util.DebugLogger;
import CVS.util.StringBuilderPool;
import CVS.util.Timestamps;

/*
    Log all pricing output through the debug logger
 */

public class PricingLogger {

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile PricingLogger instance = null;

    public static PricingLogger  getInstance() {
        if(instance == null) {
            synchronized (PricingLogger.class) {
                if(instance == null) {
                    instance = new PricingLogger();
                }
            }
        }
        return instance;
    }

    private PricingLogger() {  }

    public void log(String message) {
        StringBuilder sb = buildPrefix();
        sb.append(message);

        write(sb.toString());
        flush(sb);
    }

    public void logArray(String message, PositionEntry[] positionEntries) {
        StringBuilder sb = buildPrefix();
        sb.append(message);
        sb.append(": [");
        for(int i = 0; i < positionEntries.length; i++){
            if(i > 0){
                sb.append(", ");
            }
            sb.append(positionEntries[i]);
        }
        sb.append("]");

        write(sb.toString());
        flush(sb);
    }

    public void logCollection(String message, ObjectListView list) {
        StringBuilder sb = buildPrefix();
        sb.append(message);
        sb.append(":");
        // Holds the lock of the object from getList for the whole loop, so other code
        // synchronizing on it cannot change the list mid-read.
        synchronized (list.getList()) {
            for (int i=0; i<list.size(); i++) {
                sb.append("\n    - ");
                sb.append(list.get(i));
            }
        }

        write(sb.toString());
        flush(sb);
    }

     private StringBuilder buildPrefix() {
        StringBuilder sb = StringBuilderPool.borrow();

        sb.append("[ ");

        // Add timestamp
        long ts = System.currentTimeMillis();
        // Milliseconds are zero-padded to three digits: 7 becomes "007" and 45 becomes "045".
        long msPart = ts % 1000;

        sb.append(Timestamps.timestampFor(ts));
        sb.append('.');

        if (msPart < 100) {
            sb.append('0');
        }
        if (msPart < 10) {
            sb.append('0');
        }
        sb.append(msPart);

        sb.append(" - ");
        // Add thread name
        final String threadName = Thread.currentThread().getName();
        // Thread names longer than 15 characters are cut to 15. Names shorter than 10 are padded
        // with spaces to 10, so "main" gains six spaces.
        final String fixedName = threadName.length() > 15 ? threadName.substring(0, 15) : threadName;
        sb.append(fixedName);

        for (int x = fixedName.length(); x < 10; ++x) {
            sb.append(' ');
        }

        sb.append(" ] - PRM - ");

        return sb;
    }

    /**
     * The builder returns to the pool only after toString has been taken, so it must not be
     * touched afterwards.
     */
    private void flush(StringBuilder sb) {
        StringBuilderPool.recycle(sb);
    }

    private void write(String str) {
         DebugLogger.archiveLog(str);
    }
}
