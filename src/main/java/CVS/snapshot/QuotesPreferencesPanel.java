/*
 * Builds an editor for quote snapshot settings as a popup with two tabs: one has color, table and
 * font controls above a live preview table, the other a dual list that moves columns between
 * displayed and hidden. All edits go to a private clone of the settings passed in, and a listener
 * on its preferences refreshes the preview after each change. Button and key commands arrive in
 * onCommand. There collectSettings folds the column lists and font size back into the clone before
 * it is saved as default or handed to each open snapshot pane. Per-property listeners are attached
 * in beforeShow and detached in beforeHide.
 */
package CVS.snapshot;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.DualListPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.contentpanes.CVSModulesFactory;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyListener;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemesManager;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.workspace.AbstractContentPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.border.TitledBorder;

/**
 * Overrides onCommand, beforeShow, beforeHide and dispose of PopupContent, and passes commands it
 * does not handle to the superclass.
 */
class QuotesPreferencesPanel extends PopupContent{

    private SettingsChangeListener propertyListener;
    private PropertyAdapter propertyAdapter;
    private ApplyCancelKeyListener keyHandler;
    private DualListPanel previewPanel;
    private JPanel settingsPanel;
    /**
     * Font held by the settings when the panel opened; collectSettings measures the font size
     * change against it.
     */
    private Font originalFont;
    private PreviewTable previewTable;
    private PreviewTableModel previewTableModel;
    private SnapshotSettings settings;
    /**
     * Quote source for the preview model; when null the preview model is given no price source.
     */
    private QuoteData parentFrame;
    private FramePrefsPane buttonBar;
    private LabeledControlPanel helpPanel;
    private Font labelFont;
    private FontMetrics fontMetrics;
    /**
     * Scratch reference reused by each titled group, so it only keeps the border built last.
     */
    private TitledBorder titledBorder;
    /**
     * Set from the last command: true after Apply, and after Apply to All whether or not it was
     * confirmed; any other command resets it to false.
     */
    private boolean applyPressed;
    private CloseAndMaxTabbedPane tabbedPane;

    public QuotesPreferencesPanel(SnapshotSettings snapshotsettings, QuoteData quotedata, SnapshotPane snapshotpane) {
        labelFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        applyPressed = false;
        // Edits work on a clone, so the caller's settings object is not touched while the dialog
        // is open.
        settings = (SnapshotSettings)snapshotsettings.clone();
        // Captured before any edit, as the base for the font size delta in collectSettings.
        originalFont = settings.getFont();
        parentFrame = quotedata;
        // Metrics of the label font that size every fixed-width row and button below.
        fontMetrics = FallbackFont.getMetrics(labelFont);
        keyHandler = new ApplyCancelKeyListener(this);
        // The button bar must exist before the help panel, which wraps it, and both must exist
        // before layoutComponents, which puts the help panel at the bottom.
        buttonBar = createButtonBar();
        helpPanel = new LabeledControlPanel(buttonBar, "CVS.Modules.QuotesMonitor.PreferencesDialog", 0);
        layoutComponents();
        propertyListener = new SettingsChangeListener(this);
        addSettingsListener(propertyListener);
        // Registered after layoutComponents because tabbedPane is created there; dispose removes
        // the same listener from the same tree.
        SwingUtils2.addKeyListenerRecursively(tabbedPane, keyHandler);
        SwingUtils2.findFocusableComponent(tabbedPane);
        setResizable(false);
    }

    @Override
    public void dispose() {
        if(canClose())
            return;
        // Teardown mirrors the constructor: the button bar listener, the preferences listener and
        // the key listener come off before settings.apply() runs and the popup itself is disposed.
        helpPanel.dispose();
        buttonBar.removeListener(getActionListener());
        buttonBar.dispose();
        removeSettingsListener(propertyListener);
        SwingUtils2.removeKeyListenerRecursively(tabbedPane, keyHandler);
        settings.apply();
        super.dispose();
    }

