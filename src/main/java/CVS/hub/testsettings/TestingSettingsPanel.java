/*
 * Builds a Swing panel for development and test overrides: the 2FA and password-hashing choices, a
 * quantities-scaling toggle, a memory allocation test button, and host, port and compression
 * overrides for the logs server and the QServer. The constructor creates every control and then
 * lays them out. The load methods copy settings into the controls, and the save methods copy them
 * back. The logs and QServer load, save and action paths do nothing unless
 * ProductConfig.isDevelOrTest() is true. Checkbox events reach handleAction, and radio and button
 * events reach actionPerformed; both route to updateLogsServerState or updateQServerState, which
 * derive each control's enabled and selected state from the other controls.
 */
package CVS.hub.testsettings;

import CVS.ProductConfig;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.WindowScope;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.editors.IntegerField2;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.test.MemoryAllocationDialog;
import CVS.util.ErrorReporter;
import CVS.tabs.ListenableCheckBox;
import CVS.settings.LoginSettings;
import CVS.auth3.PasswordHashType;
import CVS.order.text.QuantityScaling;
import CVS.A.logs.ConnectionConfig;
import CVS.A.logs.ServerType;
import CVS.A.logs.TestingConfigOverride;
import app.config.ServerConfig;
import app.config.ServerConfigManager;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.border.TitledBorder;

/**
 * Swing panel with development and testing overrides.
 */
class TestingSettingsPanel extends ComponentPanel implements StringActionListener {

    /** Checkbox disabling the logs server. */
    private ListenableCheckBox disableLogsBox;
    /** Client logs-server override checkbox enables custom host and compression controls. */
    private ListenableCheckBox overrideLogsConfigBox;
    /** Self-signed certificate override checkbox. */
    private ListenableCheckBox acceptSelfSignedBox;
    /** Compression flag for the custom logs-server host override. */
    private ListenableCheckBox logsCompressionBox;
    /** Primary logs-server host override. */
    private EditorField logsPrimaryHostField;
    /** Primary logs-server port override. */
    private IntegerField2 logsPrimaryPortField;
    /** Alternate logs-server host override. */
    private EditorField logsAlternateHostField;
    /** Alternate logs-server port override. */
    private IntegerField2 logsAlternatePortField;
    /** Radio button selecting 2FA as available. */
    private RadioButton twoFaAvailableRadio;
    /** Radio button selecting 2FA as unavailable. */
    private RadioButton twoFaUnavailableRadio;
    /** Radio button selecting MD5 password hashing. */
    private RadioButton md5Radio;
    /** Radio button selecting BCrypt password hashing. */
    private RadioButton bcryptRadio;
    /** Quantities scaling toggle. */
    private ListenableCheckBox quantitiesScalingBox;
    /** Titled border of the override panels. */
    private TitledBorder settingsBorder;
    /** QServer configuration override panel. */
    private ComponentPanel qServerPanel;
    /** QServer override checkbox. */
    private ListenableCheckBox overrideQServerBox;
    /** Compression checkbox for QServer override. */
    private ListenableCheckBox qServerCompressionBox;
    /** QServer address override field. */
    private EditorField serverAddressField;
    /** QServer port override field. */
    private IntegerField2 serverPortField;
    /** Action listener for the override checkboxes. */
    private LogsTestActionListener actionListener;
    /** 2FA label. */
    private AutoSizeLabel twoFaLabel;
    /** Password algorithm label. */
    private AutoSizeLabel passwordLabel;
    /** Logs-server override container panel. */
    private ComponentPanel logsServerPanel;
    /** QServer address label. */
    private AutoSizeLabel serverAddressLabel;
    /** QServer port label. */
    private AutoSizeLabel serverPortLabel;
    /** Primary logs-server label. */
    private AutoSizeLabel primaryLabel;
    /** Primary logs-server port label. */
    private AutoSizeLabel primaryPortLabel;
    /** Alternate logs-server label. */
    private AutoSizeLabel alternateLabel;
    /** Alternate logs-server port label. */
    private AutoSizeLabel alternatePortLabel;
    /** Button opening the memory allocation test. */
    private ComponentButton testMemoryButton;


    /**
     * Creates the testing settings panel.
     */
    public TestingSettingsPanel() {
        // Must run before initLayout, because initLayout adds the controls and panels created
        // here, including both override panels; with the order swapped it would add null
        // components.
        initAuthControls();
        // Exceptions thrown while laying out are reported inside initLayout rather than thrown, so
        // the constructor still completes.
        initLayout();

    }

