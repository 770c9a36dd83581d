/*
 * Status-bar entry showing a localized account label beside an AccountSelector, and relaying the
 * selector's changes to AccountListeners. initialize builds the label and selector and subscribes
 * this item to the selector; createContent lays them out and sets the item width. When the
 * selector reports a selection, the item reads the selector's current selection and passes it to
 * every AccountListener. When the selector reports a refill, the item resizes the selector and
 * rebuilds itself on the event thread. setActive and rememberAccount are passed straight to the
 * selector.
 */
package CVS.orderentry.settings;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.r.order.MessageView;
import CVS.order.TradingMode;
import CVS.tabs.StatusBarItem;
import CVS.orderentry2.AccountDescription;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

class AccountStatusItem
  extends StatusBarItem
  implements AccountSelectorListener
{
  private AccountSelector accountSelector;
  private AutoSizeLabel accountLabel;
  private ObjectList listeners = new ObjectList(1);
  
  public AccountStatusItem() {}
  
  @Override
  protected void initialize()
  {
    super.initialize();
    // The item subscribes to its own selector so that selections and refills reach accountChanged
    // and beginUpdate.
    try {
      accountLabel = new AutoSizeLabel(Messages.getMessage("Properties", "Account"));
      accountSelector = new AccountSelector("");
      accountSelector.addListener(this);
    }
    catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "QM - account status item - init");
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
      // Outside listeners are dropped before the selector is detached and disposed; disposing the
      // selector also unsubscribes it from order-entry events.
      listeners.release();
      accountSelector.removeListener(this);
      accountSelector.dispose();
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "QM - account status item - release");
    }
    super.release();
  }
  
  @Override
  protected JPanel createContent()
  {
    ComponentPanel panel = new ComponentPanel();
    
    try
    {
      panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
      panel.add(Box.createHorizontalStrut(5));
      panel.add(accountLabel);
      panel.add(Box.createHorizontalStrut(5));
      panel.add(Box.createHorizontalGlue());
      panel.add(accountSelector);
      panel.setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));
      
      // Width is the label text width plus the selector's preferred width plus 15; e.g. 50 px and
      // 160 px give 225.
      setItemWidth(getFontMetrics(getFont()).stringWidth(accountLabel.getText()) + accountSelector.getPreferredSize().width + 15);
    }
    catch (Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "QM - account status item - build");
    }
    
    return panel;
  }
  
  @Override
  public int getPreferredHeight()
  {
    int height = super.getPreferredHeight();
    try {
      // The item is made at least as tall as the selector's row height.
      int rowHeight = accountSelector.getRowHeight();
      if (height < rowHeight) {
        height = rowHeight;
      }
    }
    catch (Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "QM - account status item - preferred height");
    }
    
    return height;
  }
  
  @Override
  public void applyFont(Font font)
  {
    try {
      setFont(font);
      accountLabel.setFont(font);
      accountSelector.setFont(font);
      // The selector is resized for the new font before rebuild lays the item out again.
      accountSelector.resizeToContents();
      rebuild();
    }
    catch (Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "QM - account status item - update font");
    }
  }
  
  @Override
  public void accountChanged(AccountDescription account)
  {
    try {
      // The account passed in is not used; listeners receive the selector's current selection
      // instead.
      notifyListeners();
    }
    catch (Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "QM - account status item - update settings");
    }
  }
  
  @Override
  public void beginUpdate()
  {
    // Refill notices can arrive off the event thread, so the resize is re-posted with
    // ThreadSupport.invokeLater through AccountStatusItemRefresher, which calls this method again.
    if (!ThreadSupport.isOnEventThread()) {
      ThreadSupport.invokeLater(new AccountStatusItemRefresher(this));
      return;
    }
    try {
      accountSelector.resizeToContents();
      rebuild();
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "QM - account status item - accounts set changed");
    }
  }
  
  public AccountDescription getSelectedAccount()
  {
    return (AccountDescription)accountSelector.getSelectedItem();
  }
  
  public void rememberAccount(MessageView account, TradingMode tradingMode)
  {
    accountSelector.rememberAccount(account, tradingMode);
  }
  
  public void addListener(AccountListener listener)
  {
    listeners.add(listener);
  }
  
  public void removeListener(AccountListener listener)
  {
    listeners.removeIdentity(listener);
  }
  
  private void notifyListeners()
  {
    try
    {
      AccountDescription account = getSelectedAccount();
      // One try covers the loop, so a throwing listener stops delivery to the rest.
      for (int index = 0; index < listeners.size(); index++) {
        ((AccountListener)listeners.get(index)).accountChanged(account);
      }
    }
    catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "QM - account status item - notify listeners");
    }
  }
  
  public void setActive(boolean active)
  {
    // Activation subscribes the selector to account events and refills it;
    // AccountStatusItemController calls this when the override setting turns on or off.
    accountSelector.setActive(active);
  }
}
