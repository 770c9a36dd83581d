package CVS.login;

import CVS.CVSApplication;
import CVS.IconLoader;
import CVS.Language;
import CVS.ProductConfig;
import CVS.auth2.AuthError;
import CVS.auth2.JwtToken;
import CVS.auth2.KeycloakBridge;
import CVS.auth2.PrefixedLogger;
import CVS.auth2.ProviderRegistry;
import CVS.auth2.TokenListener2;
import CVS.auth2.TokenManager;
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
import CVS.i18n.Translations;
import CVS.auth3.Environment;
import CVS.auth3.LoginCredentials;
import CVS.auth3.LoginFlowController;
import CVS.auth3.PasswordHashType;
import CVS.language.ui.LanguageSettings;
import CVS.hub.testsettings.SettingsDialog;
import CVS.settings.LoginFrameSettings;
import CVS.settings.OSSettings;
import CVS.settings.SettingsBundle;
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

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsConfiguration;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 *  The login dialog.
 *
 */
@SuppressWarnings("unchecked")

public class LoginFrame extends LoginFrame3 implements ValueListener,TokenListener2  {

    private ComponentPanel contentPanel;
    private JLabel loadFromLabel;
    private RadioButton serverRadio;
    private RadioButton localRadio;
    private KeyBindings keyActions;
    TextComboBox languageCombo;
    private JLabel languageLabel;
    private IconButton languagesButton;
    private ColoredButton settingsButton;
    private LoginKeyListener keyListener;
    private LoginButtonListener buttonListener;
    private LoginWindowListener windowListener;
    private Vector listeners;
    /**
     * When false, putObject ignores language changes. reloadLanguages clears it while refilling
     * the combo, so removing and re-adding items does not switch the language.
     */
    private boolean languageListenerEnabled;
    /**
     * Combo index of the last language chosen through putObject. The renderer falls back to it
     * when asked to draw the closed combo (index -1).
     */
    int selectedLanguageIndex = -1;
    /**
     * Set by the first markDisposed call, so later calls return at once.
     */
    private boolean released;
    /**
     * True while fireAction is looping over listeners. A nested fireAction during that time is
     * dropped.
     */
    private boolean actionDispatching = false;
    private Font font;
    private LoginCredentials loginSettings;
    /**
     * Maps each Language to its LanguageEntry2 (display name and font). The combo, the renderer
     * and findLanguageByName cast lookups from this map for every language in
     * ProductConfig.getLanguages().
     */
    HashMap languageEntries;
    private ComponentOrderFocusPolicy focusPolicy;
    private VersionLink optionsPanel;
    private Color accentColor;
    private KeycloakBridge loginPanel;
    private PrefixedLogger loginModel;
    private JxBrowserWatermarkHandler loginHelper;

