/*
 * Edits trade-blotter display settings in a two-tab popup: a Look tab holds table-or-text style,
 * colors, font and alignment above a live sample table, and a Columns tab holds column order. The
 * dialog works on the object returned by clone() of the given BlotterSettings2. Edits made through
 * the property editors reach the preview because PreviewPanel listens on that container. Inside
 * this class, column changes are written into the caller's ColumnSettings only by Apply or Apply
 * to All; Default for New applies them to a clone. Commands from the buttons, the radios and the
 * Enter/Escape keys all arrive in onCommand, and derived-color listeners exist only between
 * beforeShow and beforeHide.
 */
package CVS.blotter;

import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.ComponentsV2.model.TableSettings;
import CVS.ComponentsV2.model.SortPanel;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.IconLoader;
import CVS.workspace.AbstractContentPane;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contentpanes.CVSModulesFactory;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemesManager;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.i18n.Messages;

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
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

class BlotterPropertiesDialog extends PopupContent {
   private DerivedColorsListener propertiesAdapter;
   private ApplyCancelKeyListener keyListener;
   /**
    * Localized header row for the sample table, refilled by each dialog in initTableHeaders; it is
    * static so PreviewPanel can read it, and it must be filled before any PreviewPanel is created.
    */
   static String[] tableHeaders;
   /**
    * Three fixed sample rows of seven cells each, one cell per header, shown in the preview table.
    */
   static String[][] sampleRows = new String[][]{
   {"ESH9", "Future:E-mini SP Index (Electronic)", "322766", "695.50", "-13.0", "-1.9050", "12:22:35"},
   {"ESH9", "Future:E-mini SP Index (Electronic)", "322765", "695.55", "-13.5", "-1.9052", "12:22:35"},
   {"ESH9", "Future:E-mini SP Index (Electronic)", "322764", "695.25", "-13.0", "-1.9050", "12:22:35"}};
   /**
    * Working settings edited by the dialog; release() sets it to null.
    */
   BlotterSettings2 settings;
   /**
    * Set only by the Apply command and read through isApplied().
    */
   private boolean applied = false;
   private FramePrefsPane buttonBar;
   private LabeledControlPanel blotterModule;
   private PreviewPanel previewPanel;
   private RadioButton textRadio;
   private RadioButton tableRadio;
   private RadioButton fromPrevSettlementRadio;
   private RadioButton fromPrevLastRadio;
   private ComponentPanel optionsPanel;
   private SortPanel previewTable;
   /**
    * Model whose column model is seeded from the caller's columns and backs the Columns tab.
    */
   private TradeBlotterModel previewSettingsTable;
   /**
    * Caller's column settings, held by reference; Apply and Apply to All write into this object.
    */
   private ColumnSettings originalSettings;
   private RadioButton alignLeftRadio;
   private RadioButton alignCenterRadio;
   private RadioButton alignRightRadio;
   private Font uiFont;
   private FontMetrics fontMetrics;
   private JPanel mainPanel;

