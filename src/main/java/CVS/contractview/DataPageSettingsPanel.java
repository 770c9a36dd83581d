package CVS.contractview;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.contentpanes.CVSModulesFactory;
import CVS.properties.Property;
import CVS.themes.ModuleConfig;
import CVS.themes.ModuleFactory;
import CVS.themes.ThemesManager;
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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;

/**
 * A dialog used to edit and maintain the {@link DataSuite}
 * {@link LookSettings}. The dialog is organized in views for the header
 * data, the row (table) data, as well as display insets. This dialog also
 * allows the user to preview the table and update the standard frame color
 * theme.
 *
 */
@SuppressWarnings("serial")
public class DataPageSettingsPanel extends PopupContent {
    /** The data page whose settings will be edited by this panel. */
    DataSuite page;
    
    /** A help bar. */
    private LabeledControlPanel helpBar;
    
    /** A flag indicating if the user requested to apply the edited settings. */
    private boolean applyRequested;
    
    /** The button bar. */
    private FramePrefsPane buttonBar;
    
    /** A preview panel reflecting all editing changes. */
    private SummaryPanel previewTable;
    
    /** The title bar font used to label content panels. */
    private Font titleFont;
    
    /** The metrics of the title font. */
    private FontMetrics metrics;
    
    /** A keyboard listener registered to capture presses of the ESCAPE and
     * ENTER keys. */
    private SettingsKeyHandler keyHandler;

    /** The main panel. */
    private JPanel contentPanel;
    
    /** Edit bindings, created for each editor and used when the color theme is
     * changed. */
    private java.util.List editors;
    
    /** A listener detecting row insets changes. */
    private SettingsChangeListener settingsListener;
    
    /**
     * Creates a new dialog and initializes the dialog contents from the data page
     * {@link LookSettings}.
     * 
     * @param page the {@link DataSuite} that will be edited by this panel.
     */
    public DataPageSettingsPanel(DataSuite page) {
        // Order matters here: metrics must be set before createButtonBar measures the labels, and
        // the editors list, help bar and preview must exist before buildLayout adds rows to them.
        this.page = page;
        editors = new ArrayList();
        titleFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        metrics = FallbackFont.getMetrics(titleFont);
        buttonBar = createButtonBar();
        helpBar = new LabeledControlPanel(buttonBar, 
                "CVS.Modules.DataSuite.PropertiesDialog", 0);
        previewTable = new SummaryPanel(page.getLook());
        keyHandler = new SettingsKeyHandler(this);
        buildLayout();
        // Installed only after buildLayout because contentPanel is created there; every child gets
        // the handler, so ENTER and ESCAPE work whichever editor has focus.
        SwingUtils2.addKeyListenerRecursively(contentPanel, keyHandler); 
    }

    /**
     * Releases any resources managed by this dialog.
     */
    @Override
    public void destroy() {
        if (this.canClose()) return;
        // The listener is taken off before the bar is destroyed so no command can reach this panel
        // during teardown.
        this.buttonBar.removeListener(this.getActionListener());
        this.helpBar.destroy();
        this.buttonBar.destroy();
        page.release();
        // page is null from here on; applyEditorChange and unregisterListener check for that.
        page = null;
        previewTable.destroy();
        editors.clear();
        SwingUtils2.removeKeyListenerRecursively(contentPanel, keyHandler);
        super.destroy();
    }
    
