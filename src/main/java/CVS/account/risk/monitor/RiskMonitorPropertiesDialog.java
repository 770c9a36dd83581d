/*
 * Builds and runs the properties dialog for the account risk monitor table, editing a clone of the
 * caller's TableSettings across four tabs: Look, Columns, Data and Alerts. The constructor creates
 * the controls and reads their first state from the settings, then buildLayout and
 * createSettingsPane arrange them into tabs above an action bar. Color properties report through
 * FillTracker into onColorChanged, which writes each change into the clone and, for the two
 * background colors, derives related colors and pushes them back into every registered swatch.
 * Action bar buttons reach onCommand; Apply copies the preview's columns and the alert rules into
 * the clone, sets the applied flag and closes, and callers then read getSettings and isApplied.
 * Property observers exist only between beforeShow and beforeHide, and destroy detaches listeners
 * before disposing components and releasing the clone.
 */
package CVS.account.risk.monitor;

import CVS.FeatureGate;
import CVS.GeneralSettings;
import CVS.IconLoader;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.ComponentsV2.shapes.TitledBorder3;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.font.FontEditor;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemesManager;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumn;

/**
 * Lifecycle: construct, show (beforeShow registers observers), handle commands, hide (beforeHide
 * unregisters them), then destroy. Edits land in the cloned settings, so the source stays
 * untouched unless a caller or applyToAllFrames uses the clone.
 */
class RiskMonitorPropertiesDialog extends PopupContent {
      /**
       * Plain default font used for most controls; its metrics are the basis for every fixed size
       * in the dialog.
       */
      private Font font;
      /**
       * Sizes are multiples of the width of 'W' plus padding, so the layout scales with the font
       * rather than using fixed pixel counts.
       */
      private FontMetrics fontMetrics;
      /**
       * Supplies the column store and the monetary and percentage tests that decide which columns
       * may drive shading and which unit label to show.
       */
      AccountColumnModel table;
      private FramePrefsPane actionBar;
      private LabeledControlPanel infoPanel;
      private ComponentPanel  contentPanel;
      private ColumnEditorPanel previewPanel;
      /**
       * Clone of the constructor's source; every edit, derived color and Apply result is written
       * here.
       */
      TableSettings settings;
      /**
       * Set to true only by the Apply command. Cancel, Default for New and Apply to All leave it
       * false.
       */
      private boolean applied;
      private RadioButton useDefaultColorCheck;
      private RadioButton colorBasedCheck;
      private RadioGroup checkGroup;
      private TextComboBox columnCombo;
      private ComponentPanel lessColorChooser;
      private ComponentPanel betweenColorChooser;
      private ComponentPanel greaterColorChooser;
      /**
       * Lower shading limit; its value is read from and watched against the "Min Column Limit"
       * entry of the settings.
       */
      JSpinner minLimitSpinner;
      /**
       * Upper shading limit, tied to the "Second Column Limit" entry of the settings.
       */
      JSpinner secondLimitSpinner;
      private JLabel minUnitLabel;
      private JLabel secondUnitLabel;
      private CVSCheckBox totalsCheck;
      private CVSCheckBox deviationsCheck;
      private CVSCheckBox accountsCheck;
      private CVSCheckBox groupsCheck;
      /**
       * Created in createDeviationsRow during layout rather than in the constructor, so it is null
       * until buildLayout has run.
       */
      IntegerEditor deviationsSpinner;
      /**
       * Holds each ColorSwatch made by createColorChooser, so refreshColorChoosers can reload
       * derived colors into them.
       */
      private Vector colorChoosers;
      /**
       * Interval control that onColorChanged enables or disables when the send-email property
       * changes; destroy sets it to null, and the handler checks for that.
       */
      private JComponent sendEveryField;
      private JComponent emailIntervalField;
      RadioButton showAccountCheck;
      private RadioButton showAccountNameCheck;
      private AlertsEditor alertsPanel;
      private CloseAndMaxTabbedPane tabs;
      private FontEditor shadingPicker;
      private ChainSource itemListener;
      /**
       * Initialized with the field, so it already exists when buildLayout attaches it to both
       * limit spinners.
       */
      private ColumnLimitListener changeListener = new ColumnLimitListener(this);
      /**
       * Non-null only between registerObservers and unregisterObservers; unregisterObservers uses
       * the null value to detect that nothing is registered.
       */
      private FillTracker propertiesObserver;
      /**
       * Key handler attached to the tab pane and all of its children after layout, and removed
       * again in destroy.
       */
      private DialogKeyHandler tabListener;

