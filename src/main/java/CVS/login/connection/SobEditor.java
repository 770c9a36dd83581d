/*
 * Shows the shared-order-book subscription choices for one login: a subscribe-at-login checkbox
 * and a picker of the accounts to subscribe. Until SobSettings has loaded, only a loading panel is
 * shown. onSettingsChanged then builds the checkbox and shares area, and after that
 * updateSharesPanel decides what the shares area holds from the session's connection state. When
 * accounts are needed, a SobAccountLoader fetches them on another thread, writes sobAccounts and
 * accountsLoaded under lock, and calls updateSharesPanel back on the event thread. Listeners
 * registered with OrderEntryAPI and SobSettings in the constructor are removed in dispose.
 */
package CVS.login.connection;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.order.ConnectionState;
import CVS.r.order.AccountSettings;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.SharedOrderBookManager;
import CVS.dom.connection.SymbolKey;
import CVS.dom.connection.TradingSession;
import CVS.orderentry3.SettingsListener;
import CVS.orderentry3.SobSettings;
import CVS.account.tree.AccountPicker;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;

/**
 * UI panel for the subscription settings for SOB.
 */
public class SobEditor extends ComponentPanel implements SettingsListener {
    private LoadingPanel statusPanel;
    JCheckBox subscribeBox;
    private AccountPicker sharesPanel;
    private ComponentPanel sharesContainer;
    AccountSettings loginInfo;
    ObjectList sobAccounts;
    /**
     * Guards the writes that SobAccountLoader makes to sobAccounts and accountsLoaded from its own
     * thread.
     */
    final Object lock = new Object();
    /**
     * Volatile because the loader thread sets it and the event thread reads it without the lock.
     */
    volatile boolean accountsLoaded = false;
    private LiveModeListener accountsListener;

    public SobEditor(AccountSettings loginInfo) {
        this.loginInfo = loginInfo;

        this.accountsLoaded = false;
        this.sobAccounts = null;

        accountsListener = new LiveModeListener(this);
        OrderEntryAPI orderEntry = OrderEntryAPI.getInstance();
        if (orderEntry != null) {
            orderEntry.addEventListener(accountsListener);
        }

        SobSettings.getInstance().addListener(this);
        sharesContainer = new ComponentPanel();

        statusPanel = new LoadingPanel(this, false);
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(statusPanel);

        // If settings are already loaded, the full UI is built now. Otherwise the loading panel
        // stays until onSettingsChanged fires.
        if (SobSettings.getInstance().isLoaded()) {
            buildSubscribeUi();
        }

    }

    @Override
    public void dispose() {
        if (canClose())
            return;

        SobSettings.getInstance().removeListener(this);
        if (accountsListener != null) {
            OrderEntryAPI orderEntry = OrderEntryAPI.getInstance();
            if (orderEntry != null) {
                orderEntry.removeEventListener(accountsListener);
            }
        }
        if (sharesPanel != null)
            sharesPanel.destroy();

        super.dispose();
    }

    /**
     * Removes the initial loading panel and switches to BorderLayout with the checkbox at the top
     * and the shares area in the centre. With null login settings, the checkbox stays unchecked.
     */
    private void buildSubscribeUi() {

        removeAll();
        validate();

        setLayout(new BorderLayout());
        subscribeBox = new JCheckBox(
                Messages.getMessage("OrderEntry", "Subscribe at OE login"));

        subscribeBox.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        subscribeBox.setOpaque(false);

        subscribeBox.setVisible(true);
        add(subscribeBox, BorderLayout.NORTH);
        add(sharesContainer, BorderLayout.CENTER);
        validate();

        if (loginInfo != null) {
            boolean enabled = SobSettings.getInstance().isAutoEnabled(loginInfo);
            subscribeBox.setSelected(enabled);
        }

        updateSharesPanel();
    }