    /**
     * Releases child controls and detaches the override listeners.
     */
    @Override
    public void dispose() {
        // Returns without releasing anything while canClose() reports true; otherwise the base
        // class is disposed first and then the child controls.
        if (canClose())
            return;

        super.dispose();

        // The release steps run in sequence inside one try, so a Throwable from any step skips
        // every later step and is reported instead of thrown.
        try {
            // The four radio buttons are released without null checks, unlike the other controls
            // below.
            md5Radio.dispose();
            bcryptRadio.dispose();
            twoFaAvailableRadio.dispose();
            twoFaUnavailableRadio.dispose();

            // Each listener removal needs both the checkbox and the shared listener to be
            // non-null, so the order of these blocks decides which removals actually happen once
            // actionListener has been cleared.
            if (disableLogsBox != null && actionListener != null) {
                disableLogsBox.removeActionListener(actionListener);
                disableLogsBox = null;
            }
            if (acceptSelfSignedBox != null && actionListener != null) {
                acceptSelfSignedBox.removeActionListener(actionListener);
                acceptSelfSignedBox.reset();
                acceptSelfSignedBox = null;
            }
            // Clearing actionListener here makes the later overrideQServerBox block skip its
            // removal, because that block also requires a non-null listener.
            if (overrideLogsConfigBox != null && actionListener != null) {
                overrideLogsConfigBox.removeActionListener(actionListener);
                actionListener = null;
            }
            if (overrideLogsConfigBox != null) {
                overrideLogsConfigBox.reset();
                overrideLogsConfigBox = null;
            }

            // The logs compression checkbox is reset, but its field keeps its reference, unlike
            // the self-signed and override checkboxes above.
            if (logsCompressionBox != null) {
                logsCompressionBox.reset();
            }
            if (logsPrimaryHostField != null) {
                logsPrimaryHostField.dispose();
            }
            if (logsAlternateHostField != null) {
                logsAlternateHostField.dispose();
            }
            if (logsPrimaryPortField != null) {
                logsPrimaryPortField.dispose();
            }
            if (logsAlternatePortField != null) {
                logsAlternatePortField.dispose();
            }

            if (logsServerPanel != null) {
                logsServerPanel.dispose();
            }

            // This runs only if actionListener was not cleared by the logs override block above.
            if (overrideQServerBox != null && actionListener != null) {
                overrideQServerBox.removeActionListener(actionListener);
                actionListener = null;
            }

            if (qServerCompressionBox != null) {
                qServerCompressionBox.reset();
                qServerCompressionBox = null;
            }
            if (serverAddressField != null) {
                serverAddressField.dispose();
            }
            if (serverPortField != null) {
                serverPortField.dispose();
            }

            if (qServerPanel != null) {
                qServerPanel.dispose();
            }

        } catch (Throwable ex) {
            // Release failures are reported under the label "Release" so they do not propagate out
            // of dispose.
            ErrorReporter.report(ex, getClass(), "Release");
        }
    }

    /**
     * Creates the radio controls, the quantities scaling checkbox, the override panels and the memory test button.
     */
    private void initAuthControls() {
        // The first RadioButton argument is the identifier compared in actionPerformed, and the
        // second is the visible text.
        twoFaAvailableRadio = new RadioButton("2FAA", "Available");
        twoFaUnavailableRadio = new RadioButton("2FAA", "Unavailable");
        // Each pair of radios gets its own RadioGroup, so 2FA availability and the hashing mode
        // are exclusive only within their own pair and can be chosen independently.
        RadioGroup radioGroup = new RadioGroup();
        radioGroup.addRadio(twoFaAvailableRadio);
        radioGroup.addRadio(twoFaUnavailableRadio);

        // Only the hashing radios register this panel as a listener, because the hashing choice
        // decides whether the logs-server overrides can be used; changing the 2FA pair triggers no
        // state update.
        md5Radio = new RadioButton("md5", "MD5");
        md5Radio.addActionListener(this);
        bcryptRadio = new RadioButton("bcrypt", "BCrypt");
        bcryptRadio.addActionListener(this);
        // The variable is reused for a second, separate group; the first group remains referenced
        // from its radios only through the addRadio calls.
        radioGroup = new RadioGroup();
        radioGroup.addRadio(md5Radio);
        radioGroup.addRadio(bcryptRadio);

        // Its state is copied to and from the QuantityScaling singleton by the login load and save
        // methods, not by LoginSettings.
        quantitiesScalingBox = new ListenableCheckBox("Quantities Scaling");

        // Builds the logs-server panel first; createLogsServerPanel also creates actionListener
        // and the logs host and port fields.
        logsServerPanel = createLogsServerPanel();
        // createQServerPanel calls setEnabled on the logs host and port fields, so it must run
        // after createLogsServerPanel has created them.
        qServerPanel = createQServerPanel();

        // The identifier "Test memory" is what actionPerformed matches, while setText replaces the
        // shown label, so changing the text does not affect dispatch.
        testMemoryButton = new ComponentButton("Test memory");
        testMemoryButton.setText("Test Memory Allocation");
        // Button presses arrive in actionPerformed(String) as the identifier string.
        testMemoryButton.addFireListener(this);
    }

