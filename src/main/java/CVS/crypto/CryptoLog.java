/*
 * Appends log entries to a file in the log manager's current directory, opened in append mode when
 * the object is built. The synchronized log, logSeparator and logException methods check the
 * enable switch, then pass headers, objects and line breaks to a WriterThread started in the
 * constructor. writeText does the file write itself, encrypting each string with an encoder
 * borrowed from EncoderFactory while the global FilterSwitch is on. release stops the thread,
 * closes the file and returns the encoder to the factory.
 */
package CVS.crypto;

import CVS.LifecycleObject;
import CVS.crypto2.Crypto;
import CVS.crypto2.EncoderFactory;
import CVS.crypto2.FilterSwitch;
import CVS.util.ErrorReporter;
import CVS.util.LogManager2;
import CVS.util.StringBuilderPool;
import CVS.util.Timestamps;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

class CryptoLog extends LifecycleObject {

    /**
     * Name of the log file
     */
    private String fileName;
    /**
     * Output stream to the log file
     */
    private FileWriter writer;
    /**
     * Encoder
     */
    private Crypto encoder;
    /**
     * Log writer thread
     */
    private WriterThread logThread;

    /**
     * Constructor - open the stream
     *
     * @param fileName output file
     */
    public CryptoLog(String fileName) {
        this.fileName = fileName;
        encoder = EncoderFactory.getInstance().acquire();
        // The stream is opened before the thread is created and started. If opening fails, writer
        // stays null and writeText and flushStream then do nothing.
        openStream();
        logThread = new WriterThread(this);
        logThread.start();
    }

    /**
     * Close the stream and release resources
     */
    @Override
    public void release() {
        if (isReleased2())
            return;
        super.release();
        // The thread is stopped before the stream is closed. Once closeStream nulls writer, any
        // later text reaching writeText is dropped without an error.
        logThread.terminate();
        closeStream();
        EncoderFactory.getInstance().release(encoder);
    }

    /**
     * Logging switch, set on first use
     */
    private Boolean enabled = null;

    private boolean isEnabled() {
        // Set lazily to true and never set to false in this class, so every log call goes ahead.
        if(enabled == null)
            enabled = true;
        return enabled;
    }

    /**
     * Write message to the log file
     *
     * @param obj message to be logged (String, XML node, etc ...)
     */
    public synchronized void log(Object obj) {
        if (!isEnabled())
            return;
        writeEntry(obj);
    }

    public synchronized void logSeparator() {
        if (!isEnabled())
            return;
        writeSeparator();
    }

    public synchronized void logException(Throwable t) {
        if (!isEnabled())
            return;
        writeException(t);
    }

    /**
     * Set when the next entry starts with a thread header
     */
    private boolean atLineStart = true;

    private void writeEntry(Object obj) {
        if (atLineStart)
            writeThreadHeader();
        logThread.writeObject(obj);
        logThread.flush();
        // All three writers set this back to true and nothing sets it to false, so each entry gets
        // a thread header and writeException never adds its leading line break.
        atLineStart = true;
    }

    private void writeSeparator() {
        logThread.newLine();
        logThread.flush();
        atLineStart = true;
    }

    private void writeThreadHeader() {
        StringBuilder sb = StringBuilderPool.borrow();
        sb.append("[");
        sb.append(Timestamps.currentTimestamp());
        sb.append(":Th:");
        long threadID = Thread.currentThread().getId();
        sb.append(threadID);
        // Pads the thread id to four characters so headers line up. For example, id 7 gives
        // "[<timestamp>:Th:7   ]" and id 42 gets two spaces. Ids of 1000 or more get no padding.
        if (threadID < 10) {
            sb.append("   ");
        } else if (threadID < 100) {
            sb.append("  ");
        } else if (threadID < 1000) {
            sb.append(" ");
        }
        sb.append("]");
        logThread.writeText(sb.toString());
        // The builder goes back to the pool only after toString has copied its contents.
        StringBuilderPool.recycle(sb);
    }

    private void writeException(Throwable t) {
        if (!atLineStart)
            logThread.newLine();
        String message = t.getMessage();
        logThread.writeText("Exception:");
        logThread.writeObject(message);
        String stackTrace = stackTraceOf(t);
        logThread.writeObject(stackTrace);
        logThread.flush();
        atLineStart = true;
    }

    /**
     * Falls back to t.toString() if printing the stack trace or closing the writers throws. That
     * way an exception entry always has some text.
     */
    private String stackTraceOf(Throwable t) {
        String stackTrace = "";
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            try {
                t.printStackTrace(pw);
                stackTrace = sw.toString();
            } catch (Throwable t2) {
                stackTrace = t.toString();
            }
            pw.close();
            sw.close();
        } catch (Throwable t2) {
            stackTrace = t.toString();
        }
        return stackTrace;
    }

    /**
     * Write a string as some text in the log file
     *
     * @param msg string to be written
     */
    void writeText(String msg) {
        try {
            if (writer != null) {
                // The switch is read on every call, so encryption can change between strings in
                // the same file.
                if (FilterSwitch.getInstance().isEnabled()) {
                    writer.write(encoder.encrypt(msg));
                } else {
                    writer.write(msg);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "write to stream for " + fileName);
        }
    }

    /**
     * Open the output stream
     */
    private void openStream() {
        try {
            // The second argument true opens the file in append mode, so earlier contents are
            // kept.
            writer = new FileWriter(LogManager2.getInstance().getCurrentDirectory() + File.separator + fileName, true);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "open stream for " + fileName);
        }
    }

    /**
     * Close the output stream
     */
    private void closeStream() {
        try {
            if (writer != null) {
                writer.close();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "close stream for " + fileName);
        }
        // Set to null even when close throws, so later writes and flushes are skipped instead of
        // hitting a broken stream.
        writer = null;
    }

    /**
     * Flush the log stream
     */
    final void flushStream() {
        try {
            if (writer != null) {
                writer.flush();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "flush stream for " + fileName);
        }
    }

}
