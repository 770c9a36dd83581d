/*
 * Appends conditional order messages to conditional_orders.log, in the log manager's current
 * directory, through a lazily created singleton. Each log call queues a header with the time and
 * the calling thread id, then the message, onto a ConditionalOrdersLogWriter thread and signals
 * it. writeText and flushWriter act on the FileWriter the instance holds. shutdown stops that
 * thread before closing the file and clears the singleton, so a later log call opens the file
 * again.
 */
package CVS.conditionalorders;

import CVS.util.ErrorReporter;
import CVS.util.LogManager2;
import CVS.util.StringBuilderPool;

import java.io.File;
import java.io.FileWriter;

/**
 * A logger class for maintaining a conditional orders log.
 */
public class ConditionalOrdersLog {

    private FileWriter writer;
    private ConditionalOrdersLogWriter writerThread;

    /**
     * The file is opened in append mode before the thread starts. If opening fails, the error is
     * reported, writer stays null and writeText drops every entry.
     */
    private ConditionalOrdersLog() {
        openWriter();
        writerThread = new ConditionalOrdersLogWriter(this);
        writerThread.start();
    }

    private void closeLog() {
        writerThread.stopThread();
        closeWriter();
    }

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private volatile static ConditionalOrdersLog instance = null;

    private static ConditionalOrdersLog getInstance() {
        if (instance == null) {
            synchronized (ConditionalOrdersLog.class) {
                if (instance == null) {
                    instance = new ConditionalOrdersLog();
                }
            }
        }
        return instance;
    }

    static synchronized void shutdown() {
        if (instance != null) {
            instance.closeLog();
            instance = null;
        }
    }

    /**
     * Set to TRUE on first use and never changed, so log never returns early.
     */
    private static Boolean loggingEnabled = null;

    private static boolean isLoggingEnabled() {
        if (loggingEnabled == null) {
            loggingEnabled = Boolean.TRUE;
        }
        return loggingEnabled;
    }

    /**
     * Synchronized on the class, like shutdown, so each header is queued directly before its own
     * entry and logging cannot overlap a shutdown.
     */
    public static synchronized void log(Object text) {
        if (!isLoggingEnabled()) {
            return;
        }

        getInstance().logEntry(text);
    }

    /**
     * Queues a line for the conditional orders log, as log does.
     */
    public static void writeLine(String text) {
        log(text);
    }

    private boolean headerPending = true;

    private void logEntry(Object text) {
        if (headerPending) {
            writeHeader();
        }

        writerThread.enqueueEntry(text);
        writerThread.signal();
        // Reset to true after every entry, so each entry gets its own header.
        headerPending = true;
    }

    private void writeHeader() {
        StringBuilder builder = StringBuilderPool.borrow();
        builder.append("[");
        builder.append(CVS.util.Timestamps.currentTimestamp());
        builder.append(":Th:");
        long id = Thread.currentThread().getId();
        builder.append(id);
        // Pads the id to four characters when it is below 1000: id 7 gives "7   " and id 42 gives
        // "42  ".
        if (id < 10) {
            builder.append("   ");
        } else if (id < 100) {
            builder.append("  ");
        } else if (id < 1000) {
            builder.append(" ");
        }
        builder.append("]");
        String result = builder.toString();
        writerThread.enqueue(result);
        // The builder goes back to the pool only after toString has copied its content.
        StringBuilderPool.recycle(builder);
    }

    void writeText(String text) {
        try {
            if (writer != null) {
                writer.write(text);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(),
                    "write to stream for conditional orders log: " + text);
        }
    }

    private void openWriter() {
        try {
            writer = new FileWriter(LogManager2.getInstance().getCurrentDirectory()
                    + File.separator
                    + "conditional_orders.log",
                    true);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "open stream for conditional orders log");
        }
    }

    private void closeWriter() {
        try {
            if (writer != null) {
                writer.close();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "close stream for conditional orders log");
        }
        writer = null;
    }

    final void flushWriter() {
        try {
            if (writer != null) {
                writer.flush();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "flush stream for conditional orders log");
        }
    }
}
