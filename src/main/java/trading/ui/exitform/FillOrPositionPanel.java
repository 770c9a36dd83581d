/*
 * Swing form that edits a PositionOrder through a fill/position radio pair, a buy/sell combo and a
 * quantity editor, stacked vertically. The constructor keeps the order object and builds the
 * controls from it; buildConfig later writes the three current choices back into that same object.
 * When updating, controls start from the order's values, otherwise from PositionOrder defaults and
 * quantity 1.
 */
package trading.ui.exitform;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.order.Side;
import CVS.E.c.fill.FillMode;
import CVS.chart.ui.FormRowFactory;
import app.trade.order.PositionOrder;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class FillOrPositionPanel extends ComponentPanel {
  private TextComboBox sideCombo;
  private IntegerEditor quantityEditor;
  private JRadioButton fillRadio;
  private JRadioButton positionRadio;

  private PositionOrder config;

  public FillOrPositionPanel(PositionOrder config, boolean isUpdate) {
    this.config = config;
    initControls(config, isUpdate);
  }

  /**
   * Mutates the order held since construction instead of creating one, so any caller holding that
   * reference sees the edits.
   */
  public PositionOrder buildConfig() {
    config.setType(getStyle());
    config.setBuySell(getSide());
    config.setQuantity(getQuantity());

    return config;
  }

  @Override
  public void destroy() {
    if (canClose())
      return;
    sideCombo.dispose();
    quantityEditor.destroy();
    super.destroy();
  }

  public void initControls(PositionOrder config, boolean isUpdate) {
    FormRowFactory builder = new FormRowFactory();
    ComponentPanel backgroundPanel = this;
    backgroundPanel.setLayout(new BoxLayout(backgroundPanel, BoxLayout.Y_AXIS));

    String fillLabel = "Fill";
    String openPositionLabel = "Position";

    ButtonGroup radioButtonGroup = new ButtonGroup();

    fillRadio = new JRadioButton(fillLabel, true);
    radioButtonGroup.add(fillRadio);

    positionRadio = new JRadioButton(openPositionLabel, false);
    radioButtonGroup.add(positionRadio);

    // Selection goes through setFillType, so a type equal to the default selects Fill and any
    // other selects Position.
    FillMode selectedRadio = isUpdate ? config.getType() : PositionOrder.defaultType;
    setFillType(selectedRadio);
    ComponentPanel radioRow = builder.buildRadioRow(fillRadio, positionRadio);
    backgroundPanel.add(radioRow);

    sideCombo = new TextComboBox("");
    sideCombo.addItem(Side.BUY);
    sideCombo.addItem(Side.SELL);
    sideCombo.setSelectedItem(isUpdate ? config.getBuySell() : PositionOrder.defaultBuySell);
    backgroundPanel.add(builder.createFieldRow("Side", sideCombo));

    int minQuantity = 1;
    // Quantity is bounded below by 1, and a new order starts at that minimum.
    quantityEditor = new IntegerEditor("", isUpdate ? config.getQuantity() : minQuantity, minQuantity, Integer.MAX_VALUE);
    backgroundPanel.add(builder.createFieldRow("Quantity", quantityEditor));
  }

  public Side getSide() {
    return (Side) sideCombo.getSelectedItem();
  }

  public int getQuantity() {
    return quantityEditor.getValue();
  }

  public FillMode getStyle() {
    return fillRadio.isSelected() ? FillMode.FILL : FillMode.OPEN;
  }

  public void setFillType(FillMode fillType) {
    // Only an exact match with the default mode checks Fill; both radios are set explicitly so the
    // pair always agrees.
    boolean selectFill = fillType == PositionOrder.defaultType;
    fillRadio.setSelected(selectFill);
    positionRadio.setSelected(!selectFill);
  }

}
