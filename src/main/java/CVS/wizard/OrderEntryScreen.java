/*
 * Runs a wizard page for order-entry connection and login details: provider, host and port or
 * load-balanced servers, system connection point, credentials, firm id and, for some providers, an
 * account with balances. init creates most editors; createContentPanel lays them out and attaches
 * the provider listener last; onReady fills them from the live account's saved AccountSettings. On
 * the way forward, canGoNext validates the fields, then onReset copies them into an
 * AccountSettings. That object is added to or updated in the live account and kept in the settings
 * field, and validateAccount checks the login against it. The selected FeedSource decides which
 * fields are read, written and checked at each step.
 */
package CVS.wizard;

import CVS.AppVersion;
import CVS.Provisioning;
import CVS.collections.LazySortedList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.editors.CurrencyField;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.editors.IntegerField2;
import CVS.ComponentsV2.editors.PasswordField;
import CVS.ComponentsV2.listener.ValueListener;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.SwingUtils;
import CVS.util.TextWrapper;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import galrivel.roe.launcher.ConnectionPoint;
import galrivel.roe.launcher.ConnectionSettings;
import CVS.login.connection.OELoadBalancingPane;
import CVS.order.FeedSource;
import CVS.order.TradingMode;
import CVS.r.order.AccountSettings;
import CVS.r.order.OrderPair;
import CVS.order.text.TypeComparator;
import CVS.contract.Money;
import CVS.contract.CurrencyCode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

/**
 * The wizard page itself; the settings field links the save in onReset to the check in
 * validateAccount.
 */
class OrderEntryScreen extends WizardScreen {

    /**
     * Settings last added to or updated in the live account. In this class only onReset assigns it
     * and validateAccount reads it; validateAccount treats null as failure.
     */
    volatile AccountSettings settings;

    TextComboBox providerBox;
    private JLabel providerLabel;

    ComponentPanel hostRow;
    private EditorField hostField;
    ComponentPanel portRow;
    private IntegerField2 portField;
    ComponentPanel demoRow;
    private CVSCheckBox demoCheckBox;
    ComponentPanel connectionRow;
    private CVSCheckBox encryptedCheckBox;
    private CVSCheckBox compressedCheckBox;
    OELoadBalancingPane serverPanel;
    ComponentPanel systemRow;
    private TextComboBox systemComboBox;

    private EditorField userField;
    JLabel userLabel;
    private PasswordField passwordField;
    private JLabel passwordLabel;
    private EditorField firmIdField;
    JLabel firmIdLabel;
    ComponentPanel firmRow;
    private TextComboBox firmIdComboBox;
    ComponentPanel additionalInfoPanel;
    private EditorField accountField;
    CurrencyField balanceField;
    CurrencyField securitiesField;
    JLabel balanceLabel;
    JLabel securitiesLabel;
    private InfoPanel2 messagePanel;
    /**
     * Set once in init. When true, validateAccount accepts CQG and OAK without looking up the
     * account id.
     */
    private boolean skipAccountCheck;

    private ProviderListener providerListener;
    private FirmIdListener firmIdListener;

    /**
     * The same localized string is passed up as both name and title. The two helpers read
     * components that init creates; each catches any Throwable and reports it, so construction
     * does not fail because of them.
     */
    public OrderEntryScreen(String name, String title, byte buttonMode, boolean noFinish) {
        super(name, Messages.getMessage("Properties", "id_oe_server_config"), Messages.getMessage("Properties", "id_oe_server_config"), buttonMode, noFinish);
        fireConfigurationCanceled();
        fireConfigurationCompleted();
    }

    @Override
    protected void init() {
        try {
            super.init();

            providerListener = new ProviderListener(this);
            hostField = new EditorField("HOST");
            portField = new IntegerField2("PORT");
            demoCheckBox = new CVSCheckBox("demo", Messages.getMessage("General", "Demo"));
            encryptedCheckBox = new CVSCheckBox("encrypted", Messages.getMessage("OrderEntry", "id_encrypted"));
            compressedCheckBox = new CVSCheckBox("compressed", Messages.getMessage("OrderEntry", "id_zstream_compression"));
            serverPanel = new OELoadBalancingPane(null);
            systemComboBox = new TextComboBox("System");
            // Fills the system combo from a copy of the shared connection point list;
            // createContentPanel later sizes the combo from that same list.
            systemComboBox.setModel(new DefaultComboBoxModel<>(ConnectionSettings.connectionPoints.copyElements()));

            userLabel = new JLabel(Messages.getMessage("General", "id_settings_username") + ":");
            userField = new EditorField("USER_NAME");
            passwordField = new PasswordField("PASSWORD");
            firmIdComboBox = new TextComboBox("FirmIdComboBox");
            // The firm combo gets items and a commit listener only when firm ids exist, so
            // firmIdListener stays null otherwise; destroy relies on that null check.
            if (AppVersion.getRanFirmIds().length > 0) {
                for (String firmId : AppVersion.getRanFirmIds()) {
                    firmIdComboBox.addItem(firmId);
                }
                firmIdListener = new FirmIdListener(this);
                firmIdComboBox.addCommitListener(firmIdListener);
            }
            firmIdField = new EditorField("firmId");
            messagePanel = new InfoPanel2();

            // Limits the port to the TCP range 0 to 65535; clearFields later sets 0, which is
            // inside it.
            portField.setMinimum(0);
            portField.setMaximum(65535);

            // The same feature flag decides, in onReset, whether the account name is saved and the
            // CQG multiple-accounts value, and decides in loadFields whether the account field is
            // loaded.
            skipAccountCheck = Provisioning.getInstance().hasFeature(3458764513820540960L);
        } catch (Throwable e) {
            // Any failure is reported rather than thrown, so later methods may meet components
            // that were never created.
            ErrorReporter.report(e, getClass(), "exception in init() for OrderEntryScreen");
        }
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        // Only set when init found firm ids, so the listener is removed only if it was added.
        if (firmIdListener != null) {
            firmIdComboBox.removeCommitListener(firmIdListener);
            firmIdListener = null;
        }
        // Each editor made in init is disposed here; passwordField now refers to the instance
        // created in createContentPanel.
        messagePanel.destroy();
        firmIdField.dispose();
        firmIdComboBox.dispose();
        passwordField.dispose();
        userField.dispose();
        hostField.dispose();
        portField.dispose();
        // providerBox is created in createContentPanel rather than init, and its listener is
        // added at the end of that method.
        providerBox.removeComboListener((ValueListener) providerListener);
        providerBox.dispose();

        super.destroy();
    }