    public LoginFrame() {
        super();
        
        // The constructor never throws. A failure is reported and construction stops at the
        // failing step.
        try {
            this.loginSettings = LoginCredentials.load();
            this.listeners = new Vector(1);
            this.keyActions = new KeyBindings();
            this.keyListener = new LoginKeyListener(this);
            this.buttonListener = new LoginButtonListener(this);
            this.windowListener = new LoginWindowListener(this);
            this.languageListenerEnabled = true;
            final Language current = ProductConfig.getLanguage();

            final FontFamily family = FontFamily.FAMILY_ARIAL;
            final FontStyle style = FontStyle.STYLE_PLAIN;

            // The frame font follows the current language. Each language also gets its own 12 pt
            // plain Arial font for its combo entry.
            this.font = FontFactory.getFontByLanguage(current, family, 12.0F, style);
            this.languageEntries = new HashMap();

            for (final Language language : ProductConfig.getLanguages()) {
                final Font languageFont = FontFactory.getFontByLanguage(language, family, 12.0F, style);
                String name = ProductConfig.getLanguageName(language);

                this.languageEntries.put(language, new LanguageEntry2(this, name, languageFont));
            }

            // If the configured language has no entry, switch to English so later lookups by
            // ProductConfig.getLanguage() use English.
            if (this.languageEntries.get(ProductConfig.getLanguage()) == null) {
                ProductConfig.setLanguage(Language.LANGUAGE_EN);
            }
            loginHelper = new JxBrowserWatermarkHandler();
            // initControls must run before putObject, because it creates the combo and every label
            // that applyFont and refreshLabels touch.
            this.initControls();
            // Applying the initial selection through putObject sets the language, font, labels and
            // selectedLanguageIndex the same way a user choice would. The combo listener is
            // attached only afterwards.
            this.putObject(this.languageCombo.getKey(), this.languageCombo.getSelectedItem());
            this.languageCombo.addComboListener(this);
            // layoutContentPane fills this.contentPanel, so the pane must be created and installed
            // first.
            this.contentPanel = this.createContentPane();
            this.setContentPane(this.contentPanel);
            this.layoutContentPane();

            // Fit the login panel into the usable screen area and center the window.
            final GraphicsConfiguration gc;
            final Rectangle screenBounds;
            // The bounds come from the graphics configuration held by LoginFrameSettings, so the
            // frame is fitted and centered on that screen.
            gc = LoginFrameSettings.getInstance().getGraphicsConfiguration();
            screenBounds = ScreenHelper.getInstance().getUsableBounds(gc);

            // This is the packed preferred size from layoutContentPane, taken as the window size
            // to fit.
            int maxWidth = this.contentPanel.getPreferredSize().width;
            int maxHeight = this.contentPanel.getPreferredSize().height;

            // When the frame is wider than the usable area, only the login panel gives up the
            // difference. Example: a 900-wide frame on an 800-wide screen turns a 450-wide login
            // panel into 350. Minimum, maximum and preferred are all set, so the layout cannot
            // grow it back.
            if (screenBounds.width < maxWidth) {
                Dimension d = this.loginPanel.getComponent().getPreferredSize();
                this.loginPanel.getComponent().setMaximumSize(new Dimension(d.width -
                        (maxWidth - screenBounds.width), d.height));
                this.loginPanel.getComponent().setMinimumSize(new Dimension(d.width -
                        (maxWidth - screenBounds.width), d.height));
                this.loginPanel.getComponent().setPreferredSize(new Dimension(d.width -
                        (maxWidth - screenBounds.width), d.height));
                maxWidth = screenBounds.width;
                this.contentPanel.moveBy(maxWidth, maxHeight);
            }

            // Same rule for height, using the login panel's preferred size after any width change
            // above.
            if (screenBounds.height < maxHeight) {
                Dimension d = this.loginPanel.getComponent().getPreferredSize();
                this.loginPanel.getComponent().setMaximumSize(new Dimension(d.width,
                        d.height - (maxHeight - screenBounds.height)));
                this.loginPanel.getComponent().setMinimumSize(new Dimension(d.width,
                        d.height - (maxHeight - screenBounds.height)));
                this.loginPanel.getComponent().setPreferredSize(new Dimension(d.width,
                        d.height - (maxHeight - screenBounds.height)));
                maxHeight = screenBounds.height;
                this.contentPanel.moveBy(maxWidth, maxHeight);
            }

            // Center within the usable area, offset by its origin; >> 1 halves. Example: x 0,
            // width 1920 and frame width 700 give 610.
            int locationX = ((screenBounds.width - maxWidth) >> 1) + screenBounds.x;
            int locationY = ((screenBounds.height - maxHeight) >> 1) + screenBounds.y;
            this.setLocation(locationX, locationY);
            this.setResizable(false);

            final ImageIcon icon;
            icon = IconLoader.loadIcon("cvs");

            // The frame keeps the default icon when the 'cvs' icon cannot be loaded.
            if (icon != null)
                this.setIconImage(icon.getImage());

            this.addWindowListener(this.windowListener);
            // Tab order is login panel, local radio, server radio, then the settings button. This
            // matches the on-screen order of the radios.
            this.focusPolicy = new ComponentOrderFocusPolicy();
            this.focusPolicy.addComponent(this.loginPanel.getComponent());
            this.focusPolicy.addComponent(this.localRadio);
            this.focusPolicy.addComponent(this.serverRadio);
            this.focusPolicy.addComponent(this.settingsButton);
            this.setFocusTraversalPolicy(this.focusPolicy);
        } catch (final Throwable error) {
            ErrorReporter.report(error, this.getClass(), "Login v4 - create the frame");
        }
    }

    /**
     * @see LoginFrame3#markDisposed()
     */
    @Override
    public void markDisposed() {
        // Only the first call releases anything; later calls return without touching the fields or
        // calling dispose again.
        if (this.released)
            return;

        // Release the frame...
        this.released = true;

        try {
            // The watermark is taken off the login panel's component before the helper and the
            // panel are released.
            this.loginHelper.removeWatermark(this.loginPanel.getComponent());
            this.loginHelper.dispose();

            this.loginPanel.execute();
            this.loginModel.execute();
            // Release the components...
            this.languageCombo.removeComboListener(this);
            this.languageCombo.dispose();

            this.languagesButton.removeClickListener(this.buttonListener);
            this.languagesButton.release();

            this.serverRadio.removeKeyListener(this.keyListener);
            this.localRadio.removeKeyListener(this.keyListener);
            this.settingsButton.removeActionListener(this.buttonListener);

            // Release the window listener...
            this.removeWindowListener(this.windowListener);
            this.focusPolicy.clear();
        } catch (final Throwable error) {
            ErrorReporter.report(error, this.getClass(), "Login v4 - release the frame");
        }

        // dispose runs even when a release step failed, because it sits outside the try.
        this.dispose();
    }