    /**
     * Puts the price and timestamp color groups side by side in one row of two equal cells with 5
     * px gaps.
     */
    private JPanel createColorRowsPanel() {
        JPanel jpanel = new JPanel();
        jpanel.setLayout(new GridLayout(1, 2, 5, 5));
        jpanel.add(createColorGroup("Prices Row Colors"));
        jpanel.add(createColorGroup("Timestamps Row Colors"));
        return jpanel;
    }

    /**
     * Builds one titled column of four color editors; the title also picks the branch, so only the
     * exact text Prices Row Colors gives the P_ properties and any other text gives the T_
     * properties.
     */
    private JPanel createColorGroup(String s) {
        JPanel jpanel = new JPanel();
        titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", s));
        titledBorder.setTitleFont(labelFont);
        jpanel.setBorder(titledBorder);
        jpanel.setLayout(new BoxLayout(jpanel, BoxLayout.Y_AXIS));
        PropertyContainer propertycontainer = settings.getPreferences();
        if(s.equals("Prices Row Colors")) {
            Property property1 = propertycontainer.getProperty("P_Background");
            // Glue on top pushes the rows down when the group is taller than its content, and each
            // row is followed by a 3 px gap.
            jpanel.add(Box.createVerticalGlue());
            jpanel.add(createLabeledRow("P_Background", property1.getOrCreateComponent()));
            jpanel.add(Box.createVerticalStrut(3));
            jpanel.add(createLabeledRow("P_Foreground", propertycontainer.getProperty("P_Foreground").getOrCreateComponent()));
            jpanel.add(Box.createVerticalStrut(3));
            jpanel.add(createLabeledRow("P_Lower Value", propertycontainer.getProperty("P_Lower Value").getOrCreateComponent()));
            jpanel.add(Box.createVerticalStrut(3));
            jpanel.add(createLabeledRow("P_Higher Value", propertycontainer.getProperty("P_Higher Value").getOrCreateComponent()));
            jpanel.add(Box.createVerticalStrut(3));
        } else {
            Property property = propertycontainer.getProperty("T_Background");
            jpanel.add(Box.createVerticalGlue());
            jpanel.add(createLabeledRow("T_Background", property.getOrCreateComponent()));
            jpanel.add(Box.createVerticalStrut(3));
            jpanel.add(createLabeledRow("T_Foreground", propertycontainer.getProperty("T_Foreground").getOrCreateComponent()));
            jpanel.add(Box.createVerticalStrut(3));
            jpanel.add(createLabeledRow("T_Lower Value", propertycontainer.getProperty("T_Lower Value").getOrCreateComponent()));
            jpanel.add(Box.createVerticalStrut(3));
            jpanel.add(createLabeledRow("T_Higher Value", propertycontainer.getProperty("T_Higher Value").getOrCreateComponent()));
            jpanel.add(Box.createVerticalStrut(3));
        }
        return jpanel;
    }

    /**
     * Gives the editor one fixed size so the controls of every row line up at the right edge: with
     * a W 8 px wide and a line height of 15, it is 6 × 8 + 30 = 78 by 15 + 6 = 21 pixels.
     */
    private JPanel createLabeledRow(String s, JComponent jcomponent) {
        int i = fontMetrics.charWidth('W') * 6 + 30;
        int j = fontMetrics.getHeight() + 6;
        Dimension dimension = new Dimension(i, j);
        jcomponent.setMinimumSize(dimension);
        jcomponent.setPreferredSize(dimension);
        jcomponent.setMaximumSize(dimension);
        JPanel jpanel = new JPanel();
        // the label key is the property name without its "P_"/"T_" prefix
        String s1 = s.substring(2);
        jpanel.setLayout(new BoxLayout(jpanel, BoxLayout.X_AXIS));
        JLabel jlabel = new JLabel();
        // s needs at least two characters or substring throws; since the prefix is cut off,
        // P_Background and T_Background show the same label text.
        jlabel.setText(Messages.getMessage("Properties", s1) + "  ");
        jlabel.setFont(labelFont);
        jpanel.add(jlabel);
        // Glue between label and editor pushes the editor to the right edge of the row.
        jpanel.add(Box.createHorizontalGlue());
        jpanel.add(jcomponent);
        return jpanel;
    }

