package CVS.news.ui;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.font.FontEditor;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.collections.ObjectListView;
import CVS.contentpanes.CVSModulesFactory;
import CVS.workspace.AbstractContentPane;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemesManager;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

class PreferencesDialog extends PopupContent {

    private FramePrefsPane buttonBar;

    private LabeledControlPanel buttonPanel;

    private PropertyContainer properties;

    /**
     * Null unless the dialog was last closed with Apply.
     */
    private PropertyContainer appliedProperties;

    /**
     * Copy of the properties saved as default for new frames
     */
    private PropertyContainer defaultProperties;

    /**
     * Null until "Apply to All" is confirmed.
     */
    private PropertyContainer allFramesProperties; // Latest set of properties applied to all existing frames

    private Font font;

    private FontMetrics fontMetrics;

    private CloseAndMaxTabbedPane tabs;

    TitledBorder titledBorder;

    private PropertyForwarder propertyListener;

    private PropertiesAdapter propertiesAdapter;

    private ButtonListener buttonListener;

    private TabListener tabListener;

    private FontEditor themePreview;

    /**
     * Creates the preferences dialog for a copy of the given settings
     */
    public PreferencesDialog(PrintSettings ps) {
        super();

        // Make a copy of the properties
        ps = ps.copy();
        properties = ps.getStore();
        appliedProperties = null;
        defaultProperties = null;
        allFramesProperties = null;

        // Initialize fonts
        font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        // The font and metrics must be set before buildButtonBar and buildTabs, which size every
        // control from them.
        fontMetrics = FallbackFont.getMetrics(font);

        // Install preference tabs
        tabListener = new TabListener(this);
        // The button listener must exist before buildButtonBar, which registers it on the bar;
        // swapping these lines would register a null listener.
        buttonListener = new ButtonListener(this);
        buttonBar = buildButtonBar();
        buttonPanel = new LabeledControlPanel(buttonBar, "CVS.Modules.News.PreferrencesDialog", 0);
        // The preview and buttonPanel are created before buildTabs, because buildDisplayPane adds
        // the preview and buildTabs adds buttonPanel.
        themePreview = FontUtils.createEditor(ps.getFontSettings(), true);

        buildTabs();

        // Initialize property forwarding
        propertyListener = new PropertyForwarder(this);
        // Runs after buildTabs, so the starting enabled states come from the build code, and only
        // later changes come through onPropertyChanged.
        addPropertyListeners();

        // Listen to tab navigation
        SwingUtils2.addKeyListenerRecursively(tabs, tabListener);

        // Focus on first element
        SwingUtils2.findFocusableComponent(tabs);

    }

    @Override
    public void dispose() {
        // Detach listeners
        buttonBar.removeListener(this.buttonListener);
        this.buttonPanel.dispose();
        this.buttonBar.dispose();
        this.themePreview.dispose();
        removePropertyListeners();
        SwingUtils2.removeKeyListenerRecursively(tabs, tabListener);

        // Unbind properties
        saveProperties();

        // Detach parent class
        super.dispose();
    }

    final void handleButton(String strAction) {
        // This action and "Apply to All" return early, so the dialog stays open after them; only
        // the final branch hides it.
        if (strAction.equals("Default for New")) {
            ConfirmationDialog dialog = new ConfirmationDialog(
                    CVS.i18n.Messages.getMessage("General", "id_save_settings_as_default"));

            // Request confirmation
            dialog.showPopupTitled(this, CVS.i18n.Messages.getMessage("News", "Save As Default Confirmation"), true);

            // Save current properties as default preferences
            if (dialog.wasConfirmed()) {
                // A declined confirmation leaves any earlier default in place, or null if none was
                // ever confirmed.
                defaultProperties = this.copyProperties(properties);
            }

            return;
        }

        if (strAction.equals("Apply to All")) {
            ConfirmationDialog dialog = new ConfirmationDialog(
                    CVS.i18n.Messages.getMessage("General", "id_apply_settings_existing_frames"));

            // Request confirmation
            dialog.showPopupTitled(this,
                    CVS.i18n.Messages.getMessage("Properties", "Apply to Existing Frames Confirmation"), true);

            // Apply a copy of the current properties to all existing frames
            if (dialog.wasConfirmed()) {
                // Must be assigned before applyToAllFrames, which reads this field rather than
                // taking an argument.
                allFramesProperties = this.copyProperties(properties);
                applyToAllFrames();
            }

            return;
        }

        // Apply hands back the live container, not a snapshot. Any other action that reaches here,
        // such as Cancel or Close, clears the result, so null means the dialog was dismissed.
        if (strAction.equals("Apply")) {
            appliedProperties = properties;
        } else if (strAction.equals("Themes")) {
            // Themes also keeps the dialog open; the chosen theme only changes the working
            // properties.
            chooseTheme();
            return;
        } else {
            appliedProperties = null;
        }

        hidePopup();
    }

