/*
 * Stop loss editor attached to a source overlay: a vertical panel of order type, stop limit gap,
 * stop-or-reverse and stop gap rows, plus one OrderItem child that carries side and quantity.
 * Construction adds the child, creates the two combo listeners, builds the controls, binds to the
 * source and sizes the quantity; the listeners then keep the limit gap enablement and the quantity
 * in step with the combos. moveTo and adjustTo convert between anchor row and stop gap, and
 * createLabel pulls an off-grid stop back inside the grid.
 */
package CVS.chart.overlay;

import CVS.ComponentsV2.ComponentPanel;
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

/**
 * Stop loss overlay tied to a source overlay. Its first child is an OrderItem that holds the
 * side and quantity.
 */
class StopLossPanel extends LinkedOverlay {

  /**
   * Both combos start on STOP, so a new panel has a disabled limit gap row and an undoubled
   * quantity.
   */
  private static final OrderType DEFAULT_ORDER_TYPE = OrderType.STOP;

  private static final StopMode DEFAULT_STOP_TYPE = StopMode.STOP;
  
  private JLabel orderTypeLabel;

  private TextComboBox orderTypeCombo;

  private JLabel limitGapLabel;

  private IntegerEditor limitGapEditor;

  private JLabel limitGapUnitLabel;

  private JLabel stopTypeLabel;

  private TextComboBox stopTypeCombo;

  private JLabel stopGapLabel;

  private IntegerEditor stopGapEditor;

  private JLabel stopGapUnitLabel;
  
  private ComponentPanel gapsPanel;
  
  /**
   * Backs isActive; written only through setEnabled3.
   */
  private boolean groupFlag;

  /**
   * Registered on orderTypeCombo; toggles the limit gap row when the order type changes.
   */
  private OrderTypeListener sideListener;

  /**
   * Registered on stopTypeCombo; recomputes the quantity when the stop mode changes.
   */
  private StopTypeListener orderTypeListener;

  public StopLossPanel(Overlay owner, GridDescriptor context) {
    super(owner, context);
    // With no owner the panel is left without child, listeners or controls.
    if (owner == null) {
      return;
    }
    init(owner);
  }
  
  private void init(Overlay control) {
    // Order matters: the child must exist before updateFrom sets its quantity, and both listeners
    // must exist before buildControls registers them, or null would be registered on the combos.
    addChild(createChild());
    sideListener = new OrderTypeListener(this);
    orderTypeListener = new StopTypeListener(this);
    buildControls();
    bindTo(control);
    // Sizes the child from the source, then mirrors the source's active state into groupFlag.
    updateFrom(control);
    setEnabled3(control.isActive());
  }
  
  @Override
  public void release() {
    // A second release returns early, so the controls are torn down once.
    if (isReleased2()) {
      return;
    }
    orderTypeCombo.dispose();
    orderTypeCombo.removeComboListener(sideListener);
    limitGapEditor.destroy();
    stopTypeCombo.dispose();
    stopTypeCombo.removeComboListener(orderTypeListener);
    stopGapEditor.destroy();
    gapsPanel.destroy();
    super.release();
  }
  
  @Override
  public ComponentPanel createComponent() {
    return gapsPanel;
  }