    /**
     * Builds the logs-server override controls.
     *
     * @return component panel with logs server controls
     */
    private ComponentPanel createLogsServerPanel() {
        // One listener instance, built with this panel, is shared by the three logs checkboxes
        // created below.
        actionListener = new LogsTestActionListener(this);

        disableLogsBox = new ListenableCheckBox("Disable Logs Server");
        disableLogsBox.setActionCommand("Disable Logs Server");
        disableLogsBox.addActionListener(actionListener);

        overrideLogsConfigBox = new ListenableCheckBox("Override Logs Server Config");
        overrideLogsConfigBox.setActionCommand("Override Logs Server Config");
        overrideLogsConfigBox.addActionListener(actionListener);

        acceptSelfSignedBox = new ListenableCheckBox("Accept Self Signed Certificate");
        acceptSelfSignedBox.setActionCommand("Accept Self Signed Certificate");
        acceptSelfSignedBox.addActionListener(actionListener);

        logsCompressionBox = new ListenableCheckBox("Compression");
        // Compression starts selected, so an override saved without touching it is stored as
        // compressed.
        logsCompressionBox.setSelected(true);

        // Horizontal row holding the disable, override and compression checkboxes; the trailing
        // glue pushes them to the left edge.
        ComponentPanel overridesBox = new ComponentPanel();
        overridesBox.setLayout(new BoxLayout(overridesBox, BoxLayout.X_AXIS));
        overridesBox.add(disableLogsBox);
        overridesBox.add(Box.createHorizontalStrut(5));
        overridesBox.add(overrideLogsConfigBox);
        overridesBox.add(Box.createHorizontalStrut(5));
        overridesBox.add(logsCompressionBox);
        overridesBox.add(Box.createHorizontalGlue());

        // The self-signed checkbox sits in its own row, with glue so it stays left-aligned in the
        // vertical layout.
        ComponentPanel acceptSelfSignedBoxWrapper = new ComponentPanel();
        acceptSelfSignedBoxWrapper.setLayout(new BoxLayout(acceptSelfSignedBoxWrapper, BoxLayout.X_AXIS));
        acceptSelfSignedBoxWrapper.add(acceptSelfSignedBox);
        acceptSelfSignedBoxWrapper.add(Box.createHorizontalGlue());


        // The string arguments identify the editors; each port field is an IntegerField2, so
        // saving reads its value as an int.
        logsPrimaryHostField = new EditorField("logsPrimaryHost");
        logsPrimaryPortField = new IntegerField2("logPrimaryPort");
        logsAlternateHostField = new EditorField("logsAlternateHost");
        logsAlternatePortField = new IntegerField2("logAlternatePort");

        primaryLabel = new AutoSizeLabel("Primary");
        primaryPortLabel = new AutoSizeLabel("Port");
        alternateLabel = new AutoSizeLabel("Alternate");
        alternatePortLabel = new AutoSizeLabel("Port");

        ComponentPanel hostBox = new ComponentPanel();
        hostBox.setLayout(new BoxLayout(hostBox, BoxLayout.X_AXIS));
        hostBox.add(primaryLabel);
        hostBox.add(Box.createHorizontalStrut(5));
        hostBox.add(logsPrimaryHostField);
        hostBox.add(Box.createHorizontalStrut(5));
        hostBox.add(primaryPortLabel);
        hostBox.add(Box.createHorizontalStrut(5));
        hostBox.add(logsPrimaryPortField);

        ComponentPanel altHostBox = new ComponentPanel();
        altHostBox.setLayout(new BoxLayout(altHostBox, BoxLayout.X_AXIS));
        altHostBox.add(alternateLabel);
        altHostBox.add(Box.createHorizontalStrut(5));
        altHostBox.add(logsAlternateHostField);
        altHostBox.add(Box.createHorizontalStrut(5));
        altHostBox.add(alternatePortLabel);
        altHostBox.add(Box.createHorizontalStrut(5));
        altHostBox.add(logsAlternatePortField);

        // All override controls start unchecked or disabled; the real enablement is set only when
        // updateLogsServerState runs, which loadLogsServerTestConfig does at its end.
        disableLogsBox.setSelected(false);
        disableLogsBox.setEnabled(false);

        overrideLogsConfigBox.setSelected(false);

        // Compression, the self-signed option and the four host and port fields remain disabled
        // until the override checkbox is both enabled and selected.
        logsCompressionBox.setEnabled(false);
        acceptSelfSignedBox.setSelected(false);
        acceptSelfSignedBox.setEnabled(false);

        logsPrimaryHostField.setEnabled(false);
        logsPrimaryPortField.setEnabled(false);
        logsAlternateHostField.setEnabled(false);
        logsAlternatePortField.setEnabled(false);

        // Stacks the checkbox row, the primary and alternate host rows and the self-signed row
        // vertically, with 5-pixel gaps between them.
        ComponentPanel content = new ComponentPanel();
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        content.add(overridesBox);
        content.add(Box.createVerticalStrut(5));
        content.add(hostBox);
        content.add(Box.createVerticalStrut(5));
        content.add(altHostBox);
        content.add(Box.createVerticalStrut(5));
        content.add(acceptSelfSignedBoxWrapper);
        content.add(Box.createVerticalStrut(5));

        // Trailing vertical glue takes up any spare height, so the rows stay packed at the top of
        // the titled border.
        content.add(Box.createVerticalGlue());

        // The border title starts with the default plain font; applyFont later changes the title
        // font through settingsBorder.
        Font guiFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        settingsBorder = BorderFactory.createTitledBorder("Override Logs Server");
        settingsBorder.setTitleFont(guiFont);
        content.setBorder(settingsBorder);
        return content;
    }