    /**
     * Creates the dialog contents.
     */
    private void buildLayout() {   
        JPanel headerGroup = new JPanel();
        TitledBorder headerBorder = new TitledBorder(
                Messages.getMessage("MenuItems", "main_view"));
        headerBorder.setTitleFont(titleFont);
        headerGroup.setBorder(headerBorder);
        // Two columns of rows; each group's row count matches the number of rows added below it.
        headerGroup.setLayout(new GridLayout(2, 2, 5, 5));
        headerGroup.add(createColorRow(
                Messages.getMessage("Properties", "Background"), 
                ThemeColor.HEADER_BG));
        headerGroup.add(createColorRow(
                Messages.getMessage("Properties", "id_title"), 
                ThemeColor.HEADER_TITLE));
        headerGroup.add(createColorRow(
                Messages.getMessage("Properties", "id_labels"), 
                ThemeColor.HEADER_LABELS)); 
        headerGroup.add(createColorRow(
                Messages.getMessage("Properties", "Values"),
                ThemeColor.HEADER_VALUES));

        JPanel tableGroup = new JPanel();
        TitledBorder tableBorder = new TitledBorder(
                Messages.getMessage("Properties", "Table"));
        tableBorder.setTitleFont(titleFont);
        tableGroup.setBorder(tableBorder);
        tableGroup.setLayout(new GridLayout(3, 2, 5, 5));
        tableGroup.add(createColorRow(
                Messages.getMessage("Properties", "id_odd_row_background"),
                ThemeColor.TABLE_ODD_ROW_BG));
        tableGroup.add(createColorRow(
                Messages.getMessage("Properties", "id_column_names"),
                ThemeColor.TABLE_COLUMNS));
        tableGroup.add(createColorRow(
                Messages.getMessage("Properties", "id_even_row_background"),
                ThemeColor.TABLE_EVEN_ROW_BG));
        tableGroup.add(createColorRow(
                Messages.getMessage("Properties", "Grid"), ThemeColor.TABLE_GRID));
        tableGroup.add(createFontRow(
                Messages.getMessage("Properties", "Font"), ThemeFont.TABLE_DATA));
        // This row shows the row insets property's own component, not a bound editor, so it is not
        // in the editors list and is not refreshed by showThemes.
        tableGroup.add(createComponentRow(
                Messages.getMessage("Properties", "id_insets"),
                page.getLook().getRowInsets()));

        JPanel dataGroup = new JPanel();
        TitledBorder dataBorder = new TitledBorder(
                Messages.getMessage("Properties", "Data"));
        dataBorder.setTitleFont(titleFont);
        dataGroup.setBorder(dataBorder);
        dataGroup.setLayout(new GridLayout(3, 2, 5, 5));
        dataGroup.add(createColorRow(Messages.getMessage("General", "Text"),
                ThemeColor.TABLE_DATA));
        dataGroup.add(createColorRow(Messages.getMessage("Properties", "id_overview"),
                ThemeColor.TABLE_NAME));
        dataGroup.add(createColorRow(Messages.getMessage("TableHeaders", "id_bid"),
                ThemeColor.DATA_BID));
        dataGroup.add(createColorRow(Messages.getMessage("Properties", "NC positive"),
                ThemeColor.DATA_POSITIVE_NET_CHANGE));
        dataGroup.add(createColorRow(Messages.getMessage("TableHeaders", "id_ask"),
                ThemeColor.DATA_ASK));
        dataGroup.add(createColorRow(Messages.getMessage("Properties", "NC negative"),
                ThemeColor.DATA_NEGATIVE_NET_CHANGE));
        
        JPanel strikesGroup = new JPanel();
        TitledBorder strikesBorder = new TitledBorder(
                Messages.getMessage("Properties", "Strikes"));
        strikesBorder.setTitleFont(titleFont);
        strikesGroup.setBorder(strikesBorder);
        strikesGroup.setLayout(new GridLayout(1, 2, 5, 5));
        strikesGroup.add(createColorRow(
                Messages.getMessage("Properties", "Background"),
                ThemeColor.TABLE_STRIKES_BG));
        strikesGroup.add(createColorRow(
                Messages.getMessage("Properties", "Foreground"),
                ThemeColor.DATA_STRIKES));

        // assemble the content
        JPanel leftColumn = new JPanel();
        leftColumn.setLayout(new BoxLayout(leftColumn, BoxLayout.Y_AXIS));
        leftColumn.add(headerGroup);
        leftColumn.add(dataGroup);
        leftColumn.add(Box.createVerticalGlue());
        JPanel rightColumn = new JPanel();
        rightColumn.setLayout(new BoxLayout(rightColumn, BoxLayout.Y_AXIS));
        rightColumn.add(tableGroup);
        rightColumn.add(strikesGroup);
        rightColumn.add(Box.createVerticalGlue());
        
        JScrollPane previewScroll = new JScrollPane(previewTable, 
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        Font tableFont = page.getFont(ThemeFont.TABLE_DATA);
        // Default height is the preview table's preferred height plus 3 pixels, enough to show the
        // whole table without a vertical scrollbar.
        int previewHeight = previewTable.getPreferredSize().height + 3;
        // When the table font is larger than the title font, the height is taken from linearScale
        // over the title font size instead.
        if (tableFont.getSize() > titleFont.getSize())
        	previewHeight = 
                (int)SwingUtils2.linearScale(190.0, 420.0, titleFont.getSize());
        // Preferred, maximum and minimum heights are all set to one value so the SOUTH slot of the
        // BorderLayout keeps the preview at that height.
        previewScroll.setPreferredSize(new Dimension(
        		previewScroll.getPreferredSize().width, previewHeight));
        previewScroll.setMaximumSize(new Dimension(
        		previewScroll.getMaximumSize().width, previewHeight));
        previewScroll.setMinimumSize(new Dimension(
        		previewScroll.getMinimumSize().width, previewHeight));
        TitledBorder previewBorder = new TitledBorder(
                Messages.getMessage("Properties", "Preview"));
        previewBorder.setTitleFont(titleFont);
        JPanel previewGroup = new JPanel();
        previewGroup.setBorder(previewBorder);
        previewGroup.setLayout(new BorderLayout());
        previewGroup.add(previewScroll);

        contentPanel = new JPanel();
        contentPanel.setLayout(new BorderLayout());
        contentPanel.add(leftColumn, BorderLayout.WEST);
        contentPanel.add(rightColumn, BorderLayout.EAST);
        // The preview spans the full width below both columns.
        contentPanel.add(previewGroup, BorderLayout.SOUTH);
        contentPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        JScrollPane scrollPane = new JScrollPane(contentPanel);
        // Wraps the whole content so small screens can still reach every row.
        configureScrolling(scrollPane);

        // now add the main content panel and the button bar to the content panel
        this.setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);
        add(helpBar, BorderLayout.SOUTH);
   }
    
