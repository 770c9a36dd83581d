/*
 * Models a profitable exit split into two OrderItem children sharing one side and limit mode. Each
 * child has its own percentage and limit gap in ticks. The form's spinners are the only store for
 * percentages and gaps, so quantities are recomputed from them on each call. The first child gets
 * its rounded share of the total, and the second gets the rest. refreshEnabledState disables a
 * child whose share is zero, and the enabled set in turn decides which child counts as highest or
 * lowest for getPoint, setY, getHeight2 and painting.
 */
package CVS.chart.overlay;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.chart.ui.FormRowFactory;
import CVS.chart.ui.GridDescriptor;
import CVS.chart.ui.GridMath;
import CVS.chart.ui.IntPair;
import CVS.order.Side;
import CVS.order.text.OrderEntryUtilities;
import CVS.contingency.OrderType;
import CVS.collections.ObjectList;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.Iterator;

import javax.swing.BoxLayout;

/**
 * Profitable exit split into two limit contingencies, each taking a
 * percentage of the owner's quantity with its own limit gap.
 */
class SplitProfitableExitContingency extends LinkedOverlay
{
  /**
   * Name given to the first percentage editor; the second editor gets its own name in the next
   * field.
   */
  static String percentQuantity1EditorName
    = "percent quantity 1 editor";

  static String percentQuantity2EditorName
    = "percent quantity 2 editor";

  /**
   * Dashes of 8 pixels separated by gaps of 7, used for the connector lines from the owner to each
   * enabled contingency.
   */
  private static final float[] dashPattern = {8f, 7f}; 

  private static final Stroke dashedStroke =
    new BasicStroke(1f, BasicStroke.CAP_SQUARE,
                    BasicStroke.JOIN_MITER, 1f, dashPattern, 0f);

  private static final Color gridColor =
    new Color(128, 128, 128);

  private static final LimitMode defaultType = LimitMode.LIMIT;

  private TextComboBox typeCombo;

  IntegerEditor percentQuantity1Spinner;

  private IntegerEditor limitGap1Spinner;

  IntegerEditor percentQuantity2Spinner;

  private IntegerEditor limitGap2Spinner;

  private ComponentPanel panel;

  private boolean grouped;

  private QuantityListener listener;

  /**
   * Registered on both percentage spinners; release removes it from both.
   */
  private GapSyncListener rangeListener;

  public SplitProfitableExitContingency(Overlay owner, GridDescriptor context)
  {
    super(owner, context);

    if (owner == null)
    {
      return;
    }

    init(owner);
  }

  private void init(Overlay owner)
  {
    // Two children are required, because getQty2Contingency reads index 1 and every accessor here
    // assumes both exist.
    addChild(createChild());
    addChild(createChild());

    setPosition(defaultPosition());

    setPosition(defaultPosition());

    // Both listeners are created before createPanel, because createPanel registers them with the
    // widgets.
    listener = new QuantityListener(this);
    rangeListener = new GapSyncListener(this);

    createPanel();

    bindTo(owner);
    updateFrom(owner);

    setGrouped(owner.isActive());

    // Runs after updateFrom so the enabled state matches the quantities just computed from the
    // default 50/50 split.
    refreshEnabledState();
  }

  @Override
  public void release()
  {
    // Returns early once isReleased reports true. Otherwise each widget is cleaned up and its
    // listener removed before the panel and the superclass are released.
    if (isReleased())
    {
      return;
    }

    typeCombo.dispose();
    typeCombo.removeComboListener(listener);

    percentQuantity1Spinner.cleanup();
    percentQuantity1Spinner.removeListener(rangeListener);
    limitGap1Spinner.cleanup();

    percentQuantity2Spinner.cleanup();
    percentQuantity2Spinner.removeListener(rangeListener);
    limitGap2Spinner.cleanup();

    panel.cleanup();

    super.release();
  }

  /**
   * Height spanned by both contingencies when both are enabled, otherwise
   * the height of the first one.
   */
  @Override
  public int getHeight2()
  {
    // Pixel height from the lowest to the highest enabled child plus one child's own height. With
    // rows 4 and 1, a row height of 12 and a child height of 12, the result is 3 * 12 + 12 = 48.
    int rowHeight =  getContext().getRowHeight();

    int lowerNum = getLowestContingency().getPoint().getSecond();
    int upperNum = getHighestContingency().getPoint().getSecond();
    int diff = upperNum - lowerNum;

    int avrgHeight = diff * rowHeight;
    int h = getQty1Contingency().getHeight2();

    if (getQty1Contingency().isEnabled() &&
        getQty2Contingency().isEnabled())
    {
      return avrgHeight + h;
    }
    else
    {
      return h;
    }
  }

