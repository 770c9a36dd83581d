/*
 * Builds and drives a Swing login window. The constructor loads the saved credentials, the
 * background image and one font per supported language, then builds the controls, lays them out,
 * centres the frame and sets the focus order. Commands arrive as strings at performAction, which
 * opens the settings or language dialogs, exits, or starts a delayed LoginStep; the step's outcome
 * comes back through onStart, onResult, onError and onFinish. A change in the language combo comes
 * back through putObject, which swaps the font and relabels the window, and after logout a
 * repeating CountdownTimer feeds showPage until login is allowed again.
 */
package CVS.login;

import CVS.CVSApplication;
import CVS.Language;
import CVS.OperatingSystem;
import CVS.ProductConfig;
import CVS.IconLoader;
import CVS.quotes.ProxySettings;
import CVS.quotes.ServerAPI;
import CVS.quotes.ServerConfig2;
import CVS.ComponentsV2.ComponentOrderFocusPolicy;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.ComponentsV2.buttons.ColoredButton;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.ComponentsV2.listener.ValueListener;
import CVS.util.BrowserHelper;
import CVS.util.ErrorReporter;
import CVS.util.FlaggedBrowserDescriptor;
import CVS.util.ImageTools;
import CVS.util.TimerRegistry;
import CVS.tabs.KeyBindings;
import CVS.tabs.KeyedActionListener;
import CVS.i18n.Messages;
import CVS.workspace.AboutDialog;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;
import CVS.auth2.KeycloakAuthorizer;
import CVS.auth2.KeycloakConfig;
import CVS.auth2.PrefixedLogger;
import CVS.auth2.ProviderRegistry;
import CVS.auth2.JwtToken;
import CVS.auth2.AuthError;
import CVS.auth3.Environment;
import CVS.auth3.LoginCredentials;
import CVS.auth3.LoginListener;
import CVS.auth3.LoginFlowController;
import CVS.auth3.LoginStep;
import CVS.auth3.PasswordHashType;
import CVS.auth3.login.LoginProgressFrame;
import CVS.settings.LoginFrameSettings;
import CVS.settings.OSSettings;
import CVS.settings.SettingsBundle;
import CVS.language.ui.LanguageSettings;
import CVS.hub.testsettings.SettingsDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * The listener objects created in the constructor each get a reference to this frame. Most methods
 * catch Throwable and report it through ErrorReporter instead of throwing, so a failure in one
 * build step still leaves a partly working window.
 */
public class LoginFrame2 extends LoginFrame3 implements ValueListener, LoginListener, LoginProgressFrame
{
    /**
     * Root panel made by createRootPanel; buildContentPane fills it and the keyboard shortcuts are
     * bound on it.
     */
    JPanel contentPane;
    private JLabel loadFromLabel;
    private RadioButton serverRadio;
    private RadioButton localRadio;
    private KeyBindings keyBindings;

    TextComboBox languageCombo;
    private JLabel languageLabel;
    private IconButton languagesPanel;
    private ColoredButton loginButton;
    private ColoredButton settingsButton;

    private LoginKeyListener keyListener;
    private LoginButtonListener actionListener;
    private LoginWindowListener windowListener;
    /**
     * Outside KeyedActionListeners that fireAction notifies with "Exit" or "Login".
     */
    private Vector actionListeners;
    /**
     * When false, putObject ignores "Language" events. reloadLanguages clears it while it empties
     * and refills the combo so those changes do not switch the product language.
     */
    private boolean languageListenerEnabled;

    /**
     * Stays -1 until putObject handles the first language selection, then holds the combo index of
     * that selection.
     */
    int selectedLanguageIndex = -1;
    /**
     * Set by the first markDisposed call so that later calls return at once.
     */
    private boolean released;
    /**
     * True while fireAction is looping, so a nested fireAction started by a listener returns
     * without notifying anyone.
     */
    private boolean dispatchingAction = false;

    private ImageIcon backgroundImage;
    ImageIcon backgroundIcon;

    /**
     * Font for the current language, applied to every text control. putObject replaces it, and the
     * settings dialog derives its font from it.
     */
    private Font labelFont;

    private LoginCredentials credentials;
    /**
     * Maps each Language to a LanguageEntry3 holding its display name and its own font. The combo
     * holds only the names, and languageForName maps them back. reloadLanguages replaces the whole
     * map.
     */
    HashMap languageItems;

    private ComponentOrderFocusPolicy focusPolicy;

    private VersionLink logoPanel;
    /**
     * Sampled from the Languages icon in initComponents; stays null if the sample fails, and then
     * the buttons keep their default colours.
     */
    private Color accentColor;
    /**
     * Average colour of the image's bottom row; stays null for images 150 px tall or less.
     */
    Color lastLineColor;
    private ComponentPanel mainPanel;
    /**
     * Logger with the prefix "primary" and an authorizer built from the registry's config. Each
     * LoginStep receives the authorizer, getLicenseInfo reads its tokens, and markDisposed calls
     * execute on both.
     */
    private PrefixedLogger primarySettings;
    private KeycloakAuthorizer settingsManager;