    private void chooseTheme() {
        ModuleConfig chosenTheme;

        // The current body background is handed to the chooser. A null result means no theme was
        // picked and nothing changes.
        chosenTheme = ThemesManager.getInstance().showThemeChooser(this, "News",
                (Color) this.properties.getProperty("body bg").getValue());

        // Check if theme chosen
        if (chosenTheme != null) {
            // Assumes the "News" chooser returns a NewsModuleTheme; any other ModuleConfig throws
            // ClassCastException here.
            NewsModuleTheme nmt = (NewsModuleTheme) chosenTheme;

            // Apply theme to current property set
            nmt.saveTo(this.properties);
        }
    }

    private void applyToAllFrames() {

        AbstractContentPane cp;

        // Retrieve a list of existing content panes
        ObjectListView frames = CVSModulesFactory.getInstance().getWorkspaceInfo();

        // Walk through frames and apply properties
        for (int i = 0; i < frames.size(); i++) {
            // Every workspace entry is cast to AbstractContentPane; only NewsContentPane instances
            // receive the properties, and other panes are skipped.
            cp = (AbstractContentPane) frames.get(i);

            // Only news content panes receive the properties
            if (cp instanceof NewsContentPane) {
                NewsContentPane ncp;

                ncp = (NewsContentPane) cp;

                ncp.setConfigTree(allFramesProperties);
            }
        }
    }

    public PropertyContainer getAppliedProperties() {
        return (appliedProperties);
    }

    public PropertyContainer getDefaultProperties() {
        return (defaultProperties);
    }

