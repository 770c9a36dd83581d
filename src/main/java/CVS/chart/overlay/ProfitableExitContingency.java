/*
 * Models one profitable exit attached to an owner overlay. A single OrderItem child holds side and
 * quantity. A Swing form holds the limit mode and the gap in ticks, and a ProfitableExitListener
 * re-runs updateFrom whenever the combo selection changes. moveTo turns the anchor row and gap
 * into the child's row, adjustTo turns a dragged row back into a gap, and createLabel pulls an
 * out-of-grid placement back to the grid edge. The form must be built before updateFrom, getType
 * or the gap accessors run, because their values live in the widgets.
 */
package CVS.chart.overlay;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.chart.ui.FormRowFactory;
import CVS.chart.ui.GridDescriptor;
import CVS.chart.ui.IntPair;
import CVS.order.Side;
import CVS.contingency.OrderType;
import CVS.collections.ObjectList;

import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * Limit or reverse-limit exit placed a number of ticks away from its owner.
 */
class ProfitableExitContingency extends LinkedOverlay
{
  private static final LimitMode defaultType = LimitMode.LIMIT;

  private JLabel typeLabel;

  private TextComboBox typeCombo;

  private JLabel gapLabel;

  private IntegerEditor gapSpinner;

  private JLabel ticksLabel;

  private ComponentPanel panel;

  private boolean grouped;

  private ProfitableExitListener listener;

  public ProfitableExitContingency(Overlay owner, GridDescriptor context)
  {
    super(owner, context);

    // With no owner, init is skipped, so no child, panel or listener is built.
    if (owner == null)
    {
      return;
    }

    init(owner);
  }

  private void init(Overlay owner)
  {
    // The child must exist before setPosition, getSide or updateFrom, because they all read the
    // first child.
    addChild(createChild());

    setPosition(defaultPosition());

    // The listener is created before createPanel, because createPanel registers it with the combo
    // box. Registering it earlier would register null.
    listener = new ProfitableExitListener(this);
    createPanel();

    // bindTo runs before updateFrom, and updateFrom reads the combo box, so both come after
    // createPanel. The group flag starts from the owner's active state.
    bindTo(owner);
    updateFrom(owner);

    setGrouped(owner.isActive());
  }

  @Override
  public void release()
  {
    // Returns early once isReleased reports true, so the widgets are not cleaned up a second time.
    if (isReleased())
    {
      return;
    }

    typeCombo.dispose();
    typeCombo.removeComboListener(listener);
    gapSpinner.cleanup();

    panel.cleanup();

    super.release();
  }

  @Override
  public ComponentPanel createComponent()
  {
    return panel;
  }

  public ComponentPanel createPanel()
  {
    FormRowFactory formRowFactory = new FormRowFactory();

    panel = new ComponentPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

    typeLabel = new JLabel("Limit or Reverse");
    typeCombo = new TextComboBox("");
    typeCombo.addItem(LimitMode.LIMIT);
    typeCombo.addItem(LimitMode.REVERSE_LIMIT);
    typeCombo.setSelectedItem(defaultType);
    typeCombo.addComboListener(listener);

    ComponentPanel row = formRowFactory.buildFieldRow(typeLabel, typeCombo);

    panel.add(row);

    gapLabel = new JLabel("Limit gap");
    // A default gap of one tick with no bounds, so a gap of zero or a negative gap is accepted.
    gapSpinner = new IntegerEditor(
      "", 1, Integer.MIN_VALUE, Integer.MAX_VALUE);
    ticksLabel = new JLabel("ticks");

    row = formRowFactory.buildUnitRow(gapLabel, gapSpinner, ticksLabel);
    panel.add(row);

    return panel;
  }

  @Override
  public void setVisible(boolean yes)
  {
    // Enables or disables every form control rather than hiding the panel.
    typeLabel.setEnabled(yes);
    typeCombo.setEnabled(yes);
    gapLabel.setEnabled(yes);
    gapSpinner.setEnabled(yes);
    ticksLabel.setEnabled(yes);
  }

  @Override
  public boolean isGrouped()
  {
    return grouped;
  }

  @Override
  public void setGrouped(boolean yes)
  {
    grouped = yes;

    super.setGrouped(yes);
  }

  public Side getSide()
  {
    return ((OrderItem)getChildren().first()).getSide();
  }

  public int getQuantity()
  {
    return ((OrderItem)getChildren().first()).getQuantity();
  }

  public void setType(LimitMode i)
  {
    typeCombo.setSelectedItem(i);
  }

  public LimitMode getType()
  {
    return (LimitMode)typeCombo.getSelectedItem();
  }

  public void setLimitGap(int i)
  {
    gapSpinner.setValue(i);
  }

  public int getLimitGap()
  {
    return gapSpinner.getValue();
  }

  @Override
  public void copyFrom(CompositeOverlay overlay)
  {
    super.copyFrom(overlay);

    // Assumes the source overlay is a ProfitableExitContingency; the cast fails for any other
    // type. The owner is rebound and the quantity recomputed before type, gap and grouping are
    // copied.
    ProfitableExitContingency exit = (ProfitableExitContingency)overlay;

    Overlay owner = exit.getSource();

    bindTo(owner);
    updateFrom(owner);

    setType(exit.getType());
    setLimitGap(exit.getLimitGap());

    setGrouped(exit.isGrouped());
  }