    /**
     * Builds the QServer override panel.
     *
     * @return component panel with QServer test configuration controls
     */
    private ComponentPanel createQServerPanel() {
        // Creates a new listener instance and stores it in the same field used by the logs-server
        // checkboxes.
        actionListener = new LogsTestActionListener(this);

        overrideQServerBox = new ListenableCheckBox("Override QServer Config");
        overrideQServerBox.setActionCommand("Override QServer Config");
        overrideQServerBox.addActionListener(actionListener);

        qServerCompressionBox = new ListenableCheckBox("Compression");
        // Compression starts selected but disabled; updateQServerState enables it only when the
        // override checkbox is selected.
        qServerCompressionBox.setSelected(true);

        ComponentPanel overridesBox = new ComponentPanel();
        overridesBox.setLayout(new BoxLayout(overridesBox, BoxLayout.X_AXIS));
        overridesBox.add(Box.createHorizontalStrut(5));
        overridesBox.add(overrideQServerBox);
        overridesBox.add(Box.createHorizontalStrut(5));
        overridesBox.add(qServerCompressionBox);
        overridesBox.add(Box.createHorizontalGlue());

        serverAddressField = new EditorField("serverAddress");
        serverPortField = new IntegerField2("serverPort");

        serverAddressLabel = new AutoSizeLabel("Address");
        serverPortLabel = new AutoSizeLabel("Port");

        ComponentPanel configBox = new ComponentPanel();
        configBox.setLayout(new BoxLayout(configBox, BoxLayout.X_AXIS));
        configBox.add(serverAddressLabel);
        configBox.add(Box.createHorizontalStrut(5));
        configBox.add(serverAddressField);
        configBox.add(Box.createHorizontalStrut(5));
        configBox.add(serverPortLabel);
        configBox.add(Box.createHorizontalStrut(5));
        configBox.add(serverPortField);

        // The override starts unchecked; loadQServerTestConfig later sets it from
        // ServerConfigManager.isOverridden() and then applies the dependent states.
        overrideQServerBox.setSelected(false);

        // The QServer compression checkbox starts disabled until updateQServerState runs.
        qServerCompressionBox.setEnabled(false);

        // These calls act on the logs-server fields, which is why this method needs
        // createLogsServerPanel to have run first.
        logsPrimaryHostField.setEnabled(false);
        logsPrimaryPortField.setEnabled(false);
        logsAlternateHostField.setEnabled(false);
        logsAlternatePortField.setEnabled(false);

        Font guiFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        settingsBorder = BorderFactory.createTitledBorder("Override QServer");
        settingsBorder.setTitleFont(guiFont);

        // Vertical stack of the checkbox row and the address and port row, with glue at the bottom
        // and the titled border around it.
        ComponentPanel qServerBox = new ComponentPanel();
        qServerBox.setLayout(new BoxLayout(qServerBox, BoxLayout.Y_AXIS));

        qServerBox.add(overridesBox);
        qServerBox.add(Box.createVerticalStrut(5));
        qServerBox.add(configBox);
        qServerBox.add(Box.createVerticalStrut(5));
        qServerBox.add(Box.createVerticalGlue());

        qServerBox.setBorder(settingsBorder);
        return qServerBox;
    }