    /**
     * Creates the button bar for this dialog.
     */
    private FramePrefsPane createButtonBar() {
        FramePrefsPane pane = FramePrefsPane.createWithTheme(
                ModuleFactory.DEFAULT_MODULE_NAME);
        pane.addListener(this.getActionListener());
        pane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        // One size for all buttons: height is the font height plus 10, width the widest of the
        // four measured labels plus 25. With a 15 pixel font height and a widest label of 80
        // pixels, every button is 105 by 25.
        int buttonHeight = metrics.getHeight() + 10;
        int buttonWidth = Math.max(metrics.stringWidth(
                Messages.getMessage("Properties", "Apply")), 
                Math.max(metrics.stringWidth(
                        Messages.getMessage("Properties", "Apply to All")),
                        Math.max(metrics.stringWidth(
                               Messages.getMessage("Properties", "Default for New")),
                                metrics.stringWidth(
                                        Messages.getMessage("Properties","Cancel")))))
                + 25;
        pane.setControlSize("Apply", buttonWidth, buttonHeight);
        pane.setControlSize("Default for New", buttonWidth, buttonHeight);
        pane.setControlSize("Cancel", buttonWidth, buttonHeight);
        pane.setControlSize("Apply to All", buttonWidth, buttonHeight);
        // The Themes button gets the same size as the others; its own label is not measured.
        pane.setControlSize("Themes", buttonWidth, buttonHeight);
        return pane;
    }
    
    /**
     * Configures scrolling options for the given scrollpane.
     * @param scrollPane a scrolling view of this dialog panel.
     */
    private void configureScrolling(JScrollPane scrollPane) {
        // A null scroll pane is ignored.
        if (scrollPane != null) {
            // 20 pixels per arrow click or wheel step in both directions.
            scrollPane.getVerticalScrollBar().setUnitIncrement(20);    
            scrollPane.getHorizontalScrollBar().setUnitIncrement(20);
        }
    }

