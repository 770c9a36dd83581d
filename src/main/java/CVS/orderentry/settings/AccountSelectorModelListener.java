/*
 * Relays order-entry account events to its AccountSelector: a notice about one account or about a
 * changed account list, for any trading mode, triggers a full refill through fireEscape.
 */
package CVS.orderentry.settings;

import CVS.order.TradingMode;
import CVS.orderentry2.AccountDescription;
import CVS.events.AccountNotifier;
import CVS.events.NoOpParkCareListener;

import java.util.Objects;

class AccountSelectorModelListener
  extends NoOpParkCareListener
  implements AccountNotifier
{
  final AccountSelector owner;
  
  AccountSelectorModelListener(AccountSelector selector)
  {
    Objects.requireNonNull(selector);owner = selector;
  }
  
  @Override
  public void notifyAccount(TradingMode tradingMode, AccountDescription account)
  {
    owner.fireEscape();
  }
  
    public void fireAccountListChanged(TradingMode tradingMode)
  {
    owner.fireEscape();
  }
}