    private void buildTabs() {
        tabs = new CloseAndMaxTabbedPane(SwingConstants.TOP);

        // Hide the scroll buttons
        tabs.setScrollButtonsVisible(false);

        // Set font
        tabs.setFont(font);
        tabs.addTab(CVS.i18n.Messages.getMessage("Properties", "Settings"), buildDisplayPane());
        tabs.addTab(CVS.i18n.Messages.getMessage("Properties", "Print"), buildPrintPane());

        // Add tabs to dialog
        this.setLayout(new BorderLayout());
        this.add(tabs, BorderLayout.CENTER);

        // Add buttons to dialog
        this.add(buttonPanel, BorderLayout.SOUTH);

        // Make sure components don't stick on the edges
        this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    private FramePrefsPane buildButtonBar() {
        FramePrefsPane buttons;

        // Build a standard button bar
        buttons = FramePrefsPane.createBuilder().withApply().withDefaultForNew().withApplyToAll().withCancel()
                .withTheme("News").withColumns(10).build();
        buttons.addListener(buttonListener);

        // Compute suggested sizes for the buttons
        int w = Math.max(fontMetrics.stringWidth(CVS.i18n.Messages.getMessage("Properties", "Apply")),
                Math.max(fontMetrics.stringWidth(CVS.i18n.Messages.getMessage("Properties", "Apply to All")),
                        Math.max(fontMetrics.stringWidth(CVS.i18n.Messages.getMessage("Properties", "Default for New")),
                                fontMetrics.stringWidth(CVS.i18n.Messages.getMessage("Properties", "Cancel")))))
                + 25;
        // A 16 pixel font height gives 26 pixel buttons.
        int h = fontMetrics.getHeight() + 10;

        // Assign suggested sizes
        buttons.setControlSize("Apply", w, h);
        buttons.setControlSize("Default for New", w, h);
        buttons.setControlSize("Apply to All", w, h);
        buttons.setControlSize("Cancel", w, h);
        buttons.setControlSize("Themes", w, h);

        return (buttons);
    }

    private JScrollPane buildPrintPane() {
        ComponentPanel displayPanel;
        ComponentPanel fontPanel;
        ComponentPanel lineWrapPanel;
        ComponentPanel windowPanel;

        ComponentPanel autoScrollPanel;

        ComponentPanel currentRow;

        // Load properties
        Property printFontSize;
        Property autoAdjust;

        JCheckBox chkAutoAdjust;
        JCheckBox chkWrapPrint;

        JScrollPane scroller;

        // Initialize font print size components
        printFontSize = properties.getProperty("font print size");
        currentRow = wrapRow(printFontSize);

        // Initialize auto fit to page
        autoAdjust = properties.getProperty("Auto adjust font size");
        autoScrollPanel = new ComponentPanel();
        autoScrollPanel.setLayout(new BorderLayout());
        chkAutoAdjust = (JCheckBox) autoAdjust.getOrCreateComponent();
        chkAutoAdjust.setText(CVS.i18n.Messages.getMessage("Properties", "Auto adjust font size"));
        chkAutoAdjust.setFont(font);
        autoScrollPanel.add(chkAutoAdjust);

        // Disable font size control when auto fit is checked
        printFontSize.setDisabled(((Boolean) autoAdjust.getValue()).booleanValue());

        // Initialize content bounding box
        displayPanel = new ComponentPanel();

        // Title and size to font pane
        displayPanel.setLayout(new GridLayout(2, 1, 5, 5));
        titledBorder = BorderFactory.createTitledBorder(CVS.i18n.Messages.getMessage("Properties", "Font"));
        titledBorder.setTitleFont(font);

        displayPanel.setBorder(titledBorder);
        displayPanel.add(autoScrollPanel);
        displayPanel.add(currentRow);

        // Build line wrapping panel
        windowPanel = new ComponentPanel();
        titledBorder = BorderFactory.createTitledBorder(CVS.i18n.Messages.getMessage("Properties", "Line Wrapping"));
        titledBorder.setTitleFont(font);

        windowPanel.setBorder(titledBorder);
        windowPanel.setLayout(new GridLayout(1, 2));

        // Initialize line wrapping checkbox
        autoAdjust = properties.getProperty("Wrap Print");
        chkWrapPrint = (JCheckBox) autoAdjust.getOrCreateComponent();
        chkWrapPrint.setText(CVS.i18n.Messages.getMessage("Properties", "Wrap Print"));
        chkWrapPrint.setFont(font);

        windowPanel.add(chkWrapPrint);

        // Add line
        windowPanel.add(this.fontFieldRow(CVS.i18n.Messages.getMessage("Properties", "Line Length"), "Print Line Length"));

        // Disable line length control when wrapping is off
        properties.getProperty("Print Line Length").setDisabled(!((Boolean) autoAdjust.getValue()).booleanValue());

        // Stack the panels vertically
        fontPanel = new ComponentPanel();
        fontPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        fontPanel.setLayout(new BoxLayout(fontPanel, BoxLayout.Y_AXIS));
        fontPanel.add(displayPanel);
        fontPanel.add(Box.createHorizontalGlue());
        fontPanel.add(windowPanel);
        fontPanel.add(Box.createVerticalGlue());

        scroller = new JScrollPane(fontPanel);
        setScrollSpeed(scroller);

        return (scroller);
    }

    private JScrollPane buildDisplayPane() {
        // Construct the outer containers
        ComponentPanel messageOptionsPanel;
        ComponentPanel wrapPanel;
        ComponentPanel checkPanel;
        ComponentPanel tablePanel;

        // Construct the individual color input panels
        ComponentPanel oddRowsPanel;
        ComponentPanel evenRowsPanel;
        ComponentPanel hotStoryPanel;
        ComponentPanel bodyPanel;

        JCheckBox autoScrollCheck;
        JCheckBox autoScrollCB;

        // Create scroll pane to wrap the forms in a scrollable container
        JScrollPane scroller;

        // Initialize the even row color panel
        oddRowsPanel = new ComponentPanel();
        this.titledBorder = BorderFactory.createTitledBorder(CVS.i18n.Messages.getMessage("Properties", "Even Rows"));
        titledBorder.setTitleFont(font);

        // This panel carries the "Even Rows" title and the even row properties.
        oddRowsPanel.setBorder(titledBorder);
        oddRowsPanel.setLayout(new BoxLayout(oddRowsPanel, BoxLayout.Y_AXIS));
        oddRowsPanel.add(colorRow(CVS.i18n.Messages.getMessage("Properties", "Background"), "even row bg"));
        oddRowsPanel.add(colorRow(CVS.i18n.Messages.getMessage("Properties", "Foreground"), "even row fg"));

        // Initialize the odd row color panel
        evenRowsPanel = new ComponentPanel();
        this.titledBorder = BorderFactory.createTitledBorder(CVS.i18n.Messages.getMessage("Properties", "Odd Rows"));
        titledBorder.setTitleFont(font);

        // This panel carries the "Odd Rows" title and the odd row properties.
        evenRowsPanel.setBorder(titledBorder);
        evenRowsPanel.setLayout(new BoxLayout(evenRowsPanel, BoxLayout.Y_AXIS));
        evenRowsPanel.add(colorRow(CVS.i18n.Messages.getMessage("Properties", "Background"), "odd row bg"));
        evenRowsPanel.add(colorRow(CVS.i18n.Messages.getMessage("Properties", "Foreground"), "odd row fg"));

        // Initialize the hot story color panel
        hotStoryPanel = new ComponentPanel();
        this.titledBorder = BorderFactory.createTitledBorder(CVS.i18n.Messages.getMessage("Properties", "Hot Story Rows"));
        titledBorder.setTitleFont(font);

        hotStoryPanel.setBorder(titledBorder);
        hotStoryPanel.setLayout(new BoxLayout(hotStoryPanel, BoxLayout.Y_AXIS));
        hotStoryPanel.add(colorRow(CVS.i18n.Messages.getMessage("Properties", "Background"), "hot story bg"));
        hotStoryPanel.add(colorRow(CVS.i18n.Messages.getMessage("Properties", "Foreground"), "hot story fg"));

        // Initialize body color panel
        bodyPanel = new ComponentPanel();
        this.titledBorder = BorderFactory.createTitledBorder(CVS.i18n.Messages.getMessage("Properties", "Body"));
        titledBorder.setTitleFont(font);

        bodyPanel.setBorder(titledBorder);
        bodyPanel.setLayout(new BoxLayout(bodyPanel, BoxLayout.Y_AXIS));
        bodyPanel.add(colorRow(CVS.i18n.Messages.getMessage("Properties", "Background"), "body bg"));
        bodyPanel.add(colorRow(CVS.i18n.Messages.getMessage("Properties", "Foreground"), "body fg"));

        // Initialize table panel
        tablePanel = new ComponentPanel();
        this.titledBorder = BorderFactory.createTitledBorder(CVS.i18n.Messages.getMessage("Properties", "Table"));
        titledBorder.setTitleFont(font);

        tablePanel.setBorder(titledBorder);
        tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.Y_AXIS));
        tablePanel.add(colorRow(CVS.i18n.Messages.getMessage("Properties", "Grid"), "table grid color"));
        tablePanel.add(this.fontFieldRow(CVS.i18n.Messages.getMessage("Properties", "id_insets"), "Row Insets"));