    /**
     * Initialize the controls.
     */
    private void initControls() {
        try {
            // Create and initialize the login panel...
            ProviderRegistry.getInstance().reset();
            // The registry is reset before the 'primary' provider is fetched. The logger and the
            // provider share the 'primary' key.
            loginModel = new PrefixedLogger("primary");
            final TokenManager provider = ProviderRegistry.getInstance().getProvider("primary");
            // The login panel is created here with a 450 by 680 size and this frame as its owner.
            // It must exist before the layout, the focus policy and the size fitting in the
            // constructor.
            this.loginPanel = new KeycloakBridge(this, 450, 680, provider, loginModel);

            // Create and initialize the settings button...
            this.settingsButton = new ColoredButton("Settings", IconLoader.loadIcon("Order Entry Preferences"));
            this.settingsButton.setBorderColor(this.accentColor);

            this.settingsButton.addActionListener(buttonListener);
            String message = Translations.getMessage("General", "id_settings_settings");
            this.settingsButton.setCaption(message);

            // Set and store the accent colour and updates the colours of
            // the components accordingly...
            this.accentColor = ImageTools.getPixelColor(IconLoader.loadIcon("Languages"), 13, 0);

            // getPixelColor may give null; the button then keeps its default colours.
            if (this.accentColor != null)
                this.settingsButton.setColors(Color.WHITE, this.accentColor);

            // Create and initialize the load settings from label...
            this.loadFromLabel = new JLabel(Translations.getMessage("General",
                "id_settings_load_from") + ":");

            // Create and initialize the server repository radio button...
            this.serverRadio = new RadioButton("server", Translations.getMessage("General",
                "id_settings_server_repository"));

            this.serverRadio.addKeyListener(this.keyListener);

            // Create and initialize the local storage radio button...
            this.localRadio = new RadioButton("local", Translations.getMessage("General",
                "id_settings_local_storage"));

            this.localRadio.addKeyListener(this.keyListener);

            // Set the active radio button and enable/disable the radio buttons...
            boolean state1 = !this.hasLocalSettings(); // Force to load settings from the server in case of no local settings.
            // state2: server loading is preferred by the product or was chosen at the last login.
            boolean state2 = (ProductConfig.isServerSettingsPreferred() || this.loginSettings.isLoadSettingsFromServer());

            // With the licensed feature, the server choice is forced just as when there are no
            // local settings.
            if (ProductConfig.isLicensedFeature())
                state1 = true;

            // In the forced case the server radio is selected and both radios are disabled, so the
            // choice cannot change. Otherwise both stay enabled and only the initial selection
            // differs.
            if (state1) {
                this.serverRadio.setSelected(true);
                this.serverRadio.setEnabled(false);
                this.localRadio.setEnabled(false);
            } else if (state2) {
                this.serverRadio.setSelected(true);
            } else {
                this.localRadio.setSelected(true);
            }

            // Create and initialize the language label...
            this.languageLabel = new JLabel(Translations.getMessage("General",
                "id_settings_language") + ":");

            // Create and initialize the languages combo box...
            this.languageCombo = new TextComboBox("Language");

            // Fill the languages combo box...
            for (final Language language : ProductConfig.getLanguages()) {
                // Items are display names, so a choice maps back to a Language by name through
                // findLanguageByName.
                this.languageCombo.addItem(((LanguageEntry2) this.languageEntries.get(language)).getName());
            }

            this.languageCombo.setSelectedItem(((LanguageEntry2) this.languageEntries.get(
                ProductConfig.getLanguage())).getName());

            // Create and initialize the languages button...
            this.languagesButton = new IconButton("Languages", IconLoader.loadIcon("Languages"),
                    Translations.getMessage("General", "id_login_languages"));

            this.languagesButton.addClickListener(this.buttonListener);
            // optionsPanel must exist before applyFont, which sets its font too.
            this.optionsPanel = new VersionLink();
            // Set the necessary fonts...
            this.applyFont(this.font);
        } catch (final Throwable error) {
            ErrorReporter.report(error, this.getClass(), " Login Frame v4 - init()");
        }
    }

    /**
     * Create a content pane for this window.
     *
     * @return A content pane for this window..
     */
    private ComponentPanel createContentPane() {
        ComponentPanel contPanella = new ComponentPanel();
        contPanella.setBackground(Color.WHITE);
        contPanella.setOpaque(true);
        contPanella.setVisible(true);
        return contPanella;
    }

    /**
     * Layout the content panel.
     */
    private void layoutContentPane() {
        try {
            // Create and initialize the main panel...
            final ComponentPanel panel = new ComponentPanel();
            panel.setLayout(new GridBagLayout());

            // Create and initialize the constraints...
            final GridBagConstraints gbc1;
            gbc1 = new GridBagConstraints();
            // The 20-pixel top inset stays on the reused constraints and also applies to the row
            // below.
            gbc1.insets = new Insets(20, 0, 0, 0);

            // Place the login panel...
            gbc1.anchor = GridBagConstraints.NORTH;
            gbc1.gridx = 0;
            gbc1.gridy = 0;
            gbc1.gridwidth = 1;
            gbc1.gridheight = 1;
            panel.add(this.loginPanel.getComponent(), gbc1);

            // Create and initialize the SW panel...
            final ComponentPanel swPanel;
            swPanel = this.createSouthWestPanel();
            gbc1.anchor = GridBagConstraints.SOUTHWEST;
            gbc1.gridx = 0;
            gbc1.gridy = 1;
            gbc1.gridwidth = 1;
            gbc1.gridheight = 1;
            panel.add(swPanel, gbc1);
            // The combo is fixed at 120 by 22 after it has been placed in the languages panel.
            this.languageCombo.applySize(120, 22);
            // 25-pixel margin on the left, bottom and right. The top gap comes from the inset
            // above.
            panel.setBorder(new EmptyBorder(0, 25, 25, 25));
            this.contentPanel.setLayout(new BoxLayout(this.contentPanel, BoxLayout.Y_AXIS));
            this.contentPanel.add(panel);

            // Adjust the button size...
            this.updateButtonSize();

            // Adjust the layout...
            this.updateLayout();

            // Adjust size...
            this.refreshFrameSize();
            panel.setOpaque(false);
            this.optionsPanel.setOpaque(false);
        } catch (final Throwable error) {
            ErrorReporter.report(error, this.getClass(), "Login v4 - build the content pane");
        }
    }

