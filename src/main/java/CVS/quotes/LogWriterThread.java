package CVS.quotes;

import CVS.collections.Queue2;
import CVS.util.WorkerThread;

import java.util.Objects;

class LogWriterThread extends WorkerThread
{
    private Queue2 queue;
    private long lastActivity;
    final IsrcLogger logger;

    public LogWriterThread( IsrcLogger logger )
    {
        super( "ISRC Logger" );
        queue = new Queue2();
        lastActivity = System.currentTimeMillis();
        Objects.requireNonNull( logger );
        this.logger = logger;
    }

    @Override
    public void markFinished()
    {
        if ( isFinished() )
            return;
        // Lines still queued at this point are discarded, not written.
        queue.destroy();
        super.markFinished();
    }

    @Override
    public void doWork()
    {
        // The loop sleeps 100 ms per pass, so about 600 idle passes go by before the 60000 ms
        // limit shuts the logger down.
        final long patience = 60000;        // 1 minute
        // the thread wakes and go through a routine. If no request appear for a minute, the logger gets shut down
        //noinspection InfiniteLoopStatement
        while ( true )
        {
            if ( isFinished() )
                return;
            int count = 0;
            String line = null;
            while ( ( line = ( String ) queue.pop() ) != null )
            {
                // writes remaining requests in the queue
                logger.writeLine( line );
                ++count;
            }
            // Flushes once per drained batch rather than once per line.
            if ( count > 0 )
            {
                // wrote something, commits the file
                logger.flushStream();
            }

            try
            {
                Thread.sleep( 100L );
            }
            catch ( Throwable e )
            {
                // An interrupt during the sleep ends the thread without draining the queue or
                // closing the file.
                return;
            }

            // shutdown runs on this thread; it marks the thread finished and closes the file, so
            // the next pass returns at the isFinished check.
            if ( System.currentTimeMillis() - lastActivity > patience )
            {
                // no request in queue for [patience] milliseconds, stops this thread
                IsrcLogger.shutdown();
            }
        }
    }

    public void enqueue( String data )
    {
        // Each enqueue resets the idle clock that doWork checks.
        lastActivity = System.currentTimeMillis();
        queue.push( data );
    }
}
