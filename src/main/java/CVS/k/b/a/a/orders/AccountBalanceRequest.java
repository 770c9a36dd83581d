/*
 * Reports one value of one order-entry account as the text result of an "accountBalance"
 * expression. The constructor registers the object as a dispatcher listener with the order-entry
 * API, and markClosed unregisters it. calculate resolves the account and the account field from
 * its two arguments, stores them, and sends the current value. Afterwards, every status update for
 * the stored account sends the value again, so the result tracks the account. The value, or "N/A"
 * when none is available, is passed out through reportError, the same channel that carries
 * argument errors.
 */
package CVS.k.b.a.a.orders;

import CVS.k.server.QelServer;
import CVS.k.b.a.functions.AbstractFunction;
import CVS.events.DispatcherListener;
import CVS.events.EventType;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDataProvider;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.PositionWrapper;
import CVS.order.AccountField;
import CVS.order.TradingMode;
import CVS.order.CareAction;
import CVS.order.ReportAction;
import CVS.order.text.OeDefaults;
import CVS.order.text.OrderEntryUtilities;
import CVS.r.order.AccountSettings;
import CVS.r.order.AccountDescriptor;
import CVS.contract.Money;
import CVS.contingency.OrderContingency;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.FilledOrder;
import CVS.q.u.orderresults.OrderIdentity;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.q.u.orderbook.OrderRecord;
import CVS.collections.ObjectListView;

public class AccountBalanceRequest
  extends AbstractFunction
  implements DispatcherListener
{
  /**
   * Set by calculate and read again on each matching status update, so later updates reuse the
   * last account and field that calculate stored.
   */
  private AccountDescription account;
  private AccountField field;
  
  public AccountBalanceRequest(String expression, String[] params, QelServer qel)
  {
    super(expression, params, qel);
    // Registration happens only if the API singleton exists when the function is built; if it is
    // null here, no status updates reach this object later.
    OrderEntryAPI proxy = OrderEntryAPI.getInstance();
    if (proxy != null) {
      proxy.addListener(this);
    }
  }
  
  @Override
  public void markClosed()
  {
    // Unregisters before the superclass closes the function, so no further status update re-sends
    // a value for a closed function.
    OrderEntryAPI proxy = OrderEntryAPI.getInstance();
    if (proxy != null) {
      proxy.removeListener(this);
    }
    super.markClosed();
  }
  
  @Override
  public String getName()
  {
    return "accountBalance";
  }
  
  @Override
  public void calculate(String... rawParams)
  {
    if (rawParams == null)
    {
      reportError("Invalid arguments");
      return;
    }
    // Expects exactly two arguments, the account name and the field name; any other count,
    // including an empty array, gives "Invalid arguments".
    if (rawParams.length == 2)
    {
      String acctName = rawParams[0].trim();
      // The account is stored before the field is checked, so an invalid field still replaces the
      // stored account.
      account = OrderEntryUtilities.findAccount(acctName);
      if (account == null)
      {
        reportError("Invalid account '" + acctName + "'");
        return;
      }
      String fieldName = rawParams[1].trim();
      field = OeDefaults.BuySellCodec.parseAccountField(fieldName);
      if (field == null)
      {
        reportError("Invalid field '" + fieldName + "'");
        return;
      }
      sendBalance();
    }
    else
    {
      reportError("Invalid arguments");
    }
  }
  
  private void sendBalance()
  {
    // Settings are fetched for the controller's trading mode at the moment of each call, so a
    // re-send after a mode change reads the new mode's data.
    AccountDataProvider adp = OrderEntryAPI.getInstance().getAccountSettings(account, 
      OrderEntryController.getInstance().getTradingMode());
    Money money = adp != null ? adp.getValue(field, true) : null;
    // A missing data provider or a null value both give the text "N/A" instead of an error.
    String balance = money != null ? money.toString() : "N/A";
    // The value text is delivered through reportError, which here serves as the function's output
    // channel.
    reportError(balance);
  }
  
  /**
   * The callbacks from here on have empty bodies, because only account status updates affect the
   * reported value.
   */
  @Override
  public void fireAccountListChanged(TradingMode tradingMode) {}
  
  @Override
  public void fireAccountStatusUpdated(AccountDescription account, boolean isDemo)
  {
    // Only updates whose account equals the stored one trigger a re-send; updates for other
    // accounts are ignored.
    if (account.equals(this.account)) {
      sendBalance();
    }
  }
  
  @Override
  public void fireActionEnded(EventType eventType, Object con) {}
  
  @Override
  public void fireActionProgress(EventType eventType, Object con, double progress, String text) {}
  
  @Override
  public void fireActionStarted(EventType eventType, Object con) {}
  
  @Override
  public void fireConnectionAdded(AccountSettings accountSettings) {}
  
  @Override
  public void fireConnectionUpdated(AccountSettings accountSettings, AccountSettings current) {}
  
  @Override
  public void fireConnectionRemoved(AccountSettings accountSettings) {}
  
  @Override
  public void fireConnectionStatusUpdated(AccountDescriptor accountDesc) {}
  
  @Override
  public void fireContingencyAdded(final OrderContingency contingency, boolean isDemo) {}
  
  @Override
  public void fireContingencyRemoved(OrderContingency contingency, boolean isDemo) {}
  
  @Override
  public void fireContingencyUpdated(OrderContingency contingency, boolean isDemo) {}
  
  @Override
  public void fireControlBrokerAccountListChanged(TradingMode tradingMode) {}
  
  @Override
  public void fireGroupUpdated(OrderRecord group, boolean isDemo) {}
  
  @Override
  public void fireMessageReceived(AccountSettings accountSettings, PositionWrapper wrapper) {}
  
  @Override
  public void fireOrderHasBeenCancelled(OrderIdentity orderId, boolean isDemo) {}
  
  @Override
  public void fireOrderHasBeenReplaced(OrderReplacedInfo info, boolean isDemo) {}
  
  @Override
  public void fireOrderUpdated(final AccountDescription account, final CVSOrder order, boolean isDemo) {}
  
  @Override
  public void fireOrderAttribUpdated(AccountDescription account, CVSOrder order, CareAction careAction, boolean isDemo) {}
  
  @Override
  public void fireOrdersHaveBeenPlaced(ObjectListView orderRecords, boolean isDemo) {}
  
  @Override
  public void firePositionsAdded(final AccountDescription account, final OrderEntry position, boolean isDemo) {}
  
  @Override
  public void firePositionsRemoved(AccountDescription account, OrderEntry position, boolean isDemo) {}
  
  @Override
  public void fireFillUpdated(AccountDescription account, FilledOrder filledOrder, ReportAction action, boolean isDemo) {}
}
