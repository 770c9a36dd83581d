/*
 * Adapter that ActiveAccountMonitor subscribes to the order-entry API, the controller and the
 * settings; each of its four callbacks ignores its arguments and asks the monitor to resolve the
 * active account again.
 */
package CVS.orderentry.settings;

import CVS.r.order.MessageView;
import CVS.order.TradingMode;
import CVS.orderentry2.AccountDescription;
import CVS.events.AccountNotifier;
import CVS.events.NoOpParkCareListener;

import java.util.Objects;

class ActiveAccountMonitorListener
  extends NoOpParkCareListener
  implements AccountNotifier, SettingsListener
{
  final ActiveAccountMonitor owner;
  
  ActiveAccountMonitorListener(ActiveAccountMonitor monitor)
  {
    Objects.requireNonNull(monitor);owner = monitor;
  }
  
    public void fireAccountListChanged(TradingMode tradingMode)
  {
    owner.update();
  }
  
  @Override
  public void notifyAccount(TradingMode tradingMode, AccountDescription account)
  {
    owner.update();
  }
  
  @Override
  public void onSettingsUpdated()
  {
    owner.update();
  }
  
  @Override
  public void onAccountUpdated(TradingMode tradingMode, MessageView account)
  {
    owner.update();
  }
}
