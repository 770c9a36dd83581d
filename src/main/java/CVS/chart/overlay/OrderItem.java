/*
 * Chart overlay that stands for one order level on the grid. Its side, quantity, id and group flag
 * are read from and written to the wrapped OrderLevel. Its grid point, a column index and a row
 * index, is turned into pixels for drawing. An OrderRenderer built over this item does the
 * painting and hit testing, reading the label and colour getters below. Dragging turns mouse
 * pixels back into indexes, and setY also writes the new row into the order's delta premium, so
 * the item and its order move together.
 */
package CVS.chart.overlay;

import CVS.accounts.combo.BitFlags;
import CVS.order.Side;
import CVS.order.text.OrderTextFormatter;
import app.trade.order.OrderLevel;
import CVS.chart.ui.GridDescriptor;
import CVS.chart.ui.GridMath;
import CVS.orderentry3.ChainSource;
import CVS.orderentry3.OrderRenderer;
import CVS.orderentry3.LabelStyle;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

public class OrderItem extends BaseOverlay implements Overlay, ChainSource {

  private int index;

  private boolean highlighted;

  /**
   * Built with this item as its source, so the renderer reads its position, text and colours
   * through the getters in this class.
   */
  private OrderRenderer interactionHelper = new OrderRenderer(this);

  private OrderLevel order;

  /**
   * Leaves the order null, so any getter that reads it throws until setOrder is called.
   */
  public OrderItem(GridDescriptor context) {
    super(context);
  }

  public OrderItem(GridDescriptor context, OrderLevel item) {
    super(context);

    this.order = item;
  }

  @Override
  public void release() {
    // Guards against a second release, which would otherwise release the renderer twice.
    if (isReleased2()) {
      return;
    }

    interactionHelper.release();

    super.release();
  }

  /**
   * Turns the column index into a pixel offset from the grid's left edge, less half the grid width
   * and one more pixel; with a grid x of 100 and width 20, 111 is subtracted from the column's
   * pixel.
   */
  public int computeX() {
    int x = getPoint().getFirst();

    GridDescriptor context = getContext();
    int width = context.getWidth();

    return GridMath.indexToX(x, context) - (context.getX() + (width >> 1) + 1);
  }

  public int computeY() {
    int y = getPoint().getSecond();

    GridDescriptor context = getContext();
    // Subtracts the grid's top and half the item height, so the item is centred on its row's
    // pixel.
    return GridMath.indexToY(y, context) - (context.getY() + (getHeight2() >> 1));
  }

  @Override
  public BitFlags getFlags() {
    return new BitFlags(1);
  }

  public boolean isLocked() {
    return false;
  }

  public Font getFont() {
    return null;
  }

  /**
   * Any side other than BUY or SELL, including null, falls through to green.
   */
  public Color colorFor(Side s) {
    if (s == Side.BUY) {
      return Color.BLUE;
    } else if (s == Side.SELL) {
      return Color.RED;
    }

    return Color.GREEN;
  }

  public Color getLabelColor() {
    return Color.BLACK;
  }

  public boolean isSelectable() {
    return true;
  }

  @Override
  public boolean isHighlighted() {
    return highlighted;
  }

  public boolean isEntryLike() {
    return order.isGroup();
  }

  public boolean isDraggable() {
    return false;
  }

  public boolean isResizable() {
    return false;
  }

  @Override
  public LabelStyle getLabelStyle() {
    return LabelStyle.SHORT_LABELS;
  }

  public String getShortTitle() {
    return "#" + getSerial();
  }

  public String getTitle() {
    return "#" + getSerial() + " " + OrderTextFormatter.describeSide(getSide()) +
    getQuantity();
  }

  @Override
  public void moveBy(int dx, int dy) {
    setSize(dx, dy);
  }

  @Override
  public boolean contains(int x, int y) {
    return interactionHelper.hitsShape(x, y);
  }

  /**
   * There are no sub-elements to grab, so hit testing never yields one.
   */
  @Override
  public OverlayElement hitTest(int x, int y) {
    return null;
  }

