/*
 * Builds the login form for QST_FIX and QOR order-entry sessions, with firm, user name,
 * encryption, compression, startup and host settings, and turns it back into an AccountSettings.
 * The constructor copies the incoming settings into a private object before creating widgets,
 * because the load-balancing host pane is built around that same object. validateInput checks the
 * realm, the user name and both host/port pairs. getConnectionInfo fills in defaults for an empty
 * realm and firm, looks up a Keycloak provider when that auth mode is active, and writes all
 * widget and host-pane values into the private settings it returns.
 */
package CVS.login.connection;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ProductConfig;
import CVS.auth2.ProviderRegistry;
import CVS.auth2.TokenManager;
import CVS.auth3.AuthMode;
import CVS.auth3.AuthModeHolder;
import CVS.i18n.Messages;
import CVS.order.FeedSource;
import CVS.order.text.OrderEntryUtilities;
import CVS.quotes.ServiceLocator;
import CVS.r.order.AccountSettings;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

class FixLoginEditor extends ComponentPanel implements LoginInfoPanel {
    private       ComponentPanel        realmPanel;
    private       EditorField           realmField;
    private       JLabel                realmLabel;
    private       ComponentPanel        userPanel;
    private       EditorField           userNameField;
    private       JLabel                userNameLabel;
    private       JLabel                connectionLabel;
    private       JCheckBox             encryptedBox;
    private       JCheckBox             compressionBox;
    private       OELoadBalancingPane   hostPanel;
    private       JCheckBox             connectAtStartupBox;
    private       JCheckBox             contingenciesBox;
    private       AccountSettings       settings;
    /**
     * Feed source this editor was created for; it is stored as the provider in getConnectionInfo
     * and picks the encryption and compression defaults.
     */
    private final FeedSource            sessionType;

    public FixLoginEditor (AccountSettings loginInfo, FeedSource sessionType) {
        this.sessionType = sessionType;
        settings         = new AccountSettings();
        // Copying happens before initComponents because the host pane created there receives this
        // same settings object.
        settings.copyFrom (loginInfo);
        initComponents();
        buildContentPane (loginInfo);
    }
    
    
    // defaults for encrypted and compressed

    private boolean defaultEncrypted (FeedSource sessionType) {
        if (sessionType == FeedSource.QOR) {
            return ProductConfig.isAsianEdition();
        }
        return false;
    }

    /**
     * Same rule as defaultEncrypted, applied to the compression box.
     */
    private boolean defaultCompression (FeedSource sessionType) {
        if (sessionType == FeedSource.QOR) {
            return ProductConfig.isAsianEdition();
        }
        return false;
    }
    
    
    // control initialization

    private void initComponents() {
        realmField          = new EditorField        ("realm");
        realmLabel          = new JLabel             (Messages.getMessage ("OrderEntry", "Firm") + ":");
        userNameField       = new EditorField        ("userName");
        userNameLabel       = new JLabel             (Messages.getMessage ("General", "id_settings_username") + ":");
        connectionLabel     = new JLabel             (Messages.getMessage ("OrderEntry", "id_connection") + ":");
        encryptedBox        = new JCheckBox          (Messages.getMessage ("OrderEntry", "id_encrypted"));
        compressionBox      = new JCheckBox          (Messages.getMessage ("OrderEntry", "id_zstream_compression"));
        realmPanel          = new ComponentPanel     ();
        userPanel           = new ComponentPanel     ();
        hostPanel           = new OELoadBalancingPane(settings);
        connectAtStartupBox = new JCheckBox          (Messages.getMessage ("OrderEntry", "Connect at startup"));
        contingenciesBox    = new JCheckBox          (Messages.getMessage ("OrderEntry", "Enable contingencies"));
    }