    @Override
    protected ComponentPanel createContentPanel() {
        // Builds the whole page and returns the container even if a step throws; the catch at the
        // end only reports the error.
        ComponentPanel container = new ComponentPanel();
        try {
            additionalInfoPanel = new ComponentPanel();
            Font smallFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

            // Every row shares this height: font line height plus 6 pixels, so a font 15 pixels
            // high gives rows 21 pixels high.
            int percentageHeight = FallbackFont.getMetrics(smallFont).getHeight() + 6;

            //create server settings
            container.setBackground(Color.WHITE);
            ComponentPanel server = new ComponentPanel();

            hostRow = new ComponentPanel();
            hostRow.setLayout(new BoxLayout(hostRow, BoxLayout.X_AXIS));
            JLabel hostLabel = new JLabel(Messages.getMessage("Properties", "Host :"));
            hostLabel.setFont(smallFont);
            hostField.setFont(smallFont);
            // The host label, glue and field pattern repeats for each row: the glue pushes the
            // editor to the right edge.
            hostField.setHorizontalAlignment(EditorField.RIGHT);
            hostField.setHeight(percentageHeight);
            hostField.setColumns(20);

            hostRow.add(hostLabel);
            hostRow.add(Box.createHorizontalGlue());
            hostRow.add(hostField);
            hostRow.setBackground(Color.WHITE);

            portRow = new ComponentPanel();
            portRow.setLayout(new BoxLayout(portRow, BoxLayout.X_AXIS));
            JLabel portLabel = new JLabel(Messages.getMessage("Properties", "Port :"));
            portLabel.setFont(smallFont);
            portField.setFont(smallFont);
            portField.setHeight(percentageHeight);
            portField.setColumns(4);
            portRow.add(portLabel);
            portRow.add(Box.createHorizontalGlue());
            portRow.add(portField);
            portRow.setBackground(Color.WHITE);

            demoRow = new ComponentPanel();
            demoRow.setLayout(new BoxLayout(demoRow, BoxLayout.X_AXIS));
            demoCheckBox.setFont(smallFont);
            demoCheckBox.setFixedHeight(percentageHeight);
            demoRow.add(demoCheckBox);
            demoRow.add(Box.createHorizontalGlue());
            demoCheckBox.setBackground(Color.WHITE);
            demoRow.setBackground(Color.WHITE);

            JLabel connectionLabel = new JLabel(Messages.getMessage("OrderEntry", "Connection") + " :");
            connectionLabel.setFont(smallFont);
            connectionRow = new ComponentPanel();
            connectionRow.setLayout(new BoxLayout(connectionRow, BoxLayout.X_AXIS));
            encryptedCheckBox.setFont(smallFont);
            compressedCheckBox.setFont(smallFont);
            connectionRow.add(connectionLabel);
            connectionRow.add(Box.createHorizontalGlue());
            connectionRow.add(encryptedCheckBox);
            connectionRow.add(compressedCheckBox);
            connectionLabel.setBackground(Color.WHITE);
            encryptedCheckBox.setBackground(Color.WHITE);
            compressedCheckBox.setBackground(Color.WHITE);
            connectionRow.setBackground(Color.WHITE);

            serverPanel.setBackground(Color.WHITE);

            systemRow = new ComponentPanel();
            systemRow.setLayout(new BoxLayout(systemRow, BoxLayout.X_AXIS));
            systemComboBox.setFont(smallFont);
            // Any failure while measuring names is swallowed and leaves the combo at its default
            // width.
            try {
                FontMetrics fontMetrics = systemComboBox.getFontMetrics(smallFont);
                int maxWidth = 0;
                // Finds the widest display name; the combo is then set to that width plus 30, so a
                // widest name of 120 pixels gives 150.
                for (Object item : ConnectionSettings.connectionPoints) {
                    ConnectionPoint connectionPoint = (ConnectionPoint) item;
                    int layoutSize = fontMetrics.stringWidth(connectionPoint.displayName);
                    if (layoutSize > maxWidth) {
                        maxWidth = layoutSize;
                    }
                }
                // An empty connection point list leaves maxWidth at 0, and then no width is
                // applied.
                if (maxWidth > 0) {
                    systemComboBox.applyWidth(maxWidth + 30);
                }
            } catch (Throwable e) {
            }
            systemComboBox.setFixedHeight(percentageHeight);

            JLabel systemLabel = new JLabel(Messages.getMessage("OrderEntry", "System:"));
            systemLabel.setFont(smallFont);
            systemRow.add(systemLabel);
            systemRow.add(Box.createHorizontalGlue());
            systemRow.add(systemComboBox);
            systemRow.setBackground(Color.WHITE);

            TitledBorder serverTitle = BorderFactory.createTitledBorder(Messages.getMessage("General", "id_settings_server_repository"));
            serverTitle.setTitleFont(smallFont);
            // The titled border wraps a 5-pixel empty border, giving padding inside the frame; the
            // login and info panels use the same pattern.
            server.setBorder(BorderFactory.createCompoundBorder(serverTitle, BorderFactory.createEmptyBorder(5, 5, 5, 5)));
            server.setLayout(new BoxLayout(server, BoxLayout.Y_AXIS));
            server.setFont(smallFont);
            server.add(hostRow);
            server.add(Box.createVerticalStrut(5));
            server.add(portRow);
            server.add(Box.createVerticalStrut(5));
            server.add(demoRow);
            server.add(Box.createVerticalStrut(5));
            server.add(connectionRow);
            server.add(Box.createVerticalStrut(5));
            server.add(serverPanel);
            server.add(Box.createVerticalStrut(5));
            server.add(systemRow);
            server.add(Box.createVerticalGlue());
            server.setBackground(Color.WHITE);

            //create login settings
            ComponentPanel login = new ComponentPanel();

            providerLabel = new JLabel(Messages.getMessage("OrderEntry", "Provider") + ":");
            providerLabel.setFont(smallFont);
            providerBox = new TextComboBox("ComboBox");
            providerBox.setFont(smallFont);
            //add the providers (ORDERED!!)

            LazySortedList sortedProviders = new LazySortedList(new TypeComparator());
            // Copies every order-entry provider except FeedSource.PTS into a list sorted by
            // TypeComparator, so the combo shows them in that comparator's order.
            Iterator iterator = Provisioning.getInstance().getOrderEntryProviders().iterator();
            while (iterator.hasNext()) {
                FeedSource provider = (FeedSource) iterator.next();
                if (provider == FeedSource.PTS) {
                    continue;
                }
                sortedProviders.add(provider);
            }
            // Items are added before providerListener is attached at the end of this method, so
            // these insertions never reach it.
            iterator = sortedProviders.iterator();
            while (iterator.hasNext()) {
                providerBox.addItem((FeedSource) iterator.next());
            }

            // The label is chosen from the selection at build time: FeedSource.TT shows the
            // SenderCompID caption, every other provider the user name caption.
            if (providerBox.getSelectedItem() != FeedSource.TT) {
                userLabel.setText(Messages.getMessage("General", "id_settings_username") + ":");
            } else {
                userLabel.setText(Messages.getMessage("OrderEntry", "SenderCompID") + ":");
            }
            userLabel.setFont(smallFont);
            userField.setFont(smallFont);
            userField.setHeight(percentageHeight);
            userField.setColumns(10);
            // The user field's preferred width becomes the shared width: the provider box uses it
            // and the currency fields use it minus 20, so 110 pixels gives 90.
            int boxWidth = userField.getPreferredSize().width;
            providerBox.applySize(boxWidth, percentageHeight);

            ComponentPanel row1 = new ComponentPanel();
            row1.setLayout(new BoxLayout(row1, BoxLayout.X_AXIS));
            row1.add(userLabel);
            row1.add(Box.createHorizontalGlue());
            row1.add(userField);
            row1.setBackground(Color.WHITE);

            passwordLabel = new JLabel(Messages.getMessage("General", "id_settings_password") + ":");
            passwordLabel.setFont(smallFont);
            // This replaces the instance made in init. From here on, onReset reads this one,
            // validateFields checks it and destroy disposes it.
            if (passwordField != null) {
                passwordField.dispose();
            }
            passwordField = new PasswordField("password");
            passwordField.setFont(smallFont);
            passwordField.setHeight(percentageHeight);
            passwordField.setColumns(10);
            ComponentPanel row2 = new ComponentPanel();
            row2.setLayout(new BoxLayout(row2, BoxLayout.X_AXIS));
            row2.add(passwordLabel);
            row2.add(Box.createHorizontalGlue());
            row2.add(passwordField);
            row2.setBackground(Color.WHITE);

            // FeedSource.TT and FeedSource.CQG get the TargetCompID caption, all others the Firm
            // ID caption, again fixed from the selection at build time.
            if (providerBox.getSelectedItem() == FeedSource.TT || providerBox.getSelectedItem() == FeedSource.CQG) {
                firmIdLabel = new JLabel(Messages.getMessage("OrderEntry", "TargetCompID") + ":");
            } else {
                firmIdLabel = new JLabel(Messages.getMessage("OrderEntry", "Firm ID") + ":");
            }
            firmIdLabel.setFont(smallFont);
            firmIdField.setFont(smallFont);
            firmIdField.setHeight(percentageHeight);
            firmIdField.setColumns(10);

            firmRow = new ComponentPanel();
            firmRow.setLayout(new BoxLayout(firmRow, BoxLayout.X_AXIS));
            firmRow.add(firmIdLabel);
            firmRow.add(Box.createHorizontalGlue());
            firmRow.add(firmIdField);
            // Both firm editors sit in the same row; fireGoBack decides which of them is visible.
            firmRow.add(firmIdComboBox);
            firmRow.setBackground(Color.WHITE);

            JLabel accountLabel = new JLabel(Messages.getMessage("OrderEntry", "Account"));
            accountLabel.setFont(smallFont);
            // accountField is created here, not in init, so it stays null until the content is
            // built. onEnabledChanged checks for that.
            accountField = new EditorField("");
            accountField.setFont(smallFont);
            accountField.setHeight(percentageHeight);
            accountField.setColumns(10);

            balanceLabel = new JLabel(Messages.getMessage("OrderEntry", "SOD Account Balance"));
            balanceLabel.setFont(smallFont);
            // Both currency fields start at zero in USD and are read back in onReset only for
            // FeedSource.TT.
            balanceField = new CurrencyField("", CurrencyCode.USD, 0.0);
            balanceField.setOpaque(false);
            balanceField.setFont(smallFont);
            balanceField.setFieldSize(boxWidth - 20, percentageHeight);

            securitiesLabel = new JLabel(Messages.getMessage("OrderEntry", "Securities On Deposit"));
            securitiesLabel.setFont(smallFont);
            securitiesField = new CurrencyField("", CurrencyCode.USD, 0.0);
            securitiesField.setOpaque(false);
            securitiesField.setFont(smallFont);
            securitiesField.setFieldSize(boxWidth - 20, percentageHeight);


            TitledBorder additionalInfoTitle = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "Additional Info"));
            additionalInfoTitle.setTitleFont(smallFont);
            additionalInfoPanel.setBorder(BorderFactory.createCompoundBorder(additionalInfoTitle, BorderFactory.createEmptyBorder(1, 5, 5, 5)));
            additionalInfoPanel.setLayout(new BoxLayout(additionalInfoPanel, BoxLayout.Y_AXIS));
            additionalInfoPanel.add(createRow(accountLabel, accountField));
            additionalInfoPanel.add(Box.createVerticalGlue());
            additionalInfoPanel.add(Box.createVerticalStrut(3));
            additionalInfoPanel.add(createRow(balanceLabel, balanceField));
            additionalInfoPanel.add(Box.createVerticalGlue());
            additionalInfoPanel.add(Box.createVerticalStrut(3));
            additionalInfoPanel.add(createRow(securitiesLabel, securitiesField));
            additionalInfoPanel.add(Box.createVerticalGlue());
            additionalInfoPanel.add(Box.createVerticalStrut(3));
            additionalInfoPanel.setBackground(Color.WHITE);
            // Balance and account details show at build time only when FeedSource.TT is selected.
            additionalInfoPanel.setVisible((FeedSource) providerBox.getSelectedItem() == FeedSource.TT);

