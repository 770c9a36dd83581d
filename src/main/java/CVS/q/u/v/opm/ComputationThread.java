package CVS.q.u.v.opm;

import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

  /**
   * The actual thread that computes filled prices on orders
   */
  class ComputationThread extends WorkerThread
  {
    /**
     * FilledPriceComputer
     */
    final FilledPriceComputer owner;

    /**
     * Constructor
     *
     * @param owner
     *            FilledPriceComputer that owns this thread
     */
    public ComputationThread(FilledPriceComputer owner)
    {
      super("OPM-FilledPriceComputer");
      this.owner = owner;
    }

    /**
     * The primary thread loop that continuously computes fill prices
     */
    @Override
    public void doWork()
    {
      // The loop ends only when the owner reports itself released.
      while (!owner.isReleased2())
      {
        // Passes run only while enabled and the filled-price column is shown; otherwise the thread
        // just sleeps.
        if (owner.enabled && owner.hasFilledPriceColumn)
        {
          try
          {
            owner.computeFilledPrices();
          }
          catch (Throwable e)
          {
            // Errors are reported and the loop carries on.
            ErrorReporter.report(e, getClass(), "OPM.FilledPriceComputer.ComputationThread.execute()");
          }
        }

        // -- Pause briefly between passes
        if (!owner.isReleased2())
        {
          // Polls every 100 ms, so a new fill waits up to about that long; an interrupted sleep is
          // ignored and the loop rechecks release.
          try
          {
            Thread.sleep(100L);
          }
          catch (Throwable e)
          {
          }
        }
      }
    }

    /**
     * Invoked when the thread should terminate.
     */
    @Override
    public void markFinished()
    {
      super.markFinished();
    }
  }
