/*
 * Writes the logs of one LogCategory to files, one file per log name that the category lists. The
 * public log and logMessage calls only enqueue on a LogWriterThread, while the package-private
 * ...WithTimestamp methods do the writing: a timestamp line, the text or XML body (encrypted at
 * level ON), then a newline. Writers in openStreams and rotation counters in fileStates are both
 * keyed by log name. File paths are built from logDirectory, so setLogDirectory and openLog must
 * come before any entry is written, and after shutdown most calls do nothing.
 */
package CVS.util;

import CVS.crypto2.Crypto;
import CVS.crypto2.EncoderFactory;
import CVS.crypto2.NodeCipher;
import CVS.crypto2.OrderHelper;
import CVS.xml.XmlNode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogManager {


    /**
     * Threshold in megabytes, read from the LogManager2 settings when this instance is built;
     * later settings changes do not reach an existing manager.
     */
    private int maxFileSize = LogManager2.getInstance().getLogFileThreshold();
    /**
     * When true, file names carry a three-digit index and files rotate by size; when false, each
     * log name maps to one file with no index.
     */
    private boolean rotateLogs = LogManager2.getInstance().isZipEnabled();
    private boolean closed = false;
    /**
     * Read once when the class loads and shared by every manager. When true, writers are flushed
     * and synced to disk before being closed.
     */
    private static final boolean splitEnabled = LogManager2.getInstance().isSyncEnabled();



    /**
     * Set by syncLogs and polled until some other thread clears it; it is volatile so that
     * thread's write reaches the waiting loop.
     */
    volatile boolean flushing = false;



    private LogTimestampFormatter formatter;
    LogCategory category; // log identifier: [category]

    /**
     * Maps a log name to its open SyncedLogWriter. A name with no entry has its entries dropped by
     * the writing methods.
     */
    Hashtable openStreams;
    private String logDirectory;
    AccountItem splitLogWorker;

    private LogEntryPool2 outputQueue;
    private LogWriterThread dispatcher;

    /**
     * Maps a log name to its LogFileState. Entries are created lazily by rotateIfNeeded and
     * cleared by shutdown and closeAllLogs.
     */
    private Hashtable fileStates;

    // for translation of Log Messages
    private NodeCipher messageTranslator;
    private Crypto textTranslator;





    public void syncLogs(){
        System.out.println("Logs: sync " + this.category);
        if(this.closed)
            return;
        // The flag is raised before polling and this method never clears it, so it returns only
        // after another thread sets it back to false.
        flushing = true;
        
        //wait until flush completes
        while(flushing){
            try{
                Thread.sleep(100);
            }
            catch(InterruptedException e){
                // An interrupt only prints a message; the loop keeps checking every 100 ms until
                // the flag drops.
                System.err.println("Interrupted while waiting for disk flush completion!");
            }
        }
        
        System.out.println("/Logs: sync " + this.category);
            
    }

    /**
     * Builds the queue, the translators, the dispatcher and the formatter. No directory is set
     * here, so openLog must wait for setLogDirectory.
     */
    LogManager(LogCategory category) {
        this.category = category;

        this.openStreams = new Hashtable();
        this.fileStates = new Hashtable(5);

        // Initialize output queue
        outputQueue = new LogEntryPool2(this);


        // create translators
        messageTranslator = OrderHelper.getInstance().getSource();

        // Both translators come from shared providers and are handed back to those same providers
        // in shutdown.
        textTranslator = EncoderFactory.getInstance().acquire();

        // create the dispatcher
        dispatcher = new LogWriterThread(this, category);

        // create timestamp formatter & formatting area
        formatter = new LogTimestampFormatter(this);

        if (splitEnabled)
            this.splitLogWorker = new AccountItem(this);
    }





    void shutdown() {
        if(closed)
            return;
        // Set first, so the public log calls, openLog, closeLog and rotation stop acting while the
        // rest of the teardown runs.
        closed = true;

        // stop queue consumer thread
        dispatcher.markFinished();

        // unregister message translator
        OrderHelper.getInstance().release(this.messageTranslator);
        EncoderFactory.getInstance().release(this.textTranslator);

        messageTranslator = null;
        // With both translators null, any later write at level ON falls back to the plain text or
        // the original node.
        textTranslator = null;

        // drain remaining log entries
        outputQueue.drain();

        // close open streams
        String[] categories = category.getCategories();
        for(int i=0; i<categories.length; i++)
            closeLogStream(categories[i]);

        formatter.release();

        fileStates.clear();

        splitLogWorker = null;

    }


    /*
     * Gets this manager's Log Category.
     *
     * @return LogCategory
     */
    public LogCategory getCategory() {
        return category;
    }


    /**
     * Reports and then rethrows; zipSplitLog's finally closes what is left.
     */
    private void closeInputStream(InputStream stream) throws IOException {
        try {
            if (stream != null)
                stream.close();
        } catch (IOException e) {
            ErrorReporter.report(e, getClass(), "Failed to close input stream:\n" + e);
            throw e;
        }
    }

    private void closeOutputStream(OutputStream stream) throws IOException {
        try {
            if (stream != null)
                stream.close();
        } catch (IOException e) {
            ErrorReporter.report(e, getClass(), "Failed to close output stream:\n" + e);
            throw e;
        }
    }

    /**
     * Compresses one log file into a sibling zip archive that holds a single entry named after the
     * file; the source file is left in place.
     */
    final void zipSplitLog (String fileName) {

        /* max # of bytes read during a single loop. */
        final int BUFF_SIZE = 1024 * 512;

        FileOutputStream zip = null;
        ZipOutputStream zipped = null;
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        try {
            // The last four characters are taken to be the '.log' extension, so
            // 'GUI_errors_003.log' becomes 'GUI_errors_003.zip'.
            zip = new FileOutputStream(fileName.substring(0, fileName.length() - 4) + ".zip");
            zipped = new ZipOutputStream(new BufferedOutputStream (zip));

            byte[] buffer = new byte[BUFF_SIZE];
            fis = new FileInputStream(fileName);
            bis = new BufferedInputStream (fis, BUFF_SIZE);

            zipped.putNextEntry(new ZipEntry(new File(fileName).getName()));

            int count;
            // Copies the file in chunks of at most 512 KiB until read returns -1.
            while ((count = bis.read(buffer, 0, BUFF_SIZE)) != -1) {
                zipped.write(buffer, 0, count);
            }

            // close file resources
            closeInputStream(bis);
            closeInputStream(fis);
            // Closing the zip stream writes its closing records, so it closes before the file
            // stream under it. A close failure is reported, rethrown and caught below.
            closeOutputStream(zipped);
            closeOutputStream(zip);

        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass(), "Could not create new zipped split log file.");
        } finally {
            // Runs on every path. Closing an already closed stream has no effect, so the streams
            // closed above are closed again harmlessly.
            closeQuietly(bis);
            closeQuietly(fis);
            closeQuietly(zipped);
            closeQuietly(zip);
        }
    }

    private static void closeQuietly(Closeable stream) {
        try {
            if (stream != null)
                stream.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Logs at level OFF, so the text is never encrypted; logMessage does the same for nodes.
     */
    public void log(String logName, String logText) {
        logWithLevel(logName, logText, LogContext.OFF);
    }

    /**
     * Only enqueues on the dispatcher, so nothing touches the file on the caller's thread. Entries
     * are dropped once the manager is closed.
     */
    public void logWithLevel(String logName, String logText, LogContext logLevel) {
        if (closed)
            return;

        // enqueue message
        dispatcher.log(logName, logText, logLevel);

    }

    void logWithTimestamp(String logName, String logText, LogContext logLevel, long timestamp) {

        // Entries for a log name that is not open are dropped without error.
        if (getLogStream(logName) == null) {
            return;
        }

        rotateIfNeeded(logName);

        // The stream is looked up again because rotateIfNeeded may have closed the old writer and
        // stored a new one.
        SyncedLogWriter out = getLogStream(logName);
        if (out != null) {
            String encryptedLogText;

            // try to translate the log message - if level is ON
            if (logLevel == LogContext.ON) {
                Crypto crypto = textTranslator;
                if (crypto == null)
                    encryptedLogText = null;
                else
                    encryptedLogText = crypto.encrypt(logText);

                // If encryption is unavailable or returns null, the plain text is written instead.
                if (encryptedLogText != null)
                    logText = encryptedLogText;
            }

            // write time-stamp
            writeTimestamp(out, timestamp);
            // Each entry is the timestamp line, the text, then one newline; writeText writes a
            // null text as 'null'.
            writeText(out, logText);
            writeNewline(out);

        }
    }

    /**
     * Flushes only the writer's buffers; any failure is printed to standard error and not thrown.
     */
    final void flushLog(String logName) {

        try {

            SyncedLogWriter out = getLogStream(logName);
            if (out != null)
                out.flush();

        } catch (Throwable e) {
            System.err.println("exception while flushing the log " + logName);
            e.printStackTrace();
        }
    }

    public void logMessage(String logName, XmlNode xmlLog) {
        logMessageWithLevel(logName, xmlLog, LogContext.OFF);
    }

    public void logMessageWithLevel(String logName, XmlNode xmlLog, LogContext logLevel) {
        if (closed)
            return;

        // enqueue message
        dispatcher.log(logName, xmlLog, logLevel);

    }

    /**
     * Same steps as logWithTimestamp, except the body is an XML node written through a Profiler
     * taken from outputQueue.
     */
    void logMessageWithTimestamp(String logName, XmlNode xmlLog, LogContext logLevel, long timestamp) {


        if (getLogStream(logName) == null) {
            return;
        }

        rotateIfNeeded(logName);

        SyncedLogWriter out = getLogStream(logName);
        if (out != null) {
            NodeCipher xlator = messageTranslator;
            XmlNode sslTree;

            // try to translate the log message - if level is ON
            if (logLevel == LogContext.ON) {
                if (xlator == null)
                    sslTree = null;
                else
                    sslTree = xlator.encryptNode(xmlLog);

                if (sslTree != null)
                    xmlLog = sslTree;
            }

            // write time-stamp
            writeTimestamp(out, timestamp);

            // write xml object
            Profiler xmlWriter = this.outputQueue.obtain(out);
            // The Profiler obtained for this writer is handed back once the node has written
            // itself to it.
            xmlLog.writeTo(xmlWriter);
            this.outputQueue.release(xmlWriter);

            // write extra newline to separate packets
            writeNewline(out);

        }
    }

    /**
     * Pads a non-negative number to three digits
     * by adding '0' chars to the left as necessary.
     * @param millis The number to pad.
     */
    private String padMillis(long millis) {
        // Example: 7 gives '007', 42 gives '042', and 1000 gives '1000', because values of 100 or
        // more get no padding. Here it pads the rotation file index.
        StringBuilder buffer = new StringBuilder(3);
        if (millis < 100L) {
            buffer.append('0');
        }
        if (millis < 10L) {
            buffer.append('0');
        }
        buffer.append(millis);
        return buffer.toString();
    }

    /**
     * Updates the 'bytesWritten' field and then (maybe) starts a new file.
     *
     * @param logName The log to check.
     */
    private void rotateIfNeeded(String logName) {

        if (closed)
            return;
        if (!rotateLogs)
            return;

        // The first call for a log name creates its state with index 0 and the check time set to
        // now, so the byte count is first read ten seconds later.
        LogFileState fileState = (LogFileState) fileStates.get(logName);
        if (fileState == null) {
            fileState = new LogFileState(this);
            fileState.bytesWritten = 0L;
            fileState.fileIndex = 0L;
            fileState.lastCheckTime = System.currentTimeMillis();
            fileStates.put(logName, fileState);
        }

        // Built before any index change, so oldPath names the file being written now, for example
        // '<dir>/GUI_errors_000.log'.
        StringBuilder oldPathBuilder = new StringBuilder(100);
        oldPathBuilder.append(logDirectory);
        oldPathBuilder.append(File.separatorChar);
        oldPathBuilder.append(category);
        oldPathBuilder.append("_");
        oldPathBuilder.append(logName);
        oldPathBuilder.append("_");
        oldPathBuilder.append(padMillis(fileState.fileIndex));
        oldPathBuilder.append(".log");

        String oldPath = oldPathBuilder.toString();

        long timeSinceLastCheck = System.currentTimeMillis() - fileState.lastCheckTime;

        // The writer's byte count is copied at most once every 10 seconds, so a file can grow past
        // the threshold by whatever is written in that window.
        if (timeSinceLastCheck >= (10 * 1000L)) {

            SyncedLogWriter out = getLogStream(logName);
            if (out == null) {
                return;
            }

            fileState.bytesWritten = out.getBytesWritten();
            fileState.lastCheckTime = System.currentTimeMillis();
        }

        // Example: with maxFileSize 5, rotation starts once 5,242,880 bytes have been counted. A
        // threshold of 0 rotates on every call that reaches this check.
        if ((fileState.bytesWritten / (1024 * 1024L)) >= maxFileSize) {
            // set properties before calculating path
            fileState.bytesWritten = 0L;
            fileState.lastCheckTime = System.currentTimeMillis();

            // close and reopen with the next index
            closeLogStream(logName);
            // The index is incremented between close and open so that openLogStream builds the
            // next name; index 0 becoming 1 gives '..._001.log'. The new writer starts its own
            // count at 0, matching the reset above.
            fileState.fileIndex++;
            openLogStream(logName);

            // The file just closed, named by oldPath, is passed to a LogFileDeleter that is then
            // started.
            LogFileDeleter deleter = new LogFileDeleter(this, oldPath);
            deleter.start();
        }

    }


    /**
     * Opens in append mode, so an existing file with the same name is continued. On failure it
     * reports and returns null, which leaves the log closed.
     */
    private SyncedLogWriter openLogWriter(String fileName) {
        SyncedLogWriter writer = null;
        try {
            // open stream for appending output
            writer = new SyncedLogWriter(fileName, true);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CVSLog: Attempt to open FileWriterStream has failed.");
        }

        return writer;
    }

    private void closeLogWriter(SyncedLogWriter s) {
        try {

            // In split mode the writer is flushed and forced to disk before close; any failure is
            // reported and not thrown.
            if (splitEnabled) {
                // flush and sync before close
                s.flush();
                s.sync();
            }

            s.close();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CVSLog: Attempt to close FileWriterStream has failed.");
        }
    }

    private void writeTimestamp(SyncedLogWriter paramStream, long timestamp) {
        writeText(paramStream, formatter.formatTimestamp(timestamp));
        writeText(paramStream, "\n");
    }

    private void writeNewline(SyncedLogWriter paramStream) {
        writeText(paramStream, "\n");
    }


    private void writeText(SyncedLogWriter paramStream, String paramString) {
        try {
            if (paramStream == null)
                return;

            if (paramString == null) {
                paramString = "null";
            }

            paramStream.write(paramString);

        } catch (Throwable localObject) {
            // A failed write is not rethrown; the text goes to standard error with the wall-clock
            // time instead.
            System.err.println("logs: "+ (new Date()) + " : " + System.currentTimeMillis() + "ms : " + paramString);
        }
    }

    /**
     * Does nothing if the name already has a writer. The path is the directory, a separator, the
     * category, '_' and the log name, then '_' plus the padded index when rotation is on, then
     * '.log'. Examples: 'GUI_errors_000.log', or 'GUI_errors.log' without rotation.
     */
    private synchronized void openLogStream(String logName) {
        SyncedLogWriter out = (SyncedLogWriter) openStreams.get(logName);
        if (out == null) {
            StringBuilder builder = new StringBuilder();

            if (rotateLogs) {
                LogFileState fileState = (LogFileState) fileStates.get(logName);
                if (fileState != null) {
                    builder.append("_");
                    builder.append(padMillis(fileState.fileIndex));
                } else {
                    builder.append("_");
                    builder.append(padMillis(0));
                }
            }

            // create log file path and name from options of LogManager
            StringBuffer pathBuffer = new StringBuffer(100);
            pathBuffer.append(logDirectory);
            pathBuffer.append(File.separatorChar);
            pathBuffer.append(category);
            pathBuffer.append("_");
            pathBuffer.append(logName);
            pathBuffer.append(builder);
            pathBuffer.append(".log");
            String path = pathBuffer.toString();

            // If the open failed the map stays unchanged, so writes for this name keep being
            // dropped.
            out = openLogWriter(path);
            if (out != null) {
                openStreams.put(logName, out);
            }

        }
    }

    /**
     * The entry is removed before closing, so the writing methods stop seeing this writer even if
     * close fails.
     */
    private synchronized void closeLogStream(String logName) {
        SyncedLogWriter s = (SyncedLogWriter) openStreams.get(logName);
        if (s != null) {
            openStreams.remove(logName);
            closeLogWriter(s);

        }
    }


    private synchronized SyncedLogWriter getLogStream(String logName) {
        return (SyncedLogWriter) openStreams.get(logName);
    }

    /**
     * Acts only on names the category lists; any other name is ignored, and openLog applies the
     * same check.
     */
    void closeLog(String logName) {
        if (closed)
            return;

        boolean found = false;
        String[] categories = category.getCategories();

        for (int i = 0; i < categories.length; i++) {
            if (categories[i].equals(logName)) {
                found = true;
                break;
            }
        }

        if (found) {
            closeLogStream(logName);
        }
    }


    void openLog(String logName) {
        if (closed)
            return;

        boolean found = false;
        String[] categories = category.getCategories();

        for (int i = 0; i < categories.length; i++) {
            if (categories[i].equals(logName)) {
                found = true;
                break;
            }
        }

        if (found) {
            openLogStream(logName);
        }
    }


    public boolean isLogOpen(String logName) {
        if (closed)
            return false;
        if (getLogStream(logName) == null)
            return false;
        return true;
    }

    public String getLogDirectory() {
        return this.logDirectory;
    }


    /**
     * Must be set before openLog, because paths are built from this value at open time and again
     * during rotation.
     */
    void setLogDirectory(String logDirectory) {
        this.logDirectory = logDirectory;
    }


    /*
    * Hard closes all log streams for this log manager
    */

    synchronized void closeAllLogs() {
        // Closes each writer directly, skipping the split-mode flush and sync of closeLogWriter,
        // and leaves the manager usable for later openLog calls.
        if (closed)
            return;

        Object[] logStreamArray = openStreams.values().toArray();
        if (logStreamArray == null)
            return;

        // The map is emptied first, and a failure on one writer is printed without stopping the
        // others.
        openStreams.clear();
        for (int index = 0; index < logStreamArray.length; index++) {
            try {
                ((SyncedLogWriter) logStreamArray[index]).close();
            } catch (Throwable all) {
                System.err.println("clear logs - close streams: " + all);
            }
        }

        // With the states gone, a reopened log starts again at index 000.
        fileStates.clear();
    }


}