        // Initialize line wraping checkbox
        wrapPanel = new ComponentPanel();
        this.titledBorder = BorderFactory.createTitledBorder(CVS.i18n.Messages.getMessage("Properties", "Line Wrapping"));
        titledBorder.setTitleFont(font);

        wrapPanel.setBorder(titledBorder);
        wrapPanel.setLayout(new BoxLayout(wrapPanel, BoxLayout.X_AXIS));

        // Retrieve wrap property
        autoScrollCheck = (JCheckBox) this.properties.getProperty("Wrap").getOrCreateComponent();
        autoScrollCheck.setText(CVS.i18n.Messages.getMessage("Properties", "Wrap"));
        autoScrollCheck.setFont(font);

        // Compute button size as displayable text plus padding
        int h, w;

        h = fontMetrics.getHeight() + 6;
        // The extra 40 pixels leave room beside the text; for example, a 30 pixel label gives a 70
        // pixel wide check box.
        w = fontMetrics.stringWidth(autoScrollCheck.getText()) + 40;

        // Assign size to button
        Dimension dim = new Dimension(w, h);
        // Fixing minimum, preferred and maximum stops the X_AXIS BoxLayout from stretching the
        // check box.
        autoScrollCheck.setMinimumSize(dim);
        autoScrollCheck.setPreferredSize(dim);
        autoScrollCheck.setMaximumSize(dim);

        // Add wrapping checkbox
        wrapPanel.add(autoScrollCheck);

        // Add line length control
        wrapPanel.add(this.fontFieldRow(CVS.i18n.Messages.getMessage("Properties", "Line Length"), "Line length"));

