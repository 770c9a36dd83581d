/*
 * Builds and runs a popup for editing the RFQ module's settings, working on a copy made with
 * clone(). The constructor creates the button bar, the font editor and the tabs (Look, Columns and
 * an optional market-maker preview), then hooks Enter and Escape on every component under the
 * tabs. Buttons and keys both arrive at onCommand, which copies the column selection into the copy
 * and then applies, cancels, saves as default, applies to all or opens the theme chooser. While
 * the popup is shown, an observer listens to the copy's colour, grid and inset values; beforeShow
 * registers it and beforeHide removes it.
 */
package CVS.rfq;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.font.FontEditor;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.model.SortPanel;
import CVS.ComponentsV2.model.ManagedColumnModel;
import CVS.ComponentsV2.model.TableSettings;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.i18n.Messages;
import CVS.rfq2.MarketMakerPanel;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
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
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class RfqPropertiesPanel extends PopupContent {
    /**
     * Attached to the copy's properties between beforeShow and beforeHide; null at other times.
     */
    private AlgoIdRegistry propertiesObserver;
    private EnterEscapeListener keyListener;
    private Font font;
    private FontMetrics fontMetrics;
    private RfqModule settings;
    /**
     * Set only by the Apply command; Cancel leaves it false.
     */
    private boolean applied;
    private FramePrefsPane buttonBar;
    private LabeledControlPanel moduleBar;
    private SortPanel columnTable;
    private ManagedColumnModel dataSource;
    private MarketMakerPanel quoteTable;
    private CloseAndMaxTabbedPane tabs;
    private FontEditor colorPreview;
    private SettingsListener settingsListener;

    public RfqPropertiesPanel(RfqModule settings, SettingsListener settingsListener, ManagedColumnModel dataSource,
            boolean includePreview) {
        this.settingsListener = settingsListener;
        // All edits go to this clone, which getSettings returns.
        this.settings = (RfqModule) settings.clone();
        setLayout(new BorderLayout());
        this.dataSource = dataSource;
        // The preview is built from the settings passed in, not from the clone, and is null when
        // includePreview is false; buildUi, getSettings and destroy all check for that.
        this.quoteTable = includePreview ? new MarketMakerPanel(settings.getMmSettings()) : null;
        this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        this.fontMetrics = FallbackFont.getMetrics(this.font);
        this.keyListener = new EnterEscapeListener(this);
        // Needs fontMetrics, set just above, to size the buttons.
        this.buttonBar = buildButtons();
        this.moduleBar = new LabeledControlPanel(buttonBar, "CVS.Modules.EPXModule", 0);
        this.colorPreview = FontUtils.createEditor(this.settings.getTableSettingsView(), true);
        buildUi();
        // Runs after buildUi because that is where tabs is created; the listener goes on each
        // component under the tabs so Enter and Escape work wherever the focus is.
        SwingUtils2.addKeyListenerRecursively(tabs, keyListener);
    }

    public RfqModule getSettings() {
        // Copies the preview's current settings into the clone first, so edits made on the preview
        // tab are included.
        if (quoteTable != null)
            settings.getMmSettings().setSettings(quoteTable.getSettings());

        return settings;
    }

    public boolean isApplied() {
        return applied;
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        // Listeners are removed before the components they are attached to are destroyed.
        SwingUtils2.removeKeyListenerRecursively(tabs, keyListener);
        moduleBar.destroy();
        buttonBar.removeListener(getActionListener());
        buttonBar.destroy();
        columnTable.release();

        if (quoteTable != null)
            quoteTable.destroy();

        colorPreview.destroy();
        settings.release();
        settingsListener = null;
        super.destroy();
    }

    private void buildUi() {
        // Size of the column picker: 15 'W' widths plus 25 pixels wide and 250 high; a 10-pixel
        // 'W' gives 175 by 250.
        int widthInPixels = fontMetrics.charWidth('W') * 15 + 25;
        int heightInPixels = 250;
        this.columnTable = new SortPanel(dataSource, settings.getColumnModel(), widthInPixels, heightInPixels);

        JPanel lookTab = new JPanel();
        lookTab.setLayout(new BoxLayout(lookTab, BoxLayout.Y_AXIS));
        JPanel columsPane = new JPanel();
        columsPane.setLayout(new BoxLayout(columsPane, BoxLayout.X_AXIS));
        ComponentPanel oddRowsPane = new ComponentPanel();
        TitledBorder oddRowsBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties",
                "Odd rows colors"));
        oddRowsBorder.setTitleFont(font);
        oddRowsPane.setBorder(oddRowsBorder);
        oddRowsPane.setLayout(new GridLayout(2, 1));
        // Each colour row edits a named setting of the clone's column model; "odd background" and
        // "even background" are also the names applyColorChange and showThemeChooser read.
        oddRowsPane.add(createColorRow("odd background",
                Messages.getMessage("Properties", "Background")));
        oddRowsPane.add(createColorRow("odd foreground",
                Messages.getMessage("Properties", "Foreground")));
        columsPane.add(oddRowsPane);
        ComponentPanel evenRowsPane = new ComponentPanel();
        TitledBorder evenRowsBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties",
                "Even rows colors"));
        evenRowsBorder.setTitleFont(font);
        evenRowsPane.setBorder(evenRowsBorder);
        evenRowsPane.setLayout(new GridLayout(2, 1));
        evenRowsPane.add(createColorRow("even background",
                Messages.getMessage("Properties", "Background")));
        evenRowsPane.add(createColorRow("evan foreground",
                Messages.getMessage("Properties", "Foreground")));
        columsPane.add(evenRowsPane);

        JComponent frameLinksRow = wrapRow(settings.getUpdateLinkedFramesComponent(),
                Messages.getMessage("Properties", "id_push_the_new_rfq"));
        TitledBorder frameLinksBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties",
                "id_linked_frames"));
        frameLinksBorder.setTitleFont(font);
        ComponentPanel panelWrapper = new ComponentPanel();
        panelWrapper.setBorder(frameLinksBorder);
        panelWrapper.setLayout(new GridLayout(1, 1));
        panelWrapper.add(frameLinksRow);
        ComponentPanel colorPanel = new ComponentPanel();
        colorPanel.setLayout(new GridLayout(2, 1));
        colorPanel.add(colorPreview);
        colorPanel.add(panelWrapper);
        TitledBorder tableBorder = new TitledBorder(Messages.getMessage("Properties", "Table"));
        tableBorder.setTitleFont(font);
        ComponentPanel grid = new ComponentPanel();
        grid.setBorder(tableBorder);
        grid.setLayout(new BoxLayout(grid, BoxLayout.Y_AXIS));
        grid.add(wrapRow(settings.getTableSettings().getTableGridColorValue().getOrCreateComponent(),
                Messages.getMessage("Properties", "Grid")));
        grid.add(wrapRow(settings.getTableSettings().getRowInsetsValue().getOrCreateComponent(),
                Messages.getMessage("Properties", "id_insets")));

        JPanel lastRow = new JPanel();
        lastRow.setLayout(new GridLayout(1, 2));
        lastRow.add(colorPanel);
        lastRow.add(grid);

        lookTab.add(columsPane);
        lookTab.add(lastRow);

        JScrollPane lookPane = new JScrollPane(lookTab);
        setScrollIncrements(lookPane);

        JScrollPane columnsTab = new JScrollPane(columnTable);
        setScrollIncrements(columnsTab);

        // The scroll pane is built even without a preview, but it is added as a tab only when the
        // preview exists.
        JScrollPane quotePane = new JScrollPane(quoteTable);
        setScrollIncrements(quotePane);

        JPanel content = new JPanel();
        this.tabs = new CloseAndMaxTabbedPane(1);
        this.tabs.setScrollButtonsVisible(false);
        this.tabs.setFont(font);
        tabs.addPage(" " + Messages.getMessage("Properties", "Look") + " ", lookPane);
        tabs.addPage(" " + Messages.getMessage("Properties", "Columns") + " ", columnsTab);

        if (quoteTable != null)
            tabs.addPage(" " + quoteTable.getTitle() + " ", quotePane);

        // Adds 5 pixels of slack in each direction to the tabs' preferred size.
        Dimension tabsSize = new Dimension(
                this.tabs.getPreferredSize().width + 5,
                tabs.getPreferredSize().height + 5);
        tabs.setPreferredSize(tabsSize);

        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        content.add(tabs);
        content.add(moduleBar);
        content.add(Box.createVerticalGlue());
        content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Replaces the BorderLayout set in the constructor, so the content panel fills the whole
        // popup.
        setLayout(new GridLayout());
        add(content);
    }

    private FramePrefsPane buildButtons() {
        FramePrefsPane framePrefsPane = FramePrefsPane.createBuilder()
                .withApply()
                .withDefaultForNew()
                .withApplyToAll()
                .withTheme("Request For Quotes")
                .withCancel()
                .withColumns(10)
                .build();
        framePrefsPane.addListener(getActionListener());
        // The four measured buttons and Themes share one width: the widest of the four localized
        // labels plus 25; label widths of 30, 60, 80 and 35 give 105 pixels.
        int buttonWidth = Math.max(
                this.fontMetrics.stringWidth(Messages.getMessage("Properties", "Apply")),
                Math.max(this.fontMetrics.stringWidth(Messages.getMessage("Properties", "Apply to All")),
                        Math.max(this.fontMetrics.stringWidth(Messages.getMessage("Properties", "Default for New")),
                                this.fontMetrics.stringWidth(Messages.getMessage("Properties", "Cancel")))))
                + 25;
        // Font height plus 10 pixels.
        int buttonHeight = fontMetrics.getHeight() + 10;
        framePrefsPane.addButton("Apply", buttonWidth, buttonHeight);
        framePrefsPane.addButton("Default for New", buttonWidth, buttonHeight);
        framePrefsPane.addButton("Apply to All", buttonWidth, buttonHeight);
        framePrefsPane.addButton("Cancel", buttonWidth, buttonHeight);
        framePrefsPane.addButton("Themes", buttonWidth, buttonHeight);

        return framePrefsPane;
    }

    /**
     * Returns null when the column model has no editor for the key, because wrapRow passes a null
     * component through as null.
     */
    public JComponent createColorRow(String settingKey, String label) {
        JComponent control = settings.getColumnModel()
                .getSettingEditor(settingKey);

        return wrapRow(control, label);
    }

    public JComponent wrapRow(JComponent labelledComponent, String label) {
        if (labelledComponent != null) {
            // The editor gets a fixed size of 6 'W' widths plus 30 by the font height plus 6; a
            // 10-pixel 'W' with a 14-pixel font gives 90 by 20.
            int labelWidth = fontMetrics.charWidth('W') * 6 + 30;
            int labelHeight = fontMetrics.getHeight() + 6;
            Dimension dim = new Dimension(labelWidth, labelHeight);
            labelledComponent.setFont(font);
            // Minimum, preferred and maximum are set to the same size so BoxLayout neither
            // stretches nor shrinks the editor; the glue before it pushes it to the right edge.
            labelledComponent.setMinimumSize(dim);
            labelledComponent.setPreferredSize(dim);
            labelledComponent.setMaximumSize(dim);
            JLabel jlabel = new JLabel(label);
            jlabel.setFont(font);
            JPanel row = new JPanel();
            row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
            row.add(jlabel);
            row.add(Box.createHorizontalStrut(10));
            row.add(Box.createHorizontalGlue());
            row.add(labelledComponent);
            return row;
        }

        return null;
    }

    @Override
    protected void onCommand(String command) {
        // Runs before any command is matched, so the column choice is copied into the clone for
        // Cancel, Themes and unrecognized commands too.
        settings.applyColumnChange(columnTable.getOptions().getColumns().getView());

        if (command.equals("Apply")) {
            // The flag is set before the close is requested, so it already holds once the panel
            // closes.
            this.applied = true;
            requestClose();
        } else if (command.equals("Default for New")) {
            ConfirmationDialog cfDialog = new ConfirmationDialog(
                    Messages.getMessage("General", "id_save_settings_as_default"));

            cfDialog.showWithTitle(this, Messages.getMessage("General", "Acknowledge"), true);
            // The settings listener is called only when the dialog reports confirmation; the
            // dialog is destroyed either way.
            if (cfDialog.wasConfirmed())
                this.settingsListener.saveAsDefault(settings);
            cfDialog.destroy();
        } else if (command.equals("Cancel")) {
            requestClose();
        } else if (command.equals("Apply to All")) {
            ConfirmationDialog cfDialog = new ConfirmationDialog(
                    Messages.getMessage("General", "id_apply_settings_existing_frames"));

            cfDialog.showWithTitle(this, Messages.getMessage("General", "Acknowledge"), true);
            if (cfDialog.wasConfirmed())
                this.settingsListener.applyToAll(settings);
            cfDialog.destroy();
        } else if (command.equals("Themes")) {
            showThemeChooser();
        } else
            super.onCommand(command);
    }

    private void showThemeChooser() {
        // The chooser starts from the clone's current odd background colour; a non-null result is
        // cast to RfqTheme and writes itself into the clone.
        ModuleConfig result = ThemesManager.getInstance().showThemeChooser(
                this,
                "Request For Quotes",
                (Color) this.settings.getColumnModel()
                        .getSettingsStore().getProperty("odd background")
                        .getValue());

        if (result != null)
            ((RfqTheme) result).saveTo(settings);
    }

    /**
     * Derives dependent colours when a background property changes. For "odd background" it
     * computes the odd foreground, an even background adjusted from the odd one, the even
     * foreground, and a grid colour set against both backgrounds. For "even background" it
     * computes only the even foreground and the grid colour. Any other property name changes
     * nothing, and every foreground adjustment is made with the lighter-foreground flag set to
     * true.
     */
    void applyColorChange(Property color) {
        boolean applyLighterForeground = true;
        TableSettings columns = settings.getColumnModel();

        if (color.getName().equals("odd background")) {
            Color oddBackground = (Color) color.getValue();
            Color oddForeground = ColorUtils.getAdjustedColor(oddBackground, null, applyLighterForeground);
            Color evenBackground = ColorUtils.adjustForBackground(oddBackground);
            Color evenForeground = ColorUtils.getAdjustedColor(evenBackground, null, applyLighterForeground);
            columns.setOddForeground(oddForeground);
            columns.setEvenBackground(evenBackground);
            columns.setEvenForeground(evenForeground);
            Color sheetGridColor = ThemeColors.computeGridColorAgainst((Color) color.getValue(),
                    columns.getEvenBackground());
            settings.getTableSettings()
                    .getTableGridColorValue().setValue(sheetGridColor);
        } else if (color.getName().equals("even background")) {
            Color evenbackground = (Color) color.getValue();
            Color evenForeground = ColorUtils.getAdjustedColor(evenbackground, null, applyLighterForeground);
            columns.setEvenForeground(evenForeground);
            Color sheetGridColor = ThemeColors.computeGridColorAgainst(
                    columns.getOddBackground(),
                    (Color) color.getValue());
            settings.getTableSettings()
                    .getTableGridColorValue().setValue(sheetGridColor);
        }
    }

    private void registerObserver() {
        propertiesObserver = new AlgoIdRegistry(this);
        // The clone's setting store, so the observer follows only the edits made in this popup.
        PropertyContainer propertyContainer = settings.getColumnModel().getSettingsStore();

        try {
            addObserver(propertyContainer, propertiesObserver);
            settings.getTableSettings()
                    .getTableGridColorValue().addChangeListener(propertiesObserver);
            settings.getTableSettings()
                    .getRowInsetsValue().addChangeListener(propertiesObserver);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "register properties observer");
        }
    }

    private void unregisterObserver() {
        // Returns early when nothing is registered, so beforeHide without a prior beforeShow does
        // nothing.
        if (propertiesObserver == null)
            return;

        PropertyContainer propertyContainer = settings.getColumnModel().getSettingsStore();

        try {
            removeObserver(propertyContainer, propertiesObserver);
            settings.getTableSettings()
                    .getTableGridColorValue().removeChangeListener(propertiesObserver);
            settings.getTableSettings()
                    .getRowInsetsValue().removeChangeListener(propertiesObserver);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "unregister properties observer");
        }

        // Cleared so that a second call returns early.
        propertiesObserver = null;
    }

    private void addObserver(PropertyContainer propertyContainer, AlgoIdRegistry colorObserver) {
        // Keys come from a raw Enumeration and are turned into strings to look up each property;
        // keys with no property behind them are skipped.
        Enumeration propertyKeys = propertyContainer.propertyNames();
        while (propertyKeys.hasMoreElements()) {
            Property property = propertyContainer.getProperty(propertyKeys.nextElement().toString());
            if (property != null) {
                property.addChangeListener(colorObserver);
            }
        }
    }

    private void removeObserver(PropertyContainer propertyContainer, AlgoIdRegistry colorObserver) {
        // Returns without doing anything when either argument is null.
        if (propertyContainer == null || colorObserver == null)
            return;

        Enumeration propertyKeys = propertyContainer.propertyNames();
        while (propertyKeys.hasMoreElements()) {
            Property property = propertyContainer.getProperty(propertyKeys.nextElement().toString());
            if (property != null) {
                property.removeChangeListener(colorObserver);
            }
        }
    }

    private void setScrollIncrements(JScrollPane scrollPane) {
        if (scrollPane != null) {
            // Scrolls 20 pixels per unit step in both directions.
            scrollPane.getVerticalScrollBar().setUnitIncrement(20);
            scrollPane.getHorizontalScrollBar().setUnitIncrement(20);
        }
    }

    @Override
    protected void beforeShow() {
        // The observer is registered before the superclass shows the popup, so changes made while
        // it is visible are caught; fitToScreen runs last.
        registerObserver();
        super.beforeShow();
        super.fitToScreen();
    }

    @Override
    protected void beforeHide() {
        // The observer is removed before the superclass hides the popup.
        unregisterObserver();
        super.beforeHide();
    }
}
