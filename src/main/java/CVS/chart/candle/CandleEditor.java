/*
 * Builds the Swing editor for candle style settings and turns the edited widgets back into a new
 * CandleProperties. createEditor reads a CandleProperties to seed the color swatches, the
 * condition check boxes and lists, the wick toggle and the size combo, and lays them out in two
 * tabs with rows below them. createStyle and destroy read the widget fields that createEditor
 * assigns, so they need createEditor to have run first. Toggling either condition check box leads
 * to onOptionChanged, which shows or hides the matching condition list and repacks the dialog.
 */
package CVS.chart.candle;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.i18n.Messages;

import java.awt.Component;
import java.awt.Font;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

class CandleEditor extends StylePanel {

  private JTabbedPane tabs;

  /**
   * These widget fields stay null until createEditor runs; createStyle, onOptionChanged and
   * destroy all dereference them.
   */
  private ColorSwatch upColorButton;
  private ColorSwatch downColorButton;
  private CVSCheckBox bodyConditionCheck;
  private ColorConditionListPanel bodyConditionPanel;

  private ColorSwatch wickColorButton;
  private CVSCheckBox wickConditionCheck;
  private ColorConditionListPanel wickConditionPanel;

  private CVSCheckBox wicksEnabledCheck;

  private TextComboBox sizeCombo;

  /**
   * Only hands the style to StylePanel; no widget is created here, since createEditor builds them
   * all from the style it receives.
   */
  public CandleEditor(CandleProperties config) {
    super(config);
  }

  @Override
  public void destroy() {
    if (canClose()) {
      return;
    }
    // Each widget created in createEditor is released before the panel's own destroy runs.
    upColorButton.destroy();
    downColorButton.destroy();
    bodyConditionCheck.dispose();
    bodyConditionPanel.destroy();
    wickColorButton.destroy();
    wickConditionCheck.dispose();
    wickConditionPanel.destroy();
    wicksEnabledCheck.dispose();
    sizeCombo.dispose();
    super.destroy();
  }

  @Override
  public JComponent createEditor(IndicatorStyle config) {

    // The cast requires a CandleProperties; any other IndicatorStyle subtype throws
    // ClassCastException here.
    CandleProperties cfg = (CandleProperties) config;
    Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

    upColorButton = new ColorSwatch("", cfg.getUpColor());
    downColorButton = new ColorSwatch("", cfg.getDownColor());
    wickColorButton = new ColorSwatch("", cfg.getWickColor());

    // Both condition check boxes use the same caption, so the tab they sit on is what tells them
    // apart.
    bodyConditionCheck = new CVSCheckBox("", Messages.getMessage("Properties", "id_use_color_conditions"));
    bodyConditionCheck.setSelected(cfg.isUseBodyConditions());
    bodyConditionPanel = new ColorConditionListPanel(cfg.getBodyConditions(), true);
    bodyConditionPanel.setFont(f);

    wickConditionCheck = new CVSCheckBox("", Messages.getMessage("Properties", "id_use_color_conditions"));
    wickConditionCheck.setSelected(cfg.isUseWickConditions());
    wickConditionPanel = new ColorConditionListPanel(cfg.getWickConditions(), true);
    wickConditionPanel.setFont(f);

    wicksEnabledCheck = new CVSCheckBox("", Messages.getMessage("Properties", "id_enable_wicks_color"));
    wicksEnabledCheck.setSelected(cfg.isWicksEnabled());

    sizeCombo = new TextComboBox("");
    sizeCombo.addItem(CandleSize.SMALL);
    sizeCombo.addItem(CandleSize.LARGE);
    // Selecting the stored value works because the combo holds the CandleSize constants
    // themselves, which display through their toString labels.
    sizeCombo.setSelectedItem(cfg.getSize());

    // Initial visibility mirrors the stored flags, because onOptionChanged only reacts to later
    // toggles.
    bodyConditionPanel.setVisible(bodyConditionCheck.isSelected());
    wickConditionPanel.setVisible(wickConditionCheck.isSelected());

    // Both boxes report toggles to the panel's hint listener, and onOptionChanged below re-syncs
    // list visibility when a toggle arrives.
    bodyConditionCheck.addCheckListener(getHints());
    wickConditionCheck.addCheckListener(getHints());

    ComponentPanel wicks;
    ComponentPanel gen;
    // The panel named wicks holds the up and down body colors and the body conditions and becomes
    // the first tab; gen holds the wick color and wick conditions.
    wicks = new ComponentPanel();
    wicks.setLayout(new BoxLayout(wicks, BoxLayout.Y_AXIS));
    wicks.add(createLabeledRow(Messages.getMessage("Properties", "id_high_candle_color"), upColorButton));
    wicks.add(createLabeledRow(Messages.getMessage("Properties", "id_low_candle_color"), downColorButton));
    wicks.add(createRow(bodyConditionCheck));
    wicks.add(bodyConditionPanel);

    gen = new ComponentPanel();
    gen.setLayout(new BoxLayout(gen, BoxLayout.Y_AXIS));

    gen.add(createLabeledRow(Messages.getMessage("Properties", "id_wicks_color"), wickColorButton));

    gen.add(createRow(wickConditionCheck));
    gen.add(wickConditionPanel);

    tabs = new JTabbedPane(JTabbedPane.TOP);
    tabs.setFont(f);
    tabs.addTab(Messages.getMessage("Properties", "id_candle"), wicks);
    tabs.addTab(Messages.getMessage("Properties", "id_wicks"), gen);

    // The wick toggle and size combo sit outside the tabs, so they stay visible whichever tab is
    // open.
    JComponent main = new ComponentPanel();
    main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
    main.add(tabs);
    main.add(createRow(wicksEnabledCheck));
    main.add(createLabeledRow(Messages.getMessage("Properties", "id_candle_size"), sizeCombo));
    return main;
  }

  @Override
  public IndicatorStyle createStyle() {
    // A fresh object is filled from the widgets, leaving the style passed to createEditor
    // unchanged.
    CandleProperties cfg = new CandleProperties();
    cfg.setUpColor(upColorButton.getColor());
    cfg.setDownColor(downColorButton.getColor());
    cfg.setWickColor(wickColorButton.getColor());
    cfg.setUseBodyConditions(bodyConditionCheck.isSelected());
    // setBodyConditions clears the new object's list and adds the panel's conditions, so the
    // result holds only what the panel shows.
    cfg.setBodyConditions(bodyConditionPanel.getConditions());
    cfg.setUseWickConditions(wickConditionCheck.isSelected());
    cfg.setWickConditions(wickConditionPanel.getConditions());
    cfg.setWicksEnabled(wicksEnabledCheck.isSelected());
    // The cast holds because only CandleSize constants were added to the combo.
    cfg.setSize((CandleSize) sizeCombo.getSelectedItem());
    return cfg;
  }

  @Override
  protected void onOptionChanged(String arg0, boolean flag) {
    // Both lists are re-synced whichever box fired, so the ref and flag arguments are not needed.
    bodyConditionPanel.setVisible(bodyConditionCheck.isSelected());
    wickConditionPanel.setVisible(wickConditionCheck.isSelected());
    // Repacking lets the dialog grow or shrink around the list just shown or hidden.
    packDialog((Component) this);
  }
}
