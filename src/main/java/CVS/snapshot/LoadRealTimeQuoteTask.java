/*
 * A worker thread that carries a contract to the panel's loadRealTimeQuote, so the server snapshot
 * request runs off the event thread; the contract is fixed when the task is built.
 */
package CVS.snapshot;

import CVS.contract.Contract;
import CVS.util.WorkerThread;

import java.util.Objects;

class LoadRealTimeQuoteTask extends WorkerThread
{
   LoadRealTimeQuoteTask(SnapshotPanel2 owner, String label, Contract contract)
   {
      super (label);
      this.contract = contract;
      Objects.requireNonNull(owner);
      this.owner = owner;
   }

   @Override
   public void doWork()
   {
      owner.loadRealTimeQuote(contract);
   }

   private final Contract contract;
   private final SnapshotPanel2 owner;
}
