/*
 * Builds the login form for the OAK connection, with user name, password, remember-password,
 * account, demo, connect-at-startup and, in simulation mode only, contingencies inputs. The
 * constructor first copies the given settings into a private AccountSettings. It then creates the
 * widgets, fills them from the given settings and lays them out. validateInput checks the user
 * name and account before use. getConnectionInfo writes every input back into the private copy,
 * stamps the provider and connection type, and returns that same instance on each call.
 */
package CVS.login.connection;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.editors.PasswordField;
import CVS.Provisioning;
import CVS.i18n.Messages;
import CVS.order.EntitlementType;
import CVS.order.FeedSource;
import CVS.r.order.AccountSettings;
import CVS.order.text.OrderEntryUtilities;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

class OAKLoginINFOEditor extends ComponentPanel implements LoginInfoPanel {
    private boolean built;

    private ComponentPanel contentPane;

    private ComponentPanel userNameRow;
    private EditorField userNameField;
    private JLabel userNameLabel;

    private ComponentPanel passwordRow;
    private PasswordField passwordField;
    private JLabel passwordLabel;
    private JCheckBox rememberPasswordBox;

    private ComponentPanel accountRow;
    private EditorField accountField;
    private JLabel accountLabel;

    private JCheckBox connectAtStartupBox;

    private ComponentPanel demoRow;
    private CVSCheckBox demoBox;

    private JCheckBox enableContingenciesBox;

    /**
     * Holds the copied settings; getConnectionInfo overwrites its keys and returns this instance,
     * so callers share one object.
     */
    private AccountSettings loginInfo = new AccountSettings();

    public OAKLoginINFOEditor(AccountSettings accountSettings, boolean bMakeCopy) {

        // When a copy is requested, the firm key is set before copyFrom runs, so anything copyFrom
        // writes is applied after it.
        if (bMakeCopy)
            this.loginInfo.setString(AccountSettings.firmKey, "OAK");
        this.loginInfo.copyFrom(accountSettings);
        // Widgets must exist before buildContentPane sets their text and adds them to rows;
        // reversing these two calls would fail on null fields.
        createFields();
        buildContentPane(accountSettings, bMakeCopy);
        refreshUserNameLabel();
        updateTooltips();
    }

    private void createFields() {
        built = false;

        userNameField = new EditorField("userName");
        userNameLabel = new JLabel(Messages.getMessage("General", "id_settings_username") + ":");

        passwordLabel = new JLabel(Messages.getMessage("General", "id_settings_password") + ":");
        passwordField = new PasswordField("password");
        rememberPasswordBox = new JCheckBox(Messages.getMessage("General", "id_settings_remember_my_password"));

        connectAtStartupBox = new JCheckBox(Messages.getMessage("OrderEntry", "Connect at startup"));
        enableContingenciesBox = new JCheckBox(Messages.getMessage("OrderEntry", "Enable contingencies"));

        userNameRow = new ComponentPanel();

        passwordRow = new ComponentPanel();

        demoRow = new ComponentPanel();
        demoBox = new CVSCheckBox("demo", "Demo");

        accountRow = new ComponentPanel();
        accountField = new EditorField("account");
        accountLabel = new JLabel(Messages.getMessage("OrderEntry", "Account") + ":");
    }

    @Override
    public void dispose() {
        if (canClose())
            return;
        super.dispose();
    }

