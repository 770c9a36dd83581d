/*
 * Builds and runs the login window, in which a user enters a user name, password and optional
 * verification code, picks where settings load from and a language, and then logs in or opens the
 * settings dialog. The constructor loads saved credentials, creates the input panels through the
 * injected factory, lays them out on a logo content pane, centres the frame and sets a fixed focus
 * order. Button clicks and key bindings both end up in performAction, which dispatches on a
 * command string. A successful login validates the fields, stores the encrypted credentials, hides
 * the frame and fires "Login" to the registered listeners. logout and showPage lock and unlock the
 * login button around a countdown that refreshLabels also reads.
 */
package CVS.login;

import CVS.AppIcons;
import CVS.CVSApplication;
import CVS.IconLoader;
import CVS.OperatingSystem;
import CVS.ProductConfig;
import CVS.auth2.JwtToken;
import CVS.auth2.ProviderRegistry;
import CVS.ComponentsV2.ComponentOrderFocusPolicy;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.buttons.ColoredButton;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.hub.testsettings.SettingsDialog;
import CVS.history.dropdown.ServerHistory;
import CVS.i18n.Messages;
import CVS.language.ui.LanguageSettings;
import CVS.quotes.ProxySettings;
import CVS.quotes.PasswordCipher;
import CVS.quotes.ServerAPI;
import CVS.quotes.ServerConfig2;
import CVS.settings.LoginFrameSettings;
import CVS.settings.LoginSettings;
import CVS.settings.OSSettings;
import CVS.settings.SettingsBundle;
import CVS.tabs.KeyBindings;
import CVS.tabs.KeyedActionListener;
import CVS.util.BrowserHelper;
import CVS.util.ErrorReporter;
import CVS.util.FlaggedBrowserDescriptor;
import CVS.util.ImageTools;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;
import CVS.workspace.AboutDialog;
import CVS.auth3.Environment;
import CVS.auth3.LoginCredentials;
import CVS.auth3.LoginFlowController;
import CVS.auth3.PasswordHashType;
import CVS.auth3.PasswordManager;
import CVS.auth3.login.LoginFormFrame;
import app.login.ui.LoginPanelFactory;
import app.login.ui.panel.LanguageSelectorPanel;
import app.login.ui.panel.LoadFromPanel;
import app.login.ui.panel.PasswordPanel;
import app.login.ui.panel.UsernamePanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Login frame with the input fields, the settings flow, the login listeners and the login-button
 * cooldown; it builds on LoginFrame3, which supplies the initialized flag and the controller
 * countdown.
 */
public class LoginFrame5 extends LoginFrame3 implements LoginFormFrame {

    /**
     * Default fixed size of the user name, password and code fields; resizeInputFields widens it
     * only when the password label plus its status glyph is wider than 220 px.
     */
    public static final Dimension INPUT_SIZE = new Dimension( 220, 20 );
    
    private final LoginPanelFactory componentFactory;
    UsernamePanel usernameField;
    PasswordPanel usernamePanel;
    private LoadFromPanel rememberPanel;
    JPanel pane;
    CVSCheckBox pwField;
    private KeyBindings keysActionsCollection;
    VerificationPane verificationField;
    private ColoredButton loginButton;
    private ColoredButton settingsButton;
    private LoginButtonListener buttonListener;
    private LoginWindowListener windowCloser;
    /**
     * KeyedActionListener instances notified by fireAction, in the order they were added.
     */
    private Vector loginListeners;
    /**
     * Set by the first markDisposed call so that later calls return before cleaning up again.
     */
    private boolean released;
    /**
     * Set while fireAction is running so that a nested fireAction call made by a listener is
     * ignored.
     */
    private boolean firingEvents = false;
    private ImageIcon logoImage;
    ImageIcon logo;
    Font labelFont;
    /**
     * Credentials loaded from storage at construction; performLogin updates and saves them, and
     * several getters read from them.
     */
    LoginCredentials credentials;
    private ComponentOrderFocusPolicy focusPolicy;
    VersionLink statusLabel;
    private Color buttonColor;
    /**
     * Average colour of the logo's bottom row; stays null unless the logo is taller than 150 px.
     */
    Color lastLineColor;
    private ComponentPanel middlePct;
    LanguageSelectorPanel languageChooser;