        // Disable line length control when wrapping is off
        this.properties.getProperty("Line length")
                .setDisabled(!((Boolean) this.properties.getProperty("Wrap").getValue()).booleanValue());

        // Initialize check box
        checkPanel = new ComponentPanel();
        // One grid cell for each of the three check boxes added below.
        checkPanel.setLayout(new GridLayout(3, 1, 1, 1));
        autoScrollCB = (JCheckBox) this.properties.getProperty("Autoscroll to latest news").getOrCreateComponent();
        autoScrollCB.setText(CVS.i18n.Messages.getMessage("Properties", "Autoscroll to latest news"));
        autoScrollCB.setFont(font);
        checkPanel.add(autoScrollCB);

        // Initialize single row control
        autoScrollCB = (JCheckBox) this.properties.getProperty("Headline Tabs on Single Row").getOrCreateComponent();
        autoScrollCB.setText(CVS.i18n.Messages.getMessage("Properties", "Headline Tabs on Single Row"));
        autoScrollCB.setFont(font);
        checkPanel.add(autoScrollCB);

        // Initialize display properties pane
        autoScrollCB = (JCheckBox) this.properties.getProperty("Display Central Pane").getOrCreateComponent();
        autoScrollCB.setText(CVS.i18n.Messages.getMessage("Properties", "Display Central Pane"));
        autoScrollCB.setFont(font);
        checkPanel.add(autoScrollCB);