    /**
     * Create a panel for bottom left corner.
     *
     * @return A panel for bottom left corner.
     */
    private ComponentPanel createSouthWestPanel() {
        // Three columns of label over control: language, then load-from, then the options link
        // over the settings button.
        final ComponentPanel panel = new ComponentPanel();

        try {
            // Create and initialize the panel...
            panel.setLayout(new GridBagLayout());

            // Create and initialize the contraints...
            final GridBagConstraints gbc2;
            gbc2 = new GridBagConstraints();

            // Create the panels...
            final ComponentPanel panel0;
            final ComponentPanel panel1;
            panel0 = this.createLoadSettingsPanel();
            panel1 = this.createLanguagesPanel();

            // Place the panels...
            gbc2.gridwidth = 1;
            gbc2.gridheight = 1;
            gbc2.gridx = 0;
            gbc2.gridy = 0;
            gbc2.anchor = GridBagConstraints.SOUTHWEST;
            panel.add(this.languageLabel, gbc2);
            gbc2.anchor = GridBagConstraints.NORTHWEST;
            gbc2.gridy = 1;
            panel.add(panel1, gbc2);

            // The 25-pixel left inset also carries into column 2, since the constraints object is
            // reused.
            gbc2.insets = new Insets(0, 25, 0, 0);
            gbc2.gridx = 1;
            gbc2.gridy = 0;
            gbc2.anchor = GridBagConstraints.SOUTHWEST;
            panel.add(this.loadFromLabel, gbc2);
            gbc2.gridy = 1;
            panel.add(panel0, gbc2);

            gbc2.anchor = GridBagConstraints.SOUTHEAST;
            gbc2.gridx = 2;
            gbc2.gridy = 0;
            panel.add(this.optionsPanel, gbc2);
            gbc2.anchor = GridBagConstraints.NORTHWEST;
            gbc2.gridy = 1;
            panel.add(this.settingsButton, gbc2);

            panel1.setOpaque(false);
            panel.setOpaque(false);
        } catch (final Throwable error) {
            ErrorReporter.report(error, this.getClass(), "Login v4 - build south west panel");
        }

        // The wrapper is built even if filling the grid failed, so callers always get a panel. The
        // separator sits 20 pixels above the grid.
        final ComponentPanel cp = new ComponentPanel();
        cp.setOpaque(false);
        cp.setLayout(new BorderLayout(0, 20));
        cp.add(panel, BorderLayout.CENTER);
        cp.add(new ToolsBarSeparator(), BorderLayout.NORTH);

        return cp;
    }

    /**
     * @return Creates a new panel containing the languages combo box and the
     * languages button.
     */
    private ComponentPanel createLanguagesPanel() {
        final ComponentPanel cp = new ComponentPanel();

        try {
            // Update the languages combo...
            final LanguageRenderer renderer;
            // The renderer draws each language name in that language's font with its flag.
            renderer = new LanguageRenderer(this);
            this.languageCombo.setRenderer(renderer);

            // Create and initialize the panel...
            cp.setLayout(new BoxLayout(cp, BoxLayout.X_AXIS));

            // Add the controls...
            this.languageLabel.setForeground(Color.GRAY);

            cp.add(this.languageCombo);
            cp.add(this.languagesButton);
        } catch (final Throwable error) {
            ErrorReporter.report(error, this.getClass(), "Login v4 - create Languages Panel");
        }

        return cp;
    }

    /**
     * @return Creates a new panel containing the load settings radio buttons.
     */
    private ComponentPanel createLoadSettingsPanel() {
        final RadioGroup group = new RadioGroup();
        final ComponentPanel cp = new ComponentPanel();

        try {
            // Create a group...
            group.addRadio(this.serverRadio);
            group.addRadio(this.localRadio);

            // Create and initialize the panel...
            cp.setLayout(new BoxLayout(cp, BoxLayout.X_AXIS));

            // Add the controls...
            this.loadFromLabel.setForeground(Color.GRAY);

            // Local is shown before server, matching the focus order set in the constructor.
            cp.add(this.localRadio);
            cp.add(this.serverRadio);
            this.localRadio.setOpaque(false);
            this.serverRadio.setOpaque(false);
            cp.setOpaque(false);
        } catch (final Throwable error) {
            ErrorReporter.report(error, this.getClass(), "Login v4 - create load settings panel");
        }

        return cp;
    }

