/*
 * Swing form for a scaled exit built on IcebergOrder: side, total, initial and incremental
 * quantities, a tick offset and a group flag. Controls are created by initControls, which the
 * ContingencyPanel constructor calls before this class's constructor body, so the fields must stay
 * without initializers or Java would reset them to null afterwards. buildConfig ignores the order
 * given at construction and returns a fresh IcebergOrder filled from the controls.
 */
package trading.ui.exitform;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.order.Side;
import CVS.chart.ui.FormRowFactory;
import app.trade.order.IcebergOrder;
import app.trade.order.OrderSpec;

import javax.swing.BoxLayout;

public class ScaledExitPanel extends ContingencyPanel {
  private TextComboBox sideCombo;
  private IntegerEditor totalQtyEditor;
  private IntegerEditor initQtyEditor;
  private IntegerEditor incrQtyEditor;
  private IntegerEditor offsetEditor;
  private CVSCheckBox groupCheckbox;

  /**
   * Delegates entirely to ContingencyPanel, whose constructor builds the controls from config.
   */
  public ScaledExitPanel(OrderSpec config, boolean isUpdate) {
    super(config, isUpdate);
  }

  @Override
  public OrderSpec buildConfig() {
    // A new IcebergOrder is built with argument 0 on each call, so earlier results are unaffected
    // by later edits.
    IcebergOrder config = new IcebergOrder(0);
    config.setBuySell(getSide());
    config.setOffset(getOffset());
    config.setInitialQty(getInitQty());
    config.setIncrementalQty(getIncrQty());
    config.setTotalQty(getTotalQty());
    config.setGroup(groupCheckbox.isSelected());

    return config;
  }

  @Override
  public void destroy() {
    if (canClose())
      return;
    sideCombo.dispose();
    totalQtyEditor.destroy();
    initQtyEditor.destroy();
    incrQtyEditor.destroy();
    offsetEditor.destroy();
    super.destroy();
  }

  @Override
  public void initControls(OrderSpec config, boolean isUpdate) {
    // The cast runs even when isUpdate is false, so the spec must be an IcebergOrder or null; any
    // other type throws ClassCastException.
    IcebergOrder config2 = (IcebergOrder) config;
    FormRowFactory builder = new FormRowFactory();

    ComponentPanel backgroundPanel = this;
    backgroundPanel.setLayout(new BoxLayout(backgroundPanel, BoxLayout.Y_AXIS));

    sideCombo = new TextComboBox("");
    sideCombo.addItem(Side.BUY);
    sideCombo.addItem(Side.SELL);

    sideCombo.setSelectedItem(isUpdate ? config2.getBuySell() : IcebergOrder.defaultBuySell);
    backgroundPanel.add(builder.createFieldRow("Buy / Sell", sideCombo));

    // Total quantity has a floor of 2, while the initial and incremental quantities have a floor
    // of 1.
    int minTotalQty = 2;
    int initTotalQty = isUpdate ? config2.getTotalQty() : 1;
    int maxTotalQty = Integer.MAX_VALUE;
    totalQtyEditor = new IntegerEditor("total_qty_editor", initTotalQty, minTotalQty, maxTotalQty);
    ComponentPanel totalQtyRow = builder.createFieldRow("Total quantity", totalQtyEditor);
    backgroundPanel.add(totalQtyRow);

    int minInitQty = 1;
    int initInitQty = isUpdate ? config2.getInitialQty() : minInitQty;
    int maxInitQty = Integer.MAX_VALUE;
    initQtyEditor = new IntegerEditor("init_qty_editor", initInitQty, minInitQty, maxInitQty);
    ComponentPanel initQtyRow = builder.createFieldRow("Initial quantity", initQtyEditor);
    backgroundPanel.add(initQtyRow);

    int minIncrQty = 1;
    int initIncrQty = isUpdate ? config2.getIncrementalQty() : minIncrQty;
    int maxIncrQty = Integer.MAX_VALUE;
    incrQtyEditor = new IntegerEditor("incr_qty_editor", initIncrQty, minIncrQty, maxIncrQty);
    ComponentPanel incrQtyRow = builder.createFieldRow("Incremental quantity", incrQtyEditor);
    backgroundPanel.add(incrQtyRow);

    // Offset accepts any int, negatives included, starts at 1 for a new order and is shown in a
    // row from createTicksRow.
    int minOffset = Integer.MIN_VALUE;
    int initOffset = isUpdate ? config2.getOffset() : 1;
    int maxOffset = Integer.MAX_VALUE;
    offsetEditor = new IntegerEditor("", initOffset, minOffset, maxOffset);
    ComponentPanel offsetRow = builder.createTicksRow("Offset", offsetEditor);
    backgroundPanel.add(offsetRow);

    String groupCheckboxLabel = "Group";
    groupCheckbox = new CVSCheckBox("group_exit_contingency_checkbox", groupCheckboxLabel);
    // A new order starts with group unchecked.
    groupCheckbox.setSelected(isUpdate ? config2.isGroup() : false);
    backgroundPanel.add(builder.buildSingleRow(groupCheckbox));
  }

  public Side getSide() {
    return (Side) sideCombo.getSelectedItem();
  }

  public int getTotalQty() {
    return totalQtyEditor.getValue();
  }

  public int getInitQty() {
    return initQtyEditor.getValue();
  }

  public int getIncrQty() {
    return incrQtyEditor.getValue();
  }

  public int getOffset() {
    return offsetEditor.getValue();
  }

}