   /**
    * Order matters: the font and metrics come before anything sized from them, the headers before
    * the PreviewPanel, and the key listener last because mainPanel only exists after buildLayout.
    */
   public BlotterPropertiesDialog(BlotterSettings2 blotterSettings, ColumnSettings columnSettings) {
      // Edits go to the clone() result, not to the caller's instance.
      this.settings = (BlotterSettings2)blotterSettings.clone();
      this.originalSettings = columnSettings;
      this.applied = false;
      this.uiFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      this.fontMetrics = FallbackFont.getMetrics(this.uiFont);
      this.initTableHeaders();
      this.previewPanel = new PreviewPanel(this);
      this.previewPanel.moveBy(600, 70);
      // Each radio's first argument matches the command string that onCommand handles for it.
      this.textRadio = new RadioButton("Text", Messages.getMessage("Properties", "Text"));
      this.tableRadio = new RadioButton("Table", Messages.getMessage("Properties", "Table"));
      this.fromPrevSettlementRadio = new RadioButton("FROM_PREV_SETTLEMENT", Messages.getMessage("Properties", "ST"));
      this.fromPrevLastRadio = new RadioButton("FROM_PREV_LAST", Messages.getMessage("Properties", "LS"));
      this.alignLeftRadio = new RadioButton("Left", "");
      this.alignCenterRadio = new RadioButton("Center", "");
      this.alignRightRadio = new RadioButton("Right", "");
      this.optionsPanel = new ComponentPanel();
      this.optionsPanel.setLayout(new BoxLayout(this.optionsPanel, BoxLayout.Y_AXIS));
      this.previewSettingsTable = new TradeBlotterModel(this.settings);
      // Seeds the preview model's column layout from the caller's columns, so the Columns tab
      // starts from the current order.
      this.previewSettingsTable.getColumnModel().loadSettings(columnSettings.getColumns());
      this.keyListener = new ApplyCancelKeyListener(this);
      // The button bar has to exist before LabeledControlPanel wraps it, and both before buildLayout
      // adds blotterModule to this panel.
      this.buttonBar = this.createButtonBar();
      // Wraps the button bar together with the module named by this key; buildLayout adds it below
      // the tabs.
      this.blotterModule = new LabeledControlPanel(this.buttonBar, "CVS.Modules.CVSTabularTradeBlotterModule", 0);
      this.buildLayout();
      // Added to mainPanel and the controls inside it, so Enter and Escape reach the dialog from
      // within the tabs.
      SwingUtils2.addKeyListenerRecursively(this.mainPanel, this.keyListener);
   }

   /**
    * Fills seven headers in the same column order as sampleRows: contract, description, last size,
    * last, net change, net change percent and timestamp.
    */
   private void initTableHeaders() {
      tableHeaders = new String[7];
      tableHeaders[0] = Messages.getMessage("TableHeaders", "id_contract");
      tableHeaders[1] = Messages.getMessage("TableHeaders", "id_contract_description");
      tableHeaders[2] = Messages.getMessage("TableHeaders", "id_last_size");
      tableHeaders[3] = Messages.getMessage("TableHeaders", "id_last");
      tableHeaders[4] = Messages.getMessage("TableHeaders", "id_net_change");
      tableHeaders[5] = Messages.getMessage("TableHeaders", "id_nc_percent");
      tableHeaders[6] = Messages.getMessage("TableHeaders", "id_timestamp");
   }

   /**
    * Removes the listeners added in createButtonBar, buildLayout and the constructor, disposes the
    * bottom module and drops the working settings; after this, getSettings() and copySettings()
    * would throw NullPointerException.
    */
   @Override
   public void release() {
      if (!this.canClose()) {
         this.blotterModule.dispose();
         this.buttonBar.removeCommandListener(this.getActionListener());
         this.buttonBar.release();
         this.textRadio.removeCommandListener(this.getActionListener());
         this.tableRadio.removeCommandListener(this.getActionListener());
         SwingUtils2.removeKeyListenerRecursively(this.mainPanel, this.keyListener);
         this.settings = null;
      }
   }

   public boolean isApplied() {
      return this.applied;
   }

   /**
    * Live property container of the working settings; both the editors and the preview act on it.
    */
   public PropertyContainer getSettings() {
      return this.settings.getSettings();
   }

   /**
    * Returns a fresh clone() result rather than the working object itself.
    */
   public BlotterSettings2 copySettings() {
      return (BlotterSettings2)this.settings.clone();
   }