    /**
     * Perform the given action.
     *
     * @param action The action to be performed.
     */
    void performAction(final String action) {
        try {
            // Any action not matched below, 'Login' included, does nothing here.
            if (action.equals("Settings")) {
                final ServerAPI api_ = ServerAPI.getInstance();
                final ServerConfig2 mainServerConfig = api_.getHostConfig();
                final ServerConfig2 defaultServerConfig = api_.getQuoteHandler().getFutures().getDomListener();
                final ServerConfig2 activeServerConfig = api_.getDomHandler().getServerConfig();
                final ProxySettings httpProxyConfig = ProxySettings.load();
                final CVS.connection.ProxySettings socksProxyConfig = CVS.connection.ProxySettings.load();
                // Force loading the settings...
                mainServerConfig.load();
                // Setting the font size...
                Font font;

                // The dialog uses the current language's font at the factory's default size.
                // Without a frame font it falls back to the plain default font.
                if (this.font != null)
                    font = this.font.deriveFont(FontFactory.getInstance().resolveDefaultSize() * 1.0F);
                else
                    font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

                // Create a new bundle from the current settings...
                final Environment targetEnv;
                final SettingsBundle bundle;
                targetEnv = LoginFlowController.getInstance().getEnvironment();
                bundle = new SettingsBundle(targetEnv, mainServerConfig, defaultServerConfig, activeServerConfig,
                        httpProxyConfig, socksProxyConfig,
                        OSSettings.forCurrentOs());

                // Create a dialog from the bundle
                // which is used to modify and store the settings...
                final SettingsDialog dialog;
                dialog = new SettingsDialog(bundle);
                dialog.applyFont(font);

                // Show the dialog...
                dialog.show(this, true);

                // Check if we need to apply the new settings...
                Environment target = null;

                // Nothing is written unless the dialog was confirmed. Then it saves the main
                // config, the default and active configs when present, and both proxy settings.
                if (dialog.isConfirmed()) {
                    // Apply and save the configurations...
                    mainServerConfig.copyFrom(dialog.getMainServerConfig());
                    mainServerConfig.save();

                    // Apply and save the 'default' server configuration if there is one...
                    if (defaultServerConfig != null) {
                        defaultServerConfig.copyFrom(dialog.getDefaultServerConfig());
                        defaultServerConfig.save();
                    }

                    // Apply and save the active server configuration...
                    if (activeServerConfig != null) {
                        activeServerConfig.copyFrom(dialog.getActiveServerConfig());
                        activeServerConfig.save();
                    }

                    // Save the Http proxy settings...
                    ProxySettings.save(dialog.getHttpProxyConfig());

                    // Save the Socks proxy settings...
                    CVS.connection.ProxySettings.save(dialog.getSocksProxyConfig());
                    // Get the (probably) modified environment...
                    target = dialog.getEnvironment();
                }

                // Release the dialog...
                dialog.releaseResources();

                // Reconnect the socket...
                ServerAPI.getInstance().connectSocket();
                // Focus goes back to the login panel after each modal dialog.
                this.focusField();

                // The socket above is reconnected whether or not the dialog was confirmed. The
                // environment is switched only on confirm, and only after that reconnect.
                if (target != null)
                    LoginFlowController.getInstance().setEnvironment(target);
            } else if (action.equals("Exit")) {
                // Listeners get 'Exit' before the process ends with code 0.
                this.fireAction("Exit");
                CVSApplication.exitProcess(0);
            } else if (action.equals("about")) {
                final AboutDialog dlgash;
                dlgash = new AboutDialog();
                dlgash.show(this, false);
                this.focusField();
            } else if (action.equals("Languages")) {
                final LanguageSettings dialog;
                // Create and show the dialog...
                dialog = new LanguageSettings();
                // Modal. The combo is rebuilt only when the dialog applied a language change.
                dialog.show(this, Translations.getMessage("General", "Languages"), true);

                // Refresh the parent dialog if necessary...
                if (dialog.isLanguageChangeApplied())
                    this.reloadLanguages();

                // Release the dialog...
                dialog.release();
                this.focusField();
            } else if (action.equals("Reset Password")) {

                // The password reset page opens in the system browser, not inside the frame.
                FlaggedBrowserDescriptor descriptor = new FlaggedBrowserDescriptor();
                descriptor.setUrlString("https://www.vendor.example/password");
                BrowserHelper.openOsBrowser(descriptor);
            }
        } catch (final Throwable error) {
            ErrorReporter.report(error, this.getClass(), "Login v4 - action performed: " + action);
        }
    }

    /**
     * Focus the login panel.
     */
    final void focusField() {
        try {
            this.loginPanel.getComponent().requestFocus();
        } catch (final Throwable error) {
            ErrorReporter.report(error, this.getClass(), "Login v4 - Selecting the focused field");
        }
    }

