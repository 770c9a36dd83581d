/*
 * Runs a repeating chart reload whose firings line up with multiples of period, counted from a
 * start time taken from the source model and its contract. scheduleReload replaces the pending
 * task only when the source's td count changes; release cancels it.
 */
package CVS.chart;

import CVS.AppContext;

class ReloadScheduler extends CVS.LifecycleObject
{
   private int                      lastTd;
   private long                     period;
   private AppContext.ScheduledTask pendingTask;

   final AbstractChartController owner;
   
   
   
   public ReloadScheduler(AbstractChartController owner, long period)
   {
      super();
      this.owner = owner;
      this.period = period;
      scheduleReload();
   }

   @Override
   public void release()
   {
      if(isReleased2())
         return;

      if(pendingTask != null)
         cancelTask(pendingTask);
      super.release();
   }
   
   public void scheduleReload()
   {
      CVS.quotes.QuoteModel n = owner.getDataSource();
      if(n == null)
         return;
      int sampleCount = n.getInt("td");
      // lastTd starts at 0, so a source whose td is still 0 schedules nothing.
      if(sampleCount == lastTd)
         return;
      this.lastTd = sampleCount;
      long t0 = 0;
      if(n != null)
      {
         t0 = n.getTimestamp("opsts") + n.getUnderlying().getAge();
         CVS.contract.Contract g = n.getUnderlying();
         if(g != null && g.isPerpetual())
            t0 += g.getLifetime();
      }
      CVS.quotes.ServerTime serverTime = CVS.quotes.ServerTime.getInstance();
      long time = serverTime.toServerTime(t0);
      long ct = serverTime.currentServerTime();
      // Example: time 1000, period 300 and ct 1750 give (749 / 300 + 1) * 300 = 900, so n1 = 1900
      // and the first run comes 150 after now, then every 300.
      long n1 = time + ((ct - time - 1) / period + 1) * period; // server time
      if(pendingTask != null)
         cancelTask(pendingTask);
      pendingTask = newTask();
      AppContext.TimerRegistry.getInstance().getDefaultGroup().scheduleRepeating(pendingTask, n1 - ct, period);
   }

   private synchronized AppContext.ScheduledTask newTask()
   {
      return new ReloadTask(this);
   }
   
   private synchronized void cancelTask(AppContext.ScheduledTask t)
   {
      if(t == null)
         return;
      t.cancelSafely();
   }
}
