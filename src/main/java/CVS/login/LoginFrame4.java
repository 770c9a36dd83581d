/*
 * Builds and runs the login window: a logo band above a form with user name, password, an optional
 * verification code, a language choice, a choice of where settings load from, and Login, Settings
 * and Exit buttons. The constructor loads the saved credentials, makes one entry per language,
 * assembles the content pane and then sets size, icons and focus order. Buttons, shortcuts and
 * icon buttons all send command strings to performAction. A login checks the fields, encrypts and
 * saves the credentials, hides the frame and notifies the registered listeners with "Login". A
 * language change comes back through putObject, which relabels and resizes the frame, and logout
 * with showPage runs a countdown that keeps Login disabled.
 */
package CVS.login;

import CVS.AppIcons;
import CVS.AppVersion;
import CVS.CVSApplication;
import CVS.IconLoader;
import CVS.Language;
import CVS.OperatingSystem;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentOrderFocusPolicy;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.PasswordField;
import CVS.ComponentsV2.listener.ValueListener;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.auth2.ProviderRegistry;
import CVS.auth2.JwtToken;
import CVS.tabs.CommandListener;
import CVS.tabs.KeyBindings;
import CVS.tabs.KeyedActionListener;
import CVS.tabs.SimpleCommandButton;
import CVS.workspace.AboutDialog;
import CVS.i18n.Messages;
import CVS.auth3.Environment;
import CVS.auth3.LoginCredentials;
import CVS.auth3.LoginFlowController;
import CVS.auth3.PasswordHashType;
import CVS.auth3.PasswordManager;
import CVS.auth3.login.LoginFormFrame;
import CVS.language.ui.LanguageSettings;
import CVS.hub.testsettings.SettingsDialog;
import CVS.settings.LoginFrameSettings;
import CVS.settings.LoginSettings;
import CVS.settings.OSSettings;
import CVS.settings.SettingsBundle;
import CVS.quotes.PasswordCipher;
import CVS.quotes.ProxySettings;
import CVS.quotes.ServerConfig2;
import CVS.quotes.ServiceLocator;
import CVS.history.dropdown.ServerHistory;
import CVS.util.BrowserHelper;
import CVS.util.ErrorReporter;
import CVS.util.FlaggedBrowserDescriptor;
import CVS.util.ImageTools;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * The initialized flag and the controller field are assigned here but not declared here, so they
 * come from the superclass chain. Login is refused while initialized is false, and refreshLabels
 * reads the controller's remaining seconds.
 */
public class LoginFrame4 extends LoginFrame3 implements ValueListener, LoginFormFrame {

    private JPanel mainPanel;
    private JPanel buttonPanel;
    JTextField usernameField;
    PasswordField passwordField;
    CVSCheckBox rememberPasswordBox;
    private JLabel loadFromLabel;
    private RadioButton serverRadio;
    private RadioButton localRadio;
    private KeyBindings keyBindings;
    TextComboBox languageCombo;
    private JLabel usernameLabel;
    private JLabel passwordLabel;
    private JLabel languageLabel;
    /**
     * Whether this pane is visible decides three things: if the code field is in the focus order,
     * if resizeFrame adds 20 px of height, and what saveSettings stores as the show-two-factor
     * flag.
     */
    VerificationPane twoFactorPanel;
    private IconButton languageOption;
    private IconButton twoFactorOption;
    private SimpleCommandButton loginButton;
    private SimpleCommandButton settingsButton;
    private SimpleCommandButton exitButton;
    private LoginKeyListener keyListener;
    private LoginButtonListener actionListener;
    private LoginWindowListener windowListener;
    /**
     * Holds KeyedActionListener objects, which notifyListeners calls in the order they were added.
     */
    private Vector listeners;
    /**
     * While false, putObject ignores language selections. reloadLanguages clears it while it
     * empties and refills the combo, so the changes in between do not switch the language.
     */
    private boolean languageEventsEnabled;
    /**
     * Holds the combo's selected index as read at each language change, and -1 until the first
     * one.
     */
    int previousLanguageIndex = -1;
    /**
     * Set by the first markDisposed call so that the detaching work runs once.
     */
    private boolean released;
    /**
     * Growth past the 300 px base width computed by resizeFrame. paintLogo uses it, together with
     * extraHeight, to size the area it clears.
     */
    private int extraWidth = 0;
    private int extraHeight = 0;
    /**
     * Re-entry guard. A notification started while another is still running is dropped.
     */
    private boolean notifying = false;
    private ImageIcon logoIcon;
    /**
     * The logo stretched horizontally by extraWidth. logoIcon keeps the unscaled image that each
     * resize starts from.
     */
    private ImageIcon scaledLogo;
    private Font currentFont;
    /**
     * Saved credentials, loaded first because buildContentPane reads the load-from-server
     * preference from them. performLogin updates and saves them.
     */
    LoginCredentials settings;
    /**
     * Maps each Language to its LanguageEntry4, which holds the display name and a matching 12 pt
     * font. The combo, findLanguage and putObject all use these names to convert between display
     * text and Language.
     */
    HashMap languageItems;
    private ComponentOrderFocusPolicy focusPolicy;
    private ForgotPasswordLink autoLoginPanel;

