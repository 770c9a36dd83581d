package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.FxContract;

import java.util.Hashtable;

/**
 * Periodically feeds the drained names to the stores of the contract handles.
 */
class ContractDispatcher extends LifecycleObject {
  private Hashtable contracts;
  private KeyProvider keyProvider;
  private DispatchThread thread;
  private NotificationBatch batch;
  private RoundRobinCounter counter;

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
      // The fields are read into locals once, so a release that nulls them cannot null them
      // between this check and their use.
      Hashtable refContracts = this.contracts;
      KeyProvider refKeyProvider = this.keyProvider;
      if (refContracts == null || refKeyProvider == null) {
        return;
      }
      // The counter advances and the batch drains on every tick that passes the check, even when
      // no handle matches the key.
      int batchSize = this.counter.next();
      String[] mnemonics = this.batch.drain();
      FxContract filterKey = refKeyProvider.getKey();
      if (filterKey != null) {
        ContractHandle handle = (ContractHandle) refContracts.get(filterKey);
        // A key that is not in the table means no store is updated on this tick.
        if (handle != null) {
          if (handle.primaryStore != null) {
            handle.primaryStore.simulateUpdate(mnemonics, batchSize);
          }
          if (handle.secondaryStore != null) {
            handle.secondaryStore.simulateUpdate(mnemonics, batchSize);
          }
        }
      } else {
        // Every store receives the same names array and the same batch size.
        for (Object entry : refContracts.values()) {
          ContractHandle handle = (ContractHandle) entry;
          if (handle.primaryStore != null) {
            handle.primaryStore.simulateUpdate(mnemonics, batchSize);
          }
          if (handle.secondaryStore != null) {
            handle.secondaryStore.simulateUpdate(mnemonics, batchSize);
          }
        }
      }
    } catch (Throwable t) {
      // swallow: keep dispatcher alive
    }
  }
}