    /**
     * Handling the field selection. Only the language combo is handled.
     *
     * @see ValueListener#putObject(String, Object)
     */
    @Override
    public void putObject(final String key, final Object value) {
        try {
            // Ignored while reloadLanguages refills the combo. An unknown name resolves to
            // English.
            if (this.languageListenerEnabled && key.equals("Language")) {
                final Language language = this.findLanguageByName(value.toString());

                // Recorded so the renderer can draw the closed combo with the chosen entry.
                this.selectedLanguageIndex = this.languageCombo.getSelectedIndex();
                ProductConfig.setLanguage(language);
                this.font = ((LanguageEntry2) this.languageEntries.get(language)).getFont();
                this.applyFont(this.font);
                this.refreshLabels();
                this.refreshFrameSize();
            }
        } catch (final Throwable error) {
            ErrorReporter.report(error, this.getClass(), "Login v4 - selection performed: " + key);
        }
    }

    /**
     * Not used by this frame.
     *
     * @see ValueListener#putString(String, String)
     */
    @Override
    public void putString(final String key, final String value) {
        // Ignore this event...
    }

    /**
     * Not used by this frame.
     *
     * @see ValueListener#putBoolean(String, boolean)
     */
    @Override
    public void putBoolean(final String key, final boolean value) {
        // Ignore this event...
    }

    /**
     * Register an action for the given key stroke.
     *
     * @param keyCode The key code.
     * @param modifiers The key modifiers.
     * @param action The action.
     */
    private void registerKey(final int keyCode, final int modifiers, final String action) {
        try {
            // Bindings fire while focus is anywhere inside the content panel and are delivered to
            // the button listener.
            this.keyActions.bind(this.contentPanel, action, keyCode, modifiers,
                    JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, this.buttonListener);
        } catch (final Throwable error) {
            ErrorReporter.report(error, this.getClass(), "Login v4 - register keyboard action: " + action);
        }
    }

    /**
     * Register the keyboard actions.
     */
    final void registerKeyActions() {
        this.registerKey(KeyEvent.VK_ESCAPE, 0, "Exit"); // Esc => Exit
        this.registerKey(KeyEvent.VK_X, InputEvent.ALT_MASK, "Exit"); // Alt + X => Exit
        this.registerKey(KeyEvent.VK_L, InputEvent.ALT_MASK, "Login"); // Alt + L => Login
        this.registerKey(KeyEvent.VK_S, InputEvent.ALT_MASK, "Settings"); // Alt + S => Settings
        this.registerKey(KeyEvent.VK_SLASH, InputEvent.CTRL_MASK, "about"); // Ctrl + / => About
    }

    /**
     * Unregister all actions.
     */
    final void unregisterKeyActions() {
        try {
            this.keyActions.unbindAll(this.contentPanel);
        } catch (final Throwable error) {
            ErrorReporter.report(error, this.getClass(), "Login v4 - unregister keyboard actions");
        }
    }

    /**
     * @return True if the settings are to be loaded from the server, false otherwise.
     */
    @Override
    public boolean isSessionActive() {
        // With the licensed feature this always reports server loading, matching the disabled
        // radios.
        if (ProductConfig.isLicensedFeature())
            return true;

        final boolean flag;
        flag = this.serverRadio.isSelected();
        return flag;
    }

    /**
     * @return User name (trim).
     */
    @Override
    public String getProductName() {
        // These values come from the saved credentials, not from the login panel, and are trimmed
        // of surrounding whitespace.
        return this.loginSettings.getUserName().trim();
    }

    /**
     * @return Password (trim).
     */
    @Override
    public String getVersionText() {
        return this.loginSettings.getPassword().trim();
    }

    /**
     * @return How the password was generated.
     */
    @Override
    public PasswordHashType getSettings() {
        return this.loginSettings.getPasswordType();
    }

    @Override
    public String getHelpUrl() {
        return null;
    }

    /**
     * @see CVS.login.frame.LoginFrame3#getLicenseInfo()
     */
    @Override
    public JwtToken getLicenseInfo() {
        // The tokens come from the login panel, not from the saved credentials.
        return this.loginPanel.getTokens();
    }

    /**
     * @return Firm Id (trim).
     */
    @Override
    public String getSubtitle() {
        return this.loginSettings.getFirmId().trim();
    }

    /**
     * Add the action listener to the listeners list.
     *
     * @param listener The new listener.
     */
    @Override
    public void addListener(final KeyedActionListener listener) {
        this.listeners.addElement(listener);
    }

    /**
     * Remove the action listener from the listeners list.
     *
     * @param listener The listener to be removed.
     */
    @Override
    public void removeListener(final KeyedActionListener listener) {
        this.listeners.removeElement(listener);
    }

    /**
     * Run the action for each listener.
     *
     * @param action The action.
     */
    final void fireAction(String action) {
        // A re-entrant call, for example from a listener firing another action, returns at once
        // and that action is lost.
        if (this.actionDispatching)
            return;

        this.actionDispatching = true;

        // A listener that throws an Exception is reported and the remaining listeners still run.
        for (int j = 0; j < this.listeners.size(); j++) {
            final KeyedActionListener listener = (KeyedActionListener) this.listeners.elementAt(j);

            try {
                listener.actionPerformed(action);
            } catch (final Exception error) {
                ErrorReporter.report(error, this.getClass(), "Login/" +
                        "CVSLoginFrame v4 - actionPerformed");
            }
        }

        this.actionDispatching = false;
    }

