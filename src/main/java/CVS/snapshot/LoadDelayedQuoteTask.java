/*
 * A worker thread that runs the panel's delayed-quote load off the event thread, where
 * loadDelayedQuote then does the actual lookup.
 */
package CVS.snapshot;

import CVS.util.WorkerThread;

import java.util.Objects;

class LoadDelayedQuoteTask extends WorkerThread
{
   LoadDelayedQuoteTask(SnapshotPanel2 owner, String label)
   {
      super (label);
      Objects.requireNonNull(owner);
      this.owner = owner;
   }

   @Override
   public void doWork()
   {
      owner.loadDelayedQuote();
   }

   private final SnapshotPanel2 owner;
}
