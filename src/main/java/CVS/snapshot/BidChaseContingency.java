package CVS.snapshot;

import CVS.collections.ObjectList;
import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * Reloads the quote of every snapshot row off the event thread: "Real-time" rows request a new
 * quote, "Delayed" rows read the delayed one.
 */
class BidChaseContingency extends WorkerThread
{
   BidChaseContingency(SnapshotPane owner, ObjectList rows, String status)
   {
      super ("snapshot: refresh " + status);
      Objects.requireNonNull(owner);
      this.rows = rows;
      this.status = status;
   }

   @Override
   public void doWork()
   {
      for (SnapshotPanel2 panel : (Iterable<SnapshotPanel2>) rows)
      {
         if ("Delayed".equals(status))
            panel.loadDelayedQuote();
         else
            panel.reloadQuote();
      }
   }

   private final ObjectList rows;
   private final String status;
}
