/*
 * Editor overlay for a trailing stop exit attached to a source overlay. It holds one OrderItem
 * child, whose side and quantity it reports and whose quantity it recomputes from the source. It
 * builds a Swing form for order type, stop limit gap, stop variant, triggers, stop gap and
 * breakeven. Three listeners feed combo and check-box changes back into it. The stop gap and the
 * grid row convert both ways through moveTo and adjustTo. createLabel clamps the stop to the
 * grid's row range and corrects the gap.
 */
package CVS.chart.overlay;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.collections.ObjectList;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.chart.ui.FormRowFactory;
import CVS.chart.ui.GridDescriptor;
import CVS.chart.ui.IntPair;

import javax.swing.BoxLayout;
import javax.swing.JLabel;

class TrailingStopContingency extends LinkedOverlay {
  
  /**
   * Both defaults are selected in their combo boxes when the panel is built.
   */
  private static final OrderType defaultOrderType = OrderType.STOP;
  
  private static final StopMode defaultStopVariant = StopMode.STOP;
  
  private TextComboBox orderTypeBox;
  
  private JLabel gapLabel;
  
  private IntegerEditor stopLimitGapField;
  
  private JLabel gapTicksLabel;

  private TextComboBox stopVariantBox;
  
  private IntegerEditor activationField;
  
  private IntegerEditor trailingField;
  
  private IntegerEditor stopGapField;
  
  private CVSCheckBox breakevenCheck;

  private IntegerEditor breakevenField;
  
  private JLabel breakevenTicksLabel;
  
  private ComponentPanel panel;

  /**
   * Mirrors the last value passed to setEnabled3.
   */
  private boolean grouped;
  
  private OrderTypeListener2 orderTypeListener;
  private StopVariantListener stopVariantListener;
  private BreakevenListener breakevenListener;
  
  public TrailingStopContingency(Overlay source, GridDescriptor context) {
    super(source, context);
    // With no source, nothing is built; the child, listeners and widgets stay unset until
    // setContingency is called.
    if (source == null) {
      return;
    }
    setContingency(source);
  }
  
  /**
   * The child is added first, because getSide, getQuantity and updateFrom read the first child.
   * The listeners exist before buildPanel registers them. The panel is built before updateFrom
   * reads the stop variant box.
   */
  public void setContingency(Overlay source) {
    addChild(createChild());
    bindTo(getSource());
    
    orderTypeListener = new OrderTypeListener2(this);
    stopVariantListener = new StopVariantListener(this);
    breakevenListener = new BreakevenListener(this);
    
    buildPanel();
    
    bindTo(source);
    updateFrom(source);
    // The grouping flag comes from the source: an order item passes its group flag, and a position
    // always passes false.
    setEnabled3(source.isActive());
  }

  @Override
  public void release() {
    if (isReleased2()) {
      return;
    }
    
    // Each widget is disposed and its listener removed, so no callback reaches this editor after
    // release.
    orderTypeBox.dispose();
    orderTypeBox.removeComboListener(orderTypeListener);
    stopLimitGapField.dispose();

    stopVariantBox.dispose();
    stopVariantBox.removeComboListener(stopVariantListener);
    
    activationField.dispose();
    trailingField.dispose();
    stopGapField.dispose();
    breakevenCheck.dispose();
    breakevenCheck.removeCheckListener(breakevenListener);
    breakevenField.dispose();

    panel.dispose();
    
    super.release();
  }

  @Override
  public ComponentPanel createComponent() {
    return panel;
  }