    /**
     * Processes override checkbox actions and updates dependent controls.
     */
    void handleAction(ActionEvent e) {
        // Outside development and test builds, checkbox events change no other control.
        if (!ProductConfig.isDevelOrTest()) {
            return;
        }
        // Dispatch compares the action command strings set in the two create methods, so renaming
        // a command there requires the same change here; unmatched commands are ignored. Three of
        // the commands lead to the same logs-server update.
        if (e.getActionCommand().equals("Disable Logs Server")) {
            updateLogsServerState();
        }
        else if (e.getActionCommand().equals("Override Logs Server Config")) {
            updateLogsServerState();
        }
        else if (e.getActionCommand().equals("Override QServer Config")) {
            updateQServerState();
        }
        else if (e.getActionCommand().equals("Accept Self Signed Certificate")) {
            updateLogsServerState();
        }
    }

    /**
     * Updates logs-server override checkbox states and dependent fields.
     */
    private void updateLogsServerState() {
        // MD5 selection forces the logs-server overrides off. For example, with MD5 selected: the
        // disable box is disabled and unchecked, the override box is disabled and unchecked, and
        // compression, self-signed and all four fields are disabled, with self-signed unchecked.
        boolean isForce = md5Radio.isSelected();

        // Disabling the disable box when MD5 is selected is what later drives its selection to
        // false through disableSelected.
        disableLogsBox.setEnabled(!isForce);
        // A checkbox counts as selected only while it is also enabled, so a stale check on a
        // disabled box is cleared just below.
        boolean disableSelected = disableLogsBox.isEnabled() && disableLogsBox.isSelected();
        if (!disableSelected) {
            disableLogsBox.setSelected(false);
        }
        // The override is usable only when logs are not disabled and MD5 is not selected. For
        // example, with BCrypt selected and the disable box checked, overrideEnabled is false.
        boolean overrideEnabled = !disableSelected && !isForce;
        overrideLogsConfigBox.setEnabled(overrideEnabled);

        // isSelected is the single flag that controls all dependent controls below. For example,
        // with BCrypt selected, the disable box unchecked and the override checked, it is true and
        // every field becomes editable.
        boolean isSelected = overrideLogsConfigBox.isEnabled() && overrideLogsConfigBox.isSelected();
        if (!isSelected) {
            overrideLogsConfigBox.setSelected(false);
        }
        // Compression and the self-signed option follow the override flag, so neither can be
        // changed without an active override.
        logsCompressionBox.setEnabled(isSelected);
        acceptSelfSignedBox.setEnabled(isSelected);

        // Uses the enabled state set just above, so self-signed is unchecked whenever the override
        // is inactive and keeps its check otherwise.
        if (!(acceptSelfSignedBox.isEnabled() && acceptSelfSignedBox.isSelected())) {
            acceptSelfSignedBox.setSelected(false);
        }
        // Host and port fields are editable only while the override is active; their text is kept
        // while they are disabled.
        logsPrimaryHostField.setEnabled(isSelected);
        logsPrimaryPortField.setEnabled(isSelected);
        logsAlternateHostField.setEnabled(isSelected);
        logsAlternatePortField.setEnabled(isSelected);
    }

    /**
     * Updates QServer override checkbox states and dependent fields.
     */
    private void updateQServerState() {
        // Unlike the logs-server logic, the QServer override depends only on its own checkbox, not
        // on the hashing radios.
        boolean isSelected = overrideQServerBox.isSelected();
        if (!isSelected) {
            overrideQServerBox.setSelected(false);
        }

        // Compression and the address and port fields become editable exactly when the override
        // checkbox is selected.
        qServerCompressionBox.setEnabled(isSelected);
        serverAddressField.setEnabled(isSelected);
        serverPortField.setEnabled(isSelected);
    }