   /**
    * Builds the Look tab (style radios, style-specific options, alignment and preview) and the
    * Columns tab, then stacks the tabs above the button module.
    */
   private void buildLayout() {
      ButtonGroup styleGroup = new ButtonGroup();
      this.textRadio.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      this.tableRadio.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      this.textRadio.addCommandListener(this.getActionListener());
      this.tableRadio.addCommandListener(this.getActionListener());
      // Both style radios share one group, so only one can be on; their Text and Table commands
      // switch the options panel.
      styleGroup.add(this.tableRadio);
      styleGroup.add(this.textRadio);
      ComponentPanel styleRow = new ComponentPanel();
      styleRow.setLayout(new BoxLayout(styleRow, BoxLayout.X_AXIS));
      styleRow.add(this.tableRadio);
      styleRow.add(Box.createHorizontalStrut(150));
      styleRow.add(this.textRadio);
      ComponentPanel alignmentRow = new ComponentPanel();
      alignmentRow.setLayout(new BoxLayout(alignmentRow, BoxLayout.X_AXIS));
      ButtonGroup alignmentGroup = new ButtonGroup();
      this.alignLeftRadio.setText(Messages.getMessage("Properties", "Align Text Left"));
      this.alignLeftRadio.addCommandListener(this.getActionListener());
      this.alignCenterRadio.setText(Messages.getMessage("Properties", "Align Text Center"));
      this.alignCenterRadio.addCommandListener(this.getActionListener());
      this.alignRightRadio.setText(Messages.getMessage("Properties", "Align Text Right"));
      this.alignRightRadio.addCommandListener(this.getActionListener());
      TitledBorder alignmentBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Text alignment"));
      alignmentBorder.setTitleFont(this.uiFont);
      alignmentRow.setBorder(alignmentBorder);
      alignmentGroup.add(this.alignLeftRadio);
      alignmentGroup.add(this.alignCenterRadio);
      alignmentGroup.add(this.alignRightRadio);
      alignmentRow.add(Box.createHorizontalStrut(10));
      alignmentRow.add(this.alignLeftRadio);
      alignmentRow.add(new JLabel(IconLoader.loadIcon("Allign left small")));
      alignmentRow.add(Box.createHorizontalGlue());
      alignmentRow.add(this.alignCenterRadio);
      alignmentRow.add(new JLabel(IconLoader.loadIcon("Allign center small")));
      alignmentRow.add(Box.createHorizontalGlue());
      alignmentRow.add(this.alignRightRadio);
      alignmentRow.add(new JLabel(IconLoader.loadIcon("Allign right small")));
      alignmentRow.add(Box.createHorizontalStrut(10));
      // Only the radio whose code matches is selected; a code other than 2, 0 or 4 leaves all
      // three alignment radios off.
      int alignment = this.settings.getAlignment("Lines_Alignment");
      this.alignLeftRadio.setSelected(alignment == 2);
      this.alignCenterRadio.setSelected(alignment == 0);
      this.alignRightRadio.setSelected(alignment == 4);
      ComponentPanel lookPanel = new ComponentPanel();
      lookPanel.setLayout(new BoxLayout(lookPanel, BoxLayout.Y_AXIS));
      lookPanel.add(styleRow);
      // The column sorter's width is fifteen 'W' widths plus 25 px; for example, 10 px per W gives
      // 175.
      int columnsWidth = this.fontMetrics.charWidth('W') * 15 + 25;
      this.previewTable = new SortPanel(this.previewSettingsTable.getColumnModel(), this.originalSettings.getColumns(), columnsWidth, 250);
      this.previewPanel = new PreviewPanel(this);
      // Preview height follows the UI font size through linearScale with 55 and 170, rounded to
      // whole pixels.
      int previewHeight = (int)Math.round(SwingUtils2.linearScale(55.0D, 170.0D, (double)this.uiFont.getSize()));
      this.previewPanel.setHeight2(previewHeight);
      // Any property change in the working settings reaches the preview, which then re-lays out
      // its table.
      this.settings.getSettings().addChangeListener(this.previewPanel);
      this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      // The stored Inter cell spacing flag picks the starting style: true selects Table and builds
      // the grid-color controls, false selects Text.
      if ((Boolean)this.settings.getValue("Inter cell spacing")) {
         this.textRadio.setSelected(false);
         this.tableRadio.setSelected(true);
         this.buildTableStyleControls();
      } else {
         this.tableRadio.setSelected(false);
         this.textRadio.setSelected(true);
         this.buildTextStyleControls();
      }

      lookPanel.add(this.optionsPanel);
      lookPanel.add(alignmentRow);
      lookPanel.add(this.previewPanel);
      JPanel lookContent = new JPanel();
      lookContent.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      lookContent.setLayout(new BorderLayout());
      lookContent.add(lookPanel, "Center");
      JScrollPane lookScroll = new JScrollPane(lookContent);
      this.setScrollSpeed(lookScroll);
      JPanel columnsContent = new JPanel();
      columnsContent.setBorder(BorderFactory.createEmptyBorder(5, 0, 7, 5));
      columnsContent.setLayout(new BorderLayout());
      columnsContent.add(this.previewTable, "Center");
      JScrollPane columnsScroll = new JScrollPane(columnsContent);
      this.setScrollSpeed(columnsScroll);
      // Assigned here, which is why the constructor's key-listener call must come after
      // buildLayout.
      this.mainPanel = new JPanel();
      Font tabFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      CloseAndMaxTabbedPane tabs = new CloseAndMaxTabbedPane(true, 1);
      tabs.setScrollButtonsVisible(false);
      tabs.setFont(tabFont);
      tabs.addPage(" " + Messages.getMessage("Properties", "Look") + " ", lookScroll);
      tabs.addPage(" " + Messages.getMessage("Properties", "Columns") + " ", columnsScroll);
      SwingUtils2.fitPreferredSize(tabs);
      this.mainPanel.setLayout(new BoxLayout(this.mainPanel, BoxLayout.Y_AXIS));
      this.mainPanel.add(tabs);
      this.mainPanel.add(Box.createVerticalStrut(5));
      this.mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      this.add(this.mainPanel);
      this.add(this.blotterModule);
   }

