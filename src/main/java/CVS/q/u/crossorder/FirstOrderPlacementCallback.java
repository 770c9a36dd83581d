package CVS.q.u.crossorder;

import CVS.action.ActionResult;
import CVS.action.ResultListener;
import CVS.collections.ObjectListView;
import CVS.q.u.orderresults.OrderPlacedInfo;

import java.util.Objects;

/**
 * Reports the outcome of placing the first order of a cross to the cross.
 */
class FirstOrderPlacementCallback implements ResultListener {
    final CrossOrder owner;

    FirstOrderPlacementCallback(CrossOrder owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void onResult(ActionResult result) {
        OrderPlacedInfo info = placedInfo(result);
        if (info != null) {
            owner.firstPlaced(info);
        } else if (result.getStatus() != 0) {
            owner.firstPlacementFailed();
        }
    }

    /**
     * The placed order of a finished placement (status 1, a list of placement results), or null
     * while it runs (status 0) or when it failed.
     */
    static OrderPlacedInfo placedInfo(ActionResult result) {
        if (result.getStatus() != 1 || !(result.getValue() instanceof ObjectListView)) {
            return null;
        }
        ObjectListView list = (ObjectListView) result.getValue();
        if (list.size() == 0 || !(list.first() instanceof OrderPlacedInfo)) {
            return null;
        }
        OrderPlacedInfo info = (OrderPlacedInfo) list.first();
        return info.isSuccessful() ? info : null;
    }
}
