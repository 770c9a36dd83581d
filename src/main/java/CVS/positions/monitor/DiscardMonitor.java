package CVS.positions.monitor;

import CVS.LifecycleObject;
import CVS.q.u.v.opm.OrderPositionManager;
import CVS.util.DebugLogger;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.MemoryTool;
import CVS.util.TimerRegistry;

/**
 * Responsible for discarding the data from a specific controller based on the current memory usage.
 */
class DiscardMonitor extends LifecycleObject {

   /**
    * Identifier specifying the controller we represent.
    */
   private String controllerId;

   /**
    * The controller for which data will be discarded if the memory is limited.
    */
   private OrderPositionManager discardController;

   /**
    * Holds the task instance which periodically checks the memory usage.
    * <p>
    * The discard task will call the {@link #discard()} method (if required).
    */
   private DiscardTask discardTask;

   /**
    * Initialize the <code>DiscardMonitor</code> which provides the logic to discard a specific controller if required.
    * <p>
    * This method also creates the discarding task to regularly check whether data should be discarded or not.
    * 
    * @param controllerId
    *           a descriptive identifier of the controller
    * @param discardController
    *           the controller for which data will be discarded if {@link #canDiscard()} returned TRUE
    */
   public DiscardMonitor(String controllerId, OrderPositionManager discardController) {
      this.controllerId = controllerId;
      this.discardController = discardController;

      /* Create a discard task and immediately attach it to a timer with a defined delay and interval */
      this.discardTask = new DiscardTask(this);
      // The task is scheduled at once, so checking starts as soon as the monitor exists. It stops
      // after the first discard or when release cancels it.
      TimerRegistry.getInstance().getDefaultGroup().attachRepeating(discardTask, 10000L, 1000L);
   }

   /*============================================================================================================================================*/
   /* Memory checking                                                                                                                            */
   /*============================================================================================================================================*/

   /**
    * Determines whether data shall be discarded based on the used memory versus the maximum memory.
    * 
    * @return <code>boolean</code> TRUE if the data shall be discarded, FALSE if enough memory is available
    */
   final boolean canDiscard() {
      try {
         /* Get the memory status and compute the used memory */
         long free_memory = MemoryTool.getFreeMemory();
         long total_memory = MemoryTool.getTotalMemory();
         long max_memory = MemoryTool.getMaxMemory();
         // Used memory is the allocated heap minus its free part. For example, a 1500 MiB total
         // with 300 MiB free gives 1200 MiB used.
         long used_memory = total_memory - free_memory;

         /* Discard if more than 2 GiB are in use */
         if (used_memory > 2147483648L) {
            // 2147483648 bytes is 2^31, i.e. 2 GiB. Above that, data is discarded regardless of
            // the maximum.
            return true;
         }

         /* Keep the data while less than 70% of the maximum memory is in use */
         if (Double.compare((double)used_memory / max_memory, 0.7) < 0) {
            // For example, 1200 MiB used of a 2000 MiB maximum is 0.6 and keeps the data, while
            // 1500 of 2000 is 0.75 and discards it. A maximum of 0 gives an infinite or NaN ratio,
            // which Double.compare orders above 0.7, so that case also discards.
            return false;
         }

         return true;
      } catch (Throwable t) {
         /* Something went wrong, report the error and return TRUE */
         ErrorReporter.report(t, this.getClass(), "OPM - can discard data?");
         // When memory cannot be read, the answer is yes, so an unknown state leads to discarding.
         return true;
      }
   }

   /*============================================================================================================================================*/
   /* Data discarding                                                                                                                            */
   /*============================================================================================================================================*/

   /**
    * Discards the data of the controller and leaves a log entry about it.
    */
   final void discard() {
      try {
         /* Discard the controller data */
         if (null != this.discardController) {
            // After release the controller is null and this does nothing. The log entry is written
            // before stop, so it exists even if stop fails.
            this.logDiscard("discard data");
            this.discardController.stop();
         }
      } catch (Throwable t) {
         /* Something wrong happened during data discarding so report the error */
         ErrorReporter.report(t, this.getClass(), "OPM - discard controller - discard");
      }
   }

   /**
    * Leave a log message about the discarding action.
    * 
    * @param message
    *           the log message to leave
    */
   private void logDiscard(String message) {
      /* Generate the final log message text including the controller identifier */
      String entry = "OPM[" + this.controllerId + "] - " + message;

      /* Leave a debug log message entry followed by an event report */
      DebugLogger.archiveLog(entry);
      EventReporter.report(entry, this.getClass(), "OPM - discard controller");
   }

   /*============================================================================================================================================*/
   /* Lifecycle                                                                                                                                  */
   /*============================================================================================================================================*/

   @Override
   public void release() {
      if (this.isReleased2()) {
         // Keeps cancelSafely from running a second time.
         return;
      }

      /* Cancel the discarding task */
      this.discardTask.cancelSafely();

      /* Clear the attributes */
      this.discardController = null;

      /* Call inherited method */
      super.release();
   }

}
