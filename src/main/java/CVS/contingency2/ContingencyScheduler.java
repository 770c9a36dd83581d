/*
 * Keeps one reference-counted scheduler that holds queued review operations and drains them on a
 * single background SchedulerThread. Placers get it with getInstance and hand it back with
 * release; when the count reaches zero it shuts down, and the next getInstance builds a fresh one.
 * schedule activates and pushes an operation, and the thread keeps calling review to process the
 * head. findOperation, cancelAll and countOperations scan the queue while holding its lock.
 */
package CVS.contingency2;

import CVS.contingency.OrderContingency;
import CVS.collections.Queue2;
import CVS.util.ErrorReporter;

class ContingencyScheduler
{
    /**
     * Number of getInstance calls not yet matched by a release.
     */
    private static volatile int                  instanceCount = 0;
    private static volatile ContingencyScheduler instance      = null;

    private boolean stopped      = false;
    private Queue2  operations   = new Queue2();
    private SchedulerThread thread       = null;


    public static ContingencyScheduler getInstance()
    {
        // Only one shared scheduler instance is allowed.
        synchronized( ContingencyScheduler.class )
        {
            if( instance == null )
            {
                instance = new ContingencyScheduler();
                // A fresh instance counts from zero, so the first caller leaves the count at 1.
                instanceCount = 0;
            }
            instanceCount++;
        }

        return instance;
    }

    public static void release( ContingencyScheduler scheduler )
    {
        synchronized( ContingencyScheduler.class )
        {
            instanceCount--;
            if( instanceCount == 0 )
            {
                // The last reference is gone, so the worker is stopped and the queue destroyed.
                instance.shutdown();
                instance = null;
            }
        }
    }

    private ContingencyScheduler()
    {
    }

    private void shutdown()
    {
        if( stopped )
            return;

        stopped = true;

        if( thread != null )
            thread.markFinished();

        operations.destroy();
    }

    public Contingency findOperation( Contingency operation )
    {
        Contingency op = null;
        try
        {
            final Iterable<Contingency> ops = (Iterable<Contingency>)operations;
            synchronized( ops )
            {
                for( Contingency contingency : ops )
                {
                    if( contingency.isCompatibleWith( operation ) )
                    {
                        op = contingency;
                        break;
                    }
                }
            }
        }
        catch( Throwable e )
        {
            ErrorReporter.report( e, getClass(), "CONT - interactive operation find" );
        }

        return op;
    }

    public void schedule( Contingency operation )
    {
        // After shutdown, new operations are ignored without any error.
        if( stopped )
            return;

        try
        {
            synchronized( this )
            {
                // The worker thread is created on the first scheduled operation, under a lock on
                // this so that two callers cannot start two threads.
                if( thread == null )
                {
                    thread = new SchedulerThread( this );
                    thread.start();
                }
            }

            // Activating before the push means the worker never finds an operation still in its
            // idle state.
            operation.activate();
            operations.push( operation );
        }
        catch( Throwable e )
        {
            ErrorReporter.report( e, getClass(), "CONT - interactive operation schedule" );
        }
    }

    final void review()
    {
        try
        {
            // The head is deactivated, which runs its whole review, before it is popped. While
            // that happens it stays in the queue, so findOperation can chain into it and cancelAll
            // can reset it.
            Contingency operation = (Contingency)operations.peek();
            if( operation == null )
                return;

            operation.deactivate();
            operations.pop();
        }
        catch( Throwable e )
        {
            // Errors are reported, not thrown, so the worker loop keeps running.
            ErrorReporter.report( e, getClass(), "CONT - interactive operation review" );
        }
    }

    public void cancelAll( OrderContingency contingency )
    {
        try
        {
            final Iterable<Contingency> ops = (Iterable<Contingency>)operations;
            synchronized( ops )
            {
                for( Contingency operation : ops )
                {
                    // Matches by identity; reset operations stay queued and are popped when review
                    // reaches them.
                    if( operation.getDetails() == contingency )
                        operation.reset();
                }
            }
        }
        catch( Throwable e )
        {
            ErrorReporter.report( e, getClass(), "CONT - interactive operation cancel all operations for a contingency" );
        }
    }

    public int countOperations( OrderContingency contingency )
    {
        int count = 0;
        try
        {
            final Iterable<Contingency> ops = (Iterable<Contingency>)operations;
            synchronized( ops )
            {
                for( Contingency operation : ops )
                {
                    // Also counts canceled operations and the one under review, since both stay in
                    // the queue.
                    if( operation.getDetails() == contingency )
                        count++;
                }
            }
        }
        catch( Throwable e )
        {
            ErrorReporter.report( e, getClass(), "CONT - interactive operation count all operations for a contingency" );
        }
        return count;
    }
}
