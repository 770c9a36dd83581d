package CVS.H.a.quote;

import CVS.algo.BacktestParams;
import CVS.util.WorkerThread;

/**
 * Background thread of a simulated quote: loads the history batch by batch and pushes each one
 * into the quote, paced by the "Updates / Second" parameter, until the stop time is reached or it
 * is terminated. Reaching the end marks the quote's progress finished.
 */
class QuoteUpdater extends WorkerThread
{
    private final QuoteProvider quote;
    private final BacktestParams params;
    private volatile boolean terminated;

    QuoteUpdater(QuoteProvider quote, BacktestParams params)
    {
        super("TAG-Quote");
        this.quote = quote;
        this.params = params;
    }

    /**
     * Stops once the batch being pushed is done; the interrupt ends a pause or pacing sleep.
     */
    public void terminate()
    {
        terminated = true;
        markFinished();
        interrupt();
    }

    private boolean stopped()
    {
        return terminated || quote.isReleased2();
    }

    @Override
    protected void doWork()
    {
        Throttle throttle = new Throttle(params);
        try
        {
            QuoteBatch batch = quote.loadNextBatch(null);
            while (batch != null && !stopped())
            {
                quote.pushBatch(batch, throttle);
                QuoteBatch next = stopped() ? null : quote.loadNextBatch(batch);
                batch.release();
                batch = next;
            }
            if (batch != null)
                batch.release();
            if (!stopped())
                quote.getProgressTracker().finish();
        }
        finally
        {
            throttle.release();
        }
    }
}
