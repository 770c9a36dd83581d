/*
 * Builds and runs the login window: a background-image content pane holding an embedded sign-in
 * component on the right and, on the lower left, a load-from radio pair, a language combo with a
 * languages button, and a settings button. The constructor loads stored credentials, builds one
 * LanguageEntry per language, creates the components, lays them out, centers the frame and sets
 * the focus order, while markDisposed undoes the registrations at most once. Named actions from
 * buttons and keys go through performAction, and language choices arrive from the combo through
 * putObject, which switches the application language and relabels the window. When the sign-in
 * component delivers tokens through onTokens, the user name and storage choice are saved and
 * "Login" is fired to the registered KeyedActionListeners on the event thread, while onRedirect
 * resizes for the one-time-password page and adds a watermark in the UAT environment.
 */
package CVS.login;

import CVS.AppVersion;
import CVS.CVSApplication;
import CVS.IconLoader;
import CVS.Language;
import CVS.auth2.AuthError;
import CVS.auth2.JwtToken;
import CVS.auth2.KeycloakBridge;
import CVS.auth2.PrefixedLogger;
import CVS.auth2.ProviderRegistry;
import CVS.auth2.TokenListener2;
import CVS.auth2.TokenManager;
import CVS.auth3.Environment;
import CVS.auth3.LoginCredentials;
import CVS.auth3.LoginFlowController;
import CVS.auth3.PasswordHashType;
import CVS.language.ui.LanguageSettings;
import CVS.hub.testsettings.SettingsDialog;
import CVS.settings.LoginFrameSettings;
import CVS.settings.OSSettings;
import CVS.settings.SettingsBundle;
import CVS.ComponentsV2.CachedFont;
import CVS.ComponentsV2.ComponentOrderFocusPolicy;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.buttons.ColoredButton;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.ComponentsV2.listener.ValueListener;
import CVS.i18n.Messages;
import CVS.quotes.ProxySettings;
import CVS.quotes.ServerAPI;
import CVS.quotes.ServerConfig2;
import CVS.tabs.KeyBindings;
import CVS.tabs.KeyedActionListener;
import CVS.util.BrowserHelper;
import CVS.util.ErrorReporter;
import CVS.util.FlaggedBrowserDescriptor;
import CVS.util.ImageTools;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;
import CVS.workspace.AboutDialog;
import CVS.M.overlay.JxBrowserWatermarkHandler;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * ValueListener supplies the putObject, putString and putBoolean callbacks used by the language
 * combo, and TokenListener2 supplies onTokens, onError and onRedirect, called by the sign-in
 * component.
 */
public class LoginFrame6 extends LoginFrame3 implements ValueListener , TokenListener2
{
    // panels
    JPanel customPane;

    // components
    private JLabel loadFromLabel;
    private RadioButton serverRadio;
    private RadioButton localRadio;

    private KeyBindings keyboardActions;

    // language combo
    TextComboBox languageCombo;
    /**
     * Combo index recorded by putObject on each accepted language change; it stays -1 until the
     * first one.
     */
    int selectedLanguageIndex = -1;
    private JLabel languageLabel;
    private IconButton languagesButton;

    private ColoredButton settingsButton;

    // event handlers
    private LoginKeyListener keyListener;
    private LoginButtonListener actionHandler;
    private LoginWindowListener windowListener;

    // support
    private Vector actionListeners;
    /**
     * Gates the language branch of putObject; reloadLanguages clears it while it empties and
     * refills the combo, so those item changes do not switch the language.
     */
    private boolean languageEventsEnabled;
    /**
     * Set by the first markDisposed call so that later calls return at once and do not release
     * listeners twice.
     */
    private boolean released;
    /**
     * Re-entrancy guard for fireAction: an action fired by a listener while another dispatch is
     * running is dropped.
     */
    private boolean actionInProgress = false;

    // images
    private ImageIcon backgroundIcon;
    /**
     * Package-visible alias of backgroundIcon, assigned once in the constructor.
     */
    ImageIcon backgroundImage;

    // fonts
    private Font labelFont;

    // settings
    private LoginCredentials loginSettings;

    // languages
    HashMap languageBundles;

    /**
     * Holds the tab order set in the constructor: sign-in component, local radio, server radio,
     * settings button; markDisposed clears it.
     */
    private ComponentOrderFocusPolicy focusPolicy;

    private VersionLink extraOptions;
    /**
     * Read from pixel (13, 0) of the "Languages" icon in initComponents; when present it becomes
     * the settings button's second color.
     */
    private Color accentColor;

	/**
	 * Average color of the background's bottom pixel row; only computed for images taller than 150
	 * pixels, otherwise it stays null.
	 */
	Color lastLineColor;

    private ComponentPanel formPanel;
    /**
     * Embedded sign-in component, created at 246 by 260 and enlarged by resizeForOtp; its tokens
     * come back through onTokens.
     */
    private KeycloakBridge loginComponent;
    /**
     * Logger named "primary", the same name used to fetch the token provider; it is handed to
     * loginComponent and has execute() called in markDisposed.
     */
    private PrefixedLogger primaryStyle;