  @Override
  public void setPosition(IntPair position)
  {
    // Both coordinates are applied to every child through the overrides below.
    setX(position.getFirst());
    setY(position.getSecond());
  }

  @Override
  public void setX(int x)
  {
    Iterator i = getChildren().iterator();

    while (i.hasNext())
    {
      OrderItem contingency = (OrderItem)i.next();

      contingency.setX(x);
    }
  }

  /**
   * Moves both contingencies so that the highest one ends up on the given row.
   */
  @Override
  public void setY(int y)
  {
    // Shifts every child by the same delta so their spacing is kept. With children on rows 5 and 2
    // and y = 8, the delta is 3, giving rows 8 and 5. Disabled children move too, but only enabled
    // ones decide which is highest.
    int highestRow = getHighestContingency().getPoint().getSecond();

    int delta = y - highestRow;

    Iterator i = getChildren().iterator();

    while (i.hasNext())
    {
      OrderItem contingency = (OrderItem)i.next();

      // Reuses the parameter to hold each child's current row.
      y = contingency.getPoint().getSecond();
      contingency.setY(y + delta);
    }
  }

  @Override
  public IntPair getPoint()
  {
    // The group's point is the highest enabled child's point, or the second child's point when
    // neither is enabled.
    return getHighestContingency().getPoint();
  }

  @Override
  public void paint2(Graphics2D g)
  {
    Graphics2D gg = g;
    // The caller's stroke and color are saved so they can be restored before the children and the
    // owner paint themselves.
    Stroke oldStroke = gg.getStroke();
    Color oldColor = gg.getColor();

    gg.setStroke(dashedStroke);
    g.setColor(gridColor);

    GridDescriptor context = getContext();

    int x1 = getSource().getPoint().getFirst();
    int y1 = getSource().getPoint().getSecond();

    // Grid indexes are converted to pixels, then made relative to the grid's origin.
    x1 = GridMath.indexToX(x1, context) - context.getX();
    y1 = GridMath.indexToY(y1, context) - context.getY();

    int x2;
    int y2;

    if (getQty1Contingency().isEnabled())
    {
      x2 = getQty1Contingency().getPoint().getFirst();
      y2 = getQty1Contingency().getPoint().getSecond();

      x2 = GridMath.indexToX(x2, context) - context.getX();
      y2 = GridMath.indexToY(y2, context) - context.getY();

      g.drawLine(x1, y1, x2, y2);
    }

    if (getQty2Contingency().isEnabled())
    {
      x2 = getQty2Contingency().getPoint().getFirst();
      y2 = getQty2Contingency().getPoint().getSecond();

      x2 = GridMath.indexToX(x2, context) - context.getX();
      y2 = GridMath.indexToY(y2, context) - context.getY();

      g.drawLine(x1, y1, x2, y2);
    }

    gg.setColor(oldColor);
    gg.setStroke(oldStroke);

    if (getQty1Contingency().isEnabled())
    {
      getQty1Contingency().paint2(g);
    }

    if (getQty2Contingency().isEnabled())
    {
      getQty2Contingency().paint2(g);
    }

    // The owner is painted last, over the connector lines.
    getSource().paint2(g);
  }

  @Override
  public void drag(OverlayElement d, int x, int y)
  {
    GridDescriptor context = getContext();

    // Pixel coordinates are converted to grid indexes before any row logic.
    x = GridMath.xToIndex(x, context);
    y = GridMath.yToIndex(y, context);

    // Dragging one of the children moves only that child's row. Dragging anything else moves the
    // whole group.
    if (containsChild(d))
    {
      ((OrderItem)d).setY(y);
    }
    else
    {
      int height = d.getHeight2();
      int rowHeight = context.getHeight();

      if (height != rowHeight)
      {
        // keep the lowest row of the dragged item inside the grid
        int rowCount = context.getRowCount();
        int rowHigh = rowCount>>1;
        int rowLow = -rowHigh;

        // Keeps the bottom row of a multi-row item on the grid. With rowCount 21 (rowLow -10),
        // height 36 and a context height of 12, rowNum is 3. At y = -9, nextY is -11, so y is
        // raised by 1 to -8.
        int rowNum = height / rowHeight;
        int nextY =y-rowNum+1;

        if (nextY < rowLow)
        {
          y += rowLow - nextY;
        }
      }

      setX(x);
      setY(y);
    }
  }