      /**
       * Order matters: fonts and metrics come first because the preview and action bar sizes use
       * them. itemListener must exist before buildLayout, which attaches it to the show-account
       * radios and the deviations editor. updateCurrencyLabels runs last because the unit labels
       * are only created inside buildLayout.
       */
      public RiskMonitorPropertiesDialog(TableSettings source, AccountColumnModel table) {
      super();
      // Works on a copy so that Cancel, or closing without Apply, leaves the caller's settings
      // unchanged.
      this.settings = (TableSettings)source.clone();
      this.setLayout(new BorderLayout());
      this.table = table;
      this.colorChoosers = new Vector();
      this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      this.fontMetrics = FallbackFont.getMetrics(this.font);
      // For a 'W' that is 10 pixels wide, the preview is 10*15+30 = 180 wide and 10*20+30 = 230
      // high.
      int previewWidth = this.fontMetrics.charWidth('W') * 15 + 30;
      int previewHeight = this.fontMetrics.charWidth('W') * 20 + 30;
      // The preview receives the source's columns and sort settings; applyChanges later reads its
      // column set and column config back into the clone.
      this.previewPanel = new ColumnEditorPanel(table, source.getColumns(), source.getSortSettings(), previewWidth, previewHeight);
      this.actionBar = this.createActionBar();
      this.infoPanel = new LabeledControlPanel(this.actionBar, "CVS.Modules.OrderEntry.AccountRiskMonitor", 0);
      this.useDefaultColorCheck = new RadioButton("Use Default Color", Messages.getMessage("Properties", "Use Default Color"));
      this.colorBasedCheck = new RadioButton("Use Color Based On Column Values", Messages.getMessage("Properties", "Use Color Based On Column Values"));
      this.useDefaultColorCheck.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      this.colorBasedCheck.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      this.columnCombo = new TextComboBox("");
      // Iterates the whole column store in order, adding only qualifying headers, so the combo
      // lists headers and not identifiers.
      CVS.collections.ObjectList columns = table.getStore();

      // Only monetary and percentage columns can drive the color shading.
      for(int index = 0; index < columns.size(); ++index) {
          TableColumn column = (TableColumn)columns.get(index);
          String columnId = column.getIdentifier().toString();
          if (table.isMonetaryColumn(columnId) || table.isPercentageColumn(columnId)) {
              this.columnCombo.addItem(column.getHeaderValue().toString());
          }
      }

      // An empty stored id selects the header of the table's first column; otherwise the stored id
      // is translated into its header text to match the combo entries.
      String selectedColumnId = source.getSelectedColumnId();
      if (selectedColumnId.length() > 0) {
          this.columnCombo.setSelectedItem(table.getHeaderByIdentifier(selectedColumnId));
      } else {
          this.columnCombo.setSelectedItem(table.getColumn(0).getHeaderValue().toString());
      }

      this.checkGroup = new RadioGroup();
      this.checkGroup.addRadio(this.useDefaultColorCheck);
      this.checkGroup.addRadio(this.colorBasedCheck);
      // The two radios mirror two of the source's flags and share a RadioGroup, so the Look tab
      // starts in the stored shading mode.
      this.useDefaultColorCheck.setSelected(source.hasFlag(1L));
      this.colorBasedCheck.setSelected(source.hasFlag(2L));
      // An empty title makes createColorChooser skip the label, so the swatch becomes child 0 of
      // each panel, which setControlsEnabled relies on.
      this.lessColorChooser = this.createColorChooser("", "Less Then Color");
      this.betweenColorChooser = this.createColorChooser("", "Between Color");
      this.greaterColorChooser = this.createColorChooser("", "Greater Then Color");
      this.minLimitSpinner = new JSpinner();
      this.secondLimitSpinner = new JSpinner();
      this.totalsCheck = new CVSCheckBox("Enable Totals", Messages.getMessage("Properties", "id_enable_totals"));
      this.deviationsCheck = new CVSCheckBox("Enable Deviations", Messages.getMessage("Properties", "id_enable_deviations"));
      this.accountsCheck = new CVSCheckBox("Display Accounts Without Orders", Messages.getMessage("Properties", "id_display_acc_without_orders_positions"));
      this.groupsCheck = new CVSCheckBox("Enable Groups", Messages.getMessage("Properties", "id_enable_groups"));
      // The font editor works directly on the clone, so font edits need no extra copy step on
      // Apply.
      this.shadingPicker = FontUtils.createEditor(this.settings, true);
      this.itemListener = new ChainSource(this);
      this.useDefaultColorCheck.addSelectionListener(this.itemListener);
      this.colorBasedCheck.addSelectionListener(this.itemListener);
      this.columnCombo.addItemListener(this.itemListener);
      this.totalsCheck.addCheckListener(this.itemListener);
      this.deviationsCheck.addCheckListener(this.itemListener);
      this.accountsCheck.addCheckListener(this.itemListener);
      this.groupsCheck.addCheckListener(this.itemListener);
      this.tabListener = new DialogKeyHandler(this);
      this.buildLayout();
      // Runs after buildLayout because tabs is created there; the handler is added recursively to
      // every component inside the tab pane.
      SwingUtils2.addKeyListenerRecursively(this.tabs, this.tabListener);
      SwingUtils2.findFocusableComponent(this.tabs);
      // Sets the unit labels to "$" or "%" for the stored column; with an empty id neither test
      // may match, and the labels keep their initial "$".
      this.updateCurrencyLabels(selectedColumnId);
  }

      @Override
      public void destroy() {
      // Teardown runs only when canClose() reports false; otherwise the method returns before any
      // listener is removed or super.destroy is called.
      if (this.canClose()) {
          return;
      }

      // Each component that received itemListener, in the constructor or in createDeviationsRow,
      // is detached before the listener reference is cleared.
      this.deviationsSpinner.removeEnterEscapeListener(this.itemListener);
      this.deviationsCheck.removeCheckListener(this.itemListener);
      this.totalsCheck.removeCheckListener(this.itemListener);
      this.accountsCheck.removeCheckListener(this.itemListener);
      this.groupsCheck.removeCheckListener(this.itemListener);
      this.useDefaultColorCheck.removeSelectionListener(this.itemListener);
      this.colorBasedCheck.removeSelectionListener(this.itemListener);
      this.columnCombo.removeItemListener(this.itemListener);
      // Cleared only after the last removal, since each remove call above needs the same instance
      // that was added.
      this.itemListener = null;
      // Uses the same handler instance that the constructor added, so the recursive removal finds
      // it on every child.
      SwingUtils2.removeKeyListenerRecursively(this.tabs, this.tabListener);
      this.columnCombo.dispose();
      this.totalsCheck.dispose();
      this.deviationsCheck.dispose();
      this.accountsCheck.dispose();
      this.groupsCheck.dispose();
      this.shadingPicker.destroy();
      this.infoPanel.destroy();
      // The listener is removed before the bar is destroyed, matching the single addListener in
      // createActionBar.
      this.actionBar.removeListener(this.getActionListener());
      this.actionBar.destroy();
      this.previewPanel.destroy();
      this.colorChoosers.clear();
      // The clone is released near the end, after the components that read from it have been
      // disposed.
      this.settings.release();
      this.sendEveryField = null;
      this.emailIntervalField = null;
      super.destroy();
  }

