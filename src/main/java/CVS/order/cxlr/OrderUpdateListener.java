package CVS.order.cxlr;

import CVS.dom.connection.CVSOrder;
import CVS.events.NoOpParkCareListener;
import CVS.orderentry2.AccountDescription;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;

import java.util.Objects;

/**
 * Hands the updates of the previewed order, matched by key, to the cancel/replace preview on the
 * UI thread.
 */
class OrderUpdateListener extends NoOpParkCareListener
{
  final CancelReplaceOrderPreview preview;

  OrderUpdateListener(CancelReplaceOrderPreview preview)
  {
    this.preview = Objects.requireNonNull(preview);
  }

  @Override
  public void fireOrderUpdated(AccountDescription account, CVSOrder update, boolean paper)
  {
    CVSOrder shown = preview.currentOrder;
    if (update == null || shown == null || !SwingUtils2.equalsNullSafe(update.getKey(), shown.getKey()))
      return;
    SwingUtils.invokeNowOrLater(() -> preview.updateFromOrder(update));
  }
}
