/*
 * Debug file logger that is active only in devel or test builds: each static entry point checks
 * isEnabled, then forwards to a lazily created singleton. Output goes to debug_NNN.log in the log
 * manager's current directory. Once bytesWritten reaches 10 MB the file is closed, zipped beside
 * itself and deleted, and the next index is opened. moveToNewLogs reopens the stream through a
 * sentinel string handled in write, and onStart discards the singleton so the next call builds a
 * fresh one.
 */
package CVS.util;

import CVS.ProductConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Debug Logger implementation.
 */
public class DebugLogger extends AbstractFileLogger {

    private static volatile DebugLogger instance = null;


    /**
     * Double-checked creation; the volatile field makes the constructed instance visible to
     * threads that skip the lock.
     */
    private static DebugLogger getInstance() {
        if ( instance==null ) {
            synchronized ( DebugLogger.class ) {
                if ( instance==null ) {
                    instance = new DebugLogger();
                }
            }
        }

        return instance;
    }

    /**
     * Releases the logger before dropping the reference, so the next getInstance builds a new one.
     */
    private static synchronized void releaseInstance() {
        if ( instance!=null ) {
            instance.release();
            instance = null;
        }
    }

    public static synchronized void log(Object argument) {
       if (!isEnabled()) return;

       getInstance().startEntry(argument);

    }

    public static synchronized void logDetail(Object argument) {
       if (!isEnabled()) return;

       getInstance().endEntry(argument);

    }

    /** One whole line; the same as archiveLog. */
    public static void debug(Object argument) {
       logDetail(argument);
    }

    public static void archiveLog(Object argument) {
       logDetail(argument);
    }

    public static synchronized void flushLog() {
       if (!isEnabled()) return;

       getInstance().finishEntry();

    }

    public static synchronized void logThrowable(Throwable throwable) {
       if (!isEnabled()) return;

       getInstance().logException(throwable);

    }

    public static synchronized void rotateLog() {
       if (!isEnabled()) return;

       getInstance().printCurrentThread();

    }

    private static Boolean enabled = null;

    /**
     * Computed on the first call and cached for the life of the class.
     */
    private static boolean isEnabled() {
        if (enabled == null) enabled = ( ProductConfig.isDevelOrTest() ? Boolean.TRUE : Boolean.FALSE);
        return enabled;
    }


    /**
     * Index in debug_NNN.log; starts at 0 and advances on each roll.
     */
    private int fileIndex;

    private DebugLogger() {
        super("Debug Logger", "debug_", false);
    }

    /**
     * Writes the file as a single zip entry to the same path with its last four characters
     * replaced by .zip, so debug_003.log becomes debug_003.zip. The source is then deleted, or
     * scheduled for deletion at exit if that fails; this delete also runs when zipping threw.
     */
    private void zipLog(String path) {
        try {
            byte[] scratch = new byte[1024 * 512];
            String target = path.substring(0, path.length() - 4) + ".zip";
            ZipOutputStream zipout = new ZipOutputStream(
                new BufferedOutputStream(new FileOutputStream(target))
            );
            try {
                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(path), scratch.length);
                try {
                    File src = new File(path);
                    zipout.putNextEntry(new ZipEntry(src.getName()));
                    int count;
                    while ( (count=bis.read(scratch, 0, scratch.length)) != -1) {
                        zipout.write(scratch, 0, count);
                    }
                } finally {
                    bis.close();
                }
            } finally {
                zipout.close();
            }
        } catch ( Throwable err ) {
            ErrorReporter.report(err, getClass());
        }
        try {
            File src = new File(path);
            if ( !src.delete() ) {
               src.deleteOnExit();
            }
        } catch ( Throwable err ) {
            ErrorReporter.report(err, getClass(), "Debug log - archive file");
        }
    }

    @Override
    protected String resolveFilePath() {
        // Zero-pads fileIndex to three digits: 0 gives debug_000.log, 27 gives debug_027.log.
        final StringBuilder sb = StringBuilderPool.borrow();
        try {
            LogManager2 appConfig = LogManager2.getInstance();
            sb.append(appConfig.getCurrentDirectory());
            sb.append(File.separator);
            sb.append("debug_");
            if ( fileIndex<100 ) {
                sb.append(0);
            }
            if ( fileIndex<10 ) {
                sb.append(0);
            }
            sb.append(fileIndex);
            sb.append(".log");
        } catch ( Throwable err ) {
            ErrorReporter.report(err, getClass(), "Debug log - get file name for: " + fileIndex);
        }

        String rv = sb.toString();
        StringBuilderPool.recycle(sb);
        return rv;
    }

    /**
     * 10*1024*1024 is 10,485,760 bytes. The file is zipped before fileIndex advances, because
     * resolveFilePath must still name the closed file; openStream then uses the new index.
     */
    private void rollIfFull() {
        try {
            if ( bytesWritten>=10*1024*1024 ) { // is closed after 10 mBytes
                bytesWritten = 0;
                closeStream();
                zipLog(resolveFilePath());
                ++fileIndex;
                openStream();
            }
        } catch ( Throwable err ) {
            ErrorReporter.report(err, getClass());
        }
    }

    @Override
    protected void writeRaw(String str) {
        // Rolls before each raw write, so the write that crosses the limit lands in the old file
        // and the next one starts the new file.
        rollIfFull();
        super.writeRaw(str);
    }

    @Override
    protected void write(String str) {
        // Compares by reference, so only this same interned literal, as passed by moveToNewLogs,
        // reopens the stream instead of being written.
        if ( str == "Move to new logs" ) {
            closeStream();
            openStream();
        }
        else {
            super.write(str);
        }
    }

    public static void moveToNewLogs() {
        if (instance!=null) {
            // Hands the sentinel literal to writeObject, which write recognises by reference; the
            // logger is then set inactive.
            instance.writeObject("Move to new logs");
            instance.setActive(false);
        }
    }

    @Override
    protected void onStart() {
        // Starting a new logging session discards the current singleton.
        releaseInstance();
    }
}