      /**
       * Builds the Look tab (row colors, group colors, value colors, table grid and insets, font,
       * color shading), the Columns tab (preview plus account display choice), the Data tab from
       * createSettingsPane and the Alerts tab, then stacks the tabs above the info panel.
       */
      private void buildLayout() {
      Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
      JPanel mainPanel = new JPanel();
      this.contentPanel = new ComponentPanel();
      this.contentPanel.setLayout(new BorderLayout());
      ComponentPanel oddRowsPanel = new ComponentPanel();
      oddRowsPanel.setBorder(new TitledBorder3(Messages.getMessage("Properties", "Odd rows colors")));
      oddRowsPanel.setLayout(new GridLayout(2, 1, 5, 5));
      // Row color editors come from the column settings via createLabeledColorRow, while the
      // group, value and grid colors use createColorChooser, which also registers their swatches
      // for refresh.
      oddRowsPanel.add(this.createLabeledColorRow("odd background", Messages.getMessage("Properties", "Background")));
      oddRowsPanel.add(this.createLabeledColorRow("odd foreground", Messages.getMessage("Properties", "Foreground")));
      ComponentPanel evenRowsPanel = new ComponentPanel();
      evenRowsPanel.setBorder(new TitledBorder3(Messages.getMessage("Properties", "Even rows colors")));
      evenRowsPanel.setLayout(new GridLayout(2, 1, 5, 5));
      evenRowsPanel.add(this.createLabeledColorRow("even background", Messages.getMessage("Properties", "Background")));
      evenRowsPanel.add(this.createLabeledColorRow("evan foreground", Messages.getMessage("Properties", "Foreground")));
      ComponentPanel groupColorsPanel = new ComponentPanel();
      groupColorsPanel.setBorder(new TitledBorder3(Messages.getMessage("Properties", "id_group_colors")));
      groupColorsPanel.setLayout(new GridLayout(2, 1, 5, 5));
      groupColorsPanel.add(this.createColorChooser(Messages.getMessage("Properties", "Background"), "Group Background"));
      groupColorsPanel.add(this.createColorChooser(Messages.getMessage("Properties", "Foreground"), "Group Foreground"));
      ComponentPanel accGroupColorsPanel = new ComponentPanel();
      accGroupColorsPanel.setBorder(new TitledBorder3(Messages.getMessage("Properties", "id_grouped_accounts_colors")));
      accGroupColorsPanel.setLayout(new GridLayout(2, 1, 5, 5));
      accGroupColorsPanel.add(this.createColorChooser(Messages.getMessage("Properties", "Background"), "Acc Group Background"));
      accGroupColorsPanel.add(this.createColorChooser(Messages.getMessage("Properties", "Foreground"), "Acc Group Foreground"));
      ComponentPanel valuesColorsPanel = new ComponentPanel();
      valuesColorsPanel.setBorder(new TitledBorder3(Messages.getMessage("Properties", "id_values_colors")));
      valuesColorsPanel.setLayout(new GridLayout(2, 1, 5, 5));
      valuesColorsPanel.add(this.createColorChooser(Messages.getMessage("Properties", "Negative") + ":", "Negative Values Color"));
      valuesColorsPanel.add(this.createColorChooser(Messages.getMessage("Properties", "Positive") + ":", "Positive Values Color"));
      ComponentPanel tablePanel = new ComponentPanel();
      tablePanel.setBorder(new TitledBorder3(Messages.getMessage("Properties", "Table")));
      tablePanel.setLayout(new GridLayout(2, 1, 5, 5));
      tablePanel.add(this.createColorChooser(Messages.getMessage("Properties", "Grid"), "table grid color"));
      // The insets editor is the row-insets property's own component, so edits go straight into
      // the clone; registerObservers also watches this property.
      tablePanel.add(this.createLabeledComponent(this.settings.getRowInsets().getOrCreateComponent(), Messages.getMessage("Properties", "id_insets") ));
      ComponentPanel shadingRow = new ComponentPanel();
      shadingRow.setLayout(new BoxLayout(shadingRow, BoxLayout.X_AXIS));
      shadingRow.add(this.shadingPicker);
      shadingRow.add(Box.createHorizontalStrut(5));
      shadingRow.add(tablePanel);
      ComponentPanel colorsGrid = new ComponentPanel();
      colorsGrid.setLayout(new GridLayout(1, 2, 5, 5));
      ComponentPanel leftColumn = new ComponentPanel();
      leftColumn.setLayout(new BoxLayout(leftColumn, BoxLayout.Y_AXIS));
      leftColumn.add(oddRowsPanel);
      leftColumn.add(groupColorsPanel);
      leftColumn.add(valuesColorsPanel);
      ComponentPanel rightColumn = new ComponentPanel();
      rightColumn.setLayout(new BoxLayout(rightColumn, BoxLayout.Y_AXIS));
      rightColumn.add(evenRowsPanel);
      rightColumn.add(accGroupColorsPanel);
      rightColumn.add(shadingRow);
      colorsGrid.add(leftColumn);
      colorsGrid.add(rightColumn);
      ComponentPanel shadingPanel = new ComponentPanel();
      shadingPanel.setLayout(new BoxLayout(shadingPanel, BoxLayout.Y_AXIS));
      shadingPanel.setBorder(new TitledBorder3(Messages.getMessage("Properties", "id_color_shading")));
      // A 'W' width of 10 gives spinners 10*6+30 = 90 pixels; the row height is the font height
      // plus 6. Minimum, maximum and preferred sizes are all set so BoxLayout neither stretches
      // nor shrinks them.
      int spinnerWidth = this.fontMetrics.charWidth('W') * 6 + 30;
      int rowHeight = this.fontMetrics.getHeight() + 6;
      Dimension spinnerSize = new Dimension(spinnerWidth, rowHeight);
      this.minLimitSpinner.setFont(this.font);
      this.minLimitSpinner.setMinimumSize(spinnerSize);
      this.minLimitSpinner.setMaximumSize(spinnerSize);
      this.minLimitSpinner.setPreferredSize(spinnerSize);
      this.secondLimitSpinner.setFont(this.font);
      this.secondLimitSpinner.setMinimumSize(spinnerSize);
      this.secondLimitSpinner.setMaximumSize(spinnerSize);
      this.secondLimitSpinner.setPreferredSize(spinnerSize);
      // Both models span the int range as doubles with step 1; the starting values 1.0 and 2.0 are
      // replaced at once by the stored limits below.
      this.minLimitSpinner.setModel(new SpinnerNumberModel(1.0D, -2.147483648E9D, 2.147483647E9D, 1.0D));
      this.secondLimitSpinner.setModel(new SpinnerNumberModel(2.0D, -2.147483648E9D, 2.147483647E9D, 1.0D));
      // Values are set before the change listener is attached, so loading the stored limits does
      // not notify ColumnLimitListener.
      this.minLimitSpinner.setValue(this.settings.getColumnLimit("Min Column Limit"));
      this.secondLimitSpinner.setValue(this.settings.getColumnLimit("Second Column Limit"));
      this.minLimitSpinner.addChangeListener(this.changeListener);
      this.secondLimitSpinner.addChangeListener(this.changeListener);
      // The combo is wider than the spinners: 16 'W' widths plus 35, for example 195 pixels when
      // 'W' is 10.
      int comboWidth = this.fontMetrics.charWidth('W') * 16 + 35;
      Dimension comboSize = new Dimension(comboWidth, rowHeight);
      this.columnCombo.setFont(this.font);
      this.columnCombo.setMinimumSize(comboSize);
      this.columnCombo.setMaximumSize(comboSize);
      this.columnCombo.setPreferredSize(comboSize);
      ComponentPanel defaultColorRow = new ComponentPanel();
      defaultColorRow.setLayout(new BoxLayout(defaultColorRow, BoxLayout.X_AXIS));
      defaultColorRow.add(Box.createHorizontalStrut(5));
      defaultColorRow.add(this.useDefaultColorCheck);
      defaultColorRow.add(Box.createHorizontalGlue());
      defaultColorRow.add(Box.createHorizontalStrut(5));
      ComponentPanel columnColorRow = new ComponentPanel();
      columnColorRow.setLayout(new BoxLayout(columnColorRow, BoxLayout.X_AXIS));
      columnColorRow.add(Box.createHorizontalStrut(5));
      columnColorRow.add(this.colorBasedCheck);
      columnColorRow.add(Box.createHorizontalGlue());
      columnColorRow.add(this.columnCombo);
      columnColorRow.add(Box.createHorizontalStrut(5));
      ComponentPanel limitsRow = new ComponentPanel();
      limitsRow.setLayout(new BoxLayout(limitsRow, BoxLayout.X_AXIS));
      // The limits row reads left to right as: color below the first limit, the first limit, color
      // between the limits, the second limit, color above it. The comparison labels mark each
      // boundary.
      JLabel lessLabel = new JLabel("<");
      lessLabel.setFont(this.font);
      JLabel firstLessOrEqualLabel = new JLabel("<=");
      firstLessOrEqualLabel.setFont(this.font);
      JLabel secondLessOrEqualLabel = new JLabel("<=");
      secondLessOrEqualLabel.setFont(this.font);
      JLabel lastLessLabel = new JLabel("<");
      lastLessLabel.setFont(this.font);
      this.minUnitLabel = new JLabel("$");
      this.minUnitLabel.setFont(this.font);
      this.secondUnitLabel = new JLabel("$");
      this.secondUnitLabel.setFont(this.font);
      limitsRow.add(Box.createHorizontalStrut(5));
      limitsRow.add(this.lessColorChooser);
      limitsRow.add(Box.createHorizontalGlue());
      limitsRow.add(Box.createHorizontalStrut(7));
      limitsRow.add(lessLabel);
      limitsRow.add(Box.createHorizontalGlue());
      limitsRow.add(Box.createHorizontalStrut(7));
      limitsRow.add(this.minUnitLabel);
      limitsRow.add(this.minLimitSpinner);
      limitsRow.add(Box.createHorizontalGlue());
      limitsRow.add(Box.createHorizontalStrut(7));
      limitsRow.add(firstLessOrEqualLabel);
      limitsRow.add(Box.createHorizontalGlue());
      limitsRow.add(Box.createHorizontalStrut(7));
      limitsRow.add(this.betweenColorChooser);
      limitsRow.add(Box.createHorizontalGlue());
      limitsRow.add(Box.createHorizontalStrut(7));
      limitsRow.add(secondLessOrEqualLabel);
      limitsRow.add(Box.createHorizontalGlue());
      limitsRow.add(Box.createHorizontalStrut(7));
      limitsRow.add(this.secondUnitLabel);
      limitsRow.add(this.secondLimitSpinner);
      limitsRow.add(Box.createHorizontalGlue());
      limitsRow.add(Box.createHorizontalStrut(7));
      limitsRow.add(lastLessLabel);
      limitsRow.add(Box.createHorizontalGlue());
      limitsRow.add(Box.createHorizontalStrut(7));
      limitsRow.add(this.greaterColorChooser);
      shadingPanel.add(defaultColorRow);
      shadingPanel.add(Box.createVerticalStrut(2));
      shadingPanel.add(columnColorRow);
      shadingPanel.add(Box.createVerticalStrut(2));
      shadingPanel.add(limitsRow);
      // In default-color mode the column combo, the three range colors and both limits start
      // disabled; the item listener keeps them in step afterwards.
      if (this.useDefaultColorCheck.isSelected()) {
          this.setControlsEnabled(false);
      } else {
          this.setControlsEnabled(true);
      }

      ComponentPanel columnsPanel = new ComponentPanel();
      columnsPanel.setLayout(new BorderLayout());
      Property showAccountSetting = this.settings.getShowAccountSetting();
      String accountText = Messages.getMessage("Properties", "Account");
      AutoSizeLabel accountNumberLabel = new AutoSizeLabel(Messages.getMessage("Properties", "Account #"));
      accountNumberLabel.setFont(boldFont);
      AutoSizeLabel andLabel = new AutoSizeLabel(" " + Messages.getMessage("Properties", "and") + " ");
      AutoSizeLabel accountNameLabel = new AutoSizeLabel(Messages.getMessage("Properties", "Account Name"));
      accountNameLabel.setFont(boldFont);
      this.showAccountCheck = new RadioButton("Show Acc", accountText);
      this.showAccountCheck.setFont(boldFont);
      this.showAccountNameCheck = new RadioButton("Show Account Name", "");
      this.showAccountCheck.addSelectionListener(this.itemListener);
      this.showAccountNameCheck.addSelectionListener(this.itemListener);
      // The stored Boolean picks which of the two radios starts selected; the ButtonGroup below
      // keeps them mutually exclusive.
      boolean showAccount = (Boolean)showAccountSetting.getValue();
      this.showAccountCheck.setSelected(showAccount);
      this.showAccountNameCheck.setSelected(!showAccount);
      ButtonGroup accountButtons = new ButtonGroup();
      accountButtons.add(this.showAccountCheck);
      accountButtons.add(this.showAccountNameCheck);
      AutoSizeLabel showAccountInLabel = new AutoSizeLabel(Messages.getMessage("Properties", "Show Account in"));
      ComponentPanel showAccountRow = new ComponentPanel();
      showAccountRow.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
      showAccountRow.setLayout(new BoxLayout(showAccountRow, BoxLayout.X_AXIS));
      showAccountRow.add(showAccountInLabel);
      showAccountRow.add(Box.createHorizontalStrut(5));
      showAccountRow.add(this.showAccountCheck);
      showAccountRow.add(Box.createHorizontalStrut(5));
      showAccountRow.add(this.showAccountNameCheck);
      showAccountRow.add(accountNumberLabel);
      showAccountRow.add(andLabel);
      showAccountRow.add(accountNameLabel);
      // Keeps the natural height of the account row but gives it the preview's preferred width, so
      // the row lines up under the preview.
      showAccountRow.setPreferredSize(new Dimension((int)this.previewPanel.getPreferredSize().getWidth(), (int)showAccountRow.getPreferredSize().getHeight()));
      ComponentPanel showAccountBox = new ComponentPanel();
      showAccountBox.setLayout(new BoxLayout(showAccountBox, BoxLayout.X_AXIS));
      showAccountBox.setBorder(BorderFactory.createEmptyBorder(5, 0, 10, 0));
      showAccountBox.add(Box.createHorizontalGlue());
      showAccountBox.add(showAccountRow);
      showAccountBox.add(Box.createHorizontalGlue());
      columnsPanel.add(this.previewPanel, "Center");
      columnsPanel.add(showAccountBox, "South");
      this.contentPanel.add(colorsGrid, "North");
      this.contentPanel.add(shadingPanel, "Center");
      this.contentPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      // The Data tab is built here, after the constructor has created the four check boxes it
      // uses.
      JScrollPane dataPane = this.createSettingsPane();
      JScrollPane lookPane = new JScrollPane(this.contentPanel);
      this.setFastScroll(lookPane);
      JScrollPane columnsPane = new JScrollPane(columnsPanel);
      this.setFastScroll(columnsPane);
      // The alerts editor gets the clone's alert settings; updateAlertsSettings copies its rules
      // and subject back on Apply.
      this.alertsPanel = new AlertsEditor(this.settings.getAlertSettings(), this.table, this.settings.getSortSettings());
      JScrollPane alertsPane = new JScrollPane(this.alertsPanel);
      // Tabs are added in the order Look, Columns, Data, Alerts, each wrapped in a scroll pane.
      // The captions are padded with spaces.
      this.tabs = new CloseAndMaxTabbedPane(true, 1);
      this.tabs.setScrollButtonsVisible(false);
      this.tabs.setFont(this.font);
      this.tabs.addPage(" " + Messages.getMessage("Properties", "Look") + " ", lookPane);
      this.tabs.addPage(" " + Messages.getMessage("Properties", "Columns") + " ", columnsPane);
      this.tabs.addPage(" " + Messages.getMessage("Properties", "Data") + " ", dataPane);
      this.tabs.addPage(" " + Messages.getMessage("Properties", "Alerts") + " ", alertsPane);
      mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
      mainPanel.add(this.tabs);
      mainPanel.add(Box.createVerticalStrut(5));
      mainPanel.add(this.infoPanel);
      mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      this.add(mainPanel);
  }

