/*
 * Merges bursts of reload requests into single refreshes of a target. Requests only set pending
 * and a time stamp through the current ReloadRequest, and a RefreshTask2 is attached to the
 * default timer group, repeating every 100 ms. performReload refreshes only when a request is
 * pending and at least intervalMs have passed since its stamp. With the default trigger, each
 * request moves the stamp forward, so a burst waits for 500 ms of quiet.
 */
package CVS.opm.tradesummary;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

public class ThrottledReloader
    extends LifecycleObject
{

      private ReloadRequest trigger;

      private Refreshable2 reloadTarget;

      private RefreshTask2 timerTask;

      /**
       * Shared with the ReloadRequest classes, which set them while synchronized on this object.
       */
      boolean pending;

      long lastRequestTime;

      private int intervalMs;

      public ThrottledReloader(Refreshable2 reloadTarget)
      {
            this.reloadTarget = reloadTarget;
            intervalMs = 500;

            timerTask = new RefreshTask2(this);

            trigger = new PendingReloadRequest(this);

            // Attached with a 100 ms first delay and a 100 ms period; release cancels it.
            TimerRegistry.getInstance().getDefaultGroup()
              .attachRepeating(timerTask, 100L, 100L);
      }

      @Override
      public void release()
      {
          if(isReleased2())
             return;

          timerTask.cancelSafely();
          // Cleared so a run already in progress finds no target.
          reloadTarget = null;
          super.release();
      }

      public void requestReload()
      {
            trigger.trigger();
      }

      // reloads only once no request has come in for the interval
      final void performReload()
      {
            synchronized (this) {
                if (!pending)
                {
                    return;
                }
                // Example: a request stamped at 1000 with a 500 ms interval is skipped at 1400 and
                // served at 1500 or later.
                if (System.currentTimeMillis() - lastRequestTime < intervalMs)
                {
                    return;
                }

                // Cleared inside the lock and before refresh, so a request that arrives during the
                // refresh schedules another one.
                pending = false;
            }

            try {
                Refreshable2 target = this.reloadTarget;

                if(target != null)
                {
                  target.refresh();
                }
            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(),
                    "Trades Summary - performed a scheduled reload");
            }
      }

      /**
       * Changes how requestReload stamps requests, for example to the trigger from createTrigger.
       */
      public void setTrigger(ReloadRequest trigger)
      {
            this.trigger = trigger;
      }

      public ReloadRequest createTrigger()
      {
            return new ThrottledReloadRequest(this);
      }

      public void setIntervalMs(int intervalMs)
      {
            this.intervalMs = intervalMs;
      }

}
