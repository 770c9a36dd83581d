/*
 * Singleton error logger that writes whole lines into a RollingLogWriter in the log manager's
 * current directory, with prefix ERR and a limit of 10,485,760 bytes. write maps sentinel strings:
 * a newline becomes writeNewLine, flush is dropped and anything else is written. Without a file
 * writer the same output goes to System.err.
 */
package CVS.util;

/**
 * An Errors Logger that writes to a rolling log file, or to System.err when no file writer is set.
 */
public class ErrorsLogger extends AbstractFileLogger {
    private static volatile ErrorsLogger instance = null;

    private static ErrorsLogger getInstance() {
        if ( instance==null ) {
            synchronized ( ErrorsLogger.class ) {
                if ( instance==null ) {
                    instance = new ErrorsLogger();
                }
            }
        }

        return instance;
    }

    /**
     * Re-checks under the class lock before releasing, so the next log call creates a new
     * instance.
     */
    private static synchronized void releaseInstance() {
        if ( instance!=null ) {
            synchronized ( ErrorsLogger.class ) {
                if ( instance!=null ) {
                    instance.release();
                    instance = null;
                }
            }
        }
    }

    public static synchronized void log(Object argument) {
        getInstance().writeObjectLine(argument);
    }


    private RollingLogWriter fileWriter;

    private ErrorsLogger() {
        super("Errors Logger", null, false);
        fileWriter = new RollingLogWriter(LogManager2.getInstance().getCurrentDirectory(), "ERR", 10*1024*1024);
    }

    @Override
    protected void release() {
        // A second release returns here, so the file writer is released only once.
        if ( isReleased2() ) {
            return;
        }
        super.release();
        fileWriter.release();
    }

    @Override
    protected void write(String str) {
        lastWriteTime = System.currentTimeMillis();
        if ( fileWriter!=null ) {
            // Sentinels are matched by reference; an equal but distinct string is written as plain
            // text.
            if (str == "\n") {
                fileWriter.writeNewLine();
            }
            else if (str != "flush") {
                fileWriter.write(str);
            }
        }
        else {
            if (str == "\n") {
                System.err.println();
            }
            else if (str != "flush") {
                System.err.print(str);
            }
        }
    }

    @Override
    protected void onStart() {
        // A new logging session drops the singleton.
        releaseInstance();
    }
}