            // The info panel is wrapped in a borderless scroll pane that scrolls only when its
            // content does not fit.
            JScrollPane scroll = new JScrollPane(additionalInfoPanel);
            scroll.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            scroll.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            scroll.getViewport().setBackground(Color.WHITE);
            scroll.setBorder(BorderFactory.createEmptyBorder());

            TitledBorder loginTitle = BorderFactory.createTitledBorder(Messages.getMessage("General", "id_settings_login"));
            loginTitle.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            login.setBorder(BorderFactory.createCompoundBorder(loginTitle, BorderFactory.createEmptyBorder(5, 5, 5, 5)));
            login.setLayout(new BoxLayout(login, BoxLayout.Y_AXIS));
            login.add(createRow(providerLabel, providerBox));
            login.add(Box.createVerticalStrut(5));
            login.add(row1);
            login.add(Box.createVerticalStrut(5));
            login.add(row2);
            login.add(Box.createVerticalStrut(5));
            login.add(firmRow);
            login.add(Box.createVerticalStrut(5));

            // Applies the provider-dependent layout once with a null value, before the listener is
            // attached below, so the rows start in a state that matches the current selection.
            providerListener.onComponentChanged("ComboBox", (FeedSource) null);

            login.add(Box.createVerticalGlue());
            login.setBackground(Color.WHITE);

