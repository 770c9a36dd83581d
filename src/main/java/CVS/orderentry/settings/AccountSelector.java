/*
 * Combo box of order accounts that refills itself for the controller's current trading mode and
 * reports selections and refills to its listeners. setActive(true) subscribes an
 * AccountSelectorModelListener to the order-entry API and controller, and their account events
 * call fireEscape. On the event thread, fireEscape posts an AccountSelectorRepopulator to the QM
 * context; anywhere else it rebuilds the list, picks the selection and then tells listeners
 * through beginUpdate. A selection arriving through accountChanged is remembered per trading mode
 * (LIVE in liveAccount, PAPER in eventType) so a later refill can restore it, and it is passed on
 * to listeners. dispose undoes the subscriptions, deactivating before it releases the listener
 * list.
 */
package CVS.orderentry.settings;

import CVS.ComponentsV2.display.ScreenHelper;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.r.order.MessageView;
import CVS.order.TradingMode;
import CVS.orderentry.AccountsComboBox;
import CVS.orderentry.DisplayMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.favorites.widgets.FavoriteAccountsBox;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import java.awt.Dimension;
import java.awt.FontMetrics;

public class AccountSelector
  extends AccountsComboBox
{
  /**
   * Key handler registered in the constructor and removed again in dispose.
   */
  private PreviousOrdersContingency orderContingency;
  private AccountSelectorModelListener modelListener;
  private FavoriteAccountsBox favoritesBox;
  /**
   * Whether modelListener is subscribed; setActive uses it to ignore repeated calls with the same
   * value.
   */
  private boolean active = false;
  /**
   * Descriptor last remembered for LIVE mode; fireEscape matches it by equals against the refilled
   * accounts.
   */
  private MessageView liveAccount;
  /**
   * Descriptor last remembered for PAPER mode, used the same way as liveAccount.
   */
  private MessageView eventType;
  /**
   * AccountSelectorListener instances, notified in insertion order by rebuildAccounts and
   * scheduleReset.
   */
  private ObjectList listeners;
  
  public AccountSelector(String name)
  {
    super(name, false, false);
    
    orderContingency = new PreviousOrdersContingency(this);
    addKeyActionListener(orderContingency);
    
    favoritesBox = new FavoriteAccountsBox(this);
    
    listeners = new ObjectList(1);
  }
  
  @Override
  public void dispose()
  {
    // The guard makes a second dispose a no-op, so subscriptions and lists are not released twice.
    if (isDisposed())
    {
      return;
    }
    
    // Deactivating first unsubscribes modelListener, so no account event reaches this selector
    // after its listener list is released.
    setActive(false);
    listeners.release();
    
    removeKeyActionListener(orderContingency);
    favoritesBox.release();
    
    super.dispose();
  }
  
  @Override
  public int getRowHeight()
  {
    // Row height is the font's line height plus 5, but never below the superclass height; e.g. a
    // 14 px font gives 19, raised to 22 if the superclass reports 22. On a failure the value
    // reached so far is returned.
    int height = super.getRowHeight();
    
    try {
      height = getFontMetrics(getFont()).getHeight() + 5;
      int superHeight = super.getRowHeight();
      if (superHeight > height) {
        height = superHeight;
      }
    }
    catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "QM - account selector - preferred height");
    }
    
    return height;
  }
  
  @Override
  public int computeWidth()
  {
    // Width is the larger of sixteen W glyphs and the widest account text, plus 8, at least 100,
    // and at most half the screen width when that is known. E.g. widest text 80 px with the W's at
    // 90 px gives 98, raised to 100; text of 1200 px on a 1920 px screen gives 1208, capped at
    // 960.
    int width = super.computeWidth();
    try {
      FontMetrics fontMetrics = getFontMetrics(getFont());
      width = fontMetrics.stringWidth("WWWWWWWWWWWWWWWW");
      try {
        // A failure while measuring items keeps the width found so far and still applies the
        // padding and limits.
        for (int index = 0; index < getItemCount(); index++) {
          width = Math.max(width, fontMetrics.stringWidth(((AccountDescription)getItemAt(index)).toString()));
        }
      } catch (Throwable ex) {
        ErrorReporter.report(ex, getClass(), "QM - account selector - preferred width");
      }
      
      width += 8;
      int minimumWidth = 100;
      if (minimumWidth > width) {
        width = minimumWidth;
      }
      // never wider than half the screen
      Dimension screenSize = ScreenHelper.getInstance().getScreenSize(getGraphicsConfiguration());
      // A zero screen width means no size was reported, so no cap is applied.
      if (screenSize.width > 0) {
        width = Math.min(width, (int)(0.5D * screenSize.width));
      }
    }
    catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "QM - account selector - preferred width");
    }
    
    return width;
  }
  
  public void setActive(boolean active)
  {
    // Repeated calls with the current state return at once, so the model listener is never
    // subscribed twice.
    if (this.active == active)
    {
      return;
    }
    this.active = active;
    
    try {
      if (active) {
        // A new listener is created on each activation; an API or controller instance missing at
        // this moment is skipped and will not deliver events to it.
        modelListener = new AccountSelectorModelListener(this);
        
        OrderEntryAPI orderEntryAPI = OrderEntryAPI.getInstance();
        if (orderEntryAPI != null) {
          orderEntryAPI.addEventListener(modelListener);
        }
        OrderEntryController controller = OrderEntryController.getInstance();
        if (controller != null) {
          controller.addListener(modelListener);
        }
        
        // Refills right away so the list matches the current mode without waiting for an event.
        fireEscape();
      }
      else if (modelListener != null) {
        OrderEntryAPI orderEntryAPI = OrderEntryAPI.getInstance();
        if (orderEntryAPI != null) {
          orderEntryAPI.removeEventListener(modelListener);
        }
        OrderEntryController controller = OrderEntryController.getInstance();
        if (controller != null) {
          controller.removeListener(modelListener);
        }
        modelListener = null;
      }
    }
    catch (Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "QM - account selector - activate");
    }
  }
  
  final void fireEscape()
  {
    // when called on the event thread, the repopulation is handed to the "QM" context
    if (ThreadSupport.isOnEventThread()) {
      ContextRegistry.getOrCreateInstance().getContext("QM").post(new AccountSelectorRepopulator(this));
      
      return;
    }
    try {
      // Selection order: keep the current item if it belongs to the current trading mode;
      // otherwise use the remembered descriptor for that mode; drop the choice if it is not among
      // the new accounts; finally fall back to the controller's current account state.
      AccountDescription selectedItem = (AccountDescription)getSelectedItem();
      OrderEntryController controller = OrderEntryController.getInstance();
      
      TradingMode tradingMode = controller.getTradingMode();
      
      ObjectListView accounts = OrderEntryAPI.getInstance().getRegularOrders(tradingMode);
      // Without an account list the combo box is left unchanged and listeners are not notified.
      if (accounts == null) {
        return;
      }
      
      if ((selectedItem != null) && (selectedItem.getDescriptor().getOrder() != tradingMode)) {
        selectedItem = null;
      }
      
      if (selectedItem == null) {
        if (tradingMode == TradingMode.LIVE) {
          MessageView rememberedAccount = liveAccount;
          if (rememberedAccount != null) {
            // The first account whose descriptor equals the remembered one wins; modes other than
            // LIVE and PAPER never use a remembered account.
            for (int index = 0; index < accounts.size(); index++) {
              AccountDescription account = (AccountDescription)accounts.get(index);
              if (account.getDescriptor().equals(rememberedAccount)) {
                selectedItem = account;
                break;
              }
            }
          }
        } else if (tradingMode == TradingMode.PAPER) {
          MessageView rememberedAccount = eventType;
          if (rememberedAccount != null) {
            for (int index = 0; index < accounts.size(); index++) {
              AccountDescription account = (AccountDescription)accounts.get(index);
              if (account.getDescriptor().equals(rememberedAccount)) {
                selectedItem = account;
                break;
              }
            }
          }
        }
      }
      
      // A kept or remembered item that is not in the new list is discarded, e.g. an account
      // removed since it was remembered.
      if ((selectedItem != null) && (accounts.indexOf(selectedItem) < 0)) {
        selectedItem = null;
      }
      if (selectedItem == null) {
        selectedItem = controller.getCurrentAccountState();
      }
      
      // After the items and selection are replaced, the selection is committed and listeners get
      // beginUpdate so they can adjust to the new contents.
      setAccountsWithMode(accounts, selectedItem, DisplayMode.TRADING_OR_CARE);
      
      commitSelection(true);
      
      scheduleReset();
    }
    catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "QM - account selector - repopulate");
    }
  }
  
  public void rememberAccount(MessageView account, TradingMode tradingMode)
  {
    // A null descriptor leaves the previous memory for that mode in place; modes other than LIVE
    // and PAPER are ignored.
    if (account == null) {
      return;
    }
    
    if (tradingMode == TradingMode.LIVE) {
      liveAccount = account;
    } else if (tradingMode == TradingMode.PAPER) {
      eventType = account;
    }
  }
  
  void accountChanged(AccountDescription account)
  {
    try {
      // The mode comes from the account's descriptor, or from the controller's current mode when
      // there is no account or the descriptor has none. A null account remembers nothing but is
      // still passed to listeners as null.
      TradingMode tradingMode = null;
      if (account != null) {
        tradingMode = account.getDescriptor().getOrder();
      }
      if (tradingMode == null) {
        tradingMode = OrderEntryController.getInstance().getTradingMode();
      }
      MessageView descriptor = null;
      if (account != null) {
        descriptor = account.getDescriptor();
      }
      rememberAccount(descriptor, tradingMode);
      
      rebuildAccounts(account);
    }
    catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "QM - account selector - account selected");
    }
  }
  
  public void addListener(AccountSelectorListener listener)
  {
    listeners.add(listener);
  }
  
  public void removeListener(AccountSelectorListener listener)
  {
    // Removal matches by identity, not equals.
    listeners.removeIdentity(listener);
  }
  
  private void rebuildAccounts(AccountDescription account)
  {
    try {
      // One try covers the loop, so a listener that throws stops delivery to the listeners after
      // it.
      for (int index = 0; index < listeners.size(); index++) {
        ((AccountSelectorListener)listeners.get(index)).accountChanged(account);
      }
    }
    catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "QM - account selector - notify account selected: " + account);
    }
  }
  
  private void scheduleReset()
  {
    try
    {
      // Same delivery rule as rebuildAccounts, here calling beginUpdate after each refill.
      for (int index = 0; index < listeners.size(); index++) {
        ((AccountSelectorListener)listeners.get(index)).beginUpdate();
      }
    }
    catch (Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "QM - account selector - notify accounts repopulated");
    }
  }
}
