/*
 * Keeps an account selector in the status bar while the account-override setting is on, and writes
 * the selected account back into the settings. The constructor creates the AccountStatusItem,
 * subscribes to it and to the settings, and, when override is already on, inserts the item and
 * activates it. Each settings change pushes remembered accounts into the item. When the override
 * flag flips, it also rebuilds the bar and activates or deactivates the item. rebuildStatusBar
 * works only on the event thread and re-posts itself through StatusBarRebuildTask otherwise.
 */
package CVS.orderentry.settings;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.r.order.MessageView;
import CVS.order.TradingMode;
import CVS.tabs.StatusBar;
import CVS.tabs.StatusBarItem;
import CVS.orderentry2.AccountDescription;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import java.util.Iterator;

public class AccountStatusItemController
  extends LifecycleObject
  implements AccountListener, SettingsListener
{
  private StatusBar statusBar;
  private OrderEntrySettings settings;
  /**
   * Last override value applied to the bar; a rebuild and activation change happen only when a
   * fresh reading differs from it.
   */
  private boolean overrideEnabled;
  private AccountStatusItem accountItem;
  
  public AccountStatusItemController(StatusBar statusBar, OrderEntrySettings settings)
  {
    this.statusBar = statusBar;
    this.settings = settings;
    try {
      accountItem = new AccountStatusItem();
      accountItem.addListener(this);
      settings.addListener(this);
    }
    catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "QM - account status item controller - init");
    }
    
    // The constructor adds the item to the bar when override is already on; later changes of
    // this flag rebuild the bar.
    overrideEnabled = isOverrideEnabled();
    if (overrideEnabled) {
      try {
        rebuildStatusBar();
        accountItem.setActive(true);
      }
      catch (Throwable ex) {
        ErrorReporter.report(ex, getClass(), "QM - account status item controller - init");
      }
    }
  }
  
  @Override
  public void release()
  {
    if (isReleased())
    {
      return;
    }
    try
    {
      // Unsubscribes before releasing the item so no callbacks arrive during release; the fields
      // are nulled even if this step fails.
      settings.removeListener(this);
      accountItem.removeListener(this);
      accountItem.release();
    }
    catch (Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "QM - account status item controller - release");
    }
    statusBar = null;
    settings = null;
    super.release();
  }
  
  private boolean isOverrideEnabled()
  {
    boolean enabled = false;
    try {
      // Any failure, such as missing settings, reads as override off.
      enabled = settings.getOverrideAccount() ? true : false;
    }
    catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "QM - determine if override is enabled");
    }
    
    return enabled;
  }
  
  @Override
  public void accountChanged(AccountDescription account)
  {
    try {
      if (account == null) {
        return;
      }
      
      TradingMode tradingMode = account.getDescriptor().getOrder();
      
      // The descriptor is stored only when it is not the same object already held for its mode, so
      // reporting the stored account again writes nothing; a null account is ignored.
      if (settings.getAccount(tradingMode) != account.getDescriptor())
      {
        settings.setAccount(account.getDescriptor(), tradingMode);
      }
    }
    catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "QM - update settings based on the account status item: " + account);
    }
  }
  
  @Override
  public void onSettingsUpdated()
  {
    try
    {
      // Both modes are remembered on every update, so the selector can restore the stored account
      // when it refills.
      accountItem.rememberAccount(settings.getAccount(TradingMode.PAPER), TradingMode.PAPER);
      accountItem.rememberAccount(settings.getAccount(TradingMode.LIVE), TradingMode.LIVE);
      boolean enabled = isOverrideEnabled();
      if (enabled != overrideEnabled) {
        overrideEnabled = enabled;
        rebuildStatusBar();
        accountItem.setActive(enabled);
      }
    }
    catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "QM - status item controller - settings updated");
    }
  }
  
  @Override
  public void onAccountUpdated(TradingMode tradingMode, MessageView account)
  {
    try
    {
      accountItem.rememberAccount(account, tradingMode);
      // Same flag check as onSettingsUpdated, after remembering only the reported mode's account.
      boolean enabled = isOverrideEnabled();
      if (enabled != overrideEnabled) {
        overrideEnabled = enabled;
        rebuildStatusBar();
        accountItem.setActive(enabled);
      }
    }
    catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "QM - status item controller - account updated");
    }
  }
  
  final void rebuildStatusBar()
  {
    if (!ThreadSupport.isOnEventThread()) {
      ThreadSupport.invokeLater(new StatusBarRebuildTask(this));
      
      return;
    }
    try {
      // The bar's current items are copied, edited and re-added in full, so the bar is rebuilt
      // even when the account item's membership does not change.
      Iterator iterator = statusBar.itemIterator();
      ObjectList items = new ObjectList(2);
      items.addAll(iterator);
      
      if (items.indexOf(accountItem) < 0) {
        if (overrideEnabled) {
          // the account item goes in front of the quantity item, or last if there is none
          int inserted = 0;
          // E.g. items [A, Quantity, B] become [A, account, Quantity, B]; without a
          // QuantityStatusItem, [A, B] becomes [A, B, account].
          for (int index = 0; index < items.size(); index++) {
            if ((items.get(index) instanceof QuantityStatusItem)) {
              items.insert(accountItem, index);
              inserted = 1;
              break;
            }
          }
          if (inserted == 0) {
            items.add(accountItem);
          }
        }
        
      } else if (!overrideEnabled) {
        // An item that is present is removed when override is off; present with override on, or
        // absent with it off, leaves the list as it is.
        items.removeIdentity(accountItem);
      }
      
      statusBar.clearItems();
      for (int index = 0; index < items.size(); index++) {
        StatusBarItem item = (StatusBarItem)items.get(index);
        statusBar.addItem(item);
      }
      // The re-added items all get the plain default font.
      statusBar.applyFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      
      items.release();
    }
    catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "QM - status item controller - rebuild status bar");
    }
  }
}