  public ComponentPanel buildControls() {
    FormRowFactory builder = new FormRowFactory();
    gapsPanel = new ComponentPanel();
    gapsPanel.setLayout(new BoxLayout(gapsPanel, BoxLayout.Y_AXIS));
    
    orderTypeLabel = new JLabel("Stop order type");
    orderTypeCombo = new TextComboBox("");
    orderTypeCombo.addItem(OrderType.STOP);
    orderTypeCombo.addItem(OrderType.STL);
    orderTypeCombo.addItem(OrderType.STWL);
    orderTypeCombo.setSelectedItem(DEFAULT_ORDER_TYPE);
    orderTypeCombo.addComboListener(sideListener);
    ComponentPanel qtyRow = builder.buildFieldRow(orderTypeLabel, orderTypeCombo);
    gapsPanel.add(qtyRow);
    
    limitGapLabel = new JLabel("Stop limit gap"); 
    // The limit gap starts at 1 tick and accepts any int, negatives included.
    limitGapEditor = new IntegerEditor("", 1, Integer.MIN_VALUE, Integer.MAX_VALUE);
    limitGapUnitLabel = new JLabel("ticks");
    ComponentPanel gapRow = builder.buildUnitRow(limitGapLabel, limitGapEditor, limitGapUnitLabel);
    // Must run after the editor exists because it touches label, editor and unit; with the default
    // STOP selection this disables the row.
    setStopLimitEnabled(hasStopLimitGap());
    gapsPanel.add(gapRow);
    
    stopTypeLabel = new JLabel("Stop or Reverse");
    stopTypeCombo = new TextComboBox("");
    stopTypeCombo.addItem(StopMode.STOP);
    stopTypeCombo.addItem(StopMode.REVERSE_STOP);
    stopTypeCombo.setSelectedItem(DEFAULT_STOP_TYPE);
    stopTypeCombo.addComboListener(orderTypeListener);
    ComponentPanel typeRow = builder.buildFieldRow(stopTypeLabel, stopTypeCombo);
    gapsPanel.add(typeRow);
    
    stopGapLabel = new JLabel("Stop gap");
    stopGapEditor = new IntegerEditor("", 1, Integer.MIN_VALUE, Integer.MAX_VALUE);
    stopGapUnitLabel = new JLabel("ticks");
    ComponentPanel stopGapRow = builder.buildUnitRow(stopGapLabel, stopGapEditor, stopGapUnitLabel);
    gapsPanel.add(stopGapRow);

    return gapsPanel;
  }
  
  /**
   * Toggles enabled state, not visibility, of all ten labels and controls, including the limit gap
   * row without consulting hasStopLimitGap.
   */
  @Override
  public void setVisible(boolean state) {
    orderTypeLabel.setEnabled(state);
    orderTypeCombo.setEnabled(state);
    limitGapLabel.setEnabled(state);
    limitGapEditor.setEnabled(state);
    limitGapUnitLabel.setEnabled(state);
    stopTypeLabel.setEnabled(state);
    stopTypeCombo.setEnabled(state);
    stopGapLabel.setEnabled(state);
    stopGapEditor.setEnabled(state);
    stopGapUnitLabel.setEnabled(state);
  }
  
  @Override
  public boolean isActive() {
    return groupFlag;
  }
  
  /**
   * Records the flag locally for isActive before passing it to the superclass.
   */
  @Override
  public void setEnabled3(boolean state) {
    groupFlag = state;
    super.setEnabled3(state);
  }

  public Side getSide() {
    // Assumes the first child is the OrderItem added in init.
    OrderItem item = (OrderItem) getChildren().first();
    return item.getSide();
  }
  
  public OrderType getOrderType() {
    return (OrderType) orderTypeCombo.getSelectedItem();
  }
  
  public void setStopLimitGap(int gap) {
    limitGapEditor.setValue(gap);
  }

  public int getStopLimitGap() {
    return limitGapEditor.getValue();
  }
  
  public void setStopType(StopMode stopType) {
    stopTypeCombo.setSelectedItem(stopType);
  }

  public StopMode getStopType() {
    return (StopMode) stopTypeCombo.getSelectedItem();
  }

  public void setStopGap(int gap) {
    stopGapEditor.setValue(gap);
  }

  public int getStopGap() {
    return stopGapEditor.getValue();
  }

  /**
   * Only STWL carries a limit gap; STOP and STL leave the row disabled.
   */
  public boolean hasStopLimitGap() {
    return getOrderType() == OrderType.STWL;
  }

  public void setStopLimitEnabled(boolean state) {
    limitGapLabel.setEnabled(state);
    limitGapEditor.setEnabled(state);
    limitGapUnitLabel.setEnabled(state);
  }
  
  public void setOrderType(OrderType orderType) {
    orderTypeCombo.setSelectedItem(orderType);
  }

