package CVS.positions.monitor;

import CVS.ComponentsV2.state.WaitingTask;

import java.awt.Component;
import java.util.Objects;

/**
 * This is the wait task used while the position details are loaded.
 */
class WaitTask extends WaitingTask {

   /**
    * Initialize the wait task.
    * 
    * @param loader
    *           the task that owns this wait task
    * @param component
    *           the parent component for the dialog
    */
   WaitTask(PlDetailsTask loader, Component component) {
      super(component);
      // The owner is only checked, not kept. The wait ends when the owning task releases this wait
      // task.
      Objects.requireNonNull(loader);
   }

   /**
    * Blocks until this wait task has been released.
    */
   @Override
   public void doWork() {
      /* Synchronized wait */
      while (!this.isReleased()) {
         try {
            // Polls every 10 ms. Any throwable, including an interruption, ends the wait early.
            Thread.sleep(10);
         } catch (Throwable t) {
            break;
         }
      }
   }

}
