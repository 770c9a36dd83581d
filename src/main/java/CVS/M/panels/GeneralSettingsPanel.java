/*
 * Swing settings panel that reads many option values from two PropertyContainers, several
 * singletons (UpdaterSettings, IconConfig, Printer, GeneralSettings, ExcelLinker) and feature
 * gates, shows them as check boxes, radio groups and a combo box, and writes them back when
 * saveSettings is called. The constructor stores its inputs and then runs buildContentPane, whose
 * builder methods create the controls and keep them in fields. The save methods later read those
 * same fields, so building must have finished before any save. The icon and chart-tools buttons
 * share one ToolbarSelectionListener, and the filter buttons take the DialogActionListener as key
 * handler; destroy detaches both and disposes the buttons. Stored codes are mapped to buttons on
 * build and back to codes on save, and a stored code that matches no button leaves its group
 * unselected, so the price, auto-arrange and icon saves then write nothing and the old value
 * stays.
 */
package CVS.M.panels;

import CVS.AppVersion;
import CVS.BuildType;
import CVS.DDE;
import CVS.FeatureGate;
import CVS.GeneralSettings;
import CVS.IconLoader;
import CVS.OperatingSystem;
import CVS.Provisioning;
import CVS.UpdaterSettings;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.collections.ObjectList;
import CVS.excel.ExcelLinker;
import CVS.excel.AdvancedPanel;
import CVS.excel.OpenOfficePathPanel;
import CVS.excel.OpenOfficePaths;
import CVS.i18n.Messages;
import CVS.icons.IconConfig;
import CVS.print.Printer;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.quotes.PriceRepresentation;
import CVS.util.BrowserHelper;
import CVS.util.ErrorReporter;
import CVS.workspace.ImpliedDecimalsPanel;
import CVS.workspace.MaxFramesPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Lifecycle is construct (which builds every control), then saveSettings when the user confirms,
 * then destroy to release listeners and child panels.
 */
class GeneralSettingsPanel extends TransparentPanel {

    /**
     * Most settings are looked up here by their display-name keys. Several lookups ("Allow
     * standby", "Price Representation", "Used icons type", "Chart Tools Organization", "Open
     * Office Path" and others) are dereferenced without a null check, so those properties must
     * exist in the container.
     */
    private final PropertyContainer options;
    /**
     * Read by buildStandbyPanel for the initial check-box state and written by saveStartupOption;
     * both only on the Excelsior build type.
     */
    private final UpdaterSettings startupSettings;
    /**
     * Used only to construct the MaxFramesPanel in the workspaces section.
     */
    private final PropertyContainer layoutOptions;
    /**
     * Registered as key handler on both filter radio buttons in buildPriceRepresentationPanel and
     * removed from them in destroy.
     */
    private final DialogActionListener tableContext;

    /**
     * All three linking buttons stay null when options has no "Excel linking method" property;
     * excelDdeButton is also null whenever DDE.isLoaded() is false.
     */
    private RadioButton excelRtdButton;
    private RadioButton calcRtdButton;
    private RadioButton excelDdeButton;

    private RadioButton legacyReprButton;
    private RadioButton decimalReprButton;
    private RadioButton fractionalReprButton;

    private RadioButton pngIconsButton;
    private RadioButton modernSvgButton;
    private RadioButton unifiedSvgButton;

    private AdvancedPanel liveLinksPanel;
    private OpenOfficePathPanel openOfficePathField;
    /**
     * Stays null until buildStandbyPanel runs, which is why saveStandbyOption checks it before
     * reading.
     */
    private JComboBox standbyCombo = null;
    /**
     * Created only for the Excelsior build type; saveStartupOption tests the same build type
     * before reading it.
     */
    private JCheckBox startupCheckBox;
    private JCheckBox footerDateCheckBox;
    private JCheckBox shadeFrameCheckBox;

    private MaxFramesPanel workspacesPanel;

    private RadioButton oldFiltersButton;
    private RadioButton newFiltersButton;

    /**
     * Package-private and mutable. The builder sets it to the icon button that matches the stored
     * icon version, and it stays null when no version matches.
     */
    RadioButton selectedIconsButton;
    /**
     * One listener instance shared by the three icon buttons and the two chart-tools buttons, so
     * destroy can remove it from each of them by reference.
     */
    private final ToolbarSelectionListener actionHandler;

    private RadioButton keepAspectButton;
    private RadioButton defaultArrangeButton;
    private RadioButton chooseArrangeButton;
    private RadioButton legacyChartToolsButton;
    private RadioButton modernChartToolsButton;

    /**
     * The field assignments must come before buildContentPane, because the builders register
     * actionHandler on buttons and read startupSettings, options and layoutOptions.
     */
    public GeneralSettingsPanel(PropertyContainer options, PropertyContainer layoutOptions, DialogActionListener tableContext) {
        this.options = options;
        this.layoutOptions = layoutOptions;
        this.tableContext = tableContext;
        actionHandler = new ToolbarSelectionListener(this);
        // Starts as null; buildPriceRepresentationPanel overwrites it only if the stored icon
        // version matches one of the buttons.
        selectedIconsButton = null;
        startupSettings = UpdaterSettings.getInstance();
        buildContentPane();
    }

