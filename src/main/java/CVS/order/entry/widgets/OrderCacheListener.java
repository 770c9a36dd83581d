package CVS.order.entry.widgets;

import CVS.dom.connection.CVSOrder;
import CVS.events.NoOpParkCareListener;
import CVS.orderentry2.AccountDescription;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;

import java.util.Objects;

/**
 * Hands the updates of the dialog's order, matched by key, to the cancel/replace preview dialog on
 * the UI thread.
 */
class OrderCacheListener extends NoOpParkCareListener
{
  final CancelReplacePreviewDialog dialog;

  OrderCacheListener(CancelReplacePreviewDialog dialog)
  {
    this.dialog = Objects.requireNonNull(dialog);
  }

  @Override
  public void fireOrderUpdated(AccountDescription account, CVSOrder update, boolean paper)
  {
    CVSOrder shown = dialog.order;
    if (update == null || shown == null || !SwingUtils2.equalsNullSafe(update.getKey(), shown.getKey()))
      return;
    SwingUtils.invokeNowOrLater(() -> dialog.updateOrder(update));
  }
}