    /**
     * Any Throwable while filling or laying out the controls is reported and swallowed, so a
     * failure leaves the panel partly built while the constructor still returns.
     */
    private void buildContentPane (AccountSettings loginInfo) {
        try {
            Font     scaledFont = FontFactory.getDefaultFontByStyle (FontStyle.STYLE_PLAIN);
            // The realm falls back to the firm key when the realm key is null or empty. With no
            // loginInfo it stays empty.
            String   realmValue = loginInfo != null ? loginInfo.getString(AccountSettings.realmKey) : "";
            if(realmValue == null || realmValue.isEmpty())
                realmValue = loginInfo != null ? loginInfo.getString(AccountSettings.firmKey) : "";
            
            realmLabel.setFont                      (scaledFont);
            realmLabel.setToolTipText               (Messages.getMessage ("OrderEntry", "id_order_entry_realm_tooltip"));
            realmField.setToolTipText               (Messages.getMessage ("OrderEntry", "id_order_entry_realm_tooltip"));
            
            realmField.setText                      (realmValue);
            realmField.setFont                      (scaledFont);
            userNameLabel.setFont                   (scaledFont);
            userNameLabel.setToolTipText            (Messages.getMessage ("OrderEntry", "id_order_entry_username_tooltip"));
            userNameField.setToolTipText            (Messages.getMessage ("OrderEntry", "id_order_entry_username_tooltip"));
            userNameField.setText                   (loginInfo != null ? loginInfo.getString(AccountSettings.usernameKey) : "");
            userNameField.setFont                   (scaledFont);
            encryptedBox.setFont                    (scaledFont);
            // Without loginInfo the box takes the session-type default. Otherwise it shows the
            // stored SSL flag, because the encrypted box is backed by the SSL key.
            if (loginInfo == null) {
                boolean defaultValue = defaultEncrypted (sessionType);
                encryptedBox.setSelected (defaultValue);
            }
            else {
                encryptedBox.setSelected (loginInfo.getBoolean (AccountSettings.useSslKey));
            }
            compressionBox.setFont      (scaledFont);
            // Same choice as for the encrypted box, but loaded from the compression key.
            if (loginInfo == null) {
                boolean defaultValue = defaultCompression (sessionType);
                compressionBox.setSelected (defaultValue);
            }
            else {
                compressionBox.setSelected (loginInfo.getBoolean (AccountSettings.useCompressionKey));
            }
            connectAtStartupBox.setFont (scaledFont);
            connectAtStartupBox.setSelected (loginInfo != null ?  loginInfo.getBoolean(AccountSettings.connectAtStartupKey) : false);
            contingenciesBox.setFont (scaledFont);
            contingenciesBox.setSelected (loginInfo != null ? loginInfo.getBoolean(AccountSettings.connectThroughContingenciesAdapterKey) : false);
            
            ComponentPanel     contentPanel       = new ComponentPanel();
            
            contentPanel.setLayout (new BoxLayout (contentPanel, BoxLayout.Y_AXIS));
            
            // A 12-point font gives 12 * 10 + 70 = 190 pixels for the fields and 192 for the rows
            // built with width + 2.
            int width = (scaledFont.getSize() * 10) + 70;
            
            realmPanel.setLayout  (new BoxLayout(realmPanel,BoxLayout.Y_AXIS));
            realmPanel.add        (Box.createVerticalStrut(10));
            realmPanel.add        (createRow (realmLabel, realmField, width));
            realmPanel.add        (Box.createVerticalGlue());
            realmPanel.add        (Box.createVerticalStrut(10));
            contentPanel.add      (realmPanel);
            userPanel.setLayout   (new BoxLayout(userPanel,BoxLayout.Y_AXIS));
            userPanel.add         (Box.createVerticalStrut(10));
            userPanel.add         (createRow (userNameLabel, userNameField, width));
            userPanel.add         (Box.createVerticalGlue());
            userPanel.add         (Box.createVerticalStrut(10));
            contentPanel.add      (userPanel);
            connectionLabel.setFont         (scaledFont);
            // Encryption and compression sit side by side in one box, which createRow then pins to
            // width + 2 beside the connection label.
            ComponentPanel box               = new ComponentPanel();
            box.setLayout         (new BoxLayout(box,BoxLayout.X_AXIS));
            box.add               (encryptedBox);
            box.add               (Box.createHorizontalStrut(5));
            box.add               (compressionBox);
            box.add               (Box.createHorizontalGlue());
            ComponentPanel connectionRow     = createRow (connectionLabel, box, width + 2);
            contentPanel.add      (Box.createVerticalGlue());
            contentPanel.add      (Box.createVerticalStrut(10));
            contentPanel.add      (connectionRow);
            contentPanel.add      (createRow (new ComponentPanel(), connectAtStartupBox, width + 2));
            // The contingencies row appears only in simulation mode, but getConnectionInfo still
            // saves its state.
            if(OrderEntryUtilities.isSimulationMode()) {
                contentPanel.add(Box.createVerticalStrut(10));
                contentPanel.add(createRow (new ComponentPanel(), contingenciesBox, width + 2));
            }
            // The empty border gives the host pane 10 pixels above and below and 5 on the right.
            hostPanel.setBorder   (BorderFactory.createEmptyBorder(10, 0, 10, 5));
            contentPanel.add      (hostPanel);
            contentPanel.add      (Box.createVerticalGlue());
            setLayout             (new BorderLayout());
            add                   (contentPanel, BorderLayout.CENTER);
        }
        
        catch (Throwable t) {
            ErrorReporter.report (t, getClass(), "CVSFIXLoginInfoEditor - build content pane");
        }
    }
    
