/*
 * Worker loop that calls QuoteDispatcher.dispatch repeatedly until the thread is marked finished,
 * pausing intervalMillis between passes.
 */
package CVS.quotes;

import CVS.util.WorkerThread;

/* package */ class DispatchThread2 extends WorkerThread
{
  private long intervalMillis;
  QuoteDispatcher dispatcher;

  @Override
  public void markFinished()
  {
    if (isFinished())
      return;

    super.markFinished();
  }

  @Override
  public void doWork()
  {
    while (!isFinished())
    {
      dispatcher.dispatch();

      // A non-positive interval dispatches back to back with no sleep. Any throwable from sleep
      // ends the loop.
      if (intervalMillis <= 0)
        continue;

      try
      {
        sleep(intervalMillis);
      }
      catch (Throwable ex)
      {
        break;
      }
    }
  }
}
