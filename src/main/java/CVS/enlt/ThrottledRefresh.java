/*
 * A scheduled task that forwards its runs to ContraOrderRefresher.scheduleRefresh, but at most
 * once every 10 seconds.
 */
package CVS.enlt;

import CVS.util.ScheduledTask;

import java.util.Objects;

class ThrottledRefresh extends ScheduledTask
{
   private long   lastRefreshMillis;
   final ContraOrderRefresher target;
   
   ThrottledRefresh(ContraOrderRefresher ownerRefresh)
   {
      super();
      Objects.requireNonNull(ownerRefresh);
      target = ownerRefresh;
   }
   
   @Override
   public void execute()
   {
      final long WAIT_INTERVAL = 10000; // 10 secs.
      // lastRefreshMillis starts at 0, so the first run always refreshes. The timestamp is taken
      // after scheduling, so a run within 10000 ms of it is skipped.
      if ((System.currentTimeMillis() - lastRefreshMillis) < WAIT_INTERVAL)
         return;
      
      target.scheduleRefresh();
      
      lastRefreshMillis = System.currentTimeMillis();
   }
}
