/*
 * A background worker named CONT-Interactive that calls the scheduler's review every 10 ms until
 * it is marked finished.
 */
package CVS.contingency2;

import CVS.util.WorkerThread;

import java.util.Objects;

class SchedulerThread extends WorkerThread
{
    final ContingencyScheduler scheduler;

    public SchedulerThread( ContingencyScheduler scheduler )
    {
        super( "CONT-Interactive" );
        Objects.requireNonNull( scheduler );
        this.scheduler = scheduler;
    }

    @Override
    public void markFinished()
    {
        // Calls made after the thread has finished are ignored.
        if( isFinished() )
            return;
        super.markFinished();
    }

    @Override
    public void doWork()
    {
        while( !isFinished() )
        {
            scheduler.review();
            try
            {
                // Any error from sleep, such as an interrupt, ends the loop.
                Thread.sleep( 10L );
            }
            catch( Throwable e )
            {
                break;
            }
        }
    }
}