  /**
   * Requires from to be a StopLossPanel. Rebinds to its source and resizes, then copies order
   * type, stop mode, stop gap and active flag; the limit gap is copied only when the other panel
   * uses STWL, otherwise this editor keeps its own value and is just disabled.
   */
  @Override
  public void copyFrom(CompositeOverlay from) {
    super.copyFrom(from);
    StopLossPanel control = (StopLossPanel) from;
    Overlay source = control.getSource();
    bindTo(source);
    updateFrom(source);
    setOrderType(control.getOrderType());
    boolean hasStopLimitGap = control.hasStopLimitGap();
    if (hasStopLimitGap)
      setStopLimitGap(control.getStopLimitGap());
    setStopLimitEnabled(hasStopLimitGap);
    setStopType(control.getStopType());
    setStopGap(control.getStopGap());
    setEnabled3(control.isActive());
  }
  
  // A reverse stop covers twice the owner's size.
  @Override
  public void updateFrom(Overlay ow) {
    // Base size comes from ow.getSourceSerial(); STOP keeps it, and any other mode (only
    // REVERSE_STOP is offered) shifts it left one bit, so 5 becomes 10, wrapping negative above
    // Integer.MAX_VALUE / 2.
    int stopSize = ow.getSourceSerial();
    if (stopTypeCombo.getSelectedItem() == StopMode.STOP) {
      OrderItem item = (OrderItem) getChildren().first();
      item.setQuantity(stopSize);
    }
    else {
      OrderItem item = (OrderItem) getChildren().first();
      item.setQuantity(stopSize << 1);
    }
  }
  
  /**
   * Places the stop one stop gap from the anchor row, adding for BUY and subtracting otherwise:
   * anchor y 10 with gap 4 gives 14 for BUY and 6 for SELL.
   */
  @Override
  public void moveTo(IntPair xy) {
    setAnchor(xy);
    int y1 = xy.getSecond();
    int y0;
    if (getSide() == Side.BUY) {
      y0 = y1 + getStopGap();
    }
    else {
      y0 = y1 - getStopGap();
    }
    setY(y0);
  }
  
  /**
   * Inverse of moveTo: the gap comes from the stop's current point and the new anchor row, so a
   * BUY stop at 14 with anchor 10 gets gap 4, and a SELL stop at 6 with anchor 10 also gets 4.
   */
  @Override
  public void adjustTo(IntPair xy) {
    setAnchor(xy);
    int gap = 0;
    int t0 = getPoint().getSecond();
    int t1 = xy.getSecond();
    if (getSide() == Side.BUY) {
      gap = t0 - t1;
    }
    else {
      gap = t1 - t0;
    }
    setStopGap(gap);
  }
  
  @Override
  public String toString() {
    StringBuffer text = new StringBuffer();
    text.append("stopLossExitContingency["); //$NON-NLS-1$
    text.append("side=" + getSide() + ", "); //$NON-NLS-1$ //$NON-NLS-2$
    text.append("qty=" + getQuantity() + ", "); //$NON-NLS-1$ //$NON-NLS-2$
    text.append("orderType=" + getOrderType() + ", "); //$NON-NLS-1$ //$NON-NLS-2$
    // The limit gap is listed only for STWL orders, here and in describe.
    if (hasStopLimitGap()) text.append("stopLimitGap=" + getStopLimitGap() + ", "); //$NON-NLS-1$ //$NON-NLS-2$
    text.append("type=" + getStopType() + ", "); //$NON-NLS-1$ //$NON-NLS-2$
    text.append("stopGap=" + getStopGap() + ", "); //$NON-NLS-1$ //$NON-NLS-2$
    text.append("ownerType=" + describeSource() + ", "); //$NON-NLS-1$ //$NON-NLS-2$
    text.append("ownerId=" + getSourceSerial() + ", "); //$NON-NLS-1$ //$NON-NLS-2$
    text.append("ownerStep=" + getX() + ", "); //$NON-NLS-1$ //$NON-NLS-2$
    text.append("id=" + getSerial() + ", "); //$NON-NLS-1$ //$NON-NLS-2$
    text.append("step=" + getPoint().getFirst() + ", "); //$NON-NLS-1$ //$NON-NLS-2$
    text.append("delta=" + getPoint().getSecond() + ", "); //$NON-NLS-1$ //$NON-NLS-2$
    text.append("enabled=" + isEnabled() + ", "); //$NON-NLS-1$ //$NON-NLS-2$
    text.append("group=" + Boolean.toString(isActive())); //$NON-NLS-1$
    text.append("]"); //$NON-NLS-1$
    return text.toString();
  }
  