    /**
     * Sizes like createLabeledRow, but measures labelFont afresh and takes the label text from the
     * caller; an empty string leaves out the label, its 10 px strut and the glue, so the component
     * stands alone.
     */
    private JComponent createLabeledComponent(JComponent jcomponent, String s) {
        AutoSizeLabel autosizelabel = null;
        if(!"".equals(s))
            autosizelabel = new AutoSizeLabel(s);
        FontMetrics fontmetrics = FallbackFont.getMetrics(labelFont);
        int i = fontmetrics.charWidth('W') * 6 + 30;
        int j = fontmetrics.getHeight() + 6;
        Dimension dimension = new Dimension(i, j);
        jcomponent.setFont(labelFont);
        jcomponent.setMinimumSize(dimension);
        jcomponent.setPreferredSize(dimension);
        jcomponent.setMaximumSize(dimension);
        JPanel jpanel = new JPanel();
        jpanel.setLayout(new BoxLayout(jpanel, BoxLayout.X_AXIS));
        if(!"".equals(s)) {
            jpanel.add(autosizelabel);
            jpanel.add(Box.createHorizontalStrut(10));
            jpanel.add(Box.createHorizontalGlue());
        }
        jpanel.add(jcomponent);
        return jpanel;
    }

    /**
     * Builds the second section: a Table group with the grid color and row insets editors, next to
     * a Font group holding the font editor, in two equal cells with a 5 px gap.
     */
    private JPanel createTableAndFontPanel() {
        ComponentPanel componentpanel = new ComponentPanel();
        componentpanel.setLayout(new GridLayout(1, 2, 5, 0));
        PropertyContainer propertycontainer = settings.getPreferences();
        ComponentPanel componentpanel1 = new ComponentPanel();
        titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Table"));
        titledBorder.setTitleFont(labelFont);
        componentpanel1.setBorder(titledBorder);
        Property property = propertycontainer.getProperty("T_Grid");
        componentpanel1.setLayout(new BoxLayout(componentpanel1, BoxLayout.Y_AXIS));
        componentpanel1.add(createLabeledRow("T_Grid", property.getOrCreateComponent()));
        componentpanel1.add(createLabeledComponent(propertycontainer.getProperty("Row Insets").getOrCreateComponent(), Messages.getMessage("Properties", "id_insets")));
        componentpanel.add(componentpanel1);
        ComponentPanel componentpanel2 = new ComponentPanel();
        titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Font"));
        titledBorder.setTitleFont(labelFont);
        componentpanel2.setBorder(titledBorder);
        Property property1 = propertycontainer.getProperty("Font");
        componentpanel2.setLayout(new BoxLayout(componentpanel2, BoxLayout.Y_AXIS));
        componentpanel2.add(Box.createVerticalStrut(5));
        componentpanel2.add(createRowPanel(property1.getOrCreateComponent()));
        componentpanel.add(componentpanel2);
        return componentpanel;
    }

    /**
     * Same fixed sizing as the labeled rows, but with no label and glue after the component, so it
     * sits at the left edge.
     */
    private JPanel createRowPanel(JComponent component) {
        int i = fontMetrics.charWidth('W') * 6 + 30;
        int j = fontMetrics.getHeight() + 6;
        Dimension dimension = new Dimension(i, j);
        component.setMinimumSize(dimension);
        component.setPreferredSize(dimension);
        component.setMaximumSize(dimension);
        component.setFont(labelFont);
        JPanel jpanel = new JPanel();
        jpanel.setLayout(new BoxLayout(jpanel, BoxLayout.X_AXIS));
        jpanel.add(component);
        jpanel.add(Box.createHorizontalGlue());
        return jpanel;
    }