        // Construct the grid container
        messageOptionsPanel = new ComponentPanel();
        messageOptionsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 11, 5));
        // The grid fills row by row. The left column gets Odd Rows, Even Rows, Hot Story and Body;
        // the right column gets Table, the preview, Line Wrapping and the check boxes.
        messageOptionsPanel.setLayout(new GridLayout(4, 2, 5, 5));

        // Add color panels to grid
        messageOptionsPanel.add(evenRowsPanel);
        messageOptionsPanel.add(tablePanel);

        messageOptionsPanel.add(oddRowsPanel);
        messageOptionsPanel.add(themePreview);

        messageOptionsPanel.add(hotStoryPanel);
        messageOptionsPanel.add(wrapPanel);

        messageOptionsPanel.add(bodyPanel);
        messageOptionsPanel.add(checkPanel);

        scroller = new JScrollPane(messageOptionsPanel);
        setScrollSpeed(scroller);

        return (scroller);
    }

    /**
     * Builds a row with the label on the left and the fixed-size colour control pushed right by
     * the glue.
     */
    private ComponentPanel colorRow(String title, String name) {
        Dimension dim;

        int w, h;
        JLabel lbl;
        ComponentPanel fieldRow;
        JComponent comp;

        h = fontMetrics.getHeight() + 6;
        // Six widths of 'W' plus 30. An 11 pixel 'W' gives a 96 pixel wide control.
        w = fontMetrics.charWidth('W') * 6 + 30;

        dim = new Dimension(w, h);

        // Initialize an empty component panel
        fieldRow = new ComponentPanel();
        fieldRow.setLayout(new BoxLayout(fieldRow, BoxLayout.X_AXIS));

        // Add label to field row
        lbl = new JLabel(title);
        lbl.setFont(font);
        fieldRow.add(lbl);
        fieldRow.add(Box.createHorizontalStrut(10));
        fieldRow.add(Box.createHorizontalGlue());

        // Retrieve the color component from the property container
        comp = this.properties.getProperty(name).getOrCreateComponent();

        // Assign fixed size
        comp.setMinimumSize(dim);
        comp.setPreferredSize(dim);
        comp.setMaximumSize(dim);

        fieldRow.add(comp);

        // Return new field
        return (fieldRow);
    }

    /**
     * Same layout as colorRow, but also applies the dialog font to the control.
     */
    private ComponentPanel fontFieldRow(String title, String name) {
        Dimension dim;

        int w, h;
        JLabel lbl;
        ComponentPanel fieldRow;
        JComponent comp;

        h = fontMetrics.getHeight() + 6;
        w = fontMetrics.charWidth('W') * 6 + 30;

        dim = new Dimension(w, h);

        // Initialize an empty component panel
        fieldRow = new ComponentPanel();
        fieldRow.setLayout(new BoxLayout(fieldRow, BoxLayout.X_AXIS));

        // Add label to field row
        lbl = new JLabel(title);
        lbl.setFont(font);
        fieldRow.add(lbl);
        fieldRow.add(Box.createHorizontalStrut(10));
        fieldRow.add(Box.createHorizontalGlue());

        // Retrieve the property's component from the property container
        comp = this.properties.getProperty(name).getOrCreateComponent();
        comp.setFont(font);

        // Assign fixed size
        comp.setMinimumSize(dim);
        comp.setPreferredSize(dim);
        comp.setMaximumSize(dim);

        fieldRow.add(comp);

        // Return new field
        return (fieldRow);
    }

    /**
     * Unlike the other rows, the control sits at the left after a 5 pixel strut, with the glue
     * trailing.
     */
    private ComponentPanel wrapRow(Property property) {
        Dimension dim;

        int w, h;
        ComponentPanel fieldRow;
        JComponent comp;

        h = fontMetrics.getHeight() + 6;
        w = fontMetrics.charWidth('W') * 6 + 30;

        dim = new Dimension(w, h);

        // Initialize an empty component panel
        fieldRow = new ComponentPanel();
        fieldRow.setLayout(new BoxLayout(fieldRow, BoxLayout.X_AXIS));

        // Leading space before the control
        fieldRow.add(Box.createHorizontalStrut(5));

        // Retrieve the property's component
        comp = property.getOrCreateComponent();
        comp.setFont(font);

        // Assign fixed size
        comp.setMinimumSize(dim);
        comp.setPreferredSize(dim);
        comp.setMaximumSize(dim);

        fieldRow.add(comp);

        fieldRow.add(Box.createHorizontalGlue());

        // Return new field
        return (fieldRow);
    }

    /**
     * Returns the model of a PropertyGroup built over the given container; callers store this
     * result as their snapshot.
     */
    private PropertyContainer copyProperties(PropertyContainer pc) {
        PropertyGroup pg;

        // Create a property group wrapper for the container
        pg = new PropertyGroup(pc);
        return (pg.getModel());
    }

    /**
     * Only the three properties registered in addPropertyListeners reach here; other names are
     * ignored. Each branch repeats the starting-state logic from the build methods.
     */
    final void onPropertyChanged(Property p) {
        if (p.getName().equals("Auto adjust font size")) {
            Boolean value;

            // Retrieve new value of the property
            value = (Boolean) p.getValue();

            // Enable or disable the font size property
            properties.getProperty("font print size").setDisabled(value.booleanValue());
        }

        if (p.getName().equals("Wrap")) {
            Boolean value;

            // Retrieve new value of the property
            value = (Boolean) p.getValue();

            // Enable or disable the line length property
            properties.getProperty("Line length").setDisabled(!value.booleanValue());
        }

        if (p.getName().equals("Wrap Print")) {
            Boolean value;

            // Retrieve new value of the property
            value = (Boolean) p.getValue();

            // Enable or disable the print line length property
            properties.getProperty("Print Line Length").setDisabled(!value.booleanValue());
        }
    }

    /**
     * Must name the same properties as removePropertyListeners, or a listener stays attached after
     * dispose.
     */
    private void addPropertyListeners() {
        properties.getProperty("Auto adjust font size").addChangeListener(propertyListener);
        properties.getProperty("Wrap").addChangeListener(propertyListener);
        properties.getProperty("Wrap Print").addChangeListener(propertyListener);
    }

    /**
     * Detach listeners
     */
    private void removePropertyListeners() {
        properties.getProperty("Auto adjust font size").removeChangeListener(propertyListener);
        properties.getProperty("Wrap").removeChangeListener(propertyListener);
        properties.getProperty("Wrap Print").removeChangeListener(propertyListener);
    }

    /**
     * Disposes every property through PropertyFactory; nothing is written anywhere.
     */
    public void saveProperties() {
        Enumeration names;
        String name;
        Property prop;

        // Dispose every property of the container
        names = properties.propertyNames();

        while (names.hasMoreElements()) {
            name = (String) names.nextElement();
            prop = properties.getProperty(name);
            PropertyFactory.getInstance().disposeProperty(prop);
        }
    }

    /**
     * A change to one background recomputes the colours that depend on it, with the inverted
     * adjustment. Odd row bg drives odd fg, even bg, even fg and grid; even bg drives even fg and
     * grid; body bg drives body fg.
     */
    final void syncRowColors(Property property) {
        final boolean invert = true;

        if (property.getName().equals("odd row bg")) {
            Color oddBg, oddFg, evenBg, evenFg, gridColor;

            // Adapt odd row FG
            oddBg = (Color) property.getValue();
            oddFg = ColorUtils.getAdjustedColor(oddBg, null, invert);

            // Match even row BG and FG
            evenBg = ColorUtils.adjustForBackground(oddBg);
            evenFg = ColorUtils.getAdjustedColor(evenBg, null, invert);

            // Match grid color
            gridColor = ThemeColors.computeGridColorAgainst(oddBg, evenBg);

            // Assign new colors derived from the odd row background
            properties.getProperty("odd row fg").setValue(oddFg);
            properties.getProperty("even row bg").setValue(evenBg);
            properties.getProperty("even row fg").setValue(evenFg);
            properties.getProperty("table grid color").setValue(gridColor);
        } else if (property.getName().equals("even row bg")) {
            Color nextBg, gridColor, nextFg;

            // Adapt even row FG
            nextBg = (Color) property.getValue();

            nextFg = ColorUtils.getAdjustedColor(nextBg, null, invert);

            // Match grid color
            gridColor = ThemeColors.computeGridColorAgainst(nextBg, (Color) properties.getProperty("odd row bg")
                    .getValue());

            // Assign new even row foreground based on back
            properties.getProperty("even row fg").setValue(nextFg);
            properties.getProperty("table grid color").setValue(gridColor);
        } else if (property.getName().equals("body bg")) {
            Color newBack, newFore;

            // Adapt new body background
            newBack = (Color) property.getValue();
            newFore = ColorUtils.getAdjustedColor(newBack, null, invert);

            // Assign new foreground
            properties.getProperty("body fg").setValue(newFore);
        }
    }

    /**
     * Called on every show. A failure is reported instead of thrown, so the dialog still appears
     * without the adapter.
     */
    private void registerAdapter() {
        // Create a new properties adapter for the properties
        propertiesAdapter = new PropertiesAdapter(this);

        try {
            // Attach listener to all properties inside the container
            attachAdapter(properties, propertiesAdapter);
        } catch (Throwable t) {

            // Report any error
            ErrorReporter.report(t, getClass(), "register properties adapter");
        }
    }

    /**
     * A no-op when nothing was registered. The field is cleared even if detaching failed.
     */
    private void unregisterAdapter() {
        // Reject if no adapter installed
        if (propertiesAdapter == null)
            return;

        try {
            // Detach listener from all properties
            detachAdapter(properties, propertiesAdapter);
        } catch (Throwable t) {
            // Report any error
            ErrorReporter.report(t, getClass(), "unregister properties adapter");
        }

        // Release the adapter
        propertiesAdapter = null;
    }

    /**
     * Names whose lookup returns null are skipped instead of throwing.
     */
    private void attachAdapter(PropertyContainer pc, PropertiesAdapter adapter) {
        Enumeration names;
        String name;
        Property prop;

        // Iterate through property pairs
        names = pc.propertyNames();

        while (names.hasMoreElements()) {
            name = ((String) names.nextElement()).toString();

            if ((prop = pc.getProperty(name)) != null) {
                prop.addChangeListener(adapter);
            }
        }
    }

    private void detachAdapter(PropertyContainer pc, PropertiesAdapter adapter) {
        // Reject invalid arguments
        if ((pc == null) || (adapter == null))
            return;

        Enumeration names;
        String name;
        Property prop;

        // Iterate through property pairs
        names = pc.propertyNames();

        while (names.hasMoreElements()) {
            name = ((String) names.nextElement()).toString();

            if ((prop = pc.getProperty(name)) != null) {
                prop.removeChangeListener(adapter);
            }
        }
    }

    private void setScrollSpeed(JScrollPane scrollPane) {
        // Scrolls 20 pixels per unit step in both directions; a null pane is ignored.
        final int speed = 20;

        if (scrollPane != null) {
            scrollPane.getVerticalScrollBar().setUnitIncrement(speed);
            scrollPane.getHorizontalScrollBar().setUnitIncrement(speed);
        }

    }

    @Override
    protected void beforeShow() {
        // Register a listener consuming property events
        this.registerAdapter();

        // Propagate call
        super.beforeShow();

        // Runs after the parent's beforeShow.
        super.fitToScreen();
    }

    @Override
    protected void beforeHide() {
        // Unregister property listener
        this.unregisterAdapter();

        // Propagate call
        super.beforeHide();
    }

}
