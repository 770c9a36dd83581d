package CVS.ui.options;

import CVS.ComponentsV2.ComponentPanel;
import CVS.i18n.Messages;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * Chooses the price the greeks are calculated from: the current option price or the settlement
 * price. It edits the price type of a GreeksSettings.
 */
class CalcSettingsPanel extends ComponentPanel {

  private final JRadioButton currentRadio;
  private final JRadioButton settlementRadio;

  CalcSettingsPanel() {
    super();
    this.currentRadio = new JRadioButton(Messages.getMessage("Properties", "Current"));
    this.settlementRadio = new JRadioButton(Messages.getMessage("Properties", "Settlement"));
    ButtonGroup group = new ButtonGroup();
    group.add(this.currentRadio);
    group.add(this.settlementRadio);
    this.currentRadio.setSelected(true);

    setBorder(BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Price Type")));
    setLayout(new GridLayout(2, 1));
    add(this.currentRadio);
    add(this.settlementRadio);
  }

  /**
   * Shows the price type of the given settings.
   */
  public void setSettings(GreeksSettings settings) {
    if (settings.getPriceType() == PriceType.SETTLEMENT) {
      this.settlementRadio.setSelected(true);
    } else {
      this.currentRadio.setSelected(true);
    }
  }

  /**
   * Writes the chosen price type into the given settings.
   */
  public void applyTo(GreeksSettings settings) {
    settings.setPriceType(this.settlementRadio.isSelected() ? PriceType.SETTLEMENT : PriceType.CURRENT);
  }
}
