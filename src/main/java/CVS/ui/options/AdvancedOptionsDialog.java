/*
 * Lets the user edit a copy of an OptionsSettings object in a tabbed popup and write the edits
 * back only on request. The constructor clones the owner into draftSettings and builds every tab,
 * with controls bound to the draft's properties through getOrCreateComponent. It also builds four
 * DualListPanel column grids and a StrikesPanel. onCommand routes button and control commands to
 * the child panels, or copies the grid lists into the draft with copyControlsToSettings before
 * passing the draft to the owner, saving it, or pushing it to open panes. colorListener is
 * attached in the constructor and detached on apply or cancel, while propertiesObserver is
 * attached in beforeShow and detached in beforeHide.
 */
package CVS.ui.options;

import CVS.AppVersion;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.DualListPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.LimitedScrollPane;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.Language;
import CVS.OperatingSystem;
import CVS.FeatureGate;
import CVS.Provisioning;
import CVS.collections.ObjectListView;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyListener;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemesManager;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.volskew.VolSkewSettings;
import CVS.workspace.AbstractContentPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.border.TitledBorder;

/**
 * All edits go into draftSettings. The owner only changes through owner.copyFrom in applyChanges
 * and in the confirmed Apply to All branch, so a cancelled popup leaves the owner untouched.
 */