    public LoginFrame2()
    {
        super();
        try
        {
            setAutoRequestFocus(true);
            // Credentials must be loaded first: initComponents reads isRememberPassword, and the
            // credential getters read this object.
            credentials = LoginCredentials.load();

            actionListeners = new Vector(1);
            keyBindings = new KeyBindings();
            keyListener = new LoginKeyListener(this);
            actionListener = new LoginButtonListener(this);
            windowListener = new LoginWindowListener(this);
            languageListenerEnabled = true;

            // Falls back from login_v2 to login_v1 and then to a generated 400x400 white icon, so
            // the size checks below have an image to read.
            backgroundImage = IconLoader.loadIcon("login_v2");
            if(backgroundImage == null)
            {
                backgroundImage = IconLoader.loadIcon("login_v1");
            }
            if(backgroundImage == null)
            {
                backgroundImage = ImageTools.createIcon(400, 400, Color.WHITE);
            }
            backgroundIcon = backgroundImage;

            // Sampling happens only when the image is over 150 px tall; the 400x400 fallback
            // qualifies.
            if(backgroundIcon.getIconHeight() > 150)
            {
                //Average color of the bottom row of the background image
                lastLineColor = lastLinePixelColor();
            }

            Language language = ProductConfig.getLanguage();
            FontFamily fontFamily = FontFamily.FAMILY_ARIAL;
            FontStyle fontStyle = FontStyle.STYLE_PLAIN;
            labelFont = FontFactory.getFontByLanguage(language, fontFamily, 12.0f, fontStyle);

            languageItems = new HashMap();
            Language[] supportedLanguages = ProductConfig.getLanguages();
            LanguageEntry3 languageItem;
            Language languageKey;
            Font font;
            String name;
            // Each language gets a 12 pt Arial-family plain font resolved for that language, so
            // its name can render in its own script in the combo.
            for(int idx = 0; idx < supportedLanguages.length; idx++)
            {
                languageKey = supportedLanguages[idx];
                font = FontFactory.getFontByLanguage(languageKey, fontFamily, 12.0f, fontStyle);
                name = ProductConfig.getLanguageName(languageKey);
                languageItem = new LanguageEntry3(this, name, font);
                languageItems.put(languageKey, languageItem);
            }
            // If the current language has no entry, the product switches to English.
            // initComponents looks up the entry for the current language, and this gives it one as
            // long as English is among the supported languages.
            languageItem = (LanguageEntry3) languageItems.get(ProductConfig.getLanguage());
            if(languageItem == null)
            {
                ProductConfig.setLanguage(Language.LANGUAGE_EN);
            }

            // The config is read from the registry before initComponents calls reset on that
            // registry.
            KeycloakConfig defaultConfig = ProviderRegistry.getInstance().getConfig();
            primarySettings = new PrefixedLogger("primary");
            settingsManager = new KeycloakAuthorizer(defaultConfig, null, primarySettings);

            // Must come after languageItems is filled, because the combo is filled from it, and
            // before buildContentPane, which places these controls.
            initComponents();

            //This is the default language
            putObject(languageCombo.getKey(), languageCombo.getSelectedItem());
            languageCombo.addComboListener(this);

            // The root must be installed before buildContentPane, which sets its layout and adds
            // mainPanel to it.
            contentPane = createRootPanel();
            setContentPane(contentPane);
            buildContentPane();

            // Centres the frame within the usable bounds of its screen, using the content pane's
            // preferred size. For example, with bounds x=0 and width 1920 and a preferred width of
            // 500, x becomes ((1920-500)>>1)+0 = 710. The added x and y keep the frame on a screen
            // whose origin is not 0.
            java.awt.Rectangle usableSize = ScreenHelper.getInstance().getUsableBounds(getGraphicsConfiguration());
            int frameWidth = contentPane.getPreferredSize().width;
            int frameHeight = contentPane.getPreferredSize().height;
            setLocation(((usableSize.width - frameWidth) >> 1) + usableSize.x, ((usableSize.height - frameHeight) >> 1) + usableSize.y);

            setResizable(false);

            ImageIcon iconImage = IconLoader.loadIcon("cvs");
            if(iconImage != null)
            {
                setIconImage(iconImage.getImage());
            }

            addWindowListener(windowListener);

            // Tab order runs local radio, server radio, login button, settings button;
            // markDisposed clears this list.
            focusPolicy = new ComponentOrderFocusPolicy();
            focusPolicy.addComponent(localRadio);
            focusPolicy.addComponent(serverRadio);
            focusPolicy.addComponent(loginButton);
            focusPolicy.addComponent(settingsButton);
            setFocusTraversalPolicy(focusPolicy);
        }
        catch(Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "Login v5 - create the frame");
        }
    }

    @Override
    public void markDisposed()
    {
        // The released flag makes the cleanup and dispose run at most once.
        if(released)
        {
            return;
        }
        released = true;
        try
        {
            // All removals share one try, so a failure stops the remaining removals. dispose sits
            // outside the try and still runs.
            settingsManager.execute();
            primarySettings.execute();
            languageCombo.removeComboListener(this);
            languageCombo.dispose();
            languagesPanel.removeClickListener(actionListener);
            languagesPanel.release();
            serverRadio.removeKeyListener(keyListener);
            localRadio.removeKeyListener(keyListener);
            loginButton.removeActionListener(actionListener);
            settingsButton.removeActionListener(actionListener);
            removeWindowListener(windowListener);
            focusPolicy.clear();
        }
        catch(Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "Login v5 - release the frame");
        }

        dispose();
    }

    private void initComponents()
    {
        try
        {
            // Resets the provider registry; the authorizer already took its config in the
            // constructor.
            ProviderRegistry.getInstance().reset();

            // The names given to the buttons and to the icon button ("Login", "Settings",
            // "Languages") match the command strings performAction handles.
            loginButton = new ColoredButton("Login");
            loginButton.addActionListener(actionListener);
            String loginText = Messages.getMessage("General", "id_settings_login");
            loginButton.setCaption(loginText);

            settingsButton = new ColoredButton("Settings", IconLoader.loadIcon("Order Entry Preferences"));
            settingsButton.setBorderColor(accentColor);
            settingsButton.addActionListener(actionListener);
            String settingsText = Messages.getMessage("General", "id_settings_settings");
            settingsButton.setCaption(settingsText);

            // Samples pixel (13,0) of the Languages icon. When a colour is found, the login button
            // gets it with the frame background and the settings button gets white with it.
            accentColor = ImageTools.getPixelColor(IconLoader.loadIcon("Languages"), 13, 0);
            if (accentColor != null)
            {
                loginButton.setColors(accentColor,  getBackground());
                settingsButton.setColors(Color.WHITE, accentColor);
            }

            loadFromLabel = new JLabel(Messages.getMessage("General", "id_settings_load_from") + ":");
            serverRadio = new RadioButton("server", Messages.getMessage("General", "id_settings_server_repository"));
            serverRadio.addKeyListener(keyListener);
            localRadio = new RadioButton("local", Messages.getMessage("General", "id_settings_local_storage"));
            localRadio.addKeyListener(keyListener);

            // When enableLocal is true, the choice is locked to server: both radios are disabled.
            // That happens when no saved local shortcuts exist or the licensed feature is on.
            // Otherwise server is preselected if server storage is the default or the password is
            // remembered, else local. For example, with saved shortcuts, no licence, no remembered
            // password and local as the default, the local radio is selected and both radios stay
            // usable.
            boolean enableLocal = !hasLocalSettings();
            boolean enableServer = ProductConfig.isServerStorageDefault() || credentials.isRememberPassword();
            if(ProductConfig.isLicensedFeature())
            {
                enableLocal = true;
            }
            if(enableLocal)
            {
                serverRadio.setSelected(true);
                serverRadio.setEnabled(false);
                localRadio.setEnabled(false);
            }
            else if(enableServer)
            {
                serverRadio.setSelected(true);
            }
            else
            {
                localRadio.setSelected(true);
            }

            languageLabel = new JLabel(Messages.getMessage("General", "id_settings_language") + ":");
            // "Language" is the key putObject checks when the combo reports a selection.
            languageCombo = new TextComboBox("Language");

            Language[] supportedLanguages = ProductConfig.getLanguages();
            for(int idx = 0; idx < supportedLanguages.length; idx++)
            {
                // Items are display names, not Language values; the cast assumes every supported
                // language has an entry in languageItems.
                languageCombo.addItem(((LanguageEntry3) languageItems.get(supportedLanguages[idx])).getName());
            }
            // Selects the current language's name; the combo listener is not attached yet, so
            // putObject is not triggered here.
            languageCombo.setSelectedItem(((LanguageEntry3) languageItems.get(ProductConfig.getLanguage())).getName());

            languagesPanel = new IconButton("Languages", IconLoader.loadIcon("Languages"), Messages.getMessage("General", "id_login_languages"));
            languagesPanel.addClickListener(actionListener);

            logoPanel = new VersionLink();

            applyFont(labelFont);
        }
        catch(Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), " Login Frame v5 - init()");
        }
    }

    private JPanel createRootPanel()
    {
        // The root is a LogoPanel given this frame, made non-opaque, and then filled by
        // buildContentPane.
        LogoPanel panel = new LogoPanel(this);
        panel.setOpaque(false);
        panel.setVisible(true);
        return panel;
    }

    private void buildContentPane()
    {
        try
        {
            mainPanel = new ComponentPanel();
            mainPanel.setLayout(new GridBagLayout());
            GridBagConstraints gridBagConstraints = new GridBagConstraints();

            // Two rows in mainPanel: the login button with a 220 px top inset, then the south
            // panel 20 px below it.
            ComponentPanel southPanel = createSouthPanel();
            gridBagConstraints.insets = new java.awt.Insets(220, 0, 0, 0);
            gridBagConstraints.anchor = GridBagConstraints.SOUTH;
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.gridwidth = 1;
            gridBagConstraints.gridheight = 1;
            mainPanel.add(loginButton, gridBagConstraints);

            gridBagConstraints.insets = new java.awt.Insets(20, 0, 0, 0);
            gridBagConstraints.anchor = GridBagConstraints.SOUTH;
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.gridwidth = 1;
            gridBagConstraints.gridheight = 1;
            mainPanel.add(southPanel, gridBagConstraints);

            // Fixes the combo at 120x22 before the frame is packed.
            languageCombo.setComponentSize(120, 22);
            // A 25 px margin on the left, bottom and right, with none on top.
            mainPanel.setBorder(new javax.swing.border.EmptyBorder(0, 25, 25, 25));
            contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
            contentPane.add(mainPanel);

            // Button sizes are set before pack so that pack uses the new preferred sizes.
            updateButtonSizes();
            repackFrame();

            mainPanel.setOpaque(false);
            logoPanel.setOpaque(false);
        }
        catch(Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "Login v5 - build the content pane");
        }
    }

    private ComponentPanel createSouthPanel()
    {
        // A 3x2 grid. Column 0 holds the language label over the combo and icon, column 1 the
        // load-from label over the radios, and column 2 the version link over the settings button.
        // The 25 px left inset set for column 1 also applies to column 2.
        ComponentPanel southWestPanel = new ComponentPanel();
        try
        {
            southWestPanel.setLayout(new GridBagLayout());
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            ComponentPanel loadPanel = createLoadSettingsPanel();
            // This local variable shadows the languagesPanel field; it holds the combo row, not
            // the icon button.
            ComponentPanel languagesPanel = createLanguagesPanel();

            gridBagConstraints.gridwidth = 1;
            gridBagConstraints.gridheight = 1;
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
            southWestPanel.add(languageLabel, gridBagConstraints);
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints.gridy = 1;
            southWestPanel.add(languagesPanel, gridBagConstraints);

            gridBagConstraints.insets = new java.awt.Insets(0, 25, 0, 0);
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
            southWestPanel.add(loadFromLabel, gridBagConstraints);
            gridBagConstraints.gridy = 1;
            southWestPanel.add(loadPanel, gridBagConstraints);

            gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
            gridBagConstraints.gridx = 2;
            gridBagConstraints.gridy = 0;
            southWestPanel.add(logoPanel, gridBagConstraints);
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints.gridy = 1;
            southWestPanel.add(settingsButton, gridBagConstraints);

            languagesPanel.setOpaque(false);
            southWestPanel.setOpaque(false);
        }
        catch(Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "Login v5 - build south west panel");
        }

        // The grid is wrapped with a separator on top and a 20 px vertical gap. It is returned
        // even if building the grid failed.
        ComponentPanel panel = new ComponentPanel();
        panel.setOpaque(false);
        panel.setLayout(new BorderLayout(0, 20));
        panel.add(southWestPanel, BorderLayout.CENTER);
        panel.add(new ToolsBarSeparator(), BorderLayout.NORTH);
        return panel;
    }

    private ComponentPanel createLoadSettingsPanel()
    {
        RadioGroup radioGroup = new RadioGroup();
        ComponentPanel panel = new ComponentPanel();
        try
        {
            // Both radios join one RadioGroup.
            radioGroup.addRadio(serverRadio);
            radioGroup.addRadio(localRadio);

            loadFromLabel.setForeground(Color.GRAY);
            panel.setLayout(new GridBagLayout());
            GridBagConstraints gridBagConstraints = new GridBagConstraints();

            gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            panel.add(loadFromLabel, gridBagConstraints);
            gridBagConstraints.gridwidth = 1;
            gridBagConstraints.gridy = 1;
            panel.add(localRadio, gridBagConstraints);

            // The server radio sits in column 1 with weightx 1.0, so it takes any extra horizontal
            // space.
            gridBagConstraints.gridx = 1;
            gridBagConstraints.weightx = 1.0;
            panel.add(serverRadio, gridBagConstraints);

            localRadio.setOpaque(false);
            serverRadio.setOpaque(false);
            panel.setOpaque(false);
        }
        catch(Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "Login v5 - create load settings panel");
        }
        return panel;
    }

    private ComponentPanel createLanguagesPanel()
    {
        ComponentPanel languagesPanel = new ComponentPanel();
        try
        {
            // The renderer is given this frame. The row is the combo followed by the frame's
            // Languages icon button; this.languagesPanel names the field, not the local variable.
            LanguageCellRenderer2 cellRenderer = new LanguageCellRenderer2(this);
            languageCombo.setRenderer(cellRenderer);
            languagesPanel.setLayout(new BoxLayout(languagesPanel, BoxLayout.X_AXIS));
            languageLabel.setForeground(Color.GRAY);

            languagesPanel.add(languageCombo);
            languagesPanel.add(this.languagesPanel);
        }
        catch(Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "Login v5 - create Languages Panel");
        }
        return languagesPanel;
    }

    void performAction(String action)
    {
        try
        {
            if(action.equals("Settings"))
            {
                // Gathers the host, primary and active server configs plus both proxy settings,
                // and reloads hostConfig from storage before the dialog shows it.
                ServerAPI serverAPI = ServerAPI.getInstance();
                ServerConfig2 hostConfig = serverAPI.getHostConfig();
                ServerConfig2 primary = serverAPI.getQuoteHandler().getFutures().getDomListener();
                ServerConfig2 active = serverAPI.getDomHandler().getServerConfig();
                ProxySettings proxySettings = ProxySettings.load();
                CVS.connection.ProxySettings socksProxySettings = CVS.connection.ProxySettings.load();
                hostConfig.load();

                // The dialog font is labelFont at the factory's default size; without labelFont a
                // default plain font is used.
                Font settingsFont;
                if(labelFont != null)
                {
                    int defaultSize = FontFactory.getInstance().resolveDefaultSize();
                    settingsFont = labelFont.deriveFont(defaultSize * 1.0f);
                }
                else
                {
                    settingsFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
                }
                Environment env = LoginFlowController.getInstance().getEnvironment();
                SettingsBundle settingsBundle = new SettingsBundle(
                        env,
                        hostConfig,
                        primary,
                        active,
                        proxySettings,
                        socksProxySettings,
                        OSSettings.forCurrentOs());
                SettingsDialog settingsDialog = new SettingsDialog(settingsBundle);
                settingsDialog.applyFont(settingsFont);
                // The result is read right after show returns.
                settingsDialog.show(this, true);
                Environment selectedEnv = null;
                // Only on confirm are the edited configs copied back and saved; primary and active
                // are skipped when null.
                if(settingsDialog.isConfirmed())
                {
                    hostConfig.copyFrom(settingsDialog.getMainServerConfig());
                    hostConfig.save();
                    if(primary != null)
                    {
                        primary.copyFrom(settingsDialog.getDefaultServerConfig());
                        primary.save();
                    }
                    if(active != null)
                    {
                        active.copyFrom(settingsDialog.getActiveServerConfig());
                        active.save();
                    }
                    ProxySettings.save(settingsDialog.getHttpProxyConfig());
                    CVS.connection.ProxySettings.save(settingsDialog.getSocksProxyConfig());
                    selectedEnv = settingsDialog.getEnvironment();
                }
                // The dialog is destroyed and the socket reconnected whether or not the dialog was
                // confirmed; the environment changes only on confirm.
                settingsDialog.destroy();

                ServerAPI.getInstance().connectSocket();
                if(selectedEnv != null)
                {
                    LoginFlowController.getInstance().setEnvironment(selectedEnv);
                }
                return;
            }
            if(action.equals("Exit"))
            {
                // Listeners are notified before the process exits with code 0.
                fireAction("Exit");
                CVSApplication.exitProcess(0);
                return;
            }
            if(action.equals("Login"))
            {
                // The inherited initialized flag is cleared by logout and set again by
                // showPage(0), so Login presses during the cooldown are ignored.
                if(initialized)
                {
                    startLogin();
                }
                return;
            }
            if(action.equals("about"))
            {
                new AboutDialog().show(this, false);
                return;
            }
            if(action.equals("Languages"))
            {
                LanguageSettings languageSettings = new LanguageSettings();
                languageSettings.show(this, Messages.getMessage("General", "Languages"), true);
                // The combo and fonts are rebuilt only if the dialog applied a language change.
                if(languageSettings.isLanguageChangeApplied())
                {
                    reloadLanguages();
                }
                languageSettings.release();
                return;
            }
            if(action.equals("Reset Password"))
            {
                // Opens the password page in the operating system's browser.
                FlaggedBrowserDescriptor browserDescriptor = new FlaggedBrowserDescriptor();
                browserDescriptor.setUrlString("https://www.vendor.example/password");
                BrowserHelper.openOsBrowser(browserDescriptor);
            }
        }
        catch(Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "Login v5 - action performed: " + action);
        }
    }

    private void startLogin()
    {
        // Runs a LoginStep with the authorizer and this frame, a LoginListener, starting after 500
        // ms.
        new LoginStep(settingsManager, this).startAfter(500L);
    }

    @Override
    public void putObject(String key, Object value)
    {
        try
        {
            // Only "Language" events are handled, and only while languageListenerEnabled is true.
            // The chosen name maps to a Language (English if the name is unknown). That language
            // becomes the product language, its entry's font is applied, and the labels are
            // relabelled and the frame repacked.
            if(languageListenerEnabled && key.equals("Language"))
            {
                Language language = languageForName(value.toString());
                selectedLanguageIndex = languageCombo.getSelectedIndex();
                ProductConfig.setLanguage(language);
                labelFont = ((LanguageEntry3) languageItems.get(language)).getFont();
                applyFont(labelFont);
                refreshLabels();
                repackFrame();
                return;
            }
        }
        catch(Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "Login v5 - selection performed: " + key);
        }
    }

    /**
     * No-op; this frame reacts only to object values.
     */
    @Override
    public void putString(String key, String value)
    {
    }

    /**
     * No-op, like putString.
     */
    @Override
    public void putBoolean(String key, boolean value)
    {
    }

    private void registerKeyAction(int keyCode, int modifiers, String action)
    {
        try
        {
            // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes a shortcut fire while any child of the
            // content pane has focus; the command goes to actionListener.
            keyBindings.bind(contentPane, action, keyCode, modifiers, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, actionListener);
        }
        catch(Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "Login v5 - register keyboard action: " + action);
        }
    }

    final void registerKeyActions()
    {
        // Esc and Alt+X exit, Alt+L logs in, Alt+S opens settings, and Ctrl+/ opens the about
        // dialog.
        registerKeyAction(KeyEvent.VK_ESCAPE, 0, "Exit");
        registerKeyAction(KeyEvent.VK_X, InputEvent.ALT_MASK, "Exit");
        registerKeyAction(KeyEvent.VK_L, InputEvent.ALT_MASK, "Login");
        registerKeyAction(KeyEvent.VK_S, InputEvent.ALT_MASK, "Settings");
        registerKeyAction(KeyEvent.VK_SLASH, InputEvent.CTRL_MASK, "about");
    }

    final void unregisterKeyActions()
    {
        try
        {
            // Removes every binding from the content pane.
            keyBindings.unbindAll(contentPane);
        }
        catch(Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "Login v5 - unregister keyboard actions");
        }
    }

    @Override
    public boolean isSessionActive()
    {
        // With the licensed feature on, this is always true; otherwise it follows the server
        // radio.
        if(ProductConfig.isLicensedFeature())
        {
            return true;
        }
        return serverRadio.isSelected();
    }

    @Override
    public String getProductName()
    {
        // The credential getters return the stored fields trimmed of surrounding whitespace.
        return credentials.getFirmId().trim();
    }

    @Override
    public String getVersionText()
    {
        return credentials.getPassword().trim();
    }

    @Override
    public PasswordHashType getSettings()
    {
        return credentials.getPasswordType();
    }

    @Override
    public String getHelpUrl()
    {
        // No help address is supplied.
        return null;
    }

    @Override
    public JwtToken getLicenseInfo()
    {
        // Returns the authorizer's current tokens.
        return settingsManager.getTokens();
    }

    @Override
    public String getSubtitle()
    {
        return credentials.getUserName().trim();
    }

    @Override
    public void addListener(KeyedActionListener actionListener)
    {
        // Vector allows duplicates, so a listener added twice is called twice; removeElement
        // removes only the first match.
        actionListeners.addElement(actionListener);
    }

    @Override
    public void removeListener(KeyedActionListener actionListener)
    {
        actionListeners.removeElement(actionListener);
    }

    /**
     * The guard blocks re-entry. Each listener's Exception is caught on its own, so one failing
     * listener does not stop the rest. The size is re-read on every pass of the loop.
     */
    private void fireAction(String command)
    {
        if(dispatchingAction)
        {
            return;
        }
        dispatchingAction = true;
        KeyedActionListener actionListener;
        for(int idx = 0; idx < actionListeners.size(); idx++)
        {
            actionListener = (KeyedActionListener) actionListeners.elementAt(idx);
            try
            {
                actionListener.actionPerformed(command);
            }
            catch(Exception exception)
            {
                ErrorReporter.report(exception, getClass(), "Login/CVSLoginFrame v5 - actionPerformed");
            }
        }
        dispatchingAction = false;
    }

    @Override
    public void setVisible(boolean visible)
    {
        try
        {
            // Bounds are saved before hiding, while the frame still has them. The buttons are
            // enabled only while the frame is shown.
            if(!visible)
            {
                saveSettings();
            }
            loginButton.setEnabled(visible);
            settingsButton.setEnabled(visible);
            super.setVisible(visible);
            if(visible)
            {
                toFront();
            }

            repackFrame();
        }
        catch(Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "Login v5 - change frame visibility: " + visible);
        }
    }

    /**
     * No-op.
     */
    @Override
    public void reset()
    {
    }

    /**
     * Linear search by display name over the supported languages; a name with no match, for
     * example one from an old combo item, yields LANGUAGE_EN.
     */
    final Language languageForName(String name)
    {
        Language[] languages = ProductConfig.getLanguages();
        for(int idx = 0; idx < languages.length; idx++)
        {
            if(((LanguageEntry3) languageItems.get(languages[idx])).getName().equals(name))
            {
                return languages[idx];
            }
        }

        return Language.LANGUAGE_EN;
    }

    /**
     * Re-reads every caption from Messages after a language change. While the cooldown controller
     * reports a non-zero remaining count, the login caption gets it appended, for example "<login
     * text> (3)". Button sizes are recomputed after the captions change, because the sizes depend
     * on caption width.
     */
    private void refreshLabels()
    {
        try
        {
            applyFont(labelFont);
            languageLabel.setText(Messages.getMessage("General", "id_settings_language") + ":");
            loadFromLabel.setText(Messages.getMessage("General", "id_settings_load_from") + ":");
            localRadio.setText(Messages.getMessage("General", "id_settings_local_storage"));
            serverRadio.setText(Messages.getMessage("General", "id_settings_server_repository"));
            String loginText = Messages.getMessage("General", "id_settings_login");
            if(controller != null)
            {
                int remaining = controller.getRemaining();
                if(remaining != 0)
                {
                    loginText += " (" + remaining + ")";
                }
            }
            loginButton.setCaption(loginText);
            settingsButton.setCaption(Messages.getMessage("General", "id_settings_settings"));
            logoPanel.fireActions();
            updateButtonSizes();

            setTitle(LoginFrameSettings.getInstance().getSettingsKey());
            repackFrame();
        }
        catch(Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "Login v5 - update the labeld");
        }
    }

    private void repackFrame()
    {
        try
        {
            // Invalidate, pack and repaint. The frame is not resizable, so its size always comes
            // from pack.
            invalidate();
            pack();
            repaint();
        }
        catch(Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "Login v5 - update the frame size");
        }
    }

    private void updateButtonSizes()
    {
        try
        {
            // Measures the widest caption in labelFont, adds 20, and raises the result to at least
            // 120. The login button gets three times that width and the settings button gets it
            // once, both 25 px tall. For example, captions of 40 and 55 px give 75, raised to 120,
            // so the buttons are 360x25 and 120x25; a 130 px caption gives 150 and 450x25. The set
            // drops identical captions, which does not change the maximum.
            HashSet<String> captions = new HashSet<>();
            captions.add(loginButton.getCaption());
            captions.add(settingsButton.getCaption());

            int maxWidth = 0;
            FontMetrics metrics = FallbackFont.getMetrics(labelFont);
            for(String caption : captions)
            {
                if(metrics.stringWidth(caption) > maxWidth)
                {
                    maxWidth = metrics.stringWidth(caption);
                }
            }
            maxWidth += 20;
            maxWidth = Math.max(maxWidth, 120);

            loginButton.setComponentSize(maxWidth * 3, 25);
            settingsButton.setComponentSize(maxWidth, 25);
        }
        catch(Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "Login v5 - update button size");
        }
    }

    private void applyFont(Font font)
    {
        try
        {
            // Applies the font to each of the eight text controls.
            languageLabel.setFont(font);
            loadFromLabel.setFont(font);
            localRadio.setFont(font);
            serverRadio.setFont(font);
            languageCombo.setFont(font);
            loginButton.setFont(font);
            settingsButton.setFont(font);
            logoPanel.setFont(font);
        }
        catch(Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "Login v5 - update the labels font");
        }
    }

    private boolean hasLocalSettings()
    {
        try
        {
            // Returns true only if the saved shortcuts.xml under the working folder loads and its
            // root node has at least one child. A missing file, null node, empty child list or any
            // exception gives false.
            XmlFile file = new XmlFile(CVSApplication.getWorkingFolder() + "settings" + XmlFile.SEPARATOR + "saved" + XmlFile.SEPARATOR + "shortcuts.xml");
            XmlNode node = file.load();
            if(node == null)
            {
                return false;
            }
            Vector children = node.getChildren();
            if(children == null || children.size() <= 0)
            {
                return false;
            }
            return true;
        }
        catch(Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "Login v5 - are local settings enabled?");
        }
        return false;
    }

    private void saveSettings()
    {
        try
        {
            LoginFrameSettings settings = LoginFrameSettings.getInstance();
            // Stores the frame's current bounds in LoginFrameSettings and writes them out.
            settings.setBounds(getBounds());
            settings.saveSettings();
        }
        catch(Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "Login v5 - save settings");
        }
    }

    private void reloadLanguages()
    {
        try
        {
            languageItems = new HashMap();
            Language[] languages = ProductConfig.getLanguages();
            // Reloads the font mappings before the per-language fonts are rebuilt, so they pick up
            // the new mappings.
            FontFactory.getInstance().loadFontMappings();
            for(int idx = 0; idx < languages.length; idx++)
            {
                Language language = languages[idx];
                Font font = FontFactory.getFontByLanguage(language, FontFamily.FAMILY_ARIAL, 12.0f, FontStyle.STYLE_PLAIN);
                String name = ProductConfig.getLanguageName(language);
                LanguageEntry3 languageItem = new LanguageEntry3(this, name, font);
                languageItems.put(language, languageItem);
            }
            // The listener is off while the items are cleared and re-added, so those changes do
            // not switch the product language. It is back on before setSelectedItem, so a
            // selection event from that call reaches putObject and reapplies the font and labels.
            languageListenerEnabled = false;
            languageCombo.removeAllItems();
            Language[] supportedLanguages = ProductConfig.getLanguages();
            for(int idx = 0; idx < supportedLanguages.length; idx++)
            {
                languageCombo.addItem(((LanguageEntry3) languageItems.get(supportedLanguages[idx])).getName());
            }
            languageListenerEnabled = true;
            languageCombo.setSelectedItem(((LanguageEntry3) languageItems.get(ProductConfig.getLanguage())).getName());
        }
        catch(Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "Login v5 - reload the settings");
        }
    }

    private Color lastLinePixelColor()
    {
        Color color = null;
        try
        {
            // imageHeight-1 is the index of the bottom row. The loop samples x from width-1 down
            // to 1, which is width-1 samples, and divides each channel sum by the same count. For
            // a 400 px wide image that is x=399..1, 399 samples, each sum divided by 399. The
            // result is null if sampling fails.
            int imageWidth = backgroundImage.getIconWidth() - 1;
            int imageHeight = backgroundImage.getIconHeight() - 1;
            float totalRed = 0;
            float totalGreen = 0;
            float totalBlue = 0;
            for(int row = 0; row < imageWidth; row++)
            {
                Color pixelColor = ImageTools.getPixelColor(backgroundImage, imageWidth - row, imageHeight);
                totalRed += pixelColor.getRed();
                totalGreen += pixelColor.getGreen();
                totalBlue += pixelColor.getBlue();
            }

            color = new Color((int) (totalRed / imageWidth), (int) (totalGreen / imageWidth), (int) (totalBlue / imageWidth));
        }
        catch(Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "Login v5 - determineLastLinePixelColor()");
        }
        return color;
    }

    @Override
    public void logout()
    {
        // A null login button means the controls were never built, so there is nothing to do.
        if(loginButton == null)
        {
            return;
        }

        try
        {
            // Blocks the Login command and disables the button, then starts a CountdownTimer that
            // repeats every 1000 ms from now. It is stored in controller, which refreshLabels
            // reads.
            initialized = false;

            loginButton.setEnabled(false);

            controller = new CountdownTimer(this);
            TimerRegistry.getInstance().getDefaultGroup().attachRepeating(controller, 0L, 1000L);
        }
        catch(Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "Start cooldown between login actions task");
        }
    }

    @Override
    public void showPage(int page)
    {
        if(loginButton == null)
        {
            return;
        }
        String loginText = Messages.getMessage("General", "id_settings_login");
        // A page of 0 ends the cooldown: the controller is released, the plain caption restored,
        // the button enabled and initialized set. Any other value only shows the count, for
        // example page 5 gives "<login text> (5)", and the button stays disabled.
        if(page == 0)
        {
            releaseController();
            loginButton.setCaption(loginText);
            loginButton.setEnabled(true);
            initialized = true;
        }
        else
        {
            loginButton.setCaption(loginText + " (" + page + ")");
        }
    }

    @Override
    public void onStart()
    {
        // Disables the login button while a login runs, so a second login cannot start.
        loginButton.setEnabled(false);
    }

    @Override
    public void onFinish()
    {
        try
        {
            // On macOS the application first asks the desktop to bring it to the foreground, when
            // the desktop supports that.
            if(OperatingSystem.detect() == OperatingSystem.MAC)
            {
                requestMacForeground();
            }

            // NORMAL is 0, so this expression always yields NORMAL, which restores a minimized or
            // maximized frame. Turning always-on-top on and then off raises the frame above other
            // windows without keeping it there.
            setExtendedState(getExtendedState() & ~ICONIFIED & NORMAL);
            setAlwaysOnTop(true);  // Make the window always on top initially
            toFront();                  // Bring the window to the front
            requestFocus();             // Ensure the window requests focus
            setAlwaysOnTop(false);
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Login - bring frame to front");
        }
    }

    private void requestMacForeground()
    {
        if(Desktop.isDesktopSupported())
        {
            Desktop desktop = Desktop.getDesktop();
            if(desktop.isSupported(Desktop.Action.APP_REQUEST_FOREGROUND))
            {
                desktop.requestForeground(true);
            }
        }
    }

    @Override
    public void onResult(JwtToken result)
    {
        try
        {
            // Stores the username from the token with an empty password and the server-radio
            // choice, then saves. Font mappings and the tooltip font are reloaded before listeners
            // get "Login".
            String username = result.getUsername();
            credentials.update(null, username, "", false, serverRadio.isSelected());
            LoginCredentials.save(credentials);

            loginButton.setEnabled(true);
            LoginCredentials.save(credentials);
            FontFactory.getInstance().loadFontMappings();
            UIManager.put("ToolTip.font", FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            fireAction("Login");
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Login - save the username and notify");
        }
    }

    @Override
    public void onError(AuthError error)
    {
        // The error goes to LoginFlowController, and the button is re-enabled so the user can
        // retry.
        LoginFlowController.getInstance().onLoginError(error);
        loginButton.setEnabled(true);
    }
}