    /**
     * Adds a watermark to the sign-in component on redirects in the UAT environment and removes it
     * in markDisposed.
     */
    private JxBrowserWatermarkHandler uatOverlay;

    public LoginFrame6()
    {
        super();
        try
        {
            // load login credentials
            loginSettings = LoginCredentials.load();

            // create listeners
            actionListeners = new Vector(1);
            // The listeners must exist before initComponents runs, because it registers
            // keyListener on the radios and actionHandler on the buttons.
            keyboardActions = new KeyBindings();
            keyListener = new LoginKeyListener(this);
            actionHandler = new LoginButtonListener(this);
            windowListener = new LoginWindowListener(this);
            languageEventsEnabled = true;

            // background image
            backgroundIcon = IconLoader.loadIcon("login_v2");

            // Background falls back from "login_v2" to "login_v1" and then to a plain white 400 by
            // 400 icon, so the size reads below have an icon to work on.
            if (backgroundIcon == null)
            {
                backgroundIcon = IconLoader.loadIcon("login_v1");
            }

            if (backgroundIcon == null)
            {
                Color color = Color.WHITE;
                backgroundIcon = ImageTools.createIcon(400, 400, color);
            }

            backgroundImage = backgroundIcon;

            if (backgroundImage.getIconHeight() > 150) {
                lastLineColor = determineLastLinePixelColor();
            }

            Language language = AppVersion.getLanguage();

            // Starting font for all labels, chosen for the current language; putObject replaces it
            // whenever the language changes.
            labelFont = FontFactory.getFontByLanguage(language, FontFamily.FAMILY_ARIAL, 12F, FontStyle.STYLE_PLAIN);

            // create language bundles
            languageBundles = new HashMap();
            // The entries must be built before initComponents, which fills the combo with each
            // entry's code and looks up the current language's entry.
            Language list[] = AppVersion.getLanguages();
            for (Language curLanguage : list)
            {
                Font cur = FontFactory.getFontByLanguage(curLanguage, FontFamily.FAMILY_ARIAL, 12F, FontStyle.STYLE_PLAIN);
                String curName = AppVersion.getLanguageName(curLanguage);

                LanguageEntry entry = new LanguageEntry(this, curName, cur);
                languageBundles.put(curLanguage, entry);
            }

            // When the current language has no entry, the language is switched to English before
            // initComponents looks up its entry to set the combo selection.
            if (languageBundles.get(AppVersion.getLanguage()) == null)
            {
                AppVersion.setLanguage(Language.LANGUAGE_EN);
            }

            uatOverlay = new JxBrowserWatermarkHandler();

            initComponents();

            // Pushes the initial selection through putObject before the frame registers as combo
            // listener, so the language, font and label texts are applied once at startup.
            putObject(languageCombo.getIdentifier(), languageCombo.getSelectedItem());
            languageCombo.addComboListener(this);

            // The content pane must be installed before buildContentPane, which lays its form
            // panel into customPane.
            customPane = createContentPane();
            setContentPane(customPane);

            buildContentPane();

            // Centers the frame in the usable screen area: with bounds x=0, y=0, 1920 by 1040 and
            // a 700 by 400 pane, the location is (610, 320); the shift by one halves the free
            // space.
            Rectangle rectangle = ScreenHelper.getInstance().getUsableBounds(getGraphicsConfiguration());
            int width  = customPane.getPreferredSize().width;
            int height = customPane.getPreferredSize().height;
            this.setLocation(((rectangle.width  - width  ) >> 1) + rectangle.x, ((rectangle.height - height ) >> 1) + rectangle.y);

            this.setResizable(false);

            // icon image
            ImageIcon icon = IconLoader.loadIcon("cvs");

            if (icon != null) {
                setIconImage(icon.getImage());
            }

            // additional listeners
            addWindowListener(windowListener);

            // focus
            focusPolicy = new ComponentOrderFocusPolicy();
            focusPolicy.addComponent(loginComponent.getComponent());
            focusPolicy.addComponent(localRadio);
            focusPolicy.addComponent(serverRadio);
            focusPolicy.addComponent(settingsButton);

            this.setFocusTraversalPolicy(focusPolicy);

        } catch (Throwable tr) {
            // Any failure during construction is reported and swallowed, so the frame may be left
            // with only part of its components.
            ErrorReporter.report(tr, this.getClass(), "Login v3 - create the frame");
        }
    }

