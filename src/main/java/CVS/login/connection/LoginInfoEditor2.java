/*
 * Builds a Swing panel for editing one order-entry connection login (user, password, firm, host,
 * port, server type, startup and account options) and turns the edits back into an
 * AccountSettings. The constructor copies the given settings into a private working object and
 * creates the widgets. It then fills them from the given settings, or from defaults when there are
 * none, and stacks the labeled rows vertically. Finally it relabels and shows or hides rows for
 * its single layout mode and applies tooltips. Both radio buttons and the Accounts button report
 * to one LoginInfoActionListener, and handleAction opens the account list editor for the
 * "Accounts" command. Callers use validateInput to check visible fields, and getConnectionInfo
 * writes every widget's value into the working copy and returns it.
 */
package CVS.login.connection;

import CVS.ProductConfig;
import CVS.Provisioning;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.editors.IntegerField2;
import CVS.ComponentsV2.editors.PasswordField;
import CVS.util.ErrorReporter;
import CVS.i18n.Messages;
import CVS.order.EntitlementType;
import CVS.order.FeedSource;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry3.AccountsListEditor;
import CVS.r.order.AccountSettings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

class LoginInfoEditor2 extends ComponentPanel implements LoginInfoPanel
{

    /**
     * The order of the four calls matters: initComponents creates every widget that
     * buildContentPane fills and places, and applyLayoutMode toggles panels that only exist once
     * built. updateTooltips runs last, so its tooltips replace the ones set while building. A true
     * flag makes the panel start with an empty account list instead of the one stored in
     * accountsettings.
     */
    public LoginInfoEditor2(AccountSettings accountsettings, boolean flag)
    {
        // Edits land in this private copy, not in the caller's object; getConnectionInfo writes
        // into and returns this same instance.
        settings = new AccountSettings();
        settings.copyFrom(accountsettings);
        initComponents();
        buildContentPane(accountsettings, flag);
        applyLayoutMode();
        updateTooltips();
    }

    
    private void initComponents()
    {
        loading = false;
        // One listener instance serves both radio buttons and the Accounts button;
        // buildContentPane attaches it to each.
        actionHandler = new LoginInfoActionListener(this);
        firmPanel = new ComponentPanel();
        firmIdField = new EditorField("firmId");
        firmIdLabel = new JLabel((new StringBuilder()).append(Messages.getMessage("OrderEntry", "Firm ID")).append(":").toString());
        userNameField = new EditorField("userName");
        userNameLabel = new JLabel((new StringBuilder()).append(Messages.getMessage("General", "id_settings_username")).append(":").toString());
        passwordLabel = new JLabel((new StringBuilder()).append(Messages.getMessage("General", "id_settings_password")).append(":").toString());
        passwordField = new PasswordField("password");
        accountLabel = new JLabel((new StringBuilder()).append(Messages.getMessage("OrderEntry", "Account Number")).append(":").toString());
        accountField = new EditorField("account");
        rememberPasswordBox = new JCheckBox(Messages.getMessage("General", "id_settings_remember_my_password"));
        connectAtStartupBox = new JCheckBox(Messages.getMessage("OrderEntry", "Connect at startup"));
        enableContingenciesBox = new JCheckBox(Messages.getMessage("OrderEntry", "Enable contingencies"));
        addressPanel = new ComponentPanel();
        addressLabel = new JLabel((new StringBuilder()).append(Messages.getMessage("OrderEntry", "IP/DNS Address")).append(":").toString());
        addressField = new EditorField("address");
        portPanel = new ComponentPanel();
        portLabel = new JLabel((new StringBuilder()).append(Messages.getMessage("OrderEntry", "Port")).append(":").toString());
        portField = new IntegerField2("port");
        disableAccountLoadingBox = new CVSCheckBox("", "Disable Account Loading");
        loadingPanel = new ComponentPanel();
        userNamePanel = new ComponentPanel();
        passwordPanel = new ComponentPanel();
        accountPanel = new ComponentPanel();
        quotesRadio = new RadioButton("Quotes", Messages.getMessage("Order Entry", "Quotes and Order Entry"));
        orderEntryRadio = new RadioButton("Order Entry", Messages.getMessage("Order Entry", "Order Entry"));
        orderEntryPanel = new ComponentPanel();
        infoLabel = new JLabel(" ");
        accountsButton = new ComponentButton("Accounts");
        accountsPanel = new ComponentPanel();
        demoPanel = new ComponentPanel();
        demoBox = new CVSCheckBox("demo", "Demo");
    }