  @Override
  public String describe() {
    StringBuffer text = new StringBuffer();
    text.append("#" + getSerial() + " "); //$NON-NLS-1$ //$NON-NLS-2$
    text.append("STOP LOSS EXIT CONTINGENCY "); //$NON-NLS-1$
    text.append("(" + getPoint().getFirst() + ", " + getPoint().getSecond() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    text.append("\n"); //$NON-NLS-1$
    text.append(getSide() + " " + getQuantity()); //$NON-NLS-1$
    text.append("\n"); //$NON-NLS-1$
    text.append("Stop order type " + getOrderType()); //$NON-NLS-1$
    if (hasStopLimitGap()) {
      text.append("\n"); //$NON-NLS-1$
      text.append("Stop limit gap " + getStopLimitGap()); //$NON-NLS-1$
    }
    text.append("\n"); //$NON-NLS-1$
    text.append("Type " + getStopType()); //$NON-NLS-1$
    text.append("\n"); //$NON-NLS-1$
    text.append("Stop gap " + getStopGap()); //$NON-NLS-1$
    text.append("\n"); //$NON-NLS-1$
    text.append("Owner " + describeSource() + " (ID " + getSourceSerial() + " Step " + getX() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    text.append("\n"); //$NON-NLS-1$
    text.append("Group " + Boolean.toString(isActive())); //$NON-NLS-1$
    return text.toString();
  }

  /**
   * Fully qualified because CVS.order.OrderType is imported for the combo values.
   */
  @Override
  public CVS.contingency.OrderType getStyle() {
    return CVS.contingency.OrderType.STOP_LOSS_EXIT;
  }

  /**
   * Returns a one-element list: the range warning if the stop had to be corrected, otherwise an
   * empty string.
   */
  @Override
  public ObjectList createLabel() {
    ObjectList messages = new ObjectList();
    String warning = 
"The Stop Loss Exit contingency you are going to place will be out of grid's range."
+ "\nStop gap will be corrected automatically.";
    String w1 = "";
    // Pull the stop back inside the grid's rows if it falls outside them
    int rows = getContext().getRowCount();
    // Rows split evenly around zero: 20 rows give -10 to 10, and 21 rows give the same range.
    int t0 = -(rows >> 1);
    int t1 = rows >> 1;
    int y0 = getPoint().getSecond();
    Side side = getSide();
    int y1 = getSource().getPoint().getSecond();
    boolean ww = false;
    int gap = 0;
    // The gap runs from the source's row to the exceeded bound, signed by side: a source at 4 with
    // bound 10 gives 6 for BUY and -6 for SELL. At most one branch fires, since t0 never exceeds
    // t1 for a non-negative row count.
    if (y0 > t1) {
      ww = true;
      if (side.equals(Side.BUY)) gap = t1 - y1;
      if (side.equals(Side.SELL)) gap = -t1 + y1;
    }
    if (y0 < t0) {
      ww = true;
      if (side.equals(Side.BUY)) gap = t0 - y1;
      if (side.equals(Side.SELL)) gap = -t0 + y1;
    }
    // The corrected gap is applied and the stop re-placed from its stored anchor through moveTo.
    if (ww) {
      messages.add(warning);
      setStopGap(gap);
      moveTo(getAnchor());
    }
    else {
      messages.add(w1);
    }
    return messages;
  }

  /**
   * Quantity lives on the OrderItem child, which updateFrom sizes.
   */
  public int getQuantity() {
    return ((OrderItem) getChildren().first()).getQuantity();
  }

}