    @Override
    public void markDisposed()
    {
        // Only the first call runs the cleanup; dispose() still runs after the cleanup even when a
        // step threw.
        if (released) return;
        released = true;

        try
        {
            // listeners
            uatOverlay.removeWatermark(loginComponent.getComponent());
            uatOverlay.dispose();
            loginComponent.execute();
            primaryStyle.execute();
            languageCombo.removeComboListener(this);
            languageCombo.dispose();

            languagesButton.removeClickListener(actionHandler);
            languagesButton.cleanup();

            serverRadio.removeKeyListener(keyListener);
            localRadio.removeKeyListener(keyListener);

            settingsButton.removeActionListener(actionHandler);

            // window listeners
            removeWindowListener(windowListener);

            // references
            focusPolicy.clear();

        } catch (Throwable tr) {
            ErrorReporter.report(tr, this.getClass(), "Login v3 - release the frame");
        }

        // super
        dispose();
    }

    private void initComponents()
    {
        try
        {
            // The registry is reset before the "primary" provider is looked up, and the
            // TokenManager it returns is handed to the sign-in component.
            ProviderRegistry.getInstance().reset();
            primaryStyle = new PrefixedLogger("primary");
            TokenManager tokenManager = ProviderRegistry.getInstance().getProvider("primary");
            loginComponent = new KeycloakBridge(this, 246, 260, tokenManager, primaryStyle);

            // buttons
            settingsButton = new ColoredButton("Settings", IconLoader.loadIcon("Order Entry Preferences"));
            settingsButton.setBorderColor(accentColor);
            settingsButton.addActionListener(actionHandler);
            String label = Messages.getMessage("General", "id_settings_settings");
            settingsButton.setCaption(label);
            // Accent color comes from a pixel of the languages icon; when it is null the button
            // keeps the colors it was created with.
            accentColor = ImageTools.getPixelColor(IconLoader.loadIcon("Languages"), 13, 0);
            if (accentColor != null) {
                settingsButton.setColors(Color.WHITE, accentColor);
            }

            // labels
            loadFromLabel = new JLabel(Messages.getMessage("General", "id_settings_load_from") + ":");//Load From:

            // radio buttons
            serverRadio = new RadioButton("server", Messages.getMessage("General", "id_settings_server_repository"));
            serverRadio.addKeyListener(keyListener);

            localRadio = new RadioButton("local", Messages.getMessage("General", "id_settings_local_storage"));//Local Storage
            localRadio.addKeyListener(keyListener);

            // without saved local settings only the server repository can be used
            boolean serverOnly = !this.hasLocalSettings();

            boolean preferServer = AppVersion.prefersServerSettings() || loginSettings.isLoadSettingsFromServer();

            if (AppVersion.isLicensedFeature())
            {
                serverOnly = true;
            }

            if (serverOnly)
            {
                serverRadio.setSelected(true);
                serverRadio.setEnabled(false);
                localRadio.setEnabled(false);
            }
            else if (preferServer)
            {
                serverRadio.setSelected(true);
            }

            else
            {
                localRadio.setSelected(true);
            }

            // language combo
            languageLabel = new JLabel(Messages.getMessage("General", "id_settings_language") + ":");//Language
            // The identifier "Language" is the name putObject checks before switching the
            // language.
            languageCombo = new TextComboBox("Language");

            // Items are the entries' codes in AppVersion.getLanguages order; languageForName maps
            // a code back to its Language.
            for (Language language : AppVersion.getLanguages())
            {
                LanguageEntry entry = (LanguageEntry)languageBundles.get(language);
                languageCombo.addItem(entry.getCode());
            }

            languageCombo.setSelectedItem(((LanguageEntry)languageBundles.get(AppVersion.getLanguage())).getCode());

            // The button's name "Languages" matches the performAction branch that opens the
            // language settings.
            languagesButton = new IconButton("Languages", IconLoader.loadIcon("Languages"), Messages.getMessage("General", "id_login_languages"));//More Languages
            languagesButton.addClickListener(actionHandler);

            // other options
            extraOptions = new VersionLink();

            applyLabelFont(labelFont);

        }
        catch (Throwable tr)
        {
            ErrorReporter.report(tr, this.getClass(), " Login Frame v3 - init()");
        }

    }

    private JPanel createContentPane() {
        // Custom-painted panel that gets a reference to this frame; it is non-opaque so the
        // painted background is not covered by a fill.
        BackgroundPanel jPanel = new BackgroundPanel(this);
        jPanel.setOpaque(false);
        jPanel.setVisible(true);
        return jPanel;
    }