  public ComponentPanel buildPanel() {
    
    FormRowFactory factory = new FormRowFactory();

    panel = new ComponentPanel(); 
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    
    orderTypeBox = new TextComboBox("");
    orderTypeBox.addItem(OrderType.STOP);
    orderTypeBox.addItem(OrderType.STL);
    orderTypeBox.addItem(OrderType.STWL);
    orderTypeBox.setSelectedItem(defaultOrderType);
    orderTypeBox.addComboListener(orderTypeListener);
    
    ComponentPanel orderTypeRow = factory.createFieldRow("Stop order type", orderTypeBox);
    
    panel.add(orderTypeRow);
    
    gapLabel = new JLabel("Stop limit gap");
    stopLimitGapField = new IntegerEditor("", 1, Integer.MIN_VALUE, Integer.MAX_VALUE);
    gapTicksLabel = new JLabel("ticks");
    
    ComponentPanel gapRow = factory.buildUnitRow(gapLabel, stopLimitGapField, gapTicksLabel);
    // The type box is already filled and set to STOP at this point, so the gap row starts
    // disabled.
    setStopLimitEnabled(isStopLimit());
    
    panel.add(gapRow);
    
    stopVariantBox = new TextComboBox(""); 
    stopVariantBox.addItem(StopMode.STOP);
    stopVariantBox.addItem(StopMode.REVERSE_STOP);
    stopVariantBox.setSelectedItem(defaultStopVariant);
    stopVariantBox.addComboListener(stopVariantListener);
    
    ComponentPanel stopVariantRow = factory.createFieldRow("Stop or Reverse", stopVariantBox);
    
    panel.add(stopVariantRow);

    activationField = new IntegerEditor("", 1, Integer.MIN_VALUE, Integer.MAX_VALUE);
    
    ComponentPanel activationRow = factory.createTicksRow("Stop activation trigger", activationField);
    
    panel.add(activationRow);
    
    trailingField = new IntegerEditor("", 1, Integer.MIN_VALUE, Integer.MAX_VALUE);
    
    ComponentPanel trailingRow = factory.createTicksRow("Stop trailing trigger", trailingField);
    
    panel.add(trailingRow);

    stopGapField = new IntegerEditor("", 1, Integer.MIN_VALUE, Integer.MAX_VALUE);
    
    ComponentPanel stopGapRow = factory.createTicksRow("Stop gap", stopGapField);
    
    panel.add(stopGapRow);
    
    breakevenCheck = new CVSCheckBox("breakeven", "Breakeven");
    // The listener is added before setSelected(false); setBreakevenEnabled(false) below then ticks
    // off the box and disables its field and label together.
    breakevenCheck.addCheckListener(breakevenListener);
    breakevenCheck.setSelected(false);

    breakevenField = new IntegerEditor("", 1, Integer.MIN_VALUE, Integer.MAX_VALUE);
    breakevenField.setEnabled(false);
    breakevenTicksLabel = new JLabel("ticks");
    
    ComponentPanel breakevenRow = factory.buildGapRow(breakevenCheck, breakevenField, breakevenTicksLabel);
     
    setBreakevenEnabled(false);
    
    panel.add(breakevenRow);
    
    return panel;
  }
  
  @Override
  public boolean isGrouped() {
    return grouped;
  }
  
  @Override
  public void setEnabled3(boolean enabled) {
    // Recorded before the superclass call, so isGrouped already answers the new value.
    grouped = enabled;
    super.setEnabled3(enabled);
  }
  
  public Side getSide() {
    // The first child must be an OrderItem, or the cast throws.
    return ((OrderItem) getChildren().first()).getSide();
  }
  
  public int getQuantity() {
    return ((OrderItem) getChildren().first()).getQuantity();
  }
  
  public void setOrderType(OrderType t) {
    orderTypeBox.setSelectedItem(t);
  }
  
  public OrderType getOrderType() {
    return (OrderType) orderTypeBox.getSelectedItem();
  }
  
  public void setStopLimitGap(int value) {
    stopLimitGapField.setValue(value);
  }

  public int getStopLimitGap() {
    return stopLimitGapField.getValue();
  }
  
  public void setStopVariant(StopMode mode) {
    stopVariantBox.setSelectedItem(mode);
  }

  public StopMode getStopVariant() {
    return (StopMode) stopVariantBox.getSelectedItem();
  }

  public void setStopActivationTrigger(int value) {
    activationField.setValue(value);
  }
  
  public int getStopActivationTrigger() {
    return activationField.getValue();
  }
  
  public void setStopTrailingTrigger(int value) {
    trailingField.setValue(value);
  }

  public int getStopTrailingTrigger() {
    return trailingField.getValue();
  }

  public void setStopGap(int value) {
    stopGapField.setValue(value);
  }
  
  public int getStopGap() {
    return stopGapField.getValue();
  }