  @Override
  public void paint2(Graphics2D g2d) {
    interactionHelper.paint(g2d);
  }

  /**
   * Mouse pixels become grid indexes, and the overridden setY below also pushes the new row into
   * the order.
   */
  @Override
  public void drag(OverlayElement dragMark, int mouseX, int mouseY) {
    GridDescriptor context = getContext();

    int tmpX = GridMath.xToIndex(mouseX, context);
    int tmpY = GridMath.yToIndex(mouseY, context);
    setX(tmpX);
    setY(tmpY);
  }

  @Override
  public String describe() {
    StringBuffer buf = new StringBuffer();

    buf.append("#" + getSerial() + " ");
    buf.append("ORDER ");
    buf.append("(" + getPoint().getFirst() + ", " + getPoint().getSecond() + ")");
    buf.append("\n");
    buf.append(getSide() + " " + getQuantity());
    buf.append("\n");
    // This reads the order's group flag through isActive.
    buf.append("Group " + Boolean.toString(isActive()));

    return buf.toString();
  }

  @Override
  public String toString() {
    StringBuffer buf = new StringBuffer();

    buf.append("order[");
    buf.append("side=" + getSide() + ", ");
    buf.append("qty=" + getQuantity() + ", ");
    buf.append("id=" + getSerial() + ", ");
    buf.append("step=" + getPoint().getFirst() + ", ");
    buf.append("delta=" + getPoint().getSecond() + ", ");
    buf.append("enabled=" + isEnabled() + ", ");
    buf.append("group=" + Boolean.toString(isActive()));
    buf.append("]");

    return buf.toString();
  }

  public void setHighlighted(boolean highlighted) {
    this.highlighted = highlighted;
  }

  @Override
  public int getSerial() {
    return order.getId();
  }

  public Side getSide() {
    return order.getBuySell();
  }

  public void setSide(Side side) {
    order.setBuySell(side);
  }

  public int getQuantity() {
    return order.getQuantity();
  }

  /**
   * These two ChainSource getters hand out the side and the quantity; a trailing stop contingency
   * reads its source's quantity through getSourceSerial.
   */
  @Override
  public Side getTimestamp() {
    return getSide();
  }

  @Override
  public int getSourceSerial() {
    return getQuantity();
  }

  public void setQuantity(int quantity) {
    order.setQuantity(quantity);
  }

  public String getLabelText() {
    return String.valueOf(getQuantity());
  }

  @Override
  public boolean isActive() {
    return order.isGroup();
  }

  public void setGroup(boolean group) {
    order.setGroup(group);
  }

  /**
   * Keeps the order's delta premium equal to the row index, so every vertical move, drag included,
   * reaches the order.
   */
  @Override
  public void setY(int value) {
    super.setY(value);
    order.setDeltaPremium(value);
  }

  public OrderLevel getOrder() {
    return order;
  }

  public void setOrder(OrderLevel order) {
    this.order = order;
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  /**
   * These accessors delegate to the getters above, so changing one of those changes its
   * counterpart here as well.
   */
  public Font getLabelFont() {
    return getFont();
  }

  public boolean isFaded() {
    return isLocked();
  }

  public int getLabelX() {
    return computeX();
  }

  public int getY() {
    return computeY();
  }

  public int getHeight() {
    return getHeight2();
  }

  public Color getBaseColor() {
    return colorFor(getSide());
  }

  public Color tint(Color base) {
    return base;
  }

  public String getText() {
    return getLabelText();
  }

  public boolean hasAccessory() {
    return isResizable();
  }

  public boolean isLinked() {
    return isEntryLike();
  }

  public boolean isBadged() {
    return isDraggable();
  }

  public String getShortLabel() {
    return getShortTitle();
  }

  public String getDetailedLabel() {
    return getTitle();
  }

  public boolean hasIcon() {
    return isSelectable();
  }

  public Color getOutlineColor() {
    return getLabelColor();
  }
}