    private void buildContentPane()
    {
        try
        {
            formPanel = new ComponentPanel();
            formPanel.setLayout(new GridBagLayout());
            GridBagConstraints ct = new GridBagConstraints();

            // Left block goes in columns 0 and 1 of row 2, anchored south-west with 50 pixels
            // above and 15 to the left.
            ComponentPanel southEastPanel = createSouthWestPanel();
            ct.insets = new Insets(50, 15, 0, 0);
            ct.anchor = GridBagConstraints.SOUTHWEST;
            ct.gridx = 0;
            ct.gridy = 2;
            ct.gridwidth = 2;
            ct.gridheight = 1;
            formPanel.add(southEastPanel, ct);

            // The sign-in component takes column 2 across rows 0 to 2; resizeForOtp re-adds it
            // with these same constraints.
            ct.anchor = GridBagConstraints.NORTHWEST;
            ct.gridx = 2;
            ct.gridy = 0;
            ct.gridwidth = 1;
            ct.gridheight = 3;
            formPanel.add(loginComponent.getComponent(), ct);

            languageCombo.applySize(120,22);
            formPanel.setBorder(new EmptyBorder(0, 25, 25, 25));

            customPane.setLayout(new BoxLayout(customPane,BoxLayout.Y_AXIS));
            customPane.add(formPanel);

            // The button width is fixed before refreshLayout packs the frame, so the packed size
            // includes it.
            updateButtonWidth();
            adjustLayout();
            refreshLayout();

            formPanel.setOpaque(false);
            extraOptions.setOpaque(false);

        } catch (Throwable tr)
        {
            ErrorReporter.report(tr, this.getClass(), "Login v3 - build the content pane");
        }
    }

    private ComponentPanel createSouthWestPanel() {
        ComponentPanel southWestPanel = new ComponentPanel();
        try
        {
            southWestPanel.setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();

            // Grid: row 0 holds the load-from panel across the full width, row 1 the language
            // label and extraOptions, row 2 the language combo panel and the settings button.
            ComponentPanel languagesPanel = createLanguagesPanel();
            ComponentPanel loadSettingsPanel = createLoadSettingsPanel();

            //add load settings
            c.insets  = new Insets(0,0,15,15);
            // REMAINDER makes the load-from panel end its row; the bottom and right insets of 15
            // separate it from the rows below.
            c.gridwidth= GridBagConstraints.REMAINDER;
            c.anchor = GridBagConstraints.NORTHWEST;
            southWestPanel.add(loadSettingsPanel,c);

            // add language label
            c.insets  = new Insets(0,0,0,15);
            languageLabel.setForeground(Color.GRAY);
            c.gridwidth=1;
            c.gridy = 1;
            c.anchor = GridBagConstraints.SOUTHWEST;
            southWestPanel.add(languageLabel,c);

            // add languages combo and button
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridy=2;
            southWestPanel.add(languagesPanel,c);

            c.anchor = GridBagConstraints.SOUTHEAST;
            c.gridy=1;
            c.gridx=1;
            southWestPanel.add(extraOptions,c);

            //add settings button
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridx=1;
            c.gridy=2;
            southWestPanel.add(settingsButton,c);

            languagesPanel.setOpaque(false);

            southWestPanel.setOpaque(false);

            return southWestPanel;



        }catch (Throwable tr)
        {
            ErrorReporter.report(tr, this.getClass(), "Login v3 - build south west panel");
        }

        // When a step throws, the panel is still returned with whatever was added before the
        // failure.
        return southWestPanel;

    }

    private ComponentPanel createLanguagesPanel() {
        ComponentPanel languagesPanel = new ComponentPanel();
        try
        {
            LanguageCellRenderer renderer = new LanguageCellRenderer(this);
            languageCombo.setRenderer(renderer);

            languagesPanel.setLayout(new BoxLayout(languagesPanel,BoxLayout.X_AXIS));
            languagesPanel.add(languageCombo);
            languagesPanel.add(languagesButton);

            return languagesPanel;
        }catch (Throwable tr)
        {
            ErrorReporter.report(tr, this.getClass(), "Login v3 - create Languages Panel");
        }
        return languagesPanel;
    }

    private ComponentPanel createLoadSettingsPanel() {
        RadioGroup radioFactogory = new RadioGroup();
        ComponentPanel loadSettingsPanel = new ComponentPanel();
        try
        {
            // group the storage radios
            radioFactogory.addRadio(serverRadio);
            radioFactogory.addRadio(localRadio);


            loadFromLabel.setForeground(Color.GRAY);
            loadSettingsPanel.setLayout(new BoxLayout(loadSettingsPanel,BoxLayout.X_AXIS));
            loadSettingsPanel.add(loadFromLabel);
            // Glue and a 5-pixel strut separate the label from the radios, with the local radio
            // placed first.
            loadSettingsPanel.add(Box.createHorizontalGlue());
            loadSettingsPanel.add(Box.createHorizontalStrut(5));
            loadSettingsPanel.add(localRadio);
            loadSettingsPanel.add(serverRadio);

            localRadio.setOpaque(false);
            serverRadio.setOpaque(false);
            loadSettingsPanel.setOpaque(false);


            return loadSettingsPanel;

        }catch (Throwable tr)
        {
            ErrorReporter.report(tr, this.getClass(), "Login v3 - create load settings panel");
        }
        return loadSettingsPanel;
    }