  @Override
  public String describe()
  {
    StringBuffer buf = new StringBuffer();

    buf.append("#" + getSerial()+ " ");
    buf.append("SPLIT PROFITABLE EXIT CONTINGENCY ");
    buf.append("(" + getPoint().getFirst() + ", ");
    buf.append(getPoint().getSecond() + ")");

    buf.append("\n");

    buf.append(getSide() + " ");
    buf.append(getQuantity() + " ");
    // Shows the total followed by each child's computed share.
    buf.append("(" + computeQty1() + " + " + computeQty2() + ")");

    buf.append("\n");

    buf.append("Type " + getType());

    buf.append("\n");

    if (getQty1Contingency().isEnabled())
    {
      buf.append("Percent quantity " + getPercentQty1());
      buf.append("\n");
      buf.append("Limit gap " + getLimitGap1());
      buf.append("\n");
    }

    if (getQty2Contingency().isEnabled())
    {
      buf.append("Percent quantity " + getPercentQty2());
      buf.append("\n");
      buf.append("Limit gap " + getLimitGap2());
      buf.append("\n");
    }

    buf.append("Owner " + describeSource() +
               " (ID " + getSourceSerial() +
               " Step " + getX());

    buf.append("\n");

    buf.append("Group " + Boolean.toString(isGrouped()) + ")");

    return buf.toString();
  }

  @Override
  public String toString()
  {
    StringBuffer buf = new StringBuffer();

    buf.append("splitProfitableExitContingency[");

    buf.append("side=" + getSide() + ", ");
    buf.append("qty=" + getQuantity() + ", ");
    buf.append("type=" + getType() + ", ");

    if (getQty1Contingency().isEnabled())
    {
      buf.append("percentQty1=" + getPercentQty1() + ", ");
      buf.append("limitGap1=" + getLimitGap1() + ", ");
    }

    if (getQty2Contingency().isEnabled())
    {
      buf.append("percentQty2=" + getPercentQty2() + ", ");
      buf.append("limitGap2=" + getLimitGap2() + ", ");
    }

    buf.append("ownerType=" + describeSource() + ", ");
    buf.append("ownerId=" + getSourceSerial() + ", ");
    buf.append("ownerStep=" + getX() + ", ");

    buf.append("id=" + getSerial() + ", ");
    buf.append("step= " + getPoint().getFirst() + ", ");
    buf.append("delta=" + getPoint().getSecond() + ", ");
    buf.append("enabled=" + isEnabled() + ", ");
    buf.append("group=" + Boolean.toString(isGrouped()));

    buf.append("]");

    return buf.toString();
  }

  @Override
  public OrderType getStyle()
  {
    return OrderType.SPLIT_PROFITABLE_EXIT;
  }

  @Override
  public ComponentPanel createComponent()
  {
    return panel;
  }

  public ComponentPanel createPanel()
  {
    FormRowFactory formRowFactory;

    formRowFactory = new FormRowFactory();

    panel = new ComponentPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

    ComponentPanel row;

    typeCombo = new TextComboBox("");
    typeCombo.addItem(LimitMode.LIMIT);
    typeCombo.addItem(LimitMode.REVERSE_LIMIT);
    typeCombo.setSelectedItem(defaultType);
    typeCombo.addComboListener(listener);

    row = formRowFactory.createFieldRow("Limit or Reverse",
                                        typeCombo);
    panel.add(row);

    percentQuantity1Spinner =
      new IntegerEditor(percentQuantity1EditorName, 50, 0, 100);
    percentQuantity1Spinner.addListener(rangeListener);

    limitGap1Spinner = new IntegerEditor(
      "", 1, Integer.MIN_VALUE, Integer.MAX_VALUE);

    row = formRowFactory.buildPercentRow(
      percentQuantity1Spinner, limitGap1Spinner);

    panel.add(row);

    percentQuantity2Spinner =
      new IntegerEditor(percentQuantity2EditorName, 50, 0, 100);
    percentQuantity2Spinner.addListener(rangeListener);

    limitGap2Spinner = new IntegerEditor(
      "", 1, Integer.MIN_VALUE, Integer.MAX_VALUE);

    row = formRowFactory.buildPercentRow(
      percentQuantity2Spinner, limitGap2Spinner);

    panel.add(row);

    return panel;
  }