  public void setBreakevenValue(int value) {
    breakevenField.setValue(value);
  }
  
  public int getBreakevenValue() {
    return breakevenField.getValue();
  }

  public boolean isStopLimit() {
    // Only STWL counts; choosing STL keeps the gap row disabled.
    return getOrderType() == OrderType.STWL;
  }
  
  public void setStopLimitEnabled(boolean value) {
    gapLabel.setEnabled(value);
    stopLimitGapField.setEnabled(value);
    gapTicksLabel.setEnabled(value);
  }
  
  public boolean isBreakeven() {
    return breakevenCheck.isSelected();
  }
  
  public void setBreakevenEnabled(boolean value) {
    // Setting the box as well means a call from code leaves the check box, field and label in the
    // same state.
    breakevenCheck.setSelected(value);
    breakevenField.setEnabled(value);
    breakevenTicksLabel.setEnabled(value);
  }
  
  @Override
  public void copyFrom(CompositeOverlay source) {
    super.copyFrom(source);

    // The source must be another TrailingStopContingency, or the cast throws. Its source is bound
    // and its quantity pulled in before the widget values are copied.
    TrailingStopContingency other = (TrailingStopContingency) source;
    
    Overlay otherSource = other.getSource();
    bindTo(otherSource);
    updateFrom(otherSource);
    
    setOrderType(other.getOrderType());
    boolean shown = other.isStopLimit();
    // The gap is copied only while the other editor shows it; otherwise this field keeps its own
    // value and is disabled.
    if (shown) {
      setStopLimitGap(other.getStopLimitGap());
    }
    setStopLimitEnabled(shown);
    
    setStopVariant(other.getStopVariant());
    setStopActivationTrigger(other.getStopActivationTrigger());
    setStopTrailingTrigger(other.getStopTrailingTrigger());
    setStopGap(other.getStopGap());
    setBreakevenValue(other.getBreakevenValue());
    setBreakevenEnabled(other.isBreakeven());
    
    setEnabled3(other.isGrouped());
  }

  @Override
  public void updateFrom(Overlay source) {
    int quantity = source.getSourceSerial();
    
    // a reverse stop carries twice the source quantity
    StopMode type = (StopMode) stopVariantBox.getSelectedItem();
    // For a source quantity of 3, the child gets 3 under STOP and 6 under any other variant;
    // doubling overflows above about 1.07 billion.
    if (type == StopMode.STOP) {
      ((OrderItem) getChildren().first()).setQuantity(quantity);
    } else {
      ((OrderItem) getChildren().first()).setQuantity(quantity << 1);
    }
  }

  @Override
  public void moveTo(IntPair anchor) { 
    setAnchor(anchor);
    
    int y = anchor.getSecond();
    int stop;
    
    // A BUY puts the stop gap rows above the anchor's row index, and anything else puts it below;
    // with an anchor at row 4 and a gap of 3, that gives 7 for BUY and 1 for SELL.
    if (getSide() == Side.BUY) {
      stop = y + getStopGap();
    } else {
      stop = y - getStopGap();
    }

    setY(stop);
  }
  
  @Override
  public void adjustTo(IntPair anchor) { 
    setAnchor(anchor);
    
    // The inverse of moveTo: the gap is the row distance from the anchor to this item's own row;
    // with an own row of 7 and an anchor at 4, a BUY gets 3, and an own row of 1 gives a SELL 3.
    int sourceY = getPoint().getSecond();
    int y = anchor.getSecond();
    
    int stop = 0;  
    
    if (getSide() == Side.BUY) {
      stop = sourceY - y;
    } else {
      stop = y - sourceY;
    }

    setStopGap(stop);
  }
  
