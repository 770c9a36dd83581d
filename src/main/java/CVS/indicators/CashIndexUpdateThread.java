/*
 * Runs the owner's rebuildIndexChart once, reports any Throwable, and always clears the owner's
 * updating flag afterwards, which releases the wait in computeComponentValue.
 */
package CVS.indicators;

import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * Background thread rebuilding the cache index chart of a
 * "Cash/Index" indicator.
 */
class CashIndexUpdateThread extends WorkerThread {
      final CashIndexChart owner;
   CashIndexUpdateThread(CashIndexChart _owner, String name) {
      super(name);
      this.owner = Objects.requireNonNull(_owner);
   }
				 
   @Override
   public void doWork() {
      try {
	 owner.rebuildIndexChart();
      } catch (Throwable e) {
	 ErrorReporter.report(e, getClass(), 
			      "CHY - udpate cache index chart");
      }
      owner.updating = false;
   }
}