    /**
     * The preview model starts with its own clone; it only follows the edited settings once
     * refreshFromSettings hands them over.
     */
    private Component createPreviewPanel() {
        previewTableModel = new PreviewTableModel();
        previewTableModel.setSnapshot((SnapshotSettings)settings.clone());
        // the preview shows only a few sample columns
        Vector vector = new Vector();
        Vector vector1 = previewTableModel.getSnapshot().defaultColumns();
        // Keeps only the keys named AK, BD, LS, LW or HG, in the order defaultColumns gives them;
        // this subset becomes both the clone's displayed columns and the model's columns.
        for(Enumeration enumeration = vector1.elements(); enumeration.hasMoreElements();) {
            SnapshotKey snapshotkey = (SnapshotKey)enumeration.nextElement();
            String s = snapshotkey.getName();
            if(s.equals("AK") || s.equals("BD") || s.equals("LS") || s.equals("LW") || s.equals("HG"))
                vector.addElement(snapshotkey);
        }

        previewTableModel.getSnapshot().setDisplayedColumns(vector);
        previewTableModel.setColumns(vector);
        if(parentFrame != null)
            previewTableModel.setPriceSource(parentFrame);
        previewTable = new PreviewTable(previewTableModel);
        previewTable.setAutoCreateColumnsFromModel(false);
        previewTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        previewTable.setRowSelectionAllowed(false);
        previewTable.fitToContents();
        // Uses the table's preferred height, unless the sample font is larger than the label font;
        // then the height comes from SwingUtils2.linearScale over 30 to 200 with the label font
        // size, rounded.
        int i = previewTable.getPreferredTableHeight();
        if(previewTableModel.getSnapshot().getFont().getSize() > labelFont.getSize())
            i = (int)Math.round(SwingUtils2.linearScale(30D, 200D, labelFont.getSize()));
        JScrollPane jscrollpane = new JScrollPane(previewTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        jscrollpane.setBorder(BorderFactory.createLoweredBevelBorder());
        // Equal minimum, maximum and preferred heights keep the preview at exactly i pixels tall.
        jscrollpane.setMinimumSize(new Dimension(-1, i));
        jscrollpane.setMaximumSize(new Dimension(-1, i));
        jscrollpane.setPreferredSize(new Dimension(-1, i));
        TitledBorder titledborder = BorderFactory.createTitledBorder(Messages.getMessage("General", "Preview"));
        titledborder.setTitleFont(labelFont);
        JPanel jpanel = new JPanel();
        jpanel.setBorder(titledborder);
        jpanel.setLayout(new BorderLayout());
        jpanel.add(jscrollpane);
        return jpanel;
    }

    /**
     * SpringLayout stacks the three sections in one column: colors at (5,5), then table and font,
     * then the preview. Each sits 5 px below the south edge of the one above, and all are as wide
     * as the colors panel.
     */
    private void layoutComponents() {
        settingsPanel = new JPanel();
        SpringLayout springlayout = new SpringLayout();
        settingsPanel.setLayout(springlayout);
        JPanel jpanel = createColorRowsPanel();
        JPanel jpanel1 = createTableAndFontPanel();
        Component component = createPreviewPanel();
        settingsPanel.add(jpanel);
        settingsPanel.add(jpanel1);
        settingsPanel.add(component);
        javax.swing.Spring spring = Spring.constant(5);
        javax.swing.Spring spring1 = Spring.constant(5);
        javax.swing.SpringLayout.Constraints constraints = springlayout.getConstraints(jpanel);
        constraints.setX(spring);
        constraints.setY(spring1);
        // The container's east edge sits 5 px past the colors panel, so its width follows that
        // panel.
        springlayout.putConstraint("East", settingsPanel, 5, "East", jpanel);
        SpringLayout.Constraints constraints2 = springlayout.getConstraints(jpanel1);
        constraints2.setX(spring);
        constraints2.setY(Spring.sum(spring1, constraints.getConstraint("South")));
        constraints2.setWidth(constraints.getWidth());
        SpringLayout.Constraints constraints3 = springlayout.getConstraints(component);
        constraints3.setWidth(constraints.getWidth());
        constraints3.setX(spring);
        constraints3.setY(Spring.sum(spring1, constraints2.getConstraint("South")));
        // The bottom edge 13 px below the preview gives the container a preferred height for its
        // scroll pane.
        springlayout.putConstraint("South", settingsPanel, 13, "South", component);
        int i = fontMetrics.charWidth('W') * 10 + 30;
        // Columns tab: the dual list starts from the clone's displayed and hidden columns, with a
        // width of W × 10 + 30 and a height of 250; collectSettings reads both lists back.
        previewPanel = new DualListPanel(settings.getDisplayedColumns(), settings.getHiddenColumns(), i, 250);
        previewPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 21, 0));
        JScrollPane jscrollpane = new JScrollPane(settingsPanel);
        setScrollSpeed(jscrollpane);
        JScrollPane jscrollpane1 = new JScrollPane(previewPanel);
        setScrollSpeed(jscrollpane1);
        tabbedPane = new CloseAndMaxTabbedPane(1);
        // Placement 1 is SwingConstants.TOP.
        tabbedPane.setTabPlacement(1);
        tabbedPane.setScrollButtonsVisible(false);
        tabbedPane.setFont(labelFont);
        tabbedPane.addTab(Messages.getMessage("Properties", "Look"), jscrollpane);
        tabbedPane.addTab(Messages.getMessage("Properties", "Columns"), jscrollpane1);
        setLayout(new BorderLayout());
        add(tabbedPane, "Center");
        add(helpPanel, "South");
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    /**
     * All five buttons get one size: the widest of four measured labels plus 25, and the line
     * height plus 10. For example, labels of 40, 70, 95 and 45 px give a width of 120. The Themes
     * button gets the same size, though its label is not measured.
     */
    private FramePrefsPane createButtonBar() {
        FramePrefsPane oscpanel = FramePrefsPane.createBuilder().withApply().withDefaultForNew().withApplyToAll().withCancel().withTheme("Snapshot").build();
        oscpanel.addListener(getActionListener());
        // all buttons share the width of the widest label
        int i = fontMetrics.stringWidth(Messages.getMessage("Properties", "Apply"));
        i = Math.max(i, fontMetrics.stringWidth(Messages.getMessage("Properties", "Apply to All")));
        i = Math.max(i, fontMetrics.stringWidth(Messages.getMessage("Properties", "Default for New")));
        i = Math.max(i, fontMetrics.stringWidth(Messages.getMessage("Properties", "Cancel"))) + 25;
        int j = fontMetrics.getHeight() + 10;
        oscpanel.setControlSize("Apply", i, j);
        oscpanel.setControlSize("Default for New", i, j);
        oscpanel.setControlSize("Apply to All", i, j);
        oscpanel.setControlSize("Cancel", i, j);
        oscpanel.setControlSize("Themes", i, j);
        return oscpanel;
    }