    /**
     * Handle the visibility.
     */
    @Override
    public void setVisible(final boolean visible) {
        // Bounds are saved while the window still has its shown geometry. The settings button is
        // enabled only while the frame is visible.
        try {
            // Save the geometry of the frame before we hide it..
            if (!visible)
                this.saveWindowBounds();

            // Set the enabled state of the settings button...
            this.settingsButton.setEnabled(visible);

            // Call the inherited method to actually change the visibility...
            super.setVisible(visible);

            // Make sure to bring the window to the front.
            if (visible)
                this.toFront();

            // Update the size of frame...
            this.refreshFrameSize();

            // Authorization starts only after the frame is shown and packed, seeded with the saved
            // user name.
            if (visible)
                this.loginPanel.startAuthorization(this.loginSettings.getUserName());
        } catch (final Throwable error) {
            ErrorReporter.report(error, this.getClass(), "Login v4 - change frame visibility: " + visible);
        }
    }

    /**
     * Reset the dialog.
     *
     * @see LoginFrame3#reset()
     */
    @Override
    public void reset() {
    }

    /**
     * @param name Language name.
     * @return Finds the language instance by name.
     */
    final Language findLanguageByName(final String name) {
        Language language = null;

        // The first language whose entry name matches wins. A null or unknown name gives English.
        for (final Language next : ProductConfig.getLanguages()) {
            if (((LanguageEntry2) this.languageEntries.get(next)).getName().equals(name)) {
                language = next;
                break;
            }
        }

        if (null == language)
            language = Language.LANGUAGE_EN;

        return language;
    }

    /**
     * Refresh all the labels which is required when a new language is selected.
     */
    private void refreshLabels() {
        try {
            // Apply font...
            this.applyFont(this.font);

            // Refresh all labels...
            this.languageLabel.setText(Translations.getMessage("General", "id_settings_language") + ":");
            this.loadFromLabel.setText(Translations.getMessage("General", "id_settings_load_from") + ":");

            this.localRadio.setText(Translations.getMessage("General", "id_settings_local_storage"));
            this.serverRadio.setText(Translations.getMessage("General", "id_settings_server_repository"));
            // The caption is replaced before updateButtonSize, which measures it.
            this.settingsButton.setCaption(Translations.getMessage("General", "id_settings_settings"));
            this.optionsPanel.fireActions();
            // Resize the settings button...
            this.updateButtonSize();

            // Adjust the layout for the new language...
            this.updateLayout();
            this.setTitle(LoginFrameSettings.getInstance().getSettingsKey());

            // Update the size of frame...
            this.refreshFrameSize();
        } catch (final Throwable error) {
            ErrorReporter.report(error, this.getClass(), "Login v4 - update the labeld");
        }
    }

    /**
     * Update the size of the frame.
     */
    private void refreshFrameSize() {
        try {
            // invalidate followed by pack resizes the window to the preferred size of the new
            // texts and font.
            this.invalidate();
            this.pack();
            this.repaint();
        } catch (final Throwable error) {
            ErrorReporter.report(error, this.getClass(), "Login v4 - update the frame size");
        }
    }

    /**
     * Resize the settings button to fit its caption.
     */
    private void updateButtonSize() {
        // Width is the widest caption plus 20, at least 120; height is 25. Example: an 85-pixel
        // caption gives 105, raised to 120, and a 140-pixel caption gives 160. The set holds only
        // the current caption.
        try {
            final HashSet set;
            set = new HashSet();
            set.add(this.settingsButton.getCaption());

            int maximumWidth = 0;
            final FontMetrics metrics = FallbackFont.getMetrics(this.font);

            for (Iterator iter = set.iterator(); iter.hasNext();) {
                final String current = (String) iter.next();

                if (metrics.stringWidth(current) > maximumWidth)
                    maximumWidth = metrics.stringWidth(current);
            }

            maximumWidth += 20;
            maximumWidth = Math.max(maximumWidth, 120);
            this.settingsButton.setButtonSize(maximumWidth, 25);
        } catch (final Throwable error) {
            ErrorReporter.report(error, this.getClass(), "Login v4 - update button size");
        }
    }

    private void updateLayout() {
    }

    /**
     * Apply the current font to all labels.
     *
     * @param font The font to be applied.
     */
    private void applyFont(final Font font) {
        try {
            this.languageLabel.setFont(font);
            this.loadFromLabel.setFont(font);
            this.localRadio.setFont(font);
            this.serverRadio.setFont(font);
            this.languageCombo.setFont(font);
            this.settingsButton.setFont(font);
            this.optionsPanel.setFont(font);

        } catch (final Throwable error) {
            ErrorReporter.report(error, this.getClass(), "Login v4 - update the labels font");
        }
    }