    /**
     * Assembles configuration controls into a grouped layout.
     */
    private void initLayout() {
        try {
            // Second row: the 2FA label and radios on the left, then glue, then the
            // quantities-scaling checkbox pushed to the right edge.
            twoFaLabel = new AutoSizeLabel("2FA: ");
            ComponentPanel authPanel = new ComponentPanel();
            authPanel.setLayout(new BoxLayout(authPanel, BoxLayout.X_AXIS));
            authPanel.add(twoFaLabel);
            authPanel.add(twoFaAvailableRadio);
            authPanel.add(twoFaUnavailableRadio);
            authPanel.add(Box.createHorizontalGlue());
            authPanel.add(quantitiesScalingBox);

            passwordLabel = new AutoSizeLabel("Password: ");
            ComponentPanel cryptoPanel = new ComponentPanel();
            cryptoPanel.setLayout(new BoxLayout(cryptoPanel, BoxLayout.X_AXIS));
            cryptoPanel.add(passwordLabel);
            cryptoPanel.add(md5Radio);
            cryptoPanel.add(bcryptRadio);
            cryptoPanel.add(Box.createHorizontalGlue());
            cryptoPanel.add(testMemoryButton);

            // The panel itself is the top-level vertical container; rows are added top to bottom
            // in the order shown.
            ComponentPanel content = this;
            content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
            content.add(cryptoPanel);
            content.add(Box.createVerticalStrut(5));
            content.add(authPanel);
            // Wider 15-pixel gaps separate the two radio rows from the QServer and logs-server
            // panels.
            content.add(Box.createVerticalStrut(15));
            content.add(qServerPanel);
            content.add(Box.createVerticalStrut(15));
            content.add(logsServerPanel);
            content.add(Box.createVerticalStrut(15));
            content.add(Box.createVerticalGlue());

            // A 10-pixel empty margin surrounds all content.
            content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Login - build login settings pane");
        }
    }

    /**
     * Loads 2FA, password-encoding and quantities scaling settings into controls.
     *
     * @param settings current login settings source
     */
    public void loadLoginConfig(LoginSettings settings) {
        try {
            // Exactly one 2FA radio is selected after loading, so saveLoginConfig always finds a
            // definite 2FA state.
            if (settings.isTwoFactorEnabled()) {
                twoFaAvailableRadio.setSelected(true);
            } else {
                twoFaUnavailableRadio.setSelected(true);
            }
            // A password mode other than MD5 or BCrypt leaves both hashing radios as they were.
            if (settings.getPasswordMode() == PasswordHashType.MD5CRYPTED) {
                md5Radio.setSelected(true);
            } else if (settings.getPasswordMode() == PasswordHashType.BCRYPTED) {
                bcryptRadio.setSelected(true);
            }

            // The scaling state comes from the QuantityScaling singleton, not from the settings
            // argument.
            quantitiesScalingBox.setSelected(QuantityScaling.getInstance().isEnabled());

        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Login - load from config");
        }
    }

    /**
     * Persists 2FA, password-encoding and quantities scaling selections.
     *
     * @param settings target login settings model
     */
    public void saveLoginConfig(LoginSettings settings) {
        try {
            // The unavailable radio is never read; any state other than "available" selected saves
            // 2FA as disabled.
            if (twoFaAvailableRadio.isSelected()) {
                settings.setTwoFactorEnabled(true);
            } else {
                settings.setTwoFactorEnabled(false);
            }
            // With neither hashing radio selected, the settings keep their current password mode.
            if (md5Radio.isSelected()) {
                settings.setPasswordMode(PasswordHashType.MD5CRYPTED);
            } else if (bcryptRadio.isSelected()) {
                settings.setPasswordMode(PasswordHashType.BCRYPTED);
            }

            // Writes directly to the global QuantityScaling instance, so the change takes effect
            // at save time regardless of what is later done with settings.
            QuantityScaling.getInstance().setEnabled(quantitiesScalingBox.isSelected());

        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Login - save to config");
        }
    }

