/*
 * Swing panel that lists account configurations, each entry a Pair2 of AccountSettings and its
 * DisplayFeatures, beside a column of buttons for new, edit, delete, connect or disconnect,
 * password change and shared order book subscription. The constructor wires small helper listeners
 * to the account store, the shared order book manager, the list and the buttons, and they all feed
 * three entry points: refresh, updateButtonStates and handleAction. handleAction runs the chosen
 * command, then reloads or repaints the list and recomputes button states from the selected
 * config's connection state. destroy removes the registrations made by the constructor and
 * buildUi.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.Provisioning;
import CVS.collections.LazySortedList;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.Pair2;
import CVS.i18n.Messages;
import CVS.mdp.wizard.MdpWizardPanel;
import CVS.r.order.AccountSettings;
import CVS.r.order.AttributeMap;
import CVS.r.order.DisplayFeatures;
import CVS.order.text.TypeComparator;
import CVS.order.ConnectionState;
import CVS.order.DisconnectReason;
import CVS.order.FeedSource;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.SharedOrderBookManager;
import CVS.login.connection.LoginInfoEditor;
import CVS.orderentry2.Account;
import CVS.dom.connection.TradingSession;
import CVS.orderentry.toolbar.OrderEntryToolbar;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class ServerConfigPanel extends ComponentPanel {
    private JList configList;
    private BevelButton newButton;


    /**
     * Package-private because ConfigMouseListener checks whether it is enabled before treating a
     * double-click as an edit.
     */
    BevelButton editButton;

    private BevelButton deleteButton;
    private BevelButton loginButton;
    private BevelButton installMdpButton;
    private BevelButton changePasswordButton;
    private BevelButton subscribeButton;
    /**
     * Account store that supplies the listed configs and performs add, update, remove, login and
     * logout.
     */
    private Account configStore;
    private Font font;
    private FontMetrics fontMetrics;
    /**
     * The helper listeners are kept in fields so destroy can remove exactly the instances that
     * were registered.
     */
    private ConfigSelectionListener selectionListener;
    private ConfigActionListener actionListener;
    private ConfigMouseListener mouseListener;
    private ConfigModelListener modelListener;
    private ConfigRefreshListener refreshListener;

    public ServerConfigPanel(Account accountList) {
        configStore = accountList;
        font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        fontMetrics = FallbackFont.getMetrics(font);
        // Listeners must exist before buildUi, since buildUi and createButton register them on the
        // list and buttons.
        modelListener = new ConfigModelListener(this);
        refreshListener = new ConfigRefreshListener(this);
        selectionListener = new ConfigSelectionListener(this);
        actionListener = new ConfigActionListener(this);
        mouseListener = new ConfigMouseListener(this);
        configStore.addListener(modelListener);
        SharedOrderBookManager.getInstance().addListener(refreshListener);
        buildUi();
        // Runs after buildUi because it reads the list selection and sets every button's state.
        updateButtonStates();
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        configStore.removeListener(modelListener);
        configList.removeListSelectionListener(selectionListener);
        configList.removeMouseListener(mouseListener);
        // attachListener removes the shared action listener from each button.
        attachListener(newButton);
        attachListener(editButton);
        attachListener(deleteButton);
        attachListener(loginButton);
        attachListener(installMdpButton);
        attachListener(changePasswordButton);
        SharedOrderBookManager.getInstance().removeListener(refreshListener);
        super.destroy();
    }


    private void buildUi() {
        // Base row height is font height plus 10 px; for a 15 px font that is 25, and each list
        // cell is four rows, 100 px.
        int rowHeight = (fontMetrics.getHeight() + 10);
        configList = new JList();
        Color selectedColor = new Color(175, 208, 255);
        configList.setSelectionBackground(selectedColor);
        configList.setSelectionForeground(Color.BLACK);
        configList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        configList.addListSelectionListener(selectionListener);
        configList.addMouseListener(mouseListener);
        LoginInfoCellRenderer renderer = new LoginInfoCellRenderer();
        configList.setCellRenderer(renderer);
        configList.setFixedCellHeight(rowHeight * 4);
        // Fills the list before selecting the first entry, so index 0 exists when at least one
        // config is stored.
        reloadConfigs();
        try {
            configList.setSelectedIndex(0);
        } catch(Throwable t) {
            // OK -- no configs.
        }
        JScrollPane scrollPane = new JScrollPane(configList);
        scrollPane.setPreferredSize(new Dimension(450, 100));
        // The string passed to createButton is the action command handleAction matches, so it must
        // stay fixed even though the visible label is replaced with localized text.
        newButton = createButton("New Config");
        newButton.setText( Messages.getMessage( "OrderEntry", "new_config" ));
        editButton = createButton("Edit Config");
        editButton.setText( Messages.getMessage( "OrderEntry", "edit_config" ));
        deleteButton = createButton("Delete Config");
        deleteButton.setText( Messages.getMessage( "OrderEntry", "delete_config" ));
        // No label here; updateButtonStates sets Connect, Disconnect, Connecting or Disconnecting
        // from the selected config's state.
        loginButton = createButton("login_button");
        installMdpButton = createButton("install_mdp");
        installMdpButton.setText("Install MDP");
        changePasswordButton = createButton("Change Password");
        changePasswordButton.setText("Change Password");
        // Password and subscribe start disabled; updateButtonStates decides their real visibility
        // and enabled state.
        changePasswordButton.setEnabled(false);
        subscribeButton = createButton("Subscribe");
        subscribeButton.setText(Messages.getMessage("OrderEntry", "Subscribe..."));
        subscribeButton.setEnabled(false);
        subscribeButton.setToolTipText("Subscribe to Shared Order Book");
        subscribeButton.setVisible(false);

        // Bottom block that holds the install button beneath vertical glue.
        ComponentPanel panel = new ComponentPanel();
        panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS ) );
        panel.add( Box.createVerticalGlue() );
        panel.add( installMdpButton );
        panel.setHeight2( 50 );

        ComponentPanel buttonPanel = new ComponentPanel();
        buttonPanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        // A strut as tall as the bottom block balances it at the top, so the glue keeps the main
        // buttons vertically centred.
        buttonPanel.add(Box.createVerticalStrut( panel.getPreferredSize().height ) );
        buttonPanel.add( Box.createVerticalGlue() );
        buttonPanel.add(newButton);
        buttonPanel.add(Box.createVerticalStrut(10));
        buttonPanel.add(editButton);
        buttonPanel.add(Box.createVerticalStrut(10));
        buttonPanel.add(deleteButton);
        buttonPanel.add(Box.createVerticalStrut(10));
        buttonPanel.add(loginButton);
        buttonPanel.add(Box.createVerticalStrut(10));
        buttonPanel.add(changePasswordButton);
        buttonPanel.add(Box.createVerticalStrut(10));
        buttonPanel.add(subscribeButton);
        buttonPanel.add( Box.createVerticalGlue() );
        buttonPanel.add( panel );
        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.EAST);
    }


    private BevelButton createButton(String text) {
        // Fixed size fits about ten wide characters plus 20 px; with an 11 px 'W' and a 15 px font
        // height that is 130 by 25.
        int buttonWidth = fontMetrics.charWidth('W') * 10 + 20;
        int buttonHeight = fontMetrics.getHeight() + 10;
        BevelButton button = new BevelButton(text);
        // Every button shares one action listener, which receives the button's command string.
        button.addListener(actionListener);
        button.setFixedSize(buttonWidth,buttonHeight);
        return button;
    }


    private void attachListener(BevelButton button) {
        button.removeListener(actionListener);
    }


    /**
     * Rebuilds the list model from the account store while keeping the selection: it first tries
     * to reselect the previously selected entry by value, and if nothing matches it falls back to
     * the previous index. Each element pairs a config with the order details OrderEntryAPI holds
     * for it.
     */
    private void reloadConfigs() {
        int selectedIdx = configList.getSelectedIndex();
        Object selectedObj = configList.getSelectedValue();
        ObjectListView configs = configStore.getAccounts();
        Vector data = new Vector(configs.size());
        OrderEntryAPI oeAPI = OrderEntryAPI.getInstance();
        for (AccountSettings current : (Iterable<AccountSettings>) configs) {
            data.addElement(new Pair2(current, oeAPI.getOrderDetails(current)));
        }
        configList.setListData(data);
        if (selectedObj!=null) {
            configList.setSelectedValue(selectedObj, true);
        }
        // Example: if the entry selected at index 2 no longer matches any new element, index 2 is
        // selected instead, which may now hold a different config.
        if (selectedIdx>=0 && configList.getSelectedIndex()<0) {
            configList.setSelectedIndex(selectedIdx);
            // Reselecting the current value with scrolling brings that entry into view.
            configList.setSelectedValue(configList.getSelectedValue(), true);
        }
    }


    /**
     * Derives every button's enabled state, text and visibility from the selected config and its
     * trading session; with no API instance or no session the state counts as DISCONNECTED. Called
     * from the constructor, on selection changes, from refresh and after edits in handleAction.
     */
    final void updateButtonStates() {
        Pair2 selectedObj = (Pair2) configList.getSelectedValue();
        AccountSettings selectedConfig = selectedObj != null ? (AccountSettings) selectedObj.getKey() : null;

        OrderEntryAPI oeAPI = OrderEntryAPI.getInstance();
        final TradingSession bookState = oeAPI != null ? oeAPI.getBookState(selectedConfig) : null;
        final ConnectionState tradeState = bookState != null ? bookState.getConnectionState() : ConnectionState.DISCONNECTED;

        //check for number of adapters
        newButton.setEnabled(buildAvailableExchanges().size() > 0);
        // New is enabled only while buildAvailableExchanges offers at least one feed type under
        // its connection limit; the tooltip explains when it is not.
        if (newButton.isEnabled()) {
            newButton.setToolTipText(null);
        }
        else {
            newButton.setToolTipText("The number of connections are exceeded!");
        }

        //edit is possible both for connected and for disconnected adapters
        editButton.setEnabled(selectedConfig!=null);

        //delete is possible only for disconnected adapters
        deleteButton.setEnabled(selectedConfig!=null && tradeState==ConnectionState.DISCONNECTED);

        //connection state
        if (tradeState==ConnectionState.CONNECTED){
            // Connected and disconnected states let the button toggle when a config is selected;
            // connecting and disconnecting show progress text with the button disabled; any other
            // state leaves text and enabled state from the previous call.
            loginButton.setText(Messages.getMessage("OrderEntry", "Disconnect" ));
            loginButton.setEnabled(selectedConfig!=null);
        }else if (tradeState==ConnectionState.DISCONNECTED){
            loginButton.setText(Messages.getMessage("OrderEntry", "Connect" ));
            loginButton.setEnabled(selectedConfig!=null);
        } else if (tradeState == ConnectionState.CONNECTING) {
            loginButton.setText(Messages.getMessage("OrderEntry", "Connecting" ));
            loginButton.setEnabled(false);
        } else if (tradeState == ConnectionState.DISCONNECTING) {
            loginButton.setText(Messages.getMessage("OrderEntry", "Disconnecting"));
            loginButton.setEnabled(false);
        }

        // The install button is hidden on every update regardless of selection.
        installMdpButton.setVisible( false );

        // The password button is shown only if some stored config uses CQG, and enabled only when
        // the selected config is connected and uses CQG or OAK.
        if( hasCqgConfig() ) {
            changePasswordButton.setVisible( true );
            if( tradeState == ConnectionState.CONNECTED &&
                    ( selectedConfig.getMode() == FeedSource.CQG || selectedConfig.getMode() == FeedSource.OAK ) ) {
                changePasswordButton.setEnabled( true );
            } else {
                changePasswordButton.setEnabled( false );
            }
        } else {
            changePasswordButton.setVisible( false );
        }

        updateSubscribeButton(selectedConfig);
    }


    /**
     * Sets the subscribe button in two passes: visibility comes from whether the shared order book
     * manager supports the config's feed, then the enabled state is overwritten from the
     * connection state. Example: a supported but disconnected config ends visible, disabled and
     * labelled Subscribe SOB.
     */
    private void updateSubscribeButton(final AccountSettings config) {
        if (config == null || !SharedOrderBookManager.getInstance().supports(config.getMode())) {
            subscribeButton.setVisible(false);
            subscribeButton.setEnabled(false);
        } else {
            subscribeButton.setVisible(true);
            subscribeButton.setEnabled(true);
        }

        final OrderEntryAPI oeAPI = OrderEntryAPI.getInstance();
        final TradingSession bookState = oeAPI != null ? oeAPI.getBookState(config) : null;
        final ConnectionState tradeState = bookState != null ? bookState.getConnectionState() : ConnectionState.DISCONNECTED;

        if (config != null && tradeState == ConnectionState.CONNECTED) {
            subscribeButton.setEnabled(true);
            // The label offers unsubscribe when a book is already running for this config,
            // matching the toggle SobSubscribeThread performs.
            if (SharedOrderBookManager.getInstance().isStarted(config)) {
                subscribeButton.setText(Messages.getMessage("OrderEntry", "Unsubscribe SOB"));
                subscribeButton.setToolTipText("Unsubscribe from Shared Order Book");
            } else {
                subscribeButton.setText(Messages.getMessage("OrderEntry", "Subscribe SOB"));
                subscribeButton.setToolTipText("Subscribe to Shared Order Book");
            }

            // Also asks an existing order entry toolbar, if there is one, to refresh its account
            // view.
            final OrderEntryToolbar existing = OrderEntryToolbar.getExisting();
            if (existing != null) {
                existing.refreshAccountView();
            }
        } else {
            subscribeButton.setEnabled(false);
            subscribeButton.setText(Messages.getMessage("OrderEntry", "Subscribe SOB"));
            subscribeButton.setToolTipText("Subscribe to Shared Order Book");
        }
    }


    /**
     * Performs the command named by a button's action string. It is reached from
     * ConfigActionListener, from LoginTask for the login command and from ConfigMouseListener for
     * double-click edits; unknown commands are ignored.
     */
    final void handleAction(String actionCommand) {
        if (actionCommand.equals("login_button")) {
            Pair2 selectedObj = (Pair2) ( configList.getSelectedValue());
            AccountSettings selectedConfig = (AccountSettings) selectedObj.getKey();

            if (selectedConfig !=null){
                OrderEntryAPI oeAPI = OrderEntryAPI.getInstance();
                final TradingSession bookState = oeAPI != null ? oeAPI.getBookState(selectedConfig ) : null;
                final ConnectionState tradeState = bookState != null ? bookState.getConnectionState() : ConnectionState.DISCONNECTED;
                // Only the two settled states act; a click while connecting or disconnecting does
                // nothing.
                if (tradeState == ConnectionState.CONNECTED) {
                    configStore.logout(selectedConfig, DisconnectReason.USER_ACTION);
                } else if (tradeState == ConnectionState.DISCONNECTED) {
                    configStore.login(selectedConfig);
                }
            }
        } else if (actionCommand.equals("New Config")) {
            final ObjectListView availableExchanges = this.buildAvailableExchanges();
            // Only feed types still under their connection limit are offered, and the editor
            // starts with no existing pair.
            LoginInfoEditor configWindow = new LoginInfoEditor(availableExchanges, null, true);
            configWindow.showPopupTitled(this, Messages.getMessage("OrderEntry", "new_config"), true);
            if (configWindow.isConfirmed()) {
                final Pair2 newPair = configWindow.buildResult();
                final AccountSettings newConfig = (AccountSettings)newPair.getKey();
                // The order book is refreshed for the new config before the duplicate check, so
                // this happens even when the config is then rejected.
                configWindow.refreshOrderBook(newConfig);

                // Duplicates are found by equality with any stored config; on a match the error is
                // shown and the editor destroyed before returning.
                if (configStore.getAccounts().indexOfEqual(newConfig) >= 0) {
                    new MessageWindow("Configuration already exists.").
                            showPopupTitled(this, "Error", true);
                    configWindow.destroy();
                    return;
                }
                configStore.addAccount(newConfig);
                final OrderEntryAPI oeAPI = OrderEntryAPI.getInstance();
                // Attributes edited in the dialog are merged into the order details the API holds
                // for the new config, if it has any.
                final DisplayFeatures displayFeatures = oeAPI.getOrderDetails(newConfig);
                if (displayFeatures != null) {
                    displayFeatures.putAll((AttributeMap) newPair.getValue());
                }

                // The list is rebuilt so the new config appears, then it is selected and button
                // states are recomputed.
                reloadConfigs();
                this.configList.setSelectedValue(new Pair2(newConfig, (DisplayFeatures) newPair.getValue()), true);
                updateButtonStates();
            } else {
                // On cancel the shared order book settings are marked not dirty.
                SobSettings.getInstance().setDirty(false);
            }
            // Reached on both confirm and cancel; the duplicate path destroys the editor itself
            // before its early return.
            configWindow.destroy();
        } else if (actionCommand.equals("Edit Config")) {
            Pair2 selectedPair = (Pair2)this.configList.getSelectedValue();
            AccountSettings oldConfig = (AccountSettings) (selectedPair.getKey());
            // Editing offers every feed type except PTS without connection limits, and the editor
            // is seeded with the selected pair.
            LoginInfoEditor configWindow = new LoginInfoEditor(buildExchangeSet(), selectedPair, false);
            configWindow.showPopupTitled(this, Messages.getMessage("OrderEntry", "edit_config"), true);
            if (configWindow.isConfirmed()) {
                final ObjectListView configs = this.configStore.getAccounts();
                final Pair2 newPair = configWindow.buildResult();
                final AccountSettings newConfig = (AccountSettings)newPair.getKey();
                configWindow.refreshOrderBook(newConfig);
                // A clash counts only against other configs: the entry being edited is skipped by
                // identity, so saving it unchanged is allowed.
                for (int i = 0; i < configs.size(); i++) {
                    final AccountSettings s = (AccountSettings)configs.get(i);
                    if ((s != oldConfig) && s.equals(newConfig)) {
                        new MessageWindow("Configuration already exists.").showPopupTitled(this, "Error", true);
                        configWindow.destroy();
                        return;
                    }
                }
                configStore.updateSettings(oldConfig, newConfig);
                final OrderEntryAPI oeAPI = OrderEntryAPI.getInstance();
                final DisplayFeatures displayFeatures = oeAPI.getOrderDetails(newConfig);
                if (displayFeatures != null) {
                    displayFeatures.putAll((AttributeMap) newPair.getValue());
                }
                // Only a repaint follows here, unlike the add and delete paths which rebuild the
                // list.
                updateButtonStates();
                this.configList.repaint();
                // If the editor reports a property difference, the API is told to refresh orders
                // for the old config's connection with it.
                String propDiff = configWindow.getPropertyDifference();
                if (propDiff != null && oeAPI != null) {
                    oeAPI.refreshOrderFromConnection(oldConfig, propDiff);
                }
            } else {
                // On cancel, any properties in the editor's result are still copied onto the
                // existing config before the dirty flag is cleared.
                final Pair2 pair = configWindow.buildResult();
                if (pair != null) {
                    final AccountSettings config = (AccountSettings)pair.getKey();
                    if (config != null) {
                        oldConfig.setProperties(config.getProperties());
                    }
                }
                SobSettings.getInstance().setDirty(false);
            }
            configWindow.destroy();
        } else if (actionCommand.equals("Delete Config")) {
            // Deletion asks for confirmation first and reads the selection only after the dialog
            // is accepted.
            ConfirmationDialog dialog = new ConfirmationDialog(
                    Messages.getMessage("OrderEntry", "id_delete_configuration"), true, "Ok", "Cancel");
            dialog.showPopupTitled(this, Messages.getMessage("OrderEntry", "delete_config"), true);
            if (dialog.wasConfirmed()) {
                Pair2 selectedPair = (Pair2)this.configList.getSelectedValue();
                AccountSettings oldConfig = (AccountSettings) selectedPair.getKey();
                if (oldConfig!=null){
                    this.configStore.removeAccount(oldConfig);
                    this.reloadConfigs();
                    this.updateButtonStates();
                }
            }
        } else if (actionCommand.equals("install_mdp")) {
            Pair2 selectedPair = (Pair2)this.configList.getSelectedValue();
            final AccountSettings config = (AccountSettings)selectedPair.getKey();
            // With no selected config the wizard is not opened.
            if (config == null) return;
            MdpWizardPanel mdpPanel = new MdpWizardPanel( config, true, false);
            mdpPanel.showPopupOnTop(this, true);
        } else if( actionCommand.equals("Change Password")){
            Pair2 selectedPair = (Pair2)this.configList.getSelectedValue();
            final AccountSettings config = (AccountSettings)selectedPair.getKey();
            if (config == null) return;
            ChangePasswordPanel p = new ChangePasswordPanel( config );
            p.showPopupOnTop(this, true);
        } else if (actionCommand.equals("Subscribe")) {
            Pair2 selectedPair = (Pair2)this.configList.getSelectedValue();
            final AccountSettings selectedConfig = (AccountSettings)selectedPair.getKey();
            // The subscription toggle runs on its own thread via startSobTask.
            if (selectedConfig != null) {
               startSobTask(selectedConfig);
            }
        }
    }

    private void startSobTask(final AccountSettings config) {
        if (config == null) {
            return;
        }

        new SobSubscribeThread(this, "SOB Subscribe/Unsubscribe", config).start();
    }

    /**
     * Lists every FeedSource except PTS, in declaration order, ignoring how many connections
     * already exist.
     */
    private ObjectListView buildExchangeSet() {
        ObjectList exchanges = new ObjectList();
        FeedSource[] types = FeedSource.values();
        for (FeedSource type : types) {
            if (type != FeedSource.PTS) {
                exchanges.add(type);
            }
        }
        return exchanges.getView();
    }

    /**
     * Returns the provisioned order entry feed types, except PTS, that still have room for another
     * connection, sorted by TypeComparator. It counts stored configs per feed mode, then keeps a
     * type when its count is below the provider's connection limit or the limit is -1. Example:
     * with a limit of 2, one stored config leaves the type offered and two remove it; with -1 it
     * is always offered.
     */
    private ObjectListView buildAvailableExchanges() {
        final LazySortedList exchanges = new LazySortedList(new TypeComparator());
        final ObjectListView configs = this.configStore.getAccounts();
        final NullSafeHashtable typeCount = new NullSafeHashtable();

        for (Object config1 : configs) {
            final AccountSettings config = (AccountSettings)config1;
            int count = 0;
            // If the lookup fails the error message is logged and the count starts from zero.
            try {
                if (typeCount.containsKey(config.getMode())) {
                    count = (Integer)typeCount.get(config.getMode());
                }
            } catch (Throwable t) {
                ConsoleLogger.println(t.getMessage());
            }
            count++;
            typeCount.put(config.getMode(), count);
        }

        final Provisioning provisApi = Provisioning.getInstance();
        for (Object o : provisApi.getOrderEntryProviders()) {
            final FeedSource type = (FeedSource) o;
            if (type == FeedSource.PTS) {
                continue;
            }
            int requiredCount = 0;
            try {
                if (typeCount.containsKey(type)) {
                   requiredCount = (Integer)typeCount.get(type);
                }
            } catch (Throwable t) {
                ConsoleLogger.println(t.getMessage());
            }
            final int maxCount = provisApi.getProviderConnections(type);
            if (requiredCount < maxCount || maxCount == -1) {
                exchanges.add(type);
            }
        }
        return exchanges.getView();
    }

    /**
     * True once any stored config uses CQG; an exception while iterating is reported and the
     * result is false.
     */
    private boolean hasCqgConfig() {
        try {
            for (Object object : configStore.getAccounts()) {
                AccountSettings settings = (AccountSettings) object;
                if( settings.getMode() == FeedSource.CQG ) {
                    return true;
                }
            }
        } catch( final Exception e ) {
            ErrorReporter.report( e, getClass() );
        }
        return false;
    }

    /**
     * Repaints the list and recomputes button states on the event thread; from any other thread it
     * posts a ConfigRefreshTask, which calls refresh again later.
     */
    final void refresh() {
        if (SwingUtils.isOnEventThread()) {
            configList.repaint();
            updateButtonStates();
        } else {
            SwingUtils.invokeLater(new ConfigRefreshTask(this));
        }
    }

}
