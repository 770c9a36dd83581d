/*
 * Writes contingency messages to a rolling OE_CONT file through one shared ContLogger instance,
 * which is built lazily and torn down by shutdown. Callers use the static log method (or
 * writeToStream). log holds the class lock, gets the instance, queues a thread header and then the
 * message on the ContLogWriter worker, and wakes the worker. The text reaches the file through
 * writeLine, which encrypts it with the Crypto handle from EncoderFactory when FilterSwitch is on.
 * shutdown stops the worker, releases the file and the handle, and clears the instance, so a later
 * log call builds a fresh logger with a new file and worker.
 */
package CVS.contingency;

import CVS.crypto2.Crypto;
import CVS.crypto2.EncoderFactory;
import CVS.crypto2.FilterSwitch;
import CVS.util.ErrorReporter;
import CVS.util.LogManager2;
import CVS.util.RollingLogWriter;
import CVS.util.StringBuilderPool;
import CVS.util.Timestamps;

/**
 * Process-wide logger for contingency messages, created on the first log call. Each message is
 * queued on a ContLogWriter worker, which is given this logger and does the actual writing later.
 */
public class ContLogger
{
    /**
     * Volatile so that a thread which sees a non-null value in getInstance's unlocked first check
     * also sees the fully constructed fields. shutdown resets it to null.
     */
    private static volatile ContLogger staticInstance;
    /**
     * Boxed so that null means not yet decided. Its only assignments are null in the static block
     * and true in isEnabled, so log never returns early.
     */
    private static Boolean staticEnabled;
  
    static 
    {
    	ContLogger.staticInstance = null;
        ContLogger.staticEnabled = null;
    }
    
    private ContLogWriter worker;
    /**
     * Null when openStream failed or after closeStream; writeLine then writes nothing.
     */
    private RollingLogWriter logStream;
    /**
     * Acquired in the constructor and released last in close. writeLine encrypts with it when
     * FilterSwitch is enabled.
     */
    private Crypto handle;
    
    /**
     * Double-checked creation: the unlocked check skips the lock once the instance exists, and the
     * second check inside the lock stops two threads from both constructing one. log already holds
     * the same class lock when it calls this, so the inner synchronized block simply re-enters it.
     */
    private static ContLogger getInstance() 
    {
        if (ContLogger.staticInstance == null) 
        {
            synchronized (ContLogger.class) 
            {
                if (ContLogger.staticInstance == null) 
                {
                	 ContLogger.staticInstance = new ContLogger();
                }
            }
        }
        
        return ContLogger.staticInstance;
    }
    
    /**
     * Static synchronized, so it takes the same class lock as log and cannot run while a message
     * is being queued. With no instance it does nothing.
     */
    static synchronized void shutdown() 
    {
        if (ContLogger.staticInstance != null) 
        {
        	ContLogger.staticInstance.close();
        	ContLogger.staticInstance = null;
        }
    }
    
    private static boolean isEnabled() 
    {
        if (ContLogger.staticEnabled == null) 
        {
            ContLogger.staticEnabled = true;
        }
        
        return ContLogger.staticEnabled.booleanValue();
    }
    
    /**
     * Holds the class lock across getInstance and write, so each header and its message are queued
     * as a pair with no other log call between them.
     */
    public static synchronized void log(final Object o) 
    {
        if (!isEnabled()) 
        {
            return;
        }
        
        final ContLogger logger = ContLogger.getInstance();
        logger.write(o);
    }
    
    /**
     * Queues a message for the strategies log, as log does.
     */
    public static void writeToStream(final String msg)
    {
        log(msg);
    }

    /**
     * Starts true and is set back to true after every write, so each message is preceded by its
     * own header naming the time and the calling thread.
     */
    private boolean threadHeaderPending;
    
    /**
     * The handle and the stream are set up before the worker starts, because writing goes through
     * writeLine, which reads both.
     */
    private ContLogger() 
    {
    	this.threadHeaderPending = true;
        this.handle = EncoderFactory.getInstance().acquire();
        this.openStream();
        this.worker = new ContLogWriter(this);
        this.worker.start();
    }
    
    /**
     * The worker is stopped first so it cannot write to the stream after release. The cipher is
     * released last because writeLine uses it.
     */
    private void close() 
    {
    	this.worker.shutdown();
    	this.closeStream();
    	this.handle.release();
    }
    
    /**
     * The header is queued first so it sits ahead of the message in the worker's queue; wakeUp
     * then lets the worker drain both.
     */
    private void write(final Object o) 
    {
        if (this.threadHeaderPending) 
        {
        	this.writeThreadHeader();
        }
        
        this.worker.enqueue(o);
        this.worker.wakeUp();
        this.threadHeaderPending = true;
    }
    
    private void writeThreadHeader() 
    {
        final StringBuilder sb = StringBuilderPool.borrow();
        try {
            sb.append("[");
            sb.append(Timestamps.currentTimestamp());
            sb.append(":Th:");
            final long id = Thread.currentThread().getId();
            sb.append(id);
            // pad the thread id so the header keeps a fixed width
            if (id < 10L) 
            {
                sb.append("   ");
            }
            else if (id < 100L) 
            {
                sb.append("  ");
            }
            else if (id < 1000L) 
            {
                sb.append(" ");
            }
            // Thread 7 gets three spaces and thread 42 gets two, so both ids fill four characters.
            // Ids of 1000 and above get no padding and can be wider.
            sb.append("]");
            
            this.worker.enqueueHeader(sb.toString());
        }
        catch (Throwable e) 
        {
            // If building the header fails, the error is reported and the message is still queued,
            // just without a header.
            ErrorReporter.report(e, this.getClass(), "CONT Log - print thread id");
        }
        
        // Reached whether or not the try failed, because the catch swallows everything, so the
        // borrowed builder is always handed back.
        StringBuilderPool.recycle(sb);
    }
    
    /**
     * Writes one message, and adds a line break after it when the plain text ends in '\n'.
     * Failures are reported rather than thrown. An empty message, for example, is written and then
     * makes charAt(-1) throw, which lands in the catch.
     */
    void writeLine(final String msg) 
    {
    	try 
        {
            if (this.logStream != null) 
            {
                if (FilterSwitch.getInstance().isEnabled()) 
                {
                	this.logStream.write(this.handle.encrypt(msg));
                }
                else {
                	this.logStream.write(msg);
                }
                final char ch = msg.charAt(msg.length() - 1);
                if (ch == '\n') 
                {
                    this.logStream.writeNewLine();
                }
            }
        }
        catch (Throwable e) 
        {
            ErrorReporter.report(e, this.getClass(), "CONT Log - write to stream for strategies log: " + msg);
        }
    }
    
    private void openStream() 
    {
        try {
            // 10485760 is 10 * 1024 * 1024. If opening fails, logStream stays null and
            // writeLine drops every message.
            this.logStream = new RollingLogWriter(LogManager2.getInstance().getCurrentDirectory(), "OE_CONT", 10485760);
        }
        catch (Throwable e) 
        {
            ErrorReporter.report(e, this.getClass(), "CONT Log - open stream for strategies log");
        }

    }
    
    /**
     * logStream is cleared even when release throws, so writeLine drops anything that arrives
     * after close.
     */
    private void closeStream() 
    {
        try {
            if (this.logStream != null) 
            {
            	this.logStream.release();
            }
        }
        catch (Throwable e) 
        {
            ErrorReporter.report(e, this.getClass(), "CONT Log - close stream for strategies log");
        }
        
        this.logStream = null;
    }
    
}
