/*
 * Shows the trade ticket's account, either as a read-only label or, when overrideDefaultAccount is
 * set, as a selectable account combo placed in the same spot. populateAccounts rebuilds the combo
 * from the tradable accounts of the current trading mode, sorted with AccountComparator. It then
 * picks the selection according to the event (init, reconnect, trading-mode switch or account
 * change). For this it uses the remembered reconnect account, the account pending from an earlier
 * mode switch and the account key restored from settings. Every populate, selection callback and
 * combo commit ends by passing getSelectedDescriptor to the TradeTicketListener handler. The
 * constructor subscribes an AccountListener to OrderEntryAPI and OrderEntryController, and dispose
 * unsubscribes it.
 */
package CVS.trade.ticket;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.listener.ValueListener;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.accounts.combo.AccountComboBox;
import CVS.accounts.combo.AccountComboModel;
import CVS.accounts.combo.AccountComparator;
import CVS.accounts.combo.AssociatedAccounts;
import CVS.r.order.MessageView;
import CVS.r.order.Security;
import CVS.order.TradingMode;
import CVS.i18n.Messages;
import CVS.theme.ThemeRules;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.Iterator;

import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

class AccountPane extends ComponentPanel implements StringActionListener, ValueListener {

    /**
     * Registered with OrderEntryAPI (when an instance exists) and OrderEntryController in the
     * constructor, and removed from both in dispose.
     */
    private AccountListener accountListener;
    /**
     * Receives the selected account descriptor. It is set to null in dispose, so later callbacks
     * become no-ops through the null checks.
     */
    private TradeTicketListener handler;

    /**
     * Recreated on every layoutPane call, so any font set by updateFont is replaced by the
     * default-sized label font.
     */
    private AutoSizeLabel titleLabel;
    /**
     * Shown only in regular mode. It is disabled, so the user cannot change it.
     */
    private AutoSizeLabel valueLabel;
    private AccountComboBox accountCombo;

    //Account pane operates in two modes: regular and "override default account"
    //Regular mode shows the current order entry account in a label,
    //"Override acc" mode lets the user pick the account in a combo.
    private boolean overrideDefaultAccount;

    //account selected when a reconnect happened, restored on the next trading mode switch
    private boolean pendingReconnect;
    /**
     * Read only on a SWITCH_TRADING_MODE event while pendingReconnect is true. It holds whatever
     * was selected when the reconnect was recorded.
     */
    private AccountDescription reconnectAccount;

    //account selected before switching to another trading mode,
    //restored once its trading mode is active again
    private AccountDescription pendingSwitchAccount;
    //account key restored from the settings
    private MessageView overrideAccountKey;

    //whether the account from the settings was found when the account was last overridden
    private boolean overrideApplied;

    /**
     * The handler is stored before populateAccounts runs, because the initial INIT population
     * already reports the selection through actionPerformed.
     */
    public AccountPane(TradeTicketListener handler) {

        this.handler = handler;

        this.valueLabel = new AutoSizeLabel("");
        CompoundBorder bord = new CompoundBorder(new LineBorder(new Color(171, 173, 179)), new EmptyBorder(0, 0, 2, 0));
        this.valueLabel.setBorder(bord);
        this.valueLabel.setEnabled(false);

        // Starts from the same theme-based default that TradeSettings uses. setOverrideDefaultMode
        // can change it later.
        this.overrideDefaultAccount = ThemeRules.isNotTrialMode();

        this.accountCombo = new AccountComboBox("account");

        // layoutPane must run before updateSizes, because updateSizes sizes titleLabel and
        // layoutPane is what creates it.
        layoutPane();
        updateSizes(FontFactory.getInstance().resolveDefaultSize());

        populateAccounts(null, TradeTicketEvent.INIT);

        this.accountListener = new AccountListener(this);

        OrderEntryAPI api = OrderEntryAPI.getInstance();
        if (api != null) {
            api.addEventListener(this.accountListener);
        }

        OrderEntryController.getInstance().addAccountListener(this.accountListener);

        accountCombo.addCommitListener(this);
        accountCombo.addComboListener(this);
    }

