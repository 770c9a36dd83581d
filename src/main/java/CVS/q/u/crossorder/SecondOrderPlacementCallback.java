package CVS.q.u.crossorder;

import CVS.action.ActionResult;
import CVS.action.ResultListener;
import CVS.q.u.orderresults.OrderPlacedInfo;

import java.util.Objects;

/**
 * Reports the outcome of placing the second order of a cross to the cross.
 */
class SecondOrderPlacementCallback implements ResultListener {
    final CrossOrder owner;

    SecondOrderPlacementCallback(CrossOrder owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void onResult(ActionResult result) {
        OrderPlacedInfo info = FirstOrderPlacementCallback.placedInfo(result);
        if (info != null) {
            owner.secondPlaced(info);
        } else if (result.getStatus() != 0) {
            owner.secondPlacementFailed();
        }
    }
}
