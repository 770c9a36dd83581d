/*
 * Swing form that edits an OrderLevel through a buy/sell combo, a quantity editor with a minimum
 * of 1 and a group checkbox, added top to bottom in that order. Controls are seeded from the given
 * level when updating, otherwise from OrderLevel's default side, quantity 1 and an unchecked box.
 * buildConfig copies the three current values into the level held since construction and returns
 * that same object.
 */
package trading.ui.exitform;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.order.Side;
import CVS.chart.ui.FormRowFactory;
import app.trade.order.OrderLevel;

import javax.swing.BoxLayout;

public class QuantityExitPanel extends ComponentPanel {
  private TextComboBox sideCombo;
  private IntegerEditor quantityEditor;
  private CVSCheckBox groupCheckbox;

  private OrderLevel config;

  public QuantityExitPanel(OrderLevel config, boolean isUpdate) {
    this.config = config;
    initControls(config, isUpdate);
  }

  /**
   * Writes side, quantity and group into the stored level in place; a repeat call just overwrites
   * the same fields.
   */
  public OrderLevel buildConfig() {
    config.setBuySell(getSide());
    config.setQuantity(getQuantity());
    config.setGroup(isGroup());

    return config;
  }

  @Override
  public void destroy() {
    if (canClose())
      return;
    sideCombo.dispose();
    quantityEditor.destroy();
    groupCheckbox.dispose();
    super.destroy();
  }

  public void initControls(OrderLevel config, boolean isUpdate) {
    FormRowFactory builder = new FormRowFactory();
    ComponentPanel backgroundPanel = this;
    backgroundPanel.setLayout(new BoxLayout(backgroundPanel, BoxLayout.Y_AXIS));

    sideCombo = new TextComboBox("");
    sideCombo.addItem(Side.BUY);
    sideCombo.addItem(Side.SELL);

    sideCombo.setSelectedItem(isUpdate ? config.getBuySell() : OrderLevel.defaultBuySell);

    backgroundPanel.add(builder.createFieldRow("Buy / Sell", sideCombo));

    // A new level starts at 1, so the editor's initial value sits on its lower bound.
    int initQuantity = 1;
    if (isUpdate)
      initQuantity = config.getQuantity();
    int minQuantity = 1;
    int maxQuantity = Integer.MAX_VALUE;
    quantityEditor = new IntegerEditor("", initQuantity, minQuantity, maxQuantity);
    String quantity = "Quantity";
    backgroundPanel.add(builder.createFieldRow(quantity, quantityEditor));

    String groupCheckboxLabel = "Group";
    groupCheckbox = new CVSCheckBox("group_exit_contingency_checkbox", groupCheckboxLabel);
    groupCheckbox.setSelected(isUpdate ? config.isGroup() : false);

    backgroundPanel.add(builder.buildSingleRow(groupCheckbox));
  }

  public boolean isGroup() {
    return groupCheckbox.isSelected();
  }

  public Side getSide() {
    return (Side) sideCombo.getSelectedItem();
  }

  public int getQuantity() {
    return quantityEditor.getValue();
  }

}