    /**
     * Loads logs-server testing flags and override host settings.
     *
     * @param config testing configuration source based on {@link TestingConfigOverride}
     */
    public void loadLogsServerTestConfig(TestingConfigOverride config) {
        try {
            // In other builds the controls keep their construction defaults and nothing is loaded.
            if (!ProductConfig.isDevelOrTest()) {
                return;
            }
            // The disable and override flags are read through static accessors on
            // TestingConfigOverride, while host data comes from the config instance.
            disableLogsBox.setSelected(TestingConfigOverride.isForceDisableLogsServer());
            overrideLogsConfigBox.setSelected(TestingConfigOverride.isOverrideQserverConfig());

            // With no stored override config, the host fields, compression and the self-signed
            // checkbox keep their current values.
            ConnectionConfig cfg = config.getOverrideConfig();
            if (cfg != null) {
                logsPrimaryHostField.setText(cfg.getHost(ServerType.PRIMARY));
                logsPrimaryPortField.setValue(cfg.getPort(ServerType.PRIMARY));
                logsAlternateHostField.setText(cfg.getHost(ServerType.ALTERNATE));
                logsAlternatePortField.setValue(cfg.getPort(ServerType.ALTERNATE));
                logsCompressionBox.setSelected(cfg.getCompressed());

                acceptSelfSignedBox.setSelected(TestingConfigOverride.isAllowInsecureCertificates());
            }

            // Runs last so the enablement matches the loaded values; with MD5 selected this also
            // unchecks the loaded disable, override and self-signed flags.
            updateLogsServerState();

        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Loading logs server testing config");
        }

    }

