package CVS.positions.monitor;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Scheduled task which periodically asks its {@link DiscardMonitor} whether data shall be discarded.
 * <p>
 * Once the data has been discarded the task cancels itself.
 */
class DiscardTask extends ScheduledTask {

   /*============================================================================================================================================*/
   /* Attributes                                                                                                                                 */
   /*============================================================================================================================================*/

   /**
    * The monitor deciding whether and how the controller data is discarded.
    */
   final DiscardMonitor monitor;

   /**
    * Creates a new <code>DiscardTask</code> for a specific <code>monitor</code>.
    * 
    * @param monitor
    *           the monitor to check periodically
    */
   DiscardTask(DiscardMonitor monitor) {
      super();
      Objects.requireNonNull(monitor);
      // The monitor is required because execute calls it on every tick without a null check.
      this.monitor = monitor;
   }

   /*============================================================================================================================================*/
   /* Run                                                                                                                                        */
   /*============================================================================================================================================*/

   /**
    * Called periodically by the timer.
    */
   @Override
   public void execute() {
      /* Discard the data if required and stop checking */
      if (monitor.canDiscard()) {
         monitor.discard();
         // Cancelling after the first discard means the controller is stopped only once. A false
         // result keeps the task running for the next tick.
         this.cancel();
      }
   }

}