  @Override
  public void copyFrom(CompositeOverlay overlay)
  {
    super.copyFrom(overlay);

    SplitProfitableExitContingency contingency =
      (SplitProfitableExitContingency)overlay;

    // Assumes the source is a SplitProfitableExitContingency. Its owner's point becomes the anchor
    // that moveTo uses at the end.
    Overlay owner = contingency.getSource();

    setAnchor(owner.getPoint());

    setType(contingency.getType());

    setPercentQuantity1(contingency.getPercentQty1());
    setPercentQuantity2(contingency.getPercentQty2());
    setLimitGap1(contingency.getLimitGap1());
    setLimitGap2(contingency.getLimitGap2());

    // Quantities are taken from the source contingency's computation rather than this one's
    // source. refreshEnabledState must run before setPosition, because setY picks the highest
    // child by enabled state.
    bindTo(owner);

    getQty1Contingency().setQuantity(contingency.computeQty1());
    getQty2Contingency().setQuantity(contingency.computeQty2());
    refreshEnabledState();

    // Places the group at the source's highest enabled child, then moveTo re-derives both rows
    // from the copied gaps.
    setPosition(overlay.getPoint());

    setGrouped(contingency.isGrouped());
    moveTo(getAnchor());
  }

  @Override
  public void moveTo(IntPair position)
  {
    setAnchor(position);

    // Each child is placed from the same anchor row with its own gap: below for a buy, above for a
    // sell. With the anchor on row 0 and gaps 2 and 4, a buy puts the children on rows -2 and -4.
    int limitPosition1 = position.getSecond();
    int limitPosition2 = position.getSecond();

    if (getSide() == Side.BUY)
    {
      limitPosition1 -= getLimitGap1();
      limitPosition2 -= getLimitGap2();
    }
    else
    {
      limitPosition1 += getLimitGap1();
      limitPosition2 += getLimitGap2();
    }

    getQty1Contingency().setY(limitPosition1);
    getQty2Contingency().setY(limitPosition2);
  }

  @Override
  public void adjustTo(IntPair position)
  {
    setAnchor(position);

    int a = 0;
    int b = 0;
    int limitGap1 = 0;
    int limitGap2 = 0;

    int d = position.getSecond();

    // The inverse of moveTo for each child. For a buy with the anchor on row 0 and children on
    // rows -2 and -4, the gaps are 2 and 4.
    a = getQty1Contingency().getPoint().getSecond();
    b = getQty2Contingency().getPoint().getSecond();

    if (getSide() == Side.BUY)
    {
      limitGap1 = d-a;
      limitGap2 = d-b;
    }
    else
    {
      limitGap1 = a-d;
      limitGap2 = b-d;
    }

    setLimitGap1(limitGap1);
    setLimitGap2(limitGap2);
  }

  @Override
  public void bindTo(Overlay owner)
  {
    // Every child gets the side that getOppositeSide returns for the owner's timestamp, so both
    // halves always share one side.
    Side side = OrderEntryUtilities.getOppositeSide(owner.getTimestamp());

    Iterator i = getChildren().iterator();

    while (i.hasNext())
    {
      OrderItem contingency = (OrderItem)i.next();
      contingency.setSide(side);
    }
  }

  @Override
  public void updateFrom(Overlay owner)
  {
    // Ignores the owner argument; quantities come from getSource and the spinners.
    getQty1Contingency().setQuantity(computeQty1());
    getQty2Contingency().setQuantity(computeQty2());

    refreshEnabledState();
  }

  @Override
  public boolean isGrouped()
  {
    return grouped;
  }

  @Override
  public void setGrouped(boolean yes)
  {
    // Highlighting on both children mirrors the group flag. Unlike the single exit,
    // super.setGrouped is not called.
    grouped = yes;

    Iterator i = getChildren().iterator();

    while (i.hasNext())
    {
      OrderItem contingency = (OrderItem)i.next();
      contingency.setHighlighted(grouped);
    }
  }

