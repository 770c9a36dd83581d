/*
 * Shows the working account in a horizontal strip: a fixed label followed by either a plain label
 * with the account name or a combo for choosing among accounts. reloadCombo rebuilds the list on
 * the event thread at creation, on busy changes and on refreshSelection. The list's contents
 * depend on whether a risk monitor leads a linked group, whether override is active, and the
 * current account's kind. The chosen account is reopened through the order entry service, the
 * previous one is closed, and the listener is told. A positive busy count forces override
 * behaviour.
 */
package CVS.accountsummary;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.listener.ValueListener;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.util.EventReporter;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;
import CVS.M.linked.LinkedGroup;
import CVS.workspace.WorkspaceFrame;
import CVS.workspace.AbstractContentPane;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.orderentry.DisplayMode;
import CVS.orderentry2.AccountGroup2;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.AccountType;
import CVS.orderentry.AccountsComboBox;
import CVS.orderentry2.AccountDescription;
import CVS.order.TradingMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.r.order.MessageView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.JLabel;

public class AccountSummaryPanel extends ComponentPanel implements ValueListener {
    private AbstractContentPane contentPane;
    /**
     * Count of beginBusy calls minus endBusy calls. While it is above zero, isOverrideActive is
     * true.
     */
    private AtomicInteger busyCount;
    /**
     * The account currently opened through the service. applyAccount and clearAccountSubscription
     * keep it in step with the closeAccount and reopenAccount calls.
     */
    private AccountDescription selectedAccount;
    private OrderEntryAPI accountService;
    private AccountSelectionListener listener;
    private AccountsComboBox accountCombo;
    private AccountSettings settings;
    /**
     * True only while reloadAccounts runs inside reloadCombo. isLoading reads it.
     */
    private AtomicBoolean loading;
    /**
     * Whether updateListener is registered as a state listener on the service.
     */
    private AtomicBoolean summaryListening;
    /**
     * Whether updateListener is registered as an event listener on the service.
     */
    private AtomicBoolean accountListening;
    private AccountUpdateListener updateListener;
    private JLabel accountLabel;
    private JLabel accountValueLabel;

    public AccountSummaryPanel(AbstractContentPane pane, AccountSettings settings, OrderEntryAPI accountService, AccountSelectionListener listener) {
        contentPane = pane;
        this.settings = settings;
        this.accountService = accountService;
        this.listener = listener;
        
        // Components must exist before initLayout, because rebuildLayout adds the labels and the
        // combo created here.
        initComponents();
        initLayout();
        scheduleReload();
    }

    @Override
    public void dispose() {
        // Teardown below runs only while canClose reports false.
        if (canClose()) return;
        super.dispose();
        // Closes the open account and notifies the listener with null before the service and the
        // listener are nulled further down, since clearAccountSubscription uses both.
        clearAccountSubscription();
        stopListening();
        stopDataListening();
        unregisterUpdateListener();

        updateListener = null;
        summaryListening = null;
        accountListening = null;

        disposeAccountCombo();

        accountLabel = null;
        accountValueLabel = null;
        accountService = null;
        listener = null;
        settings = null;
        busyCount = null;
        contentPane = null;
    }

    private void initComponents() {
        busyCount = new AtomicInteger();
        loading = new AtomicBoolean();
        summaryListening = new AtomicBoolean();
        accountListening = new AtomicBoolean();

        accountLabel = new JLabel(Messages.getMessage("OrderEntry", "Account") + ":");
        accountValueLabel = new JLabel();

        createAccountCombo();

        // One AccountUpdateListener serves as the controller's account listener, the service event
        // listener and the service state listener.
        updateListener = new AccountUpdateListener(this);
        registerUpdateListener();
        // Starts with event listening. refreshListening later switches to state listening when a
        // risk monitor is open.
        startListening();
    }

    private void createAccountCombo() {
        accountCombo = new AccountsComboBox("Account Selector - Accounts Combo");
        accountCombo.addComboListener(this);
    }

    private void disposeAccountCombo() {
        if (accountCombo == null) return;
        accountCombo.removeComboListener(this);
        accountCombo.removeAllItems();
        accountCombo.dispose();
        accountCombo = null;
    }

    private void registerUpdateListener() {
        OrderEntryController.getInstance().addAccountListener(updateListener);
    }

    private void unregisterUpdateListener() {
       OrderEntryController.getInstance().removeAccountListener(updateListener);
    }

    private void startListening() {
        // The flag ensures the listener is added at most once. Afterwards the state registration
        // is removed, so only one of the two registrations stays active.
        if (accountListening.get() || accountService == null) return;
        accountListening.set(true);
        accountService.addEventListener(updateListener);
        stopDataListening();
    }

    private void stopListening() {
        accountListening.set(false);
        if (accountService == null) return;
        accountService.removeEventListener(updateListener);
    }

