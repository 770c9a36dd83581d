/*
 * Appends timestamped lines to ISRC.log through a LogWriterThread. log formats each entry and
 * passes it to the writer thread, which calls writeLine and flushStream. The singleton is created
 * on first use and opens the file in append mode. shutdown stops the thread, closes the file and
 * drops the instance, so the next log call starts a new instance and reopens the file.
 */
package CVS.quotes;

import CVS.util.ErrorReporter;
import CVS.util.LogManager2;
import CVS.util.StringBuilderPool;
import CVS.util.Timestamps;

import java.io.File;
import java.io.FileWriter;

/** Writes the ISRC output to ISRC.log through a background thread.
 *  The log file is opened when the first entry is logged and closed once no entry has arrived for a while.
 */
public class IsrcLogger
{
    private FileWriter writer;
    private LogWriterThread writerThread;
    /**
     * Guarded by the class lock, as are getInstance, shutdown and log, so an instance is not
     * created and shut down at the same time.
     */
    private static IsrcLogger instance = null;

    private static synchronized IsrcLogger getInstance()
    {
        if ( instance == null )
            instance = new IsrcLogger();
        return instance;
    }

    static synchronized void shutdown()
    {
        if ( instance != null )
        {
            instance.stopThread();
            // Clearing the instance makes the next log call build a new logger and thread.
            instance = null;
        }
    }

    private IsrcLogger()
    {
        openStream();
        writerThread = new LogWriterThread( this );
        writerThread.start();
    }

    private void stopThread()
    {
        writerThread.markFinished();
        closeStream();
    }

    /** Log to ISRC.log
     */
    public static synchronized void log( String text )
    {
        StringBuilder s = StringBuilderPool.borrow();
        try
        {
            // Each entry has the form "[timestamp] text" followed by a newline.
            s.append( '[' );
            s.append( Timestamps.currentTimestamp() );
            s.append( "] " );
            s.append( text );
            s.append( '\n' );
        }
        catch ( Throwable e )
        {
            // If building the entry fails, whatever was appended so far is still queued.
            ErrorReporter.report( e, DataSourcesLogger.class, "build the ISRC log entry for: " + text );
        }
        // The text is copied out before the builder goes back to the pool, so the pooled builder
        // can be reused safely.
        String line = s.toString();
        StringBuilderPool.recycle( s );
        getInstance().enqueue( line );
    }

    private void enqueue( String data )
    {
        writerThread.enqueue( data );
    }

    final void writeLine( String line )
    {
        try
        {
            // Lines are dropped when the file could not be opened or has been closed.
            if ( writer != null )
            {
                writer.write( line );
            }
        }
        catch ( Throwable e )
        {
            ErrorReporter.report( e, getClass(), "write to stream for ISRC log: " + line );
        }
    }

    private void openStream()
    {
        try
        {
            // The file is opened in append mode, so entries from earlier instances are kept.
            writer = new FileWriter( LogManager2.getInstance().getCurrentDirectory() + File.separator + "ISRC.log", true );
        }
        catch ( Throwable e )
        {
            ErrorReporter.report( e, getClass(), "open stream for ISRC log" );
        }
    }

    private void closeStream()
    {
        try
        {
            if ( writer != null )
            {
                writer.close();
            }
        }
        catch ( Throwable e )
        {
            ErrorReporter.report( e, getClass(), "close stream for ISRC log" );
        }
        // Cleared even if close failed, so later writes and flushes are skipped instead of hitting
        // a closed writer.
        writer = null;
    }

    final void flushStream()
    {
        try
        {
            if ( writer != null )
            {
                writer.flush();
            }
        }
        catch ( Throwable e )
        {
            ErrorReporter.report( e, getClass(), "flush stream for ISRC log" );
        }
    }
}
