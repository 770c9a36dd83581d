/*
 * Popup for choosing a pricing model. A combo box lists a "Default Model" entry followed by the
 * PricingModel names, and its initial selection comes from the table's property store. One
 * OkCancelListener serves both the OK/Cancel pane and the combo's keys and sets the confirmed flag
 * before asking the popup to close. Callers read isConfirmed and getModelName after the popup
 * closes; dispose detaches the listener from both sources.
 */
package CVS.ui.options;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.G.greeks.PricingModel;
import CVS.i18n.Messages;
import CVS.properties.PropertyContainer;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class ModelSettingsPanel extends PopupContent {

  /**
   * Written directly by OkCancelListener: true after OK or Enter, false after Cancel, Escape or
   * any other action.
   */
  boolean confirmed = false;
  private OkCancelPane slider;
  private TableProperties settings;
  private TextComboBox modelCombo;
  private OkCancelListener listener;

  public ModelSettingsPanel(TableProperties settings) {
    setTitle(Messages.getMessage("General", "Model"));
    this.settings = settings;
    buildPanel();
  }

  /**
   * Returns at once when canClose() is true; otherwise it detaches the shared listener from the
   * pane and the combo before the parent dispose.
   */
  @Override
  public void dispose() {
    if (canClose()) {
      return;
    }
    if (slider != null) {
      slider.removeListener(listener);
    }
    if (modelCombo != null) {
      modelCombo.removeKeyListener(listener);
    }
    super.dispose();
  }

  public boolean isConfirmed() {
    return confirmed;
  }

  /**
   * Returns the selected entry's text. Index 0 gives the literal "Default Model", not a
   * PricingModel name.
   */
  public String getModelName() {
    return modelCombo.getSelectedItem().toString();
  }

  private void buildPanel() {
    Font fnt = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    FontMetrics fm = FallbackFont.getMetrics(fnt);

    confirmed = false;
    // The same listener instance is added to the pane and to the combo box, so keys and buttons
    // share one close path.
    listener = new OkCancelListener(this);
    slider = new OkCancelPane(0, 10);

    slider.addListener(listener);
    PropertyContainer pc = settings.getPropertyStore();
    pc.getProperty("Greeks Model");

    // Item order matters: index 0 is the default-model entry chosen when the "Default Model"
    // property is true.
    modelCombo = new TextComboBox("Computing Model");
    modelCombo.addItem("Default Model");
    modelCombo.addItem(PricingModel.BLACK76.getName());
    modelCombo.addItem(PricingModel.BLACK_SCHOLES.getName());
    modelCombo.addItem(PricingModel.BINOMIAL.getName());
    modelCombo.addItem(PricingModel.TRINOMIAL.getName());
    modelCombo.addItem(PricingModel.BJERKSUND_STENSLAND.getName());
    modelCombo.addItem(PricingModel.WHALEY.getName());
    modelCombo.addItem(PricingModel.BACHELIER.getName());
    modelCombo.addKeyListener(listener);

    // When the flag is false, the stored "Greeks Model" value is selected by equality with the
    // item names.
    Boolean defVal = (Boolean)pc.getProperty("Default Model").getValue();

    if (defVal) {
      modelCombo.setSelectedIndex(0);
    } else {
      modelCombo.setSelectedItem(pc.getProperty("Greeks Model").getValue());
    }

    // Width is 13 'W' widths with a floor of 150, and height is the font height with a floor of
    // 20. For example, a 'W' width of 9 gives 117, which is raised to 150.
    int w = fm.charWidth('W') * 13;
    int h = fm.getHeight();

    w = Math.max(w, 150);
    h = Math.max(h, 20);
    modelCombo.setFixedSize(w, h);
    AutoSizeLabel lab = new AutoSizeLabel(Messages.getMessage("Options", "Model"));
    lab.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
    ComponentPanel pnl = new ComponentPanel();
    pnl.setLayout(new BoxLayout(pnl, BoxLayout.X_AXIS));
    pnl.add(lab);
    pnl.add(modelCombo);

    AutoSizeLabel lab2 = new AutoSizeLabel("");
    lab2.setText(Messages.getMessage("Options", "id_default_impose_model"));
    lab2.setAlignmentX(.5f);

    JPanel pnl2 = new JPanel();
    pnl2.setLayout(new BoxLayout(pnl2, BoxLayout.X_AXIS));
    pnl2.add(lab);
    pnl2.add(Box.createHorizontalStrut(5));
    pnl2.add(modelCombo);

    this.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    this.add(pnl2);
    this.add(Box.createVerticalStrut(5));
    this.add(lab2);
    this.add(Box.createVerticalStrut(5));
    this.add(slider);
    this.add(Box.createVerticalStrut(5));

  }

}