    /**
     * Dispatches the named actions "Settings", "Exit", "about", "Languages" and "Reset Password";
     * any other name does nothing here, and every failure is reported rather than thrown.
     */
    void performAction(String actionID)
    {
        try
        {
            if (actionID.equals("Settings"))
            {
                ServerAPI api = ServerAPI.getInstance();
                ServerConfig2 mainConfig = api.getHostConfig();
                ServerConfig2 quoteConfig = api.getQuoteHandler().getFutures().getDomListener();
                ServerConfig2 domConfig = api.getDomHandler().getServerConfig();
                ProxySettings httpConfig = ProxySettings.load();
                CVS.connection.ProxySettings socksConfig = CVS.connection.ProxySettings.load();

                // The host configuration is reloaded from storage before the dialog shows it.
                mainConfig.load();

                // Dialog font follows the current label font at the factory's default size;
                // without a label font the default plain font is used.
                Font curFont;
                if (labelFont != null) {
                    curFont = labelFont.deriveFont(FontFactory.getInstance().resolveDefaultSize() * 1.0F);
                } else {
                    curFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
                }

                Environment curEnv = LoginFlowController.getInstance().getEnvironment();
                OSSettings os = OSSettings.forCurrentOs();
                SettingsBundle settings = new SettingsBundle(curEnv,mainConfig, quoteConfig, domConfig, httpConfig, socksConfig, os);

                SettingsDialog dialog = new SettingsDialog(settings);
                dialog.applyFont(curFont);

                dialog.show(this, true);

                Environment curEnv3 = null;

                // Settings are copied back and saved only when the dialog was confirmed; the quote
                // and DOM configurations are skipped when they are null.
                if (dialog.isConfirmed())
                {
                    mainConfig.copyFrom(dialog.getMainServerConfig());
                    mainConfig.save();

                    if (quoteConfig != null) {
                        quoteConfig.copyFrom(dialog.getDefaultServerConfig());
                        quoteConfig.save();
                    }

                    if (domConfig != null){
                        domConfig.copyFrom(dialog.getActiveServerConfig());
                        domConfig.save();
                    }

                    ProxySettings.save(dialog.getHttpProxyConfig());
                    CVS.connection.ProxySettings.save(dialog.getSocksProxyConfig());

                    curEnv3 = dialog.getEnvironment();
                }

                // The socket is reconnected whether or not the dialog was confirmed, but a new
                // environment is applied only after a confirmed dialog.
                dialog.destroy();

                ServerAPI.getInstance().connectSocket();
                focusField();

                // apply a changed environment
                if (curEnv3 != null) {
                    LoginFlowController.getInstance().setEnvironment(curEnv3);

                }
            }
            else if (actionID.equals("Exit"))
            {
                // Listeners are told about the exit before the process ends with status 0.
                fireAction("Exit");

                CVSApplication.exitProcess(0);
            }
            else if (actionID.equals("about"))
            {
                AboutDialog dialog = new AboutDialog();
                dialog.show(this, false);

                focusField();
            }
            else if (actionID.equals("Languages"))
            {
                LanguageSettings settings = new LanguageSettings();
                settings.show(this, Messages.getMessage("General", "Languages"), true);

                // Language bundles are rebuilt only when the dialog reports that a language change
                // was applied.
                if (settings.isLanguageChangeApplied()) {
                    reloadLanguages();
                }

                settings.release();
                focusField();
            }
            else if (actionID.equals("Reset Password"))
            {
                // Opens the password reset page in the operating system's browser.
                FlaggedBrowserDescriptor config = new FlaggedBrowserDescriptor();
                config.setUrlString("https://www.account-service.example/password");
                BrowserHelper.openOsBrowser(config);
            }
        }
        catch (Throwable tr)
        {
            ErrorReporter.report(tr, this.getClass(), "Login v3 - action performed: " + actionID);
        }
    }

    final void focusField()
    {
        try
        {
            loginComponent.getComponent().requestFocus();
        }
        catch (Throwable tr)
        {
            ErrorReporter.report(tr, this.getClass(), "Login v3 - Selecting the focused field");
        }
    }


    @Override
    public void putObject(String name, Object value)
    {
        try
        {
            // change language
            if (languageEventsEnabled && name.equals("Language"))
            {
                Language language = languageForName(value.toString());

                selectedLanguageIndex = languageCombo.getSelectedIndex();

                AppVersion.setLanguage(language);

                // The new language's font becomes the label font before the labels are re-fonted,
                // retexted and the frame repacked.
                labelFont = ((LanguageEntry)languageBundles.get(language)).getFont();

                applyLabelFont(labelFont);

                refreshLabels();
                refreshLayout();
            }

        }
        catch (Throwable tr)
        {
            ErrorReporter.report(tr, this.getClass(), "Login v3 - selection performed: " + name);
        }
    }

    @Override
    public void putString(String name, String value)
    {
    }

    @Override
    public void putBoolean(String name, boolean value)
    {
    }

    /**
     * Binds on the content pane with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so the key works while
     * focus is anywhere inside the pane, and the name reaches actionHandler.
     */
    private void registerKey(int keyCode, int modifiers, String name)
    {
        try
        {
            keyboardActions.bind(customPane, name, keyCode, modifiers, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, actionHandler);
        }
        catch (Throwable tr)
        {
            ErrorReporter.report(tr, this.getClass(), "Login v3 - register keyboard action: " + name);
        }
    }