    /**
     * Chooses the shares area content in this order. Null login settings clear it. A missing
     * session counts as DISCONNECTED. While CONNECTING, the checkbox is disabled and a loading
     * panel is shown. Any state other than CONNECTED leaves the area unchanged. If accounts are
     * not loaded yet, a background load starts and its callback returns here. Otherwise a picker
     * is built, or the area is cleared when there are no accounts.
     */
    final void updateSharesPanel() {
        try {
            if (loginInfo == null) {
                sharesContainer.removeAll();
                sharesContainer.setLayout(new BorderLayout());
                sharesContainer.validate();
                return;
            }

            OrderEntryAPI orderEntry = OrderEntryAPI.getInstance();
            TradingSession session = (orderEntry != null) ? orderEntry.getBookState(loginInfo)
                    : null;
            ConnectionState connectionState = (session != null) ? session.getConnectionState()
                    : ConnectionState.DISCONNECTED;

            if (connectionState == ConnectionState.CONNECTING) {

                subscribeBox.setEnabled(false);

                // Replaces the initial status panel with a new one, which is shown inside the
                // shares container.
                statusPanel = new LoadingPanel(this, true);
                sharesContainer.removeAll();
                sharesContainer.setLayout(new BorderLayout());
                sharesContainer.add(statusPanel, BorderLayout.CENTER);
                sharesContainer.validate();
                return;
            }

            subscribeBox.setEnabled(true);

            if (connectionState != ConnectionState.CONNECTED)
                return;

            if (!accountsLoaded) {
                loadSobAccounts();
                return;
            }

            if (sobAccounts != null) {

                boolean globalSelection = false;
                // Global selection is on only when the shared order book has started for this
                // login and the settings say all accounts.
                if (SharedOrderBookManager.getInstance().isStarted(loginInfo)) {
                    globalSelection = SobSettings.getInstance().isAllAccounts(loginInfo);
                }
                XmlNode node = SobSettings.getInstance().findNode(loginInfo);
                // Stays null when the settings have no node for this login, so the picker gets no
                // preselection.
                Vector selectedAccounts = null;
                if (node != null) {
                    selectedAccounts = new Vector();

                    if (SobSettings.getInstance().isAllAccounts(loginInfo)) {
                        for (int i = 0; i < sobAccounts.size(); ++i) {
                            selectedAccounts.add((SymbolKey) sobAccounts.get(i));
                        }
                    } else {
                        // For each account, scans the saved child nodes for a match. A "gr" node
                        // matches on the account's symbol against its group. Otherwise, an account
                        // that uses its source matches an "sc" node by source, and one that does
                        // not matches an "acc" node by account name. For example, an account with
                        // symbol X is selected by a node with type "gr" and group "X". The break
                        // stops at the first match, so each account is added at most once.
                        Iterator it = sobAccounts.iterator();
                        while (it.hasNext()) {
                            SymbolKey account = (SymbolKey) it.next();
                            Vector children = node.getChildren();
                            for (int i = 0; i < children.size(); ++i) {
                                XmlNode symbolNode = (XmlNode) children.elementAt(i);
                                String type = symbolNode.getAttribute("type");
                                String group = symbolNode.getAttribute("group");
                                if ("gr".equals(type)) {
                                    if (account.getSymbol().equals(group)) {
                                        // same symbol
                                        selectedAccounts.add(account);
                                        break;
                                    }
                                } else {
                                    String name = symbolNode.getAttribute("name");
                                    if (account.isUseSource() && "sc".equals(type)) {
                                        if (account.getSource().equals(name)) {
                                            selectedAccounts.add(account);
                                            break;
                                        }
                                    } else if (!account.isUseSource() && "acc".equals(type)) {
                                        if (account.getAccount().equals(name)) {
                                            selectedAccounts.add(account);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                sharesPanel = new AccountPicker("Select the shares to subscribe",
                        sobAccounts.getView(), selectedAccounts, globalSelection);
                sharesContainer.removeAll();
                sharesContainer.setLayout(new BorderLayout());
                sharesContainer.add(sharesPanel, BorderLayout.CENTER);
                sharesContainer.validate();

            } else {
                sharesContainer.removeAll();
                sharesContainer.validate();
            }

        } catch (Throwable t) {
            // Any failure leaves an empty shares area rather than a half-built one.
            sharesContainer.removeAll();
            sharesContainer.validate();
            ErrorReporter.report(t, getClass(), "exception building SOB editor");
        }
    }

    final void loadSobAccounts() {
        new SobAccountLoader(this, "SOB accounts").start();
    }

    /**
     * On the event thread, the UI is built once and the listener then unregisters itself, so later
     * settings changes do not rebuild the panel. Off the event thread, a RefreshCallback reposts
     * the call, which then takes the first branch.
     */
    @Override
    public void onSettingsChanged() {
        if (SwingUtils.isOnEventThread()) {
            buildSubscribeUi();
            SobSettings.getInstance().removeListener(this);
        } else {
            SwingUtils.invokeLater(new RefreshCallback(this));
        }
    }

    /**
     * Hands the new settings to a separate thread named "Update SOB" instead of working on the
     * caller's thread.
     */
    public void updateLoginInfo(AccountSettings loginInfo) {
        new ApplyLoginSettingsThread(this, "Update SOB", loginInfo).start();
    }

    /**
     * Returns null until a picker has been built.
     */
    public ObjectListView getSubscriptionSelection() {
        if (sharesPanel != null) {
            return sharesPanel.getSelectedAccounts();
        }
        return null;
    }

    /**
     * True only when a picker exists and it reports isAllSelected.
     */
    public boolean hasValidSelection() {
        if (sharesPanel != null) {
            return sharesPanel.isAllSelected();
        }
        return false;
    }

}
