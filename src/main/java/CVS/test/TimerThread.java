/*
 * Worker thread that keeps asking its TimestampPanel to refresh until markFinished is called.
 */
package CVS.test;

import CVS.util.WorkerThread;

import java.util.Objects;

class TimerThread extends WorkerThread {
   final TimestampPanel owner;

   public TimerThread(TimestampPanel timestampPanel) {
      super("Timer");
      Objects.requireNonNull(timestampPanel);
      this.owner = timestampPanel;
   }

   @Override
   public void markFinished() {
      super.markFinished();
   }

   @Override
   public void doWork() {
      while(!this.isFinished()) {
         this.owner.refreshIfVisible();

         try {
            // Pauses 1 ms per pass; an interrupt or any other throwable from sleep ends the loop.
            Thread.sleep(1L);
         } catch (Throwable e) {
            return;
         }
      }

   }
}