class AdvancedOptionsDialog
extends PopupContent
{
    /**
     * Pixel gap used for the horizontal struts in the slide-show row and for the vertical struts
     * between rows of the order entry tab.
     */
    private static final int GAP = 5;

    /**
     * Built from the draft's general settings and given colorListener. onCommand forwards the
     * greeks-related command names to it through handleChange, and applyChanges commits it.
     */
    private final GreeksSettingsPanel greeksPanel;

    /**
     * Content of the Look tab. getLookView returns its model, it gets Apply and look-related
     * commands through handleAction, and it is reloaded after every non-null command.
     */
    private final AdvancedOptionsPanel advancedPanel;

    /**
     * General settings of the draft clone, not of the owner. destroy sets this to null, so code
     * that reads it is only valid between construction and destroy.
     */
    private TableProperties settings;

    /**
     * Volatility settings taken straight from the owner before any edit. Nothing in this class
     * changes them; getInitialSettings exposes them.
     */
    private VolSkewSettings initialSettings;

    /**
     * Volatility settings of the draft. The skew tab's controls and the colour rows bind to this
     * object, and it is written back into the draft by applyChanges and by the Default for New and
     * Apply to All branches.
     */
    private VolSkewSettings currentSettings;

    /**
     * Settings object being edited. It receives the draft through copyFrom, and applyToAllFrames
     * pushes it to every open OptionsPanel.
     */
    private OptionsSettings owner;

    /**
     * Clone of owner made in the constructor. It holds all pending edits and is released in
     * destroy.
     */
    private OptionsSettings draftSettings;

    /**
     * Set to true by the Apply command and to false by Cancel, then read back through isApplied.
     */
    private boolean applied = false;

    /**
     * Each grid holds a displayed list and an available list built from a pair of column vectors.
     * copyControlsToSettings writes both lists back into settings.
     */
    private DualListPanel underlyingGrid;
    private DualListPanel putsCallsGrid;
    private DualListPanel printGrid;
    private DualListPanel excelGrid;

    /**
     * Strike column editor. copyControlsToSettings reads three lists from it (displayed calls, put
     * options, call options) and it is destroyed in destroy.
     */
    private StrikesPanel strikesList;

    /**
     * Created in the constructor and placed in the skew tab. Its selected state enables or
     * disables the three snapshot fields and is stored in the draft's "Take snapshots of options
     * data" property.
     */
    private CVSCheckBox snapshotCheckBox;

    /**
     * Assigned only in createVolatilitySkewPanel. They stay null when the provisioning check in
     * createTabbedPane skips that tab.
     */
    private JComponent maxSnapshotsField, retainDaysField, snapshotRateField;

    private JCheckBox showPutsBox, showCallsBox;

    /**
     * Reassigned each time a titled panel is built, so it ends up holding the border of the last
     * such panel.
     */
    private TitledBorder titledBorder;

    /**
     * Top-level tab container. The constructor attaches optionsObserver to it and to all of its
     * descendants, and destroy removes it the same way.
     */
    private CloseAndMaxTabbedPane tabbedPane;

    /**
     * Holds the Apply, Default for New, Apply to All, Cancel and Themes buttons. It is wrapped by
     * footerPanel and destroyed in destroy.
     */
    private FramePrefsPane buttonBar;

    private LabeledControlPanel footerPanel;

    /**
     * Metrics of the default plain font. All widths and heights in this class are derived from
     * them, so the layout scales with the font.
     */
    private FontMetrics fontMetrics;

    /**
     * When true, Apply to All is added as a text button and onCommand ignores that command. When
     * false, it is added as a sized button and the command runs after confirmation.
     */
    private boolean showApplyToAll;

    /**
     * Single listener instance shared by the property change lists in addColorListener and
     * removeColorListener, by snapshotCheckBox and by greeksPanel. Removal needs the same
     * instance.
     */
    private AdvancedOptionsListener colorListener;

    /**
     * Non-null only while the popup is shown: registerObservers sets it and unregisterObservers
     * clears it.
     */
    private AdvancedOptionsListener propertiesObserver;
    /**
     * Key listener added recursively to tabbedPane in the constructor and removed recursively in
     * destroy.
     */
    private AdvancedOptionsKeyListener optionsObserver;


    /**
     * Order matters here. The clone must exist before settings and currentSettings are read,
     * showApplyToAll before createButtonBar, the grids and both panels before buildContent adds
     * them to tabs, and buildContent before tabbedPane receives the key listener.
     */
    public AdvancedOptionsDialog(OptionsSettings owner)
    {
        Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        // Metrics come from the same plain font that is used for the checkboxes and labels, so the
        // measured sizes match the rendered text.
        this.fontMetrics =
            FallbackFont.getMetrics(f);

        this.owner = owner;

        // Cloning isolates the edits. Every control below binds to the clone, and owner only sees
        // them through copyFrom.
        this.draftSettings = (OptionsSettings) owner.clone();

        this.settings = draftSettings.getGeneralSettings();
        this.initialSettings = owner.getVolatilitySettings();
        this.currentSettings = draftSettings.getVolatilitySettings();

        this.applied = false;

        this.optionsObserver = new AdvancedOptionsKeyListener(this);

        CVSModulesFactory factory = CVSModulesFactory.getInstance();
        // Computed before createButtonBar, which reads it to choose how the Apply to All button is
        // added.
        showApplyToAll = factory.isSimpleContent("Options");

        // Column editors
        int width = 15 * fontMetrics.charWidth('W') + 30;
        // Shared size for all five column editors. The width is 15 widest-letter widths plus 30
        // px; for example, with a 10 px 'W' it is 15*10+30 = 180 px. The height is a fixed 250 px.
        int height = 250;
        underlyingGrid = new DualListPanel(settings.getFuturesColumns(),
            settings.getFuturesHiddenColumns(), width, height);
        putsCallsGrid = new DualListPanel(settings.getCallsColumns(),
            settings.getCallsHiddenColumns(), width, height);
        strikesList = new StrikesPanel(settings, width, height);
        printGrid = new DualListPanel(settings.getPrintColumns(),
            settings.getHiddenPrintColumns(), width, height);
        excelGrid = new DualListPanel(settings.getXlsColumns(),
            settings.getHiddenXlsColumns(), width, height);

        // Scans the strikes-calls columns from the end and passes the last entry whose name equals
        // the localized strike column name to strikesList.selectOption. The break stops at that
        // match, and if nothing matches no option is selected. Each element must be an ItemRef or
        // the cast throws.
        Vector<?> strikesCallColumns = settings.getStrikesCallsColumns();
        for (int index = strikesCallColumns.size() - 1; index >= 0; index--)
        {
            ItemRef element = (ItemRef) strikesCallColumns.elementAt(index);

            if (element.getName().equals(OptionColumn.STRIKE_COLUMN.getLocalizedName()))
            {
                strikesList.selectOption(element);
                break;
            }
        }

        // Scans the print columns from the start and passes the first strike column found to
        // printGrid.lockItem. An empty vector or no match leaves the print grid unlocked.
        Vector<?> optionColumns = settings.getPrintColumns();
        for (int index = 0; index < optionColumns.size(); index++)
        {
            ItemRef element = (ItemRef) optionColumns.elementAt(index);

            if (element.getName().equals(OptionColumn.STRIKE_COLUMN.getLocalizedName()))
            {
                printGrid.lockItem(element);
                break;
            }
        }

        // Initial state comes from the boolean "Show_Puts" setting; the constructor text is then
        // replaced by the localized label.
        showPutsBox = new JCheckBox("Show Puts", settings.getBoolean("Show_Puts"));
        showPutsBox.setFont(f);
        showPutsBox.setText(Messages.getMessage("Properties", "Show Puts Columns"));

        showCallsBox = new JCheckBox("Show Calls", settings.getBoolean("Show_Puts"));
        showCallsBox.setFont(f);
        showCallsBox.setText(Messages.getMessage("Properties", "Show Calls Columns"));

        // Created with its property key and localized text only. Its selected state is set later
        // from the volatility settings inside createVolatilitySkewPanel.
        snapshotCheckBox = new CVSCheckBox("Take snapshots of options data",
            Messages.getMessage("Properties", "Take snapshots of options data"));

        // Create UI
        buttonBar = createButtonBar();

        // Must exist before greeksPanel is built, because that panel takes it as an argument.
        colorListener = new AdvancedOptionsListener(this);

        // Both panels share the draft and this popup's action listener.
        advancedPanel = new AdvancedOptionsPanel(settings, owner, draftSettings, getActionListener());
        greeksPanel = new GreeksSettingsPanel(settings, owner, draftSettings,
            getActionListener(), colorListener);

        // Footer holding the button bar, placed at the south edge by buildContent.
        footerPanel = new LabeledControlPanel(buttonBar,
            "CVS.Modules.Options.PreferencesDialog", 0);

        // Assigns tabbedPane, which the key listener registration below depends on.
        buildContent();


        //Listen to advanced color changes
        CVSCheckBox backgroundBox = snapshotCheckBox;

        // Starts tracking the colour, rate and look properties listed in addColorListener.
        // applyChanges and the Cancel branch detach the listener again.
        addColorListener(colorListener);
        // The snapshot checkbox reports its check changes to the same listener. applyChanges
        // removes this registration.
        backgroundBox.addCheckListener(colorListener);

        // Adds the listener to tabbedPane and to every component under it. This runs after
        // buildContent so that every tab already exists.
        SwingUtils2.addKeyListenerRecursively(tabbedPane, optionsObserver);
        SwingUtils2.findFocusableComponent(tabbedPane);

        setResizable(false);
    }

    /**
     * Teardown: detaches the action and key listeners, destroys the footer and bar, releases the
     * draft, clears settings, destroys the child panels, and finally lets PopupContent finish.
     */
    @Override
    public void destroy()
    {
        buttonBar.removeActionListener(getActionListener());
        SwingUtils2.removeKeyListenerRecursively(tabbedPane, optionsObserver);
        footerPanel.destroy();
        buttonBar.destroy();
        draftSettings.release();
        settings = null;
        greeksPanel.destroy();
        advancedPanel.destroy();
        strikesList.destroy();
        super.destroy();
    }

    /**
     * Builds a nested tab set with Puts / Calls, Strikes, Underlying and Print tabs, plus a fifth
     * tab for excelGrid when both conditions below hold. excelGrid is still built and copied back
     * in copyControlsToSettings when its tab is absent, so its unchanged lists are written back.
     */
    private JScrollPane createColumnsTab(Font font)
    {
        CloseAndMaxTabbedPane colsTabs = new CloseAndMaxTabbedPane(3);
        colsTabs.setScrollButtonsVisible(false);
        colsTabs.setFont(font);

        colsTabs.addTab(Messages.getMessage("Properties", "Puts / Calls"), createPutsCallsPanel());
        colsTabs.addTab(Messages.getMessage("Properties", "Strikes"), createStrikesPanel());
        colsTabs.addTab(Messages.getMessage("Properties", "Underlying"), createUnderlyingPanel(underlyingGrid));
        colsTabs.addTab(Messages.getMessage("Properties", "Print"), createPrintPanel(printGrid));

        // The fifth tab needs both the Windows platform and a provisioning feature flag.
        if (OperatingSystem.detect().equals(OperatingSystem.WINDOWS)
            && Provisioning.getInstance().hasFeature(4611686018427387912L))
        colsTabs.addTab(Messages.getMessage("Properties", "Excel"), createPrintPanel(excelGrid));

        ComponentPanel centralPanel = new ComponentPanel();
        centralPanel.setLayout(new BorderLayout());
        centralPanel.add(colsTabs, BorderLayout.CENTER);

        javax.swing.border.Border border = BorderFactory.createEmptyBorder(10, 10, 10, 10);
        centralPanel.setBorder(border);

        // The nested tabs sit in a 10 px padded panel inside a scroll pane that scrolls 20 px per
        // unit.
        JScrollPane scroll = new JScrollPane(centralPanel);
        setScrollIncrements(scroll);
        return scroll;
    }

    /**
     * Lays out tabs in the centre and buttons in the south. Any exception is reported through
     * ErrorReporter and not rethrown, so construction goes on with whatever content was added.
     */
    private void buildContent()
    {
        try
        {
            tabbedPane = createTabbedPane();

            setLayout(new BorderLayout());
            add(tabbedPane, BorderLayout.CENTER);
            add(footerPanel, BorderLayout.SOUTH);

            javax.swing.border.Border emptyBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
            setBorder(emptyBorder);
        }
        catch (Exception error)
        {
            ErrorReporter.report(error, getClass(), "Build content pane");
        }
    }

    /**
     * Builds the tabs in a fixed order: Look, Columns, Advanced, Volatility Skew when provisioned,
     * and Order Entry when FeatureGate reports an active account. An exception midway is reported,
     * and the tabs added so far are still returned.
     */
    private CloseAndMaxTabbedPane createTabbedPane()
    {
        CloseAndMaxTabbedPane tabbedPane = new CloseAndMaxTabbedPane(1);
        // 1 is SwingConstants.TOP, which puts the tabs above the content.
        tabbedPane.setTabPlacement(1);
        tabbedPane.setScrollButtonsVisible(false);

        try
        {
            Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            tabbedPane.setFont(font);

            String title = Messages.getMessage("Properties", "Look");
            JScrollPane pane = createLookTab();
            tabbedPane.addTab(title, pane);

            title = Messages.getMessage("Properties", "Columns");
            pane = createColumnsTab(font);
            tabbedPane.addTab(title, pane);

            title = Messages.getMessage("General", "Advanced");
            JScrollPane scroll = createAdvancedTab();
            tabbedPane.addTab(title, scroll);

            // When this check fails, createVolatilitySkewPanel never runs and the three snapshot
            // fields stay null.
            if (Provisioning.getInstance().hasFeature(6917529027641082368L))
            {
                title = Messages.getMessage("Options", "Volatility Skew");
                pane = createVolatilitySkewPanel();
                tabbedPane.addTab(title, pane);
            }
            // Order Entry tab is only built for an active account; its controls bind to the
            // draft's order entry settings.
            if (FeatureGate.hasActiveAccount())
            {
                title = Messages.getMessage("Properties", "Order Entry");
                JScrollPane orderPane = createOrderEntryTab();
                tabbedPane.addTab(title, orderPane);
            }
        }
        catch (Exception error)
        {
            ErrorReporter.report(error, getClass(), "Create tabbed pane");
        }

        return tabbedPane;
    }

    /**
     * Gives every sized button the same width, equal to 25 px plus the widest localized label. For
     * example, with labels of 30, 70, 90 and 40 px and showApplyToAll false, the width is 25+90 =
     * 115. When showApplyToAll is true the Apply to All label is left out, because that button is
     * a text button.
     */
    private FramePrefsPane createButtonBar()
    {
        FramePrefsPane buttonBar = FramePrefsPane.createBuilder()
               .withApply()
               .withDefaultForNew()
               .withTheme("Advanced Options")
               .withCancel()
               .withColumns(0)
               .build();

        // Button clicks go to this popup's action listener.
        buttonBar.setActionListener(getActionListener());

        String command;
        // With showApplyToAll true, Apply to All is added here as a text button ahead of the sized
        // buttons.
        if (showApplyToAll)
        {
            command = "Apply to All";
            buttonBar.addTextButton(command, Messages.getMessage("Properties", command));
        }

        int gap = 25;

        String text = Messages.getMessage("Properties", "Apply");
        int width = fontMetrics.stringWidth(text);

        text = Messages.getMessage("Properties", "Apply to All");
        int width2 = fontMetrics.stringWidth(text);

        text = Messages.getMessage("Properties", "Default for New");
        int width3 = fontMetrics.stringWidth(text);

        text = Messages.getMessage("Properties", "Cancel");
        int width4 = fontMetrics.stringWidth(text);

        int buttonWidth;
        if (!showApplyToAll)
        {
            buttonWidth = gap + Math.max(width, Math.max(width2, Math.max(width3, width4)));
        }
        else
        {
            buttonWidth = gap + Math.max(width, Math.max(width3, width4));
        }

        // Button height is the font line height plus 10 px; for example, a 15 px line gives 25 px.
        int height = fontMetrics.getHeight() + 10;

        // Sized buttons are added as Apply, Default for New, Apply to All (only when
        // showApplyToAll is false), Cancel and Themes. These command strings must match the
        // branches in onCommand.
        command = "Apply";
        buttonBar.addButton(command, buttonWidth, height);

        command = "Default for New";
        buttonBar.addButton(command, buttonWidth, height);

        if (!showApplyToAll)
        {
            command = "Apply to All";
            buttonBar.addButton(command, buttonWidth, height);
        }

        command = "Cancel";
        buttonBar.addButton(command, buttonWidth, height);

        command = "Themes";
        buttonBar.addButton(command, buttonWidth, height);

        return buttonBar;
    }

    /**
     * Puts the grid above a centred checkbox bound to "Mirror Fixed Columns Calls and Puts". The
     * property's component must be a JCheckBox, or the cast throws.
     */
    private Component createUnderlyingPanel(DualListPanel grid)
    {
        JPanel underlyingPanel = new JPanel();
        underlyingPanel.setLayout(new BoxLayout(underlyingPanel, BoxLayout.Y_AXIS));

        underlyingPanel.add(grid);

        // Mirror columns check
        PropertyContainer panelSettings = settings.getPropertyStore();

        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        Property property = panelSettings.getProperty("Mirror Fixed Columns Calls and Puts");
        JCheckBox mirroring = (JCheckBox) property.getOrCreateComponent();
        mirroring.setFont(font);
        mirroring.setText(Messages.getMessage("Properties", "Mirror columns for Calls and Puts"));

        // Width is the label text plus 30 px for the check icon and padding; for example, 200 px
        // of text gives 230. Setting minimum, maximum and preferred to the same size stops
        // BoxLayout from stretching the box.
        int checkWidth = fontMetrics.stringWidth(mirroring.getText()) + 30;
        int checkHeight = fontMetrics.getHeight() + 6;
        Dimension dimension = new Dimension(checkWidth, checkHeight);
        mirroring.setMinimumSize(dimension);
        mirroring.setMaximumSize(dimension);
        mirroring.setPreferredSize(dimension);

        ComponentPanel borderPanel = new ComponentPanel();
        borderPanel.setLayout(new BoxLayout(borderPanel, BoxLayout.X_AXIS));
        // Glue on both sides centres the checkbox horizontally.
        borderPanel.add(Box.createHorizontalGlue());
        borderPanel.add(mirroring);
        borderPanel.add(Box.createHorizontalGlue());

        underlyingPanel.add(borderPanel);

        javax.swing.border.Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
        underlyingPanel.setBorder(emptyBorder);

        return underlyingPanel;
    }

    /**
     * Puts putsCallsGrid in the centre, with two bound checkboxes below it in a FlowLayout row.
     */
    private Component createPutsCallsPanel()
    {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        JPanel putsCallsPanel = new JPanel();
        putsCallsPanel.setLayout(new BorderLayout());

        JPanel south = new JPanel();
        FlowLayout layout = new FlowLayout();
        south.setLayout(layout);

        PropertyContainer panelSettings = settings.getPropertyStore();

        // Setup sync scroll checkbox
        Property property = panelSettings.getProperty("Sync_Horiz_Scroll");
        JCheckBox sync = (JCheckBox) property.getOrCreateComponent();
        sync.setFont(font);
        sync.setText(Messages.getMessage("Properties", "Synchronize horizontal scrolling"));

        // Mirror columns check
        property = panelSettings.getProperty("Mirror Columns Calls and Puts");
        JCheckBox mirroring = (JCheckBox) property.getOrCreateComponent();
        mirroring.setFont(font);
        mirroring.setText(Messages.getMessage("Properties", "Mirror columns for Calls and Puts"));

        // Both checkboxes get one fixed size taken from the mirroring label plus 40 px, so they
        // render at the same width.
        int checkWidth = fontMetrics.stringWidth(mirroring.getText()) + 40;
        int checkHeight = fontMetrics.getHeight() + 6;
        Dimension dimension = new Dimension(checkWidth, checkHeight);
        sync.setMinimumSize(dimension);
        sync.setMaximumSize(dimension);
        sync.setPreferredSize(dimension);
        mirroring.setMinimumSize(dimension);
        mirroring.setMaximumSize(dimension);
        mirroring.setPreferredSize(dimension);

        south.add(sync);
        south.add(mirroring);

        putsCallsPanel.add(putsCallsGrid, BorderLayout.CENTER);
        putsCallsPanel.add(south, BorderLayout.SOUTH);

        javax.swing.border.Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
        putsCallsPanel.setBorder(emptyBorder);

        return putsCallsPanel;
    }

    /**
     * Puts strikesList in the centre with one centred checkbox below it, bound to the
     * "Include_CP_Columns" property.
     */
    private Component createStrikesPanel()
    {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        Property incCP = settings.getPropertyStore().getProperty("Include_CP_Columns");
        JCheckBox incCPBox = (JCheckBox) incCP.getOrCreateComponent();
        incCPBox.setFont(font);
        incCPBox.setText(Messages.getMessage("Properties", "id_include_CP_columns"));

        // Same sizing rule as the underlying tab: text width plus 30 px, line height plus 6 px.
        int checkWidth = fontMetrics.stringWidth(incCPBox.getText()) + 30;
        int checkHeight = fontMetrics.getHeight() + 6;
        Dimension dimension = new Dimension(checkWidth, checkHeight);
        incCPBox.setMinimumSize(dimension);
        incCPBox.setMaximumSize(dimension);
        incCPBox.setPreferredSize(dimension);

        JPanel wrapper = new JPanel();
        wrapper.setLayout(new BoxLayout(wrapper, BoxLayout.X_AXIS));
        wrapper.add(Box.createHorizontalGlue());
        wrapper.add(incCPBox);
        wrapper.add(Box.createHorizontalGlue());

        ComponentPanel panel = new ComponentPanel();
        panel.setLayout(new BorderLayout());
        panel.add(strikesList, BorderLayout.CENTER);
        panel.add(wrapper, BorderLayout.SOUTH);

        javax.swing.border.Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
        panel.setBorder(emptyBorder);
        return panel;
    }

    /**
     * The parameter hides the printGrid field. Whichever grid is passed in (print or excelGrid) is
     * placed alone with a 10 px bottom margin.
     */
    private Component createPrintPanel(DualListPanel printGrid)
    {
        JPanel printPanel = new JPanel();
        printPanel.setLayout(new BoxLayout(printPanel, BoxLayout.Y_AXIS));

        printPanel.add(printGrid);

        javax.swing.border.Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 10, 5);
        printPanel.setBorder(emptyBorder);

        return printPanel;
    }

    /**
     * Creates the Volatility Skew panel
     */
    private JScrollPane createVolatilitySkewPanel()
    {
        // Every control on this tab binds to currentSettings, so edits land in the draft's
        // volatility settings and not in initialSettings.
        PropertyContainer volatilitySettings = currentSettings.getSettings();
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        JLabel secondsLabel = new JLabel(Messages.getMessage("Properties", "seconds"));
        secondsLabel.setFont(font);

        int secondsWidth = secondsLabel.getPreferredSize().width;

        // colorGap is the "seconds" label width plus 5 px. The colour rows end with a strut of
        // this width, and the save-data rows end with colorGap+5. For example, a 50 px label gives
        // 55 for the colour rows and 60 for the save-data rows. 60 also matches the space after
        // the slide-show field: 5 + 50 + 5.
        int colorGap = secondsWidth + 5;

        ComponentPanel colorPanel = createColorsPanel(colorGap);

        Property helper = volatilitySettings.getProperty("Slide-show Rate");

        String text = Messages.getMessage("Properties", "Display snapshot frames at every");
        JLabel slideshowLabel = new JLabel(text);
        slideshowLabel.setFont(font);

        // When AppVersion.getLanguage() is LANGUAGE_JP, the label width is fixed at 220 px and its
        // own height is kept. The tooltip set just below shows the full text for every language.
        if (AppVersion.getLanguage() == Language.LANGUAGE_JP)
        {
            Dimension dimension = new Dimension(220, slideshowLabel.getPreferredSize().height);
            slideshowLabel.setPreferredSize(dimension);
        }
        slideshowLabel.setToolTipText(text);

        JComponent slideshowField = helper.getOrCreateComponent();
        slideshowField.setFont(font);

        // Field size shared by all snapshot and rate fields: six widest-letter widths plus 30 px,
        // and line height plus 6 px. A 10 px 'W' gives 90 px.
        int fieldWidthSS = 6 * fontMetrics.charWidth('W') + 30;
        int fieldHeightSS = fontMetrics.getHeight() + 6;
        Dimension dimensionSS = new Dimension(fieldWidthSS, fieldHeightSS);
        slideshowField.setMinimumSize(dimensionSS);
        slideshowField.setMaximumSize(dimensionSS);
        slideshowField.setPreferredSize(dimensionSS);

        // Setup slide-show border
        JPanel ssPanel = new JPanel();
        ssPanel.setFont(font);
        String title = Messages.getMessage("Properties", "Slides Rates");

        titledBorder = BorderFactory.createTitledBorder(title);
        titledBorder.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

        ssPanel.setBorder(titledBorder);
        ssPanel.setLayout(new BoxLayout(ssPanel, BoxLayout.X_AXIS));

        // Row layout: label, gap, glue that pushes the rest right, field, gap, "seconds", gap.
        ssPanel.add(slideshowLabel);
        ssPanel.add(Box.createHorizontalStrut(GAP));
        ssPanel.add(Box.createHorizontalGlue());
        ssPanel.add(slideshowField);
        ssPanel.add(Box.createHorizontalStrut(GAP));
        ssPanel.add(secondsLabel);
        ssPanel.add(Box.createHorizontalStrut(GAP));

        // Setup snapshot panel
        CVSCheckBox checkbox = snapshotCheckBox;
        checkbox.setFont(font);

        Property property = volatilitySettings.getProperty("Take snapshots of options data");
        // The property value must be a non-null Boolean, or the cast or unboxing throws.
        Boolean selected = (Boolean) property.getValue();
        checkbox.setSelected(selected.booleanValue());

        property = volatilitySettings.getProperty("Snapshot Rate");

        text = Messages.getMessage("Properties", "Take snapshot of volatility values every");
        JLabel snapshotsLabel = new JLabel(text);
        snapshotsLabel.setFont(font);

        snapshotRateField = property.getOrCreateComponent();
        snapshotRateField.setFont(font);

        snapshotRateField.setMinimumSize(dimensionSS);
        snapshotRateField.setMaximumSize(dimensionSS);
        snapshotRateField.setPreferredSize(dimensionSS);

        property = volatilitySettings.getProperty("Number of maximum saved snapshots");

        text = Messages.getMessage("Properties", "Maximum number of snapshots in files");
        JLabel maxSnapshotsLabel = new JLabel(text);
        maxSnapshotsLabel.setFont(font);

        // When AppVersion.getLanguage() is LANGUAGE_JP, this label is also fixed at 220 px, and
        // the tooltip is added only in this branch.
        if (AppVersion.getLanguage() == Language.LANGUAGE_JP)
        {
            Dimension dimension = new Dimension(220, maxSnapshotsLabel.getPreferredSize().height);
            maxSnapshotsLabel.setPreferredSize(dimension);
            maxSnapshotsLabel.setToolTipText(text);
        }

        maxSnapshotsField = property.getOrCreateComponent();
        maxSnapshotsField.setFont(font);

        maxSnapshotsField.setMinimumSize(dimensionSS);
        maxSnapshotsField.setMaximumSize(dimensionSS);
        maxSnapshotsField.setPreferredSize(dimensionSS);

        property = volatilitySettings.getProperty("Number of days to retain data");

        text = Messages.getMessage("Properties", "Number of days to retain data in files");
        JLabel retainDataLabel = new JLabel(text);
        retainDataLabel.setFont(font);

        if (AppVersion.getLanguage() == Language.LANGUAGE_JP)
        {
            Dimension dimension = new Dimension(220, maxSnapshotsLabel.getPreferredSize().height);
            retainDataLabel.setPreferredSize(dimension);
            retainDataLabel.setToolTipText(text);
        }

        retainDaysField = property.getOrCreateComponent();
        retainDaysField.setFont(font);

        retainDaysField.setMinimumSize(dimensionSS);
        retainDaysField.setMaximumSize(dimensionSS);
        retainDaysField.setPreferredSize(dimensionSS);

        // The fields start enabled only when snapshots are on. onCommand applies the same rule
        // again whenever the checkbox is toggled.
        maxSnapshotsField.setEnabled(snapshotCheckBox.isSelected());
        retainDaysField.setEnabled(snapshotCheckBox.isSelected());
        snapshotRateField.setEnabled(snapshotCheckBox.isSelected());

        ComponentPanel backgroundCheckPanel = new ComponentPanel();
        backgroundCheckPanel.setFont(font);
        backgroundCheckPanel.setLayout(new BoxLayout(backgroundCheckPanel, BoxLayout.X_AXIS));
        backgroundCheckPanel.add(snapshotCheckBox);
        backgroundCheckPanel.add(Box.createHorizontalGlue());

        JLabel secondLabel2 = new JLabel(Messages.getMessage("Properties", "seconds"));
        secondLabel2.setFont(font);

        JPanel backgroundSnapshotFieldPanel = new JPanel();
        backgroundSnapshotFieldPanel.setFont(font);
        backgroundSnapshotFieldPanel.setLayout(new BoxLayout(backgroundSnapshotFieldPanel, BoxLayout.X_AXIS));
        backgroundSnapshotFieldPanel.add(Box.createHorizontalGlue());
        backgroundSnapshotFieldPanel.add(snapshotRateField);
        backgroundSnapshotFieldPanel.add(Box.createHorizontalStrut(5));
        backgroundSnapshotFieldPanel.add(secondLabel2);
        backgroundSnapshotFieldPanel.add(Box.createHorizontalStrut(5));

        ComponentPanel maxSnapshotsFieldPanel = new ComponentPanel();
        maxSnapshotsFieldPanel.setFont(font);
        maxSnapshotsFieldPanel.setLayout(new BoxLayout(maxSnapshotsFieldPanel, BoxLayout.X_AXIS));
        maxSnapshotsFieldPanel.add(Box.createHorizontalGlue());
        maxSnapshotsFieldPanel.add(maxSnapshotsField);
        maxSnapshotsFieldPanel.add(Box.createHorizontalStrut(colorGap + 5));

        ComponentPanel retainDataFieldPanel = new ComponentPanel();
        retainDataFieldPanel.setFont(font);
        retainDataFieldPanel.setLayout(new BoxLayout(retainDataFieldPanel, BoxLayout.X_AXIS));
        retainDataFieldPanel.add(Box.createHorizontalGlue());
        retainDataFieldPanel.add(retainDaysField);
        retainDataFieldPanel.add(Box.createHorizontalStrut(colorGap + 5));

        title = Messages.getMessage("Properties", "Save Data");
        titledBorder = BorderFactory.createTitledBorder(title);
        titledBorder.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

        JPanel saveDataPanel = new JPanel();
        saveDataPanel.setFont(font);
        saveDataPanel.setBorder(titledBorder);
        // Four rows by two columns. The empty ComponentPanel next to the checkbox fills the second
        // cell so that each label and field pair after it lines up in its own row.
        saveDataPanel.setLayout(new GridLayout(4, 2, 5, 5));

        saveDataPanel.add(backgroundCheckPanel);
        saveDataPanel.add(new ComponentPanel());
        saveDataPanel.add(snapshotsLabel);
        saveDataPanel.add(backgroundSnapshotFieldPanel);
        saveDataPanel.add(maxSnapshotsLabel);
        saveDataPanel.add(maxSnapshotsFieldPanel);
        saveDataPanel.add(retainDataLabel);
        saveDataPanel.add(retainDataFieldPanel);

        JPanel centralPanel = new JPanel();
        // SpringLayout stacks the three panels at x = 5: colours at y = 5, save data 5 px below
        // the south edge of the colours panel, and slide-show 5 px below that.
        SpringLayout springLayout = new SpringLayout();
        centralPanel.setLayout(springLayout);

        centralPanel.add(colorPanel);
        centralPanel.add(saveDataPanel);
        centralPanel.add(ssPanel);

        Spring springGap = Spring.constant(5);
        Spring verticalGap = Spring.constant(5);

        SpringLayout.Constraints colorSize = springLayout.getConstraints(colorPanel);
        colorSize.setX(springGap);
        colorSize.setY(verticalGap);

        SpringLayout.Constraints suppotSize = springLayout.getConstraints(saveDataPanel);
        suppotSize.setX(springGap);
        suppotSize.setY(Spring.sum(verticalGap, colorSize.getConstraint("South")));

        SpringLayout.Constraints slideSize = springLayout.getConstraints(ssPanel);
        slideSize.setX(springGap);
        slideSize.setY(Spring.sum(verticalGap, suppotSize.getConstraint("South")));

        // All three panels are widened to the widest one; for example, widths of 300, 350 and 320
        // all become 350, so their borders line up.
        Spring _max = Spring.max(colorSize.getWidth(),
            Spring.max(suppotSize.getWidth(), slideSize.getWidth()));

        colorSize.setWidth(_max);
        suppotSize.setWidth(_max);
        slideSize.setWidth(_max);

        JScrollPane pane = new JScrollPane(centralPanel);
        setScrollIncrements(pane);

        return pane;
    }

    /**
     * Creates the Look tab of the preferences dialog
     */
    private JScrollPane createLookTab()
    {
        // The Look tab is advancedPanel inside a scroll pane with 20 px unit increments.
        JScrollPane scrollPane = new JScrollPane(advancedPanel);
        setScrollIncrements(scrollPane);

        return scrollPane;
    }

    private LimitedScrollPane createAdvancedTab()
    {
        // The Advanced tab wraps greeksPanel in a LimitedScrollPane.
        LimitedScrollPane scrollPane = new LimitedScrollPane(greeksPanel);
        setScrollIncrements(scrollPane);

        return scrollPane;
    }

    /**
     * Stacks six colour rows in a one-column grid with 8 px vertical gaps. Each row binds to a
     * property of currentSettings. The four chart colour rows use a message key that differs from
     * their property key.
     */
    private ComponentPanel createColorsPanel(int gap)
    {
        String title = Messages.getMessage("Properties", "Colors");
        titledBorder = BorderFactory.createTitledBorder(title);
        titledBorder.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

        ComponentPanel colorPanel = new ComponentPanel();
        colorPanel.setBorder(titledBorder);
        colorPanel.setLayout(new GridLayout(6, 1, 5, 8));

        JPanel panel;

        // Add background panel
        String key = "Background";
        String text = Messages.getMessage("Properties", key);
        panel = createColorRow(text, key, gap);
        colorPanel.add(panel);

        // Add foreground panel
        key = "Foreground";
        text = Messages.getMessage("Properties", key);
        panel = createColorRow(text, key, gap);
        colorPanel.add(panel);

        // Add user call vol color panel
        key = "Call Defined Chart Color";
        text = Messages.getMessage("Properties", "User-defined Call Volatility Color");
        panel = createColorRow(text, key, gap);
        colorPanel.add(panel);

        // Add call vol color panel
        key = "Call Implied Chart Color";
        text = Messages.getMessage("Properties", "Implied Call Volatility Color");
        panel = createColorRow(text, key, gap);
        colorPanel.add(panel);

        // Add user put vol color panel
        key = "Put Defined Chart Color";
        text = Messages.getMessage("Properties", "User-defined Put Volatility Color");
        panel = createColorRow(text, key, gap);
        colorPanel.add(panel);

        // Add put vol color panel
        key = "Put Implied Chart Color";
        text = Messages.getMessage("Properties", "Implied Put Volatility Color");
        panel = createColorRow(text, key, gap);
        colorPanel.add(panel);

        return colorPanel;
    }

    private JPanel createColorRow(String text, String key, int gap)
    {
        // Colour fields use the same size rule as the snapshot fields: six widest-letter widths
        // plus 30 px wide, line height plus 6 px high.
        int fieldWidth = 6 * fontMetrics.charWidth('W') + 30;
        int fieldHeight = fontMetrics.getHeight() + 6;

        Dimension dimension = new Dimension(fieldWidth, fieldHeight);

        PropertyContainer volatilitySettings = currentSettings.getSettings();
        Property property = volatilitySettings.getProperty(key);

        JPanel colorPanel = new JPanel();
        colorPanel.setLayout(new BoxLayout(colorPanel, BoxLayout.X_AXIS));

        String string = Messages.getMessage("Properties", text);
        JLabel label = new JLabel(string);
        // When AppVersion.getLanguage() is LANGUAGE_JP, the label is fixed at 150 px wide and
        // keeps its full text as a tooltip.
        if (AppVersion.getLanguage() == Language.LANGUAGE_JP)
        {
            Dimension labelDimension = new Dimension(150, label.getPreferredSize().height);
            label.setPreferredSize(labelDimension);
            label.setToolTipText(string);
        }
        label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

        JComponent field = property.getOrCreateComponent();
        field.setMinimumSize(dimension);
        field.setPreferredSize(dimension);
        field.setMaximumSize(dimension);

        // Row layout: label, 10 px strut, glue, fixed-size field, then a trailing strut of width
        // gap that keeps the fields aligned with the rows ending in "seconds".
        colorPanel.add(label);
        colorPanel.add(Box.createHorizontalStrut(10));
        colorPanel.add(Box.createHorizontalGlue());
        colorPanel.add(field);
        colorPanel.add(Box.createHorizontalStrut(gap));

        return colorPanel;
    }

    public boolean isApplied()
    {
        return applied;
    }

    /**
     * Not called from within this class; the Apply command only sets applied and closes. It copies
     * the grid lists first, then detaches colorListener from the properties and from the snapshot
     * checkbox, writes both settings objects into the draft, commits the greeks settings, and
     * finally copies the draft into owner.
     */
    public void applyChanges()
    {
        copyControlsToSettings();

        removeColorListener(colorListener);
        CVSCheckBox backgroundBox = snapshotCheckBox;
        backgroundBox.removeCheckListener(colorListener);

        draftSettings.setVolatilitySettings(currentSettings);
        draftSettings.setGeneralSettings(settings);

        Property prop = draftSettings.getGeneralSettings().getPropertyStore().getProperty("Default Model");
        Boolean useDefault = (Boolean) prop.getValue();
        // The draft's greeks settings are committed only when "Default Model" is false. The value
        // must be a non-null Boolean, or this throws.
        if (!useDefault.booleanValue())
            draftSettings.getGreeksSettings().commit();

        greeksPanel.commit();
        // This runs last, so owner receives the fully updated draft, including the greeks commit.
        owner.copyFrom(draftSettings);
    }

    /**
     * Walks the workspace list and, for each content pane that is an OptionsPanel, applies owner's
     * settings and calls setActiveTab with getFontSize(). Every element must be an
     * AbstractContentPane, or the cast throws. owner must already hold the draft, which is why
     * onCommand calls copyFrom first.
     */
    private void applyToAllFrames()
    {
        ObjectListView workspaces = CVSModulesFactory.getInstance().getWorkspaceInfo();

        for (int i = 0; i < workspaces.size(); i++)
        {
            AbstractContentPane content = (AbstractContentPane) workspaces.get(i);

            if (content instanceof OptionsPanel)
            {
                OptionsPanel optionsPanel = (OptionsPanel) content;

                optionsPanel.applySettings(owner);
                optionsPanel.setActiveTab(getFontSize());
            }
        }
    }

    /**
     * Routes commands by string. null returns at once. Every other path, including the fallback to
     * PopupContent, ends by reloading advancedPanel.
     */
    @Override
    public void onCommand(String action)
    {
        if (action == null)
        {
            return;
        }

        // Apply only marks the popup as applied and closes it; owner is not updated here.
        if (action.equals("Apply"))
        {
            advancedPanel.handleAction(action);
            applied = true;
            requestClose();
        }
        else if (action.equals("Cancel"))
        {
            // Cancel detaches colorListener and closes without copying the draft, so owner keeps
            // its old values.
            removeColorListener(colorListener);
            applied = false;
            requestClose();
        }
        else if (action.equals("Default for New"))
        {
            String message = Messages.getMessage("General", "id_save_settings_as_default");
            ConfirmationDialog dialog = new ConfirmationDialog(message);
            String title = Messages.getMessage("General", "Acknowledge");
            dialog.show(this, title, true);

            if (dialog.wasConfirmed())
            {
                copyControlsToSettings();
                // Stores the value from getFontSize, which is 12 when "Font_Size" cannot be read,
                // under the "Options.xml" entry.
                settings.setFontSize("Options.xml", getFontSize());

                draftSettings.setVolatilitySettings(currentSettings);
                draftSettings.setGeneralSettings(settings);

                greeksPanel.handleChange(action);
                advancedPanel.handleAction(action);

                draftSettings.save();
            }

            dialog.destroy();
        }
        else if (action.equals("Apply to All"))
        {
            // Runs only when showApplyToAll is false; otherwise this command does nothing here
            // apart from the reload at the end.
            if (!showApplyToAll)
            {
                String message = Messages.getMessage("General", "id_apply_settings_existing_frames");
                ConfirmationDialog dialog = new ConfirmationDialog(message);
                String title = Messages.getMessage("General", "Acknowledge");
                dialog.show(this, title, true);

                if (dialog.wasConfirmed())
                {
                    copyControlsToSettings();

                    draftSettings.setVolatilitySettings(currentSettings);
                    draftSettings.setGeneralSettings(settings);

                    greeksPanel.handleChange(action);
                    advancedPanel.handleAction(action);

                    // owner must receive the draft before applyToAllFrames runs, because that
                    // method pushes owner, not the draft, to each pane.
                    owner.copyFrom(draftSettings);
                    applyToAllFrames();
                }

                dialog.destroy();
            }
        }
        else if (action.equals("Themes"))
        {
            openThemes();
        }
        else if (action.equals("Enable_Strikes_Color_Coding")
            || action == "Use frame font"
            || action == "Use application font"
            || action == "Left"
            || action == "Center"
            || action == "Right"
            || action == "Show_Side"
            || action.equals("Advanced Options Tabs Order")
            || action.equals("on underlying price bg")
            || action.equals("off underlying price bg"))
        {
            // Look-related commands, from both the colour-coding and font controls, go to
            // advancedPanel.
            advancedPanel.handleAction(action);
        }
        else if (action == "grImpVol"
            || action == "grUsrVol"
            || action == "id_dynamically"
            || action == "id_at_refresh"
            || action == "As contract"
            || action == "Decimal button"
            || action == "Calendar Days"
            || action == "Trading Days"
            || action.equals("Use dynamic time decay")
            || action.equals("Load All Option Types")
            || action.equals("strikesLimitCheck")
            || action.equals("strikesLimitEditor"))
        {
            // Greeks-related commands, such as the volatility source, time decay and strike limit
            // controls, go to greeksPanel.
            greeksPanel.handleChange(action);
        }
        else
        if (action.equals("Take snapshots of options data"))
        {
            // Enables the three snapshot fields together with the checkbox and mirrors its state
            // into the draft's volatility property. The fields must already exist, so this path
            // relies on the skew tab having been built.
            maxSnapshotsField.setEnabled(snapshotCheckBox.isSelected());
            retainDaysField.setEnabled(snapshotCheckBox.isSelected());
            snapshotRateField.setEnabled(snapshotCheckBox.isSelected());

            Property property = currentSettings.getSettings().getProperty("Take snapshots of options data");
            property.setValue(Boolean.valueOf(snapshotCheckBox.isSelected()));
        }
        else
        {
            super.onCommand(action);
        }

        if (advancedPanel != null)
              advancedPanel.reload();
    }

    /**
     * Passes the current "Even_Background" colour from the draft to the theme chooser. A null
     * result, for example a cancelled chooser, changes nothing. Any other result must be a
     * ThemeOptions, which then writes its colours into the draft's general property store.
     */
    private void openThemes()
    {
        ThemesManager themesManager = ThemesManager.getInstance();

        PropertyContainer generalSettings = draftSettings.getGeneralSettings().getPropertyStore();
        Property backgroundHelper = generalSettings.getProperty("Even_Background");
        Color gridColor = (Color) backgroundHelper.getValue();

        ModuleConfig colors = themesManager.showThemeChooser(this,
            "Advanced Options", gridColor);

        if (colors != null)
            ((ThemeOptions) colors).writeColors(generalSettings);
    }


    /**
     * Copies the displayed and available lists of each editor into settings. It must run before
     * the draft is applied, saved or pushed to panes, because the grids are not bound to settings
     * directly.
     */
    private void copyControlsToSettings()
    {
        settings.setFuturesColumns(underlyingGrid.getDisplayedItems());
        settings.setFuturesHiddenColumns(underlyingGrid.getAvailableItems());

        settings.setCallsColumns(putsCallsGrid.getDisplayedItems());
        settings.setCallsHiddenColumns(putsCallsGrid.getAvailableItems());

        // The strike editor contributes three lists: displayed calls, put options, and call
        // options stored as the hidden strike columns.
        settings.setStrikesCallsColumns(strikesList.getDisplayedCalls());
        settings.setStrikesPutsColumns(strikesList.getPutOptions());
        settings.setHiddenStrikesColumns(strikesList.getCallOptions());

        settings.setPrintColumns(printGrid.getDisplayedItems());
        settings.setHiddenPrintColumns(printGrid.getAvailableItems());

        settings.setXlsColumns(excelGrid.getDisplayedItems());
        settings.setHiddenXlsColumns(excelGrid.getAvailableItems());
    }

    @Override
    public void setVisible(boolean v)
    {
        // advancedPanel's visibility is changed before the popup's own.
        advancedPanel.setVisible(v);
        super.setVisible(v);
    }

    /**
     * Returns the font size from the settings, or 12 if it cannot be read
     */
    public int getFontSize()
    {
        // Any Throwable falls back to 12: a missing property, a null or non-Integer value, or
        // settings already cleared by destroy. For example, an Integer 14 returns 14, and a String
        // value throws ClassCastException, which gives 12.
        try
        {
            Property property = settings.getPropertyStore().getProperty("Font_Size");
            return ((Integer) property.getValue()).intValue();
        }
        catch (Throwable error)
        {
        }

        return 12;
    }

    /**
     * Returns advancedPanel's model. onSettingChanged and the observer registration both work on
     * its property store.
     */
    public TableProperties getLookView()
    {
        return advancedPanel.getModel();
    }

    /**
     * @return the initialSettings
     */
    public VolSkewSettings getInitialSettings()
    {
        return initialSettings;
    }

    private void addColorListener(PropertyListener listener)
    {
        // Registers the same listener on eight volatility properties (colours and both rates) and
        // on a long list of look properties in settings. removeColorListener must cover the same
        // names with the same instance.
        PropertyContainer volatilitySettings = currentSettings.getSettings();

        Property helper = volatilitySettings.getProperty("Background");
        helper.addChangeListener(listener);

        helper = volatilitySettings.getProperty("Foreground");
        helper.addChangeListener(listener);

        helper = volatilitySettings.getProperty("Call Implied Chart Color");
        helper.addChangeListener(listener);

        helper = volatilitySettings.getProperty("Call Defined Chart Color");
        helper.addChangeListener(listener);

        helper = volatilitySettings.getProperty("Put Implied Chart Color");
        helper.addChangeListener(listener);

        helper = volatilitySettings.getProperty("Put Defined Chart Color");
        helper.addChangeListener(listener);

        helper = volatilitySettings.getProperty("Snapshot Rate");
        helper.addChangeListener(listener);

        helper = volatilitySettings.getProperty("Slide-show Rate");
        helper.addChangeListener(listener);

        // Look settings
        PropertyContainer lookSettings = settings.getPropertyStore();

        lookSettings.getProperty("Odd_Background").addChangeListener(listener);
        lookSettings.getProperty("Odd_Text").addChangeListener(listener);
        lookSettings.getProperty("Odd_NC_Negative").addChangeListener(listener);
        lookSettings.getProperty("Odd_NC_Positive").addChangeListener(listener);

        lookSettings.getProperty("Enable Override Bid Colors").addChangeListener(listener);
        lookSettings.getProperty("Override Bid Background Color").addChangeListener(listener);
        lookSettings.getProperty("Override Bid Text Color").addChangeListener(listener);

        lookSettings.getProperty("Enable Override Ask Colors").addChangeListener(listener);
        lookSettings.getProperty("Override Ask Background Color").addChangeListener(listener);
        lookSettings.getProperty("Override Ask Text Color").addChangeListener(listener);
        lookSettings.getProperty("Enable Highlight Ask Bid").addChangeListener(listener);
        lookSettings.getProperty("Highlight Ask Bid Background").addChangeListener(listener);
        lookSettings.getProperty("Highlight Ask Bid Text").addChangeListener(listener);

        lookSettings.getProperty("Enable_Highlight").addChangeListener(listener);
        lookSettings.getProperty("Highlight_Background").addChangeListener(listener);
        lookSettings.getProperty("Highlight_Text").addChangeListener(listener);

        lookSettings.getProperty("Enable_Highlight_Last").addChangeListener(listener);
        lookSettings.getProperty("Highlight_Last_Background").addChangeListener(listener);
        lookSettings.getProperty("Highlight_Last_Text").addChangeListener(listener);

        lookSettings.getProperty("Even_Background").addChangeListener(listener);
        lookSettings.getProperty("Even_Text").addChangeListener(listener);
        lookSettings.getProperty("Even_NC_Negative").addChangeListener(listener);
        lookSettings.getProperty("Even_NC_Positive").addChangeListener(listener);

        lookSettings.getProperty("Table Grid Color").addChangeListener(listener);

        lookSettings.getProperty("Bold").addChangeListener(listener);

        lookSettings.getProperty("Font_Size").addChangeListener(listener);

        lookSettings.getProperty("Override_Font_Family").addChangeListener(listener);
        lookSettings.getProperty("Override_Font_Size").addChangeListener(listener);

        lookSettings.getProperty("Font_Family").addChangeListener(listener);

        lookSettings.getProperty("NC_Color_For_Last").addChangeListener(listener);
        lookSettings.getProperty("Show_Bid_Ask_Trade_Size").addChangeListener(listener);

        lookSettings.getProperty("Custom_Greeks").addChangeListener(listener);
        lookSettings.getProperty("Volatility_Precision_Greeks").addChangeListener(listener);
        lookSettings.getProperty("Fair_Value_Format_Greeks").addChangeListener(listener);
        lookSettings.getProperty("Enable_Strikes_Color_Coding").addChangeListener(listener);
        lookSettings.getProperty("Color_Traded_Strikes").addChangeListener(listener);
        lookSettings.getProperty("Strikes_Degardee_Background").addChangeListener(listener);
        lookSettings.getProperty("Strikes_Degardee_Text").addChangeListener(listener);

        lookSettings.getProperty("Sync_Horiz_Scroll").addChangeListener(listener);
        lookSettings.getProperty("Mirror Columns Calls and Puts").addChangeListener(listener);
        lookSettings.getProperty("Mirror Fixed Columns Calls and Puts").addChangeListener(listener);

        lookSettings.getProperty("Use dynamic time decay").addChangeListener(listener);
        lookSettings.getProperty("Ignore suspend-resume period").addChangeListener(listener);

        lookSettings.getProperty("Default Model").addChangeListener(listener);
        lookSettings.getProperty("Estimation Foreground").addChangeListener(listener);

        lookSettings.getProperty("id_update_greeks").addChangeListener(listener);
    }

    private void removeColorListener(PropertyListener listener)
    {
        // Undoes addColorListener for the same property names, listed in a slightly different
        // order. Called from applyChanges and from the Cancel branch.
        PropertyContainer volatilitySettings = currentSettings.getSettings();

        Property helper = volatilitySettings.getProperty("Background");
        helper.removeChangeListener(listener);

        helper = volatilitySettings.getProperty("Foreground");
        helper.removeChangeListener(listener);

        helper = volatilitySettings.getProperty("Call Implied Chart Color");
        helper.removeChangeListener(listener);

        helper = volatilitySettings.getProperty("Call Defined Chart Color");
        helper.removeChangeListener(listener);

        helper = volatilitySettings.getProperty("Put Implied Chart Color");
        helper.removeChangeListener(listener);

        helper = volatilitySettings.getProperty("Put Defined Chart Color");
        helper.removeChangeListener(listener);

        helper = volatilitySettings.getProperty("Snapshot Rate");
        helper.removeChangeListener(listener);

        helper = volatilitySettings.getProperty("Slide-show Rate");
        helper.removeChangeListener(listener);

        // Look settings
        PropertyContainer lookSettings = settings.getPropertyStore();

        lookSettings.getProperty("Odd_Background").removeChangeListener(listener);
        lookSettings.getProperty("Odd_Text").removeChangeListener(listener);
        lookSettings.getProperty("Odd_NC_Negative").removeChangeListener(listener);
        lookSettings.getProperty("Odd_NC_Positive").removeChangeListener(listener);

        lookSettings.getProperty("Enable_Highlight").removeChangeListener(listener);

        lookSettings.getProperty("Enable Override Bid Colors").removeChangeListener(listener);
        lookSettings.getProperty("Override Bid Background Color").removeChangeListener(listener);
        lookSettings.getProperty("Override Bid Text Color").removeChangeListener(listener);

        lookSettings.getProperty("Enable Override Ask Colors").removeChangeListener(listener);
        lookSettings.getProperty("Override Ask Background Color").removeChangeListener(listener);
        lookSettings.getProperty("Override Ask Text Color").removeChangeListener(listener);
        lookSettings.getProperty("Enable Highlight Ask Bid").removeChangeListener(listener);
        lookSettings.getProperty("Highlight Ask Bid Background").removeChangeListener(listener);
        lookSettings.getProperty("Highlight Ask Bid Text").removeChangeListener(listener);

        lookSettings.getProperty("Highlight_Background").removeChangeListener(listener);
        lookSettings.getProperty("Highlight_Text").removeChangeListener(listener);

        lookSettings.getProperty("Enable_Highlight_Last").removeChangeListener(listener);
        lookSettings.getProperty("Highlight_Last_Background").removeChangeListener(listener);
        lookSettings.getProperty("Highlight_Last_Text").removeChangeListener(listener);

        lookSettings.getProperty("Even_Background").removeChangeListener(listener);
        lookSettings.getProperty("Even_Text").removeChangeListener(listener);
        lookSettings.getProperty("Even_NC_Negative").removeChangeListener(listener);
        lookSettings.getProperty("Even_NC_Positive").removeChangeListener(listener);

        lookSettings.getProperty("Table Grid Color").removeChangeListener(listener);

        lookSettings.getProperty("Bold").removeChangeListener(listener);

        lookSettings.getProperty("Font_Size").removeChangeListener(listener);

        lookSettings.getProperty("Override_Font_Family").removeChangeListener(listener);
        lookSettings.getProperty("Override_Font_Size").removeChangeListener(listener);

        lookSettings.getProperty("Font_Family").removeChangeListener(listener);

        lookSettings.getProperty("NC_Color_For_Last").removeChangeListener(listener);
        lookSettings.getProperty("Show_Bid_Ask_Trade_Size").removeChangeListener(listener);

        lookSettings.getProperty("Custom_Greeks").removeChangeListener(listener);
        lookSettings.getProperty("Volatility_Precision_Greeks").removeChangeListener(listener);
        lookSettings.getProperty("Fair_Value_Format_Greeks").removeChangeListener(listener);
        lookSettings.getProperty("Enable_Strikes_Color_Coding").removeChangeListener(listener);
        lookSettings.getProperty("Color_Traded_Strikes").removeChangeListener(listener);
        lookSettings.getProperty("Strikes_Degardee_Background").removeChangeListener(listener);
        lookSettings.getProperty("Strikes_Degardee_Text").removeChangeListener(listener);

        lookSettings.getProperty("Sync_Horiz_Scroll").removeChangeListener(listener);
        lookSettings.getProperty("Mirror Columns Calls and Puts").removeChangeListener(listener);
        lookSettings.getProperty("Mirror Fixed Columns Calls and Puts").removeChangeListener(listener);

        lookSettings.getProperty("Use dynamic time decay").removeChangeListener(listener);
        lookSettings.getProperty("Ignore suspend-resume period").removeChangeListener(listener);

        lookSettings.getProperty("Default Model").removeChangeListener(listener);
        lookSettings.getProperty("Estimation Foreground").removeChangeListener(listener);

        lookSettings.getProperty("id_update_greeks").removeChangeListener(listener);
    }

    /**
     * Builds two titled columns side by side. The left column holds order entry cell rows, mostly
     * from the draft's quote colour scheme, and the right holds tooltip colours from the draft's
     * display rules.
     */
    private JScrollPane createOrderEntryTab()
    {
        PropertyContainer cellSettings = draftSettings.getOrderEntrySettings().getQuoteSettings().getColorScheme();
        PropertyContainer tooltipSettings = draftSettings.getOrderEntrySettings().getDisplayRules().getSettings();
        PropertyContainer strikesSettings = settings.getPropertyStore();

        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        ComponentPanel cellPanel = new ComponentPanel();
        String title = Messages.getMessage("Properties", "Order Entry Cell");
        TitledBorder cellBorder = BorderFactory.createTitledBorder(title);
        cellBorder.setTitleFont(font);
        cellPanel.setBorder(cellBorder);
        cellPanel.setLayout(new BoxLayout(cellPanel, BoxLayout.Y_AXIS));
        cellPanel.add(createCellColorRow("Gain", cellSettings.getProperty("gain color")));
        cellPanel.add(Box.createVerticalStrut(GAP));
        cellPanel.add(createCellColorRow("Loss", cellSettings.getProperty("loss color")));
        cellPanel.add(Box.createVerticalStrut(GAP));
        cellPanel.add(createCellColorRow("Breakeven", cellSettings.getProperty("breakeven color")));
        cellPanel.add(Box.createVerticalStrut(GAP));

        cellPanel.add(createCellColorRow("Buy", cellSettings.getProperty("buy color")));
        cellPanel.add(Box.createVerticalStrut(GAP));
        cellPanel.add(createCellColorRow("Sell", cellSettings.getProperty("sell color")));
        cellPanel.add(Box.createVerticalStrut(GAP));
        cellPanel.add(createCellColorRow("Agregate", cellSettings.getProperty("agregate color")));
        cellPanel.add(Box.createVerticalStrut(GAP));
        // This row binds to the general look settings instead of the cell colour scheme, so the
        // same property is also covered by addColorListener.
        cellPanel.add(createCellColorRow("Color_Traded_Strikes", strikesSettings.getProperty("Color_Traded_Strikes")));
        cellPanel.add(Box.createVerticalStrut(GAP));
        // Each row becomes either a labelled checkbox or a label and field, depending on the
        // component type the property returns.
        cellPanel.add(createCellColorRow("Draw Border", cellSettings.getProperty("draw border")));
        cellPanel.add(Box.createVerticalStrut(GAP));
        cellPanel.add(Box.createVerticalGlue());

        ComponentPanel tooltipPanel = new ComponentPanel();
        title = Messages.getMessage("Properties", "Tooltip");
        TitledBorder tooltipBorder = BorderFactory.createTitledBorder(title);
        tooltipBorder.setTitleFont(font);
        tooltipPanel.setBorder(tooltipBorder);
        tooltipPanel.setLayout(new BoxLayout(tooltipPanel, BoxLayout.Y_AXIS));
        tooltipPanel.add(createCellColorRow("Foreground", tooltipSettings.getProperty("Tooltip FG")));
        tooltipPanel.add(Box.createVerticalStrut(GAP));
        tooltipPanel.add(createCellColorRow("Background", tooltipSettings.getProperty("Tooltip BG")));
        tooltipPanel.add(Box.createVerticalStrut(GAP));
        tooltipPanel.add(Box.createVerticalGlue());

        ComponentPanel content = new ComponentPanel();
        content.setLayout(new BoxLayout(content, BoxLayout.X_AXIS));
        content.add(cellPanel);
        content.add(tooltipPanel);

        JScrollPane scrollPane = new JScrollPane(content);
        setScrollIncrements(scrollPane);
        return scrollPane;
    }

    /**
     * Builds one row per property. When the property's component is a JCheckBox, the row is the
     * checkbox itself with the localized title, sized between 200 and 300 px and 250 px preferred,
     * followed by glue. Any other component gets a label, glue and a field fixed at six
     * widest-letter widths plus 30 px.
     */
    private JPanel createCellColorRow(String title, Property property)
    {
        int fieldWidth = 6 * fontMetrics.charWidth('W') + 30;
        int fieldHeight = fontMetrics.getHeight() + 6;
        Dimension dimension = new Dimension(fieldWidth, fieldHeight);

        JPanel cellPanel = new JPanel();
        cellPanel.setLayout(new BoxLayout(cellPanel, BoxLayout.X_AXIS));

        // getOrCreateComponent is called again below; each call must return the same component for
        // the cast and sizing to act on the control that is added.
        if (property.getOrCreateComponent() instanceof JCheckBox)
        {
            JCheckBox checkBox = (JCheckBox) property.getOrCreateComponent();
            checkBox.setText(Messages.getMessage("Properties", title));
            checkBox.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            checkBox.setMinimumSize(new Dimension(200, fieldHeight));
            checkBox.setMaximumSize(new Dimension(300, fieldHeight));
            checkBox.setPreferredSize(new Dimension(250, fieldHeight));

            cellPanel.add(checkBox);
            cellPanel.add(Box.createHorizontalGlue());
            return cellPanel;
        }
        else
        {
            JLabel label = new JLabel(Messages.getMessage("Properties", title));
            label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

            JComponent field = property.getOrCreateComponent();
            field.setMinimumSize(dimension);
            field.setPreferredSize(dimension);
            field.setMaximumSize(dimension);

            cellPanel.add(label);
            cellPanel.add(Box.createHorizontalGlue());
            cellPanel.add(field);
            return cellPanel;
        }
    }

    /**
     * Reacts to a handful of property names and writes derived colours into getLookView's store.
     * Names not handled below are ignored.
     */
    private void onSettingChanged(Property p)
    {
        // b_text:
        // if true apply contrasted text color to fields inside lookView with ColorUtils.getAdjustedColor().
        boolean b_text = true;


        // All derived values go into the look view's store, which may not be the same container
        // the passed property came from.
        PropertyContainer lookSettings = getLookView().getPropertyStore();

        // An odd background change recolours the whole table scheme. It derives the even and
        // highlight backgrounds from it, updates text and change colours for odd, even and
        // highlight rows, then stores the derived backgrounds and a grid colour computed from the
        // odd and even backgrounds.
        if (p.getName().equals("Odd_Background"))
        {
            Color odd_Background = (Color) p.getValue();
            Color even_Background = ColorUtils.adjustForBackground(odd_Background);
            Color high_Background = ColorUtils.pickHighlight(odd_Background);

            applyOddColors(odd_Background, b_text, lookSettings);
            applyEvenColors(even_Background, b_text, lookSettings);
            applyHighlightColors(high_Background, b_text, lookSettings);
            lookSettings.getProperty("Even_Background").setValue(even_Background);
            lookSettings.getProperty("Highlight_Background").setValue(high_Background);
            lookSettings.getProperty("Highlight_Last_Background").setValue(high_Background);
            lookSettings.getProperty("Table Grid Color").setValue(ThemeColors.computeGridColorAgainst(odd_Background, even_Background));
        }
        else if (p.getName().equals("Override Bid Background Color"))
        {
            Color override_bid = (Color) p.getValue();

            lookSettings.getProperty("Override Bid Background Color").setValue(override_bid);
        }
        else if (p.getName().equals("Override Bid Text Color"))
        {
            Color override_bid_tc = (Color) p.getValue();

            lookSettings.getProperty("Override Bid Text Color").setValue(override_bid_tc);
        }
        else if (p.getName().equals("Even_Background"))
        {
            Color even_Background = (Color) p.getValue();

            applyEvenColors(even_Background, b_text, lookSettings);

            // The grid colour is recomputed from the stored odd background and the new even
            // background, so it follows changes to either one.
            lookSettings.getProperty("Table Grid Color").setValue(ThemeColors.computeGridColorAgainst((Color) lookSettings.getProperty("Odd_Background").getValue(), even_Background));
        }
        else if (p.getName().equals("Highlight_Background"))
        {
            applyHighlightColors((Color)  p.getValue(), b_text, lookSettings);
        }
        else if (p.getName().equals("Highlight_Last_Background"))
        {
            Color color = (Color) p.getValue();
            // Last-trade highlight text is derived from its background with no reference colour,
            // using the contrast flag above.
            Color textColor = ColorUtils.getAdjustedColor(color, null, b_text);
            lookSettings.getProperty("Highlight_Last_Text").setValue(textColor);
        }
        else if (p.getName().equals("Strikes_Degardee_Background"))
        {
            Color color = (Color) p.getValue();
            // Strike colour-coding text is derived from its background in the same way.
            Color textColor = ColorUtils.getAdjustedColor(color, null, b_text);
            lookSettings.getProperty("Strikes_Degardee_Text").setValue(textColor);
        }
    }


    /**
     * Called from beforeShow. A new observer is created each time and attached to every property
     * of the look view's store, and any failure is reported instead of thrown. unregisterObservers
     * must run before the next call, or the old instance stays attached.
     */
    private void registerObservers()
    {
        propertiesObserver = new AdvancedOptionsListener(this);

        TableProperties lookView = getLookView();

        try
        {
            addObserver(lookView.getPropertyStore(), propertiesObserver);
        }
        catch (Throwable error)
        {
            ErrorReporter.report(error, getClass(), "register properties observer");
        }
    }

    private void unregisterObservers()
    {
        // The null check makes a second call, or a call without a prior registration, a no-op.
        if (propertiesObserver == null)
        {
            return;
        }

        TableProperties lookView = getLookView();

        try
        {
            removeObserver(lookView.getPropertyStore(), propertiesObserver);
        }
        catch (Throwable error)
        {
            ErrorReporter.report(error, getClass(), "register properties observer");
        }

        // Clearing the field marks the observer as detached, which lets registerObservers safely
        // run again on the next show.
        propertiesObserver = null;
    }

    /**
     * Adds the specified observer to all properties of the specified container.
     *
     * @param   container   property container
     * @param   observer    prop observer
     */
    private void addObserver(PropertyContainer container, AdvancedOptionsListener observer)
    {
        // Visits every name the container lists; names whose property lookup returns null are
        // skipped.
        Enumeration properties = container.propertyNames();

        while (properties.hasMoreElements())
        {
            String name = ((String) properties.nextElement()).toString();
            Property property = container.getProperty(name);

            if (property != null)
            {
                property.addChangeListener(observer);
            }
        }
    }

    /**
     * Removes the specified observer from all properties of the specified
     * container.
     *
     * @param   container   property container
     * @param   observer    prop observer
     */
    private void removeObserver(PropertyContainer container, AdvancedOptionsListener observer)
    {
        // Either argument being null makes the call a no-op.
        if ((container == null) || (observer == null))
        {
            return;
        }

        Enumeration properties = container.propertyNames();

        while (properties.hasMoreElements())
        {
            String name = ((String) properties.nextElement()).toString();
            Property property = container.getProperty(name);

            if (property != null)
            {
                property.removeChangeListener(observer);
            }
        }
    }

    /**
     * Observers are attached before PopupContent's own show steps, and the popup is then fitted to
     * the screen.
     */
    @Override
    protected void beforeShow()
    {
        registerObservers();

        super.beforeShow();
        super.fitToScreen();
    }

    /**
     * Observers are detached before PopupContent's hide steps, which mirrors beforeShow.
     */
    @Override
    protected void beforeHide()
    {
        unregisterObservers();
        super.beforeHide();
    }

    /**
     * Sets both scroll bars to move 20 px per unit step; a null pane is ignored.
     */
    private void setScrollIncrements(JScrollPane pane)
    {
        if (pane != null)
        {
            pane.getVerticalScrollBar().setUnitIncrement(20);
            pane.getHorizontalScrollBar().setUnitIncrement(20);
        }
    }

    /**
     * Returns the candidate unchanged unless ColorUtils judges it too similar to the background,
     * in which case it returns ColorUtil.mix of the two. For example, red on a light background is
     * returned as is, while red on a near-red background is replaced by the mix.
     */
    private Color chooseContrastColor(Color background, Color candidate)
    {
        if (ColorUtils.isTooSimilar(background, candidate))
        {
            return ColorUtil.mix(background, candidate);
        }
        return candidate;
    }

    /**
     * The parameter settings hides the field, so the writes go to the container the caller passes
     * in. Text colour comes from the background, the preview in advancedPanel is updated, and
     * green and red are adjusted for contrast to give the positive and negative change colours.
     */
    private void applyOddColors(Color background, boolean useContrast, PropertyContainer settings)
    {
        Color text = ColorUtils.getAdjustedColor(background, null, useContrast);
        advancedPanel.setPreviewColors(background, text);

        Color positive = chooseContrastColor(background, Color.GREEN);
        Color negative = chooseContrastColor(background, Color.RED);

        settings.getProperty("Odd_Text").setValue(text);
        settings.getProperty("Odd_NC_Positive").setValue(positive);
        settings.getProperty("Odd_NC_Negative").setValue(negative);
    }

    /**
     * Same derivation as for odd rows but without the preview update, written to the even-row
     * properties of the given container.
     */
    private void applyEvenColors(Color background, boolean useContrast, PropertyContainer settings)
    {
        Color text = ColorUtils.getAdjustedColor(background, null, useContrast);
        Color positive = chooseContrastColor(background, Color.GREEN);
        Color negative = chooseContrastColor(background, Color.RED);

        settings.getProperty("Even_Text").setValue(text);
        settings.getProperty("Even_NC_Positive").setValue(positive);
        settings.getProperty("Even_NC_Negative").setValue(negative);
    }

    /**
     * Only the highlight text colour is derived; the highlight background itself is stored by the
     * caller.
     */
    private void applyHighlightColors(Color background, boolean useContrast, PropertyContainer settings)
    {
        Color text = ColorUtils.getAdjustedColor(background, null, useContrast);
        settings.getProperty("Highlight_Text").setValue(text);
    }
}