    /**
     * Each step is wrapped in one try block, so an exception reports the error and leaves the
     * frame partly built rather than escaping to the caller. initFields must run before the
     * content pane is laid out, because layoutContent adds the components it creates.
     */
    public LoginFrame5(LoginPanelFactory componentFactory)  {
        this.componentFactory = componentFactory;
        try {
            credentials = LoginCredentials.load();
            loginListeners = new Vector(1);
            keysActionsCollection = new KeyBindings();
            buttonListener = new LoginButtonListener( this );
            windowCloser = new LoginWindowListener( this );
            // Falls back from the "login_v2" icon to "login_v1" and then to a blank 400x400 white
            // icon, so the logo has a usable size for the height check and the layout.
            logoImage = IconLoader.loadIcon( "login_v2" );
            if ( logoImage == null ) {
                logoImage = IconLoader.loadIcon( "login_v1" );
            }
            if ( logoImage == null ) {
                logoImage = ImageTools.createIcon( 400, 400, Color.WHITE );
            }
            logo = logoImage;
            if ( logo.getIconHeight() > 150 ) {
                lastLineColor = determineLastLineColor();
            }
            labelFont = FontFactory.deriveFontBySize( FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN ), 12.0F );
            initFields();
            pane = createContentPane();
            setContentPane( pane );
            layoutContent();
            Rectangle screen = ScreenHelper.getInstance().getUsableBounds( getGraphicsConfiguration() );
            int width = pane.getPreferredSize().width;
            int height = pane.getPreferredSize().height;
            // Centres the frame in the usable screen area; the shift binds looser than the
            // subtraction, so a 1920 px wide screen and a 600 px wide pane give (1920 - 600) >> 1
            // = 660 plus the screen's x origin.
            setLocation( ( screen.width - width >> 1 ) + screen.x, ( screen.height - height >> 1 ) + screen.y );
            setResizable( false );
            List icons = AppIcons.getInstance().getImages();
            if ( icons != null && !icons.isEmpty() ) {
                setIconImages( icons );
            }
            addWindowListener( windowCloser );
            // The code pane starts visible only when two-factor is enabled in the login settings
            // and saveSettings last stored it as shown.
            boolean showTwoFactor = LoginSettings.getInstance().isTwoFactorEnabled() && LoginFrameSettings.getInstance().isShowTwoFactor();
            verificationField.setVisible( showTwoFactor );
            // Tab order is user name, password, the code field only when it is shown, the two
            // load-from radios, then login and settings; updateFocusTraversal later inserts or
            // removes the code field.
            focusPolicy = new ComponentOrderFocusPolicy();
            focusPolicy.addComponent( usernameField.getUsernameField() );
            focusPolicy.addComponent( usernamePanel.getPasswordField() );
            if ( showTwoFactor ) {
                focusPolicy.addComponent( verificationField.getCodeField() );
            }
            focusPolicy.addComponent( rememberPanel.getLocalRadio() );
            focusPolicy.addComponent( rememberPanel.getServerRadio() );
            focusPolicy.addComponent( loginButton );
            focusPolicy.addComponent( settingsButton );
            setFocusTraversalPolicy( focusPolicy );
        }  catch ( Throwable error ) {
            ErrorReporter.report( error, getClass(), "Login v2 - create the frame" );
        }
    }

    /**
     * Releases each child panel, detaches the shared button and window listeners and clears the
     * focus order, then disposes the frame even when cleanup throws. The released guard makes
     * repeated calls do nothing.
     */
    @Override
    public void markDisposed() {
        if ( released ) {
            return;
        }
        released = true;
        try {
            usernameField.destroy();
            usernamePanel.destroy();
            languageChooser.destroy();
            rememberPanel.destroy();
            verificationField.release();
            loginButton.removeActionListener( buttonListener );
            settingsButton.removeActionListener( buttonListener );
            removeWindowListener( windowCloser );
            focusPolicy.clear();
        }  catch ( Throwable error ) {
            ErrorReporter.report( error, getClass(), "Login v2 - release the frame" );
        }
        dispose();
    }

    /**
     * Creates every input component, with buttonListener shared as the action target so that
     * clicks are routed to performAction. Captions come from the "General" message bundle. The
     * provider registry is reset before any panel is created.
     */
    private void initFields() {
        try {
            ProviderRegistry.getInstance().reset();
            usernameField = componentFactory.createUsernamePanel( buttonListener );
            usernamePanel = componentFactory.createPasswordPanel( buttonListener, new LoginTexts(this), buttonListener );
            // The names "Login" and "Settings" given to the buttons match commands that
            // performAction handles.
            loginButton = new ColoredButton( "Login" );
            loginButton.addActionListener( buttonListener );
            String label = Messages.getMessage( "General", "id_settings_login" );
            loginButton.setCaption( label );
            // The accent colour is sampled from the pixel at (13, 0) of the "Languages" icon; when
            // no colour comes back, both buttons keep their default colours.
            buttonColor = ImageTools.getPixelColor( IconLoader.loadIcon( "Languages" ), 13, 0 );
            settingsButton = new ColoredButton( "Settings", IconLoader.loadIcon( "Order Entry Preferences" ) );
            settingsButton.setBorderColor( buttonColor );
            settingsButton.addActionListener( buttonListener );
            label = Messages.getMessage( "General", "id_settings_settings" );
            settingsButton.setCaption( label );
            if ( buttonColor != null ) {
                loginButton.setColors( buttonColor, getBackground() );
                settingsButton.setColors( Color.WHITE, buttonColor );
            }
            // The server option of the load-from panel is offered in server-settings builds, or
            // when the saved credentials already load settings from the server.
            boolean showServerOptions = ProductConfig.isServerSettingsBuild() || credentials.isLoadSettingsFromServer();
            rememberPanel = componentFactory.createLoadFromPanel( new LoginKeyListener(this), showServerOptions, true );
            pwField = new CVSCheckBox( "pass_check", Messages.getMessage( "General", "id_settings_remember_my_password" ), false );
            languageChooser = componentFactory.createLanguagePanel( new LoginLanguageListener(this), buttonListener );
            verificationField = new VerificationPane( new LoginLabels(this) );
            statusLabel = new VersionLink();
            // Applies the 12 pt plain font to every component created above, so it has to come
            // after all of them exist.
            applyFont( labelFont );
        }  catch ( Throwable error ) {
            ErrorReporter.report( error, getClass(), " Login Frame v2 - init()" );
        }
    }

    /**
     * The content pane is a LogoPanel2 given this frame; it is made non-opaque so the panels
     * stacked on it do not fill its background.
     */
    private JPanel createContentPane() {
        LogoPanel2 pane = new LogoPanel2( this );
        pane.setOpaque( false );
        pane.setVisible( true );
        return pane;
    }

    /**
     * Places the fields in a grid. Column 2 holds, from row 0 to row 4, user name, password,
     * verification code, the remember-password panel and the load-from panel, with the first row
     * pushed down by 50 px. The south-west panel sits at row 5 spanning two rows, and the login
     * button sits at column 3, row 6, anchored south-east. The constraints object is reused, so
     * every value set for one add carries over to the next unless it is changed.
     */
    private void layoutContent() {
        try {
            middlePct = new ComponentPanel();
            middlePct.setLayout( new GridBagLayout() );
            GridBagConstraints constraints = new GridBagConstraints();
            ComponentPanel checkPanel = createRememberPanel();
            ComponentPanel statusPanel = createSouthWestPanel();
            constraints.gridy = 5;
            constraints.gridheight = 2;
            middlePct.add( statusPanel, constraints );
            constraints.insets = new Insets( 50, 15, 0, 0 );
            constraints.gridwidth = 2;
            constraints.gridheight = 1;
            constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.gridx = 2;
            constraints.gridy = 0;
            middlePct.add( usernameField, constraints );
            constraints.insets = new Insets( 20, 15, 0, 0 );
            constraints.gridy = 1;
            middlePct.add( usernamePanel, constraints );
            constraints.gridy = 2;
            middlePct.add( verificationField, constraints );
            constraints.gridy = 3;
            constraints.insets = new Insets( 0, 0, 0, 0 );
            constraints.anchor = GridBagConstraints.NORTH;
            middlePct.add( checkPanel, constraints );
            constraints.gridy = 4;
            constraints.insets = new Insets( 30, 15, 0, 0 );
            constraints.anchor = GridBagConstraints.NORTHWEST;
            middlePct.add( rememberPanel, constraints );
            constraints.insets = new Insets( 20, 0, 0, 0 );
            constraints.anchor = GridBagConstraints.SOUTHEAST;
            constraints.gridx = 3;
            constraints.gridy = 6;
            constraints.gridwidth = 1;
            middlePct.add( loginButton, constraints );
            applyLinuxBorders();
            // Fixes the code field at the default size first; resizeInputFields may widen it a few
            // lines further down.
            verificationField.getCodeField().setPreferredSize( INPUT_SIZE );
            verificationField.getCodeField().setMinimumSize( INPUT_SIZE );
            verificationField.getCodeField().setMaximumSize( INPUT_SIZE );
            middlePct.setBorder( new EmptyBorder( 0, 25, 25, 25 ) );
            pane.setLayout( new BoxLayout( pane, BoxLayout.Y_AXIS ) );
            pane.add( middlePct );
            // Buttons and fields are sized before repackFrame so that pack measures the final
            // preferred sizes.
            resizeButtons();
            resizeInputFields();
            repackFrame();
            middlePct.setOpaque( false );
            statusLabel.setOpaque( false );
            verificationField.setOpaque( false );
            checkPanel.setOpaque( false );
        }  catch ( Throwable error ) {
            ErrorReporter.report( error, getClass(), "Login v2 - build the content pane" );
        }
    }

    /**
     * Groups the language chooser, which spans two rows on the left, with the version link above
     * the settings button on the right; both columns get weight 1.0 so spare width is shared
     * between them.
     */
    private ComponentPanel createSouthWestPanel() {
        ComponentPanel panel = new ComponentPanel();
        try {
            panel.setLayout( new GridBagLayout() );
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.insets = new Insets( 3, 0, 0, 15 );
            constraints.anchor = GridBagConstraints.WEST;
            constraints.weightx = 1.0;
            constraints.gridheight = 2;
            panel.add( languageChooser, constraints );
            constraints.gridheight = 1;
            constraints.anchor = GridBagConstraints.EAST;
            constraints.weightx = 1.0;
            constraints.gridy = 0;
            constraints.gridx = 1;
            panel.add( statusLabel, constraints );
            constraints.gridx = 1;
            constraints.gridy = 1;
            panel.add( settingsButton, constraints );
            panel.setOpaque( false );
        }  catch ( Throwable error ) {
            ErrorReporter.report( error, getClass(), "Login v2 - build south west panel" );
        }
        return panel;
    }

    /**
     * The remember-password box is shown only when isEclipseBuild is true. Otherwise it is
     * unselected and hidden and the panel height is set to 0, so performLogin always saves the
     * remember flag as false.
     */
    private ComponentPanel createRememberPanel() {
        ComponentPanel checkPanel = new ComponentPanel();
        try {
            pwField.setFont( FontFactory.deriveFontBySize( labelFont, 11.0F ) );
            if ( LoginSettings.getInstance().isEclipseBuild() ) {
                checkPanel.setLayout( new BoxLayout( checkPanel, BoxLayout.X_AXIS ) );
                checkPanel.add( pwField );
            }  else {
                pwField.setSelected( false );
                pwField.setVisible( false );
                checkPanel.setHeight2( 0 );
            }
            pwField.setOpaque( false );
        }  catch ( Throwable error ) {
            ErrorReporter.report( error, getClass(), "Login v2 - create remember password panel" );
        }
        return checkPanel;
    }

    /**
     * Single dispatcher for button, key-binding and panel commands. An unknown command does
     * nothing, and any failure is reported together with the command string.
     */
    void performAction(String cmd) {
        try {
            if ( cmd.equals("Settings") ) {
                // Gathers the host, futures and DOM server configs and the HTTP and SOCKS proxy
                // settings into one bundle for the dialog; the futures and DOM configs may be null
                // and are then skipped when saving.
                ServerAPI serverAPI = ServerAPI.getInstance();
                ServerConfig2 sc = serverAPI.getHostConfig();
                ServerConfig2 sc2 = serverAPI.getQuoteHandler().getFutures().getDomListener();
                ServerConfig2 sc3 = serverAPI.getDomHandler().getServerConfig();
                ProxySettings proxySettings = ProxySettings.load();
                CVS.connection.ProxySettings socksSettings = CVS.connection.ProxySettings.load();
                // Captured before the dialog opens so that updateTwoFactorVisibility can compare
                // the old and new setting afterwards.
                boolean prevTwoFactorEnabled = LoginSettings.getInstance().isTwoFactorEnabled();
                sc.load();
                Font usedFont = labelFont != null ? labelFont.deriveFont( FontFactory.getInstance().resolveDefaultSize() * 1.0F ) : FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN );
                Environment env = LoginFlowController.getInstance().getEnvironment();
                OSSettings sso = OSSettings.forCurrentOs();
                SettingsBundle bundle = new SettingsBundle( env, sc, sc2, sc3, proxySettings, socksSettings, sso );
                SettingsDialog dialog = new SettingsDialog( bundle );
                dialog.applyFont( usedFont );
                dialog.show( this, true );
                Environment newSetting = null;
                // Copies and saves the edited configs and proxies only when the dialog was
                // confirmed; cancelling leaves everything as loaded, although the socket is
                // reconnected in both cases.
                if ( dialog.isConfirmed() ) {
                    sc.copyFrom( dialog.getMainServerConfig() );
                    sc.save();
                    if ( sc2 != null ) {
                        sc2.copyFrom( dialog.getDefaultServerConfig() );
                        sc2.save();
                    }
                    if ( sc3 != null ) {
                        sc3.copyFrom( dialog.getActiveServerConfig() );
                        sc3.save();
                    }
                    ServerHistory.getInstance().loadEntries( sc, sc3 );
                    ProxySettings.save( dialog.getHttpProxyConfig() );
                    CVS.connection.ProxySettings.save( dialog.getSocksProxyConfig() );
                    updateTwoFactorVisibility( prevTwoFactorEnabled, LoginSettings.getInstance().isTwoFactorEnabled() );
                    if ( sso != null ) {
                        sso.update( dialog.getSsoConfig() );
                        sso.saveToFile();
                    }
                    // Resets the label font to 12 pt default plain, which also discards the
                    // default-size variant used for the dialog.
                    labelFont = FontFactory.deriveFontBySize( FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN ), 12.0F );
                    applyFont( labelFont );
                    newSetting = dialog.getEnvironment();
                }
                dialog.destroy();
                ServerAPI.getInstance().connectSocket();
                focusField();
                // The new environment is applied last, after the dialog is destroyed and focus is
                // restored, and only when the dialog was confirmed.
                if ( newSetting != null ) {
                    LoginFlowController.getInstance().setEnvironment( newSetting );
                }
            }  else if ( cmd.equals("Exit") ) {
                fireAction( "Exit" );
                CVSApplication.exitProcess( 0 );
            }  else if ( cmd.equals("Login") ) {
                // Ignored while initialized is false, which logout sets until showPage(0) clears
                // it, so Enter or Alt+L cannot start a second login during the cooldown.
                if ( initialized ) {
                    performLogin();
                }
            }  else if ( cmd.equals("about") ) {
                new AboutDialog().show( this, false );
                focusField();
            }  else if ( cmd.equals("Languages") ) {
                LanguageSettings settings = new LanguageSettings();
                settings.show( this, Messages.getMessage( "General", "Languages" ), true );
                if ( settings.isLanguageChangeApplied() ) {
                    languageChooser.reloadLanguages();
                }
                settings.release();
                focusField();
            }  else if ( cmd.equals("Reset Password") ) {
                FlaggedBrowserDescriptor resetPassword = new FlaggedBrowserDescriptor();
                resetPassword.setUrlString( "https://www.account-portal.example/password" );
                BrowserHelper.openOsBrowser( resetPassword );
            }  else if ( cmd.equals("2FA") ) {
                // Packing before and after the toggle lets the frame grow or shrink to match
                // whether the code pane is shown.
                repackFrame();
                verificationField.setVisible( !verificationField.isVisible() );
                repackFrame();
                updateFocusTraversal();
                focusField();
            }
        }  catch ( Throwable error ) {
            ErrorReporter.report( error, getClass(), "Login v2 - action performed: " + cmd );
        }
    }

    /**
     * Acts only on a change of the setting: false to true shows the code pane and true to false
     * hides it. An unchanged setting leaves a pane that the user toggled with "2FA" as it is.
     */
    private void updateTwoFactorVisibility(boolean prevTwoFactorEnabled, boolean twoFactorEnabled) {
        try {
            if ( twoFactorEnabled ) {
                if ( !prevTwoFactorEnabled ) {
                    usernamePanel.setTwoFactorEnabled( true );
                    verificationField.setVisible( true );
                    updateFocusTraversal();
                    repackFrame();
                }
            }  else if ( prevTwoFactorEnabled ) {
                usernamePanel.setTwoFactorEnabled( false );
                verificationField.setVisible( false );
                updateFocusTraversal();
                repackFrame();
            }
        }  catch ( Throwable error ) {
            ErrorReporter.report( error, getClass(), "Login v2 - update 2FA availability" );
        }
    }

     /**
      * Moves focus to the first field still to fill: an empty user name, then an empty password,
      * then a shown code field whose code is invalid or empty. When all are filled, focus stays
      * where it is. Nothing happens if either input component is missing.
      */
     final void focusField() {
        if ( usernameField.getUsernameField() == null || usernamePanel.getPasswordField() == null ) {
            return;
        }
        try {
            String username = usernameField.getUsername();
            String password = usernamePanel.getSecurePassword();
            if ( username == null || username.length() == 0 ) {
                usernameField.focusUsername();
            }  else if ( password == null || password.length() == 0 ) {
                usernamePanel.focusPassword();
            }  else if ( verificationField != null && verificationField.isVisible() && ( !verificationField.isCodeValid() || verificationField.isCodeEmpty() ) ) {
                verificationField.focusCodeField();
            }
        }  catch ( Throwable error ) {
            ErrorReporter.report( error, getClass(), "Login v2 - Selecting the focused field" );
        }
    }

    /**
     * Checks run in order and stop at the first problem, showing a modal error and focusing the
     * field at fault: empty user name, invalid code format, a placeholder password saved under
     * another hash type, then an empty password.
     */
    private void performLogin() {
        try {
            String username = usernameField.getUsername();
            if ( username.isEmpty() ) {
                MessageWindow message = new MessageWindow( Messages.getMessage( "General", "id_login_no_username" ), MessageWindow.errorLevel );
                message.show( this, Messages.getMessage( "General", "id_login" ), true );
                message.releaseResources();
                usernameField.focusUsername();
                return;
            }
            if ( !verificationField.isCodeValid() ) {
                MessageWindow message = new MessageWindow( Messages.getMessage( "General", "id_login_invalid_code_format" ), MessageWindow.errorLevel );
                message.show( this, Messages.getMessage( "General", "id_login" ), true );
                message.releaseResources();
                verificationField.focusCodeField();
                return;
            }
            PasswordHashType hashType = PasswordManager.getInstance().getPasswordType();
            // The masked placeholder stands for the stored password
            if ( hashType != credentials.getPasswordType() && usernamePanel.getSecurePassword().equals( "***********" ) ) {
                MessageWindow message = new MessageWindow( Messages.getMessage( "General", "id_login_no_password" ), MessageWindow.errorLevel );
                message.show( this, Messages.getMessage( "General", "id_login" ), true );
                message.releaseResources();
                usernamePanel.focusPassword();
                return;
            }
            String password = usernamePanel.getSecurePassword();
            if ( password.isEmpty() ) {
                MessageWindow message = new MessageWindow( Messages.getMessage( "General", "id_login_no_password" ), MessageWindow.errorLevel );
                message.show( this, Messages.getMessage( "General", "id_login" ), true );
                message.releaseResources();
                usernamePanel.focusPassword();
                return;
            }
            // Hiding first triggers saveSettings and disables both buttons through setVisible
            // before the credentials are written.
            setVisible( false );
            String encryptedPw;
            // For the placeholder, the already encrypted stored password is kept; a typed password
            // is encrypted with the current hash type and user name.
            if ( password.equals( "***********" ) ) {
                PasswordCipher.getInstance().encryptPassword( username, null );
                encryptedPw = credentials.getPassword();
            }  else {
                PasswordCipher.getInstance().encryptPassword( username, password );
                encryptedPw = PasswordManager.getInstance().encryptPassword( password, username, hashType );
            }
            // Saves the remember-password choice and whether settings load from the server, both
            // taken from the form, together with the credentials.
            credentials.update( hashType, username, encryptedPw, pwField.isSelected(), rememberPanel.getServerRadio().isSelected() );
            LoginCredentials.save( credentials );
            FontFactory.getInstance().loadFontMappings();
            UIManager.put( "ToolTip.font", FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN ) );
            // Listeners are told "Login" only after the credentials are saved and the fonts are
            // reloaded.
            fireAction( "Login" );
        }  catch ( Throwable error ) {
            ErrorReporter.report( error, getClass(), "Login v2 - perform login" );
        }
    }

    /**
     * Binds the key on the content pane so it fires while focus is anywhere inside the window, and
     * routes the command through buttonListener to performAction.
     */
    private void registerKeyAction(int fMapping, int fState, String pCmd) {
        try {
            keysActionsCollection.bind( pane, pCmd, fMapping, fState, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, buttonListener );
        }  catch ( Throwable error ) {
            ErrorReporter.report( error, getClass(), "Login v2 - register keyboard action: " + pCmd );
        }
    }

     /**
      * Escape and Alt+X both map to "Exit"; the other keys map to the commands of the same name in
      * performAction.
      */
     final void registerKeyActions() {
        registerKeyAction( KeyEvent.VK_ESCAPE, 0, "Exit" );
        registerKeyAction( KeyEvent.VK_X, KeyEvent.ALT_MASK, "Exit" );
        registerKeyAction( KeyEvent.VK_L, KeyEvent.ALT_MASK, "Login" );
        registerKeyAction( KeyEvent.VK_S, KeyEvent.ALT_MASK, "Settings" );
        registerKeyAction( KeyEvent.VK_SLASH, KeyEvent.CTRL_MASK, "about" );
    }

     final void unregisterKeyActions() {
        try {
            keysActionsCollection.unbindAll( pane );
        }  catch ( Throwable error ) {
            ErrorReporter.report( error, getClass(), "Login v2 - unregister keyboard actions" );
        }
    }

    /**
     * Always true for a licensed feature; otherwise it follows the server radio of the load-from
     * panel.
     */
    @Override
    public boolean isSessionActive() {
        if ( ProductConfig.isLicensedFeature() ) {
            return true;
        }
        return rememberPanel.getServerRadio().isSelected();
    }

    /**
     * Returns the user name stored in the credentials, trimmed, not the live field text that
     * getUsernameText returns.
     */
    @Override
    public String getProductName() {
        return credentials.getUserName().trim();
    }

     final String getUsernameText() {
        return usernameField.getUsername();
    }

    /**
     * Returns the stored encrypted password, trimmed.
     */
    @Override
    public String getVersionText() {
        return credentials.getPassword().trim();
    }

    @Override
    public PasswordHashType getSettings() {
        return credentials.getPasswordType();
    }

    /**
     * Returns the code currently typed into the verification pane.
     */
    @Override
    public String getHelpUrl() {
        return verificationField.getCode();
    }

    @Override
    public String getSubtitle() {
        return credentials.getFirmId().trim();
    }

    @Override
    public void addListener(KeyedActionListener listener) {
        loginListeners.addElement( listener );
    }

    @Override
    public void removeListener(KeyedActionListener listener) {
        loginListeners.removeElement( listener );
    }

    /**
     * Each listener is called in list order, and an exception from one is reported without
     * stopping the rest. The firingEvents flag drops a nested call made during dispatch, so a
     * listener that triggers another command does not re-enter the loop.
     */
    private void fireAction(String cmd) {
        if ( firingEvents ) {
            return;
        }
        firingEvents = true;
        for (int pos = 0; pos < loginListeners.size(); ++pos) {
            KeyedActionListener listener = (KeyedActionListener)loginListeners.elementAt( pos );
            try {
                listener.actionPerformed( cmd );
            }  catch ( Exception ex ) {
                ErrorReporter.report( ex, getClass(), "Login/CVSLoginFrame v2 - actionPerformed" );
            }
        }
        firingEvents = false;
    }

    /**
     * Hiding saves the frame bounds and code-pane visibility first and disables both buttons, so a
     * hidden frame cannot take clicks. Showing re-enables them and brings the frame to the front;
     * in both cases the frame is repacked.
     */
    @Override
    public void setVisible(boolean isVisible) {
        try {
            if ( !isVisible ) {
                saveSettings();
            }
            loginButton.setEnabled( isVisible );
            settingsButton.setEnabled( isVisible );
            super.setVisible( isVisible );
            if ( isVisible ) {
                toFront();
            }
            repackFrame();
        }  catch ( Throwable error ) {
            ErrorReporter.report( error, getClass(), "Login v2 - change frame visibility: " + isVisible );
        }
    }

    /**
     * Forces the code pane visible, puts the code field back into the tab order and repacks, then
     * queues a RefreshTask on the Swing event thread to run after the current event.
     */
    @Override
    public void reset() {
        try {
            verificationField.setVisible( true );
            updateFocusTraversal();
            repackFrame();
            SwingUtils.invokeLater( new RefreshTask( this ) );
        }  catch ( Throwable error ) {
            ErrorReporter.report( error, getClass(), "Login v2 - show 2FA verification pane" );
        }
    }

    /**
     * Only on Linux do the three input fields get a border in a grid colour computed from each
     * field's background.
     */
    private void applyLinuxBorders() {
        if ( OperatingSystem.detect() != OperatingSystem.LINUX ) {
            return;
        }
        try {
            applyFieldBorder( usernameField.getUsernameField() );
            applyFieldBorder( usernamePanel.getPasswordField() );
            applyFieldBorder( verificationField.getCodeField() );
        }  catch ( Throwable error ) {
            ErrorReporter.report( error, getClass() );
        }
    }

    private void applyFieldBorder(JComponent field) {
        Color borderColor = ThemeColors.computeGridColor( field.getBackground() );
        field.setBorder( createBorder( borderColor ) );
    }

    /**
     * Pairs a rounded line border of width 0 with 6 px of left and right padding, so the text is
     * inset from both edges.
     */
    private Border createBorder(Color color) {
        return BorderFactory.createCompoundBorder( 
                BorderFactory.createLineBorder( color, 0, true ), 
                BorderFactory.createEmptyBorder( 0, 6, 0, 6 ) );
    }

    /**
     * Keeps the tab order in step with the code pane: when the pane is shown, the code field goes
     * right after the password field; when it is hidden, it is removed. The null checks allow this
     * to be called before the focus policy exists.
     */
    private void updateFocusTraversal() {
        if ( focusPolicy == null || verificationField == null || verificationField.getCodeField() == null ) {
            return;
        }
        TwoFactorField codeField = verificationField.getCodeField();
        if ( verificationField.isVisible() ) {
            focusPolicy.insertAfter( usernamePanel.getPasswordField(), codeField );
        }  else {
            focusPolicy.removeComponent( codeField );
        }
    }

    /**
     * Reloads every caption in the current language. The button and field sizes are recomputed
     * afterwards because they depend on the caption widths.
     */
    final void refreshLabels() {
        try {
            applyFont( labelFont );
            usernameField.setLabelText( CVS.i18n.Messages.getMessage( "General", "id_settings_username" ) );
            usernamePanel.setLabelText( CVS.i18n.Messages.getMessage( "General", "id_settings_password" ) );
            languageChooser.setLabelText( CVS.i18n.Messages.getMessage( "General", "id_settings_language" ) );
            pwField.setText( CVS.i18n.Messages.getMessage( "General", "id_settings_remember_my_password" ) );
            usernamePanel.refreshStatus();
            rememberPanel.refreshLabels();
            String label = Messages.getMessage( "General", "id_settings_login" );
            // During a cooldown the remaining seconds are appended, so 5 seconds left gives the
            // login caption followed by " (5)"; at 0 the plain caption is used.
            if ( controller != null ) {
                int secondsLeft = controller.getRemaining();
                if ( secondsLeft != 0 ) {
                    label = label + " (" + secondsLeft + ")";
                }
            }
            loginButton.setCaption( label );
            settingsButton.setCaption( Messages.getMessage( "General", "id_settings_settings" ) );
            verificationField.setLabelText( Messages.getMessage( "General", "id_login_verification" ) + " : " );
            statusLabel.fireActions();
            resizeButtons();
            resizeInputFields();
            setTitle( LoginFrameSettings.getInstance().getSettingsKey() );
            repackFrame();
        }  catch ( Throwable error ) {
            ErrorReporter.report( error, getClass(), "Login v2 - update the labeld" );
        }
    }

     /**
      * Invalidating before pack makes pack use the current preferred sizes after fields were
      * shown, hidden or resized.
      */
     final void repackFrame() {
        try {
            invalidate();
            pack();
            repaint();
        }  catch ( Throwable error ) {
            ErrorReporter.report( error, getClass(), "Login v2 - update the frame size" );
        }
    }

    /**
     * Gives both buttons the same size: the widest caption plus 20 px, with a minimum of 120 and a
     * height of 25. Captions of 70 px and 85 px give 105, raised to 120; a 130 px caption gives
     * 150.
     */
    private void resizeButtons() {
        try {
            HashSet<String> labels = new HashSet<String>();
            labels.add( loginButton.getCaption() );
            labels.add( settingsButton.getCaption() );
            int maxLabelWidth = 0;
            FontMetrics metrics = FallbackFont.getMetrics( labelFont );
            for ( String label : labels ) {
                if ( metrics.stringWidth( label ) <= maxLabelWidth ) continue;
                maxLabelWidth = metrics.stringWidth( label );
            }
            maxLabelWidth += 20;
            maxLabelWidth = Math.max( maxLabelWidth, 120 );
            loginButton.setButtonSize( maxLabelWidth, 25 );
            settingsButton.setButtonSize( maxLabelWidth, 25 );
        }  catch ( Throwable error ) {
            ErrorReporter.report( error, getClass(), "Login v2 - update button size" );
        }
    }

    /**
     * Sizes all three input fields from the password label width plus the status glyph width. When
     * the sum exceeds 220 it is enlarged by 10% and truncated, so 200 + 40 = 240 becomes 264 x 20;
     * otherwise INPUT_SIZE is used.
     */
    private void resizeInputFields() {
        try {
            int warnGlyphWidth = usernamePanel.getStatusWidth();
            String label = usernamePanel.getLabelText();
            int labelWidth = getFontMetrics( labelFont ).stringWidth( label );
            int requestedWidth = labelWidth + warnGlyphWidth;
            Dimension inputSize = requestedWidth > INPUT_SIZE.width ? new Dimension( (int)( requestedWidth + (double)requestedWidth * 0.1 ), INPUT_SIZE.height ) : INPUT_SIZE;
            usernameField.getUsernameField().setFixedSize( inputSize );
            usernamePanel.getPasswordField().setFixedSize( inputSize );
            verificationField.getCodeField().setPreferredSize( inputSize );
            verificationField.getCodeField().setMaximumSize( inputSize );
            verificationField.getCodeField().setMinimumSize( inputSize );
        }  catch ( Throwable error ) {
            ErrorReporter.report( error, getClass(), "Login v2 - update Input Field Size" );
        }
    }

    /**
     * The remember-password box alone uses an 11 pt variant of the given font; every other
     * component gets the font as passed.
     */
    private void applyFont(Font font) {
        try {
            usernameField.setFont( font );
            usernamePanel.setFont( font );
            rememberPanel.setFont( font );
            pwField.setFont( FontFactory.deriveFontBySize( font, 11.0F ) );
            languageChooser.setFont( font );
            loginButton.setFont( font );
            settingsButton.setFont( font );
            verificationField.setFont( font );
            statusLabel.setFont( font );
        }  catch ( Throwable error ) {
            ErrorReporter.report( error, getClass(), "Login v2 - update the labels font" );
        }
    }

    /**
     * Stores the frame bounds and whether the code pane is shown; the constructor reads the latter
     * back to decide the pane's initial visibility.
     */
    private void saveSettings() {
        try {
            LoginFrameSettings settings = LoginFrameSettings.getInstance();
            settings.setBounds( getBounds() );
            settings.setShowTwoFactor( verificationField.isVisible() );
            settings.saveSettings();
        }  catch ( Throwable error ) {
            ErrorReporter.report( error, getClass(), "Login v2 - save settings" );
        }
    }

    /**
     * Averages the colour of the logo's bottom row. With w = width - 1, the loop reads x from w
     * down to 1 and divides by w, so a 400 px wide logo averages 399 pixels and leaves out column
     * 0. Returns null if sampling fails.
     */
    private Color determineLastLineColor() {
        Color color = null;
        try {
            int w = logoImage.getIconWidth() - 1;
            int h = logoImage.getIconHeight() - 1;
            float red = 0.0f;
            float green = 0.0f;
            float blue = 0.0f;
            for ( int n1 = 0; n1 < w; ++n1 ) {
                Color pc = ImageTools.getPixelColor( logoImage, w - n1, h );
                red += (float)pc.getRed();
                green += (float)pc.getGreen();
                blue += (float)pc.getBlue();
            }
            color = new Color( (int)( red / (float)w ), (int)( green / (float)w ), (int)( blue / (float)w ) );
        }  catch ( Throwable error ) {
            ErrorReporter.report( error, getClass(), "Login v2 - determineLastLinePixelColor()" );
        }
        return color;
    }

    /**
     * Starts the login cooldown: it clears initialized, disables the login button and attaches a
     * new CountdownTimer as a repeating task with no initial delay and a 1000 ms period. It does
     * nothing before the button exists.
     */
    @Override
    public void logout() {
        if ( loginButton == null ) {
            return;
        }
        try {
            initialized = false;
            loginButton.setEnabled( false );
            controller = new CountdownTimer( this );
            TimerRegistry.getInstance().getDefaultGroup().attachRepeating( controller, 0L, 1000L );
        }  catch ( Throwable error ) {
            ErrorReporter.report( error, getClass(), "Start cooldown between login actions task" );
        }
    }

    /**
     * A zero value ends the cooldown by releasing the controller, restoring the plain caption,
     * re-enabling the button and setting initialized; any other value is shown in parentheses
     * after the caption.
     */
    @Override
    public void showPage(int pg) {
        if ( loginButton == null ) {
            return;
        }
        String label = Messages.getMessage( "General", "id_settings_login" );
        if ( pg == 0 ) {
            releaseController();
            loginButton.setCaption( label );
            loginButton.setEnabled( true );
            initialized = true;
        }  else {
            loginButton.setCaption( label + " (" + pg + ")" );
        }
    }

    /**
     * No license token is provided by this frame; callers receive null.
     */
    @Override
    public JwtToken getLicenseInfo() {
        return null;
    }

}
