/*
 * Tracks which account is active for order entry and tells listeners when it changes. The
 * constructor subscribes one ActiveAccountMonitorListener to the order-entry API, the controller
 * and the settings, then resolves the account once. Every later event from those sources calls
 * update again. update prefers the account from OverrideAccountResolver and falls back to the
 * controller's current account state only when override is off. release drops the subscriptions
 * and listeners.
 */
package CVS.orderentry.settings;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.util.ErrorReporter;

public class ActiveAccountMonitor
  extends LifecycleObject
{
  /**
   * Settings passed to the constructor; update resolves the account from them. Nulled on release.
   */
  private OrderEntrySettings activeAccount;
  /**
   * Last resolved account, returned by getActiveAccount; null until an account resolves.
   */
  private AccountDescription activeAccountBinding;
  private ObjectList listeners;
  private ActiveAccountMonitorListener monitorListener;
  
  public ActiveAccountMonitor(OrderEntrySettings settings)
  {
    activeAccount = settings;
    listeners = new ObjectList(1);
    
    register();
    
    update();
  }
  
  @Override
  public void release()
  {
    if (isReleased())
    {
      return;
    }
    
    unregister();
    
    listeners.release();
    
    activeAccount = null;
    
    super.release();
  }
  
  private void register()
  {
    try {
      monitorListener = new ActiveAccountMonitorListener(this);
      OrderEntryAPI orderEntryAPI = OrderEntryAPI.getInstance();
      if (orderEntryAPI != null) {
        orderEntryAPI.addEventListener(monitorListener);
      }
      OrderEntryController controller = OrderEntryController.getInstance();
      if (controller != null) {
        controller.addListener(monitorListener);
      }
      activeAccount.addListener(monitorListener);
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "QM - active account monitor - register");
    }
  }
  
  private void unregister()
  {
    try
    {
      OrderEntryAPI orderEntryAPI = OrderEntryAPI.getInstance();
      if (orderEntryAPI != null) {
        orderEntryAPI.removeEventListener(monitorListener);
      }
      OrderEntryController controller = OrderEntryController.getInstance();
      if (controller != null) {
        controller.removeListener(monitorListener);
      }
      activeAccount.removeListener(monitorListener);
    }
    catch (Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "QM - active account monitor - unregister");
    }
  }
  
  public AccountDescription getActiveAccount()
  {
    return activeAccountBinding;
  }
  
  final void update()
  {
    try
    {
      AccountDescription account = OverrideAccountResolver.resolveOverrideAccount(activeAccount);
      // With override on and no resolved account, the result stays null instead of falling back.
      if ((account == null) && (activeAccount != null) && (!activeAccount.getOverrideAccount())) {
        account = OrderEntryController.getInstance().getCurrentAccountState();
      }
      
      // Listeners hear only of a change in object identity; resolving the same object again is
      // silent.
      if (account != activeAccountBinding) {
        activeAccountBinding = account;
        notifyListeners();
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "QM - active account monitor - update");
    }
  }
  
  public void addListener(ActiveAccountListener listener)
  {
    listeners.add(listener);
  }
  
  public void removeListener(ActiveAccountListener listener)
  {
    listeners.removeIdentity(listener);
  }
  
  private void notifyListeners()
  {
    try
    {
      AccountDescription account = activeAccountBinding;
      // One try covers the loop, so a throwing listener stops delivery to the rest.
      for (int index = 0; index < listeners.size(); index++) {
        ((ActiveAccountListener)listeners.get(index)).activeAccountChanged(account);
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "QM - active account monitor - notify");
    }
  }
}
