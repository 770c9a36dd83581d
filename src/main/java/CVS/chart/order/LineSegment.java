package CVS.chart.order;

import java.awt.Rectangle;

/**
 * A 2D segment in screen coordinates that can be clipped to a rectangle.
 */
class LineSegment
{
  private int x1 = 0, y1 = 0, x2 = 0, y2 = 0;
  
  
  public LineSegment()
  {
    super();
  } // constructor
  
  
  public int getX1()
  {
    return x1;
  } // getX1
  
  
  public int getY1()
  {
    return y1;
  } // getY1
  
  
  public int getX2()
  {
    return x2;
  } // getX2
  
  
  public int getY2()
  {
    return y2;
  } // getY2
  
  
  public void setCoords(int x1, int y1, int x2, int y2)
  {
    this.x1 = x1;
    this.y1 = y1;
    this.x2 = x2;
    this.y2 = y2;
  } // setCoords
  
  
  /**
   * Clips the segment to the rectangle.
   *
   * @return false if both end points lie outside on the same side of the rectangle
   */
  public boolean clipTo(Rectangle clip)
  {
    // Rejects only when both ends lie beyond the same edge; every other segment returns true. The
    // right and bottom edges count as inside.
    boolean intersect;
    if ((x1 < clip.x) && (x2 < clip.x))
      intersect = false;
    else if ((x1 > clip.x + clip.width) && (x2 > clip.x + clip.width))
      intersect = false;
    else if ((y1 < clip.y) && (y2 < clip.y))
      intersect = false;
    else if ((y1 > clip.y + clip.height) && (y2 > clip.y + clip.height))
      intersect = false;
    else
    {
      intersect = true;
      // The first end is moved onto an x edge, then onto a y edge, each step using the point
      // already updated.
      if (x1 < clip.x)
      {
        y1 = interpolateY(clip.x, x1, y1, x2, y2);
        x1 = clip.x;
      }
      else if (x1 > clip.x + clip.width)
      {
        y1 = interpolateY(clip.x + clip.width, x1, y1, x2, y2);
        x1 = clip.x + clip.width;
      }
      if (y1 < clip.y)
      {
        x1 = interpolateX(clip.y, x1, y1, x2, y2);
        y1 = clip.y;
      }
      else if (y1 > clip.y + clip.height)
      {
        x1 = interpolateX(clip.y + clip.height, x1, y1, x2, y2);
        y1 = clip.y + clip.height;
      }
      // The second end is interpolated through the already clipped first end, which lies on the
      // same line.
      if (x2 < clip.x)
      {
        y2 = interpolateY(clip.x, x1, y1, x2, y2);
        x2 = clip.x;
      }
      else if (x2 > clip.x + clip.width)
      {
        y2 = interpolateY(clip.x + clip.width, x1, y1, x2, y2);
        x2 = clip.x + clip.width;
      }
      if (y2 < clip.y)
      {
        x2 = interpolateX(clip.y, x1, y1, x2, y2);
        y2 = clip.y;
      }
      else if (y2 > clip.y + clip.height)
      {
        x2 = interpolateX(clip.y + clip.height, x1, y1, x2, y2);
        y2 = clip.y + clip.height;
      }
    } // else
    return intersect;
  } // clipTo
  
  
  /**
   * X coordinate of the line through the two points at the given y.
   */
  private int interpolateX(int y, int x1, int y1, int x2, int y2)
  {
    int x;
    // Equal y values or equal x values are handled apart so the slope division never divides by
    // zero.
    if (y1 == y2)
    {
      if (y == y1)
        x = x1;
      else
        x = 0;
    }
    else if (x1 == x2)
      x = x1;
    else
      x = x1 + Math.round((y - y1) * (x2 - x1) / (1.0f * (y2 - y1)));
    return x;
  } // interpolateX
  
  
  /**
   * Y coordinate of the line through the two points at the given x.
   */
  private int interpolateY(int x, int x1, int y1, int x2, int y2)
  {
    int y;
    if (y1 == y2)
      y = y1;
    else if (x1 == x2)
    {
      if (x == x1)
        y = y1;
      else
        y = 0;
    }
    else
      y = y1 + Math.round((x - x1) * (y2 - y1) / (1.0f * (x2 - x1)));
    return y;
  } // interpolateY
  
} // class