    /**
     * Creates a color swatch row to be used for editing the given color.
     * 
     * @param label the text label.
     * @param color a color constant.
     * @return the row component.
     */
    private JComponent createColorRow(String label, ThemeColor color) {
        Font font = FontFactory.getDefaultFontByStyle(
                FontStyle.STYLE_PLAIN);
        FontMetrics metrics = FallbackFont.getMetrics(font);
        // Same formula as in createFontRow and createComponentRow so all editors line up in one
        // column: with a 'W' of 11 pixels the swatch is 6 * 11 + 35 = 101 pixels wide, and the
        // font height plus 6 tall.
        int width = 6 * metrics.charWidth('W') + 35;
        int height = metrics.getHeight() + 6;
        JLabel labelComponent = new JLabel(label);
        labelComponent.setFont(font);
        ColorSwatch swatch = new ColorSwatch(color.getLabel(), 
                page.getColor(color));
        swatch.setFont(font);
        // Each binding is kept in editors so showThemes can refresh every swatch after a new theme
        // is written to the page.
        EditorBinding binding = new EditorBinding(this, swatch);
        editors.add(binding);
        swatch.addListener(binding);
        swatch.setFixedSize(width, height);
        
        JPanel row = new JPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.add(Box.createHorizontalStrut(5));
        row.add(labelComponent);
        row.add(Box.createHorizontalStrut(5));
        // The glue pushes the swatch to the right edge, so swatches align whatever the label
        // length.
        row.add(Box.createHorizontalGlue());
        row.add(swatch);
        row.add(Box.createHorizontalStrut(5));
        return row;
    }
    
    /**
     * Creates a row with an integer editor to be used for specifying the size
     * of the given font.
     * 
     * @param label the optional text label.
     * @param font a font constant.
     * @return the row component.
     */
    private JComponent createFontRow(String label, ThemeFont font) {
        Font baseFont = FontFactory.getDefaultFontByStyle(
                FontStyle.STYLE_PLAIN);
        FontMetrics metrics = FallbackFont.getMetrics(baseFont);
        int width = 6 * metrics.charWidth('W') + 35;
        int height = metrics.getHeight() + 6;
        Font fontValue = page.getFont(font);
        IntegerEditor editor = new IntegerEditor(font.getLabel(), 
                fontValue.getSize(), 9, 36);
        EditorBinding binding = new EditorBinding(this, editor);
        editors.add(binding);
        editor.addEnterEscapeListener(binding);
        editor.setFont(baseFont);
        editor.setFixedSize(width, height);
        
        JPanel row = new JPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.add(Box.createHorizontalStrut(5));
        // The label is optional; without it only the leading strut and glue precede the editor.
        if (label != null) {
        	JLabel labelComponent = new JLabel(label);
        	labelComponent.setFont(baseFont);
        	row.add(labelComponent);
        }
        row.add(Box.createHorizontalGlue());
        row.add(editor);
        row.add(Box.createHorizontalStrut(5));
        return row;
    }

    /**
     * Creates a component (aligned with the description info) to be used for 
     * holding the editor component of a property.
     * 
     * @param label the optional text label.
     * @param property the property whose component is displayed.
     * @return the component holder.
     */
    private ComponentPanel createComponentRow(String label, Property property) {
        Font baseFont = FontFactory.getDefaultFontByStyle(
                FontStyle.STYLE_PLAIN);
        FontMetrics metrics = FallbackFont.getMetrics(baseFont);
        int width = 6 * metrics.charWidth('W') + 35;
        int height = metrics.getHeight() + 6;
        Dimension dimension = new Dimension(width, height);
        JLabel labelComponent = new JLabel(label);
        labelComponent.setFont(baseFont);
        JComponent component = property.getOrCreateComponent();
        component.setFont(baseFont);
        
        // insert the optional label and component in the holder and return it
        ComponentPanel row = new ComponentPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.add(Box.createHorizontalStrut(5));
        // The label, and the glue after it, are added only for a non-empty label.
        if (label != null && label.length() > 0) {
        	row.add(labelComponent);
            row.add(Box.createHorizontalGlue());
        }
        if (component != null) {
	        // Setting minimum, preferred and maximum to the same dimension pins the component to
	        // the shared editor size inside the BoxLayout.
	        component.setMinimumSize(dimension);
	        component.setPreferredSize(dimension);
	        component.setMaximumSize(dimension);
	        row.add(component);
	        row.add(Box.createHorizontalStrut(5));
        }
        return row;
    }

