/*
 * Edits one Slice's balance field, balance rule and color, and reports each edit to a
 * PieChartControl through slicesChanged(). The field combo and its row are built once in the
 * constructor. rebuild() clears the panel and re-adds the field row, plus freshly built rule and
 * color rows when getDisplayMode() asks for them, so the radio buttons and swatch are new
 * instances after every rebuild. setSlice stores the slice, syncs the combo, rebuilds and pushes
 * the slice color. Input arrives three ways: combo selections through putObject into
 * onFieldChanged, radio clicks through actionPerformed(ActionEvent) matched by action command, and
 * swatch changes through actionPerformed(String).
 */
package CVS.accountsummary.sliceeditor;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.listener.ValueListener;
import CVS.ComponentsV2.shapes.TitledBorder3;
import CVS.i18n.Messages;
import CVS.accountsummary.model.AccountTagRegistry;
import CVS.accountsummary.model.BalanceRule;
import CVS.accountsummary.model.ColorPalette;
import CVS.accountsummary.model.Slice;
import CVS.accountsummary.ui.BalanceFieldItem;
import CVS.chart.view.ChartType;
import CVS.order.AccountField;
import CVS.order.FeedSource;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JRadioButton;

class SliceEditorPanel extends ComponentPanel
        implements StringActionListener, ValueListener, ActionListener {

  private Slice slice;
  private AutoSizeLabel fieldLabel;
  private TextComboBox fieldCombo;
  private ComponentPanel fieldPanel;
  /**
   * Pixel width of the widest combo item text plus 25 padding, computed once when the combo is
   * built.
   */
  private int comboWidth;
  private AutoSizeLabel ruleLabel;
  private JRadioButton addRadio, subtractRadio, neutralRadio;
  private ComponentPanel rulePanel;
  private AutoSizeLabel colorLabel;
  private ColorSwatch colorChooser;
  private ComponentPanel colorPanel;
  /**
   * Receives slicesChanged notifications; it is null after destroy, and the event handlers check
   * for that.
   */
  private PieChartControl control;
  private FeedSource settings;

  /**
   * initialize must run before buildLayout, because rebuild adds the fieldPanel that initialize
   * creates.
   */
  public SliceEditorPanel(FeedSource param, PieChartControl param2) {
    settings = param;
    control = param2;
    initialize();
    buildLayout();
  }

  @Override
  public void destroy() {
    if (canClose()) return;
    super.destroy();
    if (fieldCombo != null) {
      fieldCombo.dispose();
      fieldCombo = null;
    }
    if (fieldPanel != null) {
      fieldPanel.destroy();
      fieldPanel = null;
    }
    if (rulePanel != null) {
      rulePanel.destroy();
      rulePanel = null;
    }
    if (colorChooser != null) {
      colorChooser.destroy();
      colorChooser = null;
    }
    if (colorPanel != null) {
      colorPanel.destroy();
      colorPanel = null;
    }
    // The radios are plain Swing buttons, so only this listener is removed before the references
    // are dropped.
    if (addRadio != null) {
      addRadio.removeActionListener(this);
      addRadio = null;
    }
    if (subtractRadio != null) {
      subtractRadio.removeActionListener(this);
      subtractRadio = null;
    }
    if (neutralRadio != null) {
      neutralRadio.removeActionListener(this);
      neutralRadio = null;
    }
    slice = null;
    control = null;
    fieldLabel = null;
    ruleLabel = null;
    colorLabel = null;
    settings = null;
  }
  private void initialize() {
    // Runs through the overridden setFont before any child exists, so every null check there
    // skips; each child copies getFont() as it is built.
    setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    buildFieldPanel();
  }

  private void buildFieldPanel() {
    fieldLabel = new AutoSizeLabel(Messages.getMessage("General", "Field"));
    fieldLabel.setFont(getFont());
    // At construction the slice is still null, so the selection on the next line is skipped and
    // the combo keeps the model's default selection.
    buildComboBox(settings);
    if (slice != null) selectItem(slice.getBalanceField());
    fieldCombo.setActionCommand("Combo Box");
    // Combo selections come back through putObject, which forwards to onFieldChanged.
    fieldCombo.addComboListener((ValueListener) this);
    fieldPanel = new ComponentPanel();
    fieldPanel.setLayout(new BoxLayout(fieldPanel, BoxLayout.LINE_AXIS));
    fieldPanel.add(fieldLabel);
    fieldPanel.add(Box.createHorizontalStrut(10));
    fieldPanel.add(fieldCombo);
    fieldPanel.add(Box.createHorizontalGlue());
    setPanelHeight(fieldPanel);
  }

  private void setPanelHeight(ComponentPanel panel) {
    int height = getFontMetrics(getFont()).
        getHeight();
    // Row height is font height plus 20, e.g. 16 gives 36.
    panel.setHeight2(height + 20);
  }

  private void buildLayout() {
    setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
    setBorder(new TitledBorder3(Messages.getMessage("General", "id_edit_slice")));
    rebuild(settings);
  }

  private void rebuild(final FeedSource cache) {
    // Off the event thread, the same call is queued with invokeLater and this invocation returns
    // at once.
    if (!SwingUtils.isOnEventThread()) {
      SwingUtils.invokeLater(() -> rebuild(cache));
      return;
    }
    if (canClose()) return;
    // All rows are removed and re-added; the rule and color rows are rebuilt from scratch, so the
    // fields then point at the new components.
    this.removeAll();
    switch (getDisplayMode()) {
      case ONLY_FIELD:
        add(fieldPanel);
        break;
      case FIELD_AND_RULE:
        this.add(this.fieldPanel);
        this.buildRulePanel();
        this.add(this.rulePanel);
        break;
      case ALL_OPTIONS_ON:
        this.add(this.fieldPanel);
        this.buildRulePanel();
        this.add(this.rulePanel);
        this.buildColorPanel();
        this.add(this.colorPanel);
        break;
    }
    // Glue takes the spare vertical space so the rows stay packed at the top.
    this.add(Box.createVerticalGlue());
    // Must follow buildRulePanel, because newly created radios start unselected.
    updateRadioSelection();
    revalidate();
    repaint();
  }

  private LabelOption getDisplayMode() {
    // No slice or a values-only chart shows only the field row; a NEUTRAL rule adds the rule row;
    // any other rule also shows color, e.g. an ADDITION slice on a normal pie gets all three rows.
    if ((slice == null) || (isValuesOnly())) return LabelOption.ONLY_FIELD;
    if (slice.getRule() == BalanceRule.NEUTRAL) return LabelOption.FIELD_AND_RULE;
    else return LabelOption.ALL_OPTIONS_ON;
  }

  private boolean isValuesOnly() {
    if (control == null) return false;
    else return ChartType.VALUES_ONLY.equals(control.getChartType());
  }

  private void buildComboBox(FeedSource cache) {
    Vector items = AccountTagRegistry.createTagItems(cache);
    DefaultComboBoxModel model = new DefaultComboBoxModel<>(items);
    fieldCombo = new TextComboBox("Combo Box");
    fieldCombo.setModel(model);
    fieldCombo.setFont(getFont());
    fieldCombo.setFixedHeight(getComboHeight());
    comboWidth = computeComboWidth(items);
    fieldCombo.applyWidth(comboWidth);
  }

  private int getComboHeight() {
    int height = getFontMetrics(getFont()).getHeight();
    // Combo height is font height plus 6, e.g. 16 gives 22.
    return height + 6;
  }

  private int computeComboWidth(Vector items) {
    int width = 0;
    if (items == null) return width;
    FontMetrics metrics = getFontMetrics(getFont());
    // The widest item text plus 25 px, e.g. a 120 px widest label gives 145; a null vector returns
    // 0 with no padding, and an empty one returns 25.
    for (BalanceFieldItem item : (Vector<BalanceFieldItem>) items) width = Math.max(width, metrics.stringWidth(item.toString()));
    width += 25; // spacing and padding
    return width;
  }

  public int getComboWidth() {
    return this.comboWidth;
  }

  private void selectItem(AccountField aAccountField) {
    if ((aAccountField == null) || (this.fieldCombo == null)) return; // nothing to show and we return
    ComboBoxModel aModel = fieldCombo.getModel();
    // Fields are compared by reference; if the wanted field is already selected, setSelectedIndex
    // is skipped.
    if (((BalanceFieldItem) aModel.getSelectedItem()).getBalanceField() == aAccountField) return;
    else {
      // Linear scan for the first matching item; if none matches, the selection stays as it is.
      for (int i = 0; i < aModel.getSize(); i++) {
        BalanceFieldItem aItem = (BalanceFieldItem) aModel.getElementAt(i);
        if (aItem.getBalanceField() == aAccountField) {
          fieldCombo.setSelectedIndex(i);
          break;
        }
      }
    }
  }

  private void buildColorPanel() {
    try {
      colorLabel = new AutoSizeLabel(Messages.getMessage("Charts", "Color"));
      colorChooser = new ColorSwatch("Slice color", null, ColorPalette.getPalette());
      if (slice != null) colorChooser.setColor(slice.getColor());
      // The swatch is sized from the default plain font rather than the panel's current font:
      // width is six 'W' widths plus 40 (10 px gives 100), and height is font height plus 6.
      FontMetrics fm = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      int height = fm.getHeight() + 6;
      int width = fm.charWidth('W') * 6 + 40;
      colorChooser.setFixedSize(width, height);
      // The swatch's first constructor argument, "Slice color", is the command that
      // actionPerformed(String) checks.
      colorChooser.addListener(this);
      colorPanel = new ComponentPanel();
      colorPanel.setFont(getFont());
      colorPanel.setLayout(new BoxLayout(colorPanel, BoxLayout.X_AXIS));
      colorPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
      colorPanel.add(colorLabel);
      colorPanel.add(Box.createHorizontalGlue());
      colorPanel.add(colorChooser);
      setPanelHeight(colorPanel);
    } catch (Throwable throwable) {
      ErrorReporter.report(throwable, this.getClass(),
                           "Account Summary - Slice Editor - Create color panel");
    }
  }

  private void buildRulePanel() {
    try {
      addRadio = new JRadioButton(BalanceRule.ADDITION.toString());
      addRadio.setFont(getFont());
      // These command strings must match those tested in actionPerformed(ActionEvent); changing
      // one side breaks the rule update.
      addRadio.setActionCommand("Add to Total");
      addRadio.addActionListener(this);
      subtractRadio = new JRadioButton(BalanceRule.SUBTRACTION.toString());
      subtractRadio.setFont(getFont());
      subtractRadio.setActionCommand("Extract from Total");
      subtractRadio.addActionListener(this);
      neutralRadio = new JRadioButton(BalanceRule.NEUTRAL.toString());
      neutralRadio.setFont(getFont());
      neutralRadio.setActionCommand("Neutral to the Total");
      neutralRadio.addActionListener(this);
      // The group makes the three radios mutually exclusive; a new group is made on every rebuild.
      ButtonGroup ruleGroup = new ButtonGroup();
      ruleGroup.add(addRadio);
      ruleGroup.add(subtractRadio);
      ruleGroup.add(neutralRadio);
      ruleLabel = new AutoSizeLabel(Messages.getMessage("General", "id_rule"));
      rulePanel = new ComponentPanel();
      rulePanel.setFont(getFont());
      rulePanel.setLayout(new BoxLayout(rulePanel, BoxLayout.X_AXIS));
      rulePanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
      rulePanel.add(ruleLabel);
      rulePanel.add(Box.createHorizontalStrut(10));
      rulePanel.add(addRadio);
      rulePanel.add(Box.createHorizontalStrut(10));
      rulePanel.add(subtractRadio);
      rulePanel.add(Box.createHorizontalStrut(10));
      rulePanel.add(neutralRadio);
      rulePanel.add(Box.createHorizontalGlue());
      setPanelHeight(rulePanel);
    } catch (Throwable throwable) {
      ErrorReporter.report(throwable, this.getClass(),
                           "Account Summary - Slice Editor - Create sum panel");
    }
  }

  private void updateRadioSelection() {
    // With no slice the Add radio is selected by default.
    if (slice == null) {
      if (addRadio != null) addRadio.setSelected(true);
      return;
    }
    if ((slice.getRule() == BalanceRule.ADDITION) && (addRadio != null)) {
      addRadio.setSelected(true);
    }
    else if ((slice.getRule() == BalanceRule.SUBTRACTION) && (subtractRadio != null)) {
      subtractRadio.setSelected(true);
    }
    else if ((slice.getRule() == BalanceRule.NEUTRAL) && (neutralRadio != null)) {
      neutralRadio.setSelected(true);
    }
  }

  public void setSlice(Slice slice) {
    try {
      // A null slice is ignored and the previous slice stays in place.
      if (slice == null) return;
      this.slice = slice;
      // The slice is stored before rebuild so that getDisplayMode sees the new rule; the color is
      // pushed afterwards to the swatch that rebuild may have just created.
      selectItem(this.slice.getBalanceField());
      this.rebuild(settings);
      if (colorChooser != null) colorChooser.setColor(slice.getColor());
    } catch (Throwable throwable) {
      ErrorReporter.report(throwable, this.getClass(),
                           "Account Summary - Slice Editor - Change slice settings");
    }
  }

  @Override
  public void setFont(Font font) {
    super.setFont(font);
    if (fieldLabel != null) fieldLabel.setFont(font);
    if (colorLabel != null) colorLabel.setFont(font);
    if (colorChooser != null) colorChooser.setFont(font);
    if (fieldCombo != null) fieldCombo.setFont(font);
    if (rulePanel != null) rulePanel.setFont(font);
    if (addRadio != null) addRadio.setFont(font);
    if (subtractRadio != null) subtractRadio.setFont(font);
    if (neutralRadio != null) neutralRadio.setFont(font);
    if (fieldPanel != null) fieldPanel.setFont(font);
    if (colorPanel != null) colorPanel.setFont(font);
  }

  @Override
  public void actionPerformed(String command) {
    // The swatch command is the only string command handled here; the list's button commands are
    // handled elsewhere.
    if ("Slice color".equals(command)) {
      if (slice != null) slice.setColor(colorChooser.getColor());
      if (control != null) control.slicesChanged();
    }
  }

  @Override
  public void actionPerformed(ActionEvent ae) {
    // Without both a slice and a control, radio clicks change nothing.
    if ((slice == null) || (control == null)) return;
    String command = ae.getActionCommand();
    if ("Add to Total".equals(command)) slice.setRule(BalanceRule.ADDITION);
    else if ("Extract from Total".equals(command)) slice.setRule(BalanceRule.SUBTRACTION);
    else if ("Neutral to the Total".equals(command)) slice.setRule(BalanceRule.NEUTRAL);
    control.slicesChanged();
  }

  /**
   * The key and item arguments are not used; the choice is read back from the combo's current
   * selection.
   */
  public void onFieldChanged(String key, BalanceFieldItem item) {
    if (control == null) return;
    applyFieldSelection();
    control.slicesChanged();
  }

  private void applyFieldSelection() {
    if ((this.fieldCombo == null) || (this.slice == null)) return;
    BalanceFieldItem aItem = (BalanceFieldItem) fieldCombo.getSelectedItem();
    // An empty combo selection leaves the slice's field unchanged.
    if (aItem == null) return;
    AccountField aName = aItem.getBalanceField();
    slice.setBalanceField(aName);
  }

  /**
   * Only object values from the combo matter here; string and boolean puts are ignored.
   */
  @Override
  public void putString(String key, String value) {
  }

  @Override
  public void putBoolean(String key, boolean value) {
  }

  /**
   * Does nothing until all five controls exist, which requires the rule and color rows to have
   * been built at least once.
   */
  public void enableControls() {
    if (!areControlsReady()) return;
    try {
      this.fieldCombo.setEnabled(true);
      this.addRadio.setEnabled(true);
      this.subtractRadio.setEnabled(true);
      this.neutralRadio.setEnabled(true);
      this.colorChooser.setEnabled(true);
    } catch (Throwable throwable) {
      ErrorReporter.report(throwable, this.getClass(),
                           "Account Summary - Slice Editor - Enable");
    }
  }

  public void disableControls() {
    if (!areControlsReady()) return;
    try {
      this.fieldCombo.setEnabled(false);
      this.addRadio.setEnabled(false);
      this.subtractRadio.setEnabled(false);
      this.neutralRadio.setEnabled(false);
      this.colorChooser.setEnabled(false);
    } catch (Throwable throwable) {
      ErrorReporter.report(throwable, this.getClass(),
                           "Account Summary - Slice Editor - Disable");
    }
  }

  private boolean areControlsReady() {
    if ((this.fieldCombo == null) || (this.addRadio == null)
        || (this.subtractRadio == null) || (this.neutralRadio == null)
        || (this.colorChooser == null)) return false;
    else return true;
  }

  /**
   * Rebuilds the rows so a change in chart type or slice rule shows up, e.g. switching to
   * values-only hides the rule and color rows.
   */
  public void refresh() {
    rebuild(settings);
  }

  @Override
  public void putObject(String key, Object value) {
    // The combo listener is expected to deliver a BalanceFieldItem; any other type fails this
    // cast.
    onFieldChanged(key, (BalanceFieldItem) value);
  }
}