    /**
     * The SettingsChangeListener passed in by the constructor is removed again through
     * removeSettingsListener in dispose.
     */
    private void addSettingsListener(PropertyListener propertylistener) {
        settings.getPreferences().addChangeListener(propertylistener);
    }

    private void removeSettingsListener(PropertyListener propertylistener) {
        settings.getPreferences().removeChangeListener(propertylistener);
    }

    /**
     * After the first call the preview model holds the live settings object instead of its first
     * clone, so later edits show up directly; updateUI refreshes the look of the settings
     * controls.
     */
    final synchronized void refreshFromSettings() {
        previewTableModel.setSnapshot(settings);
        previewTable.fitToContents();
        previewTable.repaint();
        settingsPanel.updateUI();
    }

    /**
     * Lets the opener tell Apply apart from other ways of closing; see onCommand for when it is
     * set.
     */
    public boolean isApplied() {
        return applyPressed;
    }

    public void saveAsDefault() {
        collectSettings().saveDefaults();
    }

    /**
     * Writes the dual list's column lists and the font size change into the edited settings, then
     * returns a clone so later edits do not reach the caller's copy. For example, original size 12
     * and edited size 14 pass a delta of 2, together with the original font, to changeFontSize.
     * The edited settings keep these changes after the call.
     */
    public SnapshotSettings collectSettings() {
        settings.setDisplayedColumns(previewPanel.getDisplayedItems());
        settings.setHiddenColumns(previewPanel.getAvailableItems());
        int i = settings.getFont().getSize() - originalFont.getSize();
        settings.changeFontSize(i, originalFont);
        return (SnapshotSettings)settings.clone();
    }