  @Override
  public void updateFrom(Overlay owner)
  {
    // The base quantity is the owner's getSourceSerial value. The combo selection decides whether
    // it is used as is or doubled.
    int quantity = owner.getSourceSerial();

    if ((LimitMode)typeCombo.getSelectedItem() == LimitMode.LIMIT)
    {
      // limit contingency
      ((OrderItem)getChildren().first()).setQuantity(quantity);
    }
    else
    {
      // reverse limit contingency
      ((OrderItem)getChildren().first()).setQuantity(quantity << 1);
    }
  }

  @Override
  public void moveTo(IntPair position)
  {
    // A buy exit sits gap rows below the anchor and a sell exit gap rows above it. With the anchor
    // on row 4 and a gap of 3, a buy lands on row 1 and a sell on row 7.
    setAnchor(position);

    int y = position.getSecond();

    if (getSide() == Side.BUY)
    {
      y -= getLimitGap();
    }
    else
    {
      y += getLimitGap();
    }

    setY(y);
  }

  @Override
  public void adjustTo(IntPair position)
  {
    setAnchor(position);

    // The inverse of moveTo: the gap is the anchor's distance from the current row. For a buy with
    // the anchor on row 4 and the contingency on row 1, the gap is 4 - 1 = 3.
    int limitGap = 0;
    int a = getPoint().getSecond();
    int b = position.getSecond();

    if (getSide() == Side.BUY)
    {
      limitGap = b-a;
    }
    else
    {
      limitGap = a-b;
    }

    setLimitGap(limitGap);
  }

  @Override
  public String toString()
  {
    StringBuffer buf = new StringBuffer();

    buf.append("profitableExitContingency[");

    buf.append("side=" + getSide() + ", ");
    buf.append("qty=" + getQuantity() + ", ");
    buf.append("type=" + getType() + ", ");
    buf.append("limitGap=" + getLimitGap() + ", ");

    buf.append("ownerType=" + describeSource() + ", ");
    buf.append("ownerId=" + getSourceSerial() + ", ");
    buf.append("ownerStep=" + getX() + ", ");

    buf.append("id=" + getSerial() + ", ");
    buf.append("step=" + getPoint().getFirst() + ", ");
    buf.append("delta=" + getPoint().getSecond() + ", ");
    buf.append("enabled=" + isEnabled() + ", ");
    buf.append("group=" + Boolean.toString(isGrouped()) + ")");

    buf.append("]");

    return buf.toString();
  }

  @Override
  public String describe()
  {
    StringBuffer buf = new StringBuffer();

    buf.append("#" + getSerial()+ " ");
    buf.append("PROFITABLE EXIT CONTINGENCY ");
    buf.append("(" + getPoint().getFirst() + ", ");
    buf.append(getPoint().getSecond() + ")");

    buf.append("\n");

    buf.append(getSide() + " " + getQuantity());

    buf.append("\n");

    buf.append("Type " + getType());

    buf.append("\n");

    buf.append("Limit gap " + getLimitGap());

    buf.append("\n");

    buf.append("Owner " + describeSource() +
               " (ID " + getSourceSerial() +
               " Step " + getX() + ")");

    buf.append("\n");

    buf.append("Group " + Boolean.toString(isGrouped()) + ")");

    return buf.toString();
  }

  @Override
  public OrderType getStyle()
  {
    return OrderType.PROFITABLE_EXIT;
  }

  /**
   * Pulls the contingency back into the grid when it lies outside the
   * visible rows and returns the message to show the user.
   */
  @Override
  public ObjectList createLabel()
  {
    ObjectList messages = new ObjectList();

    String msgEmpty = "";

    String msg = "The Profitable Exit "+
                 "contingency you are "+
                 "going to place will be out of grid's range." +
                 "\n"+
                 "Limit gap will be corrected automatically.";

    int rowNum  = getContext().getRowCount();
    // The visible rows run symmetrically from -rowHigh to rowHigh. A row count of 21 gives
    // -10..10, and an even count of 20 also gives -10..10.
    int rowHigh = rowNum>>1;
    int rowLow  = -rowHigh;

    int contRow = getPoint().getSecond();
    Side side = getSide();
    int ownerRow = getSource().getPoint().getSecond();

    boolean move = false;
    int step = 0;

    // For a buy, step is ownerRow minus the edge row; for a sell, it is the edge row minus
    // ownerRow. Trace with rowCount 21, owner row 3, buy contingency on row 12: step = -10 + 3 =
    // -7, and moveTo from an anchor on row 3 gives 3 - (-7) = 10, the top edge.
    if (contRow > rowHigh)
    {
      move = true;
      if (side.equals(Side.BUY))  {step = -rowHigh + ownerRow;}
      if (side.equals(Side.SELL)) {step =  rowHigh - ownerRow;}
    }

    if (contRow < rowLow)
    {
      move = true;
      if (side.equals(Side.BUY))  {step = -rowLow + ownerRow;}
      if (side.equals(Side.SELL)) {step =  rowLow - ownerRow;}
    }

    // The message list always holds exactly one entry: the warning when a correction is made,
    // otherwise an empty string.
    if (move == true)
    {
      messages.add(msg);

      // The new gap is applied through moveTo with the stored anchor, so the child row is
      // recomputed from the corrected gap.
      setLimitGap(step);
      moveTo(getAnchor());
    }
    else
    {
      messages.add(msgEmpty);
    }

    return messages;
  }
}
