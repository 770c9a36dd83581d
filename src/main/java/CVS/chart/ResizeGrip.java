/*
 * Draws and hit-tests a small rounded drag grip filled with a dot pattern. It keeps one rectangle
 * for horizontal and one for vertical orientations, and points activeBounds at the one matching
 * the current orientation, so size reads and writes act on that rectangle. Hover state is set by
 * updateHover and then reported by the isXAt queries, which ignore their coordinates.
 */
package CVS.chart;

import CVS.LifecycleObject;
import app.chart.popup.ChartColors;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

class ResizeGrip extends LifecycleObject {

  private boolean enabled; 
  private Rectangle horizontalBounds, verticalBounds, activeBounds;
  private boolean hovered;
  private Color fillColor, borderColor, hoverColor;
  private Orientation orientation;
  
  public ResizeGrip() {
    // The horizontal grip is 12 wide and 44 high; the vertical one swaps these to 44 by 12.
    horizontalBounds = new Rectangle(0, 0, 12, 44); 
    verticalBounds = new Rectangle(horizontalBounds.x, horizontalBounds.y, horizontalBounds.height, horizontalBounds.width);
    fillColor = Color.ORANGE;
    borderColor = Color.BLACK;
    hoverColor = new Color(255, 230, 0);
    orientation = Orientation.LEFT_TO_RIGHT;
    // activeBounds is an alias, not a copy, so setWidth and setHeight resize whichever rectangle
    // is active.
    activeBounds = horizontalBounds;
  }
  
  @Override
  public void release() {
    if (isReleased2())
      return;

    super.release();
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
  
  public boolean isEnabled() {
    return enabled;
  }
  
  public int getX() {
    return activeBounds.x;
  }
  
  public int getY() {
    return activeBounds.y;
  }
  
  public int getWidth() {
    return activeBounds.width;
  }
  
  public int getHeight() {
    return activeBounds.height;
  }
  
  /**
   * Reads the stored rectangle for the given orientation, whatever the current one is.
   */
  public int getOrientedWidth(Orientation orientation) {
    if (orientation == Orientation.LEFT_TO_RIGHT || orientation == Orientation.RIGHT_TO_LEFT)
      return horizontalBounds.width;
    
    return verticalBounds.width;
  }
  
  public int getOrientedHeight(Orientation orientation) {
    if (orientation == Orientation.LEFT_TO_RIGHT || orientation == Orientation.RIGHT_TO_LEFT)
      return horizontalBounds.height;
    
    return verticalBounds.height;
  }
  
  /**
   * Zero is ignored; negative values are stored as given.
   */
  public void setWidth(int width) {
    if (width == 0)
      return;
    
    activeBounds.width = width;
  }
  
  public void setHeight(int height) {
    if (height == 0)
      return;
    
    activeBounds.height = height;
  }
  
  /**
   * Both rectangles move together, so switching orientation keeps the grip's position.
   */
  public void setLocation(int x, int y) {
    horizontalBounds.setLocation(x, y);
    verticalBounds.setLocation(x, y);
  }
  
  public void setOrientation(Orientation orientation) {
    if (this.orientation == orientation)
      return;
    
    this.orientation = orientation;
    
    activeBounds = orientation == Orientation.LEFT_TO_RIGHT || orientation == Orientation.RIGHT_TO_LEFT ? horizontalBounds : verticalBounds;
  }
  
  public void paint(Graphics g, InteractionMode mode) {
    if (!enabled)
      return;
    
    if (mode == InteractionMode.SELECTION)
      g.setColor(ChartColors.FOREGROUND);
    else
      g.setColor(hovered ? hoverColor : fillColor);
      
    // Fill and border are inset by one pixel on each side, with corner arcs of 4.
    g.fillRoundRect(activeBounds.x + 1, activeBounds.y + 1, activeBounds.width - 2, activeBounds.height - 2, 4, 4);
    
    if (mode == InteractionMode.SELECTION)
      g.setColor(ChartColors.FOREGROUND);
    else
      g.setColor(borderColor);
      
    g.drawRoundRect(activeBounds.x + 1, activeBounds.y + 1, activeBounds.width - 2, activeBounds.height - 2, 4, 4);
    
    // Two dot passes are drawn one pixel apart; in normal mode the first is white and the second
    // gray.
    if (mode == InteractionMode.SELECTION) {
      paintDots(g, ChartColors.FOREGROUND, 0);
      paintDots(g, ChartColors.FOREGROUND, 1);
    }
    else {
      paintDots(g, Color.WHITE, 0);
      paintDots(g, Color.GRAY, 1);
    }
  }
  
  /**
   * Lays dots on a 4-pixel grid starting 3 pixels inside the bounds, adding a second dot two
   * pixels down and right where it still fits. For the 12 by 44 grip with offset 0, the columns
   * are x 3 and 7 and the rows are y 3 to 39. Only column 3 gets the diagonal dot, since 7 plus 2
   * is not below 9.
   */
  private void paintDots(Graphics g, Color color, int offset) {
    int sx = getX();
    int sy = getY();

    int dw = getWidth(); 
    int dh = getHeight();
    
    int dx = 3;
    int dy = 3;
    
    g.setColor(color);
    for (int x = dx; x < dw - dx; x = x + 4) {
      int cx = offset + x;
      
      for (int y = dy; y < dh - dy; y = y + 4) {
        int cy = offset + y;
        
        g.drawLine(sx + cx, sy + cy, sx + cx, sy + cy);
        
        if (cx + 2 < dw - dx && cy + 2 < dh - dy) {
          g.drawLine(sx + cx + 2, sy + cy + 2, sx + cx + 2, sy + cy + 2);
        }
      }
    }
  }
  
  public boolean isHovered() {
    return hovered;
  }
  
  /**
   * When disabled it returns false and leaves the previous hover flag as it was.
   */
  public boolean updateHover(int dx, int dy) {
    if (!enabled)
      return false;
    
    this.hovered = activeBounds.contains(dx, dy);
    return hovered;
  }
  
  /**
   * Clears the hover flag and reports whether it had been set.
   */
  public boolean consumeHover() {
    if (hovered) {
      hovered = false;
      return true;
    }
    
    return false;
  }

  /**
   * This check and the ones after it ignore the coordinates and answer from the hover flag left by
   * the last updateHover.
   */
  public boolean isDraggedAt(int dx, int dy) {
    return enabled && hovered;
  }
  
  public boolean isReleasedAt(int dx, int dy) {
    return enabled && hovered;
  }
  
  public boolean isMovedAt(int dx, int dy) {
    return enabled && hovered;
  }
  
  public boolean isEnteredAt(int dx, int dy) {
    return enabled && hovered;
  }
  
  public boolean isExitedAt(int dx, int dy) {
    return enabled && hovered;
  }
  
  public boolean isWheelAt(int dx, int dy, int diff) {
    return enabled && hovered;
  }
}