    /**
     * Builds one row: 5-pixel gaps around the label, glue, then the control, fixed to w by
     * max(font height, 20). A 15-pixel font height gives a w by 20 control. The glue right-aligns
     * controls across rows. On error the returned row may be empty.
     */
    private ComponentPanel createRow (JComponent l, JComponent c, int w) {

        ComponentPanel  panel    = new ComponentPanel();

        try {
            FontMetrics     fm       = getFontMetrics (FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            Dimension       d        = new Dimension (w, Math.max(fm.getHeight(),20));
            
            // Equal minimum, maximum and preferred sizes keep BoxLayout from resizing the control.
            c.setMinimumSize        (d);
            c.setMaximumSize        (d);
            c.setPreferredSize      (d);
            panel.setLayout         (new BoxLayout(panel,BoxLayout.X_AXIS));
            panel.add               (Box.createHorizontalStrut(5));
            panel.add               (l);
            panel.add               (Box.createHorizontalStrut(5));
            panel.add               (Box.createHorizontalGlue());
            panel.add               (c);
            panel.add               (Box.createHorizontalStrut(5));
        }
        
        catch (Throwable t) {
            ErrorReporter.report (t, getClass(), "CVSFIXLoginInfoEditor - create horizontal panel");
        }

        return panel;
    }

    
    // validation

    @Override
    public boolean validateInput() {
        // Each failing check adds one line. All failures are shown together in an error popup and
        // false is returned; true means every check passed.
        StringBuffer sb = new StringBuffer();

        if (!AccountSettings.isValidSetting (AccountSettings.realmKey, realmField.getText())) {
            sb.append ("Invalid realm");
            sb.append ("\n");
        }
        if (!AccountSettings.isValidSetting (AccountSettings.usernameKey, userNameField.getText())) {
            sb.append ("Invalid username");
            sb.append ("\n");
        }
        if (!AccountSettings.isValidSetting (AccountSettings.hostKey, hostPanel.getPrimaryHost())) {
            sb.append ("Invalid primary host");
            sb.append ("\n");
        }
        // Ports are validated as text, so port 443 is checked as "443".
        if (!AccountSettings.isValidSetting (AccountSettings.portKey, "" + hostPanel.getPrimaryPort())) {
            sb.append ("Invalid primary port");
            sb.append ("\n");
        }
        // Called before the alternate host and port are read, so the checks below see whatever
        // state it leaves in the host pane.
        hostPanel.validateAlternateHostPort();
        if (!AccountSettings.isValidSetting (AccountSettings.altHostKey, hostPanel.getAlternateHost())) {
            sb.append ("Invalid alternate host");
            sb.append ("\n");
        }
        if (!AccountSettings.isValidSetting (AccountSettings.altPortKey, "" + hostPanel.getAlternatePort())) {
            sb.append ("Invalid alternate port");
            sb.append ("\n");
        }

        if (sb.length() > 0) {
            new MessageWindow (sb.toString(), MessageWindow.errorLevel).showPopupTitled (this, "Error", true);
            return false;
        }
        return true;
    }
    
    
    // get connection info

    @Override
    public AccountSettings getConnectionInfo() {
        // Writes every control and host-pane value into the shared settings and returns that same
        // object on each call.
        ServiceLocator  n    = ServiceLocator.getInstance();
        settings.setValue (AccountSettings.providerKey, sessionType);
        
        String username = userNameField.getText();
        String realm = realmField.getText();

        // A null or empty realm is replaced by the firm id from ServiceLocator. That value is then
        // also used for the Keycloak lookup and the firm fallback below.
        if(realm == null || realm.length() == 0) {
            realm = n.getFirmId();
        }
        settings.setString (AccountSettings.realmKey,    realm);
        settings.setString (AccountSettings.usernameKey, username);

        // Only in Keycloak mode is the provider looked up by realm and user name. When none is
        // found, kcProviderKey keeps whatever was copied in.
        if(AuthModeHolder.getInstance().getAuthMode() == AuthMode.KEYCLOAK) {
            TokenManager tokenManager = ProviderRegistry.getInstance().getProvider(realm, username);
            if(tokenManager != null)
                settings.setString(AccountSettings.kcProviderKey, tokenManager.getName());
        }

        // fall back to the realm when no firm is set

        String firm = settings.getString(AccountSettings.firmKey);
        if(firm == null || firm.length() == 0) {
            settings.setString(AccountSettings.firmKey, realm);
        }
        
        settings.setString(AccountSettings.hostKey,    hostPanel.getPrimaryHost());
        settings.setInt   (AccountSettings.portKey,    hostPanel.getPrimaryPort());
        settings.setString(AccountSettings.altHostKey, hostPanel.getAlternateHost());
        settings.setInt(AccountSettings.altPortKey, hostPanel.getAlternatePort());
        // The load-balancing mode is stored as its toString text.
        settings.setString (AccountSettings.connectionPointKey, hostPanel.getLoadBalancingMode().toString());
        // The encrypted box is saved under the SSL key, matching how buildContentPane loaded it.
        settings.setBoolean        (AccountSettings.useSslKey,          encryptedBox.isSelected());
        settings.setBoolean        (AccountSettings.useCompressionKey,  compressionBox.isSelected());
        settings.setBoolean        (AccountSettings.connectAtStartupKey, connectAtStartupBox.isSelected ());
        settings.setBoolean        (AccountSettings.connectThroughContingenciesAdapterKey, contingenciesBox.isSelected ());
        return settings;
    }

    
    // control state

    @Override
    public JComponent getComponent() {
        return this;
    }
    
    /**
     * Overridden so that enabling or disabling the panel reaches every input and the host pane.
     */
    @Override
    public void setEnabled (boolean enabled) {
        super.setEnabled (enabled);
        setFieldsEnabled (enabled);
    }
    
    private void setFieldsEnabled (boolean enabled) {
        realmField.setEnabled          (enabled);
        userNameField.setEnabled       (enabled);
        encryptedBox.setEnabled        (enabled);
        compressionBox.setEnabled      (enabled);
        hostPanel.setEnabled           (enabled);
        connectAtStartupBox.setEnabled (enabled);
        contingenciesBox.setEnabled    (enabled);
    }
}
