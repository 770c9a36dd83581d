/*
 * Turns a trailing stop chart point into an order action and submits it to the order entry
 * session. Submission happens only when the book for the current trading mode exists and reports
 * isCare.
 */
package CVS.ui.rules;

import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderRequest;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.order.action.OrderActionFactory;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.action.Action2;

class IndicatorChartListener implements ChartPointListener {
  /**
   * The manager argument is not stored.
   */
  IndicatorChartListener(AutomatedTradingManager manager) {
  }

  @Override
  public void onChartPoint(String id, MultiLegOrder order, long time, int period) {
    OrderEntryAPI api = OrderEntryAPI.getInstance();
    if (api == null) return;
    // The default account is chosen from the security of the order's current leg. Without an
    // account, the descriptor passed to the event is null.
    AccountDescription pd = OrderEntrySettings.getInstance().resolveDefaultAccount(new OrderRequest(order.getCurrentLegSecurity()));
    MessageView od = pd != null ? pd.getDescriptor() : null;
    Action2 action = OrderActionFactory.createAction(pd, order, new OrderEvent(od, "Automated Trading System -> " + id + " Indicator", "chart point " + time + "(" + period + ")", id + " Indicator"));

    // The action is built before the book is checked; without a care book it is simply dropped.
    Account book = api.getBookForMode(OrderEntryController.getInstance().getTradingMode());
    if (book != null) {
      boolean care = book.isCare();
      if (api != null && care) api.getSession().submit(action, null);
    }
  }
}