    private void startDataListening() {
        // Mirror of startListening: adds the state registration once and then drops the event
        // registration.
        if (summaryListening.get() || accountService == null) return;
        summaryListening.set(true);
        accountService.addStateListener(updateListener);
        stopListening();
    }

    private void stopDataListening() {
        summaryListening.set(false);
        if (accountService == null) return;
        accountService.removeStateListener(updateListener);
    }

    private void refreshListening() {
        if (isRiskMonitorOpen())
            startDataListening();
        else
            startListening();
    }

    private void updateSelectionLabel(AccountsComboBox combo) {
        // An empty combo clears the text. With no selection, the first item's text is shown
        // instead.
        if (combo == null || combo.getItemAt(0) == null) {
            accountValueLabel.setText("");
            return;
        }

        Object selectedItem = combo.getSelectedItem();
        if (selectedItem != null)
            accountValueLabel.setText(selectedItem.toString());
        else
            accountValueLabel.setText(combo.getItemAt(0).toString());
    }

    private void initLayout() {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        rebuildLayout();
    }

    private void rebuildLayout() {
        // Modifies the component tree, so it re-posts itself onto the event thread when called
        // from elsewhere.
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(this::rebuildLayout);
            return;
        }

        try {
            removeAll();
            add(accountLabel);
            add(Box.createHorizontalStrut(5));

            // Override always shows the combo. Otherwise a combo with zero or one item is replaced
            // by the plain label; for example, two accounts show the combo and one shows the
            // label.
            if (isOverrideActive()) 
                add(accountCombo);
            else if (accountCombo.getItemCount() <= 1)
                add(accountValueLabel);
            else
                add(accountCombo);

            updateSizes();
        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass());
        }
    }

    private void updateSizes() {
        // Starts from the label text width plus 5 for the strut; for example, a 60-pixel label
        // gives 65 before the account part is added.
        int width = getFontMetrics(accountLabel.getFont()).stringWidth(accountLabel.getText()) + 5;

        FontMetrics fm;
        // Same condition as rebuildLayout, so the sizing matches the component actually added.
        if (accountCombo.getItemCount() <= 1 && !isOverrideActive()) {
            fm = getFontMetrics(accountValueLabel.getFont());
            width += fm.stringWidth(accountValueLabel.getText());
        } else {
            fm = getFontMetrics(accountCombo.getFont());
            // Content width plus 20, clamped to half the screen width. For example, content of
            // 1200 on a 1920-wide screen gives min(1220, 960) = 960.
            int comboWidth = accountCombo.computeWidth() + 20;
        
            // the combo takes at most half of the screen width
            Dimension size = ScreenHelper.getInstance().getScreenSize(getGraphicsConfiguration());
            // A non-positive screen width skips the clamp.
            if (size.width > 0) comboWidth = Math.min(comboWidth, (int) (size.width * 0.5));

            accountCombo.applySize(comboWidth, fm.getHeight() + 4); 
            width += comboWidth;
        }

        // Passes the total width and the chosen font's height plus 4.
        moveBy(width, fm.getHeight() + 4);
    }

    private void notifySelectionChanged(AccountDescription account) {
        listener.onAccountChanged(account, false);
    }

    public boolean isLoading() {
        return this.loading.get();
    }

    private TradingMode getTradingMode() {
        return OrderEntryController.getInstance().getTradingMode();
    }

    public void refreshSelection() {
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(this::refreshSelection);
            return;
        }
        
        // When reloadCombo reports no change, the listener still receives the unchanged account
        // with switched false.
        boolean updated = reloadCombo();
        if (!updated) notifySelectionChanged(selectedAccount);
    }
    
    final void scheduleReload() {
        SwingUtils.invokeNowOrLater(this::reloadCombo);
    }

    private boolean reloadCombo() {
        // populateCombo already calls applySelection and clearAccountSubscription may null the
        // field, so comparing against this snapshot still counts those changes as updates even
        // when the second applySelection below finds nothing new.
        AccountDescription previous = selectedAccount;
        loading.set(true);
        try {
            reloadAccounts(accountCombo);
        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass());
        }
        // Reached even when reloading throws, because that exception is caught above.
        loading.set(false);
        
        try {
            boolean updated = applySelection(accountCombo) || !SwingUtils2.equalsNullSafe(previous, selectedAccount);

            accountCombo.resizeToContents();
            updateSelectionLabel(accountCombo);
            rebuildLayout();
            return updated;
        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass());
            return false;
        }
    }

    private boolean applySelection(AccountsComboBox combo) {
        if (combo == null) return false;
        
        // Starts from the combo's current selection. In override mode, the stored account for the
        // current trading mode wins if the combo contains it, and the combo is moved to it.
        AccountDescription selected = (AccountDescription) combo.getSelectedItem();
        
        if (isOverrideActive()) {
            AccountDescription settingAccount = findOverrideAccount(combo);
            if (settingAccount != null) {
                selected = settingAccount;
                combo.setSelectedItem(settingAccount);
            }
        } 
        
        return applyAccount(selected);
    }

    private void reloadAccounts(AccountsComboBox combo) {
        try {
            // No service, or an empty or missing order list, empties the combo and closes the open
            // account.
            if (combo == null || canClose()) return;

            if (accountService == null) {
                combo.removeAllItems();
                clearAccountSubscription();
                return;
            }

            ObjectListView p = accountService.getCurrentOrders(getTradingMode());
            // True only when getCurrentOrders returns a non-empty list.
            boolean hasChanges = (p != null && p.size() > 0);

            if (hasChanges)
                populateCombo(combo);
            else {
                combo.removeAllItems();
                clearAccountSubscription();
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "AccountSummary - reloadAccounts");
        }
    }

    private void populateCombo(AccountsComboBox combo) {
        ObjectListView p = loadAccounts();
        // The first loaded account is passed as the default selection, together with the display
        // filter.
        combo.setAccountsWithMode(p, (AccountDescription) p.first(), getAccountTypeFilter());
        applySelection(combo);
    }
        
    private DisplayMode getAccountTypeFilter() {
        // The risk monitor takes priority over override. Override additionally admits EFP
        // accounts.
        if (isRiskMonitorOpen()) return DisplayMode.RISK;
        else if (isOverrideActive()) return DisplayMode.TRADING_OR_CARE_OR_EFP_OR_VIEW;
        else return DisplayMode.TRADING_OR_CARE_OR_VIEW;
    }

    private AccountDescription findOverrideAccount(AccountsComboBox combo) {
        // Matches by descriptor equality against the stored account; the first match wins. Any
        // exception is reported and treated as no match.
        try {
            MessageView account = settings.getAccount(getTradingMode());
            ComboBoxModel cbm = combo.getModel();
            for (int i = 0; i < cbm.getSize(); i++) {
                AccountDescription ad = (AccountDescription) cbm.getElementAt(i);
                if (ad.getDescriptor().equals(account)) {
                    return ad;
                }
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass());
        }
        return null;
    }

    private ObjectListView loadAccounts() {
        TradingMode tradingMode = getTradingMode();
        ObjectList result = new ObjectList();

        try {
            AccountDescription account = OrderEntryController.getInstance().getCurrentAccountState();
            boolean entireBook = accountService.isEntireBookForAccount(account, OrderEntryController.getInstance().getTradingMode());

            // Priority order: a risk monitor gives current orders plus entire-book accounts that
            // have settings and are not already listed; override gives current orders; an
            // entire-book current account gives regular accounts minus itself; an AccountGroup2
            // gives its members minus itself; anything else gives just the current account. On an
            // exception, whatever was collected so far is returned.
            if (isRiskMonitorOpen()) {
                result.addAll(accountService.getCurrentOrders(tradingMode));
                Iterable<AccountDescription> accounts = (Iterable<AccountDescription>) accountService.getOrdersByType(null, tradingMode, new AccountType[] { AccountType.ENTIRE_BOOK });
                for (final AccountDescription ad : accounts) {
                    if (ad != null && ad.getSettings() != null && result.indexOf(ad) < 0) {
                        result.add(ad);
                    }
                }
            }
            else if (isOverrideActive()) 
                result.addAll(accountService.getCurrentOrders(tradingMode));
            else if (entireBook) {
                result.addAll(accountService.getOrdersByType(null, tradingMode, new AccountType[] { AccountType.REGULAR }));
                result.removeIdentity(account);
            }
            else if (account instanceof AccountGroup2) {
                result.addAll(((AccountGroup2) account).getAccountList());
                result.removeIdentity(account);
            } else
                result.add(account);
        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass(), "AccountSummary - getAccounts");
        }

        return result.getView();
    }

    public AccountDescription getSelectedAccount() {
        // Reads the combo rather than the opened selectedAccount field.
        return (AccountDescription)accountCombo.getSelectedItem();
    }
    
    private void clearAccountSubscription() {
        // No-op when nothing is open. Otherwise closes the open account, clears the field and
        // notifies the listener with null.
        if (selectedAccount == null) return;

        try {
            TradingMode tradingMode = getTradingMode();
            accountService.closeAccount(selectedAccount, tradingMode);
            selectedAccount = null;
            listener.onAccountChanged(null, false);
            EventReporter.report("AccountSummary: listening on account " + selectedAccount, getClass());
        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass());
        }
    }

    private boolean applyAccount(AccountDescription account) {
        // Null-safe equality: reselecting the open account, or null when nothing is open, returns
        // false with no service calls or notification.
        if (SwingUtils2.equalsNullSafe(selectedAccount, account))
            return false;

        TradingMode tradingMode = getTradingMode();

        // The old account is closed before the new one is reopened.
        if (selectedAccount != null)
            accountService.closeAccount(selectedAccount, tradingMode);
        
        if (account != null) {
            accountService.reopenAccount(account, tradingMode);
            loadAccountData(account, tradingMode);
        }
        
        // True only for a non-null account that differs from the previous one, so switching to
        // null reports false.
        boolean changed = account != null && !account.equals(selectedAccount);
        
        selectedAccount = account;
        listener.onAccountChanged(account, changed);

        EventReporter.report("AccountSummary: listening on account " + selectedAccount, getClass());

        return true;
    }

    private void loadAccountData(AccountDescription account, TradingMode tradingMode) {
        // Data is requested only when the service has not loaded the account and
        // OrderEntryUtilities.isCancelOnlyOrder accepts it.
        if (accountService.isAccountLoaded(account, tradingMode)) return;
            
        if (OrderEntryUtilities.isCancelOnlyOrder(account)) {
            EventReporter.report("AccountSummary: preparing to load data for account " + account + " (" + tradingMode + ")", getClass());
            accountService.addAccount(account, tradingMode);
        }
    }

    public void selectAccount(AccountDescription account) {
        // Null, or an account that is not in the combo, leaves the selection untouched.
        if (account == null) return;
        
        if (containsAccount(account)) {
            accountCombo.setSelectedItem(account);
        }
    }
    
    private boolean containsAccount(AccountDescription account) {
        for (int i = 0; i < accountCombo.getItemCount(); i++) {
            if (accountCombo.getItemAt(i).equals(account)) 
                return true;
        }
        return false;
    }

    public void beginBusy() {
        if (busyCount == null || canClose()) return;
        // Each call makes isOverrideActive true, re-evaluates listening and reloads so the list
        // uses the override filter.
        busyCount.incrementAndGet();
        refreshListening();
        scheduleReload();
    }

    public void endBusy() {
        if (busyCount == null || canClose()) return;
        // Reloads only when the count returns to zero; for example, begin, begin, end leaves 1 and
        // triggers no reload.
        int busyCountNow = busyCount.decrementAndGet();
        refreshListening();
        if (busyCountNow == 0)
            scheduleReload();
    }

    private boolean isOverrideActive() {
        // False without settings or once canClose is true. Otherwise true when the stored flag is
        // set or any busy call is outstanding.
        if (settings == null || canClose()) return false;
        boolean isBusy = busyCount.get() > 0;
        return settings.isOverride() || isBusy;
    }

    // true when a linked group of the frame is led by the Account Risk Monitor
    private boolean isRiskMonitorOpen() {
        if (canClose() || contentPane == null) return false;

        try {
            WorkspaceFrame frame = contentPane.getFrameReference();
            if (frame == null) return false;

            ObjectListView groups = frame.getGroupList();
            if (groups == null || groups.size() == 0)
                return false;

            for (Object group : groups) {
                // Each group is cast to LinkedGroup and its master frame's type is compared. Any
                // exception is reported and counted as not open.
                if ("Account Risk Monitor".equals(((LinkedGroup) group).getMasterFrame().getContent().getFrameType()))
                    return true;
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass());
        }

        return false;
    }

    public void onAccountSelectorChanged(String name, AccountDescription item) {
        // Only events carrying this panel's combo name are handled. A real change in override mode
        // is saved to the settings as the account's descriptor.
        if ("Account Selector - Accounts Combo".equals(name)) {
            boolean updated = applyAccount(item);
            if (updated && isOverrideActive() && item != null)
                settings.setAccount(item.getDescriptor());
        }
    }

    @Override
    public void putString(String key, String value) { }

    @Override
    public void putBoolean(String key, boolean value) { }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        // Children are updated only once the combo exists and the panel is not closing.
        if (accountCombo == null || canClose()) return;
        accountLabel.setBackground(color);
        accountValueLabel.setBackground(color);
        accountCombo.setBackground(color);
    }

    @Override
    public void setForeground(Color color) {
        super.setForeground(color);
        if (accountCombo == null || canClose()) return;
        accountLabel.setForeground(color);
        accountValueLabel.setForeground(color);
        accountCombo.setForeground(color);
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        updateFonts(font);
    }

    public void updateFonts(Font font) {
        if (accountCombo == null || canClose()) return;
        // The value label is shown in bold; the other two components use the plain font.
        Font boldFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
        accountLabel.setFont(font);
        accountValueLabel.setFont(boldFont);
        accountCombo.setFont(font);
        // Text widths depend on the font, so sizes are recomputed.
        updateSizes();
    }

    @Override
    public void putObject(String key, Object item) {
        // Forwards object values to onAccountSelectorChanged, casting them to AccountDescription.
        onAccountSelectorChanged(key, (AccountDescription)item);
    }
}