    /**
     * Returns the data page whose settings were edited by this panel.
     * @return a data page.
     */
    public DataSuite getDataPage() {
        return page;
    }
    
    /**
     * Returns <i>true</i> if user updates need to be applied to the data page
     * associated with this panel.
     * @return <i>true</i> if changes must be applied.
     */
    public boolean isApplyRequested() {
        return applyRequested;
    }
    
    /**
     * Applies this panel theme to all data pages.
     */
    private void applyToAllPages() {
        // Walks every open workspace pane; only panes whose frame type is the data suite name are
        // updated, and they are cast to DataSuitePanel.
        ObjectListView views  = CVSModulesFactory.getInstance().getWorkspaceInfo();
        for (int i = 0; i < views.size(); i++) {
            AbstractContentPane pane = 
                    (AbstractContentPane)views.get(i);
            if (pane.getFrameType().equals(CVSModulesFactory.dataSuiteName)) {
                try {
                    ((DataSuitePanel)pane).setColors(this.getDataPage());
                }
                catch (Throwable t) {
                    // A failure on one pane is reported and the loop goes on with the remaining
                    // panes.
                    ErrorReporter.report(t, 
                           this.getClass(), "apply settings to all Data Pages contents");
                }
            }
        }
    }
    
    /**
     * Saves edited data frame theme for application to new windows.
     */
    private void saveAsDefault() {
        DataSuite.saveDefault(this.getDataPage());
    }
    
    /**
     * Overrides the base class method to support save and cancel operations.
     * @param command the command to elaborate.
     */
    @Override
    protected void onCommand(String command) {
        if (command.equals("Apply")) {
            // The flag is set before closing so the owner can read isApplyRequested after the
            // dialog is gone; Cancel leaves it false.
            applyRequested = true;
            this.requestClose();
        }
        else if (command.equals("Apply to All")) {
            // Applying to open frames needs confirmation; the dialog is destroyed whether or not
            // it was confirmed.
            ConfirmationDialog dialog = new ConfirmationDialog(
                    Messages.getMessage("General", "id_apply_settings_existing_frames"));
            dialog.show(this, Messages.getMessage("General", "Acknowledge"), true);
            if (dialog.wasConfirmed()) {
                applyToAllPages();
            }
            dialog.destroy();
        }
        else if (command.equals("Cancel")) {
            this.requestClose();
        }
        else if (command.equals("Default for New")) {
            // Saving as default for new frames also needs confirmation first.
            ConfirmationDialog dialog = new ConfirmationDialog(
                    Messages.getMessage("General", "id_save_settings_as_default"));
            dialog.show(this, Messages.getMessage("General", "Acknowledge"), true);
            if (dialog.wasConfirmed()) {
                saveAsDefault();
            }
            dialog.destroy();
        }
        else if (command.equals("Themes")) {
            showThemes();
        }
        else super.onCommand(command);
    }
    
    /**
     * Shows the theme chooser for  this dialog.
     */
    private void showThemes() {
        ThemesManager themes = ThemesManager.getInstance();
        Color headerColor = page.getColor(ThemeColor.HEADER_BG);
         ModuleConfig moduleConfig = 
                 themes.showThemeChooser(this, ModuleFactory.DEFAULT_MODULE_NAME, headerColor);
         // A null result means the chooser was dismissed and the page is left as it was.
         if (moduleConfig != null) {
             ((DataSuiteModuleTheme)moduleConfig).saveTo(page);
         }
        // Every bound editor is refreshed after the chooser closes, even when no theme was chosen.
        Iterator iterator = editors.iterator();
        while (iterator.hasNext()) {
            EditorBinding binding = (EditorBinding)iterator.next();
            binding.refresh();
        }
    }
    