    /**
     * Reads its initial values from the settings passed in, not from loginInfo. When those are
     * null, text fields start empty, remember-password starts checked, and the other boxes start
     * unchecked. Any failure is reported instead of thrown, so the constructor still finishes,
     * possibly with a partial layout.
     */
    private void buildContentPane(AccountSettings disposableAccountSettings, boolean bMakeCopy) {
        try {
            Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            // Field width grows with the font. For example, a 12-point font gives 10 * 12 + 70 =
            // 190 pixels, and rows holding a checkbox use 192.
            int width = 10 * f.getSize() + 70;

            userNameLabel.setFont(f);
            userNameLabel.setToolTipText(getUserNameTooltip());
            userNameField.setFont(f);
            userNameField.setToolTipText(getUserNameTooltip());

            userNameField.setText(disposableAccountSettings != null ? disposableAccountSettings
                    .getString(AccountSettings.usernameKey) : "");

            passwordLabel.setFont(f);
            passwordField.setText(disposableAccountSettings != null ? disposableAccountSettings
                    .getString(AccountSettings.passwordKey) : "");
            passwordField.setFont(f);
            rememberPasswordBox.setFont(f);
            rememberPasswordBox
                    .setSelected(disposableAccountSettings != null ? disposableAccountSettings
                            .getBoolean(AccountSettings.rememberPassKey) : true);

            accountLabel.setFont(f);
            accountLabel.setToolTipText(getAccountTooltip());
            accountField.setToolTipText(getAccountTooltip());

            accountField.setText(disposableAccountSettings != null ? disposableAccountSettings
                    .getString(AccountSettings.accountNameKey) : "");

            connectAtStartupBox.setFont(f);
            connectAtStartupBox
                    .setSelected(disposableAccountSettings != null ? disposableAccountSettings
                            .getBoolean(AccountSettings.connectAtStartupKey) : false);

            enableContingenciesBox.setFont(f);
            enableContingenciesBox
                    .setSelected(disposableAccountSettings != null ? disposableAccountSettings
                            .getBoolean(AccountSettings.connectThroughContingenciesAdapterKey)
                            : false);

            demoBox.setFont(f);
            demoBox
                    .setSelected(disposableAccountSettings != null ? disposableAccountSettings
                            .getBoolean(AccountSettings.demoKey) : false);

            contentPane = new ComponentPanel();
            contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
            contentPane.add(Box.createVerticalGlue());
            contentPane.add(Box.createVerticalStrut(10));

            userNameRow.setLayout(new BoxLayout(userNameRow, BoxLayout.Y_AXIS));
            userNameRow.add(createHorizontalRow(this.userNameLabel, this.userNameField, width));
            userNameRow.add(Box.createVerticalGlue());
            userNameRow.add(Box.createVerticalStrut(10));
            contentPane.add(userNameRow);

            passwordRow.setLayout(new BoxLayout(passwordRow, BoxLayout.Y_AXIS));
            passwordRow.add(createHorizontalRow(this.passwordLabel, this.passwordField, width));
            passwordRow.add(Box.createVerticalGlue());
            passwordRow.add(Box.createVerticalStrut(10));
            // An empty panel stands in for a label so the checkbox lines up under the password
            // field.
            passwordRow.add(createHorizontalRow(new ComponentPanel(), this.rememberPasswordBox,
                    width + 2));
            passwordRow.add(Box.createVerticalGlue());
            passwordRow.add(Box.createVerticalStrut(10));
            contentPane.add(passwordRow);

            accountRow.setLayout(new BoxLayout(accountRow, BoxLayout.Y_AXIS));
            accountRow.add(createHorizontalRow(this.accountLabel, this.accountField, width));
            accountRow.add(Box.createVerticalGlue());
            accountRow.add(Box.createVerticalStrut(10));
            contentPane.add(accountRow);
            // With this provisioning feature present, the account row is hidden. validateInput
            // skips the account check under the same feature so a hidden field cannot block login.
            if (Provisioning.getInstance().hasFeature(3458764513820540960L)) {
                this.accountRow.setVisible(false);
            }

            demoRow.setLayout(new BoxLayout(demoRow, BoxLayout.Y_AXIS));
            demoRow.add(createHorizontalRow(new ComponentPanel(), this.demoBox, width + 2));
            demoRow.add(Box.createVerticalStrut(10));
            contentPane.add(demoRow);

            contentPane.add(createHorizontalRow(new ComponentPanel(), this.connectAtStartupBox,
                    width + 2));
            // The contingencies box is added only in simulation mode, yet getConnectionInfo still
            // writes its selected state, which keeps whatever value the settings gave it.
            if (OrderEntryUtilities.isSimulationMode()) {
                contentPane.add(Box.createVerticalStrut(10));
                contentPane.add(createHorizontalRow(new ComponentPanel(),
                        this.enableContingenciesBox, width + 2));
            }

            contentPane.add(Box.createVerticalGlue());
            contentPane.add(Box.createVerticalStrut(10));

            setLayout(new BorderLayout());
            add(contentPane, BorderLayout.CENTER);

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "OAKLoginINFOEditor - build content pane");
        }
    }

    /**
     * Pins the second component to width by max(font height, 20) pixels. For example, a font 16
     * pixels high still gives a 20-pixel row. The horizontal glue sits between the label and the
     * field, which pushes the field to the right edge so fields on different rows line up. If
     * sizing throws, the error is reported and the row is returned as far as it was built.
     */
    private ComponentPanel createHorizontalRow(JComponent content1, JComponent content2, int width) {
        ComponentPanel row = new ComponentPanel();
        try {
            Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            FontMetrics fm = getFontMetrics(f);
            int height = Math.max(fm.getHeight(), 20);
            Dimension fieldSize = new Dimension(width, height);
            content2.setMinimumSize(fieldSize);
            content2.setMaximumSize(fieldSize);
            content2.setPreferredSize(fieldSize);
            row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
            row.add(Box.createHorizontalStrut(5));
            row.add(content1);
            row.add(Box.createHorizontalStrut(5));
            row.add(Box.createHorizontalGlue());
            row.add(content2);
            row.add(Box.createHorizontalStrut(5));
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(),
                    "OAKLoginINFOEditor - create horizontal panel");
        }
        return row;
    }

    /**
     * Sets the same text that createFields already gave the label; the constructor calls it after
     * layout.
     */
    private void refreshUserNameLabel() {
        this.userNameLabel.setText(Messages.getMessage("General", "id_settings_username") + ":");
    }

    private String getUserNameTooltip() {
        return Messages.getMessage("OrderEntry", "Order Entry User Name");
    }

    private String getPasswordTooltip() {
        return Messages.getMessage("OrderEntry", "Order Entry Password");
    }

    private String getRememberPasswordTooltip() {
        return Messages.getMessage("General", "id_settings_remember_my_password");
    }

    private String getAccountTooltip() {
        return Messages.getMessage("OrderEntry", "Order Entry Account");
    }

    /**
     * Runs after layout and covers the password and remember-password widgets, which
     * buildContentPane gave no tooltips.
     */
    private void updateTooltips() {
        try {
            userNameLabel.setToolTipText(getUserNameTooltip());
            userNameField.setToolTipText(getUserNameTooltip());
            passwordLabel.setToolTipText(getPasswordTooltip());
            passwordField.setToolTipText(getPasswordTooltip());
            rememberPasswordBox.setToolTipText(getRememberPasswordTooltip());
            accountField.setToolTipText(getAccountTooltip());
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "update tooltips");
        }
    }

    /**
     * Collects every error before showing anything, so the user sees all problems in one popup,
     * with each message on its own line. The user name is checked only while its field is visible.
     * Returns false whenever at least one message was added.
     */
    @Override
    public boolean validateInput() {
        StringBuffer validationErrorMessages = new StringBuffer();
        if ((userNameField.isVisible())
                && (!AccountSettings.isValidSetting(AccountSettings.usernameKey, userNameField
                        .getText()))) {
            validationErrorMessages.append("Invalid user name.");
            validationErrorMessages.append("\n");
        }
        if ((!Provisioning.getInstance().hasFeature(3458764513820540960L))
                && (!AccountSettings.isValidSetting(AccountSettings.accountNameKey, accountField
                        .getText()))) {
            validationErrorMessages.append("Invalid account.");
            validationErrorMessages.append("\n");
        }
        if (validationErrorMessages.length() > 0) {
            new MessageWindow(validationErrorMessages.toString(), MessageWindow.errorLevel)
                    .showPopupTitled(this, "Error", true);
            return false;
        }
        return true;
    }

    /**
     * Call validateInput first; this method copies the fields without checking them. Only the
     * account is trimmed, so " 123 " is stored as "123", while the user name is stored as typed. A
     * null account text is stored as null.
     */
    @Override
    public AccountSettings getConnectionInfo() {
        loginInfo.setValue(AccountSettings.providerKey, FeedSource.OAK);
        loginInfo.setString(AccountSettings.usernameKey, userNameField.getText());
        loginInfo.setString(AccountSettings.passwordKey, passwordField.getPassword());
        loginInfo.setBoolean(AccountSettings.rememberPassKey, rememberPasswordBox.isSelected());
        String acct = accountField.getText();
        if (acct != null)
            acct = acct.trim();
        loginInfo.setString(AccountSettings.accountNameKey, acct);
        loginInfo.setBoolean(AccountSettings.connectAtStartupKey, connectAtStartupBox.isSelected());
        loginInfo.setBoolean(AccountSettings.connectThroughContingenciesAdapterKey,
                enableContingenciesBox.isSelected());
        loginInfo.setBoolean(AccountSettings.demoKey, demoBox.isSelected());
        loginInfo.setValue(AccountSettings.connectionTypeKey, EntitlementType.ORDER_ENTRY);

        return loginInfo;
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    /**
     * A disabled Swing container does not disable its children, so each input is switched as well.
     * The labels are left as they are.
     */
    @Override
    public void setEnabled(boolean newState) {
        super.setEnabled(newState);
        setFieldsEnabled(newState);
    }

    private void setFieldsEnabled(boolean newState) {
        userNameField.setEnabled(newState);
        passwordField.setEnabled(newState);
        rememberPasswordBox.setEnabled(newState);
        accountField.setEnabled(newState);
        connectAtStartupBox.setEnabled(newState);
        enableContingenciesBox.setEnabled(newState);
        demoBox.setEnabled(newState);
    }
}