    /**
     * Shortcuts: Escape and Alt+X exit, Alt+L login, Alt+S settings, Ctrl+/ about.
     */
    final void registerKeyActions()
    {
        registerKey(KeyEvent.VK_ESCAPE, 0, "Exit");
        registerKey(KeyEvent.VK_X, KeyEvent.ALT_MASK, "Exit");
        registerKey(KeyEvent.VK_L, KeyEvent.ALT_MASK, "Login");
        registerKey(KeyEvent.VK_S, KeyEvent.ALT_MASK, "Settings");
        registerKey(KeyEvent.VK_SLASH, KeyEvent.CTRL_MASK, "about");
    }

    final void unregisterKeyActions()
    {
        try
        {
            keyboardActions.unbindAll(customPane);
        }
        catch (Throwable tr)
        {
            ErrorReporter.report(tr, this.getClass(), "Login v3 - unregister keyboard actions");
        }
    }

    @Override
    public boolean isSessionActive()
    {
        // With the licensed feature this is always true; otherwise it follows the server radio.
        if(AppVersion.isLicensedFeature()){
            return true;
        }
        return (serverRadio.isSelected());
    }

    /**
     * Returns the stored user name, trimmed; getVersionText and getSubtitle likewise return the
     * trimmed stored password and firm id.
     */
    @Override
    public String getProductName()
    {
        return loginSettings.getUserName().trim();
    }

    @Override
    public String getVersionText()
    {
        return loginSettings.getPassword().trim();
    }

    @Override
    public PasswordHashType getSettings()
    {
        return loginSettings.getPasswordType();
    }

    @Override
    public String getHelpUrl()
    {
        return null;
    }

    @Override
    public JwtToken getLicenseInfo() {
        // Returns the tokens currently held by the sign-in component.
        return loginComponent.getTokens();
    }

    @Override
    public String getSubtitle()
    {
        return loginSettings.getFirmId().trim();
    }

    @Override
    public void addListener(KeyedActionListener listener)
    {
        // Listeners are kept in insertion order and duplicates are not filtered, so a listener
        // added twice is notified twice.
        actionListeners.addElement(listener);
    }

    @Override
    public void removeListener(KeyedActionListener listener)
    {
        actionListeners.removeElement(listener);
    }

    final void fireAction(String actionID)
    {
        // The flag blocks nested dispatch, and an Exception from one listener is reported without
        // stopping the rest.
        if (actionInProgress) return;
        actionInProgress = true;

        for (int i = 0; i < actionListeners.size(); i++)
        {
            KeyedActionListener curListener = (KeyedActionListener)actionListeners.elementAt(i);
            try
            {
                curListener.actionPerformed(actionID);

            }
            catch (Exception er)
            {
                ErrorReporter.report(er, this.getClass(), "Login/CVSLoginFrame v3 - actionPerformed");
            }

        }

        actionInProgress = false;
    }


    @Override
    public void setVisible(boolean isVisible)
    {

        try
        {
            // Bounds are saved before the frame is hidden, while they are still those of the
            // visible window.
            if (isVisible == false)
            {
                saveSettings();
            }

            // The settings button is only enabled while the frame is shown.
            settingsButton.setEnabled(isVisible);

            super.setVisible(isVisible);

            if (isVisible)
            {
                toFront();
            }

            refreshLayout();

            if (isVisible)
            {
                // Authorization starts only after the frame is visible and packed, seeded with the
                // stored user name.
                loginComponent.startAuthorization(loginSettings.getUserName());

            }
        }
        catch (Throwable tr)
        {
            ErrorReporter.report(tr, this.getClass(), "Login v3 - change frame visibility: " + isVisible);
        }
    }

    @Override
    public void reset()
    {
    }

    /**
     * Linear search over the language list comparing entry codes; with no match it returns English
     * rather than null.
     */
    final Language languageForName(String name)
    {
        for (Language language : AppVersion.getLanguages())
        {
            LanguageEntry entry = (LanguageEntry) languageBundles.get(language);

            if (entry.getCode().equals(name))
            {
                return language;
            }
        }

        return Language.LANGUAGE_EN;
    }

    /**
     * Rereads every caption from Messages for the new language, then recomputes the button width
     * and repacks; the title comes from LoginFrameSettings.
     */
    private void refreshLabels()
    {
        try
        {
            applyLabelFont(labelFont);

            //languages panel
            languageLabel.setText(Messages.getMessage("General", "id_settings_language") + ":");//Language

            //load settings panel
            loadFromLabel.setText(Messages.getMessage("General", "id_settings_load_from") + ":");
            localRadio.setText(Messages.getMessage("General", "id_settings_local_storage"));
            serverRadio.setText((Messages.getMessage("General", "id_settings_server_repository")));


            settingsButton.setCaption(Messages.getMessage("General", "id_settings_settings"));

            // adjust width
            extraOptions.fireActions();
            updateButtonWidth();

            // adjust layout
            adjustLayout();

            // set title
            LoginFrameSettings settings = LoginFrameSettings.getInstance();
            this.setTitle(settings.getSettingsKey());

            refreshLayout();
        }
        catch (Throwable tr)
        {
            ErrorReporter.report(tr, this.getClass(), "Login v3 - update the labeld");
        }
    }