  @Override
  public String toString() {
    StringBuffer buf = new StringBuffer();
    
    buf.append("trailingStopExitContingency[");
    buf.append("side=" + getSide() + ", ");
    buf.append("qty=" + getQuantity() + ", ");
    buf.append("orderType=" + getOrderType() + ", ");
    // The gap and breakeven entries appear only when their rows are enabled.
    if (isStopLimit()) {
      buf.append("stopLimitGap=" + getStopLimitGap() + ", ");
    }
    buf.append("type=" + getStopVariant() + ", ");
    buf.append("stopActivationTrigger=" + getStopActivationTrigger() + ", ");
    buf.append("stopTrailingTrigger=" + getStopTrailingTrigger() + ", ");
    buf.append("stopGap=" + getStopGap() + ", ");
    if (isBreakeven()) {
      buf.append("breakevenValue=" + getBreakevenValue() + ", ");
    }
    
    buf.append("ownerType=" + describeSource() + ", ");
    buf.append("ownerId=" + getSourceSerial() + ", "); 
    buf.append("ownerStep=" + getX() + ", ");
    buf.append("id=" + getSerial() + ", ");
    buf.append("step=" + getPoint().getFirst() + ", ");
    buf.append("delta=" + getPoint().getSecond() + ", ");
    buf.append("enabled=" + isEnabled() + ", ");
    buf.append("group=" + Boolean.toString(isGrouped()));
    buf.append("]");
    return buf.toString();
  }

  @Override
  public String describe() {
    StringBuffer buf = new StringBuffer();
    
    buf.append("#" + getSerial() + " ");
    buf.append("TRAILING STOP EXIT CONTINGENCY ");
    buf.append("(" + getPoint().getFirst() + ", " + getPoint().getSecond() + ")");
    buf.append("\n");
    buf.append(getSide() + " " + getQuantity());
    buf.append("\n");
    buf.append("Stop order type " + getOrderType());
    buf.append("\n");
    if (isStopLimit()) {
      buf.append("Stop limit gap " + getStopLimitGap());
      buf.append("\n");
    }
    buf.append("Type " + getStopVariant());
    buf.append("\n");
    buf.append("Stop activation trigger " + getStopActivationTrigger());
    buf.append("\n");
    buf.append("Stop trailing trigger " + getStopTrailingTrigger());
    buf.append("\n");
    buf.append("Stop gap " + getStopGap());
    buf.append("\n");
    if (isBreakeven()) {
      buf.append("Breakeven value " + getBreakevenValue());
      buf.append("\n");
    }
    buf.append("Owner " + describeSource() + " (ID " + getSourceSerial() + " Step " + getX() + ")");
    buf.append("\n");
    buf.append("Group " + Boolean.toString(isGrouped()));
    
    return buf.toString();
  }
  
  @Override
  public CVS.contingency.OrderType getStyle() {
    return CVS.contingency.OrderType.TRAILING_STOP_EXIT; 
  }
  
  @Override
  public ObjectList createLabel() {
    ObjectList labelLines = new ObjectList();

    String line = "";
    
    String error = "The Trailing Stop contingency you are going to place will be out of grid's range.\n" +
                   "Stop gap will be corrected automatically.";
    
    int count = getContext().getRowCount();
    // For 21 rows, the range is -10 to 10; the halving rounds down, so 20 rows give the same
    // range.
    int from = -(count >> 1);
    int to = -from;
    
    int delta = getPoint().getSecond();
    Side side = getSide();
    int sourceStop = getSource().getPoint().getSecond();
    
    int corrected = 0;
    int change = 0;
    
    // For a BUY with its row at 12 and a source at row 4, the gap becomes 10 - 4 = 6; if the
    // anchor is also at row 4, moveTo then places the stop at 10, the top edge.
    if (delta > to) {
      change = 1;
      
      if (side.equals(Side.BUY)) {
        corrected = to - sourceStop;
      } else if (side.equals(Side.SELL)) {
        // For a SELL, the sign is flipped to match moveTo, which subtracts the gap.
        corrected = -to + sourceStop;
      }
    } 
    
    if (delta < from) {
      change = 1;
      
      if (side.equals(Side.BUY)) {
        corrected = from - sourceStop;
      } else if (side.equals(Side.SELL)) {
        corrected = -from + sourceStop;
      }
    }
    
    // Any side other than BUY or SELL leaves the corrected gap at 0, while the warning is still
    // shown.
    if (change != 0) {
      line = error;
      
      setStopGap(corrected);
      moveTo(getAnchor());
    } else {
      line = "";
    }
    
    // The list always holds one line: the warning, or an empty string when the stop is in range.
    labelLines.add(line);
    
    return labelLines;
  }

}
