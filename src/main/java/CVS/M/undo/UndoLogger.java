/*
 * File logger singleton that writes timestamped lines to UNDO.log through the static log method,
 * which lazily creates the instance. When onStart runs, it releases the current instance and
 * clears the reference, so a later log call builds a new one.
 */
package CVS.M.undo;

import CVS.util.AbstractFileLogger;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.Timestamps;

/**
 * UNDO logger singleton
 */
public class UndoLogger extends AbstractFileLogger {
    /** The instance */
    private static UndoLogger instance = null;

    /**
     * Access to the singleton - lazy-create
     * @return instance
     */
    private synchronized static UndoLogger getInstance() {
        if (instance == null) {
            synchronized (UndoLogger.class) {
                if (instance == null) {
                    instance = new UndoLogger();
                }
            }
        }
        return instance;
    }

    /** Releases the instance */
    private synchronized static void releaseInstance() {
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }

    /** Constructor */
    private UndoLogger(){
        super("UNDO Logger", "UNDO.log", false);
    }

    /** On start: releases the instance */
    @Override
    protected void onStart() {
        // After this call the static reference is null, so the next getInstance call constructs a
        // new logger.
        releaseInstance();
    }

    /**
     * Log method
     * @param message to be written
     */
    public synchronized static void log(String message) {
        // Each entry has the form [timestamp] message followed by a newline.
        StringBuilder sb = StringBuilderPool.borrow();

        // timestamp it
        try {
            sb.append('[');
            sb.append(Timestamps.currentTimestamp());
            sb.append("] ");
            sb.append(message);
            sb.append('\n');
        } catch (Throwable t) {
        	ErrorReporter.report(t, UndoLogger.class, "build the log entry");
        }

        String strMsg = sb.toString();
        // The builder is recycled before writing because strMsg already holds an independent
        // String.
        StringBuilderPool.recycle(sb);
        getInstance().writeObject((Object) strMsg);
    }
}