      /**
       * Creates the themed bar whose button captions are the exact strings onCommand compares
       * against. Its listener is removed again in destroy.
       */
      private FramePrefsPane createActionBar() {
      FramePrefsPane bar = FramePrefsPane.createWithTheme("Account Risk Monitor");
      bar.setBorder(BorderFactory.createEmptyBorder(0, 10, 5, 10));
      bar.addListener(this.getActionListener());
      // Button height is the font height plus 10 pixels.
      int buttonHeight = this.fontMetrics.getHeight() + 10;
      // All buttons share the width of the widest caption.
      int buttonWidth = Math.max(this.fontMetrics.stringWidth(Messages.getMessage("Properties", "Apply")), Math.max(this.fontMetrics.stringWidth(Messages.getMessage("Properties", "Apply to All")), Math.max(this.fontMetrics.stringWidth(Messages.getMessage("Properties", "Default for New")), this.fontMetrics.stringWidth(Messages.getMessage("Properties", "Cancel"))))) + 25;
      // With caption widths of 40, 70, 95 and 45 pixels, each button is 95+25 = 120 wide. The
      // Themes caption is not part of this maximum.
      bar.addButton("Apply", buttonWidth, buttonHeight);
      bar.addButton("Default for New", buttonWidth, buttonHeight);
      bar.addButton("Cancel", buttonWidth, buttonHeight);
      bar.addButton("Apply to All", buttonWidth, buttonHeight);
      bar.addButton("Themes", buttonWidth, buttonHeight);
      return bar;
  }

