/*
 * Writes price ladder log entries to a rolling file through one lazily created shared logger. The
 * static log method creates the instance on first use and passes each message to the base class's
 * endEntry. The overrides here prefix lines with a timestamp and thread id, and they open, write
 * to and close a RollingLogWriter in the log manager's current directory. onStart calls
 * releaseInstance, which releases and clears the shared instance, so a later log call builds a new
 * logger.
 */
package CVS.ladder.view2;

import CVS.util.AbstractFileLogger;
import CVS.util.ErrorReporter;
import CVS.util.LogManager2;
import CVS.util.RollingLogWriter;
import CVS.util.StringBuilderPool;
import CVS.util.Timestamps;

class PLLogger extends AbstractFileLogger
{
    /**
     * Volatile so the unlocked first check in getInstance sees a fully built logger once another
     * thread has published it.
     */
    private static volatile PLLogger instance = null;
    private static Boolean enabled = null;

    private static PLLogger getInstance()
    {
        if(instance == null)                                                      // First check (no locking)
        {
            synchronized(PLLogger.class)
            {
                if(instance == null)                                              // Second check (with locking)
                {
                    instance = new PLLogger();
                }
            }
        }

        return instance;
    }

    private static synchronized void releaseInstance()
    {
        if(instance != null)                                                      // Calling releaseInstance() when there is no instance is OK, do nothing
        {
            instance.release();
            // Clearing the field after release makes the next getInstance create a new logger.
            instance = null;
        }
    }

    private static boolean isEnabled()
    {
        if (enabled == null)
        {
            enabled = Boolean.TRUE;
        }
        return (enabled);
    }

    public synchronized static void log(final Object msg)
    {
        if(!isEnabled()) { return; }
        getInstance().endEntry(msg);
    }

    private PLLogger()
    {
        super("PL Logger", null, false);
    }

    @Override
    protected void printThreadId()
    {
        final StringBuilder buffer = StringBuilderPool.borrow();
        try
        {
            final long msecs = System.currentTimeMillis();
            final long millis = msecs % 1000L;

            buffer.append('[');
            buffer.append(Timestamps.timestampFor(msecs))
                  .append('.');
            // Zero-pads the millisecond part to three digits: 7 becomes "007" and 45 becomes
            // "045".
            if(millis < 100L) { buffer.append('0'); }
            if(millis <  10L) { buffer.append('0'); }
            buffer.append(millis)
                  .append(":Th:");

            final long id = Thread.currentThread().getId();
            buffer.append(id);

            // Pads ids below 1000 with spaces so the bracketed prefix keeps one width up to four
            // digits: id 7 gets three spaces, id 42 gets two.
            if(id < 10L) { buffer.append("   "); }
            else if(id < 100L) { buffer.append("  "); }
            else if(id < 1000L) { buffer.append(" "); }

            buffer.append("]");
            writeObject((Object) buffer.toString());
        }catch(Throwable t) { ErrorReporter.report(t, getClass(), "PL Log - print thread id"); }

        // Reached both on success and after a reported failure, so the borrowed builder always
        // goes back to the pool.
        StringBuilderPool.recycle(buffer);
    }

    @Override
    protected void writeRaw(final String string)
    {
        try{
            if(stream != null)
            {
                stream.write(string);
                if(string.charAt(string.length()-1) == '\n') { stream.writeNewLine(); }
            }
        }catch(Throwable t) { ErrorReporter.report(t, getClass(), "PL Log - write to stream for strategies log: " + string); }
    }

    @Override
    protected void openStream()
    {
        try{
            stream = new RollingLogWriter(LogManager2.getInstance().getCurrentDirectory(), "PL", 10*1024*1024, 10);
        }catch(Throwable t) { ErrorReporter.report(t, getClass(), "PL Log - open stream for strategies log"); }
    }

    @Override
    protected void closeStream()
    {
        try{
            if (stream != null) { stream.release(); }
        }catch(Throwable t) { ErrorReporter.report(t, getClass(), "PL Log - close stream for strategies log"); }

        // Cleared even when release threw, so writeRaw's null check skips writing from then on.
        stream = null;
    }

    @Override
    protected void onStart()
    {
        releaseInstance();
    }

    private RollingLogWriter stream;
}