    /**
     * Persists logs-server testing flags and override host settings.
     *
     * @param config testing configuration source based on {@link TestingConfigOverride}
     */
    public void saveLogsServerTestConfig(TestingConfigOverride config) {
        try {
            // Outside development and test builds nothing is written to the configuration.
            if (!ProductConfig.isDevelOrTest()) {
                return;
            }
            // The flags are saved as the checkboxes stand, including checks already cleared by
            // updateLogsServerState.
            config.setForceDisableLogsServer(disableLogsBox.isSelected());
            config.setOverrideQserverConfig(overrideLogsConfigBox.isSelected());
            config.setAllowInsecureCertificates(acceptSelfSignedBox.isSelected());

            // Host fields are saved with surrounding whitespace trimmed; the values are saved even
            // while the override is inactive and the fields are disabled.
            String primary = logsPrimaryHostField.getText().trim();
            int primaryPort = logsPrimaryPortField.getValue();
            String alternate = logsAlternateHostField.getText().trim();
            int alternatePort = logsAlternatePortField.getValue();
            boolean compressed = logsCompressionBox.isSelected();

            // Both branches apply the same values; the first also creates the ConnectionConfig and
            // attaches it, and the second updates the existing object in place.
            ConnectionConfig cfg = config.getOverrideConfig();
            if (cfg == null) {
                cfg = new ConnectionConfig();
                cfg.setServer(ServerType.PRIMARY, primary, primaryPort);
                cfg.setServer(ServerType.ALTERNATE, alternate, alternatePort);
                cfg.setCompressed(compressed);
                config.setOverrideConfig(cfg);
            }
            else {
                cfg.setServer(ServerType.PRIMARY, primary, primaryPort);
                cfg.setServer(ServerType.ALTERNATE, alternate, alternatePort);
                cfg.setCompressed(compressed);
            }

        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass());
        }
    }

    /**
     * Loads QServer override metadata.
     *
     * @param config testing configuration source based on {@link ServerConfigManager}
     */
    public void loadQServerTestConfig(ServerConfigManager config) {
        try {
            if (!ProductConfig.isDevelOrTest()) {
                return;
            }
            overrideQServerBox.setSelected(ServerConfigManager.isOverridden());
            ServerConfig cfg = config.getConfig();
            if (cfg != null) {
                serverAddressField.setText(cfg.getAddress());
                serverPortField.setValue(cfg.getPort());
                qServerCompressionBox.setSelected(cfg.getCompression());
            }
            updateQServerState();

        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Loading logs server testing config");
        }
    }

    /**
     * Persists QServer override metadata.
     *
     * @param config testing configuration source based on {@link ServerConfigManager}
     */
    public void saveQServerTestConfig(ServerConfigManager config) {
        try {
            if (!ProductConfig.isDevelOrTest()) {
                return;
            }
            // The override flag is saved independently of the address and port values, which are
            // written in every case.
            config.setOverrideEnabled(overrideQServerBox.isSelected());

            // A trimmed address and the integer port are collected first, then applied either to a
            // new ServerConfig or to the existing one.
            String address = serverAddressField.getText().trim();
            int port = serverPortField.getValue();
            boolean compressed = qServerCompressionBox.isSelected();

            // With no stored config, a new one is built from the three values and attached;
            // otherwise the existing object is updated through its setters.
            ServerConfig cfg = config.getConfig();
            if (cfg == null) {
                cfg = new ServerConfig(address, port, compressed);
                config.setConfig(cfg);
            }
            else {
                cfg.setServer(address, port);
                cfg.setCompression(compressed);
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass());
        }
    }

    /**
     * Reacts to local button and radio action events.
     */
    @Override
    public void actionPerformed(String action) {
        // Compares against the identifiers the hashing radios and the memory button were created
        // with; either hashing radio recalculates the logs-server controls, because MD5 forces
        // them off.
        if (action.equals("md5") || action.equals("bcrypt"))
            updateLogsServerState();
        else if (action.equals("Test memory")) {
            // A new dialog is created for each press and uses this panel's current font.
            MemoryAllocationDialog memoryTestDialog = new MemoryAllocationDialog();
            memoryTestDialog.applyFont(getFont());
            memoryTestDialog.showRelative(WindowScope.APPLICATION, this, true);
            // release is called right after showRelative returns, so the dialog instance is not
            // reused.
            memoryTestDialog.release();
        }
    }

    /**
     * Applies the font to the controls and the titled border.
     *
     * @param font desired control font
     */
    public void applyFont(Font font) {
        // Returns when canClose() reports true or no font is given.
        if (canClose() || font==null)
            return;
        // The check compares references, so an equal but different Font object is still applied to
        // every control.
        if (getFont() == font)
            return;
        setFont(font);

        try {
            disableLogsBox.setFont(font);
            overrideLogsConfigBox.setFont(font);
            acceptSelfSignedBox.setFont(font);
            testMemoryButton.setFont(font);

            // Only the border stored in settingsBorder gets the new title font.
            settingsBorder.setTitleFont(font);

            logsCompressionBox.setFont(font);
            logsPrimaryHostField.setFont(font);
            logsPrimaryPortField.setFont(font);
            logsAlternateHostField.setFont(font);
            logsAlternatePortField.setFont(font);

            qServerCompressionBox.setFont(font);
            overrideQServerBox.setFont(font);
            serverAddressField.setFont(font);
            serverPortField.setFont(font);

            twoFaAvailableRadio.setFont(font);
            twoFaUnavailableRadio.setFont(font);
            md5Radio.setFont(font);
            bcryptRadio.setFont(font);
            quantitiesScalingBox.setFont(font);

            serverAddressLabel.setFont(font);
            serverPortLabel.setFont(font);
            primaryLabel.setFont(font);
            primaryPortLabel.setFont(font);
            alternateLabel.setFont(font);
            alternatePortLabel.setFont(font);
            twoFaLabel.setFont(font);
            passwordLabel.setFont(font);
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Testing settings pane - update components font");
        }

        // Control sizes depend on the new font's metrics, so they are recalculated after every
        // font change, including when setting a control's font failed and was reported.
        updateComponentSizes();
    }

    /**
     * Recalculates label and field dimensions to keep editing controls visible.
     */
    private void updateComponentSizes() {
        // Needs a font on the panel, which applyFont sets before calling this method; without one
        // there is nothing to measure.
        if (canClose())
            return;
        Font guiFont = getFont();
        if (guiFont==null)
            return;
        try {
            // Metrics come from FallbackFont for the panel font and are used for both the heights
            // and the label widths below.
            FontMetrics fontMetrics = FallbackFont.getMetrics(guiFont);
            int fontHeight = fontMetrics.getHeight();
            // Input heights never go below 20 pixels. For example, a font height of 15 gives 20,
            // and a font height of 24 gives 24.
            int inputHeight = Math.max(fontHeight, 20);

            // The host and address editors may stretch horizontally but have a maximum height of
            // 20 set, while their height is set to inputHeight.
            logsPrimaryHostField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
            logsPrimaryHostField.setHeight(inputHeight);
            logsPrimaryPortField.setHeight(inputHeight);

            logsAlternateHostField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
            logsAlternateHostField.setHeight(inputHeight);
            logsAlternatePortField.setHeight(inputHeight);

            serverAddressField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
            serverAddressField.setHeight(inputHeight);
            serverPortField.setHeight(inputHeight);

            // All three address-type labels get the width of the widest text among them so their
            // fields start at the same x position. For example, text widths of 45, 42 and 52 give
            // 52 to all three; the port labels are not resized.
            int addressLabelWidth = Math.max(fontMetrics.stringWidth(serverAddressLabel.getText()), Math.max(fontMetrics.stringWidth(primaryLabel.getText()), fontMetrics.stringWidth(alternateLabel.getText())));
            serverAddressLabel.setFixedWidth(addressLabelWidth);

            primaryLabel.setFixedWidth(addressLabelWidth);
            alternateLabel.setFixedWidth(addressLabelWidth);

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Testings settings pane - update components size");
        }
    }


}
