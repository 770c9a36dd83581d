package CVS.eventbased.strikes;

import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.events.AccountNotifier;
import CVS.events.NoOpParkCareListener;
import CVS.order.ReportAction;
import CVS.order.TradingMode;
import CVS.orderentry2.AccountDescription;

/**
 * Refreshes the tracker's fills when a fill or position of its contract changes, or when the
 * current account changes.
 */
class FillsListener extends NoOpParkCareListener implements AccountNotifier {

    //
    //
    // --- FIELDS ---
    //
    //

    final PositionTracker tracker;

    //
    //
    // --- INIT ---
    //
    //

    FillsListener(PositionTracker tracker) {
        super();
        this.tracker = tracker;
    }

    //
    //
    // --- LISTENERS ---
    //
    //

    @Override
    public void notifyAccount(TradingMode tmode, AccountDescription acc) {
        tracker.refresh();
    }

    @Override
    public void fireFillUpdated(final AccountDescription accountInfo, final FilledOrder order,
            ReportAction event, final boolean aggregated) {
        if (tracker.isOwnFill(order)) {
            tracker.refresh();
        }
    }

    @Override
    public void firePositionsAdded(AccountDescription accountInfo, OrderEntry order, boolean aggregated) {
        if (tracker.isOwnFill(order)) {
            tracker.refresh();
        }
    }

    @Override
    public void firePositionsRemoved(AccountDescription accountInfo, OrderEntry order, boolean aggregated) {
        if (tracker.isOwnFill(order)) {
            tracker.refresh();
        }
    }

}
