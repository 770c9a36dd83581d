package CVS.chart2;

import CVS.LifecycleObject;
import CVS.ui.options.StrikesTableModel;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

/*
   Update coordinator for data model
   
   To avoid refreshing data too often, refreshes of model data are throttled.
   
   - model updates only mark a refresh as pending
   - a periodic check task schedules the reload of the chart data
*/

class ChartDataUpdater extends LifecycleObject{
   
   // owner
   private OptionsChartData owner;
   
   // model update listener
   private UpdateListener listener;
   
   // last time data was refreshed
   private long lastRefreshTime;
   
   // last time data was requested to be loaded
   private long lastRequestTime;
   
   // true if data refresh pending, false otherwise
   private volatile boolean pending;
   
   // request check task
   private UpdateCheckTask checkTask;

   /**
    * Both times start at construction, so the first burst is measured from creation.
    */
   public ChartDataUpdater(OptionsChartData owner)
   {
      // save owner
      this.owner = owner;
      
      // init state
      lastRequestTime = System.currentTimeMillis();
      lastRefreshTime = System.currentTimeMillis();
      pending = false;
   }
   
   @Override
   public void release()
   {
      // check
      if (isReleased()) return;
      
      // cancel check task
      unregisterCheckTask();
      
      // unregister update listener
      unregisterUpdateListener();
      
      // common work
      super.release();
   }

   /*
    * Start
    */

   public void start()
   {
      // register model listener
      registerUpdateListener();

      // start check task
      registerCheckTask();
   }

   /*
    * Update listener
    */

   private void registerUpdateListener()
   {
      // go!
      try {

         // check owner
         OptionsChartData owner = this.owner;
         // The listener is registered only when the owner, chart model and strikes model all
         // exist. Otherwise no update ever marks a refresh pending.
         if (owner == null) return;

         // check chart model
         if (owner.getChartModel() == null) return;

         // check strikes model
         StrikesTableModel model = owner.getChartModel().getStrikesModel();
         if (model == null) return;

         // create update listener
         listener = new UpdateListener(this);

         // listen for receipts
         model.addListener(listener);

      } catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "Options Chart Data - register update listener");
      }
   }

   private void unregisterUpdateListener()
   {
      // go!
      try {

         // check owner
         OptionsChartData owner = this.owner;
         if (owner == null) return;

         // check chart model
         if (owner.getChartModel() == null) return;

         // check strikes model
         StrikesTableModel model = owner.getChartModel().getStrikesModel();
         if (model == null) return;

         // check there is a listener
         if (listener != null) {

            // remove listener from model
            model.removeListener(listener);

            // clear ref
            listener = null;
         }

      } catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "Options Chart Data - unregister update listener");
      }
   }

   /*
    * Check task
    */

   private void registerCheckTask()
   {
      // go!
      try {

         // create check task
         checkTask = new UpdateCheckTask(this);

         // schedule it
         TimerRegistry.getInstance().getDefaultGroup().schedule(checkTask, 200L, 500L);

      } catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "Options Chart Data - register check task");
      }
   }

   private void unregisterCheckTask()
   {
      // go!
      try {

         // check check task
         if (checkTask != null) {

            // cancel
            checkTask.cancelSafely();
            checkTask = null;
         }

      } catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "Options Chart Data - unregister check task");
      }
   }

   final void onCheck()
   {
      // sync
      boolean pending = false;
      // The decision is made under the lock, but the refresh is scheduled after the lock is
      // released.
      synchronized (this) {

         // check times
         final long now = System.currentTimeMillis();

         // check update is required
         if (this.pending)
         {
            // check time intervals
            // (requests pending for a while, or no new request for a while)
            long req2ref = (lastRequestTime - lastRefreshTime);
            long ref2now = (now - lastRequestTime);
            // A refresh at t = 1000 followed by a lone update at 1100 gives req2ref 100, so it
            // runs once now passes 1600. Updates every 100 ms still refresh when req2ref passes
            // 500.
            if (req2ref > 500 || ref2now > 500)
            {
               // save new time
               lastRefreshTime = System.currentTimeMillis();

               // reset
               this.pending = false;

               // flag to check the changes
               pending = true;
            }
         }
      }

      // check we should update the data
      if (pending) {

         // get owner
         OptionsChartData owner = this.owner;
         if (owner != null)
            owner.scheduleRefresh();
      }
   }

   /*
    * Update
    */

   final void onUpdate()
   {
      // sync
      synchronized (this) {
         lastRequestTime = System.currentTimeMillis();
         // Only marks the refresh as pending, so many updates between two checks collapse into one
         // refresh.
         pending = true;
      }
   }
}
