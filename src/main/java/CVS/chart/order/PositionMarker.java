/*
 * Draws a long or short position arrow beside a price bar and manages its hover tooltip. draw
 * rebuilds the shared path each time, first as a larger border shape and then as the colored
 * arrow. After draw the path holds the inner arrow, which contains and updateHover test against.
 * The hover flag set by updateHover takes effect only at the next draw, which creates, moves or
 * releases the PositionTooltip. Hit testing therefore needs a prior draw, and a hover change shows
 * in the tooltip only after drawing again.
 */
package CVS.chart.order;

import CVS.LifecycleObject;
import CVS.q.c.r.b.cache.PositionSide;
import CVS.collections.ObjectListView;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;

class PositionMarker extends LifecycleObject
{
  private PositionSide side;
  /**
   * Even-odd path reused for both shapes; each draw leaves it holding the inner arrow.
   */
  private GeneralPath path;
  private boolean hovered;
  private PositionTooltip tooltip;
  
  
  public PositionMarker(PositionSide side)
  {
    super();
    this.side = side;
    this.path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
    this.hovered = false;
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
    // Emptying the path makes contains return false after release.
    path.reset();
    super.release();
  } // release
  
  
  /**
   * Draws an arrow below the bar for long positions and above it for short positions.
   */
  public void draw(Graphics g, int x, int y1, int y2, OverlayStyle style, ViewContext viewContext, ObjectListView items)
  {
    Graphics2D g2 = (Graphics2D) g;
    int width = 5;
    int height = 10;
    int lineWidth = 2;
    int barHeight = 15;
    // Half the shaft width: 2 >> 1 = 1, so the shaft is 2 px wide.
    int lineHalfWidth = lineWidth >> 1;
    int borderWidth = 1;
    // The border extends the arrow tip by 2 px and its sides and base by 1 px.
    int borderHalfWidth = 2 * borderWidth;
    int markerOffset = 15;
    int lineBottom;
    // Long arrows sit 15 px below y2 and point up; any other side sits 15 px above y1 and points
    // down.
    if (side == PositionSide.LONG)
    {
      // For y2 = 100, the tip is at 115, the head base at 125 and the shaft ends at 140.
      lineBottom = y2 + markerOffset;
      path.reset();
      path.moveTo(x, lineBottom - borderHalfWidth);
      path.lineTo(x - width - borderHalfWidth, lineBottom + height + borderWidth);
      path.lineTo(x - lineHalfWidth - borderWidth, lineBottom + height + borderWidth);
      path.lineTo(x - lineHalfWidth - borderWidth, lineBottom + height + barHeight + borderWidth);
      path.lineTo(x + lineHalfWidth + borderWidth, lineBottom + height + barHeight + borderWidth);
      path.lineTo(x + lineHalfWidth + borderWidth, lineBottom + height + borderWidth);
      path.lineTo(x + width + borderHalfWidth, lineBottom + height + borderWidth);
      path.lineTo(x, lineBottom - borderHalfWidth);
      path.closePath();
      // The border shape is filled first, so the arrow painted over it leaves a 1 to 2 px rim.
      g2.setPaint(style.getColor(PaintRole.BORDER));
      g2.fill(path);
      path.reset();
      path.moveTo(x, lineBottom);
      path.lineTo(x - width, lineBottom + height);
      path.lineTo(x - lineHalfWidth, lineBottom + height);
      path.lineTo(x - lineHalfWidth, lineBottom + height + barHeight);
      path.lineTo(x + lineHalfWidth, lineBottom + height + barHeight);
      path.lineTo(x + lineHalfWidth, lineBottom + height);
      path.lineTo(x + width, lineBottom + height);
      path.lineTo(x, lineBottom);
      path.closePath();
      g2.setPaint(style.getColor(PaintRole.LONG));
      g2.fill(path);
    }
    else
    {
      lineBottom = y1 - markerOffset;
      path.reset();
      path.moveTo(x, lineBottom + borderHalfWidth);
      path.lineTo(x - width - borderHalfWidth, lineBottom - height - borderWidth);
      path.lineTo(x - lineHalfWidth - borderWidth, lineBottom - height - borderWidth);
      path.lineTo(x - lineHalfWidth - borderWidth, lineBottom - height - barHeight - borderWidth);
      path.lineTo(x + lineHalfWidth + borderWidth, lineBottom - height - barHeight - borderWidth);
      path.lineTo(x + lineHalfWidth + borderWidth, lineBottom - height - borderWidth);
      path.lineTo(x + width + borderHalfWidth, lineBottom - height - borderWidth);
      path.lineTo(x, lineBottom + borderHalfWidth);
      path.closePath();
      g2.setPaint(style.getColor(PaintRole.BORDER));
      g2.fill(path);
      path.reset();
      path.moveTo(x, lineBottom);
      path.lineTo(x - width, lineBottom - height);
      path.lineTo(x - lineHalfWidth, lineBottom - height);
      path.lineTo(x - lineHalfWidth, lineBottom - height - barHeight);
      path.lineTo(x + lineHalfWidth, lineBottom - height - barHeight);
      path.lineTo(x + lineHalfWidth, lineBottom - height);
      path.lineTo(x + width, lineBottom - height);
      path.lineTo(x, lineBottom);
      path.closePath();
      g2.setPaint(style.getColor(PaintRole.SHORT));
      g2.fill(path);
    }
    // The tooltip anchors to the inner arrow's bounds, because the path was last set to that
    // shape.
    if (hovered)
    {
      if (tooltip == null)
        tooltip = new PositionTooltip(viewContext, side, items);
      tooltip.setAnchor(path.getBounds());
    }
    else if (tooltip != null)
    {
      tooltip.release();
      tooltip = null;
    }
  } // draw
  
  
  /**
   * Updates the hover state for the mouse position.
   *
   * @return true if the hover state was or is active
   */
  public boolean updateHover(Rectangle clip, int x, int y)
  {
    boolean oldHover = hovered;
    // The point must be on the arrow and inside the clip, so an arrow partly off screen hovers
    // only on its visible part.
    hovered = contains(x, y) && clip.contains(x, y);
    // Reports any hover change, including leaving.
    return hovered || oldHover;
  } // updateHover
  
  
  public boolean contains(int x, int y)
  {
    return path.contains(x, y);
  } // contains
  
  
  public PositionTooltip getTooltip()
  {
    return tooltip;
  } // getTooltip
  
} // class PositionMarker
