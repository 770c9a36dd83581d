package CVS.algo.ui2;

import CVS.H.chart.history.HistoryEntry;
import CVS.H.chart.history.HistoryListener;

import java.util.Objects;

import qst.trading.bridge.ITradingId;

/**
 * Adds each result stored in the algo manager's result store to the history page of the tabs.
 */
class ResultStoreListener implements HistoryListener {

    final AlgoTabs owner;

    ResultStoreListener(AlgoTabs owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void onEntryAdded(ITradingId lastId, HistoryEntry entry) {
        owner.addHistory(lastId, entry);
    }
}
