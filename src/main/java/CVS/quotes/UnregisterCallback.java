package CVS.quotes;

import CVS.collections.ObjectListView;

/**
 * Callback that receives the contracts collected by the unregister task.
 */
public interface UnregisterCallback {
  /**
   * Receives the collected contracts for the given mode.
   */
  void handleContracts(ObjectListView contracts, BidAskMode type);
}
