/*
 * Keeps a running list of order notifications and shows it behind one menu item whose text carries
 * the current count. Callers feed entries through addNotification or addNotifications, and each
 * call refreshes the label. Choosing the item opens a PagesDialog over a new list built from the
 * stored history, after closing the dialog opened before, so at most one is held. updateFont
 * reaches only that held dialog.
 */
package CVS.M.pages;

import CVS.CVSApplication;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.InvocationMode;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry2.OrderList;
import CVS.orderentry2.PositionWrapper;
import CVS.order.EventType;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

public class NotificationHistoryMenu implements ActionListener
{

  // stored notification list
protected OrderList notifications = new OrderList();

    /** title of menu */
    private final String title = "Notification History"; //$NON-NLS-1$
    /**
     * This object is the item's listener, so selecting the item runs actionPerformed.
     */
    protected final JMenuItem menuItem;
    /**
     * The dialog opened last by actionPerformed, or null; it is disposed before a new one replaces
     * it.
     */
    private PagesDialog pagesDialog;

    public NotificationHistoryMenu() {
        this.menuItem = new JMenuItem(Messages.getMessage("OrderEntry", title)); //$NON-NLS-1$
        this.menuItem.addActionListener(this);
        this.menuItem.setIcon(IconLoader.loadIcon("Info"));//$NON-NLS-1$
        this.menuItem.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    }

    public JMenuItem getMenuItem() {
        return this.menuItem;
    }

    public void addNotification(final PositionWrapper order) {
        // An empty list is replaced rather than reused, so a reference taken earlier from
        // getNotifications while empty does not see entries added from here on.
        if (this.notifications == null || this.notifications.isEmpty()) {
            this.notifications = new OrderList();
        }
        this.notifications.add(order);
        this.updateMenuText();
    }

    public void addNotifications(final OrderList orders) {
        if (this.notifications == null || this.notifications.isEmpty()) {
            this.notifications = new OrderList();
        }
        // Null or empty input adds nothing but still refreshes the menu text below.
        if (orders == null || orders.size() <= 0);else {
              final EventType type = orders.getType();
              // Orders of any type other than SYSTEM and ACCOUNT are stored one by one; SYSTEM and
              // ACCOUNT lists are merged by PopunderTooltipText.mergeFills into a single entry,
              // and a null merge result adds nothing.
              if (EventType.SYSTEM != type && EventType.ACCOUNT != type) {
                for (int i = 0; i < orders.size(); ++i) {
                    final PositionWrapper order = orders.get(i);
                    this.notifications.add(order);
                  }
              } else {
                final PositionWrapper order = PopunderTooltipText.mergeFills(orders);
                if (order != null) {
                    this.addNotification(order);
                  }
              }
            }
        this.updateMenuText();
    }

    public int getNotificationCount() {
        return this.notifications.size();
    }

    private void updateMenuText() {
        final int count = this.getNotificationCount();
        String quantifier = ""; //$NON-NLS-1$
        String countStr;
        // Counts are shortened by integer division, so 1,500 shows as 1K and 2,750,000 as 2M;
        // below 1,000 the exact number is used.
        if (count >= 1000000000) {
            countStr = count / 1000000000 + "G"; //$NON-NLS-1$
        }
        else if (count >= 1000000) {
            countStr = count / 1000000 + "M"; //$NON-NLS-1$
        }
        else if (count >= 1000) {
            countStr = count / 1000 + "K"; //$NON-NLS-1$
        }
        else {
            countStr = count + ""; //$NON-NLS-1$
        }
        // With no notifications the label ends in a single space instead of a bracketed count.
        String suffix = " "; //$NON-NLS-1$
        if (count > 0) {
            suffix = " (" + countStr + ")"; //$NON-NLS-1$//$NON-NLS-2$
        }
        this.menuItem.setText(Messages.getMessage("OrderEntry", this.title) + suffix); //$NON-NLS-1$
    }

    public OrderList getNotifications() {
        return this.notifications;
    }

    /**
     * Opens order entry notifications history.
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
        final OrderList history = this.getNotifications();
        // An empty history opens nothing.
        if (history != null && history.size() > 0) {
            try {
                // Closing the previous dialog first keeps only one history dialog alive.
                if (this.pagesDialog != null) {
                    this.pagesDialog.hide();
                    this.pagesDialog.dispose();
                    this.pagesDialog = null;
                }
                Component parent = null;
                parent = CVSApplication.getInstance().getActiveWindow2();
                final String title = Messages.getMessage("OrderEntry", "Order Entry Notification History"); //$NON-NLS-1$
                // The dialog gets its own OrderList built from the history rather than the stored
                // list, and its Ok and Close click logging is switched off.
                final OrderList clone = new OrderList(history);
                (this.pagesDialog = new PagesDialog(title, clone, OrderEntrySettings.getInstance().getFont(), false)).setLoggingEnabled(false);
                this.pagesDialog.setPopupMode(InvocationMode.DELAY_UNTIL_VISIBLE);
                boolean allowTradingWhileVisible = true;
                final Object allowTrade = OrderEntrySettings.getInstance().getValue("Allow trading while notification box is visible");//$NON-NLS-1$
                // Only a Boolean setting counts: the flag passed to the popup is its negation, and
                // any other value or no value leaves it true.
                if (allowTrade instanceof Boolean) {
                    allowTradingWhileVisible = !(Boolean) allowTrade;
                }
                this.pagesDialog.showPopupTitled(parent, title, allowTradingWhileVisible);
            }
            catch (Throwable x) {
                ErrorReporter.report(x, this.getClass(), "Exception when opening the OE Notification Hitory");
            }
        }
    }

    /**
     * Updates the content's font.
     * @param font the new font
     */
    public void updateFont(final Font font) {
        try {
            // Does nothing until a dialog has been opened.
            if (this.pagesDialog != null) {
                this.pagesDialog.updateFont(font);
            }
        }
        catch (Throwable x) {
            ErrorReporter.report(x, this.getClass(), "NotificationsHistory - update font");
        }
    }
}