   /**
    * Builds a button bar with Apply, Default for New, Apply to All, Cancel and Themes, all given
    * one size so the measured captions fit.
    */
   private FramePrefsPane createButtonBar() {
      FramePrefsPane buttons = FramePrefsPane.createBuilder().withApply().withDefaultForNew().withApplyToAll().withCancel().withTheme("Tabular Trade Blotter").build();
      // Button commands reach onCommand through the dialog's action listener.
      buttons.addCommandListener(this.getActionListener());
      buttons.setBorder(BorderFactory.createEmptyBorder(0, 10, 5, 10));
      // Width is the widest of the four measured captions plus 25 px; captions of 40, 90, 70 and
      // 45 px give 115.
      int buttonWidth = Math.max(this.fontMetrics.stringWidth(Messages.getMessage("Properties", "Apply")), Math.max(this.fontMetrics.stringWidth(Messages.getMessage("Properties", "Apply to All")), Math.max(this.fontMetrics.stringWidth(Messages.getMessage("Properties", "Default for New")), this.fontMetrics.stringWidth(Messages.getMessage("Properties", "Cancel"))))) + 25;
      // Height is the font line height plus 10 px.
      int buttonHeight = this.fontMetrics.getHeight() + 10;
      buttons.addButton("Apply", buttonWidth, buttonHeight);
      buttons.addButton("Default for New", buttonWidth, buttonHeight);
      buttons.addButton("Apply to All", buttonWidth, buttonHeight);
      buttons.addButton("Cancel", buttonWidth, buttonHeight);
      buttons.addButton("Themes", buttonWidth, buttonHeight);
      return buttons;
   }