      /**
       * Builds the Data tab. Totals, filters, deviations and groups form two rows of two titled
       * panels. An e-mail reporting row is added only when FeatureGate.isBuildCode31() returns
       * true. Each check box starts from its own part of the clone.
       */
      private JScrollPane createSettingsPane() {
      // Totals start from the filter settings' enabled state and deviations from the format
      // settings' enabled state; they are not separate flags.
      boolean totalsEnabled = this.settings.getFilterSettings().isEnabled();
      ComponentPanel totalsPanel = this.createCheckRow(this.totalsCheck, totalsEnabled);
      TitledBorder totalsBorder = new TitledBorder(Messages.getMessage("Properties", "Totals"));
      totalsBorder.setTitleFont(this.font);
      totalsPanel.setBorder(totalsBorder);
      boolean deviationsEnabled = this.settings.getFormatSettings().isEnabled();
      ComponentPanel deviationsPanel = new ComponentPanel();
      TitledBorder deviationsBorder = new TitledBorder(Messages.getMessage("Properties", "Deviations Computer"));
      deviationsBorder.setTitleFont(this.font);
      deviationsPanel.setBorder(deviationsBorder);
      deviationsPanel.setLayout(new BoxLayout(deviationsPanel, BoxLayout.Y_AXIS));
      deviationsPanel.add(Box.createVerticalStrut(20));
      deviationsPanel.add(this.createCheckRow(this.deviationsCheck, deviationsEnabled));
      // The deviations check box is set up on the line above, before this row is made, so the
      // editor's enabled state below reads the check box's loaded selection.
      deviationsPanel.add(this.createDeviationsRow());
      boolean accountsEnabled = this.settings.getGroupSettings().getShowEmptyAccounts();
      ComponentPanel filtersPanel = this.createCheckRow(this.accountsCheck, accountsEnabled);
      TitledBorder filtersBorder = new TitledBorder(Messages.getMessage("Properties", "Filters"));
      filtersBorder.setTitleFont(this.font);
      filtersPanel.setBorder(filtersBorder);
      // Groups start from a flag of the clone, read with the same hasFlag call that drives the
      // shading radios.
      boolean groupsEnabled = this.settings.hasFlag(4L);
      ComponentPanel groupsPanel = this.createCheckRow(this.groupsCheck, groupsEnabled);
      TitledBorder groupsBorder = new TitledBorder(Messages.getMessage("Properties", "Groups"));
      groupsBorder.setTitleFont(this.font);
      groupsPanel.setBorder(groupsBorder);
      ComponentPanel topRow = new ComponentPanel();
      topRow.setLayout(new GridLayout(1, 2));
      topRow.add(totalsPanel);
      topRow.add(filtersPanel);
      ComponentPanel middleRow = new ComponentPanel();
      middleRow.setLayout(new GridLayout(1, 2));
      middleRow.add(deviationsPanel);
      middleRow.add(groupsPanel);
      TitledBorder emailBorder = new TitledBorder(Messages.getMessage("Properties", "id_email_reporting"));
      emailBorder.setTitleFont(this.font);
      FontMetrics metrics = FallbackFont.getMetrics(this.font);
      int fieldWidth = metrics.charWidth('W') * 6 + 30;
      int fieldHeight = metrics.getHeight() + 6;
      Dimension fieldSize = new Dimension(fieldWidth, fieldHeight);
      Property sendEmail = this.settings.getSendEmail();
      // Only the height is forced to fieldHeight here; the component keeps its own minimum,
      // preferred and maximum widths.
      this.emailIntervalField = sendEmail.getOrCreateComponent();
      this.emailIntervalField.setFont(this.font);
      this.emailIntervalField.setMinimumSize(new Dimension(this.emailIntervalField.getMinimumSize().width, fieldHeight));
      this.emailIntervalField.setPreferredSize(new Dimension(this.emailIntervalField.getPreferredSize().width, fieldHeight));
      this.emailIntervalField.setMaximumSize(new Dimension(this.emailIntervalField.getMaximumSize().width, fieldHeight));
      // The send-email control is enabled only when e-mail is allowed. The interval control
      // further requires the send-email value to be true; onColorChanged updates that later when
      // the property changes.
      this.emailIntervalField.setEnabled(this.settings.isEmailAllowed());
      this.sendEveryField = this.settings.getSmtpIntervalSetting().getOrCreateComponent();
      this.sendEveryField.setFont(this.font);
      this.sendEveryField.setEnabled(this.settings.isEmailAllowed() && (Boolean)sendEmail.getValue());
      this.sendEveryField.setMinimumSize(fieldSize);
      this.sendEveryField.setPreferredSize(fieldSize);
      this.sendEveryField.setMaximumSize(fieldSize);
      JLabel minutesLabel = new JLabel(Messages.getMessage("Properties", "minutes"));
      minutesLabel.setFont(this.font);
      ComponentPanel emailRow = new ComponentPanel();
      emailRow.setFont(this.font);
      emailRow.setLayout(new BoxLayout(emailRow, BoxLayout.X_AXIS));
      emailRow.add(this.emailIntervalField);
      emailRow.add(Box.createHorizontalStrut(5));
      emailRow.add(Box.createHorizontalGlue());
      emailRow.add(this.settings.getSmtpIntervalSetting().getOrCreateComponent());
      emailRow.add(minutesLabel);
      emailRow.add(Box.createHorizontalStrut(5));
      ComponentPanel emailPanel = new ComponentPanel();
      emailPanel.setBorder(emailBorder);
      emailPanel.setFont(this.font);
      // Without a custom e-mail setup a warning label is shown above the controls.
      if (!GeneralSettings.getInstance().isCustomEmail()) {
          // With the warning, the panel becomes a 2-row grid and the label takes the top half.
          emailPanel.setLayout(new GridLayout(2, 1));
          emailPanel.add(this.createEmailWarningLabel());
          emailPanel.add(emailRow);
      } else {
          emailPanel.setLayout(new GridLayout(1, 1));
          emailPanel.add(emailRow);
      }

      ComponentPanel emailRowPanel = new ComponentPanel();
      // The empty second cell keeps the e-mail panel at half width, matching the two-column rows
      // above.
      emailRowPanel.setLayout(new GridLayout(1, 2));
      emailRowPanel.add(emailPanel);
      emailRowPanel.add(new ComponentPanel());
      ComponentPanel content = new ComponentPanel();
      content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
      content.add(topRow);
      content.add(Box.createVerticalStrut(5));
      content.add(middleRow);
      content.add(Box.createVerticalStrut(5));
      if (FeatureGate.isBuildCode31()) {
          content.add(emailRowPanel);
          content.add(Box.createVerticalStrut(5));
      }

      // Vertical glue keeps the panels packed at the top when the scroll pane is taller than the
      // content.
      content.add(Box.createVerticalGlue());
      JScrollPane pane = new JScrollPane(content);
      this.setFastScroll(pane);
      return pane;
  }