    /**
     * pack() sizes the frame to the content pane's current preferred size, so it grows or shrinks
     * after text or font changes.
     */
    private void refreshLayout()
    {
        try
        {
            this.invalidate();
            this.pack();
            this.repaint();
        }
        catch (Throwable tr)
        {
            ErrorReporter.report(tr, this.getClass(), "Login v3 - update the frame size");
        }
    }

    /**
     * Width is the widest caption plus 20, at least 120, with height 25: a 70-pixel caption gives
     * 120 and a 130-pixel caption gives 150.
     */
    private void updateButtonWidth()
    {
        try
        {
            HashSet<String> labelText = new HashSet<String>();

            // settings button
            labelText.add(settingsButton.getCaption());

            // check text width
            int width = 0;
            FontMetrics metrics = CachedFont.getMetrics(labelFont);

            for (String curString : labelText)
            {
                if (metrics.stringWidth(curString) > width)
                {
                    width = metrics.stringWidth(curString);
                }
            }

            // create size
            width += 20;
            width = Math.max(width, 120);

            int height = 25;
            settingsButton.setButtonSize(width, height);
        }
        catch (Throwable tr)
        {
            ErrorReporter.report(tr, this.getClass(), "Login v3 - update button size");
        }
    }

    private void adjustLayout()
    {
        // hook to modify existing layout
    }

    /**
     * Applies one font to every label-like control, including the combo and the settings button.
     */
    private void applyLabelFont(Font font)
    {
        try
        {
            languageLabel.setFont(font);
            loadFromLabel.setFont(font);
            localRadio.setFont(font);
            serverRadio.setFont(font);
            languageCombo.setFont(font);
            settingsButton.setFont(font);
            extraOptions.setFont(font);
        }
        catch (Throwable tr)
        {
            ErrorReporter.report(tr, this.getClass(), "Login v3 - update the labels font");
        }
    }

    /**
     * True only when the saved shortcuts file loads with a root that has at least one child; a
     * missing root, no children or any failure gives false.
     */
    private boolean hasLocalSettings()
    {
        try
        {
            XmlFile shortcutCache = new XmlFile(CVSApplication.getWorkingFolder() + "settings" + XmlFile.SEPARATOR + "saved" + XmlFile.SEPARATOR + "shortcuts.xml");
            XmlNode root = shortcutCache.load();
            if (root == null)
            {
                return false;
            }
            else
            {
                Vector children = root.getChildren();
                if (children == null || children.size() <= 0)
                {
                    return false;
                }
                else
                {
                    return true;
                }
            }
        }
        catch (Throwable tr)
        {
            ErrorReporter.report(tr, this.getClass(), "Login v3 - are local settings enabled?");
        }

        return false;
    }


    /**
     * Persists the frame bounds through LoginFrameSettings.
     */
    private void saveSettings()
    {
        try
        {
            LoginFrameSettings settings = LoginFrameSettings.getInstance();

            settings.setBounds(this.getBounds());
            settings.saveSettings();
        }
        catch (Throwable tr)
        {
            ErrorReporter.report(tr, this.getClass(), "Login v3 - save settings");
        }
    }

    /**
     * Font mappings are reloaded before the per-language fonts are rebuilt, so the new entries use
     * the updated mappings.
     */
    private void reloadLanguages()
    {
        try
        {
            //  create language bundles
            languageBundles = new HashMap();
            Language list[] = AppVersion.getLanguages();

            FontFactory.getInstance().loadFontMappings();

            for (Language curLanguage : list)
            {
                Font cur = FontFactory.getFontByLanguage(curLanguage, FontFamily.FAMILY_ARIAL, 12f, FontStyle.STYLE_PLAIN);
                String curName = AppVersion.getLanguageName(curLanguage);

                LanguageEntry entry = new LanguageEntry(this, curName, cur);
                languageBundles.put(curLanguage, entry);
            }

            // combo box
            languageEventsEnabled = false;
            languageCombo.removeAllItems();

            for (Language curLanguage : AppVersion.getLanguages())
            {
                LanguageEntry entry = (LanguageEntry) languageBundles.get(curLanguage);
                languageCombo.addItem(entry.getCode());
            }

            // Events are re-enabled before the selection is restored, so a selection event raised
            // there reaches putObject and applies the language, font and labels.
            languageEventsEnabled = true;
            languageCombo.setSelectedItem(((LanguageEntry) languageBundles.get(AppVersion.getLanguage())).getCode());


        }
        catch (Throwable tr)
        {
            ErrorReporter.report(tr, this.getClass(), "Login v3 - reload the settings");
        }
    }