    /**
     * Default constructor.
     */
    public LoginFrame4() {
        super();

        try {
            // Must run before buildContentPane, which reads settings to choose the default radio
            // button.
            settings = LoginCredentials.load();
            listeners = new Vector(1);
            keyBindings = new KeyBindings();
            // The listeners are created before any component because createInputPane and
            // buildContentPane attach them while building.
            keyListener = new LoginKeyListener(this);
            actionListener = new LoginButtonListener(this);
            windowListener = new LoginWindowListener(this);

            languageEventsEnabled = true;
            logoIcon = IconLoader.loadIcon("login_v1");
            // With no stored logo, a blank white 400x400 icon stands in, so resizeFrame can still
            // read the logo's width and height.
            if (logoIcon == null) {
                logoIcon = ImageTools.createIcon(400, 400, Color.WHITE);
            }
            // scaledLogo starts unscaled. resizeFrame replaces it with a stretched copy once the
            // frame has to grow wider than 300 px.
            scaledLogo = logoIcon;

            languageItems = new HashMap();
            Language[] languages = AppVersion.getLanguages();

            // One entry per available language, each with a plain 12 pt font picked for that
            // language. buildContentPane falls back to English when the current language has no
            // entry.
            for (Language language : languages) {
                Font font = FontFactory.getFontByLanguage(language, FontFamily.FAMILY_ARIAL, 12.0F, FontStyle.STYLE_PLAIN);
                String languageName = AppVersion.getLanguageName(language);
                languageItems.put(language, new LanguageEntry4(this, languageName, font));
            }

            // The icon buttons and autoLoginPanel are built before the content pane.
            // createInputPane places the icon buttons in rows and sets autoLoginPanel's font, and
            // createFooterRow adds autoLoginPanel.
            languageOption = new IconButton("Languages", IconLoader.loadIcon("Languages"), Messages.getMessage("General", "id_login_languages"));
            languageOption.addClickListener(actionListener);

            twoFactorOption = new IconButton("2FA", IconLoader.loadIcon("Login 2FA"), Messages.getMessage("General", "id_login_2FA"));
            twoFactorOption.addClickListener(actionListener);

            autoLoginPanel = new ForgotPasswordLink(this, new PanelCredentials(this));

            ProviderRegistry.getInstance().reset();
            mainPanel = createContentPanel();
            buildContentPane(mainPanel);
            setContentPane(mainPanel);

            // Centres the frame on the usable screen area. For a 1920x1040 area at (0,0) and a
            // 300x310 frame, x = (1920-300)>>1 = 810 and y = (1040-310)>>1 = 365; the shift binds
            // after the subtraction.
            Rectangle screen = ScreenHelper.getInstance().getUsableBounds(getGraphicsConfiguration());
            int width = 300;
            int height = 210;
            if (scaledLogo != null) {
                // Adds the 100 px logo band that buildContentPane reserves with a vertical strut
                // at the top.
                height += 100;
            }

            setBounds((screen.width - width >> 1) + screen.x, (screen.height - height >> 1) + screen.y, width, height);
            setResizable(false);

            List icons = AppIcons.getInstance().getIcons();
            if (icons != null && !icons.isEmpty()) {
                setIconImages(icons);
            }
            addWindowListener(windowListener);

            // The code pane starts visible only when LoginSettings enables 2FA and the frame
            // settings saved it as shown.
            boolean enable2FA = LoginSettings.getInstance().isTwoFactorEnabled() && LoginFrameSettings.getInstance().isShowTwoFactor();
            twoFactorPanel.setVisible(enable2FA);

            // The tab order is user name, password, the code field (only when shown), local radio,
            // server radio, then the Login, Settings and Exit buttons. updateFocusPolicy later
            // adds or removes the code field.
            focusPolicy = new ComponentOrderFocusPolicy();
            focusPolicy.addComponent(usernameField);
            focusPolicy.addComponent(passwordField);

            if (enable2FA) {
                focusPolicy.addComponent(twoFactorPanel.getCodeField());
            }
            focusPolicy.addComponent(localRadio);
            focusPolicy.addComponent(serverRadio);
            focusPolicy.addComponent(loginButton);
            focusPolicy.addComponent(settingsButton);
            focusPolicy.addComponent(exitButton);

            setFocusTraversalPolicy(focusPolicy);
        } catch (Throwable t) {
            // Any failure is reported, and construction ends with whatever components were built
            // up to that point.
            ErrorReporter.report(t, this.getClass(), "Login - create the frame");
        }
    }

    /**
     * Releases this object.
     */
    @Override
    public void markDisposed() {

        // Later calls return at once, so the listeners are detached once only.
        if (released) {
            return;
        }
        released = true;

        // If any step fails, the remaining detach steps are skipped and the failure is reported.
        // dispose still runs because it sits after the catch.
        try {
            languageCombo.removeComboListener(this);
            languageCombo.dispose();
            twoFactorOption.removeClickListener(actionListener);
            twoFactorOption.destroy();
            languageOption.removeClickListener(actionListener);
            languageOption.destroy();
            twoFactorPanel.destroy();
            autoLoginPanel.destroy();
            serverRadio.removeKeyListener(keyListener);
            localRadio.removeKeyListener(keyListener);
            usernameField.removeActionListener(actionListener);
            passwordField.removeActionListener(actionListener);

            loginButton.setHandler((CommandListener) null);
            settingsButton.setHandler((CommandListener) null);
            exitButton.setHandler((CommandListener) null);
            removeWindowListener(windowListener);
            focusPolicy.clear();
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Login - release the frame");
        }
        dispose();
    }

    /**
     * @return A new content panel.
     */
    private JPanel createContentPanel() {

        // This panel becomes both the content pane and the container that buildContentPane fills.
        LoginLogoPanel panel = new LoginLogoPanel(this);
        panel.setOpaque(false);
        panel.setVisible(true);
        return panel;
    }

    /**
     * @return A new row containing the label and field.
     * @param component The label.
     * @param field The field.
     * @param icon The optional button shown after the field.
     */
    private ComponentPanel createLabeledRow(JComponent component, JComponent field, final IconButton icon) {
        // Delegates unchanged to buildLabeledRow.
        return buildLabeledRow(component, field, icon);
    }

