/*
 * Shows an account combo in a panel. The combo is filled from the accounts of the current trading
 * mode and narrowed to the requested account types. Its layout, label text, border and display
 * mode are picked by bits of the constructor's flags. The combo reports changes to a
 * PaneChangeListener, which calls notifyListeners, and that passes the fixed action text to every
 * registered StringActionListener. Callers read the choice with getSelectedAccount or force one
 * with setAccount. dispose releases the favorites holder, the combo and the listener list, and
 * later calls do nothing.
 */
package CVS.order.cxlr;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.r.order.MessageView;
import CVS.orderentry.DisplayMode;
import CVS.orderentry.AccountType;
import CVS.orderentry.AccountsComboBox;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.favoriteaccounts.FavoritesContext;
import CVS.favorites.widgets.FavoriteAccountsBox;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class AccountPreviewPane extends ComponentPanel
{
    /**
     * Bit 1 adds the titled border and switches the label to "Number:", bit 2 shows the label, bit
     * 8 picks the wider display mode, and 0x10 switches to BorderLayout.
     */
    private int flags;
    private String actionText;
    private AccountsComboBox accountCombo;
    private FavoriteAccountsBox comboHolder;
    private ObjectList listeners;
    private TitledBorder titledBorder;
    /**
     * Created at field initialization, so it already exists when the constructor body builds the
     * combo and registers it.
     */
    private PaneChangeListener changeListener = new PaneChangeListener(this);
    private boolean closed = false;

    public AccountPreviewPane(String actionText, MessageView messageView, int flags, AccountType... accountTypes)
    {
        this.actionText = actionText;
        // Must be set before createCombo, because populateCombo reads bit 8 to choose the combo's
        // display mode.
        this.flags = flags;

        listeners = new ObjectList(1);
        accountCombo = createCombo(OrderEntryAPI.getInstance().getAccountForRefMode(messageView, OrderEntryController.getInstance().getTradingMode()), accountTypes);

        // determine combo size, try to avoid being too wide
        Dimension screenSize = ScreenHelper.getInstance().getScreenSize(getGraphicsConfiguration());
        // Caps the computed width at 80% of the screen, then raises it to at least 200. On a 1000
        // pixel screen a width of 900 becomes 800, and a width of 150 becomes 200. A screen width
        // of zero skips the cap.
        int comboWidth = accountCombo.computeWidth();
        if (screenSize.width > 0)
            comboWidth = Math.min(comboWidth, (int) (screenSize.width * 0.80));
        accountCombo.setFixedSize(Math.max(comboWidth, 200), accountCombo.getPreferredSize().height);

        // adjust the combo height based on the current font
        FontMetrics fm = getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        // Grows the combo to the plain font's line height when that is taller than the combo's
        // preferred height.
        if (fm.getHeight() > accountCombo.getPreferredSize().getHeight())
            accountCombo.setFixedHeight(fm.getHeight());

        comboHolder = new FavoriteAccountsBox(accountCombo, FavoritesContext.PLACE);

        //
        // apply optional border
        //
        if ((flags & 1) > 0)
        {
            String titleText = " " + Messages.getMessage("OrderEntry", "Account") + " ";
            titledBorder = BorderFactory.createTitledBorder(titleText);
            titledBorder.setTitleColor(Color.BLUE);
            titledBorder.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

            Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
            setBorder(BorderFactory.createCompoundBorder(titledBorder, emptyBorder));
        }

        layoutComponents();
    }

    @Override
    public void dispose()
    {
        // Makes dispose safe to call twice; only the first call releases anything.
        if (closed)
            return;

        // release the favorites holder of the combo
        if (comboHolder != null)
        {
            comboHolder.release();
            comboHolder = null;
        }

        // Empties, unhooks and disposes the combo; the accountCombo field itself is left non-null.
        resetCombo();
        listeners.release();
        closed = true;
    }

    public AccountDescription getSelectedAccount()
    {
        return (AccountDescription) accountCombo.getSelectedItem();
    }

    public void setAccount(MessageView messageView)
    {
        AccountDescription acct = OrderEntryAPI.getInstance().getAccountForRefMode(messageView, OrderEntryController.getInstance().getTradingMode());
        accountCombo.setSelectedItem(acct);
    }

    /**
     * layout components.  a style is chosen by the flags that are passed in to the constructor.
     */
    private void layoutComponents()
    {
        // these control the layout style
        boolean displayNumber = (flags & 1) > 0;
        // With flags = 3, the pane gets the border and a shown "Number:" label. In box layout it
        // then holds the label, a 10 pixel gap, the combo and trailing glue, so the combo sits at
        // the left. Without bit 1, the glue goes before the combo and pushes it to the right.
        boolean displayLabel = (flags & 2) > 0;
        boolean useBorderLayout = (flags & 0x10) > 0;

        StringBuffer labelText = new StringBuffer();
        if (displayNumber)
        {
            labelText.append(Messages.getMessage("OrderEntry", "Number"));
            labelText.append(":");
        }
        else
            labelText.append(Messages.getMessage("OrderEntry", "Account"));

        JLabel comboLabel = new JLabel(labelText.toString());
        comboLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

        // In BorderLayout the label, if shown, takes the west side and the combo fills the center,
        // with 10 pixel gaps.
        if (useBorderLayout)
        {
            setLayout(new BorderLayout(10, 10));

            if (displayLabel)
                add(comboLabel, BorderLayout.WEST);
            add(accountCombo, BorderLayout.CENTER);
        }
        else
        {
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

            if (displayLabel)
            {
                add(comboLabel);
                add(Box.createHorizontalStrut(10));
            }
            if (!displayNumber)
                add(Box.createHorizontalGlue());
            add(accountCombo);
            if (displayNumber)
                add(Box.createHorizontalGlue());
        }
    }

    public void addListener(StringActionListener l)
    {
        listeners.add(l);
    }

    public void removeListener(StringActionListener l)
    {
        listeners.removeIdentity(l);
    }

    /**
     * Package-private so PaneChangeListener can call it. Each listener receives actionText. An
     * exception from one listener is reported, and the loop goes on to the rest.
     */
    final void notifyListeners()
    {
        for (Object obj: listeners)
        {
            StringActionListener listener = (StringActionListener) obj;
            try
            {
                listener.actionPerformed(actionText);
            }
            catch (Exception ex)
            {
                ErrorReporter.report(ex, getClass(), "OrderEntry/PreviewAccountPane - actionPerformed: " + actionText);
            }
        }
    }

    /**
     * fills the combo with the accounts of the current trading mode
     * @param accountCombo AccountsComboBox - the combo to populate
     * @param preSelection AccountDescription - the current selection
     * @param accountTypes AccountType - the account types to include in the combo
     */
    private void populateCombo(AccountsComboBox accountCombo, AccountDescription preSelection, AccountType... accountTypes)
    {
        if (accountCombo == null)
            return;

        OrderEntryAPI api = OrderEntryAPI.getInstance();
        if (api == null)
            return;

        ObjectListView allAccounts = api.getCurrentOrders(OrderEntryController.getInstance().getTradingMode());

        // incoming selection could be null
        boolean selectionOK = (preSelection == null);

        ObjectList filtered = new ObjectList();
        for (Object obj: allAccounts)
        {
            AccountDescription acct = (AccountDescription) obj;

            // scan account types to see if it matches 1 of the types
            if (accountTypes == null || accountTypes.length == 0)
            {
                // groups are only shown when group orders may be placed
                if (!shouldPlaceGroupOrders() && (acct instanceof AccountGroup2))
                    continue;
            }
            else
            {
                boolean foundMatch = false;
                for (AccountType type : accountTypes)
                {
                    // Types are compared with ==; an account passes if it matches any one of the
                    // given types.
                    if (acct.getAccountType() == type)
                    {
                        foundMatch = true;
                        break;
                    }
                }
                if (!foundMatch)
                    continue;
            }

            filtered.add(acct);

            // the preselection is kept only if the filtered list contains it
            if (preSelection == acct)
                selectionOK = true;
        }

        // When the filter leaves nothing, the combo is simply emptied.
        if (filtered.size() > 0)
        {
            if (!selectionOK)
                preSelection = (AccountDescription) filtered.first();

            // Bit 8 of flags selects TRADING_OR_CARE_OR_EFP; otherwise TRADING is used.
            if ((flags & 8) > 0)
                accountCombo.setAccountsWithMode(filtered.getView(), preSelection, DisplayMode.TRADING_OR_CARE_OR_EFP);
            else
                accountCombo.setAccountsWithMode(filtered.getView(), preSelection, DisplayMode.TRADING);
        }
        else
            accountCombo.removeAllItems();

        // limit the combo width on small screens
        Dimension screenSize = ScreenHelper.getInstance().getScreenSize(getGraphicsConfiguration());
        // Caps the width at 80% of the screen after filling. Unlike the constructor, no lower
        // bound of 200 is applied here.
        int comboWidth = accountCombo.computeWidth();
        if (screenSize.width > 0)
            accountCombo.setWidth(Math.min(comboWidth, (int) (screenSize.width * 0.80)));
    }

    /**
     * @return true if group orders may be placed when in group view
     */
    private boolean shouldPlaceGroupOrders()
    {
        OrderEntrySettings settings = OrderEntrySettings.getInstance();

        // True only when the stored setting equals Boolean.TRUE.
        return settings.getValue("Place Group Orders when in Group View").equals(Boolean.TRUE);
    }

    /**
     * builds an accounts combo box
     *
     * @param preSelection AccountDescription - the selected account
     * @param accountTypes AccountType - the account types to include in the combo
     * @return AccountsComboBox
     */
    private AccountsComboBox createCombo(AccountDescription preSelection, AccountType... accountTypes)
    {
        AccountsComboBox combo = new AccountsComboBox("regular field");

        // The change listener is attached only after populating, so the first fill cannot reach
        // notifyListeners. The width of 170 set next replaces the one populateCombo applied, and
        // the constructor then fixes the final size.
        populateCombo(combo, preSelection, accountTypes);
        combo.setWidth(170);
        combo.addComboListener(changeListener);

        return combo;
    }

    private void resetCombo()
    {
        if (accountCombo == null)
            return;

        // Order: items are cleared, the change listener is detached, then the combo is disposed.
        accountCombo.removeAllItems();
        accountCombo.removeComboListener(changeListener);
        accountCombo.dispose();
    }

    public boolean isComboActive()
    {
        // Reports the combo's isResetting state, or false when there is no combo.
        return (accountCombo != null) ? accountCombo.isResetting() : false;
    }

    @Override
    public void setEnabled(boolean b)
    {
        // Only the combo's enabled state changes; the panel's own enabled state is not passed the
        // value.
        accountCombo.setEnabled(b);
    }

    public void setComboWidth(int width)
    {
        accountCombo.setWidth(width);
    }

    public int getComboWidth()
    {
        return accountCombo.computeWidth();
    }

    public void setTitleColor(Color color)
    {
        // Does nothing when the pane was built without bit 1, since only then is a titled border
        // created.
        if (titledBorder != null)
        {
            titledBorder.setTitleColor(color);
            repaint();
        }
    }
}
