package CVS.marketmaker.orders;

import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.events.NoOpParkCareListener;
import CVS.order.ReportAction;
import CVS.orderentry2.AccountDescription;
import CVS.util.ErrorReporter;

import java.util.Objects;

/**
 * Listens to the order entry events of one account and passes its order updates and fills to the
 * orders monitor, as notified by the API. After stop() every event is ignored.
 */
class OrderContext extends NoOpParkCareListener {
  final OrdersMonitor monitor;
  private volatile AccountDescription account;

  OrderContext(OrdersMonitor monitor, AccountDescription account) {
    Objects.requireNonNull(monitor);
    this.monitor = monitor;
    this.account = account;
  }

  public AccountDescription getAccount() {
    return account;
  }

  public void stop() {
    account = null;
  }

  private boolean isWatched(AccountDescription accountInfo) {
    AccountDescription account = this.account;
    return account != null && account.equals(accountInfo);
  }

  @Override
  public void fireOrderUpdated(AccountDescription accountInfo, CVSOrder order, boolean aggregated) {
    if (order == null || !isWatched(accountInfo))
      return;
    monitor.notifyUpdated(order, TriggerSource.NOTIFIED_BY_API);
  }

  /**
   * The fill carries the id of its order; the account's book copy of the order is preferred,
   * with the monitor's tracked copy as fallback.
   */
  @Override
  public void fireFillUpdated(AccountDescription accountInfo, FilledOrder fill, ReportAction event,
      boolean aggregated) {
    if (fill == null || !isWatched(accountInfo))
      return;
    try {
      String orderId = fill.getAccountName();
      CVSOrder order = monitor.findOrder(orderId);
      if (order == null)
        order = monitor.getMonitored(orderId);
      monitor.notifyFilled(order, fill, TriggerSource.NOTIFIED_BY_API);
    } catch (Throwable err) {
      ErrorReporter.report(err, getClass(), "MM - monitor - fill updated");
    }
  }
}