    /**
     * Lays out a row as a 40 px left inset, the label, glue, a 22 px gap and the field. Without an
     * icon, a 44 px strut ends the row. With an icon, 1 px and 21 px struts flank the button. On
     * failure the row is returned partly filled.
     */
    private ComponentPanel buildLabeledRow(JComponent component, JComponent field, final IconButton icon) {
        ComponentPanel row = new ComponentPanel();
        try {
            row.setAlignmentY(Component.TOP_ALIGNMENT);
            row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
            row.add(Box.createHorizontalStrut(40));
            row.add(component);
            row.add(Box.createHorizontalGlue());
            row.add(Box.createHorizontalStrut(22));
            row.add(field);

            if (icon == null) {
                row.add(Box.createHorizontalStrut(44));
            } else {
                row.add(Box.createHorizontalStrut(1));
                row.add(icon);
                row.add(Box.createHorizontalStrut(21));
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Login - create a labeled component");
        }
        return row;
    }

    /**
     * Builds every form component and stacks them vertically in the container. The input rows come
     * first because this method later fills and wires the languageCombo that createInputPane
     * creates.
     */
    private void buildContentPane(Container container) {

        try {
            // Without this fallback, the name lookups below would get no entry for the current
            // language and fail.
            if (languageItems.get(AppVersion.getLanguage()) == null) {
                AppVersion.setLanguage(Language.LANGUAGE_EN);
            }
            // currentFont is set here before the rows are built, because createRememberRow derives
            // its 11 pt font from it.
            currentFont = FontFactory.getFontByLanguage(AppVersion.getLanguage(), FontFamily.FAMILY_ARIAL, 12.0F, FontStyle.STYLE_PLAIN);
            ComponentPanel inputRow = createInputPane(currentFont);
            ComponentPanel rememberRow = createRememberRow();
            ComponentPanel footerRow = createFooterRow();
            loginButton = new SimpleCommandButton(Messages.getMessage("General", "id_settings_login"), "Login");
            loginButton.setFont(currentFont);
            loginButton.setHandler(actionListener);
            settingsButton = new SimpleCommandButton(Messages.getMessage("General", "id_settings_settings"), "Settings");
            settingsButton.setFont(currentFont);
            settingsButton.setHandler(actionListener);
            exitButton = new SimpleCommandButton(Messages.getMessage("General", "id_settings_exit"), "Exit");
            exitButton.setFont(currentFont);
            exitButton.setHandler(actionListener);
            buttonPanel = new JPanel();
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
            buttonPanel.add(Box.createHorizontalGlue());
            buttonPanel.add(loginButton);
            buttonPanel.add(Box.createHorizontalGlue());
            buttonPanel.add(settingsButton);
            buttonPanel.add(Box.createHorizontalGlue());
            buttonPanel.add(exitButton);
            buttonPanel.add(Box.createHorizontalGlue());
            JPanel radioPanel = new JPanel();
            RadioGroup radioGroup = new RadioGroup();
            loadFromLabel = new JLabel(Messages.getMessage("General", "id_settings_load_from") + " ");
            loadFromLabel.setFont(currentFont);
            serverRadio = new RadioButton("server", Messages.getMessage("General", "id_settings_server_repository"));
            serverRadio.addKeyListener(keyListener);
            serverRadio.setFont(currentFont);
            radioGroup.addRadio(serverRadio);
            localRadio = new RadioButton("local", Messages.getMessage("General", "id_settings_local_storage"));
            localRadio.addKeyListener(keyListener);
            localRadio.setFont(currentFont);
            radioGroup.addRadio(localRadio);
            // Radio rule: when the saved shortcuts file has no entries, or the licensed feature is
            // on, Server is selected and both radios are locked. Otherwise Server is selected when
            // the app or the saved credentials prefer it, and Local is selected when neither does.
            boolean noLocalSettings = !hasLocalSettings();
            boolean prefersServer = AppVersion.isServerSettingsPreferred() || settings.isLoadSettingsFromServer();
            if (AppVersion.isLicensedFeature()) {
                noLocalSettings = true;
            }

            if (noLocalSettings) {
                serverRadio.setSelected(true);
                serverRadio.setEnabled(false);
                localRadio.setEnabled(false);
            } else if (prefersServer) {
                serverRadio.setSelected(true);
            } else {
                localRadio.setSelected(true);
            }
            radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.X_AXIS));
            radioPanel.add(Box.createHorizontalGlue());
            radioPanel.add(loadFromLabel);
            radioPanel.add(localRadio);
            radioPanel.add(serverRadio);
            radioPanel.add(Box.createHorizontalGlue());

            // The combo shows display names, not Language values. findLanguage maps a chosen name
            // back to its Language.
            for (Language language : AppVersion.getLanguages()) {
                languageCombo.addItem(((LanguageEntry4) languageItems.get(language)).getName());
            }
            languageCombo.setSelectedItem(((LanguageEntry4) languageItems.get(AppVersion.getLanguage())).getName());

            // Applies the initial selection through putObject, the same path later combo changes
            // take, before this frame is registered as the combo's listener.
            putObject(languageCombo.getKey(), languageCombo.getSelectedItem());
            languageCombo.addComboListener(this);
            inputRow.setOpaque(false);
            rememberRow.setOpaque(false);
            radioPanel.setOpaque(false);
            localRadio.setOpaque(false);
            serverRadio.setOpaque(false);
            buttonPanel.setOpaque(false);
            loginButton.setOpaque(false);
            settingsButton.setOpaque(false);
            exitButton.setOpaque(false);

            //move the form and make room for the logo.
            if (scaledLogo != null) {
                container.add(Box.createVerticalStrut(100));
            }
            // From top to bottom: 25 px inset, input rows, footer link, remember row, glue, radio
            // row, glue, buttons, 5 px bottom inset.
            container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
            container.add(Box.createVerticalStrut(25));
            container.add(inputRow);
            container.add(footerRow);
            container.add(rememberRow);
            container.add(Box.createVerticalGlue());
            container.add(radioPanel);
            container.add(Box.createVerticalGlue());
            container.add(buttonPanel);
            container.add(Box.createVerticalStrut(5));
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Login - build the content pane");
        }
    }

    /**
     * @return A new composite containing the user name, password, verification
     *         code and language fields.
     */
    private ComponentPanel createInputPane(Font initialFont) {

        // Stacks the user name, password, verification and language rows. It also creates the
        // label and field objects that refreshLabels, applyFont and resizeFrame use later.
        ComponentPanel row = new ComponentPanel();
        try {
            // Using the same 120x20 as preferred, minimum and maximum size keeps BoxLayout from
            // stretching or shrinking the fields.
            Dimension fieldSize = new Dimension(120, 20);
            usernameLabel = new JLabel(Messages.getMessage("General", "id_settings_username") + " : ");
            usernameLabel.setFont(initialFont);
            usernameField = new JTextField();
            usernameField.setFont(initialFont);
            usernameField.setPreferredSize(fieldSize);
            usernameField.setMinimumSize(fieldSize);
            usernameField.setMaximumSize(fieldSize);
            usernameField.transferFocus();
            usernameField.addActionListener(actionListener);
            ComponentPanel usernameRow = createLabeledRow(usernameLabel, usernameField, null);
            usernameRow.setOpaque(false);
            usernameRow.setHeight2(fieldSize.height);

            passwordLabel = new JLabel(Messages.getMessage("General", "id_settings_password") + " : ");
            passwordLabel.setFont(initialFont);
            passwordField = new PasswordField("", true);
            passwordField.setFont(initialFont);
            passwordField.setPreferredSize(fieldSize);
            passwordField.setMinimumSize(fieldSize);
            passwordField.setMaximumSize(fieldSize);
            passwordField.transferFocus();
            passwordField.addActionListener(actionListener);
            autoLoginPanel.setFont(initialFont);

            ComponentPanel passwordRow;
            IconButton actionIcon = null;
            // The 2FA icon button is placed only when 2FA is enabled. Otherwise the password row
            // gets the plain 44 px right inset, like the user name row.
            if (LoginSettings.getInstance().isTwoFactorEnabled()) {
                actionIcon = twoFactorOption;
                passwordRow = buildLabeledRow(passwordLabel, passwordField, actionIcon);
            } else {
                passwordRow = buildLabeledRow(passwordLabel, passwordField, null);
            }
            passwordRow.setOpaque(false);
            passwordRow.setHeight2(fieldSize.height);
            languageLabel = new JLabel(Messages.getMessage("General", "id_settings_language") + " : ");
            languageLabel.setFont(initialFont);
            languageCombo = new TextComboBox("Language");
            languageCombo.setFont(initialFont);
            // The combo is 22 px tall, and the language row height below matches it.
            languageCombo.applySize(120, 22);
            LanguageCellRenderer3 languageCellRenderer = new LanguageCellRenderer3(this);
            languageCombo.setRenderer(languageCellRenderer);
            ComponentPanel languageRow = createLabeledRow(languageLabel, languageCombo, languageOption);
            languageRow.setOpaque(false);
            languageRow.setHeight2(22);
            // The pane's 3 px top border stands in for the 3 px strut that separates the other
            // rows, which is why its height is the field height plus 3, giving 23.
            twoFactorPanel = new VerificationPane(new FieldCredentials(this));
            twoFactorPanel.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
            twoFactorPanel.setHeight2(fieldSize.height + 3);
            // Runs after twoFactorPanel exists, because it also borders the pane's code field.
            applyLinuxFieldBorders();

            row.setLayout(new BoxLayout(row, BoxLayout.Y_AXIS));
            row.add(usernameRow);
            row.add(Box.createVerticalStrut(3));
            row.add(passwordRow);
            row.add(twoFactorPanel);
            row.add(Box.createVerticalStrut(3));
            row.add(languageRow);
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Login frame - create input pane");
        }
        return row;
    }

    /**
     * @return The row holding the "Remember my password" check box.
     */
    private ComponentPanel createRememberRow() {
        // The check box is created in both branches because applyFont, refreshLabels and
        // performLogin use it whether or not it is shown.
        ComponentPanel row = new ComponentPanel();

        rememberPasswordBox = new CVSCheckBox("pass_check", Messages.getMessage("General", "id_settings_remember_my_password"));
        rememberPasswordBox.setFixedWidth(170);
        rememberPasswordBox.setFont(FontFactory.deriveFontBySize(currentFont, 11.0F));
        rememberPasswordBox.setOpaque(false);

        // Only when this LoginSettings check passes is the box centred in a 20 px row. Otherwise
        // it is cleared, hidden and given a zero-height row, so resizeFrame does not count it.
        if (LoginSettings.getInstance().isEclipseBuild()) {
            row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
            row.add(Box.createHorizontalGlue());
            row.add(rememberPasswordBox);
            row.add(Box.createHorizontalGlue());
            row.setHeight2(20);
        } else {
            rememberPasswordBox.setSelected(false);
            rememberPasswordBox.setVisible(false);
            row.setHeight2(0);
        }

        return row;
    }

    /**
     * The inner row, 120 px wide, centres autoLoginPanel. The outer host pushes it right and ends
     * with the same 44 px inset used by rows without an icon, so the link lines up under the 120
     * px fields.
     */
    private ComponentPanel createFooterRow() {
        ComponentPanel row = new ComponentPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.add(Box.createHorizontalGlue());
        row.add(autoLoginPanel);
        row.add(Box.createHorizontalGlue());
        row.setOpaque(false);
        row.setWidth2(120);

        ComponentPanel layoutHost = new ComponentPanel();
        layoutHost.setLayout(new BoxLayout(layoutHost, BoxLayout.X_AXIS));
        layoutHost.add(Box.createHorizontalGlue());
        layoutHost.add(row);
        layoutHost.add(Box.createHorizontalStrut(44));
        layoutHost.setOpaque(false);
        return layoutHost;
    }

    /**
     * Performs the specific command.
     */
    void performAction(String command) {
        // Dispatches on the exact command string. Buttons, shortcuts and icon buttons use these
        // same strings, and an unknown string does nothing.
        try {
            // The 2FA flag is read before the dialog so the state after it can be compared. On
            // confirm, each config is copied back and saved, and the optional defaults and active
            // configs are skipped when null. connectSocket and focusField run whether or not the
            // dialog was confirmed. The chosen environment is applied last and only on confirm.
            if (command.equals("Settings")) {
                ServiceLocator ctx = ServiceLocator.getInstance();
                ServerConfig2 main = ctx.getHostConfig();
                ServerConfig2 defaults = ctx.getQuoteHandler().getFutures().getDomListener();
                ServerConfig2 active = ctx.getDomHandler().getServerConfig();
                ProxySettings proxy = ProxySettings.load();
                CVS.connection.ProxySettings socks = CVS.connection.ProxySettings.load();
                boolean twoFactorBefore = LoginSettings.getInstance().isTwoFactorEnabled();
                main.load();
                Environment env = LoginFlowController.getInstance().getEnvironment();
                OSSettings ssoSettings = OSSettings.forCurrentOs();
                SettingsBundle bundle = new SettingsBundle(env, main, defaults, active, proxy, socks, ssoSettings);
                SettingsDialog dlg = new SettingsDialog(bundle);
                dlg.showDialog(this, true);
                Environment selected = null;
                if (dlg.isConfirmed()) {
                    main.copyFrom(dlg.getMainServerConfig());
                    main.save();
                    if (defaults != null) {
                        defaults.copyFrom(dlg.getDefaultServerConfig());
                        defaults.save();
                    }
                    if (active != null) {
                        active.copyFrom(dlg.getActiveServerConfig());
                        active.save();
                    }

                    ServerHistory.getInstance().loadEntries(main, active);
                    ProxySettings.save(dlg.getHttpProxyConfig());
                    CVS.connection.ProxySettings.save(dlg.getSocksProxyConfig());
                    update2FaAvailability(twoFactorBefore, LoginSettings.getInstance().isTwoFactorEnabled());

                    if (ssoSettings != null) {
                        ssoSettings.update(dlg.getSsoConfig());
                        ssoSettings.saveToFile();
                    }
                    selected = dlg.getEnvironment();
                }
                dlg.destroy();
                ServiceLocator.getInstance().connectSocket();
                focusField();

                if (selected != null) {
                    LoginFlowController.getInstance().setEnvironment(selected);
                }
            } else if (command.equals("Exit")) {
                // Listeners hear "Exit" before the process ends with status 0.
                notifyListeners("Exit");
                CVSApplication.exitProcess(0);
            } else if (command.equals("Login")) {
                // initialized is cleared by logout and restored by showPage(0), so a Login from
                // the button or from Alt+L is ignored while the countdown runs.
                if (this.initialized) {
                    performLogin();
                }
            } else if (command.equals("about")) {
                AboutDialog aboutDialog = new AboutDialog();
                aboutDialog.show(this, false);
                focusField();
            } else if (command.equals("Languages")) {

                // The combo is rebuilt only when the dialog reports that a language change was
                // applied.
                LanguageSettings languageSettings = new LanguageSettings();
                languageSettings.show(this, Messages.getMessage("General", "Languages"), true);
                if (languageSettings.isLanguageChangeApplied()) {
                    reloadLanguages();
                }
                languageSettings.release();
                focusField();
            } else if (command.equals("Reset Password")) {
                // Opens a fixed page in the operating system's browser.
                FlaggedBrowserDescriptor descriptor = new FlaggedBrowserDescriptor();
                descriptor.setUrlString("https://www.trading-portal.example/password");
                BrowserHelper.openOsBrowser(descriptor);
            } else if (command.equals("2FA")) {
                // Toggles the code pane. The focus order and frame height follow the new
                // visibility, and focus moves to the first field still needing input.
                twoFactorPanel.setVisible(!twoFactorPanel.isVisible());
                updateFocusPolicy();
                resizeFrame();
                focusField();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Login - action performed: " + command);
        }
    }

    /**
     * Acts only on a change of state. Off to on enables the 2FA button and shows the pane, on to
     * off disables and hides both, and no change leaves everything as it is. Each change also
     * updates focus order and frame size.
     */
    private void update2FaAvailability(boolean twoFactorBefore, boolean twoFactorAfter) {
        try {
            if (twoFactorAfter) {
                if (!twoFactorBefore) {
                    twoFactorOption.setEnabled(true);
                    twoFactorPanel.setVisible(true);
                    updateFocusPolicy();
                    resizeFrame();
                }
            } else if (twoFactorBefore) {
                twoFactorOption.setEnabled(false);
                twoFactorPanel.setVisible(false);
                updateFocusPolicy();
                resizeFrame();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Login - update 2FA availability");
        }
    }

    /**
     * Focuses the first field that still needs input.
     */
    final void focusField() {
        // Does nothing until both fields exist.
        if (usernameField == null || passwordField == null) {
            return;
        }

        try {
            String username = usernameField.getText();
            String password = passwordField.getText();

            // Checks run in order, and only the first match takes focus: empty user name, empty
            // password, then a visible code pane whose code is invalid or empty. When everything
            // is filled, focus stays where it is.
            if (username == null) {
                usernameField.requestFocus();
            } else if (username.length() == 0) {
                usernameField.requestFocus();
            } else if (password == null) {
                passwordField.requestFocus();
            } else if (password.length() == 0) {
                passwordField.requestFocus();
            } else if (twoFactorPanel != null && twoFactorPanel.isVisible() && (!twoFactorPanel.isCodeValid() || twoFactorPanel.isCodeEmpty())) {
                twoFactorPanel.focusCodeField();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Selecting the focused field");
        }
    }

    /**
     * Performs your login.
     */
    private void performLogin() {
        // The checks run in this order, and each failure shows a modal error, focuses the field at
        // fault and returns: empty user name, bad code format, a saved password whose hash type no
        // longer matches, then an empty password. A user name of spaces counts as not empty.
        try {
            String username = usernameField.getText();
            PasswordHashType encryptedType;
            String encryptedPassword;

            if (username.isEmpty()) {

                // Dialog for empty username.
                MessageWindow dialog = new MessageWindow(Messages.getMessage("General", "id_login_no_username"), MessageWindow.errorLevel);
                dialog.show(this, Messages.getMessage("General", "id_login"), true);
                dialog.destroy();
                usernameField.requestFocus();
                return;
            }

            if (!twoFactorPanel.isCodeValid()) {
                MessageWindow dialog = new MessageWindow(Messages.getMessage("General", "id_login_invalid_code_format"), MessageWindow.errorLevel);
                dialog.show(this, Messages.getMessage("General", "id_login"), true);
                dialog.destroy();
                twoFactorPanel.focusCodeField();
                return;
            }

            // The current hash type is compared with the type the saved password was stored with.
            encryptedType = PasswordManager.getInstance().getPasswordType();

            if (encryptedType != settings.getPasswordType()) {
                // The placeholder stands for a saved password. When the hash type has changed,
                // that password cannot be reused, so the user must type it again.
                if (passwordField.getPassword().equals("***********")) {

                    // The saved password was stored with another password type.
                    MessageWindow dialog = new MessageWindow(Messages.getMessage("General", "id_login_no_password"), MessageWindow.errorLevel);
                    dialog.show(this, Messages.getMessage("General", "id_login"), true);
                    dialog.destroy();
                    passwordField.requestFocus();
                    return;
                }
            }

            String password = passwordField.getPassword();
            if (password.isEmpty()) {

                // Dialog for empty password.
                MessageWindow dialog = new MessageWindow(Messages.getMessage("General", "id_login_no_password"), MessageWindow.errorLevel);
                dialog.show(this, Messages.getMessage("General", "id_login"), true);
                dialog.destroy();
                passwordField.requestFocus();
                return;
            }
            // Hiding the frame also saves its bounds and 2FA visibility, through setVisible. If a
            // later step throws, the frame stays hidden and the failure is reported.
            setVisible(false);

            // The placeholder stands for the saved password, which is already encrypted.
            if (password.equals("***********")) {
                // With the placeholder, PasswordCipher gets a null password and the stored
                // encrypted value is reused as is. A typed password is hashed with the current
                // type.
                PasswordCipher.getInstance().encryptPassword(username, null);
                encryptedPassword = settings.getPassword();
            } else {
                PasswordCipher.getInstance().encryptPassword(username, password);
                encryptedPassword = PasswordManager.getInstance().encryptPassword(password, username, encryptedType);
            }

            // Store the login credentials.
            settings.update(encryptedType, username, encryptedPassword, rememberPasswordBox.isSelected(), serverRadio.isSelected());
            // The saved record keeps the hash type, user name, encrypted password, remember flag
            // and the Server radio choice. isSessionActive and the getters read it back later.
            LoginCredentials.save(settings);
            FontFactory.getInstance().loadFontMappings();

            // Apply the default plain font to tool tips.
            UIManager.put("ToolTip.font", FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

            // Notify any listeners.
            notifyListeners("Login");
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Login - perform login");
        }
    }

    /**
     * Only the "Language" key is handled, and only while languageEventsEnabled is set. The display
     * name maps back to a Language (English if none matches), the global language and current font
     * switch, and all labels are rebuilt. A null value is caught and reported.
     */
    @Override
    public void putObject(String name, Object value) {
        try {
            if (languageEventsEnabled) {
                if (name.equals("Language")) {
                    Language language = findLanguage(value.toString());
                    previousLanguageIndex = languageCombo.getSelectedIndex();
                    AppVersion.setLanguage(language);
                    currentFont = ((LanguageEntry4) languageItems.get(language)).getFont();
                    refreshLabels();
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Login - selection performed: " + name);
        }
    }

    /**
     * Left empty because this frame handles only object values, in putObject.
     */
    @Override
    public void putString(String name, String value) {
    }

    /**
     * Left empty for the same reason as putString.
     */
    @Override
    public void putBoolean(String name, boolean on) {
    }

    /**
     * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the shortcut fire while focus is anywhere inside
     * mainPanel. The action string is a command name that performAction dispatches on.
     */
    private void registerKeyAction(int keyCode, int modifiers, String action) {

        try {
            keyBindings.bind(mainPanel, action, keyCode, modifiers, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, actionListener);
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Login - register keyboard action: " + action);
        }
    }

    /**
     * Escape and Alt+X exit, Alt+L logs in, Alt+S opens settings, and Ctrl+/ opens the about
     * dialog. unregisterKeyActions removes all bindings from mainPanel again.
     */
    final void registerKeyActions() {
        registerKeyAction(KeyEvent.VK_ESCAPE, 0, "Exit");
        registerKeyAction(KeyEvent.VK_X, KeyEvent.ALT_MASK, "Exit");
        registerKeyAction(KeyEvent.VK_L, KeyEvent.ALT_MASK, "Login");
        registerKeyAction(KeyEvent.VK_S, KeyEvent.ALT_MASK, "Settings");
        registerKeyAction(KeyEvent.VK_SLASH, KeyEvent.CTRL_MASK, "about");
    }

    final void unregisterKeyActions() {
        try {
            keyBindings.unbindAll(mainPanel);
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Login - unregister keyboard actions");
        }
    }

    /**
     * @return True if the settings are loaded from the server.
     */
    @Override
    public boolean isSessionActive() {
        // With the licensed feature on, this returns true whatever the radios show. Otherwise it
        // returns the Server radio's state.
        if (AppVersion.isLicensedFeature()) {
            return true;
        }

        return serverRadio.isSelected();
    }

    /**
     * @return The saved user name.
     */
    @Override
    public String getProductName() {
        // Reads the saved credentials, not the field, so the value is the one last stored,
        // trimmed.
        return settings.getUserName().trim();
    }

    /**
     * @return The text of the user name field.
     */
    final String getUsernameText() {
        // Unlike getProductName, this is the live, untrimmed text of the field.
        return usernameField.getText();
    }

    /**
     * @return The saved, encrypted password.
     */
    @Override
    public String getVersionText() {
        // Returns the trimmed, already encrypted value from the saved credentials, not what is in
        // the password field.
        return settings.getPassword().trim();
    }

    /**
     * @return The saved password type.
     */
    @Override
    public PasswordHashType getSettings() {
        // The hash type that the saved password was stored with.
        return settings.getPasswordType();
    }

    /**
     * @return The entered verification code.
     */
    @Override
    public String getHelpUrl() {
        // Returns the code as the pane holds it. No format check is made here.
        return twoFactorPanel.getCode();
    }

    /**
     * @return null.
     */
    @Override
    public JwtToken getLicenseInfo() {
        // Returns null in every case.
        return null;
    }

    /**
     * @return The saved firm id.
     */
    @Override
    public String getSubtitle() {
        // Trimmed firm id from the saved credentials.
        return settings.getFirmId().trim();
    }

    /**
     * Adds the specified listener.
     */
    @Override
    public void addListener(KeyedActionListener listener) {
        // Duplicates are not checked, so a listener added twice is notified twice.
        listeners.addElement(listener);
    }

    /**
     * Removes the specified listener.
     */
    @Override
    public void removeListener(KeyedActionListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Notifies all registered listeners of the command, in the order in
     * which they were registered.
     */
    private void notifyListeners(String key) {

        // A notification started from inside a listener, such as Exit during Login, is dropped.
        if (notifying) {
            return;
        }
        notifying = true;

        // The size is read on each pass, so a listener added during the loop is also called. An
        // Exception from one listener is reported and the rest still run.
        for (int index = 0; index < listeners.size(); index++) {
            KeyedActionListener listener = (KeyedActionListener) listeners.elementAt(index);

            try {
                listener.actionPerformed(key);
            } catch (Exception e) {
                ErrorReporter.report(e, this.getClass(), "Login/CVSLoginFrame - actionPerformed");
            }
        }
        notifying = false;
    }

    /**
     * On hide, frame settings are saved first so the bounds are read while the frame is still
     * shown. The three buttons are enabled or disabled to match visibility.
     */
    @Override
    public void setVisible(boolean visible) {
        try {
            if (!visible) {
                saveSettings();
            }

            loginButton.setEnabled(visible);
            settingsButton.setEnabled(visible);
            exitButton.setEnabled(visible);
            super.setVisible(visible);
            // resizeFrame runs after the frame is shown because it returns early while the content
            // pane is not showing and it reads the on-screen location.
            if (visible) {
                resizeFrame();
                toFront();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Login - change frame visibility: " + visible);
        }
    }

    /**
     * Forces the code pane visible and fits focus order and size to it before queuing SubmitAction
     * on the event thread.
     */
    @Override
    public void reset() {
        try {
            twoFactorPanel.setVisible(true);
            updateFocusPolicy();
            resizeFrame();
            SwingUtils.invokeLater(new SubmitAction(this));
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Login - show 2FA verification pane");
        }
    }

    /**
     * Linear search by display name over the current languages. For example, a name no entry
     * carries returns LANGUAGE_EN.
     */
    final Language findLanguage(String name) {

        Language[] languages = AppVersion.getLanguages();
        for (Language language : languages) {
            if (((LanguageEntry4) languageItems.get(language)).getName().equals(name)) {
                return language;
            }
        }
        return Language.LANGUAGE_EN;
    }

    /**
     * Applies only on Linux, and borders the user name, password and code fields.
     */
    private void applyLinuxFieldBorders() {
        if (OperatingSystem.detect() != OperatingSystem.LINUX) {
            return;
        }
        try {
            applyFieldBorder(usernameField);
            applyFieldBorder(passwordField);
            applyFieldBorder(twoFactorPanel.getCodeField());
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass());
        }
    }

    /**
     * The border colour comes from the field's own background.
     */
    private void applyFieldBorder(JComponent field) {
        field.setBorder(createFieldBorder(ThemeColors.computeGridColor(field.getBackground())));
    }

    /**
     * Wraps a line border with 6 px of inner padding on the left and right.
     */
    private Border createFieldBorder(Color borderColor) {
        return BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(borderColor, 0, true), BorderFactory.createEmptyBorder(0, 6, 0, 6));
    }

    /**
     * Returns early until the policy and the code field exist. When the pane is visible, the code
     * field is added relative to passwordField; when hidden, it is removed.
     */
    private void updateFocusPolicy() {
        if (focusPolicy == null || twoFactorPanel == null || twoFactorPanel.getCodeField() == null) {
            return;
        }
        TwoFactorField code = twoFactorPanel.getCodeField();
        if (twoFactorPanel.isVisible()) {
            focusPolicy.addComponent(passwordField, code);
        } else {
            focusPolicy.removeComponent(code);
        }
    }

    /**
     * Updates labels for the current font or language.
     */
    private void refreshLabels() {

        // The font is applied before the texts and both before resizing, because resizeButtons and
        // resizeFrame measure the new texts with currentFont.
        try {

            // Changes the font of all components.
            applyFont(currentFont);

            // Sets text for all components.
            usernameLabel.setText(Messages.getMessage("General", "id_settings_username") + " : ");
            passwordLabel.setText(Messages.getMessage("General", "id_settings_password") + " : ");
            languageLabel.setText(Messages.getMessage("General", "id_settings_language") + " : ");
            rememberPasswordBox.setText(Messages.getMessage("General", "id_settings_remember_my_password"));
            autoLoginPanel.refreshText();
            loadFromLabel.setText(Messages.getMessage("General", "id_settings_load_from") + " ");
            localRadio.setText(Messages.getMessage("General", "id_settings_local_storage"));
            serverRadio.setText(Messages.getMessage("General", "id_settings_server_repository"));
            String loginText = Messages.getMessage("General", "id_settings_login");
            // While the countdown reports seconds left, the Login label keeps its suffix. For
            // example, 12 seconds left gives "<login text> (12)".
            if (controller != null) {
                int seconds = controller.getRemaining();
                if (seconds != 0) {
                    loginText = loginText + " (" + seconds + ")";
                }
            }
            loginButton.setText(loginText);
            settingsButton.setText(Messages.getMessage("General", "id_settings_settings"));
            exitButton.setText(Messages.getMessage("General", "id_settings_exit"));
            resizeButtons();
            setTitle(LoginFrameSettings.getInstance().getSettingsKey());
            resizeFrame();
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Login - update the labeld");
        }
    }

    /**
     * Recalculates the size of the frame.
     */
    private void resizeFrame() {

        // Returns early with no font, no metrics, or a hidden content pane. Each visible labelled
        // row needs its label width plus the field width plus 106 px. The radio row needs its
        // three text widths plus 65 px.
        try {
            Font frameFont = currentFont;
            if (frameFont == null) {
                frameFont = this.getFont();
            }
            if (frameFont == null) {
                return;
            }
            FontMetrics metrics = FallbackFont.getMetrics(frameFont);
            if (metrics == null) {
                return;
            }
            if (!this.getContentPane().isShowing()) {
                return;
            }
            int logoWidth = logoIcon.getIconWidth();
            int logoHeight = logoIcon.getIconHeight();
            int requiredWidth;
            int requiredHeight;
            int rowPadding = 106;
            int baseWidth = 300;
            int baseHeight = 210;

            requiredWidth = metrics.stringWidth(loadFromLabel.getText()) + metrics.stringWidth(localRadio.getText()) + metrics.stringWidth(serverRadio.getText()) + 65;
            // Height starts at 150. Each visible user name, password and code row adds 20, 20 more
            // is always added, and a visible remember box adds another 20.
            requiredHeight = 150;

            if (usernameField.isVisible()) {
                requiredHeight += 20;
                requiredWidth = Math.max(requiredWidth, metrics.stringWidth(usernameLabel.getText()) + usernameField.getWidth() + rowPadding);
            }
            if (passwordField.isVisible()) {
                requiredHeight += 20;
                requiredWidth = Math.max(requiredWidth, metrics.stringWidth(passwordLabel.getText()) + passwordField.getWidth() + rowPadding);
            }
            if (twoFactorPanel.isVisible()) {
                requiredHeight += 20;
            }
            if (languageCombo.isVisible()) {
                requiredWidth = Math.max(requiredWidth, metrics.stringWidth(languageLabel.getText()) + languageCombo.getWidth() + rowPadding);
            }

            requiredHeight += 20;
            if (rememberPasswordBox.isVisible()) {
                requiredHeight += 20;
            }

            // Only growth past the 300x210 base counts. Example: user name, password and language
            // shown with no code or remember box gives 150+20+20+20 = 210, so extraHeight is 0. A
            // 70 px label plus a 120 px field plus 106 gives 296, so extraWidth is 0.
            extraWidth = requiredWidth - baseWidth;
            if (extraWidth < 0) {
                extraWidth = 0;
            }

            int extraRowsHeight = requiredHeight - baseHeight;
            if (extraRowsHeight < 0) {
                extraRowsHeight = 0;
            }
            extraHeight = extraRowsHeight;

            if (logoIcon != null) {
                if (extraWidth == 0) {
                    scaledLogo = logoIcon;
                } else {
                    // The logo is stretched to the wider width only, and its height is kept.
                    scaledLogo = new ImageIcon(logoIcon.getImage().getScaledInstance(logoWidth + extraWidth, logoHeight, Image.SCALE_SMOOTH));
                }
            }

            requiredWidth = baseWidth + extraWidth;
            requiredHeight = baseHeight + extraRowsHeight;
            if (scaledLogo != null) {
                requiredHeight += 100;
            }

            // Frame size is the base plus the growth, plus the 100 px logo band, plus 6 px of
            // width. The example above gives 306x310, and showing the code row makes it 306x330.
            // The frame keeps its current screen position.
            requiredWidth = requiredWidth + 6;
            setBounds(this.getLocationOnScreen().x, this.getLocationOnScreen().y, requiredWidth, requiredHeight);
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Login - update the frame width");
        }
    }

    /**
     * Gives all command buttons the width of the widest title.
     */
    private void resizeButtons() {
        // Width is the widest title plus 20, with a floor of 80, and height is a fixed 25. Titles
        // measuring 40, 52 and 30 px give 72, which is raised to 80. The set only removes repeated
        // titles and does not change the maximum.
        try {
            HashSet titles = new HashSet();
            titles.add(loginButton.getText());
            titles.add(settingsButton.getText());
            titles.add(exitButton.getText());
            int maxWidth = 0;
            FontMetrics metrics = FallbackFont.getMetrics(currentFont);
            for (Object o : titles) {
                String title = (String) o;
                if (metrics.stringWidth(title) > maxWidth) {
                    maxWidth = metrics.stringWidth(title);
                }
            }
            maxWidth = maxWidth + 20;
            if (maxWidth < 80) {
                maxWidth = 80;
            }
            loginButton.setFixedSize(maxWidth, 25);
            settingsButton.setFixedSize(maxWidth, 25);
            exitButton.setFixedSize(maxWidth, 25);
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Login - update button size");
        }
    }

    /**
     * Applies the specified font.
     */
    private void applyFont(Font font) {
        // Every form component gets the same font, except the remember box, which gets an 11 pt
        // version as at build time.
        try {
            usernameLabel.setFont(font);
            passwordLabel.setFont(font);
            languageLabel.setFont(font);
            rememberPasswordBox.setFont(FontFactory.deriveFontBySize(font, 11.0F));
            autoLoginPanel.setFont(font);
            loadFromLabel.setFont(font);
            localRadio.setFont(font);
            serverRadio.setFont(font);
            usernameField.setFont(font);
            passwordField.setFont(font);
            languageCombo.setFont(font);
            loginButton.setFont(font);
            settingsButton.setFont(font);
            exitButton.setFont(font);
            twoFactorPanel.setFont(font);
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Login - update the labels font");
        }
    }

    /**
     * @return True if the locally saved shortcuts file has entries.
     */
    private boolean hasLocalSettings() {

        // The file is the working folder's settings/saved/shortcuts.xml. The result is true only
        // when the root loads and has at least one child. A load failure is reported and returns
        // false, which locks the radios to Server.
        try {
            XmlFile file = new XmlFile(CVSApplication.getWorkingFolder() + "settings" + XmlFile.SEPARATOR
                    + "saved" + XmlFile.SEPARATOR + "shortcuts.xml");
            XmlNode xmlRoot = file.load();
            if (xmlRoot == null) {
                return false;
            }
            Vector children = xmlRoot.getChildren();
            if (children == null || children.size() <= 0) {
                return false;
            }
            return true;
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Login - are local settings enabled?");
        }
        return false;
    }

    /**
     * Stores the settings.
     */
    private void saveSettings() {
        // The constructor reads these bounds and the show-two-factor flag back on the next start.
        try {
            LoginFrameSettings settings = LoginFrameSettings.getInstance();
            settings.setBounds(this.getBounds());
            settings.setShowTwoFactor(twoFactorPanel.isVisible());
            settings.saveSettings();
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Login - save settings");
        }
    }

    /**
     * Populates the language combo box with the current languages.
     */
    private void reloadLanguages() {
        // Font mappings are reloaded before the map is rebuilt, so each entry's font follows the
        // new mappings.
        try {
            languageItems = new HashMap();
            Language[] languages = AppVersion.getLanguages();
            FontFactory.getInstance().loadFontMappings();

            for (Language language : languages) {
                Font font = FontFactory.getFontByLanguage(language, FontFamily.FAMILY_ARIAL, 12.0F, FontStyle.STYLE_PLAIN);
                String languageName = AppVersion.getLanguageName(language);
                languageItems.put(language, new LanguageEntry4(this, languageName, font));
            }

            // Events are off while the combo is emptied and refilled, and turned back on before
            // the final selection, so that selection can go through putObject.
            languageEventsEnabled = false;
            languageCombo.removeAllItems();
            for (Language language : AppVersion.getLanguages()) {
                languageCombo.addItem(((LanguageEntry4) languageItems.get(language)).getName());
            }
            languageEventsEnabled = true;
            languageCombo.setSelectedItem(((LanguageEntry4) languageItems.get(AppVersion.getLanguage())).getName());
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Login - reload the settings");
        }
    }

    /**
     * Manually paints the logo on the content panel.
     */
    void paintLogo(Graphics graphics) {
        // The cleared area is the frame's base size, 300x310 including the logo band, plus the
        // current growth. The logo is drawn at the top-left with the frame as image observer.
        try {
            graphics.clearRect(0, 0, 300 + extraWidth, 310 + extraHeight);
            if (scaledLogo != null) {
                graphics.drawImage(scaledLogo.getImage(), 0, 0, this);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Login - paint logo");
        }
    }

    /**
     * Disables the login button and starts the countdown.
     */
    @Override
    public void logout() {
        // Returns early when the buttons were never built.
        if (loginButton == null) {
            return;
        }
        try {
            // Clearing initialized makes performAction ignore Login. The timer fires at once and
            // then every 1000 ms.
            initialized = false;
            loginButton.setEnabled(false);
            controller = new CountdownTimer(this);
            TimerRegistry.getInstance().getDefaultGroup().attachRepeating(controller, 0L, 1000L);
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass());
        }
    }

    /**
     * Page 0 ends the countdown: it releases the controller, restores the plain label, re-enables
     * the button and allows Login again. Any other value only shows it as a suffix, so 5 gives
     * "<login text> (5)".
     */
    @Override
    public void showPage(int page) {
        if (loginButton == null) {
            return;
        }
        String loginText = Messages.getMessage("General", "id_settings_login");
        if (page == 0) {
            releaseController();
            loginButton.setText(loginText);
            loginButton.setEnabled(true);
            initialized = true;
        } else {
            loginButton.setText(loginText + " (" + page + ")");
        }
    }
}
