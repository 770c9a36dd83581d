/*
 * Process-wide strategy log. log posts each message to an asynchronous writer object, prefixed
 * with a bracketed timestamp and thread id. writeLine appends text to a rolling file, encrypted
 * when the filter switch is on. The single instance is created lazily by the first log call, and
 * closeInstance tears it down by stopping the writer, closing the file and returning the encoder.
 * Logging is on by default because enabled is only ever set to TRUE here.
 */
package CVS.marketmaking.schedule;

import CVS.crypto2.Crypto;
import CVS.crypto2.EncoderFactory;
import CVS.crypto2.FilterSwitch;
import CVS.util.ErrorReporter;
import CVS.util.LogManager2;
import CVS.util.RollingLogWriter;
import CVS.util.StringBuilderPool;
import CVS.util.Timestamps;

/**
 * Logger for strategies
 */
/*unit*/ class StrategyLog {

    private static volatile StrategyLog instance = null;

    private static StrategyLog getInstance() {
        // double-checked locking
        if (instance == null) {
            synchronized (StrategyLog.class) {
                if (instance == null)
                    instance = new StrategyLog();
            }
        }
        return instance;
    }
    /**
     * Synchronized on the class like log, so shutdown cannot run in the middle of a write; the
     * next log call then creates a fresh instance.
     */
    static synchronized void closeInstance() {
        if (instance != null) {
            instance.shutdown();
            instance = null;
        }
    }


    private static Boolean enabled = null;

    private static boolean isEnabled() {
        if (enabled == null) {
            // enabled by default
            enabled = Boolean.TRUE;
        }
        return enabled;
    }


    /**
     * The class lock serialises every write, so a message and its line end are posted together and
     * the instance's firstLine flag is read under one lock.
     */
    public synchronized static void log(Object message) {
        if (!isEnabled())
            return;
        getInstance().write(message);
    }


    private DialogButtons writer;
    private RollingLogWriter stream;
    private Crypto encryptor;
    private boolean firstLine = true;

    /**
     * The encoder is acquired before the stream is opened and the writer started; shutdown
     * releases it only after the stream is closed.
     */
    private StrategyLog() {
        encryptor = EncoderFactory.getInstance().acquire();
        // open log stream
        openStream();
        // create async writer thread
        writer = new DialogButtons(this);
        // start
        writer.start();
    }

    private void shutdown() {
        // stop writer thread
        writer.stopThread();
        // dispose stream
        closeStream();
        // release encoder
        EncoderFactory.getInstance().release(encryptor);
    }


    private void write(Object message) {
        if (firstLine) {
            writeThreadId();
        }

        // write message
        writer.post(message);
        // write line end
        writer.postLineEnd();

        firstLine = true;
    }

    /**
     * The prefix is '[' plus a millisecond timestamp, ':Th:' and the thread id, padded so ids
     * below 1000 take four characters: id 7 becomes '7   ' and id 42 becomes '42  '.
     */
    private void writeThreadId() {
        StringBuilder line = StringBuilderPool.borrow();
        try {
            line.append("[");
            Timestamps.appendMillisTimestamp(line, System.currentTimeMillis());
            line.append(":Th:");
            // compute threadid
            long threadId = Thread.currentThread().getId();  // long value
            line.append(threadId);
            if (threadId < 10) {
                line.append("   ");
            }
            else if (threadId < 100) {
                line.append("  ");
            }
            else if (threadId < 1000) {
                line.append(" ");
            }
            line.append("]");
            // hand over to the writer
            writer.postText(line.toString());
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, getClass(),
                    "MM Log - print thread id");
        }
        StringBuilderPool.recycle(line);
    }

    void writeLine(String line) {
        try {
            // Lines are dropped while stream is null, which happens after a failed open or once
            // closeStream has run.
            if (stream != null) {
                if (FilterSwitch.getInstance().isEnabled())
                    stream.write(encryptor.encrypt(line));
                else
                    stream.write(line);

                // end the line if the text ends with a line feed
                if (line.charAt(line.length() - 1) == '\n')
                    stream.writeNewLine();
            }
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, getClass(),
                    "MM Log - write to stream for strategies log: " + line);
        }
    }

    private void openStream() {
        try {
            // Files go to the log manager's current directory under the name OE_MM, with the limit
            // 1024 * 1024 * 10, that is 10,485,760.
            stream = new RollingLogWriter(LogManager2.getInstance().getCurrentDirectory(),
                    "OE_MM", 1024 * 1024 * 10);
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, getClass(),
                    "MM Log - open stream for strategies log");
        }
    }

    private void closeStream() {
        try {
            if (stream != null)
                stream.release();
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, getClass(),
                    "MM Log - close stream for strategies log");
        }
        // Cleared even when release fails, so writeLine stops using the stream.
        stream = null;
    }
}