    /**
     * @return True if there are any local settings configured. False otherwise.
     */
    private boolean hasLocalSettings() {
        // True only when settings/saved/shortcuts.xml loads and its root has at least one child. A
        // missing file, an empty root or any error gives false, which forces the server choice in
        // initControls.
        try {
            // Load the shortcuts XML...
            final XmlFile shortcuts;
            // The working folder is joined to 'settings' without an added separator.
            shortcuts = new XmlFile(CVSApplication.getWorkingFolder() + "settings" + XmlFile.SEPARATOR + "saved" +
                    XmlFile.SEPARATOR + "shortcuts.xml");
            XmlNode node = shortcuts.load();

            // Ensure that the node is valid...
            if (null == node)
                return false;

            // Get the children...
            final Vector children;
            children = node.getChildren();

            // Ensure that children are valid...
            if (null == children || children.size() <= 0)
                return false;

            return true;
        } catch (final Throwable error) {
            ErrorReporter.report(error, this.getClass(), "Login v4 - are local settings enabled?");
            return false;
        }
    }

    /**
     * Save the bounds of the window.
     */
    private void saveWindowBounds() {
        try {
            // Get the instance of the settings...
            final LoginFrameSettings settings;
            settings = LoginFrameSettings.getInstance();

            // Set the bounds and save the settings...
            settings.setBounds(this.getBounds());
            settings.saveSettings();
        } catch (final Throwable error) {
            ErrorReporter.report(error, this.getClass(), "Login v4 - save settings");
        }
    }

    /**
     * Reload the language combo box contents.
     */
    private void reloadLanguages() {
        try {
            // Recreate all of the entries...
            this.languageEntries = new HashMap();
            final Language[] values = ProductConfig.getLanguages();

            // Font mappings are reloaded before any font is created, so each entry gets the new
            // mapping.
            FontFactory.getInstance().loadFontMappings();

            for (final Language element : values) {
                final Font f;
                f = FontFactory.getFontByLanguage(element, FontFamily.FAMILY_ARIAL, 12.0F, FontStyle.STYLE_PLAIN);
                String temp = ProductConfig.getLanguageName(element);
                this.languageEntries.put(element, new LanguageEntry2(this, temp, f));
            }

            // Fake that a maniputaion is already in progress to suppress the
            // change events...
            this.languageListenerEnabled = false;
            // Refill the combo box...
            this.languageCombo.removeAllItems();

            for (final Language language : ProductConfig.getLanguages()) {
                this.languageCombo.addItem(((LanguageEntry2) this.languageEntries.get(language)).getName());
            }

            // Stop faking that a manipulation is already in progress...
            this.languageListenerEnabled = true;

            // The listener is enabled again before this selection, so a change event from it is
            // not suppressed.
            this.languageCombo
                    .setSelectedItem(((LanguageEntry2) this.languageEntries.get(ProductConfig.getLanguage())).getName());
        } catch (final Throwable error) {
            ErrorReporter.report(error, this.getClass(), "Login v4 - reload the settings");
        }
    }

    @Override
    public void logout() {
        // There is nothing to disable when the login panel was never created.
        if (this.loginPanel == null)
            return;
        try {
            // Disables the login panel and starts a countdown that repeats every second, with the
            // first tick at once. showPage(0) undoes both.
            initialized = false;
            loginPanel.getComponent().setEnabled(false);
            this.controller = new CountdownTimer(this);
            TimerRegistry.getInstance().getDefaultGroup().attachRepeating(this.controller, 0L, 1000L);
        } catch (final Throwable error) {
            ErrorReporter.report(error, this.getClass(), "Start cooldown between login actions task");
        }
    }

    @Override
    public void showPage(int page) {
        if (this.loginPanel == null)
            return;
        // Only page 0 re-enables login; other pages leave the panel as it is.
        if (page == 0) {
            releaseController();
            loginPanel.getComponent().setEnabled(true);
            initialized = true;
        }
    }

    @Override
    public void onTokens(JwtToken tokens) {
        try {
            String username = tokens.getUsername();
            // Saves the user name with an empty password and the current load-from-server choice.
            this.loginSettings.update(null, username, "", false, this.serverRadio.isSelected());
            LoginCredentials.save(loginSettings);
            // Font mappings and the tooltip font are refreshed before 'Login' is fired.
            FontFactory.getInstance().loadFontMappings();
            UIManager.put("ToolTip.font", FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            // Listeners always get 'Login' on the event thread. From any other thread it is posted
            // through LoginTask.
            if (SwingUtils.isOnEventThread()) {
                this.fireAction("Login");
            } else {
                SwingUtils.invokeLater(new LoginTask(this));
            }

        } catch (final Throwable error) {
            ErrorReporter.report(error, this.getClass(), "Login v4 - perform login");
        }

    }

    @Override
    public void onError(AuthError error) {
        // Errors go to the flow controller; this frame changes none of its own state.
        LoginFlowController.getInstance().onLoginError(error);
    }

    @Override
    public void onRedirect(String mainUrl) {
        // The watermark is added only for the UAT environment; markDisposed removes it.
        if (LoginFlowController.getInstance().getEnvironment() == Environment.UAT) {

            loginHelper.injectWatermark(loginPanel.getComponent());
        }
    }
}
