/*
 * Chart overlay for an open position. Its id, side, quantity and fill mode are read from the
 * wrapped PositionOrder. It is drawn and hit tested by a PositionRenderer built over this item,
 * which starts out highlighted. Its grid point is turned into pixels the same way as for order
 * items. Dragging turns mouse pixels back into grid indexes, and setY copies the row into the
 * position's delta premium.
 */
package CVS.chart.overlay;

import CVS.order.Side;
import app.trade.order.PositionOrder;
import CVS.chart.ui.GridDescriptor;
import CVS.chart.ui.GridMath;
import CVS.E.c.fill.FillMode;
import CVS.orderentry3.PositionRenderer;
import CVS.orderentry3.LabelStyle;
import CVS.orderentry3.ThemeSource;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

public class PositionItem extends BaseOverlay implements Overlay, ThemeSource {
  
  private PositionRenderer interactionHelper;
  
  private PositionOrder position2;

  public PositionItem(GridDescriptor context, PositionOrder initialPosition) {
    super(context);

    // The renderer is set to highlighted once here; nothing in this class changes that later.
    interactionHelper = new PositionRenderer(this);
    interactionHelper.setHighlighted(true);

    position2 = initialPosition;
  }
  
  @Override
  public void release() {
    if (isReleased2()) {
      return;
    }

    interactionHelper.release();
    
    super.release();
  }

  /**
   * Same pixel offset as for orders: the column's pixel, less the grid's x, half the grid width
   * and one pixel; with x 100 and width 20, 111 is subtracted.
   */
  @Override
  public int getX() {
    int x = getPoint().getFirst();

    GridDescriptor context = getContext();
    int width = context.getWidth();

    return GridMath.indexToX(x, context) - (context.getX() + (width >> 1) + 1);
  }

  @Override
  public int getTop() {
    int y = getPoint().getSecond();

    GridDescriptor context = getContext();
    return GridMath.indexToY(y, context) - (context.getY() + (getHeight2() >> 1));
  }

  @Override
  public LabelStyle getLabelStyle() {
    return LabelStyle.SHORT_LABELS;
  }

  @Override
  public Font getFont() {
    return null;
  }  
  
  /**
   * Any name besides these two gets green; a null name throws, because equals is called on it.
   */
  @Override
  public Color getColor(String name) {
    if (name.equals("sell color")) {
      return Color.RED;
    } else if (name.equals("buy color")) {
      return Color.BLUE;
    } 
    
    return Color.GREEN;
  }
  
  /**
   * Answers yes to every flag name.
   */
  @Override
  public boolean hasFlag(String flag) {
    return true;
  }
  
  @Override
  public String getShortLabel() {
    return "#" + getSerial();
  }

  @Override
  public String getDetailedLabel() {
    // The side text and the quantity are joined with no separator between them.
    return "#" + getSerial() + " " + getSide().toString() + getQuantity();
  }

  @Override
  public void moveBy(int dx, int dy) {
    setSize(dx, dy);
  }

  @Override
  public boolean contains(int x, int y) {
    return interactionHelper.containsPoint(x, y);
  }

  @Override
  public OverlayElement hitTest(int x, int y) {
    return null;
  }

  @Override
  public void paint2(Graphics2D g2d) {
    interactionHelper.paint(g2d);
  }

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
    // The fill mode's constant text goes ahead of the POSITION tag.
    buf.append(getFillMode().getConstant() + " ");
    buf.append("POSITION ");
    buf.append("(" + getPoint().getFirst() + ", " + getPoint().getSecond() + ")");
    buf.append("\n");
    buf.append(getSide() + " " + getQuantity());

    return buf.toString();
  }
  
  @Override
  public String toString() {
    StringBuffer buf = new StringBuffer();

    buf.append(getFillMode().getKeyword());
    buf.append("Position[");
    buf.append("side=" + getSide() + ", ");
    buf.append("qty=" + getQuantity() + ", ");
    buf.append("id=" + getSerial() + ", ");
    buf.append("step=" + getPoint().getFirst() + ", ");
    buf.append("delta=" + getPoint().getSecond() + ", ");
    buf.append("enabled=" + isEnabled());
    buf.append("]");

    return buf.toString();
  }
  
  @Override
  public int getSerial() {
    return position2.getId();
  }
  
  @Override
  public Side getSide() {
    return position2.getBuySell();
  }

  public int getQuantity() {
    return position2.getQuantity();
  }

  @Override
  public Side getTimestamp() {
    return getSide();
  }

  /**
   * A trailing stop contingency built on this position takes its child order quantity from this
   * value.
   */
  @Override
  public int getSourceSerial() {
    return getQuantity();
  }

  @Override
  public int getHeight() {
    return getHeight2();
  }

  /**
   * The quantity: 0 draws the break-even indicator.
   */
  @Override
  public int getMode() {
    return getQuantity();
  }
  
  public FillMode getFillMode() {
    return position2.getType();
  }
  
  /**
   * A position never reports grouped, so a contingency set up on one starts with grouping off.
   */
  @Override
  public boolean isActive() {
    return false;
  }
  
  /**
   * Keeps the position's delta premium equal to the row index, so a drag reaches the position.
   */
  @Override
  public void setY(int value) {
    super.setY(value);
    position2.setDeltaPremium(value);
  }

  public PositionOrder getPosition() {
    return position2;
  }

  public void setPosition(PositionOrder newPosition) {
    position2 = newPosition;
  }
  
}
