/*
 * Popup editor for a table's look and columns. It works on a clone of the caller's settings, so
 * the caller's object is untouched until the caller reads getSettings and isApplied. The
 * constructor builds a Look tab of color, grid, inset, font and rejected-color editors, a Columns
 * tab around a column chooser, and a button bar whose commands reach onCommand, as Enter and
 * Escape also do through the key handler. Property observers are attached in beforeShow and
 * removed in beforeHide, so changes are observed only while the popup is shown.
 */
package CVS.rfq.table;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.shapes.TitledBorder3;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.ComponentsV2.model.SortPanel;
import CVS.ComponentsV2.model.ManagedColumnModel;
import CVS.ComponentsV2.model.TableSettings;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.themes.ColorUtils;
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
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class UdsPropertiesPanel extends PopupContent {
    /**
     * Working copy cloned in the constructor; the editors built from its column model write into
     * this copy.
     */
    private UdsSettings settings;
    private SettingsListener settingsListener;
    private LabeledControlPanel moduleHeader;
    private FramePrefsPane strategyBar;
    private CloseAndMaxTabbedPane tabs;
    /**
     * Set by registerObserver and cleared by unregisterObserver; null means no observer is
     * attached.
     */
    private ColumnDef observer;
    /**
     * onCommand copies this swatch's color into the settings, so applyColorChange updates the
     * swatch along with the settings to keep the two in step.
     */
    private ColorSwatch gridColorChooser;
    private JComponent rejectedColorField;
    private EnterEscKeyHandler keyHandler;
    private FontMetrics fontMetrics;
    /**
     * Set only by Apply. Every command updates the working copy, so this flag is what tells Apply
     * apart from Cancel.
     */
    private boolean applied;
    private SortPanel columnsTable;

    public UdsPropertiesPanel(UdsSettings settings2, SettingsListener listener, ManagedColumnModel columnSettings) {
        this.settingsListener = listener;
        this.settings = (UdsSettings) settings2.clone();
        this.fontMetrics = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        setLayout(new BorderLayout());
        // The chooser is about 15 wide characters plus 25 pixels wide: with a 10-pixel 'W' it is
        // 175 wide and a fixed 250 high.
        int width = (15 * this.fontMetrics.charWidth('W')) + 25;
        // Seeded from the caller's column model; onCommand copies the chooser's current column
        // list into the working copy.
        this.columnsTable = new SortPanel(columnSettings, settings2.getColumnModel(), width, 250);
        this.keyHandler = new EnterEscKeyHandler(this);
        this.strategyBar = createStrategyBar();
        this.moduleHeader = new LabeledControlPanel(this.strategyBar, "CVS.Modules.UDSModule", 0);
        buildLayout();
        // This must run after buildLayout, which is what creates tabs; earlier, tabs would still
        // be null.
        SwingUtils2.addKeyListenerRecursively(this.tabs, this.keyHandler);
    }

    public UdsSettings getSettings() {
        return this.settings;
    }

    /**
     * Tears down only when canClose returns false. It removes the key listener and the bar's
     * action listener before destroying their owners, then releases the column chooser and the
     * working copy.
     */
    @Override
    public void destroy() {
        if (!canClose()) {
            SwingUtils2.removeKeyListenerRecursively(this.tabs, this.keyHandler);
            this.moduleHeader.destroy();
            this.strategyBar.removeListener(getActionListener());
            this.strategyBar.destroy();
            this.columnsTable.release();
            this.settings.release();
            this.settingsListener = null;
            super.destroy();
        }
    }

    /**
     * Fills a 2 by 2 grid row by row: odd-row colors top left, even-row colors top right, table
     * and font settings stacked bottom left, rejected-strategy color bottom right. That grid goes
     * into a scrolling Look tab, the column chooser into a scrolling Columns tab, and the tabs sit
     * above the button header.
     */
    private void buildLayout() {
        Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayout(2, 2));
        ComponentPanel oddColorsTitledPanel = new ComponentPanel();
        oddColorsTitledPanel.setBorder(new TitledBorder3(Messages.getMessage("Properties", "Odd rows colors")));
        oddColorsTitledPanel.setLayout(new GridLayout(2, 1, 2, 2));
        oddColorsTitledPanel.add(createColorRow("odd background", Messages.getMessage("Properties", "Background")));
        oddColorsTitledPanel.add(createColorRow("odd foreground", Messages.getMessage("Properties", "Foreground")));
        mainPanel.add(oddColorsTitledPanel);
        ComponentPanel evanColorsTitledPanel = new ComponentPanel();
        evanColorsTitledPanel.setBorder(new TitledBorder3(Messages.getMessage("Properties", "Even rows colors")));
        evanColorsTitledPanel.setLayout(new GridLayout(2, 1, 2, 2));
        evanColorsTitledPanel.add(createColorRow("even background", Messages.getMessage("Properties", "Background")));
        evanColorsTitledPanel.add(createColorRow("evan foreground", Messages.getMessage("Properties", "Foreground")));
        mainPanel.add(evanColorsTitledPanel);
        ComponentPanel tableTitledPanel = new ComponentPanel();
        tableTitledPanel.setBorder(new TitledBorder3(Messages.getMessage("Properties", "Table")));
        tableTitledPanel.setLayout(new GridLayout(2, 1, 2, 2));
        tableTitledPanel.add(createGridRow(Messages.getMessage("Properties", "Grid")));
        // The insets editor comes from the row-insets property itself, not from the column model.
        tableTitledPanel.add(wrapWithLabel(this.settings.getRowInsets().getOrCreateComponent(), Messages.getMessage("Properties", "id_insets")));
        ComponentPanel fontTitledPanel = new ComponentPanel();
        fontTitledPanel.setBorder(new TitledBorder3(Messages.getMessage("Properties", "Font")));
        fontTitledPanel.setLayout(new GridLayout(1, 1));
        fontTitledPanel.add(createColorPairRow("font size", "Bold"));
        ComponentPanel tableAndFontPanel = new ComponentPanel();
        tableAndFontPanel.setLayout(new GridLayout(2, 1));
        tableAndFontPanel.add(tableTitledPanel);
        tableAndFontPanel.add(fontTitledPanel);
        mainPanel.add(tableAndFontPanel);
        ComponentPanel rejectedTitledPanel = new ComponentPanel();
        rejectedTitledPanel.setBorder(new TitledBorder3(Messages.getMessage("Properties", "Rejected Strategy Color")));
        rejectedTitledPanel.setLayout(new GridLayout(2, 1));
        rejectedTitledPanel.add(createCheckRow("Use default color"));
        // Kept in a field so applyColorChange can enable or disable it when the default-color flag
        // changes.
        this.rejectedColorField = this.settings.getColumnModel().getSettingEditor("rejected strategy color");
        // Starts disabled when the stored flag says to use the default color.
        this.rejectedColorField.setEnabled(!((Boolean) this.settings.getColumnModel().getSetting("Use default color")).booleanValue());
        // The standard editor size is 6 wide characters plus 40, by font height plus 6; a 10-pixel
        // 'W' and a 15-pixel font give 100 by 21. Maximum equals preferred, so the box layout does
        // not stretch the field.
        Dimension dim = new Dimension((6 * this.fontMetrics.charWidth('W')) + 40, this.fontMetrics.getHeight() + 6);
        this.rejectedColorField.setPreferredSize(dim);
        this.rejectedColorField.setMaximumSize(dim);
        JLabel fgLabel = new JLabel(Messages.getMessage("Properties", "Foreground"));
        fgLabel.setFont(defaultFont);
        JPanel fgColorPanel = new JPanel();
        fgColorPanel.setLayout(new BoxLayout(fgColorPanel, BoxLayout.X_AXIS));
        fgColorPanel.add(Box.createHorizontalStrut(5));
        fgColorPanel.add(fgLabel);
        fgColorPanel.add(Box.createHorizontalStrut(10));
        fgColorPanel.add(Box.createHorizontalGlue());
        fgColorPanel.add(this.rejectedColorField);
        fgColorPanel.add(Box.createHorizontalStrut(5));
        rejectedTitledPanel.add(fgColorPanel);
        mainPanel.add(rejectedTitledPanel);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JScrollPane lookTab = new JScrollPane(mainPanel);
        setFastScroll(lookTab);
        JPanel columnsTabPanel = new JPanel();
        columnsTabPanel.setBorder(BorderFactory.createEmptyBorder(0, 2, 10, 6));
        columnsTabPanel.setLayout(new BorderLayout());
        columnsTabPanel.add(this.columnsTable, BorderLayout.CENTER);
        JScrollPane columnsTab = new JScrollPane(columnsTabPanel);
        setFastScroll(columnsTab);
        JPanel propertiesPanel = new JPanel();
        this.tabs = new CloseAndMaxTabbedPane(true, 1);
        this.tabs.setScrollButtonsVisible(false);
        this.tabs.setFont(defaultFont);
        this.tabs.addTab(" " + Messages.getMessage("Properties", "Look") + " ", lookTab);
        this.tabs.addTab(" " + Messages.getMessage("Properties", "Columns") + " ", columnsTab);
        SwingUtils2.findFocusableComponent(this.tabs);
        propertiesPanel.setLayout(new BoxLayout(propertiesPanel, BoxLayout.Y_AXIS));
        propertiesPanel.add(this.tabs);
        propertiesPanel.add(Box.createVerticalStrut(5));
        propertiesPanel.add(this.moduleHeader);
        propertiesPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setLayout(new BorderLayout());
        add(propertiesPanel);
    }

    /**
     * Builds the apply, default-for-new, theme and cancel bar and registers this panel's action
     * listener, which destroy later removes. The four buttons share one size: 25 plus the widest
     * of the Apply, Default for New and Cancel labels, by font height plus 10. Label widths of 30,
     * 90 and 40 give 115.
     */
    private FramePrefsPane createStrategyBar() {
        FramePrefsPane pane = FramePrefsPane.createBuilder().withApply().withDefaultForNew().withTheme("User Defined Strategies").withCancel().build();
        pane.addListener(getActionListener());
        int buttonWidth = 25 + Math.max(this.fontMetrics.stringWidth(Messages.getMessage("Properties", "Apply")), Math.max(this.fontMetrics.stringWidth(Messages.getMessage("Properties", "Default for New")), this.fontMetrics.stringWidth(Messages.getMessage("Properties", "Cancel"))));
        int buttonHeight = this.fontMetrics.getHeight() + 10;
        pane.addButton("Apply", buttonWidth, buttonHeight);
        pane.addButton("Default for New", buttonWidth, buttonHeight);
        pane.addButton("Cancel", buttonWidth, buttonHeight);
        pane.addButton("Themes", buttonWidth, buttonHeight);
        return pane;
    }

    /**
     * Looks up the editor in the working column model by property name and labels it; the result
     * is null whenever wrapWithLabel returns null.
     */
    private JComponent createColorRow(String propertyName, String label) {
        return wrapWithLabel(this.settings.getColumnModel().getSettingEditor(propertyName), label);
    }

    /**
     * Returns null for a null editor, or when setup throws, after reporting the error. Otherwise
     * it pins the editor to the standard size (minimum, preferred and maximum alike) and places it
     * after the label. Glue between label and editor pushes the editor to the right edge, inside
     * 5-pixel margins.
     */
    private JComponent wrapWithLabel(JComponent editorComponent, String labelText) {
        if (editorComponent == null) {
            return null;
        }
        try {
            int width = (6 * this.fontMetrics.charWidth('W')) + 40;
            int height = this.fontMetrics.getHeight() + 6;
            Dimension editorDim = new Dimension(width, height);
            editorComponent.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            editorComponent.setMinimumSize(editorDim);
            editorComponent.setPreferredSize(editorDim);
            editorComponent.setMaximumSize(editorDim);
            AutoSizeLabel label = new AutoSizeLabel(labelText);
            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
            panel.add(Box.createHorizontalStrut(5));
            panel.add(label);
            panel.add(Box.createHorizontalStrut(10));
            panel.add(Box.createHorizontalGlue());
            panel.add(editorComponent);
            panel.add(Box.createHorizontalStrut(5));
            return panel;
        } catch (Exception e) {
            ErrorReporter.report(e, getClass());
            return null;
        }
    }

    /**
     * Places a setting's editor left-aligned in a row. A checkbox gets the translated label and a
     * width of 25 plus that label's width. Any other editor is sized from the property name
     * instead: a 100-pixel name gives 125.
     */
    private JComponent createCheckRow(String property) {
        int width = 25 + this.fontMetrics.stringWidth(property);
        int height = this.fontMetrics.getHeight() + 6;
        Dimension dim = new Dimension(width, height);
        JComponent editorComponent = this.settings.getColumnModel().getSettingEditor(property);
        editorComponent.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        if (editorComponent instanceof JCheckBox) {
            JCheckBox chkbx = (JCheckBox) editorComponent;
            chkbx.setText(Messages.getMessage("Properties", "Use Default Color"));
            Dimension dim2 = new Dimension(25 + this.fontMetrics.stringWidth(chkbx.getText()), height);
            chkbx.setMinimumSize(dim2);
            chkbx.setPreferredSize(dim2);
            chkbx.setMaximumSize(dim2);
        } else {
            editorComponent.setMinimumSize(dim);
            editorComponent.setPreferredSize(dim);
            editorComponent.setMaximumSize(dim);
        }
        JPanel wrapper = new JPanel();
        wrapper.setLayout(new BoxLayout(wrapper, BoxLayout.X_AXIS));
        wrapper.add(editorComponent);
        wrapper.add(Box.createHorizontalGlue());
        return wrapper;
    }

    /**
     * Creates a new swatch from the working copy's grid color and stores it in gridColorChooser,
     * where onCommand and applyColorChange read and write it.
     */
    private JComponent createGridRow(String label) {
        int width = (6 * this.fontMetrics.charWidth('W')) + 40;
        int height = this.fontMetrics.getHeight() + 6;
        Dimension dim = new Dimension(width, height);
        AutoSizeLabel autoSizeLabel = new AutoSizeLabel(label);
        this.gridColorChooser = new ColorSwatch(label, this.settings.getGridColor());
        this.gridColorChooser.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        this.gridColorChooser.setMinimumSize(dim);
        this.gridColorChooser.setPreferredSize(dim);
        this.gridColorChooser.setMaximumSize(dim);
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(Box.createHorizontalStrut(5));
        panel.add(autoSizeLabel);
        panel.add(Box.createHorizontalStrut(10));
        panel.add(Box.createHorizontalGlue());
        panel.add(this.gridColorChooser);
        panel.add(Box.createHorizontalStrut(5));
        return panel;
    }

    /**
     * Places two editors from the working column model side by side, left-aligned, each pinned to
     * the standard editor size.
     */
    private JComponent createColorPairRow(String property1, String property2) {
        int width = (6 * this.fontMetrics.charWidth('W')) + 40;
        int height = this.fontMetrics.getHeight() + 6;
        Dimension dim = new Dimension(width, height);
        JComponent editorComponent1 = this.settings.getColumnModel().getSettingEditor(property1);
        editorComponent1.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        editorComponent1.setMinimumSize(dim);
        editorComponent1.setPreferredSize(dim);
        editorComponent1.setMaximumSize(dim);
        JComponent editorComponent2 = this.settings.getColumnModel().getSettingEditor(property2);
        editorComponent2.setMinimumSize(dim);
        editorComponent2.setPreferredSize(dim);
        editorComponent2.setMaximumSize(dim);
        ComponentPanel panel = new ComponentPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(Box.createHorizontalStrut(5));
        panel.add(editorComponent1);
        panel.add(Box.createHorizontalStrut(5));
        panel.add(editorComponent2);
        panel.add(Box.createHorizontalGlue());
        return panel;
    }

    /**
     * Every command first copies the chooser's column list and the swatch's grid color into the
     * working copy, so even Cancel leaves those edits there. Default for New asks for
     * confirmation; on yes it passes the working copy itself, not a copy, to the listener, and the
     * popup stays open either way. Unknown commands go to the superclass.
     */
    @Override
    protected void onCommand(String command) {
        this.settings.setColumns(this.columnsTable.getOptions().getColumns().getView());
        this.settings.setGridColor(this.gridColorChooser.getColor());
        if (command.equals("Apply")) {
            this.applied = true;
            requestClose();
        } else if (command.equals("Default for New")) {
            ConfirmationDialog dialog = new ConfirmationDialog(Messages.getMessage("General", "id_save_settings_as_default"));
            dialog.showPopupTitled(this, Messages.getMessage("General", "Acknowledge"), true);
            if (dialog.wasConfirmed()) {
                this.settingsListener.onSettingsChanged(this.settings);
            }
            // The dialog is destroyed whether or not it was confirmed.
            dialog.destroy();
        } else if (command.equals("Cancel")) {
            requestClose();
        } else if (command.equals("Themes")) {
            openStrategies();
        } else {
            super.onCommand(command);
        }
    }

    /**
     * The theme chooser is given the current odd-row background. A null result leaves the working
     * copy as it is; otherwise the chosen theme writes its values into the copy.
     */
    private void openStrategies() {
        UdsTheme theme = (UdsTheme) ThemesManager.getInstance().showThemeChooser(this, "User Defined Strategies", this.settings.getColumnModel().getOddBackground());
        if (theme != null) {
            theme.saveTo(this.settings);
        }
    }

    /**
     * Keeps dependent colors readable after one property changes. A new odd background derives the
     * odd foreground, an even background, its foreground, and a grid color against both
     * backgrounds. A new even background derives only its foreground and a grid color against the
     * current odd background. The grid color goes to both the settings and the swatch, because
     * onCommand reads the swatch. The default-color flag enables the rejected-color field only
     * when the flag is false; other property names are ignored.
     */
    void applyColorChange(Property changedProperty) {
        boolean checkContrastVisibility = true;
        TableSettings tableSettings = this.settings.getColumnModel();
        if (changedProperty.getName().equals("odd background")) {
            Color oddBackground = (Color) changedProperty.getValue();
            Color oddForeground = ColorUtils.getAdjustedColor(oddBackground, null, checkContrastVisibility);
            Color evenBackground = ColorUtils.adjustForBackground(oddBackground);
            Color evenForeground = ColorUtils.getAdjustedColor(evenBackground, null, checkContrastVisibility);
            Color grid = ThemeColors.computeGridColorAgainst(oddBackground, evenBackground);
            tableSettings.setOddForeground(oddForeground);
            tableSettings.setEvenBackground(evenBackground);
            tableSettings.setEvenForeground(evenForeground);
            this.settings.setGridColor(grid);
            this.gridColorChooser.setColor(grid);
        } else if (changedProperty.getName().equals("even background")) {
            Color evenBackground2 = (Color) changedProperty.getValue();
            Color evenForeground2 = ColorUtils.getAdjustedColor(evenBackground2, null, checkContrastVisibility);
            Color grid2 = ThemeColors.computeGridColorAgainst(evenBackground2, tableSettings.getOddBackground());
            tableSettings.setEvenForeground(evenForeground2);
            this.settings.setGridColor(grid2);
            this.gridColorChooser.setColor(grid2);
        } else if (changedProperty.getName().equals("Use default color")) {
            boolean useDefaultColor = ((Boolean) changedProperty.getValue()).booleanValue();
            this.rejectedColorField.setEnabled(!useDefaultColor);
        }
    }

    /**
     * Creates a new observer and adds it to the row-insets property and to every property in the
     * column model's store. Both steps share one try, so if the insets step throws, the store is
     * left unobserved and the error is only reported.
     */
    private void registerObserver() {
        this.observer = new ColumnDef(this);
        PropertyContainer propertyContainer = this.settings.getColumnModel().getSettingsStore();
        try {
            this.settings.getRowInsets().addChangeListener(this.observer);
            attachObserver(propertyContainer, this.observer);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "register properties observer");
        }
    }

    /**
     * Does nothing when no observer is set. Otherwise it removes the observer from the places
     * registerObserver used, and clears the field even if removal threw.
     */
    private void unregisterObserver() {
        if (this.observer != null) {
            PropertyContainer propertyContainer = this.settings.getColumnModel().getSettingsStore();
            try {
                this.settings.getRowInsets().removeChangeListener(this.observer);
                detachObserver(propertyContainer, this.observer);
            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(), "unregister properties observer");
            }
            this.observer = null;
        }
    }

    /**
     * Walks every property name in the container and skips names that resolve to no property.
     */
    private void attachObserver(PropertyContainer pc, ColumnDef observer2) {
        Enumeration<?> en = pc.propertyNames();
        while (en.hasMoreElements()) {
            Property prop = pc.getProperty(en.nextElement().toString());
            if (prop != null) {
                prop.addChangeListener(observer2);
            }
        }
    }

    /**
     * A null container or null observer is a no-op; otherwise this reverses attachObserver.
     */
    private void detachObserver(PropertyContainer pc, ColumnDef observer2) {
        if (pc == null || observer2 == null) {
            return;
        }
        Enumeration<?> en = pc.propertyNames();
        while (en.hasMoreElements()) {
            Property prop = pc.getProperty(en.nextElement().toString());
            if (prop != null) {
                prop.removeChangeListener(observer2);
            }
        }
    }

    /**
     * Scrolls 20 pixels per unit step in both directions.
     */
    private void setFastScroll(JScrollPane scrollPane) {
        if (scrollPane != null) {
            scrollPane.getVerticalScrollBar().setUnitIncrement(20);
            scrollPane.getHorizontalScrollBar().setUnitIncrement(20);
        }
    }

    public boolean isApplied() {
        return this.applied;
    }

    /**
     * Registers the observers before the superclass step and the fit to screen. beforeHide removes
     * them, so a show followed by a hide leaves no observer attached.
     */
    @Override
    protected void beforeShow() {
        registerObserver();
        super.beforeShow();
        super.fitToScreen();
    }

    @Override
    protected void beforeHide() {
        unregisterObserver();
        super.beforeHide();
    }
}