            //create the container panel
            ComponentPanel content = new ComponentPanel();
            // Two equal columns: the left holds the server box above the scrollable info panel,
            // the right holds the login box.
            content.setLayout(new GridLayout(1, 2));

            ComponentPanel internalContainer = new ComponentPanel();
            internalContainer.setLayout(new BoxLayout(internalContainer, BoxLayout.Y_AXIS));
            internalContainer.add(server);
            internalContainer.add(scroll);
            content.add(internalContainer);
            content.add(login);

            messagePanel.setBackground(Color.WHITE);
            // Glue on both sides centres the message panel horizontally above the two columns.
            ComponentPanel church = new ComponentPanel();
            church.setBackground(Color.WHITE);
            church.setLayout(new BoxLayout(church, BoxLayout.X_AXIS));
            church.add(Box.createHorizontalGlue());
            church.add(messagePanel);
            church.add(Box.createHorizontalGlue());
            church.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            ComponentPanel outsideContainer = new ComponentPanel();
            outsideContainer.setLayout(new BorderLayout());
            outsideContainer.add(church, BorderLayout.NORTH);
            outsideContainer.add(content, BorderLayout.CENTER);
            StyledScrollPane panel = new StyledScrollPane(outsideContainer);
            container.setLayout(new BoxLayout(container, BoxLayout.X_AXIS));
            container.add(panel);
            // Runs after the firm row exists, so the text field shows and the combo hides from the
            // start.
            fireGoBack();