    @Override
    public void destroy() {
        // When canClose() returns true the method returns at once, so no listener is removed, no
        // button is disposed and super.destroy() is not reached.
        if (canClose()) {
            return;
        }

        // Each button is detached from actionHandler before being disposed and nulled, so the
        // shared listener keeps no reference to a disposed button.
        if (modernSvgButton != null) {
            modernSvgButton.removeActionListener(actionHandler);
            modernSvgButton.dispose();
            modernSvgButton = null;
        }
        if (unifiedSvgButton != null) {
            unifiedSvgButton.removeActionListener(actionHandler);
            unifiedSvgButton.dispose();
            unifiedSvgButton = null;
        }
        if (pngIconsButton != null) {
            pngIconsButton.removeActionListener(actionHandler);
            pngIconsButton.dispose();
            pngIconsButton = null;
        }
        if (newFiltersButton != null) {
            // The filter buttons were wired with addKeyHandler rather than addActionListener, so
            // they are unwired with the matching removeKeyHandler.
            newFiltersButton.removeKeyHandler(tableContext);
            newFiltersButton.dispose();
            newFiltersButton = null;
        }
        if (oldFiltersButton != null) {
            oldFiltersButton.removeKeyHandler(tableContext);
            oldFiltersButton.dispose();
            oldFiltersButton = null;
        }
        if (legacyChartToolsButton != null) {
            legacyChartToolsButton.removeActionListener(actionHandler);
            legacyChartToolsButton.dispose();
            legacyChartToolsButton = null;
        }
        if (modernChartToolsButton != null) {
            modernChartToolsButton.removeActionListener(actionHandler);
            modernChartToolsButton.dispose();
            modernChartToolsButton = null;
        }
        if (liveLinksPanel != null) {
            liveLinksPanel.dispose();
            liveLinksPanel = null;
        }
        // MaxFramesPanel is released through destroy, while AdvancedPanel above uses dispose.
        if (workspacesPanel != null) {
            workspacesPanel.destroy();
            workspacesPanel = null;
        }
        // Runs last so the child panels and buttons are released before the base class tears down
        // this panel.
        super.destroy();
    }