    @Override
    public void onCommand(String s) {
        // Reset on every command, so only Apply and Apply to All leave it true.
        applyPressed = s.equals("Apply");
        if(s.equals("Apply")) {
            requestClose();
        } else
        if(s.equals("Default for New")) {
            // Saving as default needs a confirmation; a declined dialog saves nothing, and the
            // dialog is disposed either way.
            ConfirmationDialog confirmationdialog = new ConfirmationDialog(Messages.getMessage("General", "id_save_settings_as_default"));
            confirmationdialog.showPopupTitled(this, Messages.getMessage("General", "Acknowledge"), true);
            if(confirmationdialog.wasConfirmed())
                saveAsDefault();
            confirmationdialog.dispose();
        } else
        if(s.equals("Apply to All")) {
            applyPressed = s.equals("Apply to All");
            ConfirmationDialog confirmationdialog1 = new ConfirmationDialog(Messages.getMessage("General", "id_apply_settings_existing_frames"));
            confirmationdialog1.showPopupTitled(this, Messages.getMessage("General", "Acknowledge"), true);
            // On confirmation collectSettings updates the edited settings in place and its
            // returned clone is dropped; applyToOpenFrames then hands that same edited object to
            // the panes.
            if(confirmationdialog1.wasConfirmed()) {
                requestClose();
                collectSettings();
                refreshFromSettings();
                applyToOpenFrames();
            }
            confirmationdialog1.dispose();
        } else
        if(s.equals("Cancel"))
            requestClose();
        else
        if(s.equals("Themes"))
            showThemeChooser();
        else
            super.onCommand(s);
    }

    /**
     * Opens the theme chooser with the current price background; a non-null result is cast to
     * SnapshotTheme and its colors are written into the edited preferences, while null changes
     * nothing.
     */
    private void showThemeChooser() {
        ThemesManager thememanager = ThemesManager.getInstance();
        PropertyContainer propertycontainer = settings.getPreferences();
        ModuleConfig moduleconfig = thememanager.showThemeChooser(this, "Snapshot", (Color)propertycontainer.getProperty("P_Background").getValue());
        if(moduleconfig != null) {
            SnapshotTheme snapshotthemeconfig = (SnapshotTheme)moduleconfig;
            snapshotthemeconfig.saveTo(propertycontainer);
        }
    }

    /**
     * Walks all workspace panes, and for each SnapshotPane hands over the same edited settings
     * object, turns its auto save off and rebuilds its content; panes of other types are skipped.
     */
    private void applyToOpenFrames() {
        ObjectListView dynamicviewlist = CVSModulesFactory.getInstance().getWorkspaceInfo();
        for(int i = 0; i < dynamicviewlist.size(); i++) {
            AbstractContentPane abstractcontentpane = (AbstractContentPane)dynamicviewlist.get(i);
            if(abstractcontentpane instanceof SnapshotPane) {
                SnapshotPane snapshotpane = (SnapshotPane)abstractcontentpane;
                snapshotpane.setSettings(settings);
                snapshotpane.setAutoSave(false);
                snapshotpane.setupContent();
            }
        }

    }

