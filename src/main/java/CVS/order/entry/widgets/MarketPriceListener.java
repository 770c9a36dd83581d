package CVS.order.entry.widgets;

import CVS.dom.connection.CVSOrder;
import CVS.events.NoOpParkCareListener;
import CVS.orderentry2.AccountDescription;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;

import java.util.Objects;

/**
 * Hands the updates of the panel's order, matched by key, to the cancel/replace panel on the UI
 * thread.
 */
class MarketPriceListener extends NoOpParkCareListener
{
  final CancelReplacePanel panel;

  MarketPriceListener(CancelReplacePanel panel)
  {
    this.panel = Objects.requireNonNull(panel);
  }

  @Override
  public void fireOrderUpdated(AccountDescription account, CVSOrder update, boolean paper)
  {
    CVSOrder shown = panel.order;
    if (update == null || shown == null || !SwingUtils2.equalsNullSafe(update.getKey(), shown.getKey()))
      return;
    SwingUtils.invokeNowOrLater(() -> panel.updateFromOrder(update));
  }
}
