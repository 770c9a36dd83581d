package CVS.util;

/**
 * Thread de lucru
 */
public abstract class WorkerThread extends Thread
{
    /**
     * Daca rularea s-a terminat
     */
    private volatile boolean finished = false;
    
    /**
     * Constructor
     */
    protected WorkerThread()
    {
        super();
    }
    
    /**
     * Constructor
     * @param name numele thread-ului
     */
    protected WorkerThread(String name)
    {
        super(name);
    }
    
    /**
     * Marcheaza drept terminat
     */
    protected void markFinished()
    {
        this.finished = true;
    }
    
    /**
     * Este terminat?
     * @return true/false
     */
    public boolean isFinished()
    {
        return this.finished;
    }
    
    /**
     * Logica.
     */
    public final void run()
    {
        // A thread marked finished before it starts does no work.
        if(isFinished())
            return;
        
        // Errors from doWork are reported, not rethrown, so markFinished still runs and callers
        // polling isFinished are not left waiting.
        try
        {
            doWork();
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass());
        }
        
        try
        {
            markFinished();
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass());
        }
    }
    
    /**
     * Munca efectiva a thread-ului
     */
    protected abstract void doWork();
}
