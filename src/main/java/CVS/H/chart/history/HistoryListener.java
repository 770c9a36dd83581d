/*
 * Callback for code that wants to hear when HistoryManager records a new run.
 */
package CVS.H.chart.history;

import qst.trading.bridge.ITradingId;

/**
 * Description: history listener
 */

public interface HistoryListener {
    /**
     * Called by HistoryManager.register on the registering thread, after the run is saved to the
     * store and its entry added to the list.
     */
    void onEntryAdded(ITradingId lastId, HistoryEntry entry);
}