      /**
       * Uses the same message as both label text and tooltip, so text that the label truncates can
       * still be read on hover.
       */
      private JLabel createEmailWarningLabel() {
      String text = Messages.getMessage("Properties", "id_arm_email_tooltip");
      ImageIcon icon = IconLoader.loadIcon("Warning");
      JLabel label = new JLabel(text, icon, SwingConstants.CENTER);
      label.setToolTipText(text);
      label.setFont(this.getFont());
      return label;
  }

      /**
       * Sets a 20-pixel unit increment on both bars; a null pane is ignored.
       */
      private void setFastScroll(JScrollPane pane) {
      if (pane != null) {
          pane.getVerticalScrollBar().setUnitIncrement(20);
          pane.getHorizontalScrollBar().setUnitIncrement(20);
      }

  }

      /**
       * Returns the clone itself, including any edits made even if Apply was never pressed; pair
       * it with isApplied.
       */
      public TableSettings getSettings() {
      return this.settings;
  }

      public boolean isApplied() {
      return this.applied;
  }

      /**
       * Looks up the editor for a column-settings key and wraps it in a labeled, fixed-size row.
       */
      private JComponent createLabeledColorRow(String key, String title) {
      return this.createLabeledComponent(this.settings.getColumns().getSettingEditor(key), title);
  }

      /**
       * With an empty title, no label, strut or glue is added and the panel holds only the
       * component. The component is fixed at 6 'W' widths plus 30 by the font height plus 6.
       */
      private JComponent createLabeledComponent(JComponent component, String title) {
      AutoSizeLabel titleLabel = null;
      if (!"".equals(title)) {
          titleLabel = new AutoSizeLabel(title);
      }

      Font plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      FontMetrics metrics = FallbackFont.getMetrics(plainFont);
      int width = metrics.charWidth('W') * 6 + 30;
      int height = metrics.getHeight() + 6;
      Dimension size = new Dimension(width, height);
      component.setFont(plainFont);
      component.setMinimumSize(size);
      component.setPreferredSize(size);
      component.setMaximumSize(size);
      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
      if (!"".equals(title)) {
          panel.add(titleLabel);
          panel.add(Box.createHorizontalStrut(10));
          panel.add(Box.createHorizontalGlue());
      }

      panel.add(component);
      return panel;
  }

      /**
       * Creates a new color property seeded from the clone's current color for propertyName, so
       * each chooser edits its own property. Changes reach onColorChanged, which copies them into
       * the clone.
       */
      private ComponentPanel createColorChooser(String title, String propertyName) {
      Font plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      FontMetrics metrics = FallbackFont.getMetrics(plainFont);
      int width = metrics.charWidth('W') * 6 + 30;
      int height = metrics.getHeight() + 6;
      Dimension size = new Dimension(width, height);
      // The property name doubles as the settings key; onColorChanged dispatches on it and
      // refreshColorChoosers reads the clone with the swatch's editor name.
      Property property = PropertyFactory.getInstance().colorProperty(propertyName, this.settings.getColor(propertyName));
      JLabel label = new JLabel(title);
      label.setFont(plainFont);
      // Each chooser gets its own FillTracker; these are not the ones removed in
      // unregisterObservers and stay attached for the property's life.
      property.addChangeListener(new FillTracker(this));
      JComponent component = property.getOrCreateComponent();
      ComponentPanel panel = new ComponentPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
      // A null or empty title leaves the label out, making the color component the panel's first
      // child.
      if (title != null && title.length() > 0) {
          panel.add(label);
          panel.add(Box.createHorizontalGlue());
      }

      // A null component leaves an empty or label-only panel, and nothing is registered for
      // refresh.
      if (component != null) {
          // Swatches are kept so they can be refreshed when derived colors change.
          if (component instanceof ColorSwatch) {
              this.colorChoosers.addElement((ColorSwatch)component);
          }

          component.setFont(plainFont);
          component.setMinimumSize(size);
          component.setPreferredSize(size);
          component.setMaximumSize(size);
          panel.add(component);
      }

      return panel;
  }

      /**
       * Fixes the check box height at the font height plus 6 and sets its start state before it
       * goes into a left-aligned row.
       */
      private ComponentPanel createCheckRow(CVSCheckBox checkBox, boolean selected) {
      checkBox.setFont(this.font);
      checkBox.setFixedHeight(this.fontMetrics.getHeight() + 6);
      checkBox.setSelected(selected);
      ComponentPanel row = new ComponentPanel();
      row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
      row.add(checkBox);
      row.add(Box.createHorizontalGlue());
      return row;
  }