    /**
     * Averages RGB along the bottom row: with width 400, x_max is 399, the loop samples x from 399
     * down to 1, and each sum is divided by 399; on failure it returns null.
     */
    private Color determineLastLinePixelColor()
    {
        Color result = null;

        try
        {
            int x_max = backgroundIcon.getIconWidth() - 1;
            int y_max = backgroundIcon.getIconHeight() - 1;

            float sr = 0;
            float sg = 0;
            float sb = 0;

            for (int index = 0; index < x_max; index++)
            {
                Color cur = ImageTools.getPixelColor(backgroundIcon, x_max - index, y_max);

                sr += cur.getRed();
                sg += cur.getGreen();
                sb += cur.getBlue();
            }

            result = new Color((int)(sr / x_max), (int)(sg / x_max), (int)(sb / x_max));
        }
        catch (Throwable tr)
        {
            ErrorReporter.report(tr, this.getClass(), "Login v3 - determineLastLinePixelColor()");
        }

        return result;
    }


    /**
     * Locks the sign-in component, clears the inherited initialized flag and starts a
     * CountdownTimer that repeats every 1000 ms with no initial delay; showPage(0) reverses this.
     */
    @Override
    public void logout()
    {
        if (loginComponent == null) return;

        try
        {
            initialized = false;
            loginComponent.getComponent().setEnabled(false);
            controller = new CountdownTimer(this);
            TimerRegistry.getInstance().getDefaultGroup().attachRepeating(controller, 0L, 1000L);
        } catch (Throwable tr) {
            ErrorReporter.report(tr, this.getClass(), "Start cooldown between login actions task");
        }

    }

    /**
     * Only page 0 has an effect: it releases the countdown controller, re-enables the sign-in
     * component and marks the frame initialized.
     */
    @Override
    public void showPage(int page)
    {
        if (loginComponent == null) return;

        if (page == 0)
        {
            releaseController();

            loginComponent.getComponent().setEnabled(true);
            initialized = true;
        }
    }

    /**
     * Stores the token's user name with the current server radio state, saves the credentials,
     * refreshes fonts and the tooltip font, then fires "Login" on the event thread, through
     * LoginRequestTask when called from another thread.
     */
    @Override
    public void onTokens(JwtToken tokens)
    {
        try
        {
            String user = tokens.getUsername();
            loginSettings.update(null, user, "", false, serverRadio.isSelected());

            LoginCredentials.save(loginSettings);

            FontFactory.getInstance().loadFontMappings();

            UIManager.put("ToolTip.font", FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

            if (SwingUtils.isOnEventThread()) {
                fireAction("Login");
            } else {
                SwingUtils.invokeLater(new LoginRequestTask(this));
            }
        }
        catch (Throwable tr)
        {
            ErrorReporter.report(tr, this.getClass(), "Login v3 - perform login");
        }
    }

    @Override
    public void onError(AuthError err) {
        // Errors from the sign-in component are passed to the login flow controller.
        LoginFlowController.getInstance().onLoginError(err);
    }

    @Override
    public void onRedirect(String url) {
        // A redirect to the TOTP setup step triggers the resize on the event thread; in UAT every
        // redirect reapplies the watermark.
        if (url.contains("execution=CONFIGURE_TOTP")) {
            SwingUtils.invokeNowOrLater(new OtpResizeTask(this));
        }
        if ( LoginFlowController.getInstance().getEnvironment()==Environment.UAT)
        {
            uatOverlay.injectWatermark(loginComponent.getComponent());

        }

    }

    /**
     * Enlarges the sign-in component to 400 by 675 once; when it already has that preferred size
     * nothing changes, so repeated OTP redirects do not rebuild the layout.
     */
    final void resizeForOtp()
    {
        try
        {
            Dimension size = new Dimension(400, 675);

            JComponent comp = loginComponent.getComponent();
            if (comp.getPreferredSize().equals(size) == false)
            {
                comp.setMinimumSize(size);
                comp.setMaximumSize(size);
                comp.setPreferredSize(size);

                GridBagConstraints ct = new GridBagConstraints();
                ct.anchor = GridBagConstraints.NORTHWEST;
                ct.gridx = 2;
                ct.gridy = 0;
                ct.gridwidth = 1;
                ct.gridheight = 3;

                // The component is removed and re-added with the constraints from buildContentPane
                // so the grid layout picks up the new size before the frame is packed and
                // re-centered.
                formPanel.remove(comp);
                formPanel.add(comp, ct);

                pack();

                Rectangle rectangle = ScreenHelper.getInstance().getUsableBounds(getGraphicsConfiguration());
                int width  = customPane.getPreferredSize().width;
                int height = customPane.getPreferredSize().height;
                this.setLocation(((rectangle.width  - width  ) >> 1) + rectangle.x, ((rectangle.height - height ) >> 1) + rectangle.y);

            }
        } catch (Throwable tr) {
            ErrorReporter.report(tr, this.getClass(), "Login - resize the frame to fit the OTP page");
        }
    }
}
