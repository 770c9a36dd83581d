package CVS.rfq2;

import CVS.action.ActionResult;
import CVS.action.ResultListener;
import CVS.collections.ObjectListView;
import CVS.q.u.orderresults.OrderPlacedInfo;

import java.util.Objects;

/**
 * Reports the outcome of placing the first order of a cross: the placed order starts the watch,
 * a failed placement ends the cross. A result still running (status 0) is ignored.
 */
class FirstOrderCallback implements ResultListener {
  final CrossEntry owner;

  FirstOrderCallback(CrossEntry owner) {
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  @Override
  public void onResult(ActionResult actionResult) {
    OrderPlacedInfo info = null;
    // A finished placement (status 1) carries the list of placement results.
    if (actionResult.getStatus() == 1 && actionResult.getValue() instanceof ObjectListView) {
      ObjectListView list = (ObjectListView) actionResult.getValue();
      if (list.size() > 0 && list.first() instanceof OrderPlacedInfo) {
        info = (OrderPlacedInfo) list.first();
      }
    }
    if (info != null && info.isSuccessful()) {
      owner.onFirstOrderSucceeded(info);
    } else if (actionResult.getStatus() != 0) {
      owner.onFirstOrderFailed();
    }
  }
}