      /**
       * Builds the deviations-count row. The editor is created with the stored count and the
       * values 1 and 9, and the item listener is attached for Enter and Escape keys.
       */
      private ComponentPanel createDeviationsRow() {
      int count = this.settings.getFormatSettings().getDeviationCount();
      this.deviationsSpinner = new IntegerEditor("Change The Number Of Deviations", count, 1, 9);
      this.deviationsSpinner.addEnterEscapeListener(this.itemListener);
      this.deviationsSpinner.setFont(this.font);
      // Starts disabled unless the deviations check box is already selected.
      this.deviationsSpinner.setEnabled(this.deviationsCheck.isSelected());
      // Same footprint as the spinners: 6 'W' widths plus 30 by the font height plus 6.
      this.deviationsSpinner.setFixedSize(this.fontMetrics.charWidth('W') * 6 + 30, this.fontMetrics.getHeight() + 6);
      JLabel label = new JLabel(Messages.getMessage("Properties", "id_opm_nr_deviations"));
      label.setFont(this.font);
      ComponentPanel row = new ComponentPanel();
      row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
      row.add(label);
      row.add(Box.createHorizontalStrut(5));
      row.add(Box.createHorizontalGlue());
      row.add(this.deviationsSpinner);
      row.add(Box.createHorizontalStrut(5));
      return row;
  }

      /**
       * Stores the clone as the default for new monitors; onCommand calls applyChanges first so
       * the preview's columns are included.
       */
      private void saveDefaults() {
      TableSettings.saveDefault(this.settings);
  }

      /**
       * Walks the workspace entries and passes this dialog's settings object to every entry that
       * is an AccountRiskMonitorPanel; other entries are skipped.
       */
      private void applyToAllFrames() {
      CVS.collections.ObjectListView frames = CVSModulesFactory.getInstance().getWorkspaceInfo();

      for(int index = 0; index < frames.size(); ++index) {
          Object frame = frames.get(index);
          if (frame instanceof AccountRiskMonitorPanel) {
              AccountRiskMonitorPanel monitor = (AccountRiskMonitorPanel)frame;
              monitor.applySettingsObject(this.settings);
          }
      }

  }

      /**
       * Pushes the account header choice into the table and the show-account and deviation-count
       * state into the preview before reading the preview's column set and column config back, so
       * the stored columns follow those updates.
       */
      private void applyChanges() {
      this.table.updateAccountHeader(this.settings);
      this.previewPanel.setInitializing(this.settings.isShowAccount());
      this.previewPanel.updateColumnsForWidth(this.settings.getFormatSettings().getDeviationCount());
      this.settings.setColumns(this.previewPanel.buildColumnSet());
      this.settings.getSortSettings().copyFrom(this.previewPanel.getColumnConfig());
  }

      /**
       * Copies the alert rules and the custom subject line from the editor into the clone. Any
       * Throwable is reported and not rethrown, so Apply still completes.
       */
      private void updateAlertsSettings() {
      try {
          AlertsSettings alertSettings = this.settings.getAlertSettings();
          alertSettings.setRules(this.alertsPanel.getRules());
          alertSettings.setCustomSubjectLine(this.alertsPanel.getTitle());
      } catch (Throwable e) {
          ErrorReporter.report(e, this.getClass(), "ARM PropertiesDialog - updateAlertsSettings()");
      }

  }

      /**
       * Dispatches the action bar captions. Only Apply sets the applied flag and copies the alert
       * settings. Default for New and Apply to All each ask for confirmation first, then run
       * applyChanges before saving or distributing. Unknown commands go to the base class.
       */
      @Override
      protected void onCommand(String command) {
      if (command.equals("Apply")) {
          this.applyChanges();
          this.updateAlertsSettings();
          this.applied = true;
          this.requestClose();
      } else {
          ConfirmationDialog dialog;
          // The confirmation is modal; the dialog is destroyed whether or not it was confirmed.
          if (command.equals("Default for New")) {
              dialog = new ConfirmationDialog(Messages.getMessage("General", "id_save_settings_as_default"));
              dialog.showDialog(this, Messages.getMessage("General", "Acknowledge"), true);
              if (dialog.wasConfirmed()) {
                  this.applyChanges();
                  this.saveDefaults();
              }

              dialog.destroy();
          } else if (command.equals("Cancel")) {
              // Closes without setting applied, so the caller can ignore the clone.
              this.requestClose();
          } else if (command.equals("Apply to All")) {
              dialog = new ConfirmationDialog(Messages.getMessage("General", "id_apply_settings_existing_frames"));
              dialog.showDialog(this, Messages.getMessage("General", "Acknowledge"), true);
              if (dialog.wasConfirmed()) {
                  this.applyChanges();
                  this.applyToAllFrames();
              }

              dialog.destroy();
          } else if (command.equals("Themes")) {
              this.openThemeChooser();
          } else {
              super.onCommand(command);
          }
      }

  }

      /**
       * Opens the theme chooser seeded with the current odd-row background. A null result leaves
       * the settings unchanged; otherwise the chosen theme, cast to AccountRiskTheme, writes its
       * values into the clone.
       */
      private void openThemeChooser() {
      ModuleConfig theme = ThemesManager.getInstance().showThemeChooser(this, "Account Risk Monitor", (Color)this.settings.getColumns().getSettingsStore().getProperty("odd background").getValue());
      if (theme != null) {
          AccountRiskTheme accountTheme = (AccountRiskTheme)theme;
          accountTheme.saveTo(this.settings);
      }

  }