  /**
   * @return Order's side.
   */
  public Side getSide()
  {
    return ((OrderItem)getChildren().first()).getSide();
  }

  /**
   * @return Order's quantity, doubled for a reverse limit.
   */
  public int getQuantity()
  {
    // The source's getSourceSerial value is the base quantity, doubled by a shift for any mode
    // other than LIMIT.
    int quantity = getSource().getSourceSerial();

    if (!getType().equals(LimitMode.LIMIT))
    {
      quantity <<= 1;
    }

    return quantity;
  }

  public void setType(LimitMode i)
  {
    typeCombo.setSelectedItem(i);
  }

  public LimitMode getType()
  {
    return (LimitMode)typeCombo.getSelectedItem();
  }

  public void setPercentQuantity1(int i)
  {
    percentQuantity1Spinner.setValue(i);
  }

  public int getPercentQty1()
  {
    return percentQuantity1Spinner.getValue();
  }

  public void setLimitGap1(int i)
  {
    limitGap1Spinner.setValue(i);
  }

  public int getLimitGap1()
  {
    return limitGap1Spinner.getValue();
  }

  public void setPercentQuantity2(int i)
  {
    percentQuantity2Spinner.setValue(i);
  }

  public int getPercentQty2()
  {
    return percentQuantity2Spinner.getValue();
  }

  public void setLimitGap2(int i)
  {
    limitGap2Spinner.setValue(i);
  }

  public int getLimitGap2()
  {
    return limitGap2Spinner.getValue();
  }

  private OrderItem getQty1Contingency()
  {
    return (OrderItem)getChildren().first();
  }

  private OrderItem getQty2Contingency()
  {
    return (OrderItem)getChildren().get(1);
  }

  /**
   * Quantity of the first contingency: its percentage of the total,
   * rounded half down.
   */
  private int computeQty1()
  {
    // A zero first percentage gives nothing to the first child. A zero second percentage gives the
    // whole total to the first child.
    if (getPercentQty1() == 0)
    {
      return 0;
    }

    if (getPercentQty2() == 0)
    {
      return getQuantity();
    }

    double x = (double)getQuantity();
    double y = (double)getPercentQty1();
    // Otherwise the share is total * percent / 100. A total of 7 at 30% gives 2.1.
    double z = x*y / 100.0d;

    double floorZ = Math.floor(z);
    // The floor is already whole; the nested rounds only turn it into an int.
    int longQ = Math.round(Math.round(floorZ));
    double remainder = z - floorZ;
    // Only a remainder strictly above one half rounds up. A total of 5 at 50% gives 2.5, which
    // stays 2, leaving 3 for the second child.
    if (remainder > 0.500000000000d)
    {
      return longQ+1;
    }
    else
    {
      return longQ;
    }
  }

  /**
   * Quantity of the second contingency: the remainder of the total.
   */
  private int computeQty2()
  {
    if (getPercentQty2() == 0)
    {
      return 0;
    }

    if (getPercentQty1() == 0)
    {
      return getQuantity();
    }

    // When both percentages are nonzero, the second share is whatever the first leaves, so the
    // second percentage's own value is not used. At 30% and 10% of 7, the second child still gets
    // 5.
    return getQuantity() - computeQty1();
  }

  /**
   * Disables a contingency whose percentage or quantity is zero.
   */
  final void refreshEnabledState()
  {
    boolean disabled;

    // A nonzero percentage can still round to zero quantity. A total of 1 at 40% gives 0.4, so the
    // first child is disabled and the second gets 1.
    disabled = ((getPercentQty1() == 0) ||
                (computeQty1() == 0));

    getQty1Contingency().setEnabled(!disabled);

    disabled = ((getPercentQty2() == 0) ||
                (computeQty2() == 0));

    getQty2Contingency().setEnabled(!disabled);
  }

