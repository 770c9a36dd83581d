/*
 * Runs a background loop that, until it is marked finished, sleeps 40 seconds and then asks the
 * provider to refresh the subscribed quotes. Any Throwable from a cycle, including an interrupted
 * sleep, is printed and the loop keeps going.
 */
package CVS.A.stock;

import CVS.util.WorkerThread;

import java.util.Objects;

class UpdateThread extends WorkerThread
{
    final YahooDataProvider owner;

    public UpdateThread(YahooDataProvider owner)
    {
        super("YahooQuotesAPI - UpdateThread");

        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void markFinished()
    {
        super.markFinished();
    }

    @Override
    public void doWork()
    {
        while (!isFinished()) {
            try {
                final long refreshDelay = 40 * 1000L;

                Thread.sleep(refreshDelay);

                // Checking again after the sleep skips the refresh when finishing was requested
                // during the wait.
                if (!isFinished()) {
                    owner.refreshSubscriptions();
                }
            }
            catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }
}