    private void buildContentPane() {
        // A Throwable from any builder is reported and swallowed. The panel then keeps whatever
        // was added so far, and fields set by later builders stay null, which the save methods do
        // not guard against.
        try {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setBorder(BorderFactory.createEtchedBorder());

            JPanel generalPanel = buildGeneralPanel();
            JPanel wizardPanel = buildWizardPanel();

            add(Box.createVerticalStrut(5));
            add(generalPanel);
            // The glue takes up extra height, pushing the wizard button row to the bottom when the
            // panel is taller than its contents.
            add(Box.createVerticalGlue());
            add(wizardPanel);
            add(Box.createVerticalStrut(5));
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "LayoutAndOrganizationPanel - buildContentPane() - ");
        }
    }

    /**
     * Builds a single row holding the button that starts the server configuration wizard, centred
     * by glue on both sides.
     */
    private JPanel buildWizardPanel() {
        Font font = getFont();

        ComponentButton wizardButton = new ComponentButton("Wizard");
        wizardButton.setText(Messages.getMessage("General", "Start the Server Configuration Wizard"));
        wizardButton.setFont(font);
        wizardButton.setIcon(IconLoader.loadIcon("Server configuration wizard large"));

        // Leaves 20 pixels between the large icon and the button text.
        wizardButton.setIconTextGap(20);
        // Pressing the button is handled by a LiveTradingLoginListener that receives this panel.
        wizardButton.addFireListener(new LiveTradingLoginListener(this));
        JPanel row = new JPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.add(Box.createHorizontalGlue());
        row.add(wizardButton);
        row.add(Box.createHorizontalGlue());

        return row;
    }

    /**
     * Stacks three two-column rows: Live Links beside Miscellaneous, Editors beside Workspaces,
     * and a Print/Connections column beside Auto Arrange, each row followed by a 5-pixel strut.
     */
    private JPanel buildGeneralPanel() {
        Font font = getFont();
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(Box.createVerticalStrut(5));
        ComponentPanel liveLinksSection = buildLiveLinksPanel();
        ComponentPanel standbySection = buildStandbyPanel();
        TitledBorder miscBorder = BorderFactory.createTitledBorder(Messages.getMessage("General", "Miscellaneous"));
        miscBorder.setTitleFont(font);
        // The "Miscellaneous" title is put on the standby section here, because buildStandbyPanel
        // returns it without a border.
        standbySection.setBorder(miscBorder);
        ComponentPanel topRow = new ComponentPanel();
        topRow.setLayout(new GridLayout(1, 2, 5, 0));
        topRow.add(liveLinksSection);
        topRow.add(standbySection);
        panel.add(topRow);
        panel.add(Box.createVerticalStrut(5));

        ComponentPanel printSection = new ComponentPanel();
        printSection.setLayout(new BoxLayout(printSection, BoxLayout.Y_AXIS));
        footerDateCheckBox = new JCheckBox(
                Messages.getMessage("General", "Print date in page footer"));
        footerDateCheckBox.setFont(font);
        // The footer check box starts from Printer's use-dialog flag, and saveSettings writes its
        // state back to that same flag.
        footerDateCheckBox.setSelected(Printer.getInstance().isUsingDialog());
        ComponentPanel printRow = new ComponentPanel();
        printRow.setLayout(new BoxLayout(printRow, BoxLayout.PAGE_AXIS));
        printRow.add(footerDateCheckBox);
        printRow.add(Box.createVerticalGlue());
        printRow.setBorder(new EmptyBorder(0, 5, 0, 0));
        printSection.add(printRow);
        TitledBorder printBorder = BorderFactory.createTitledBorder(Messages.getMessage("General", "id_print"));
        printBorder.setTitleFont(font);
        printSection.setBorder(printBorder);

        ComponentPanel connectionsSection = new ComponentPanel();
        connectionsSection.setLayout(new BoxLayout(connectionsSection, BoxLayout.Y_AXIS));
        shadeFrameCheckBox = new JCheckBox(Messages.getMessage("General", "id_shade_frame_when_server_disconnects"));
        shadeFrameCheckBox.setFont(font);
        shadeFrameCheckBox.setSelected(GeneralSettings.getInstance().isShadeFrameOnDisconnect());
        connectionsSection.add(shadeFrameCheckBox);
        TitledBorder connectionsBorder = BorderFactory.createTitledBorder(Messages.getMessage("General", "id_connections"));
        connectionsBorder.setTitleFont(font);
        // The compound border adds a 5-pixel left inset inside the titled frame, matching the
        // EmptyBorder used on the print row.
        connectionsSection.setBorder(BorderFactory.createCompoundBorder(connectionsBorder, BorderFactory.createEmptyBorder(0, 5, 0, 0)));

        ComponentPanel leftColumn = new ComponentPanel();
        leftColumn.setLayout(new GridLayout(2, 1, 5, 5));
        leftColumn.add(printSection);
        leftColumn.add(connectionsSection);

        ComponentPanel editorsSection = new ComponentPanel();
        // GridLayout with a fixed row count of 4 keeps four equal slots; an omitted up/down row
        // leaves an empty slot at the bottom, and the strut below holds the autocomplete slot when
        // that property is missing.
        editorsSection.setLayout(new GridLayout(4, 1, 0, 5));
        Property upDownProperty = options.getProperty("Use UP / DOWN arrows in number editors");
        if (upDownProperty != null) {
            editorsSection.add(PanelUtils.createRow(upDownProperty,
                    Messages.getMessage("Properties", upDownProperty.getName()), font));
        }
        Property impliedPriceProperty = options.getProperty("Use Implied Decimals for Price Entry");
        Property impliedPriceByProperty = options.getProperty("Implied Price by");
        ImpliedDecimalsPanel impliedDecimals = new ImpliedDecimalsPanel(impliedPriceProperty, impliedPriceByProperty);
        impliedDecimals.setFont(font);
        editorsSection.add(impliedDecimals);
        // This property is not null-checked, unlike the optional rows around it.
        editorsSection.add(PanelUtils.createRow(options.getProperty("Display confirmation when price adjusted with implied decimals"),
                Messages.getMessage("General", "Display confirmation when price adjusted with implied decimals"), font));
        Property autocompleteProperty = options.getProperty("Enable autocomplete for filters");
        if (autocompleteProperty != null) {
            editorsSection.add(PanelUtils.createRow(autocompleteProperty,
                    Messages.getMessage("General", "Enable autocomplete for filters"), font));
        } else {
            editorsSection.add(Box.createVerticalStrut(0));
        }
        TitledBorder editorsBorder = BorderFactory.createTitledBorder(Messages.getMessage("General", "id_editors"));
        editorsBorder.setTitleFont(font);
        editorsSection.setBorder(editorsBorder);

        ComponentPanel workspacesSection = new ComponentPanel();
        // Up to three optional check-box rows plus the MaxFramesPanel fill the four grid slots;
        // each missing property leaves one slot empty at the bottom.
        workspacesSection.setLayout(new GridLayout(4, 1, 0, 5));
        Property linkWorkspaceProperty = options.getProperty("Set Contract as Link-Workspace Name");
        if (linkWorkspaceProperty != null) {
            workspacesSection.add(PanelUtils.createRow(linkWorkspaceProperty,
                    Messages.getMessage("General", "id_set_contract_as_link_workspace_name"), font));
        }
        Property maximizeInternalProperty = options.getProperty("Maximize the new internal frames");
        if (maximizeInternalProperty != null) {
            workspacesSection.add(PanelUtils.createRow(maximizeInternalProperty,
                    Messages.getMessage("General", "Maximize the new internal frames"), font));
        }
        Property maximizeExternalProperty = options.getProperty("Maximize the new external frames");
        if (maximizeExternalProperty != null) {
            workspacesSection.add(PanelUtils.createRow(maximizeExternalProperty,
                    Messages.getMessage("General", "Maximize the new external frames"), font));
        }
        // Kept in a field so isWorkspacesEnabled, refreshWorkspaces and destroy can reach it
        // later.
        workspacesPanel = new MaxFramesPanel(this, layoutOptions);
        workspacesPanel.setFont(font);
        workspacesSection.add(workspacesPanel);
        TitledBorder workspacesBorder = BorderFactory.createTitledBorder(Messages.getMessage("General", "Workspaces"));
        workspacesBorder.setTitleFont(font);
        workspacesSection.setBorder(workspacesBorder);

        ComponentPanel rightRow = new ComponentPanel();
        rightRow.setLayout(new GridLayout(1, 2, 5, 0));
        rightRow.add(editorsSection);
        rightRow.add(workspacesSection);
        panel.add(rightRow);
        panel.add(Box.createVerticalStrut(5));

        ComponentPanel bottomRow = new ComponentPanel();
        bottomRow.setLayout(new GridLayout(1, 2, 5, 0));
        bottomRow.add(leftColumn);
        bottomRow.add(buildAutoArrangePanel(font));
        panel.add(bottomRow);
        panel.add(Box.createVerticalStrut(5));

        return panel;
    }

    /**
     * Builds a three-slot grid: the linking-method row (or an empty strut), the AdvancedPanel, and
     * the OpenOffice path panel, all titled "Live Links".
     */
    private ComponentPanel buildLiveLinksPanel() {
        Font font = getFont();
        ComponentPanel container = new ComponentPanel();
        container.setLayout(new GridLayout(3, 1, 0, 5));

        // Provisioning feature test whose result enables or disables every control in this
        // section.
        boolean liveLinksEnabled = Provisioning.getInstance().hasFeature(4611686018427387906L);
        if (options.getProperty("Excel linking method") != null) {
            excelRtdButton = new RadioButton("btnRTDExcel", Messages.getMessage("General", "Excel RTD"));
            excelRtdButton.setFont(font);
            calcRtdButton = new RadioButton("btnRTDCalc", Messages.getMessage("General", "Calc RTD"));
            calcRtdButton.setFont(font);

            ComponentPanel ddeHint = null;
            if (DDE.isLoaded()) {
                excelDdeButton = new RadioButton("btnDDEExcel", Messages.getMessage("General", "Excel DDE"));
                excelDdeButton.setFont(font);
                excelDdeButton.setToolTipText(Messages.getMessage("General", "id_32bit"));
                // buildDdeHint must run after excelDdeButton is assigned, because it places that
                // button inside the hint panel.
                ddeHint = buildDdeHint(font);
            }
            RadioGroup linkingGroup = new RadioGroup();
            linkingGroup.add(excelRtdButton);
            linkingGroup.add(calcRtdButton);
            if (excelDdeButton != null) {
                linkingGroup.add(excelDdeButton);
                // DDE is preselected as a default whenever its button exists; the stored linking
                // method below may move the selection elsewhere.
                excelDdeButton.setSelected(true);
            }

            // 0 = Excel RTD, 1 = Excel DDE, 2 = Calc RTD; DDE without the DDE button falls back to Excel RTD
            int linkingMethod = ExcelLinker.getLinkingMethod();
            // Worked cases: method 1 with the DDE button keeps DDE selected; method 1 without it
            // selects Excel RTD; method 2 selects Calc RTD; any other value (say 5) leaves DDE
            // selected if it exists, and otherwise leaves the group unselected.
            if ((linkingMethod == 1) & (excelDdeButton == null)) {
                excelRtdButton.setSelected(true);
            } else if (linkingMethod == 0) {
                excelRtdButton.setSelected(true);
            } else if (linkingMethod == 2) {
                calcRtdButton.setSelected(true);
            }

            ComponentPanel linkingRow = new ComponentPanel();
            linkingRow.setLayout(new BoxLayout(linkingRow, BoxLayout.X_AXIS));
            linkingRow.add(Box.createHorizontalStrut(5));
            JLabel label = new JLabel(Messages.getMessage("General", "Linking Method"));
            label.setFont(font);
            linkingRow.add(label);
            linkingRow.add(Box.createHorizontalStrut(5));
            linkingRow.add(excelRtdButton);
            linkingRow.add(Box.createHorizontalStrut(5));
            linkingRow.add(calcRtdButton);
            if (ddeHint != null) {
                linkingRow.add(Box.createHorizontalStrut(5));
                linkingRow.add(ddeHint);
            }
            linkingRow.add(Box.createHorizontalGlue());

            // Outside Windows only Calc RTD stays usable; Excel RTD and DDE are disabled but still
            // shown.
            if (OperatingSystem.detect() != OperatingSystem.WINDOWS) {
                excelRtdButton.setEnabled(false);
                if (excelDdeButton != null) {
                    excelDdeButton.setEnabled(false);
                }
            }

            // Without the provisioned feature the whole row, label included, is disabled; this
            // runs after the OS check, so both restrictions apply together.
            if (!liveLinksEnabled) {
                label.setEnabled(false);
                excelRtdButton.setEnabled(false);
                calcRtdButton.setEnabled(false);
                if (excelDdeButton != null) {
                    excelDdeButton.setEnabled(false);
                }
            }
            container.add(linkingRow);
        } else {
            // An empty strut keeps the first grid slot occupied, so the two panels below stay in
            // slots two and three.
            container.add(Box.createVerticalStrut(0));
        }

        liveLinksPanel = new AdvancedPanel();
        container.add(liveLinksPanel);

        openOfficePathField = OpenOfficePaths.createPathPanel();
        container.add(openOfficePathField);

        // Both panels are created unconditionally and then enabled or disabled with the same
        // feature flag as the linking row.
        liveLinksPanel.setEnabled(liveLinksEnabled);
        openOfficePathField.setEnabled(liveLinksEnabled);
        TitledBorder border = BorderFactory.createTitledBorder(Messages.getMessage("General", "Live Links"));
        border.setTitleFont(font);
        container.setBorder(border);
        return container;
    }

    /**
     * Wraps the already created DDE button with a grey asterisk whose tooltip repeats the button's
     * "id_32bit" message.
     */
    private ComponentPanel buildDdeHint(Font font) {
        JLabel label = new JLabel("*");
        label.setFont(font);
        label.setForeground(Color.DARK_GRAY);
        label.setToolTipText(Messages.getMessage("General", "id_32bit"));
        ComponentPanel hint = new ComponentPanel();
        hint.setLayout(new BoxLayout(hint, BoxLayout.X_AXIS));
        hint.add(excelDdeButton);
        hint.add(label);
        hint.add(Box.createHorizontalGlue());
        return hint;
    }

    /**
     * Collects rows in order (standby combo, optional update-on-startup row, optional mobile-data
     * row, optional local-browser row, then the price panel) and stacks them vertically in a new
     * panel.
     */
    private ComponentPanel buildStandbyPanel() {
        Font font = getFont();
        ObjectList components = new ObjectList();
        // The stored value is unboxed by the comparisons below, so it must be a non-null Integer.
        Integer standbyValue = (Integer) options.getProperty("Allow standby").getValue();
        Vector standbyOptions = new Vector();
        standbyOptions.add(Messages.getMessage("General", "Always"));
        standbyOptions.add(Messages.getMessage("General", "Never"));

        JLabel label = new JLabel(Messages.getMessage("General", "allow_standby_mode"));
        label.setFont(font);
        standbyCombo = new JComboBox(standbyOptions);
        standbyCombo.setFont(font);

        // Caps the combo height at the font's line height plus 5; a 16-pixel font gives a maximum
        // and preferred size of 100 by 21.
        int comboHeight = standbyCombo.getFontMetrics(font).getHeight() + 5;
        Dimension minSize = new Dimension(1, 15);
        Dimension maxSize = new Dimension(100, comboHeight);
        standbyCombo.setMinimumSize(minSize);
        standbyCombo.setMaximumSize(maxSize);
        standbyCombo.setPreferredSize(maxSize);

        // Index 0 ("Always") is the fallback, so a stored value other than 0 or 1 shows as Always
        // and is saved back as 1.
        standbyCombo.setSelectedIndex(0);

        if (standbyValue == 0) {//user set property to never
            standbyCombo.setSelectedIndex(1);   //show description as Never
        } else if (standbyValue == 1) {//user set property to always
            standbyCombo.setSelectedIndex(0);   //show description as Always
        }

        JPanel standbyRow = new JPanel();
        standbyRow.setLayout(new BoxLayout(standbyRow, BoxLayout.X_AXIS));
        standbyRow.add(Box.createHorizontalStrut(5));
        standbyRow.add(label, BorderLayout.WEST);
        standbyRow.add(Box.createHorizontalGlue());
        standbyRow.add(standbyCombo);
        standbyRow.add(Box.createHorizontalStrut(5));

        components.add(standbyRow);

        boolean hasUpdateCheckBox = false;
        // The update check box exists only for this build type, and hasUpdateCheckBox records that
        // for the mobile-data layout below.
        if (AppVersion.getBuildType().equals(BuildType.BUILD_TYPE_EXCELSIOR)) {
            startupCheckBox = new JCheckBox(
                    Messages.getMessage("General", "Perform update on startup"));
            startupCheckBox.setFont(font);
            startupCheckBox.setSelected(startupSettings.isPerformUpdate());

            ComponentPanel updateRow = new ComponentPanel();
            updateRow.setLayout(new BoxLayout(updateRow, BoxLayout.X_AXIS));
            updateRow.add(Box.createHorizontalStrut(5));
            updateRow.add(startupCheckBox);
            components.add(updateRow);
            hasUpdateCheckBox = true;
        }

        // A second provisioning feature test gates the mobile-data option.
        if (Provisioning.getInstance().hasFeature(-8070450532247928830L)) {
            Property mobileDataProperty = options.getProperty("Hide the Mobile Data");
            if (mobileDataProperty != null) {
                if (hasUpdateCheckBox) {
                    // share the update row with the mobile data option
                    JPanel mobileDataRow = PanelUtils.createRow(mobileDataProperty,
                            Messages.getMessage("Properties", mobileDataProperty.getName()),
                            false, font);
                    // With an update row present, the last list entry (that row) is moved into a
                    // new horizontal row next to the mobile-data check box, and the new row
                    // replaces it in the list.
                    Component lastComponent = (Component) components.last();
                    ComponentPanel mobileRow = new ComponentPanel();
                    mobileRow.setLayout(new BoxLayout(mobileRow, BoxLayout.X_AXIS));
                    mobileRow.add(lastComponent);
                    mobileRow.add(Box.createHorizontalGlue());
                    mobileRow.add(mobileDataRow);
                    components.set(mobileRow, components.size() - 1);
                } else {
                    components.add(PanelUtils.createRow(mobileDataProperty,
                            Messages.getMessage("Properties", mobileDataProperty.getName()),
                            font));
                }
            }
        }

        if (BrowserHelper.isJdicSupported()) {
            Property localBrowserProperty = options.getProperty("Use local browser to open '*.pdf' files");
            if (localBrowserProperty != null) {
                // The property name itself is the label text here, without a Messages lookup.
                components.add(PanelUtils.createRow(localBrowserProperty, localBrowserProperty.getName(), font));
            }
        }

        components.add(buildPriceRepresentationPanel());

        ComponentPanel result = new ComponentPanel();
        result.setLayout(new BoxLayout(result, BoxLayout.Y_AXIS));
        // Copies the collected rows into the result, then releases the temporary list.
        for (Component component : (Iterable<Component>) components) {
            result.add(component);
        }
        components.release();
        return result;
    }

    /**
     * Lays out five grid-bag rows: price representation, the emphasize-pips check box, icon
     * version, filter version and chart-tools organisation, creating and preselecting each radio
     * group from stored values.
     */
    private TransparentPanel buildPriceRepresentationPanel() {
        Font font = getFont();
        Integer representationValue = (Integer) options.getProperty("Price Representation").getValue();

        AutoSizeLabel priceLabel = new AutoSizeLabel(Messages.getMessage("Properties", "id_price_repr"));
        priceLabel.setFont(font);
        legacyReprButton = new RadioButton("btnLegacyRepr", Messages.getMessage("Properties", "id_legacy"));
        legacyReprButton.setFont(font);
        decimalReprButton = new RadioButton("btnDecimalRepr", Messages.getMessage("Properties", "Decimal"));
        decimalReprButton.setFont(font);
        fractionalReprButton = new RadioButton("btnFractional", Messages.getMessage("Properties", "id_fractional"));
        fractionalReprButton.setFont(font);
        RadioGroup priceGroup = new RadioGroup();
        priceGroup.add(legacyReprButton);
        priceGroup.add(decimalReprButton);
        priceGroup.add(fractionalReprButton);
        // An integer that maps to none of the three representations leaves the group unselected,
        // and savePriceRepresentation then writes nothing.
        PriceRepresentation representation = PriceRepresentation.fromInt(representationValue);
        if (representation == PriceRepresentation.LEGACY) {
            legacyReprButton.setSelected(true);
        } else if (representation == PriceRepresentation.DECIMAL) {
            decimalReprButton.setSelected(true);
        } else if (representation == PriceRepresentation.FRACTIONAL) {
            fractionalReprButton.setSelected(true);
        }

        // Reuses the property's own editor component; clearing the three sizes makes Swing compute
        // them again, and the cast requires that component to be a JCheckBox.
        JComponent emphasizePips = options.getProperty("Emphasize pips FX/CFD").getOrCreateComponent();
        emphasizePips.setPreferredSize(null);
        emphasizePips.setMinimumSize(null);
        emphasizePips.setMaximumSize(null);
        emphasizePips.setFont(font);
        ((JCheckBox) emphasizePips).setText(Messages.getMessage("General", "id_emphasize_pips"));
        emphasizePips.setToolTipText(Messages.getMessage("General", "id_emphasize_pips_tooltip"));

        TransparentPanel pricePanel = new TransparentPanel();
        pricePanel.setLayout(new GridBagLayout());

        // One constraints object is reused for every add; GridBagLayout copies the constraints on
        // each add, so later changes affect only components added afterwards.
        GridBagConstraints constraints = new GridBagConstraints();

        Object placeholder = null;

        // With unified icons enabled the current version comes from IconConfig; otherwise it comes
        // from the "Used icons type" property, where the value "Modern" is read as V2021.
        String iconsType;
        if (FeatureGate.isUnifiedIconsEnabled()) {
            iconsType = IconConfig.getInstance().getIconsType();
        } else {
            iconsType = (String) options.getProperty("Used icons type").getValue();
            if (iconsType.equals("Modern")) {
                iconsType = LayoutVersion.V2021.getValue();
            }
        }

        AutoSizeLabel iconsVersionLabel = new AutoSizeLabel(
                Messages.getMessage("Properties", "id_icons_version"));
        iconsVersionLabel.setFont(font);
        String modernIconsLabel
                = (FeatureGate.isUnifiedIconsEnabled()
                ? Messages.getMessage("Properties", "id_modern_icons")
                : Messages.getMessage("Properties", "id_modern"));
        modernSvgButton = new RadioButton("Modern SVG radio button", modernIconsLabel);
        modernSvgButton.setFont(font);
        unifiedSvgButton = new RadioButton("Unified SVG radio button", Messages.getMessage("Properties", "id_unified_icons"));
        unifiedSvgButton.setFont(font);
        pngIconsButton = new RadioButton("PNG radio button", Messages.getMessage("Properties", "id_legacy"));
        pngIconsButton.setFont(font);

        RadioGroup iconsGroup = new RadioGroup();
        iconsGroup.add(modernSvgButton);
        iconsGroup.add(unifiedSvgButton);
        iconsGroup.add(pngIconsButton);

        // Worked cases: LEGACY selects the PNG button, V2021 the modern SVG button, and V2024 the
        // unified button only while the gate is on. With the gate off, V2024 or any unknown value
        // selects nothing and selectedIconsButton stays null.
        LayoutVersion version = LayoutVersion.fromValue(iconsType);
        if (version == LayoutVersion.LEGACY) {
            pngIconsButton.setSelected(true);
            selectedIconsButton = pngIconsButton;
        } else if (version == LayoutVersion.V2021) {
            modernSvgButton.setSelected(true);
            selectedIconsButton = modernSvgButton;
        } else if (version == LayoutVersion.V2024 && FeatureGate.isUnifiedIconsEnabled()) {
            unifiedSvgButton.setSelected(true);
            selectedIconsButton = unifiedSvgButton;
        }

        // All three icon buttons get the shared handler, including the unified button that is laid
        // out only when the gate is on.
        modernSvgButton.addActionListener(actionHandler);
        unifiedSvgButton.addActionListener(actionHandler);
        pngIconsButton.addActionListener(actionHandler);

        // Unboxed by the if below, so the property must hold a non-null Boolean.
        Boolean modernFilters = (Boolean) options.getProperty("User modern table header filters").getValue();
        oldFiltersButton = new RadioButton("old filters button", Messages.getMessage("Properties", "id_legacy"));
        oldFiltersButton.setFont(font);
        newFiltersButton = new RadioButton("new filters button", Messages.getMessage("Properties", "id_modern"));
        newFiltersButton.setFont(font);

        AutoSizeLabel filtersLabel = new AutoSizeLabel(Messages.getMessage("Properties", "id_filters_version") + ":");
        filtersLabel.setFont(font);

        RadioGroup filtersGroup = new RadioGroup();
        filtersGroup.add(oldFiltersButton);
        filtersGroup.add(newFiltersButton);

        if (modernFilters) {
            newFiltersButton.setSelected(true);
        } else {
            oldFiltersButton.setSelected(true);
        }

        oldFiltersButton.addKeyHandler(tableContext);
        newFiltersButton.addKeyHandler(tableContext);

        String chartToolsValue = (String) options.getProperty("Chart Tools Organization").getValue();
        legacyChartToolsButton = new RadioButton(
                "legacy chart tools organization", Messages.getMessage("Properties", "id_legacy"));
        legacyChartToolsButton.setFont(font);
        modernChartToolsButton = new RadioButton(
                "modern chart tools organization", Messages.getMessage("Properties", "id_grouped"));
        modernChartToolsButton.setFont(font);

        AutoSizeLabel chartToolsLabel
                = new AutoSizeLabel(Messages.getMessage("Properties", "id_chart_tools") + ":");
        chartToolsLabel.setFont(font);

        RadioGroup chartGroup = new RadioGroup();
        chartGroup.add(legacyChartToolsButton);
        chartGroup.add(modernChartToolsButton);

        // Any value other than the exact legacy string, including null, selects the grouped
        // (modern) button.
        if ("Chart Tools Legacy Organization".equals(chartToolsValue)) {
            legacyChartToolsButton.setSelected(true);
        } else {
            modernChartToolsButton.setSelected(true);
        }

        legacyChartToolsButton.addActionListener(actionHandler);
        modernChartToolsButton.addActionListener(actionHandler);

        // Row 0 leaves gridx and gridy at their RELATIVE defaults, so each add goes to the right
        // of the previous one. weightx 1 on the last button absorbs the extra width and stays 1
        // for every later cell.
        constraints.insets.left = 5;
        constraints.anchor = GridBagConstraints.WEST;
        pricePanel.add(priceLabel, constraints);
        constraints.insets.left = 0;
        pricePanel.add(legacyReprButton, constraints);
        pricePanel.add(decimalReprButton, constraints);
        constraints.weightx = 1;
        pricePanel.add(fractionalReprButton, constraints);

        // The pips check box starts in column 1 and spans three columns, lining up under the three
        // representation buttons.
        constraints.gridy = 1;
        constraints.gridx = 1;
        constraints.gridwidth = 3;
        pricePanel.add(emphasizePips, constraints);

        constraints.gridy = 2;
        constraints.gridx = 0;
        constraints.gridwidth = 1;
        constraints.insets.left = 5;
        pricePanel.add(iconsVersionLabel, constraints);
        constraints.gridx = 1;
        constraints.insets.left = 0;
        pricePanel.add(pngIconsButton, constraints);
        constraints.gridx = 2;
        pricePanel.add(modernSvgButton, constraints);
        // The unified button is added to the layout only when the gate is on, even though it
        // always exists and is wired.
        if (FeatureGate.isUnifiedIconsEnabled()) {
            constraints.gridx = 3;
            pricePanel.add(unifiedSvgButton, constraints);
        }

        constraints.gridy = 3;
        constraints.gridx = 0;
        constraints.insets.left = 5;
        pricePanel.add(filtersLabel, constraints);
        constraints.gridx = 1;
        constraints.insets.left = 0;
        pricePanel.add(oldFiltersButton, constraints);
        constraints.gridx = 2;
        pricePanel.add(newFiltersButton, constraints);

        constraints.gridy = 4;
        constraints.gridx = 0;
        constraints.insets.left = 5;
        pricePanel.add(chartToolsLabel, constraints);
        constraints.gridx = 1;
        constraints.insets.left = 0;
        pricePanel.add(legacyChartToolsButton, constraints);
        constraints.gridx = 2;
        pricePanel.add(modernChartToolsButton, constraints);

        return pricePanel;
    }

    /**
     * Builds three vertically stacked auto-arrange radio buttons inside a titled wrapper,
     * preselecting the one that matches the stored mode; an unmatched mode leaves all three
     * unselected.
     */
    private ComponentPanel buildAutoArrangePanel(Font font) {
        AutoArrangeMode mode = AutoArrangeMode.fromValue(
                (String) options.getProperty("Workspaces Auto Arrange Option").getValue());
        ComponentPanel radios = new ComponentPanel();
        radios.setLayout(new GridLayout(3, 1, 0, 5));

        keepAspectButton = new RadioButton("Keep aspect ratio radio button", Messages.getMessage("Properties", "id_keep_aspect_ratio"));
        defaultArrangeButton = new RadioButton("Default auto arrange radio button", Messages.getMessage("Properties", "id_default_auto_arrange"));
        chooseArrangeButton = new RadioButton(
                "Choose auto arrange radio button", Messages.getMessage("Properties", "id_choose_auto_arrange"));
        keepAspectButton.setFont(font);
        defaultArrangeButton.setFont(font);
        chooseArrangeButton.setFont(font);

        RadioGroup arrangeGroup = new RadioGroup();
        arrangeGroup.add(keepAspectButton);
        arrangeGroup.add(defaultArrangeButton);
        arrangeGroup.add(chooseArrangeButton);

        if (mode == AutoArrangeMode.KEEP_ASPECT_RATIO) {
            keepAspectButton.setSelected(true);
        } else if (mode == AutoArrangeMode.DEFAULT_AUTO_ARRANGE) {
            defaultArrangeButton.setSelected(true);
        } else if (mode == AutoArrangeMode.CHOOSE_AUTO_ARRANGE) {
            chooseArrangeButton.setSelected(true);
        }

        radios.add(keepAspectButton);
        radios.add(defaultArrangeButton);
        radios.add(chooseArrangeButton);

        radios.setBorder(new EmptyBorder(0, 5, 0, 0));

        ComponentPanel wrapper = new ComponentPanel();
        wrapper.setLayout(new BoxLayout(wrapper, BoxLayout.LINE_AXIS));

        TitledBorder border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "id_auto_arrange"));
        border.setTitleFont(font);
        wrapper.setBorder(border);
        wrapper.add(radios);

        return wrapper;
    }



    /**
     * Every builder calls this for its font while the constructor is still running, so it depends
     * on no instance field; it falls back to the inherited font when the factory returns null.
     */
    @Override
    public Font getFont() {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        if (font == null) {
            return super.getFont();
        } else {
            return font;
        }
    }

    private void saveStandbyOption() {
        if (standbyCombo != null) {
            Property standbyOption = options.getProperty("Allow standby");
            // Inverse of the build mapping: index 0 (Always) stores 1, index 1 (Never) stores 0,
            // and -1 is stored when getSelectedIndex reports no selection.
            switch (standbyCombo.getSelectedIndex()) {
                case 0:
                    standbyOption.setValue(1);
                    break;
                case 1:
                    standbyOption.setValue(0);
                    break;
                default:
                    standbyOption.setValue(-1);
                    break;
            }
        }
    }

    private boolean isPrintDateChecked() {
        return footerDateCheckBox.isSelected();
    }

    private void saveStartupOption() {
        if (AppVersion.getBuildType().equals(BuildType.BUILD_TYPE_EXCELSIOR)) {
            // Uses the same build-type test that decided whether startupCheckBox was created, so
            // the field is non-null here.
            startupSettings.setPerformUpdate(startupCheckBox.isSelected());
        }
    }

    private void saveExcelLinkingMethod() {
        Property linkingMethod = options.getProperty("Excel linking method");
        // Writes 0 for Excel RTD, 2 for Calc RTD and 1 for DDE. With no button selected, for
        // example after an unknown stored method and no DDE button, the property keeps its old
        // value.
        if (linkingMethod != null) {
            if (excelRtdButton.isSelected()) {
                linkingMethod.setValue(0);
            }
            if (calcRtdButton.isSelected()) {
                linkingMethod.setValue(2);
            }
            if (excelDdeButton != null && excelDdeButton.isSelected()) {
                linkingMethod.setValue(1);
            }
        }
    }

    private void savePriceRepresentation() {
        Property representationProperty = options.getProperty("Price Representation");
        if (representationProperty != null) {
            PriceRepresentation representation = null;
            // representation stays null when no button is selected, and the property is then left
            // as it was.
            if (legacyReprButton.isSelected()) {
                representation = PriceRepresentation.LEGACY;
            } else if (decimalReprButton.isSelected()) {
                representation = PriceRepresentation.DECIMAL;
            } else if (fractionalReprButton.isSelected()) {
                representation = PriceRepresentation.FRACTIONAL;
            }

            if (representation != null) {
                representationProperty.setValue(PriceRepresentation.toInt(representation));
            }
        }
    }

    private void saveIconsVersion() {
        LayoutVersion version = null;

        // With the gate off, the unified button is not laid out and this branch cannot produce
        // V2024.
        if (pngIconsButton.isSelected()) {
            version = LayoutVersion.LEGACY;
        } else if (modernSvgButton.isSelected()) {
            version = LayoutVersion.V2021;
        } else if (unifiedSvgButton.isSelected() && FeatureGate.isUnifiedIconsEnabled()) {
            version = LayoutVersion.V2024;
        }

        if (version != null) {
            // The gate decides the store: IconConfig when unified icons are enabled, otherwise the
            // "Used icons type" property, matching where the builder read the value.
            if (FeatureGate.isUnifiedIconsEnabled()) {
                applyIconsVersion(version);
            } else {
                saveIconsType(version);
            }
        }
    }

    /**
     * Writes to the IconConfig singleton and persists it at once through save, unlike the
     * property-based saves, which only set values.
     */
    private static void applyIconsVersion(LayoutVersion version) {
        IconConfig config = IconConfig.getInstance();
        config.setIconsType(version.getValue());
        config.save();
    }

    private void saveIconsType(LayoutVersion version) {
        options.getProperty("Used icons type").setValue(version.getValue());
    }

    private void saveOpenOfficePath() {
        // Copies the path panel's current text into the property, whether the panel is enabled or
        // not.
        options.getProperty("Open Office Path").setValue(openOfficePathField.getPath());
    }

    /**
     * Delegates to MaxFramesPanel.confirmLimitChange; it dereferences workspacesPanel without a
     * check, so it must be called before destroy.
     */
    public boolean isWorkspacesEnabled() {
        return workspacesPanel.confirmLimitChange();
    }

    /**
     * Builds a warning-level message window with a localized caption, anchored to this panel, and
     * destroys it as soon as buildContent returns.
     */
    final void showRestartWarning() {
        String message = Messages.getMessage("Properties", "id_restart_needed");
        MessageWindow window = new MessageWindow(message, MessageWindow.warningLevel);
        window.setCaption(Messages.getMessage("General", "Warning"));
        window.buildContent(this, true);
        window.destroy();
    }

    /**
     * Null-checked, so it does nothing once destroy has cleared workspacesPanel.
     */
    public void refreshWorkspaces() {
        if (workspacesPanel != null) {
            workspacesPanel.applyLimit();
        }
    }

    /**
     * Writes every section in a fixed order; the printer flag goes straight to the Printer
     * singleton, and each other saver dereferences fields that the builders set.
     */
    public void saveSettings() {
        saveStandbyOption();
        Printer.getInstance().setUseDialog(isPrintDateChecked());
        saveStartupOption();
        saveExcelLinkingMethod();
        savePriceRepresentation();
        saveIconsVersion();
        saveOpenOfficePath();
        saveFilters();
        saveChartTools();
        saveAutoArrange();
        saveShadeFrame();
    }

    private void saveFilters() {
        Property modernFilters = options.getProperty("User modern table header filters");
        if (modernFilters != null) {
            // The radio group keeps one button selected, so the property gets true for modern and
            // false for legacy.
            if (newFiltersButton.isSelected()) {
                modernFilters.setValue(true);
            } else if (oldFiltersButton.isSelected()) {
                modernFilters.setValue(false);
            }
        }
    }

    private void saveChartTools() {
        Property chartTools = options.getProperty("Chart Tools Organization");
        if (chartTools != null) {
            // Defaults to the modern name, so any state other than legacy selected stores the
            // modern organisation.
            String chartToolsName = "Chart Tools Modern Organization";
            if (legacyChartToolsButton.isSelected()) {
                chartToolsName = "Chart Tools Legacy Organization";
            }
            chartTools.setValue(chartToolsName);
        }
    }

    private void saveAutoArrange() {
        AutoArrangeMode mode = null;
        if (keepAspectButton.isSelected()) {
            mode = AutoArrangeMode.KEEP_ASPECT_RATIO;
        } else if (defaultArrangeButton.isSelected()) {
            mode = AutoArrangeMode.DEFAULT_AUTO_ARRANGE;
        } else if (chooseArrangeButton.isSelected()) {
            mode = AutoArrangeMode.CHOOSE_AUTO_ARRANGE;
        }
        // Writes nothing when no auto-arrange button is selected, which keeps an unrecognized
        // stored mode intact.
        if (mode != null) {
            saveAutoArrangeOption(mode);
        }
    }

    private void saveAutoArrangeOption(AutoArrangeMode mode) {
        options.getProperty("Workspaces Auto Arrange Option").setValue(mode.getValue());
    }

    private void saveShadeFrame() {
        // Not null-checked: the "Shade frame when server disconnects" property must exist. The
        // check box was initialized from GeneralSettings rather than from this property.
        options.getProperty("Shade frame when server disconnects").setValue(shadeFrameCheckBox.isSelected());
    }

}
