package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.FxContract;
import CVS.util.ErrorReporter;

import java.util.Hashtable;

/**
 * Periodically feeds the drained names to the stores of the data source references.
 */
class ListenerDispatcher extends LifecycleObject {
  private Hashtable contracts;
  private ListenerKeyProvider keyProvider;
  private ListenerThread thread;
  private ListenerBatch batch;
  private ListenerCounter counter;

  @Override
  public void release() {
    if (this.isReleased2()) {
      return;
    }
    this.thread.markFinished();
    this.batch.release();
    this.counter.release();
    this.contracts = null;
    this.keyProvider = null;
    super.release();
  }

  /**
   * Single dispatch tick: updates the stores of the key provider's contract, or of all
   * contracts when it has none; does nothing once contracts/keyProvider are gone.
   */
  final void dispatch() {
    try {
      Hashtable refContracts = this.contracts;
      // The fields are read into locals once, so a release that nulls them cannot null them
      // between this check and their use.
      ListenerKeyProvider refParamSource = this.keyProvider;
      if (refContracts == null || refParamSource == null) {
        return;
      }
      // The counter advances and the batch drains on every tick that passes the check, even when
      // no entry matches the key.
      int batchSize = this.counter.next();

      String[] mnemonics = this.batch.drain();
      FxContract filterKey = refParamSource.getKey();
      if (filterKey != null) {
        DataSourceReferences handle = (DataSourceReferences) refContracts.get(filterKey);
        // A key that is not in the table means nothing is updated on this tick.
        if (handle != null) {
          if (handle.getDataStore() != null) {
            handle.getDataStore().simulateUpdate(mnemonics, batchSize);
          }
          if (handle.getHandle() != null) {
            handle.getHandle().simulateUpdate(mnemonics, batchSize);
          }
        }
      } else {
        // Every entry receives the same names array and the same batch size.
        for (Object entry : refContracts.values()) {
          try {
            DataSourceReferences handle = (DataSourceReferences) entry;
            if (handle.getDataStore() != null) {
              handle.getDataStore().simulateUpdate(mnemonics, batchSize);
            }
            if (handle.getHandle() != null) {
              handle.getHandle().simulateUpdate(mnemonics, batchSize);
            }
          } catch (Throwable t) {
            // report and go on with the remaining entries
            ErrorReporter.report(t, getClass(), "FX - simulated update of a store");
          }
        }
      }
    } catch (Throwable t) {
      // report, but keep dispatcher alive
      ErrorReporter.report(t, getClass(), "FX - simulated updates dispatch");
    }
  }
}
