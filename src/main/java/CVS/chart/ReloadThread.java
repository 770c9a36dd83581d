package CVS.chart;

import CVS.AppContext;

class ReloadThread extends AppContext.WorkerThread
{

   final ReloadTask task;
   
   ReloadThread(ReloadTask owner, String name)
   {
      super(name);
      this.task = owner;
   }

   @Override
   public void doWork()
   {
      // Runs on this worker thread; nothing here waits for an earlier reload to finish. Like an
      // intraday idle pass, it reloads from the last bar.
      AbstractChartController chart = task.owner.owner;
      chart.reload(chart.getBarTimestamp(), chart.getBarStatus(), false);
   }
}
