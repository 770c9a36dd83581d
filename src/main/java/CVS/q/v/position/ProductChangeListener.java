package CVS.q.v.position;

import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryController;
import CVS.events.AccountNotifier;
import CVS.orderentry2.AccountDescription;

import java.util.Objects;

/**
 * Listens for account changes.
 */
class ProductChangeListener implements AccountNotifier
{
  /**
   * Caches the controller's current account and trading mode, and reloads the monitor whenever
   * they change.
   */
  private AccountDescription account;
  private TradingMode accounts;

  final NetPositionsMonitor monitor;

  /**
   * Constructs an instance.
   */
  public ProductChangeListener(NetPositionsMonitor monitor)
  {
    Objects.requireNonNull(monitor);
    this.monitor = monitor;

    // add account listener
    OrderEntryController controller = OrderEntryController.getInstance();
    // The current values are read before registering, so the getters return data even before the
    // first change event.
    account = controller.getCurrentAccountState();
    accounts = controller.getTradingMode();
    controller.addAccountListener(this);
  }

  /**
   * Disposes of this instance.
   */
  public void dispose()
  {
    // remove account listener
    if (accounts != null)
    {
      // A non-null trading mode is taken to mean the listener is registered. Disposing twice
      // therefore removes it only once.
      OrderEntryController.getInstance().removeAccountListener(this);
      accounts = null;
    }

    // clear references
    account = null;
  }

  // AccountNotifier method ---------------------------------------------------

  /**
   * Called when the account changes in the order entry controller.
   * @param accounts the trading mode
   * @param account the account
   */
  @Override
  public void notifyAccount(TradingMode accounts, AccountDescription account)
  {
    // The fields are set before reload because reload reads them through the getters.
    this.accounts = accounts;
    this.account = account;
    monitor.reload();
  }

  /**
   * Returns the current trading mode.
   * @return the current trading mode
   */
  public TradingMode getAccounts()
  {
    return accounts;
  }

  /**
   * Returns the current account.
   * @return the current account
   */
  public AccountDescription getAccount()
  {
    return account;
  }
}