    @Override
    public void dispose()
    {
        // Delegates to the parent disposal only when canClose() reports false; when it reports
        // true the call returns without calling super.dispose().
        if(canClose())
            return;
        else
        {
            super.dispose();
            return;
        }
    }

    /**
     * Fills each widget from accountsettings, or from defaults when it is null: empty text,
     * remember-password on, the other boxes off and the firm ID from ProductConfig. It then stacks
     * the labeled rows in mainPanel from top to bottom and places mainPanel in the center of this
     * panel. Everything sits in one try block, so any exception is reported, the remaining steps
     * are skipped and mainPanel may never be added.
     */
    private void buildContentPane(AccountSettings accountsettings, boolean flag)
    {
        try
        {
            Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            firmIdField.setText(accountsettings == null ? ProductConfig.getDefaultOEFirmId() : accountsettings.getString(AccountSettings.firmKey));
            userNameLabel.setFont(font);
            userNameLabel.setToolTipText(userNameTooltip());
            userNameField.setToolTipText(userNameTooltip());
            userNameField.setText(accountsettings == null ? "" : accountsettings.getString(AccountSettings.usernameKey));
            userNameField.setFont(font);
            passwordLabel.setFont(font);
            passwordField.setText(accountsettings == null ? "" : accountsettings.getString(AccountSettings.passwordKey));
            passwordField.setFont(font);
            rememberPasswordBox.setFont(font);
            rememberPasswordBox.setSelected(accountsettings == null ? true : accountsettings.getBoolean(AccountSettings.rememberPassKey));
            accountLabel.setFont(font);
            accountField.setText(accountsettings == null ? "" : accountsettings.getString(AccountSettings.accountNameKey));
            accountField.setFont(font);
            connectAtStartupBox.setFont(font);
            connectAtStartupBox.setSelected(accountsettings == null ? false : accountsettings.getBoolean(AccountSettings.connectAtStartupKey));
            enableContingenciesBox.setFont(font);
            enableContingenciesBox.setSelected(accountsettings == null ? false : accountsettings.getBoolean(AccountSettings.connectThroughContingenciesAdapterKey));
            demoBox.setFont(font);
            demoBox.setSelected(accountsettings == null ? false : accountsettings.getBoolean(AccountSettings.demoKey));
            firmIdLabel.setFont(font);
            firmIdField.setFont(font);
            addressLabel.setFont(font);
            addressLabel.setToolTipText(Messages.getMessage("OrderEntry", "IP or DNS for Order Entry Server"));
            addressField.setToolTipText(Messages.getMessage("OrderEntry", "IP or DNS for Order Entry Server"));
            addressField.setText(accountsettings == null ? "" : accountsettings.getString(AccountSettings.hostKey));
            addressField.setFont(font);
            portLabel.setFont(font);
            portLabel.setToolTipText(Messages.getMessage("OrderEntry", "Port for Order Entry Server"));
            portField.setToolTipText(Messages.getMessage("OrderEntry", "Port for Order Entry Server"));
            portField.setFont(font);
            // The port is only set from stored settings; with no settings the field keeps whatever
            // value IntegerField2 starts with.
            if(accountsettings != null)
                portField.setValue(accountsettings.getInt(AccountSettings.portKey));
            disableAccountLoadingBox.setToolTipText("Don't load the accounts when connecting to an order entry login");
            // Always starts unchecked whatever the stored settings hold, yet getConnectionInfo
            // writes its state back under disableAccountsLoadingKey.
            disableAccountLoadingBox.setSelected(false);
            mainPanel = new ComponentPanel();
            mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
            mainPanel.add(Box.createVerticalGlue());
            mainPanel.add(Box.createVerticalStrut(10));
            // the account-loading option is only offered when this feature is provisioned
            if(Provisioning.getInstance().hasFeature(0x3000000000000020L))
            {
                loadingPanel.setLayout(new BoxLayout(loadingPanel, BoxLayout.Y_AXIS));
                // A fixed width of 190 is used here rather than the font-based width; it equals
                // that width only for a 12-point font (12 * 10 + 70).
                loadingPanel.add(createLabeledRow(new ComponentPanel(), disableAccountLoadingBox, 190));
                loadingPanel.add(Box.createVerticalGlue());
                loadingPanel.add(Box.createVerticalStrut(10));
                mainPanel.add(loadingPanel);
            }
            mainPanel.add(Box.createVerticalGlue());
            mainPanel.add(Box.createVerticalStrut(10));
            JLabel jlabel = new JLabel((new StringBuilder()).append(Messages.getMessage("OrderEntry", "Server type")).append(":").toString());
            jlabel.setFont(font);
            ComponentPanel componentpanel = new ComponentPanel();
            quotesRadio.setToolTipText(Messages.getMessage("Order Entry", "Use this server for quotes"));
            quotesRadio.setFont(font);
            quotesRadio.addActionListener(actionHandler);
            orderEntryRadio.setToolTipText(Messages.getMessage("Order Entry", "Use this server for order entry"));
            orderEntryRadio.setFont(font);
            orderEntryRadio.addActionListener(actionHandler);
            RadioGroup radiogroup = new RadioGroup();
            radiogroup.addRadio(quotesRadio);
            radiogroup.addRadio(orderEntryRadio);
            // One row with two cells, filled in the order the radios are added: order entry on the
            // left, quotes on the right.
            componentpanel.setLayout(new GridLayout(1, 2));
            componentpanel.add(orderEntryRadio);
            componentpanel.add(quotesRadio);
            // Order entry is the default, and the next check overrides it when the stored type is
            // QUOTES or QUOTES_AND_ORDER_ENTRY. Both of those select the quotes radio, which
            // getConnectionInfo saves as plain QUOTES, so a stored QUOTES_AND_ORDER_ENTRY comes
            // back as QUOTES after a save.
            orderEntryRadio.setSelected(true);
            if(accountsettings != null && (accountsettings.getConnectionType() == EntitlementType.QUOTES || accountsettings.getConnectionType() == EntitlementType.QUOTES_AND_ORDER_ENTRY))
                quotesRadio.setSelected(true);
            infoLabel.setOpaque(true);
            infoLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            orderEntryPanel.setLayout(new BoxLayout(orderEntryPanel, BoxLayout.Y_AXIS));
            orderEntryPanel.add(componentpanel);
            orderEntryPanel.add(Box.createVerticalGlue());
            orderEntryPanel.add(Box.createVerticalStrut(10));
            mainPanel.add(orderEntryPanel);
            mainPanel.add(infoLabel);
            mainPanel.add(Box.createVerticalStrut(10));
            // Shared field width scaled by font size. A 12-point font gives 12 * 10 + 70 = 190
            // pixels, used directly for text fields, as i + 2 = 192 for check box rows, i / 4 = 47
            // for the port and i - 70 = 120 for the Accounts button.
            int i = font.getSize() * 10 + 70;
            userNamePanel.setLayout(new BoxLayout(userNamePanel, BoxLayout.Y_AXIS));
            userNamePanel.add(createLabeledRow(userNameLabel, userNameField, i));
            userNamePanel.add(Box.createVerticalGlue());
            userNamePanel.add(Box.createVerticalStrut(10));
            mainPanel.add(userNamePanel);
            passwordPanel.setLayout(new BoxLayout(passwordPanel, BoxLayout.Y_AXIS));
            passwordPanel.add(createLabeledRow(passwordLabel, passwordField, i));
            passwordPanel.add(Box.createVerticalGlue());
            passwordPanel.add(Box.createVerticalStrut(10));
            // An empty ComponentPanel stands in for the label, because createLabeledRow always
            // places a label component before the field.
            passwordPanel.add(createLabeledRow(new ComponentPanel(), rememberPasswordBox, i + 2));
            passwordPanel.add(Box.createVerticalGlue());
            passwordPanel.add(Box.createVerticalStrut(10));
            mainPanel.add(passwordPanel);
            accountPanel.setLayout(new BoxLayout(accountPanel, BoxLayout.Y_AXIS));
            accountPanel.add(createLabeledRow(accountLabel, accountField, i));
            accountPanel.add(Box.createVerticalGlue());
            accountPanel.add(Box.createVerticalStrut(10));
            mainPanel.add(accountPanel);
            firmPanel.setLayout(new BoxLayout(firmPanel, BoxLayout.Y_AXIS));
            firmPanel.add(createLabeledRow(firmIdLabel, firmIdField, i));
            firmPanel.add(Box.createVerticalGlue());
            firmPanel.add(Box.createVerticalStrut(10));
            mainPanel.add(firmPanel);
            addressPanel.setLayout(new BoxLayout(addressPanel, BoxLayout.Y_AXIS));
            addressPanel.add(createLabeledRow(addressLabel, addressField, i));
            addressPanel.add(Box.createVerticalGlue());
            addressPanel.add(Box.createVerticalStrut(10));
            mainPanel.add(addressPanel);
            portPanel.setLayout(new BoxLayout(portPanel, BoxLayout.Y_AXIS));
            // The port row gets a quarter of the shared width; createLabeledRow then wraps it so
            // it stays left-aligned in the field column.
            portPanel.add(createLabeledRow(portLabel, portField, i / 4));
            portPanel.add(Box.createVerticalGlue());
            portPanel.add(Box.createVerticalStrut(10));
            mainPanel.add(portPanel);
            demoPanel.setLayout(new BoxLayout(demoPanel, BoxLayout.Y_AXIS));
            demoPanel.add(createLabeledRow(new ComponentPanel(), demoBox, i + 2));
            demoPanel.add(Box.createVerticalStrut(10));
            mainPanel.add(demoPanel);
            mainPanel.add(createLabeledRow(new ComponentPanel(), connectAtStartupBox, i + 2));
            // The contingencies box is only placed in simulation mode. getConnectionInfo saves its
            // state in every mode, and outside simulation that state stays at the value loaded
            // above.
            if(OrderEntryUtilities.isSimulationMode())
            {
                mainPanel.add(Box.createVerticalStrut(10));
                mainPanel.add(createLabeledRow(new ComponentPanel(), enableContingenciesBox, i + 2));
            }
            mainPanel.add(Box.createVerticalGlue());
            mainPanel.add(Box.createVerticalStrut(10));
            JLabel jlabel1 = new JLabel(Messages.getMessage("OrderEntry", "Account"));
            jlabel1.setFont(font);
            accountsButton.setText(Messages.getMessage("OrderEntry", "Accounts"));
            accountsButton.addFireListener(actionHandler);
            accountsPanel.setLayout(new BoxLayout(accountsPanel, BoxLayout.Y_AXIS));
            accountsPanel.add(createLabeledRow(jlabel1, accountsButton, i - 70));
            accountsPanel.add(Box.createVerticalGlue());
            accountsPanel.add(Box.createVerticalStrut(10));
            mainPanel.add(accountsPanel);
            // Shown here, but applyLayoutMode runs after this method and sets the final
            // visibility.
            accountsPanel.setVisible(true);
            // When flag is false and settings exist, the stored account list is used. Otherwise an
            // empty Vector starts the list, and getConnectionInfo saves it with setProperties,
            // replacing any stored list.
            if(!flag && accountsettings != null)
                accounts = accountsettings.getProperties();
            else
                accounts = new Vector();
            setLayout(new BorderLayout());
            add(mainPanel, "Center");
        }
        catch(Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "TTLoginInfoEditor - build content pane");
        }
    }

    /**
     * Lays out label and field left to right, with 5-pixel struts at both ends and between them.
     * Glue sits before the field, so any extra width pushes the field to the right edge. The
     * field's minimum, maximum and preferred sizes are all set to width i and height max(font line
     * height, 20), so BoxLayout neither stretches nor shrinks it. If anything throws, the error is
     * reported and the partly filled row is still returned.
     */
    private ComponentPanel createLabeledRow(JComponent jcomponent, JComponent jcomponent1, int i)
    {
        ComponentPanel componentpanel = new ComponentPanel();
        try
        {
            Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            FontMetrics fontmetrics = getFontMetrics(font);
            // Enforces a minimum row height: a font line height of 15 gives 20, while a line
            // height of 24 stays 24.
            Dimension dimension = new Dimension(i, Math.max(fontmetrics.getHeight(), 20));
            jcomponent1.setMinimumSize(dimension);
            jcomponent1.setMaximumSize(dimension);
            jcomponent1.setPreferredSize(dimension);
            componentpanel.setLayout(new BoxLayout(componentpanel, BoxLayout.X_AXIS));
            componentpanel.add(Box.createHorizontalStrut(5));
            componentpanel.add(jcomponent);
            componentpanel.add(Box.createHorizontalStrut(5));
            componentpanel.add(Box.createHorizontalGlue());
            // Matched by identity, so only these two instances get the wrapper. Trailing glue
            // keeps each one at the left of an inner panel, which is passed to setWidth2 with the
            // full column width (font size * 10 + 70). This lets the narrow port field and button
            // line up with the left edge of the wider fields.
            if(jcomponent1 == portField || jcomponent1 == accountsButton)
            {
                ComponentPanel componentpanel1 = new ComponentPanel();
                componentpanel1.setLayout(new BoxLayout(componentpanel1, BoxLayout.X_AXIS));
                componentpanel1.add(jcomponent1);
                componentpanel1.add(Box.createHorizontalGlue());
                componentpanel1.setWidth2(font.getSize() * 10 + 70);
                componentpanel.add(componentpanel1);
            } else
            {
                componentpanel.add(jcomponent1);
            }
            componentpanel.add(Box.createHorizontalStrut(5));
        }
        catch(Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "TTLoginInfoEditor - create horizontal panel");
        }
        return componentpanel;
    }

    /**
     * Sets the single layout mode. It shows the firm, port, address, user name and password rows
     * and the startup box, and hides the account-loading, single-account and demo rows. It
     * relabels the user name and firm fields as SenderCompID and TargetCompID and the quotes radio
     * as plain Quotes. The accounts panel ends visible.
     */
    private void applyLayoutMode()
    {
        firmPanel.setVisible(true);
        portPanel.setVisible(true);
        // This hides the account-loading row even when the provisioning check added it, so the
        // user cannot change that box.
        loadingPanel.setVisible(false);
        addressPanel.setVisible(true);
        firmIdLabel.setVisible(true);
        firmIdField.setVisible(true);
        userNamePanel.setVisible(true);
        passwordPanel.setVisible(true);
        connectAtStartupBox.setVisible(true);
        firmIdLabel.setText((new StringBuilder()).append(Messages.getMessage("OrderEntry", "TargetCompID")).append(":").toString());
        // The single-account row is hidden, yet getConnectionInfo still saves accountField's text,
        // which keeps the account name loaded at build time.
        accountPanel.setVisible(false);
        if(accountsPanel != null)
            accountsPanel.setVisible(false);
        demoPanel.setVisible(false);
        quotesRadio.setText(Messages.getMessage("Order Entry", "Quotes"));
        userNameLabel.setText((new StringBuilder()).append(Messages.getMessage("OrderEntry", "SenderCompID")).append(":").toString());
        if(accountsPanel != null)
            accountsPanel.setVisible(true);
    }

    private String userNameTooltip()
    {
        return Messages.getMessage("OrderEntry", "Order Entry User Name");
    }

    private String passwordTooltip()
    {
        return Messages.getMessage("OrderEntry", "Order Entry Password");
    }

    private String firmIdTooltip()
    {
        return Messages.getMessage("OrderEntry", "Order Entry Firm ID");
    }

    private String rememberPasswordTooltip()
    {
        return Messages.getMessage("General", "id_settings_remember_my_password");
    }

    /**
     * Runs after applyLayoutMode, so the relabeled user name and firm ID rows still get the
     * order-entry tooltips. Any exception is reported rather than thrown, which leaves the
     * tooltips after the failing call unset.
     */
    private void updateTooltips()
    {
        try
        {
            userNameLabel.setToolTipText(userNameTooltip());
            userNameField.setToolTipText(userNameTooltip());
            passwordLabel.setToolTipText(passwordTooltip());
            passwordField.setToolTipText(passwordTooltip());
            firmIdLabel.setToolTipText(firmIdTooltip());
            firmIdField.setToolTipText(firmIdTooltip());
            rememberPasswordBox.setToolTipText(rememberPasswordTooltip());
        }
        catch(Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "update tooltips");
        }
    }

    /**
     * Checks only visible fields and collects one line per failed check, so the user sees every
     * problem in one error window. It returns false if any check failed; for example, a bad user
     * name and a bad port show two lines in the window. isVisible reads each field's own flag, not
     * its row panel's, so hiding a row panel does not skip that field's check. The password and
     * account fields are not checked.
     */
    @Override
    public boolean validateInput()
    {
        StringBuffer stringbuffer = new StringBuffer();
        if(userNameField.isVisible() && !AccountSettings.isValidSetting(AccountSettings.usernameKey, userNameField.getText()))
        {
            stringbuffer.append("Invalid user name.");
            stringbuffer.append("\n");
        }
        if(firmIdField.isVisible() && !AccountSettings.isValidSetting(AccountSettings.firmKey, firmIdField.getText()))
        {
            stringbuffer.append("Invalid firm ID.");
            stringbuffer.append("\n");
        }
        if(addressField.isVisible() && !AccountSettings.isValidSetting(AccountSettings.hostKey, addressField.getText()))
        {
            stringbuffer.append("Invalid address.");
            stringbuffer.append("\n");
        }
        // The integer port is validated in its decimal string form, the same form the other
        // settings are checked in.
        if(portField.isVisible() && !AccountSettings.isValidSetting(AccountSettings.portKey, String.valueOf(portField.getValue())))
        {
            stringbuffer.append("Invalid port.");
            stringbuffer.append("\n");
        }
        if(stringbuffer.length() > 0)
        {
            (new MessageWindow(stringbuffer.toString(), MessageWindow.errorLevel)).showPopupTitled(this, "Error", true);
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * Reacts only to the "Accounts" command, and any other string does nothing. The editor opens
     * on the current list, and isSaved is read after showPopupTitled returns. The list is replaced
     * only when the editor reports a save, so cancelling keeps the old list, and the editor is
     * disposed either way.
     */
    void handleAction(String s)
    {
        if(s.equals("Accounts"))
        {
            AccountsListEditor accountslisteditor = new AccountsListEditor(accounts, FeedSource.TT);
            accountslisteditor.showPopupTitled(this, Messages.getMessage("OrderEntry", "Accounts list editor"), true);
            if(accountslisteditor.isSaved())
                accounts = accountslisteditor.getSavedAccounts();
            accountslisteditor.dispose();
        }
    }

    /**
     * Writes every widget's value into the working copy and returns that same object, so repeated
     * calls return one instance updated in place. The provider is always FeedSource.TT. Keys not
     * written here keep the values copied in the constructor.
     */
    @Override
    public AccountSettings getConnectionInfo()
    {
        settings.setValue(AccountSettings.providerKey, FeedSource.TT);
        settings.setString(AccountSettings.usernameKey, userNameField.getText());
        settings.setString(AccountSettings.passwordKey, passwordField.getPassword());
        settings.setBoolean(AccountSettings.rememberPassKey, rememberPasswordBox.isSelected());
        settings.setString(AccountSettings.accountNameKey, accountField.getText());
        settings.setString(AccountSettings.firmKey, firmIdField.getText());
        settings.setString(AccountSettings.hostKey, addressField.getText());
        settings.setInt(AccountSettings.portKey, portField.getValue());
        settings.setBoolean(AccountSettings.connectAtStartupKey, connectAtStartupBox.isSelected());
        settings.setBoolean(AccountSettings.connectThroughContingenciesAdapterKey, enableContingenciesBox.isSelected());
        // Order entry unless the quotes radio is selected; this method never produces
        // QUOTES_AND_ORDER_ENTRY.
        EntitlementType entitlementtype = EntitlementType.ORDER_ENTRY;
        if(quotesRadio.isSelected())
            entitlementtype = EntitlementType.QUOTES;
        settings.setValue(AccountSettings.connectionTypeKey, entitlementtype);
        settings.setBoolean(AccountSettings.disableAccountsLoadingKey, disableAccountLoadingBox.isSelected());
        // The whole account Vector is stored, whether it came from the stored settings, an empty
        // start or the account list editor.
        settings.setProperties(accounts);
        return settings;
    }

    @Override
    public JComponent getComponent()
    {
        // The panel itself is the component the host embeds.
        return this;
    }

    /**
     * Swing does not pass a container's enabled state on to its children, so each field is
     * switched explicitly. The radios and the Accounts button are included, so a disabled editor
     * cannot change the server type or the account list.
     */
    @Override
    public void setEnabled(boolean flag)
    {
        super.setEnabled(flag);
        setFieldsEnabled(flag);
    }

    private void setFieldsEnabled(boolean flag)
    {
        userNameField.setEnabled(flag);
        passwordField.setEnabled(flag);
        rememberPasswordBox.setEnabled(flag);
        accountField.setEnabled(flag);
        firmIdField.setEnabled(flag);
        addressField.setEnabled(flag);
        portField.setEnabled(flag);
        connectAtStartupBox.setEnabled(flag);
        enableContingenciesBox.setEnabled(flag);
        disableAccountLoadingBox.setEnabled(flag);
        quotesRadio.setEnabled(flag);
        orderEntryRadio.setEnabled(flag);
        accountsButton.setEnabled(flag);
        demoBox.setEnabled(flag);
    }

    private boolean loading;
    private ComponentPanel mainPanel;
    private ComponentPanel userNamePanel;
    private EditorField userNameField;
    private JLabel userNameLabel;
    private ComponentPanel passwordPanel;
    private PasswordField passwordField;
    private JLabel passwordLabel;
    private JCheckBox rememberPasswordBox;
    private ComponentPanel accountPanel;
    private EditorField accountField;
    private JLabel accountLabel;
    private ComponentPanel firmPanel;
    private EditorField firmIdField;
    private JLabel firmIdLabel;
    private ComponentPanel addressPanel;
    private EditorField addressField;
    private JLabel addressLabel;
    private ComponentPanel portPanel;
    private IntegerField2 portField;
    private JLabel portLabel;
    private JCheckBox connectAtStartupBox;
    private JCheckBox enableContingenciesBox;
    /**
     * Added to the main stack only when the feature check passes, and applyLayoutMode then hides
     * it.
     */
    private ComponentPanel loadingPanel;
    private CVSCheckBox disableAccountLoadingBox;
    private ComponentPanel orderEntryPanel;
    private RadioButton quotesRadio;
    private RadioButton orderEntryRadio;
    private JLabel infoLabel;
    private ComponentPanel accountsPanel;
    private ComponentButton accountsButton;
    /**
     * Replaced wholesale by handleAction after a save in the account list editor, never edited in
     * place here; saved through setProperties.
     */
    private Vector accounts;
    private ComponentPanel demoPanel;
    private CVSCheckBox demoBox;
    /**
     * Working copy made in the constructor; getConnectionInfo updates and returns it.
     */
    private AccountSettings settings;
    /**
     * Built with this panel so button and radio events can reach handleAction.
     */
    private LoginInfoActionListener actionHandler;

}
