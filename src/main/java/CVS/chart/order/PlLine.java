/*
 * Represents one profit/loss line between an opening and a closing price bar and renders it on the
 * chart. Each draw call maps bar indices and prices to pixels through the SizeProvider. It stores
 * the result in a reused LineSegment clipped to the visible rectangle and records whether anything
 * remained visible. updateHover and hitTest then work on that clipped segment, so they reflect the
 * last draw. A hover creates a PlTooltip placed below the cursor, and leaving hover releases it.
 */
package CVS.chart.order;

import CVS.LifecycleObject;
import CVS.chart.RangeSelector;
import CVS.chart.PriceBar;
import CVS.chart.SizeProvider;
import CVS.contract.Money;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

/**
 * Profit / loss line drawn between two points of the chart.
 */
class PlLine extends LifecycleObject
{
  /**
   * Shared style, nulled on release; draw checks it first so a released line draws nothing.
   */
  private PlLineStyle style;
  private PriceBar openPoint;
  private PriceBar closePoint;
  private double openPrice;
  private double closePrice;
  private Money profit;
  /**
   * Set by draw from the clip result; it is false until the first draw, which makes updateHover
   * ignore the mouse until then.
   */
  private boolean visible;
  private boolean hovered;
  private PlTooltip tooltip;
  /**
   * Reused by every draw; it holds the clipped pixel coordinates that hitTest works on.
   */
  private LineSegment segment;
  
  
  public PlLine(int amount, PriceBar openPoint, double openPrice, PriceBar closePoint, double closePrice, Money profit, PlLineStyle style)
  {
    super();
    this.openPoint = openPoint;
    this.closePoint = closePoint;
    this.openPrice = openPrice;
    this.closePrice = closePrice;
    this.profit = profit;
    this.style = style;
    this.visible = false;
    this.hovered = false;
    this.tooltip = null;
    this.segment = new LineSegment();
  } // constructor
  
  
  /**
   * Free the object from the memory.
   */
  @Override
  public void release()
  {
    if (isReleased())
      return;
    if (tooltip != null)
    {
      tooltip.release();
      tooltip = null;
    }
    this.style = null;
    super.release();
  } // release
  
  
  /**
   * Draw the object in the specified graphics context.
   */
  public void draw(Graphics g, Rectangle clip, RangeSelector range, SizeProvider size)
  {
    // Read once into a local; a null style means the line was released.
    PlLineStyle style = this.style;
    if (style == null)
      return;
    // When the setting is off the line is also marked invisible, so hover testing stops too.
    if (!style.isEnabled(SettingKey.SHOW_PL_LINES))
    {
      visible = false;
      return;
    }
    int x1 = size.indexToX(openPoint.index);
    int y1 = size.priceToY(openPrice);
    int x2 = size.indexToX(closePoint.index);
    int y2 = size.priceToY(closePrice);
    segment.setCoords(x1, y1, x2, y2);
    // Clipping rewrites the end points to the rectangle edges; false means both ends lie beyond
    // the same side and nothing is drawn.
    visible = segment.clipTo(clip);
    if (!visible)
      return;
    
    Graphics2D g2 = (Graphics2D) g;
    // The previous antialiasing hint is saved and restored at the end so later painting keeps its
    // own setting.
    Object antialias = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    // Color follows the sign of the profit: positive is gain, negative is loss, exactly zero is
    // breakeven.
    if (Double.compare(profit.getAmount(), 0.0d) > 0)
      g2.setPaint(style.getColor(ColorKey.GAIN));
    else if (Double.compare(profit.getAmount(), 0.0d) < 0)
      g2.setPaint(style.getColor(ColorKey.LOSS));
    else
      g2.setPaint(style.getColor(ColorKey.BREAKEVEN));
    Stroke oldStroke = g2.getStroke();
    
    // Hovered lines use the wider stroke, 3 px instead of 2 px with the default style.
    if (hovered)
      g2.setStroke(style.getStroke(StrokeKey.MOUSE_OVER));
    else
      g2.setStroke(style.getStroke(StrokeKey.LINES));
    GeneralPath path = new GeneralPath();
    path.moveTo(segment.getX1(), segment.getY1());
    path.lineTo(segment.getX2(), segment.getY2());
    g2.draw(path);
    
    g2.setStroke(oldStroke);
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialias);
  } // draw
  
  
  /**
   * Updates the hover state and the tooltip for the mouse position.
   *
   * @return true if the hover state was or is active
   */
  public boolean updateHover(int x, int y)
  {
    // An invisible line never hovers, and any existing tooltip is left as it is.
    if (!visible)
      return false;
    boolean oldHover = hovered;
    hovered = hitTest(x, y);
    if (hovered)
    {
      if (tooltip == null)
        tooltip = new PlTooltip(style, profit);
      // Tooltip corner sits 20 px below the cursor; a mouse at (100, 50) puts it at (100, 70).
      tooltip.setPosition(x, y + 20);
    }
    else if (tooltip != null)
    {
      tooltip.release();
      tooltip = null;
    }
    // True on entering, staying in or leaving hover, so leaving is reported as well.
    return hovered || oldHover;
  } // updateHover
  
  
  /**
   * Checks whether the point lies within 2 pixels of the clipped segment.
   */
  public boolean hitTest(int x, int y)
  {
    boolean hit = false;
    // Tolerance in pixels on either side of the line.
    int width = 2;
    int x1 = segment.getX1();
    int y1 = segment.getY1();
    int x2 = segment.getX2();
    int y2 = segment.getY2();
    // Horizontal segment: hit when within 2 px vertically and between the two end x values.
    if (y1 == y2)
    {
      if ((y1 - width <= y) && (y <= y1 + width))
        hit = Math.min(x1, x2) <= x && x <= Math.max(x1, x2);
    }
    else if (x1 == x2)
    {
      if ((x1 - width <= x) && (x <= x1 + width))
        hit = Math.min(y1, y2) <= y && y <= Math.max(y1, y2);
    }
    else if (Math.min(x1, x2) <= x && x <= Math.max(x1, x2) && Math.min(y1, y2) <= y && y <= Math.max(y1, y2))
    {
      // Y of the segment at the mouse x; from (0,0) to (10,20) at x=5 gives y0=10, so y from 8 to
      // 12 counts as a hit.
      int y0 = y1 + Math.round((x - x1) * (y2 - y1) / (1.0f * (x2 - x1)));
      hit = (y0 - width <= y) && (y <= y0 + width);
    }
    return hit;
  } // hitTest
  
  
  public PlTooltip getTooltip()
  {
    return tooltip;
  } // getTooltip
  
} // class