    // derives the foreground, change and grid colors from a new background color
    final void updateDerivedColors(Property property) {
        // For either background, the foreground comes from ColorUtils.getAdjustedColor. Higher
        // values get green and lower values get red, unless pickColor finds that color too similar
        // to the new background. The grid color is computed from both backgrounds, price one
        // first. Any other property name changes nothing.
        boolean flag = true;
        Color color = Color.RED;
        Color color1 = Color.GREEN;
        PropertyContainer propertycontainer = settings.getPreferences();
        if(property.getName().equals("P_Background")) {
            Color color2 = (Color)property.getValue();
            Color color5 = ColorUtils.getAdjustedColor(color2, null, flag);
            Color color7 = pickColor(color2, color1);
            Color color10 = pickColor(color2, color);
            // The grid depends on both backgrounds, so the other one is read from the container.
            Color color11 = (Color)propertycontainer.getProperty("T_Background").getValue();
            Color color13 = ThemeColors.computeGridColorAgainst(color2, color11);
            propertycontainer.getProperty("P_Foreground").setValue(color5);
            propertycontainer.getProperty("P_Higher Value").setValue(color7);
            propertycontainer.getProperty("P_Lower Value").setValue(color10);
            propertycontainer.getProperty("T_Grid").setValue(color13);
        } else
        if(property.getName().equals("T_Background")) {
            Color color3 = (Color)property.getValue();
            Color color6 = ColorUtils.getAdjustedColor(color3, null, flag);
            Color color8 = pickColor(color3, color1);
            Color color12 = pickColor(color3, color);
            Color color14 = (Color)propertycontainer.getProperty("P_Background").getValue();
            Color color15 = ThemeColors.computeGridColorAgainst(color14, color3);
            propertycontainer.getProperty("T_Foreground").setValue(color6);
            propertycontainer.getProperty("T_Higher Value").setValue(color8);
            propertycontainer.getProperty("T_Lower Value").setValue(color12);
            propertycontainer.getProperty("T_Grid").setValue(color15);
        }
    }

    /**
     * Attaches one PropertyAdapter to every property; any failure goes to ErrorReporter instead of
     * being thrown, so showing the panel goes on.
     */
    private void registerPropertyListener() {
        propertyAdapter = new PropertyAdapter(this);
        try {
            attachListeners(settings.getPreferences(), propertyAdapter);
        }
        catch(Throwable throwable) {
            ErrorReporter.report(throwable, getClass(), "register properties adapter");
        }
    }

    /**
     * Does nothing when no adapter is registered, and clears the field even if detaching failed,
     * so a second call is a no-op.
     */
    private void unregisterPropertyListener() {
        if(propertyAdapter == null)
            return;
        try {
            detachListeners(settings.getPreferences(), propertyAdapter);
        }
        catch(Throwable throwable) {
            ErrorReporter.report(throwable, getClass(), "unregister properties adapter");
        }
        propertyAdapter = null;
    }

    /**
     * Names that have no property behind them are skipped.
     */
    private void attachListeners(PropertyContainer propertycontainer, PropertyAdapter propertyadapter) {
        for(Enumeration enumeration = propertycontainer.propertyNames(); enumeration.hasMoreElements();) {
            String s = ((String)enumeration.nextElement()).toString();
            Property property = propertycontainer.getProperty(s);
            if(property != null)
                property.addChangeListener(propertyadapter);
        }

    }

    private void detachListeners(PropertyContainer propertycontainer, PropertyAdapter propertyadapter) {
        if(propertycontainer == null || propertyadapter == null)
            return;
        for(Enumeration enumeration = propertycontainer.propertyNames(); enumeration.hasMoreElements();) {
            String s = ((String)enumeration.nextElement()).toString();
            Property property = propertycontainer.getProperty(s);
            if(property != null)
                property.removeChangeListener(propertyadapter);
        }

    }

    /**
     * Sets 20 px per scroll unit on both bars; a null pane is ignored.
     */
    private void setScrollSpeed(JScrollPane jscrollpane) {
        if(jscrollpane != null) {
            jscrollpane.getVerticalScrollBar().setUnitIncrement(20);
            jscrollpane.getHorizontalScrollBar().setUnitIncrement(20);
        }
    }

    /**
     * Listeners go on before the superclass shows the popup and fitToScreen sizes it; beforeHide
     * takes them off, which keeps the pair balanced across repeated show and hide.
     */
    @Override
    protected void beforeShow() {
        registerPropertyListener();
        super.beforeShow();
        super.fitToScreen();
    }

    @Override
    protected void beforeHide() {
        unregisterPropertyListener();
        super.beforeHide();
    }

    // keeps the wanted color unless it is too close to the background
    private Color pickColor(Color color, Color color1) {
        // Similarity is judged by ColorUtils.isTooSimilar; on a match, the replacement comes from
        // ColorUtil.getContrastColor with both colors.
        if(ColorUtils.isTooSimilar(color, color1))
            return ColorUtil.getContrastColor(color, color1);
        else
            return color1;
    }
}
