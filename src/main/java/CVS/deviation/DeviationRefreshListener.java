/*
 * Any position change, addition or removal calls tracker.invalidate, flagging a rebuild so the
 * next updateDeviations reloads positions and quote subscriptions.
 */
package CVS.deviation;

import CVS.account.risk.listeners.PositionListener;
import CVS.dom.connection.OrderEntry;

class DeviationRefreshListener implements PositionListener {
    final AccountDeviationTracker tracker;

    public DeviationRefreshListener(AccountDeviationTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onChanged() {
        tracker.invalidate();
    }

    @Override
    public void onAdded(OrderEntry entry) {
        tracker.invalidate();
    }

    @Override
    public void onRemoved(OrderEntry entry) {
        tracker.invalidate();
    }
}