    @Override
    public void dispose() {

        // Returns without unregistering anything when canClose() reports true.
        if (canClose())
            return;

        // Listeners are removed in the reverse order of the constructor's registrations, and only
        // after that is the handler cleared.
        accountCombo.removeCommitListener(this);
        accountCombo.removeComboListener(this);

        OrderEntryAPI api = OrderEntryAPI.getInstance();
        if (api != null) {
            api.removeEventListener(this.accountListener);
        }

        OrderEntryController.getInstance().removeAccountListener(this.accountListener);

        this.handler = null;

        super.dispose();
    }

    private void layoutPane() {

        // Clearing the panel first lets this method be rerun on a mode change without stacking a
        // second label or combo.
        this.removeAll();

        titleLabel = new AutoSizeLabel(Messages.getMessage("Properties", "Account"));

        valueLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
        accountCombo.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));

        accountCombo.resizeToContents();

        setLayout(new BorderLayout(5, 5));

        this.add(titleLabel, BorderLayout.WEST);
        // Only one of the combo and the value label is added, depending on the current mode.
        this.add(overrideDefaultAccount ? accountCombo : valueLabel, BorderLayout.CENTER);

        repaint();
    }

    void populateAccounts(AccountDescription acc, TradeTicketEvent event) {

        try {

            OrderEntryAPI api = OrderEntryAPI.getInstance();

            TradingMode m = OrderEntryController.getInstance().getTradingMode();

            // With no API instance the account list is empty, so the combo ends up cleared below.
            ObjectListView accounts = api != null ? api.getRegularOrders(m) : new ObjectList().getView();

            ObjectList list = new ObjectList();
            // Accounts whose canTrade() is false are left out of the combo entirely.
            for (AccountDescription accD : (Iterable<AccountDescription>) accounts) {
                if (accD.canTrade())
                    list.add(accD);
            }

            // The associated-accounts helper is built only to feed the comparator, and it is
            // released straight after sorting.
            AssociatedAccounts associated = new AssociatedAccounts(list.iterator());

            Sorter.sort(list, new AccountComparator(associated));

            associated.release();

            // The selection is read before setAccounts replaces the combo contents, so the
            // previous choice can still be restored or remembered below.
            AccountDescription selected = this.getSelectedDescriptor();

            if (list.size() == 0)
                accountCombo.removeAllItems();

            accountCombo.setAccounts(list.getView());

            if (overrideDefaultAccount) {

                // After a reconnect, only a mode switch with a non-empty list tries the saved
                // account. If that account is in the combo, the flag clears. Otherwise the
                // override logic picks an account and the flag stays set. In both cases the
                // settings key is dropped. Other events leave the selection as setAccounts left
                // it.
                if (pendingReconnect) {

                    if (list.size() != 0 && event.equals(TradeTicketEvent.SWITCH_TRADING_MODE) && reconnectAccount != null) {

                        if (setAccountInCombo(reconnectAccount))
                            pendingReconnect = false;
                        else
                            this.overrideAccount(m, list, acc, selected);

                        this.overrideAccountKey = null;
                    }

                } else if (event.equals(TradeTicketEvent.SWITCH_TRADING_MODE) && pendingSwitchAccount != null) {

                    MessageView md = pendingSwitchAccount.getDescriptor();

                    if (md != null && m.equals(md.getOrder())) {

                        setAccountInCombo(pendingSwitchAccount);

                        pendingSwitchAccount = null;
                    }

                } else if (!event.equals(TradeTicketEvent.RECONNECT))
                    this.overrideAccount(m, list, acc, selected);

                // This runs after the restore branch. On a switch, a selection whose trading mode
                // is not the new mode m is kept in pendingSwitchAccount, replacing any older one.
                if (event.equals(TradeTicketEvent.SWITCH_TRADING_MODE) && selected != null) {

                    MessageView md = selected.getDescriptor();

                    if (md != null && md.getOrder() != m)
                        pendingSwitchAccount = selected;
                }

                // Only the first reconnect with a non-empty list records the selection. Later
                // reconnects do not overwrite it while pendingReconnect is set.
                if (event.equals(TradeTicketEvent.RECONNECT) && !pendingReconnect && list.size() != 0) {
                    pendingReconnect = true;
                    reconnectAccount = selected;
                }

            } else {
                // In regular mode the label shows the controller's current account, and the combo
                // is kept in step with it as well. An absent account shows an empty label.
                AccountDescription backAcc = OrderEntryController.getInstance().getCurrentAccountState();

                if (backAcc != null) {
                    this.valueLabel.setText(backAcc.toString());
                    setAccountInCombo(backAcc);
                } else
                    this.valueLabel.setText("");
            }


        } catch (Throwable e) {
            // Errors are reported and not rethrown, so the actionPerformed call below still
            // notifies the handler.
            ErrorReporter.report(e, getClass(), "Trade Ticket: populate accounts combo");
        }

        actionPerformed("account");
    }

    private void overrideAccount(TradingMode m, ObjectList list, AccountDescription acc, AccountDescription selected) {

        try {

            AccountDescription accToSet = null;

            boolean result = false;

            // The settings key counts only when its trading mode equals the current mode m. The
            // key is then matched against each listed account's descriptor with equals.
            if (overrideAccountKey != null && m.equals(overrideAccountKey.getOrder())) {

                Iterator iterator = list.iterator();

                while (iterator.hasNext()) {

                    AccountDescription a = (AccountDescription) iterator.next();

                    MessageView md = a.getDescriptor();

                    if (md.equals(overrideAccountKey)) {
                        result = true;
                        accToSet = a;
                        break;
                    }
                }
            }

            OverrideAccountMode mode = resolveOverrideMode(overrideApplied, result);

            if (mode == OverrideAccountMode.OVERRIDE && accToSet != null)
                acc = accToSet;

            // Fallback order is: the previous selection if it is still in the list, then the acc
            // argument, then the controller's current account.
            if (mode == OverrideAccountMode.ACCOUNT_FROM_MAIN_COMBO) {

                if (selected != null && list.indexOfEqual(selected) >= 0)
                    acc = selected;

                if (acc == null)
                    acc = OrderEntryController.getInstance().getCurrentAccountState();
            }

            // setAccountInCombo changes nothing when the chosen account is not one of the combo's
            // entries.
            if (mode != OverrideAccountMode.DO_NOTHING)
                setAccountInCombo(acc);

            // Recording whether the key was found makes the next call return DO_NOTHING while the
            // key still matches, so a user's later pick is not overwritten.
            overrideApplied = result;

        } catch (Throwable e) {

            ErrorReporter.report(e, getClass(), "Trade Ticket - override account");
        }
    }

    /**
     * Maps the two flags to an action. Not applied and found gives OVERRIDE. Applied and found
     * gives DO_NOTHING. Not found gives ACCOUNT_FROM_MAIN_COMBO whatever overrideApplied is. For
     * example: the first populate after loading settings finds the key (OVERRIDE), the next one
     * still finds it (DO_NOTHING), and if the account vanishes the main-combo fallback applies.
     */
    private OverrideAccountMode resolveOverrideMode(boolean overrideApplied, boolean overrideWasFound) {

        OverrideAccountMode mode = OverrideAccountMode.DO_NOTHING;

        if (!overrideApplied && overrideWasFound)
            mode = OverrideAccountMode.OVERRIDE;

        //use the account from the main combo when the override account was not found
        if ((!overrideApplied && !overrideWasFound) || (overrideApplied && !overrideWasFound))
            mode = OverrideAccountMode.ACCOUNT_FROM_MAIN_COMBO;

        return mode;
    }

    /**
     * Returns true only when the combo contains the account and it was selected. The combo is
     * resized even when nothing was selected.
     */
    private boolean setAccountInCombo(AccountDescription accToSet) {

        boolean result = false;

        try {

            if (accountCombo.containsAccount(accToSet)) {
                result = true;
                accountCombo.setSelectedItem(accToSet);
            }

            accountCombo.resizeToContents();

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - set account in combo");
        }

        return result;
    }

    /**
     * Returns the selected account's descriptor only when it is a Security. Otherwise, and on any
     * error, it returns null.
     */
    public Security getAccount() {

        Security account = null;

        try {

            AccountDescription accD = getSelectedDescriptor();

            if (accD != null) {

                MessageView md = accD.getDescriptor();

                if (md != null && (md instanceof Security))
                    account = (Security) md;
            }

        } catch (Throwable e) {

            ErrorReporter.report(e, getClass(), "Trade Ticket - return the account");
        }

        return account;
    }

    /**
     * The source depends on the mode: the combo's selected item in override mode, or the
     * controller's current account in regular mode.
     */
    public AccountDescription getSelectedDescriptor() {

        AccountDescription account = null;

        try {

            if (overrideDefaultAccount)
                account = (AccountDescription) accountCombo.getSelectedItem();
            else
                account = OrderEntryController.getInstance().getCurrentAccountState();

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - return the account descriptor");
        }

        return account;
    }

    //restore order account
    public void setAccountFromSettings(MessageView accountKey) {

        try {

            // The key is stored even when no entry matches, so a later populate in the key's
            // trading mode can still apply it through overrideAccount.
            overrideAccountKey = accountKey;

            boolean result = false;

            AccountDescription accToSet = null;

            // Immediately selects the first combo entry whose descriptor equals the key. With no
            // match, the selection is left unchanged.
            AccountComboModel model = (AccountComboModel) accountCombo.getModel();

            int count = model.getSize();

            for (int i = 0; i < count; i++) {

                AccountDescription accD = (AccountDescription) model.getElementAt(i);

                if (accD != null && accD.getDescriptor().equals(accountKey)) {

                    accToSet = accD;
                    result = true;
                    break;
                }
            }

            if (result && accToSet != null)
                accountCombo.setSelectedItem(accToSet);

            accountCombo.resizeToContents();

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - set account from settings");
        }
    }

    public void setOverrideDefaultMode(boolean isOverride) {

        try {

            overrideDefaultAccount = isOverride;

            // Leaving override mode drops the settings key, so it cannot be applied if override
            // mode is switched on again.
            if (!isOverride)
                overrideAccountKey = null;

            // Re-layout and resizing come before repopulating with ACCOUNT_CHANGED, which ends by
            // reporting the new selection to the handler.
            layoutPane();
            updateSizes(FontFactory.getInstance().resolveDefaultSize());

            populateAccounts(null, TradeTicketEvent.ACCOUNT_CHANGED);

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - set override default account mode");
        }
    }

    /**
     * Passes the selected account to the handler.
     */
    @Override
    public void actionPerformed(String key) {

        // Forwards the account as read by getSelectedDescriptor, not a value carried by the event.
        if (key == "account")

            if (handler != null)
                handler.handle(getSelectedDescriptor());
    }

    /**
     * The descr argument is not used; the selection is read back through getSelectedDescriptor.
     */
    public void onAccountSelected(String key, AccountDescription descr) {

        if (key == "account")

            if (handler != null)
                handler.handle(getSelectedDescriptor());
    }

    @Override
    public void putString(String key, String value) {
        if (key == "account") {
            if (handler != null) {
                handler.handle(getSelectedDescriptor());
            }
        }
    }

    @Override
    public void putBoolean(String propertyName, boolean isPressed) {
    }

    public void updateFont(Font newFont) {

        try {

            // Only size and family are compared, so a font that differs only in style returns
            // early here.
            Font labelFont = titleLabel.getFont();

            if (labelFont.getSize() == newFont.getSize() && FontFactory.isSameFamily(newFont, labelFont))
                return;

            // The title label gets the plain style, while the value label and combo both get the
            // bold style.
            labelFont = FontFactory.deriveFontByStyle(newFont, FontStyle.STYLE_PLAIN);
            Font comboFont = FontFactory.deriveFontByStyle(newFont, FontStyle.STYLE_BOLD);

            titleLabel.setFont(labelFont);
            valueLabel.setFont(comboFont);
            accountCombo.setFont(comboFont);
            accountCombo.refreshLayout();

            updateSizes(newFont.getSize());

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - AccountPane - update font size");
        }
    }

    private void updateSizes(int newSize) {

        try {

            // Title width is six widths of "W" plus 20 pixels in the plain default font at the
            // given size.
            Font labelFont = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), newSize);

            int w = 6 * FallbackFont.getMetrics(labelFont).stringWidth("W") + 20;
            int h = FallbackFont.getMetrics(labelFont).getHeight();

            //set size for title label
            titleLabel.setFixedSize(w, h);

            //set size for account label/combo
            w = (newSize * 180) / 12;
            // The value width scales 180 pixels per 12 points. For example, size 12 gives 180 and
            // size 14 gives 2520/12 = 210. The height is the combo font's line height plus 4.
            h = FallbackFont.getMetrics(accountCombo.getFont()).getHeight() + 4;

            valueLabel.setFixedSize(w, h);
            accountCombo.setFixedSize(w, h);

            //set whole account pane height
            setHeight2((newSize * 20) / 12);

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - AccountPane - update component sizes");
        }
    }

    @Override
    public void putObject(String key, Object object) {
        // The object is cast to AccountDescription and passed on.
        this.onAccountSelected(key, (AccountDescription) object);
    }

}
