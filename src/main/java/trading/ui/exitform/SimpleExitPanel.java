/*
 * Swing form for a single limit exit: side, quantity, tick offset and group flag, with controls
 * built when ContingencyPanel's constructor calls initControls. When updating, controls are seeded
 * from the supplied LimitOrder, otherwise from LimitOrder's default side, quantity 1, offset 1 and
 * an unchecked group. buildConfig returns a new LimitOrder read straight from the controls each
 * time.
 */
package trading.ui.exitform;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.order.Side;
import CVS.chart.ui.FormRowFactory;
import app.trade.order.LimitOrder;
import app.trade.order.OrderSpec;

import javax.swing.BoxLayout;

public class SimpleExitPanel extends ContingencyPanel {
  private TextComboBox sideCombo;
  private IntegerEditor quantityEditor;
  private IntegerEditor offsetEditor;
  private CVSCheckBox groupCheckbox;

  public SimpleExitPanel(OrderSpec config, boolean isUpdate) {
    super(config, isUpdate);
  }

  @Override
  public OrderSpec buildConfig() {
    // Reads the widgets directly; the order passed at construction is never modified.
    LimitOrder config = new LimitOrder(0);
    config.setBuySell((Side) sideCombo.getSelectedItem());
    config.setQuantity(quantityEditor.getValue());
    config.setOffset(offsetEditor.getValue());
    config.setGroup(groupCheckbox.isSelected());

    return config;
  }

  @Override
  public void destroy() {
    if (canClose())
      return;
    sideCombo.dispose();
    quantityEditor.destroy();
    offsetEditor.destroy();
    super.destroy();
  }

  @Override
  public void initControls(OrderSpec config, boolean isUpdate) {
    // The spec must be a LimitOrder or null, and it is dereferenced only when isUpdate is true.
    LimitOrder config2 = (LimitOrder) config;
    FormRowFactory builder = new FormRowFactory();

    ComponentPanel backgroundPanel = this;
    backgroundPanel.setLayout(new BoxLayout(backgroundPanel, BoxLayout.Y_AXIS));

    sideCombo = new TextComboBox("");
    sideCombo.addItem(Side.BUY);
    sideCombo.addItem(Side.SELL);

    sideCombo.setSelectedItem(isUpdate ? config2.getBuySell() : LimitOrder.defaultBuySell);

    backgroundPanel.add(builder.createFieldRow("Buy / Sell", sideCombo));

    // The saved quantity is taken from the order's total quantity.
    int initQuantity = isUpdate ? config2.getTotalQty() : 1;
    int minQuantity = 1;
    int maxQuantity = Integer.MAX_VALUE;
    quantityEditor = new IntegerEditor("", initQuantity, minQuantity, maxQuantity);

    // Offset accepts any int, negatives included.
    int initOffset = isUpdate ? config2.getOffset() : 1;
    int minOffset = Integer.MIN_VALUE;
    int maxOffset = Integer.MAX_VALUE;
    offsetEditor = new IntegerEditor("", initOffset, minOffset,
        maxOffset);

    // Quantity gets a compact row and offset a ticks row; both are built before being added,
    // quantity first.
    ComponentPanel qtyRow = builder.createCompactRow("Quantity", quantityEditor);
    ComponentPanel offsetRow = builder.createTicksRow("Offset", offsetEditor);
    backgroundPanel.add(qtyRow);
    backgroundPanel.add(offsetRow);

    String groupCheckboxLabel = "Group";
    groupCheckbox = new CVSCheckBox("group_exit_contingency_checkbox", groupCheckboxLabel);
    groupCheckbox.setSelected(isUpdate ? config2.isGroup() : false);
    ComponentPanel groupRow = builder.buildSingleRow(groupCheckbox);
    backgroundPanel.add(groupRow);
  }

}