  private OrderItem getLowestContingency()
  {
    OrderItem cnd;

    // Starts from the first child when it is enabled, otherwise from the second. When neither is
    // enabled, the second child is returned unchanged.
    if (getQty1Contingency().isEnabled())
    {
      cnd = getQty1Contingency();
    }
    else
    {
      cnd = getQty2Contingency();
    }

    // Only enabled children can replace the candidate; ties keep the earlier choice.
    Iterator i = getChildren().iterator();

    while (i.hasNext())
    {
      OrderItem contingency = (OrderItem)i.next();

      if (contingency.isEnabled())
      {
        int rowNum1 = contingency.getPoint().getSecond();
        int rowNum2 = cnd.getPoint().getSecond();

        if (rowNum1 < rowNum2)
        {
          cnd = contingency;
        }
      }
    }

    return cnd;
  }

  private OrderItem getHighestContingency()
  {
    OrderItem cnd;

    // Mirror of getLowestContingency, keeping the larger row instead.
    if (getQty1Contingency().isEnabled())
    {
      cnd = getQty1Contingency();
    }
    else
    {
      cnd = getQty2Contingency();
    }

    Iterator i = getChildren().iterator();

    while (i.hasNext())
    {
      OrderItem contingency = (OrderItem)i.next();

      if (contingency.isEnabled())
      {
        int rowNum1 = contingency.getPoint().getSecond();
        int rowNum2 = cnd.getPoint().getSecond();

        if (rowNum1 > rowNum2)
        {
          cnd = contingency;
        }
      }
    }

    return cnd;
  }

  /**
   * Pulls contingencies back into the grid when they lie outside the
   * visible rows and returns the message to show the user.
   */
  @Override
  public ObjectList createLabel()
  {
    ObjectList messages = new ObjectList();

    String msgEmpty = "";

    String msg = "The Split Profitable Exit "+
                 "contingency you are "+
                 "going to place will be out of grid's range." +
                 "\n"+
                 "Limit gaps will be corrected automatically.";

    int rowNum  = getContext().getRowCount();
    // Visible rows run from -rowHigh to rowHigh; a row count of 21 gives -10..10.
    int rowHigh = rowNum>>1;
    int rowLow  = -rowHigh;

    int contRow1 = getQty1Contingency().getPoint().getSecond();
    int contRow2 = getQty2Contingency().getPoint().getSecond();
    Side side = getSide();
    int ownerRow = getSource().getPoint().getSecond();

    boolean move1 = false;
    int step1 = 0;

    // Each child is checked separately, with the same edge formulas as the single exit. For a sell
    // with rowCount 21, owner row 3 and the first child on row -12, step1 = -10 - 3 = -13, and
    // moveTo gives 3 + (-13) = -10.
    if (contRow1 > rowHigh)
    {
      move1 = true;
      if (side.equals(Side.BUY))  {step1 = -rowHigh + ownerRow;}
      if (side.equals(Side.SELL)) {step1 =  rowHigh - ownerRow;}
    }

    if (contRow1 < rowLow)
    {
      move1 = true;
      if (side.equals(Side.BUY))  {step1 = -rowLow + ownerRow;}
      if (side.equals(Side.SELL)) {step1 =  rowLow - ownerRow;}
    }

    boolean move2 = false;
    int step2 = 0;

    if (contRow2 > rowHigh)
    {
      move2 = true;
      if (side.equals(Side.BUY))  {step2 = -rowHigh + ownerRow;}
      if (side.equals(Side.SELL)) {step2 =  rowHigh - ownerRow;}
    }

    if (contRow2 < rowLow)
    {
      move2 = true;
      if (side.equals(Side.BUY))  {step2 = -rowLow + ownerRow;}
      if (side.equals(Side.SELL)) {step2 =  rowLow - ownerRow;}
    }

    // Out-of-range disabled children are corrected too, but they alone trigger no warning. In that
    // case the list stays empty even though a move happens.
    if (move1 || move2)
    {
      // only warn about contingencies that are actually placed
      if ((move1 && getQty1Contingency().isEnabled()) ||
          (move2 && getQty2Contingency().isEnabled()))
      {
        messages.add(msg);
      }

      // A step of zero, as when the owner sits exactly on the edge row, leaves that gap unchanged.
      if (step1 != 0) { setLimitGap1(step1); }
      if (step2 != 0) { setLimitGap2(step2); }

      // One moveTo from the stored anchor re-places both children with the corrected gaps.
      moveTo(getAnchor());
    }
    else
    {
      messages.add(msgEmpty);
    }

    return messages;
  }
}