      /**
       * Called for every watched property change. It matches the property name against fixed keys,
       * copies the value into the clone, and for the two background keys also derives dependent
       * colors. Names that match no branch have no effect.
       */
      final void onColorChanged(Property property) {
      boolean adjust = true;
      Color color;
      if (property.getName().equals("odd background")) {
          // A new odd-row background derives the rest of the palette from it.
          color = (Color)property.getValue();
          // The odd foreground and the even background are derived from the new color, and the
          // even foreground from the derived even background.
          Color oddForeground = ColorUtils.getAdjustedColor(color, null, adjust);
          Color evenBackground = ColorUtils.adjustForBackground(color);
          Color evenForeground = ColorUtils.getAdjustedColor(evenBackground, null, adjust);
          // Positive and negative value colors blend the background with pure green and pure red,
          // keeping them tied to the chosen background.
          Color positiveColor = ColorUtil.blend(color, Color.GREEN);
          Color negativeColor = ColorUtil.blend(color, Color.RED);
          // The grid color is computed against both row backgrounds, here using the freshly
          // derived even background.
          Color gridColor = ThemeColors.computeGridColorAgainst(color, evenBackground);
          this.settings.setColor("Odd Foreground", oddForeground);
          this.settings.setColor("Even Background", evenBackground);
          this.settings.setColor("Even Foreground", evenForeground);
          this.settings.setColor("Positive Values Color", positiveColor);
          this.settings.setColor("Negative Values Color", negativeColor);
          this.settings.setColor("table grid color", gridColor);
          // Reloads every registered swatch from the clone, so the derived colors appear in their
          // editors.
          this.refreshColorChoosers();
      } else if (property.getName().equals("even background")) {
          color = (Color)property.getValue();
          Color evenForeground = ColorUtils.getAdjustedColor(color, null, adjust);
          Color gridColor = ThemeColors.computeGridColorAgainst(color, this.settings.getColor("Odd Background"));
          this.settings.setColor("Even Foreground", evenForeground);
          this.settings.setColor("table grid color", gridColor);
          this.refreshColorChoosers();
      } else if (property.getName().equals("Negative Values Color")) {
          color = (Color)property.getValue();
          this.settings.setColor("Negative Values Color", color);
      } else if (property.getName().equals("Positive Values Color")) {
          color = (Color)property.getValue();
          this.settings.setColor("Positive Values Color", color);
      } else if (property.getName().equals("Less Then Color")) {
          color = (Color)property.getValue();
          this.settings.setColor("Less Then Color", color);
      } else if (property.getName().equals("Between Color")) {
          color = (Color)property.getValue();
          this.settings.setColor("Between Color", color);
      } else if (property.getName().equals("Greater Then Color")) {
          color = (Color)property.getValue();
          this.settings.setColor("Greater Then Color", color);
      } else if (property.getName().equals("Group Background")) {
          color = (Color)property.getValue();
          this.settings.setColor("Group Background", color);
      } else if (property.getName().equals("Group Foreground")) {
          color = (Color)property.getValue();
          this.settings.setColor("Group Foreground", color);
      } else if (property.getName().equals("Acc Group Background")) {
          color = (Color)property.getValue();
          this.settings.setColor("Acc Group Background", color);
      } else if (property.getName().equals("Acc Group Foreground")) {
          color = (Color)property.getValue();
          this.settings.setColor("Acc Group Foreground", color);
      } else if (property.getName().equals("table grid color")) {
          color = (Color)property.getValue();
          this.settings.setColor("table grid color", color);
      } else {
          // Boolean properties: send-email toggles the interval field, and show-account is written
          // into the clone's show-account setting.
          boolean value;
          if (property.getName().equals("Send email every")) {
              value = (Boolean)property.getValue();
              // The field may be null after destroy, so a late change notification is ignored.
              if (this.sendEveryField != null) {
                  this.sendEveryField.setEnabled(value);
              }
          } else if (property.getName().equals("Show Account")) {
              value = (Boolean)property.getValue();
              this.settings.getShowAccountSetting().setValue(value);
          }
      }

  }

      /**
       * Enables or disables the column combo, the swatch at child index 0 of each range chooser,
       * and both limit spinners; the range labels stay as they are.
       */
      final void setControlsEnabled(boolean enabled) {
      this.columnCombo.setEnabled(enabled);
      // Index 0 is the swatch because these choosers were built with empty titles and so have no
      // label.
      this.lessColorChooser.getComponent(0).setEnabled(enabled);
      this.betweenColorChooser.getComponent(0).setEnabled(enabled);
      this.greaterColorChooser.getComponent(0).setEnabled(enabled);
      this.minLimitSpinner.setEnabled(enabled);
      this.secondLimitSpinner.setEnabled(enabled);
  }

      /**
       * Adds the observer to every named property in the container, skipping names that resolve to
       * null.
       */
      private void addPropertyObservers(PropertyContainer container, FillTracker observer) {
      Enumeration names = container.propertyNames();

      while(names.hasMoreElements()) {
          Property property = container.getProperty(((String)names.nextElement()).toString());
          if (property != null) {
              property.addChangeListener(observer);
          }
      }

  }

      /**
       * Mirror of addPropertyObservers; a null container or observer makes it a no-op.
       */
      private void removePropertyObservers(PropertyContainer container, FillTracker observer) {
      if (container != null && observer != null) {
          Enumeration names = container.propertyNames();

          while(names.hasMoreElements()) {
              Property property = container.getProperty(((String)names.nextElement()).toString());
              if (property != null) {
                  property.removeChangeListener(observer);
              }
          }

      }
  }

      /**
       * Makes a fresh observer for each show and attaches it to the row insets, the send-email
       * property and every column-settings property. A failure is reported and does not stop the
       * dialog from showing.
       */
      private void registerObservers() {
      this.propertiesObserver = new FillTracker(this);
      PropertyContainer properties = this.settings.getColumns().getSettingsStore();

      try {
          this.settings.getRowInsets().addChangeListener(this.propertiesObserver);
          this.settings.getSendEmail().addChangeListener(this.propertiesObserver);
          this.addPropertyObservers(properties, this.propertiesObserver);
      } catch (Throwable e) {
          ErrorReporter.report(e, this.getClass(), "register properties observer");
      }
  }

      /**
       * Detaches the current observer from the properties it was attached to, then clears it so
       * the next show registers a new one.
       */
      private void unregisterObservers() {
      // Returns when nothing is registered, for example on a second hide in a row.
      if (this.propertiesObserver == null) {
          return;
      }

      // The row-insets removal sits outside the try, so a failure there propagates instead of
      // being reported.
      this.settings.getRowInsets().removeChangeListener(this.propertiesObserver);
      PropertyContainer properties = this.settings.getColumns().getSettingsStore();

      try {
          this.removePropertyObservers(properties, this.propertiesObserver);
          this.settings.getSendEmail().removeChangeListener(this.propertiesObserver);
      } catch (Throwable e) {
          ErrorReporter.report(e, this.getClass(), "unregister properties observer");
      }

      this.propertiesObserver = null;
  }

      @Override
      protected void beforeShow() {
      // Observers are registered before the base show logic runs, and the dialog is then fitted to
      // the screen.
      this.registerObservers();
      super.beforeShow();
      super.fitToScreen();
  }

      @Override
      protected void beforeHide() {
      // Observers are removed before the base hide logic, so no change notifications reach the
      // dialog while it is hidden.
      this.unregisterObservers();
      super.beforeHide();
  }

      /**
       * For each registered swatch, reads the clone's color under the swatch's editor name and
       * sets it; an empty list does nothing.
       */
      private void refreshColorChoosers() {
      if (this.colorChoosers != null) {
          Enumeration elements = this.colorChoosers.elements();

          while(elements.hasMoreElements()) {
              ColorSwatch swatch = (ColorSwatch)elements.nextElement();
              swatch.setColor(this.settings.getColor(swatch.getEditorName()));
          }

      }
  }

      /**
       * A monetary column sets both unit labels to "$" and a percentage column sets "%". For a
       * column that is neither, the labels keep whatever text they had.
       */
      final void updateCurrencyLabels(String columnId) {
      if (this.table.isMonetaryColumn(columnId)) {
          this.minUnitLabel.setText("$");
          this.secondUnitLabel.setText("$");
      } else if (this.table.isPercentageColumn(columnId)) {
          this.minUnitLabel.setText("%");
          this.secondUnitLabel.setText("%");
      }

  }
}