            // Attached last, so layout changes made while the page is built are not delivered to
            // the listener twice.
            providerBox.addComboListener((ValueListener) providerListener);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "exception creating content for OrderEntryScreen");
        }
        return container;
    }

    /**
     * Puts left at the left edge and right at the right edge of a white horizontal row, with glue
     * taking the spare width.
     */
    private ComponentPanel createRow(JComponent left, JComponent right) {
        ComponentPanel row = new ComponentPanel();
        row.setBackground(Color.WHITE);
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.add(left);
        row.add(Box.createHorizontalGlue());
        row.add(right);
        return row;
    }

    @Override
    protected boolean canGoNext() {
        // On invalid input the error step is handed to SwingUtils.invokeNowOrLater and the wizard
        // stays on this page without saving anything.
        if (!validateFields()) {
            SwingUtils.invokeNowOrLater(new ErrorMessageStep(this));
            return false;
        }
        // onReset must run first: it saves the fields and assigns settings, which validateAccount
        // then reads.
        onReset();
        return validateAccount();
    }

    private boolean validateAccount() {
        try {
            // Without this feature the page passes as soon as onReset has produced settings, with
            // no login or account lookup.
            if (!Provisioning.getInstance().hasFeature(3458764513820549120L)) {
                return settings != null;
            }
            OrderEntryAPI api = OrderEntryAPI.getInstance();
            if (settings == null) {
                return false;
            }
            // When not yet live online, a login is tried with the saved settings; its failure is
            // only reported, and the next check decides.
            if (!api.isLiveOnline()) {
                try {
                    api.getAccountSettingsFor(settings, false, false);
                } catch (Throwable e) {
                    ErrorReporter.report(e, getClass(), "exception logging in to OE");
                }
            }
            // Still offline after the attempt means the login failed, so the page does not
            // advance.
            if (!api.isLiveOnline()) {
                return false;
            }
            if (settings.getMode() == FeedSource.CQG || settings.getMode() == FeedSource.OAK) {
                if (skipAccountCheck) {
                    return true;
                }
                // Only FeedSource.CQG and FeedSource.OAK reach the lookup, and skipAccountCheck
                // bypasses it; the typed id is compared with the accounts listed for these
                // settings' group.
                ObjectListView orders = OrderEntryAPI.getInstance().getAccountForMode(TradingMode.LIVE).getAccountsManager().getAccountsForGroup(settings);
                //validate the account
                String accountId = accountField.getText();
                // Surrounding spaces are dropped, so "  abc12 " matches an account "ABC12" because
                // the comparison ignores case; a null id matches nothing, since
                // equalsIgnoreCase(null) is false.
                if (accountId != null) {
                    accountId = accountId.trim();
                }
                boolean found = false;
                for (Iterator i = orders.iterator(); i.hasNext();) {
                    AccountDescription account = (AccountDescription) i.next();
                    if (account.getId().equalsIgnoreCase(accountId)) {
                        found = true;
                        break;
                    }
                }
                // An unknown id asks the API to refresh the account list and keeps the user on the
                // page.
                if (!found) {
                    api.refreshAccount(settings);
                    return false;
                }
            } else {
                // All other providers pass once the login is live.
                return true;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "exception validating OE account");
            return true;
        }
        return true;
    }

    @Override
    protected void onReady() {
        try {
            //get any saved settings
            AccountSettings settings = OrderEntryAPI.getInstance().getAccountForMode(TradingMode.LIVE).getAccountSettings();
            // The saved provider is selected when one exists; otherwise the first provider, or
            // nothing if the box is empty.
            if (settings != null) {
                providerBox.setSelectedItem(settings.getMode());
            } else if (providerBox.getModel().getSize() == 0) {
                providerBox.setSelectedItem(null);
            } else {
                providerBox.setSelectedIndex(0);
            }
            // Runs after the selection, so null settings clear every field and apply the default
            // firm id.
            loadFields(settings);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "exception loading settings for OrderEntryScreen");
        }
    }

    @Override
    protected void onReset() {
        try {
            // Reuses the saved object when its mode still equals the selected provider. For
            // example, saved CQG with CQG selected updates the saved object; switching the box to
            // TT builds a fresh TT object and adds it.
            Account liveAccount = OrderEntryAPI.getInstance().getAccountForMode(TradingMode.LIVE);
            AccountSettings ordered = settings;
            AccountSettings newSettings;
            boolean hasToSave;
            if (ordered != null && ordered.getMode() == providerBox.getSelectedItem()) {
                // The copy keeps every saved value, including those this page does not edit; the
                // fields below then overwrite the ones it does.
                newSettings = new AccountSettings();
                newSettings.copyFrom(ordered);
                hasToSave = false;
            } else {
                // Set the Provider
                FeedSource feedSource = (FeedSource)providerBox.getSelectedItem();
                newSettings = new AccountSettings();
                newSettings.setValue(AccountSettings.providerKey, feedSource);
                if (feedSource == FeedSource.CQG) {
                    // CQG accounts record the multiple-accounts flag as the string "true" or
                    // "false", from the same feature checked in init.
                    boolean multipleAccountsAllowed = Provisioning.getInstance().hasFeature(3458764513820540960L);
                    newSettings.setString(AccountSettings.multipleAccountsAccessKey, String.valueOf(multipleAccountsAllowed));
                }
                hasToSave = true;
            }
            // These common values are written for every provider; for FeedSource.QOR and
            // FeedSource.QST_FIX host and port are replaced further down by the server panel's
            // primary values.
            newSettings.setString(AccountSettings.hostKey, hostField.getText());
            newSettings.setInt(AccountSettings.portKey, portField.getValue());
            newSettings.setString(AccountSettings.usernameKey, userField.getText());
            newSettings.setString(AccountSettings.passwordKey, passwordField.getPassword());
            String firmId = firmIdField.getText();
            newSettings.setString(AccountSettings.firmKey, firmId);
            // Remember-password is always stored as true, so the password is kept with the
            // settings.
            newSettings.setBoolean(AccountSettings.rememberPassKey, true);
            if (newSettings.getMode() == FeedSource.TT) {
                try {
                    Vector keyPairs = new Vector(1);
                    // FeedSource.TT stores one OrderPair: the account text plus balance and
                    // securities converted from the currency fields. If this throws, the trace is
                    // printed and the rest still saves.
                    keyPairs.addElement(new OrderPair(accountField.getText(), CVS.r.order.Money.fromValue(balanceField.getCurrencyValue()), CVS.r.order.Money.fromValue(securitiesField.getCurrencyValue())));
                    newSettings.setProperties(keyPairs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (newSettings.getMode() == FeedSource.OAK) {
                newSettings.setBoolean(AccountSettings.demoKey, demoCheckBox.isSelected());
                // The account name is saved only when the multiple-accounts feature is off,
                // matching loadFields, which reloads it under the same condition.
                if (!Provisioning.getInstance().hasFeature(3458764513820540960L)) {
                    String accountId = accountField.getText();
                    if (accountId != null) {
                        accountId = accountId.trim();
                    }
                    newSettings.setString(AccountSettings.accountNameKey, accountId);
                }
            } else if (newSettings.getMode() == FeedSource.CQG) {
                newSettings.setBoolean(AccountSettings.demoKey, demoCheckBox.isSelected());
                if (!Provisioning.getInstance().hasFeature(3458764513820540960L)) {
                    String accountId = accountField.getText();
                    if (accountId != null) {
                        accountId = accountId.trim();
                    }
                    newSettings.setString(AccountSettings.accountNameKey, accountId);
                }
            } else if (newSettings.getMode() == FeedSource.RTH) {
                Object system = systemComboBox.getSelectedItem();
                // Only a ConnectionPoint selection is saved, and its code, not its display name,
                // goes into the settings.
                if (system != null && system instanceof ConnectionPoint) {
                    ConnectionPoint connectionPoint = (ConnectionPoint) system;
                    newSettings.setString(AccountSettings.connectionPointKey, connectionPoint.code);
                }
            } else if (newSettings.getMode() == FeedSource.QOR || newSettings.getMode() == FeedSource.QST_FIX) {
                newSettings.setBoolean(AccountSettings.useSslKey, encryptedCheckBox.isSelected());
                newSettings.setBoolean(AccountSettings.useCompressionKey, compressedCheckBox.isSelected());
                newSettings.setString(AccountSettings.hostKey, serverPanel.getPrimaryHost());
                newSettings.setInt(AccountSettings.portKey, serverPanel.getPrimaryPort());
                newSettings.setString(AccountSettings.altHostKey, serverPanel.getAlternateHost());
                newSettings.setInt(AccountSettings.altPortKey, serverPanel.getAlternatePort());
                // The load-balancing mode is stored as text under the connection point key, the
                // key RTH uses for its system code.
                newSettings.setString(AccountSettings.connectionPointKey, serverPanel.getLoadBalancingMode().toString());
            }
            // New settings are added to the live account and become the field; otherwise the saved
            // object and its edited copy go to updateSettings and the field keeps the saved
            // object.
            if (hasToSave) {
                liveAccount.addAccount(newSettings);
                settings = newSettings;
            } else {
                liveAccount.updateSettings(ordered, newSettings);
                settings = ordered;
            }
        } catch (Throwable e) {
            // A failure here is only reported; settings then keeps its previous value, which
            // validateAccount checks next.
            ErrorReporter.report(e, getClass(), "exception saving settings for OrderEntryScreen");
        }
    }

    @Override
    protected void onEnabledChanged(boolean enabled) {
        try {
            // Every editor is switched together; the first four are used without a null check, the
            // rest only if they exist.
            hostField.setEnabled(enabled);
            portField.setEnabled(enabled);
            userField.setEnabled(enabled);
            passwordField.setEnabled(enabled);
            if (firmIdField != null) {
                firmIdField.setEnabled(enabled);
            }
            if (firmIdComboBox != null) {
                firmIdComboBox.setEnabled(enabled);
            }
            if (demoCheckBox != null) {
                demoCheckBox.setEnabled(enabled);
            }
            if (encryptedCheckBox != null) {
                encryptedCheckBox.setEnabled(enabled);
            }
            if (compressedCheckBox != null) {
                compressedCheckBox.setEnabled(enabled);
            }
            if (serverPanel != null) {
                serverPanel.setEnabled(enabled);
            }
            if (accountField != null) {
                accountField.setEnabled(enabled);
            }
            if (balanceField != null) {
                balanceField.setEnabled(enabled);
            }
            if (securitiesField != null) {
                securitiesField.setEnabled(enabled);
            }
            if(systemComboBox != null){
            	systemComboBox.setEnabled(enabled);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass());
        }
    }

    private void fireConfigurationCompleted() {
        try {
            // Sets the user, password and firm tooltips; each catches any Throwable so a missing
            // label or field only reports.
            userLabel.setToolTipText(Messages.getMessage("OrderEntry", "Order Entry User Name"));
            userField.setToolTipText(Messages.getMessage("OrderEntry", "Order Entry User Name"));
            passwordLabel.setToolTipText(Messages.getMessage("OrderEntry", "Order Entry Password"));
            passwordField.setToolTipText(Messages.getMessage("OrderEntry", "Order Entry Password"));
            firmIdComboBox.setToolTipText(Messages.getMessage("OrderEntry", "Order Entry Firm ID"));
            firmIdLabel.setToolTipText(Messages.getMessage("OrderEntry", "Order Entry Firm ID"));
            firmIdField.setToolTipText(Messages.getMessage("OrderEntry", "Order Entry Firm ID"));
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "update tooltips");
        }
    }

    private void fireConfigurationCanceled() {
        try {
            StyledTextPanel contentPanel = new StyledTextPanel();
            // The first paragraph depends on the same feature that makes validateAccount require a
            // live login; with it the text is appended with the extra true argument.
            if (Provisioning.getInstance().hasFeature(3458764513820549120L)) {
                contentPanel.appendText(TextWrapper.wrapText(Messages.getMessage("General", "order_entry_required")) + "\n", true);
            } else {
                contentPanel.appendText(TextWrapper.wrapText(Messages.getMessage("Properties", "id_oe_server_config_required")) + "\n");
            }
            // The config message receives "\n" as its lineSeparator parameter before wrapping, and
            // the built text becomes the message panel's model.
            HashMap parameters = new HashMap(3);
            parameters.put("lineSeparator", "\n");
            contentPanel.appendText(TextWrapper.wrapText(Messages.getMessage("Properties", "id_oe_server_config_message", parameters)));
            messagePanel.setModel(contentPanel);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "update tooltips");
        }
    }

    /**
     * Changes from the firm combo rebuild the message and tooltips; an "Error" origin shows its
     * text in an error dialog titled "Error"; other origins are ignored.
     */
    final void onComponentChanged(String origin, Object extra) {
        // Rebuilding both the message and the tooltips keeps them in step with the chosen firm.
        if (origin.equals("FirmIdComboBox")) {
            fireConfigurationCanceled();
            fireConfigurationCompleted();
        } else if (origin.equals("Error")) {
            // extra is cast to String and shown as the dialog text, with the origin as its title.
            showDialog(origin, (String) extra);
        }
    }

    final void fireGoBack() {
        FeedSource source = (FeedSource) providerBox.getSelectedItem();
        // the firm id is always entered in the text field
        boolean provisioned = false;
        // With provisioned false the combo is hidden and the text field shown, so onReset and
        // validateFields read the firm id from firmIdField.
        firmIdComboBox.setVisible(provisioned);
        firmIdField.setVisible(!provisioned);
    }

    private void loadFields(AccountSettings settings) {
        try {
            // Common values are loaded for every mode; mode-specific branches below fill only the
            // editors that mode uses.
            if (settings != null) {
                hostField.setText(settings.getString(AccountSettings.hostKey));
                portField.setValue(settings.getInt(AccountSettings.portKey));
                userField.setText(settings.getString(AccountSettings.usernameKey));
                passwordField.setPasswordText(settings.getString(AccountSettings.passwordKey));
                // The firm id goes into both the combo and the text field, so whichever is visible
                // shows it.
                firmIdComboBox.setSelectedItem(settings.getString(AccountSettings.firmKey));
                firmIdField.setText(settings.getString(AccountSettings.firmKey));
                // Loads the account name only without the multiple-accounts feature, mirroring the
                // condition under which onReset saves it.
                if (!Provisioning.getInstance().hasFeature(3458764513820540960L)) {
                    if (settings.getMode() == FeedSource.CQG || settings.getMode() == FeedSource.OAK) {
                        accountField.setText(settings.getString(AccountSettings.accountNameKey));
                    }
                }
                if (settings.getMode() == FeedSource.CQG || settings.getMode() == FeedSource.OAK) {
                    demoCheckBox.setSelected(settings.getBoolean(AccountSettings.demoKey));
                } else if (settings.getMode() == FeedSource.TT) {
                    try {
                        Vector keyPairs = settings.getProperties();
                        // Only the first OrderPair is read, as onReset writes exactly one. An
                        // empty vector makes get(0) throw; the inner catch reports it and the
                        // common fields stay loaded.
                        if (keyPairs != null && keyPairs.get(0) != null) {
                            accountField.setText(((OrderPair) keyPairs.get(0)).getKey());
                            balanceField.setCurrencyValue(((OrderPair) keyPairs.get(0)).getFirst().toValue());
                            securitiesField.setCurrencyValue(((OrderPair) keyPairs.get(0)).getSecond().toValue());
                        }
                    } catch (Exception e) {
                        ErrorReporter.report(e, getClass(), " Load TT account");
                    }
                } else if (settings.getMode() == FeedSource.RTH) {
                    String point = settings.getString(AccountSettings.connectionPointKey);
                    if (point != null) {
                        // A ConnectionPoint is built from the stored code in both arguments and
                        // handed to the combo as the selection.
                        ConnectionPoint connectionPoint = new ConnectionPoint(point, point);
                        systemComboBox.setSelectedItem(connectionPoint);
                    }
                } else if(settings.getMode() == FeedSource.QOR || settings.getMode() == FeedSource.QST_FIX) {
                	encryptedCheckBox.setSelected(settings.getBoolean(AccountSettings.useSslKey));
                	compressedCheckBox.setSelected(settings.getBoolean(AccountSettings.useCompressionKey));
                	
                	// The server panel reads its own host, port and load-balancing values from the
                	// settings.
                	serverPanel.loadLoginInfo(settings);
                }
            } else {
                // No saved settings: every editor is reset, then the firm id is set to the
                // application's default.
                clearFields();
                firmIdComboBox.setSelectedItem(AppVersion.getDefaultOEFirmId());
                firmIdField.setText(AppVersion.getDefaultOEFirmId());
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "exception updating fileds for OrderEntryScreen");
        }
    }

    private void clearFields() {
        hostField.setText("");
        // Port 0 is the minimum set in init, so the reset value stays inside the allowed range.
        portField.setValue(0);
        userField.setText("");
        passwordField.setPasswordText("");
        firmIdComboBox.setSelectedItem("");
        firmIdField.setText("");
        demoCheckBox.setSelected(false);
        encryptedCheckBox.setSelected(false);
        compressedCheckBox.setSelected(false);
        // Passing null resets the server panel's own fields.
        serverPanel.loadLoginInfo((AccountSettings)null);
        accountField.setText("");
        balanceField.setCurrencyValue(new Money());
        securitiesField.setCurrencyValue(new Money());
        // Selects the first connection point rather than leaving the combo empty.
        systemComboBox.setSelectedIndex(0);
    }

	private boolean validateFields() {
        // Checks run in order and the first failure logs an event naming the field and provider,
        // then returns false; later fields are not checked.
        FeedSource provider = (FeedSource) providerBox.getSelectedItem();
        if (!AccountSettings.isValidSetting(AccountSettings.usernameKey, userField.getText())) {
            EventReporter.report("OrderEntryScreen - validation failed for the Username field, for provider " + provider, getClass());
            return false;
        }
        // The password check uses getText, while onReset saves getPassword.
        if (!AccountSettings.isValidSetting(AccountSettings.passwordKey, passwordField.getText())) {
            EventReporter.report("OrderEntryScreen - validation failed for the Password field, for provider " + provider, getClass());
            return false;
        }
        // Host and port are checked only for providers outside this list; for example
        // FeedSource.TT has both checked, while FeedSource.CQG skips them.
        if (provider != FeedSource.PTS && provider != FeedSource.CQG && provider != FeedSource.OAK && provider != FeedSource.RTH && provider != FeedSource.QOR && provider != FeedSource.QST_FIX) {
            if (!AccountSettings.isValidSetting(AccountSettings.hostKey, hostField.getText())) {
                EventReporter.report("OrderEntryScreen - validation failed for the Host field, for provider " + provider, getClass());
                return false;
            }
            if (!AccountSettings.isValidSetting(AccountSettings.portKey, portField.getText())) {
                EventReporter.report("OrderEntryScreen - validation failed for the Port field, for provider " + provider, getClass());
                return false;
            }
        }
        
        // Load-balanced providers check the server panel instead; each port is turned into text,
        // so 443 becomes "443", before the same port rule is applied.
        if(provider == FeedSource.QOR || provider == FeedSource.QST_FIX) {

            if(!AccountSettings.isValidSetting(AccountSettings.hostKey, serverPanel.getPrimaryHost()) ) {
                EventReporter.report("OrderEntryScreen - validation failed for the Primary Host field, for provider " + provider, getClass());
                return false;
            }
            if(!AccountSettings.isValidSetting(AccountSettings.portKey, ""+serverPanel.getPrimaryPort())) {
                EventReporter.report("OrderEntryScreen - validation failed for the Primary Port field, for provider " + provider, getClass());
                return false;
            }

            // Runs before the alternate values are read, so the checks below see whatever state
            // this call leaves in the panel.
            serverPanel.validateAlternateHostPort();

            if(!AccountSettings.isValidSetting(AccountSettings.altHostKey, serverPanel.getAlternateHost()) ) {
                EventReporter.report("OrderEntryScreen - validation failed for the Alternate Host field, for provider " + provider, getClass());
                return false;
            }
            if(!AccountSettings.isValidSetting(AccountSettings.altPortKey, ""+serverPanel.getAlternatePort()) ) {
                EventReporter.report("OrderEntryScreen - validation failed for the Alternate Port field, for provider " + provider, getClass());
                return false;
            }
        }
        
        // Only FeedSource.TT requires a valid firm id, read from the text field that fireGoBack
        // keeps visible.
        if (provider == FeedSource.TT) {
            String firmId = firmIdField.getText();
            if (!AccountSettings.isValidSetting(AccountSettings.firmKey, firmId)) {
                EventReporter.report("OrderEntryScreen - validation failed for the FirmId field, for provider " + provider, getClass());
                return false;
            }
        }
        return true;
    }
}