   /**
    * Fills optionsPanel with a 2x2 grid for the Table style: odd-row colors, even-row colors, grid
    * color with row insets, and font size with bold.
    */
   private void buildTableStyleControls() {
      // Switching styles calls this again, so the old grid must be removed first or a second grid
      // would stack below it.
      this.clearOptionsPanel();
      ComponentPanel grid = new ComponentPanel();
      grid.setLayout(new GridLayout(2, 2));
      ComponentPanel oddPanel = new ComponentPanel();
      oddPanel.setLayout(new BoxLayout(oddPanel, BoxLayout.Y_AXIS));
      TitledBorder oddBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Odd Rows Colors"));
      oddBorder.setTitleFont(this.uiFont);
      oddPanel.setBorder(oddBorder);
      oddPanel.add(this.createColorRow(Messages.getMessage("Properties", "Background") + ": ", "Odd Background"));
      oddPanel.add(Box.createVerticalStrut(3));
      oddPanel.add(this.createColorRow(Messages.getMessage("Properties", "Foreground") + ": ", "Odd Foreground"));
      grid.add(oddPanel);
      ComponentPanel evenPanel = new ComponentPanel();
      evenPanel.setLayout(new BoxLayout(evenPanel, BoxLayout.Y_AXIS));
      TitledBorder evenBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Even Rows Colors"));
      evenBorder.setTitleFont(this.uiFont);
      evenPanel.setBorder(evenBorder);
      evenPanel.add(this.createColorRow(Messages.getMessage("Properties", "Background") + ": ", "Even Background"));
      evenPanel.add(Box.createVerticalStrut(3));
      evenPanel.add(this.createColorRow(Messages.getMessage("Properties", "Foreground") + ": ", "Even Foreground"));
      grid.add(evenPanel);
      ComponentPanel tablePanel = new ComponentPanel();
      tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.Y_AXIS));
      TitledBorder tableBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Table"));
      tableBorder.setTitleFont(this.uiFont);
      tablePanel.setBorder(tableBorder);
      tablePanel.add(this.createColorRow(Messages.getMessage("Properties", "Grid") + ": ", "Table grid color"));
      tablePanel.add(Box.createVerticalStrut(3));
      tablePanel.add(this.createColorRow(Messages.getMessage("Properties", "id_insets") + ": ", "Row Insets"));
      grid.add(tablePanel);
      ComponentPanel fontPanel = new ComponentPanel();
      fontPanel.setLayout(new BoxLayout(fontPanel, BoxLayout.X_AXIS));
      TitledBorder fontBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Font"));
      fontBorder.setTitleFont(this.uiFont);
      fontPanel.setBorder(fontBorder);
      fontPanel.add(this.createColorRow("", "Font Size"));
      fontPanel.add(this.createColorRow("", "Bold"));
      grid.add(fontPanel);
      this.optionsPanel.add(grid);
   }

   /**
    * Fills optionsPanel for the Text style: text colors, lower and higher value colors, font, and
    * which earlier value the color change is measured from.
    */
   private void buildTextStyleControls() {
      this.clearOptionsPanel();
      JPanel grid = new JPanel();
      grid.setLayout(new GridLayout(2, 2));
      ComponentPanel colorsPanel = new ComponentPanel();
      TitledBorder colorsBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Colors"));
      colorsBorder.setTitleFont(this.uiFont);
      colorsPanel.setBorder(colorsBorder);
      colorsPanel.setLayout(new BoxLayout(colorsPanel, BoxLayout.Y_AXIS));
      colorsPanel.add(this.createColorRow(Messages.getMessage("Properties", "Background") + ": ", "Text Background"));
      colorsPanel.add(Box.createVerticalStrut(3));
      colorsPanel.add(this.createColorRow(Messages.getMessage("Properties", "Foreground") + ": ", "Text Foreground"));
      grid.add(colorsPanel);
      ComponentPanel valuesPanel = new ComponentPanel();
      TitledBorder valuesBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Values colors"));
      valuesBorder.setTitleFont(this.uiFont);
      valuesPanel.setBorder(valuesBorder);
      valuesPanel.setLayout(new BoxLayout(valuesPanel, BoxLayout.Y_AXIS));
      valuesPanel.add(this.createColorRow(Messages.getMessage("Properties", "Lower") + ": ", "Lower value"));
      valuesPanel.add(Box.createVerticalStrut(3));
      valuesPanel.add(this.createColorRow(Messages.getMessage("Properties", "Higher") + ": ", "Higher value"));
      grid.add(valuesPanel);
      ComponentPanel fontPanel = new ComponentPanel();
      fontPanel.setLayout(new BoxLayout(fontPanel, BoxLayout.X_AXIS));
      TitledBorder fontBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Font settings"));
      fontBorder.setTitleFont(this.uiFont);
      fontPanel.setBorder(fontBorder);
      fontPanel.add(this.createColorRow("", "Font Size"));
      fontPanel.add(this.createColorRow("", "Bold"));
      grid.add(fontPanel);
      ButtonGroup changeGroup = new ButtonGroup();
      this.fromPrevSettlementRadio.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      this.fromPrevLastRadio.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      this.fromPrevSettlementRadio.addCommandListener(this.getActionListener());
      this.fromPrevLastRadio.addCommandListener(this.getActionListener());
      changeGroup.add(this.fromPrevSettlementRadio);
      changeGroup.add(this.fromPrevLastRadio);
      JPanel changePanel = new JPanel();
      changePanel.setLayout(new BoxLayout(changePanel, BoxLayout.X_AXIS));
      TitledBorder changeBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Values Color"));
      changeBorder.setTitleFont(this.uiFont);
      changePanel.setBorder(changeBorder);
      JLabel changeLabel = new JLabel(Messages.getMessage("Properties", "As value change from") + ":");
      changeLabel.setFont(this.uiFont);
      changePanel.add(changeLabel);
      changePanel.add(this.fromPrevSettlementRadio);
      changePanel.add(this.fromPrevLastRadio);
      grid.add(changePanel);
      // NC color for values is checked first and wins if both flags are true; if neither is true,
      // neither radio starts selected.
      if ((Boolean)this.settings.getValue("NC color for values")) {
         this.fromPrevSettlementRadio.setSelected(false);
         this.fromPrevLastRadio.setSelected(true);
      } else if ((Boolean)this.settings.getValue("Prev color for values")) {
         this.fromPrevSettlementRadio.setSelected(true);
         this.fromPrevLastRadio.setSelected(false);
      }

      this.optionsPanel.add(grid);
   }

   /**
    * Empties optionsPanel before a style rebuild, guarded against a null panel, and then refreshes
    * the look.
    */
   private void clearOptionsPanel() {
      if (this.optionsPanel != null) {
         this.optionsPanel.removeAll();
      }

      this.updateUI();
   }

   /**
    * Builds one row with the caption on the left, glue, then the editor the named property
    * supplies, pinned to one size so BoxLayout cannot stretch it.
    */
   private ComponentPanel createColorRow(String caption, String propertyName) {
      // The editor is six 'W' widths plus 30 px wide and the line height plus 6 px tall; a 10 px W
      // and 16 px lines give 90 x 22.
      int width = this.fontMetrics.charWidth('W') * 6 + 30;
      int height = this.fontMetrics.getHeight() + 6;
      Dimension size = new Dimension(width, height);
      Property property = this.settings.getSettings().getProperty(propertyName);
      Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      JLabel label = new JLabel(caption);
      label.setFont(font);
      JComponent editor = property.getOrCreateComponent();
      editor.setFont(font);
      ComponentPanel row = new ComponentPanel();
      row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
      row.add(label);
      row.add(Box.createHorizontalGlue());
      if (editor != null) {
         editor.setFont(font);
         editor.setMinimumSize(size);
         editor.setPreferredSize(size);
         editor.setMaximumSize(size);
         row.add(editor);
      }

      return row;
   }

   /**
    * Saves the working settings as defaults, then stores a BlotterSettings built from them and the
    * preview's column order; the order is applied to a clone() of originalSettings, not to the
    * caller's object.
    */
   public void saveAsDefault() {
      this.settings.saveDefaults();
      ColumnSettings columns = (ColumnSettings)this.originalSettings.clone();
      this.applyTo(columns);
      BlotterSettings.save(new BlotterSettings(this.settings.toElement(), null, columns.saveSettings()));
   }

   /**
    * Loads the preview sorter's current column view into the given settings; if the sorter, its
    * options, its column list or its view is missing, the target keeps its old state.
    */
   public void applyTo(ColumnSettings columnSettings) {
      if (this.previewTable != null && this.previewTable.getOptions() != null) {
         TableSettings tableSettings = this.previewTable.getOptions();
         if (tableSettings != null) {
            ObjectList columns = tableSettings.getColumns();
            if (columns != null) {
               ObjectListView view = columns.getView();
               if (view != null) {
                  columnSettings.load(view);
               }
            }
         }

      }
   }

   /**
    * Dispatches every command string from the buttons, the radios and the Enter/Escape listener;
    * unknown strings go to the superclass.
    */
   @Override
   public void onCommand(String command) {
      // Apply writes the column order into the caller's settings, marks the dialog applied and
      // hides it.
      if (command.equals("Apply")) {
         this.applyTo(this.originalSettings);
         this.applied = true;
         this.hide();
      } else if (command.equals("Default for New")) {
         ConfirmationDialog confirmation = new ConfirmationDialog(Messages.getMessage("General", "id_save_settings_as_default"));
         confirmation.open(this, Messages.getMessage("General", "Acknowledge"), true);
         if (confirmation.wasConfirmed()) {
            this.saveAsDefault();
         }

         confirmation.release();
      } else if (command.equals("Apply to All")) {
         ConfirmationDialog confirmation = new ConfirmationDialog(Messages.getMessage("General", "id_apply_settings_existing_frames"));
         confirmation.open(this, Messages.getMessage("General", "Acknowledge"), true);
         if (confirmation.wasConfirmed()) {
            this.applyTo(this.originalSettings);
            this.applyToExistingFrames();
         }

         confirmation.release();
         this.requestClose();
      } else if (command.equals("Themes")) {
         this.showThemes();
      } else if (command.equals("Cancel")) {
         this.requestClose();
      } else if (command.equals("Text")) {
         this.getSettings().getProperty("Inter cell spacing").setValue(Boolean.valueOf(false));
         this.previewPanel.getTable().setIntercellSpacing(new Dimension(0, 0));
         this.previewPanel.repaint();
         this.buildTextStyleControls();
      } else if (command.equals("Table")) {
         this.getSettings().getProperty("Inter cell spacing").setValue(Boolean.valueOf(true));
         this.previewPanel.getTable().setIntercellSpacing(new Dimension(1, 1));
         this.previewPanel.repaint();
         this.buildTableStyleControls();
      } else if (command.equals("FROM_PREV_SETTLEMENT")) {
         PropertyContainer container = this.getSettings();
         container.getProperty("Prev color for values").setValue(Boolean.valueOf(false));
         container.getProperty("NC color for values").setValue(Boolean.valueOf(true));
      } else if (command.equals("FROM_PREV_LAST")) {
         PropertyContainer container = this.getSettings();
         container.getProperty("Prev color for values").setValue(Boolean.valueOf(true));
         container.getProperty("NC color for values").setValue(Boolean.valueOf(false));
      } else if (command.equals("Left")) {
         if (this.alignLeftRadio.isSelected()) {
            this.settings.setStringValue("Lines_Alignment", "Left");
         }
      } else if (command.equals("Center")) {
         if (this.alignCenterRadio.isSelected()) {
            this.settings.setStringValue("Lines_Alignment", "Center");
         }
      } else if (command.equals("Right")) {
         if (this.alignRightRadio.isSelected()) {
            this.settings.setStringValue("Lines_Alignment", "Right");
         }
      } else {
         super.onCommand(command);
      }

   }

   /**
    * Opens the theme chooser seeded with the current odd-row background; a null result leaves the
    * settings unchanged, otherwise the chosen theme, cast to TradeBlotterTheme, writes its values
    * into the working properties.
    */
   private void showThemes() {
      ThemesManager themes = ThemesManager.getInstance();
      ModuleConfig theme = themes.showThemeChooser(this, "Tabular Trade Blotter", (Color)this.getSettings().getProperty("Odd Background").getValue());
      if (theme != null) {
         TradeBlotterTheme blotterTheme = (TradeBlotterTheme)theme;
         blotterTheme.saveTo(this.getSettings());
      }

   }

   public ColumnSettings getOriginalSettings() {
      return this.originalSettings;
   }

   /**
    * Pushes the caller's column settings and then the working blotter settings to each
    * TabularTradeBlotterPanel in the workspace list; other panes are skipped.
    */
   private void applyToExistingFrames() {
      CVSModulesFactory factory = CVSModulesFactory.getInstance();
      ObjectListView frames = factory.getWorkspaceInfo();

      for(int index = 0; index < frames.size(); ++index) {
         AbstractContentPane pane = (AbstractContentPane)frames.get(index);
         if (pane instanceof TabularTradeBlotterPanel panel) {
            panel.applyColumns(this.originalSettings);
            panel.applySettings(this.settings);
         }
      }

   }

   /**
    * Recomputes colors that depend on a changed background. Odd Background resets the odd
    * foreground, both even-row colors and the grid color; Even Background resets its own
    * foreground and the grid color against the odd background; Text Background resets the text
    * foreground and the higher and lower value colors. Any other property changes nothing.
    */
   void updateDerivedColors(Property changed) {
      boolean adjust = true;
      PropertyContainer container = this.getSettings();
      if (changed.getName().equals("Odd Background")) {
         Color background = (Color)changed.getValue();
         Color foreground = ColorUtils.getAdjustedColor(background, null, adjust);
         // The even background is derived from the odd one, and the even foreground from that even
         // background.
         Color evenBackground = ColorUtils.adjustForBackground(background);
         Color evenForeground = ColorUtils.getAdjustedColor(evenBackground, null, adjust);
         Color gridColor = ThemeColors.computeGridColorAgainst(background, evenBackground);
         container.getProperty("Odd Foreground").setValue(foreground);
         container.getProperty("Even Background").setValue(evenBackground);
         container.getProperty("Even Foreground").setValue(evenForeground);
         container.getProperty("Table grid color").setValue(gridColor);
      } else if (changed.getName().equals("Even Background")) {
         Color background = (Color)changed.getValue();
         Color foreground = ColorUtils.getAdjustedColor(background, null, adjust);
         Color gridColor = ThemeColors.computeGridColorAgainst(background, this.settings.getColor("Odd Background"));
         container.getProperty("Even Foreground").setValue(foreground);
         container.getProperty("Table grid color").setValue(gridColor);
      } else if (changed.getName().equals("Text Background")) {
         Color background = (Color)changed.getValue();
         Color foreground = ColorUtils.getAdjustedColor(background, null, adjust);
         // Green marks higher values and red marks lower ones, each blended with the background
         // only when it is too close to it.
         Color higher = this.blendColor(background, Color.GREEN);
         Color lower = this.blendColor(background, Color.RED);
         container.getProperty("Text Foreground").setValue(foreground);
         container.getProperty("Higher value").setValue(higher);
         container.getProperty("Lower value").setValue(lower);
      }

   }

   /**
    * Attaches one DerivedColorsListener to every property of the working settings; a failure is
    * reported rather than thrown, so the dialog still opens.
    */
   private void registerListener() {
      this.propertiesAdapter = new DerivedColorsListener(this);

      try {
         this.addPropertyListeners(this.getSettings(), this.propertiesAdapter);
      } catch (Throwable error) {
         ErrorReporter.report(error, this.getClass(), "register properties adapter");
      }

   }

   /**
    * Detaches the listener and clears the field, so a second call does nothing; failures are
    * reported rather than thrown.
    */
   private void unregisterListener() {
      if (this.propertiesAdapter != null) {
         try {
            this.removePropertyListeners(this.getSettings(), this.propertiesAdapter);
         } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(), "unregister properties adapter");
         }

         this.propertiesAdapter = null;
      }
   }

   /**
    * Walks every property name; the inner loop skips names that map to no property, and the method
    * returns once the names run out.
    */
   private void addPropertyListeners(PropertyContainer container, DerivedColorsListener adapter) {
      Enumeration names = container.propertyNames();

      while(true) {
         Property property;
         do {
            if (!names.hasMoreElements()) {
               return;
            }

            String name = ((String)names.nextElement()).toString();
            property = container.getProperty(name);
         } while(property == null);

         property.addChangeListener(adapter);
      }
   }

   /**
    * Same walk as addPropertyListeners, skipped entirely when the container or the adapter is
    * null.
    */
   private void removePropertyListeners(PropertyContainer container, DerivedColorsListener adapter) {
      if (container != null && adapter != null) {
         Enumeration names = container.propertyNames();

         while(true) {
            Property property;
            do {
               if (!names.hasMoreElements()) {
                  return;
               }

               String name = ((String)names.nextElement()).toString();
               property = container.getProperty(name);
            } while(property == null);

            property.removeChangeListener(adapter);
         }
      }
   }

   /**
    * Sets a 20 px step for unit scrolling in both directions.
    */
   private void setScrollSpeed(JScrollPane pane) {
      if (pane != null) {
         pane.getVerticalScrollBar().setUnitIncrement(20);
         pane.getHorizontalScrollBar().setUnitIncrement(20);
      }

   }

   /**
    * Derived-color listeners are attached before the popup is shown and fitted to the screen, and
    * beforeHide removes them, so they exist only while the dialog is visible.
    */
   @Override
   protected void beforeShow() {
      this.registerListener();
      super.beforeShow();
      super.fitToScreen();
   }

   @Override
   protected void beforeHide() {
      this.unregisterListener();
      super.beforeHide();
   }

   /**
    * Returns the plain color unless it is too similar to the background, in which case the two are
    * blended.
    */
   private Color blendColor(Color background, Color color) {
      return ColorUtils.isTooSimilar(background, color) ? ColorUtil.blend(background, color) : color;
   }
}