    /**
     * Applies editing changes from the given editor component.
     * 
     * @param component an editor component.
     */
    void applyEditorChange(Component component) {
        // Editor events that arrive after destroy has cleared the page are ignored.
        if (page == null) return;
        try {
            if (component instanceof ColorSwatch) {
                ColorSwatch swatch = (ColorSwatch)component;
                String label = swatch.getEditorName();
                ThemeColor color = ThemeColor.fromLabel(ThemeColor.values(), label);
                // The view background has no editor of its own; it always follows the header
                // background, and the view labels follow the header labels.
                if (color == ThemeColor.HEADER_BG) {
                    page.setColor(ThemeColor.VIEW_BG, swatch.getColor());
                }
                if (color == ThemeColor.HEADER_LABELS) {
                    page.setColor(ThemeColor.VIEW_LABELS, swatch.getColor());
                }
                page.setColor(color, swatch.getColor());
                // The preview gets the same color so it reflects the edit at once.
                previewTable.applyColor(color, swatch.getColor());
            }
            else if (component instanceof IntegerEditor) {
                IntegerEditor editor = (IntegerEditor)component;
                // apply the font size update to all fonts and to the preview
                int value = editor.getValue();
                // Size used for the header title font, four points above the entered size: an
                // entry of 12 gives a 16 point title and 12 point for every other font.
                int larger = value + 4;
                ThemeFont[] values = ThemeFont.values();
                for (ThemeFont key : values) {
                    boolean isTitle = key.getLabel() == ThemeFont.HEADER_TITLE.getLabel();
                    Font font = FallbackFont.deriveSize(
                            page.getFont(key), isTitle ? (float) larger : value);
                    page.setFont(key, font);
                    previewTable.applyFont(key, font);
                }
            }
        }
        catch (Exception ex) {
            // Errors are reported and not rethrown, so a failed edit does not break the editor's
            // event handling.
            ErrorReporter.report(ex, getClass());
        }
    }
    
    /**
     * Applies setting updates.
     * @param property a {@link Property} that was updated.
     */
    void onSettingChanged(Property property) {
        // Only row inset changes matter here; they change the preview's row height, and any other
        // property name is ignored.
        if (property.getName().equals("Row Insets")) {
            previewTable.updateRowHeight();
        }
    }
    
    /** 
     * Overrides the base class implementation to perform fit to screen on this
     * dialog.
     */
    @Override
    protected void beforeShow() {
         // The insets listener is present only while the dialog is shown; beforeHide removes it
         // again.
         this.registerListener();
         super.beforeShow();
         super.fitToScreen();
     }

    /** 
    * Overrides the base class implementation to unregister the settings
    * listener when the dialog is hidden.
    */
    @Override
    protected void beforeHide() {
        this.unregisterListener();
        super.beforeHide();
    }
   
    /**
     * This method registers a {@link SettingsChangeListener} on the row
     * insets property of the page look settings.
     */
    private void registerListener() {
        try {
            // A new listener is created on each show; unregisterListener drops it again on hide.
            settingsListener = new SettingsChangeListener(this);
            page.getLook().getRowInsets().addChangeListener(settingsListener);
        }
        catch (Exception ex) {
            ErrorReporter.report(ex, getClass());
        }
    }
    
    /**
     * This method unregisters the local {@link SettingsChangeListener} from
     * the row insets property of the page look settings.
     */
    private void unregisterListener() {
        try {
            // page can already be null if destroy ran before the hide.
            if (settingsListener != null && page != null) {
                page.getLook().getRowInsets().removeChangeListener(settingsListener);
            }
            settingsListener = null;
        }
        catch (Exception ex) {
            ErrorReporter.report(ex, getClass());
        }
   }
}
