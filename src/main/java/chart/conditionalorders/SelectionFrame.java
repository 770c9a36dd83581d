/*
 * Draws and hit-tests a rounded grip frame that can lie horizontally or vertically. Two rectangles
 * share one location: a 12 by 44 base and the same with width and height swapped. The orientation
 * picks which one bounds points to, and the getters, setters, painting and hover test all go
 * through bounds. Painting and every hit query do nothing unless the frame is selected.
 */
package chart.conditionalorders;

import CVS.LifecycleObject;
import CVS.chart.Direction;
import CVS.chart.InteractionMode;
import app.chart.popup.ChartColors;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class SelectionFrame extends LifecycleObject {
  
  private boolean selected;
  private Rectangle baseBounds;
  private Rectangle rotatedBounds;
  private Rectangle bounds;
  private Direction orientation;
  private boolean hovered;
  
  public SelectionFrame() {
    super();
    this.baseBounds = new Rectangle(0, 0, 12, 44);
    // Swapping width and height gives 44 by 12 for the vertical orientations.
    this.rotatedBounds = new Rectangle(baseBounds.x, baseBounds.y, baseBounds.height, baseBounds.width);
    this.orientation = Direction.LEFT_TO_RIGHT;
    // bounds aliases one of the two rectangles, so setWidth and setHeight change whichever is
    // current and leave the other untouched.
    this.bounds = baseBounds;
  }
  
  @Override
  public void release() {
    if (this.isReleased2() == true)
      return;
    
    super.release();
  }
  
  public void setSelected(boolean selected) {
    this.selected = selected;
  }
  
  public boolean isSelected() {
    return this.selected;
  }
  
  public int getX() {
    return this.bounds.x;
  }
  
  public int getY() {
    return this.bounds.y;
  }
  
  public int getWidth() {
    return this.bounds.width;
  }
  
  public int getHeight() {
    return this.bounds.height;
  }
  
  public int widthFor(Direction direction) {
    // Reads the stored rectangle for the given direction without changing the current orientation.
    return (direction == Direction.LEFT_TO_RIGHT || direction == Direction.RIGHT_TO_LEFT) ? this.baseBounds.width : this.rotatedBounds.width;
  }
  
  public int heightFor(Direction direction) {
    return (direction == Direction.LEFT_TO_RIGHT || direction == Direction.RIGHT_TO_LEFT) ? this.baseBounds.height : this.rotatedBounds.height;
  }
  
  public void setWidth(int width) {
    if (width == 0)
      return;
    
    this.bounds.width = width;
  }
  
  public void setHeight(int height) {
    if (height == 0)
      return;
    
    this.bounds.height = height;
  }
  
  public void setLocation(int x, int y) {
    // Both rectangles move together, so switching orientation keeps the frame at the same origin.
    this.baseBounds.setLocation(x, y);
    this.rotatedBounds.setLocation(x, y);
  }
  
  public void setOrientation(Direction orientation) {
    if (this.orientation == orientation)
      return;
    
    this.orientation = orientation;
    // Only the two horizontal directions select the base rectangle; any other direction selects
    // the rotated one.
    this.bounds = (orientation == Direction.LEFT_TO_RIGHT || orientation == Direction.RIGHT_TO_LEFT) ? this.baseBounds : this.rotatedBounds;
  }
  
  public void paint(Graphics graphics, InteractionMode mode) {
    if (this.selected == false)
      return;
    
    // background
    if (mode == InteractionMode.SELECTION) {
      graphics.setColor(ChartColors.BACKGROUND);
    }
    else {
      graphics.setColor(this.hovered ? ConditionalOrderColors.hoverColor : ConditionalOrderColors.highlightColor);
    }
    graphics.fillRoundRect(bounds.x, bounds.y, bounds.width, bounds.height, 4, 4);
    
    // outline
    if (mode == InteractionMode.SELECTION) {
      graphics.setColor(ChartColors.FOREGROUND);
    }
    else {
      graphics.setColor(ConditionalOrderColors.shadowColor);
    }
    graphics.drawRoundRect(bounds.x, bounds.y, bounds.width, bounds.height, 4, 4);
    
    // grip dots, light layer with a darker one offset by one pixel
    drawDots(graphics, Color.WHITE, 0);
    drawDots(graphics, Color.GRAY, 1);
  }
  
  private void drawDots(Graphics graphics, Color color, int delta) {
    final var x = getX();
    final var y = getY();
    final var width = getWidth();
    final var height = getHeight();
    final var dist = 4;
    final var border = 3;
    
    graphics.setColor(color);
    // The grid starts three pixels inside and steps four. For a 12-wide frame the columns are i=3
    // and 7, and the extra dot two pixels down and right is drawn only below width-border=9: at
    // dx=3 (5<9) but not at dx=7 (9<9).
    for (var i = border; i < width - border; i += dist) {
      var dx = delta + i;
      for (var j = border; j < height - border; j += dist) {
        var dy = delta + j;
        // A line from a point to itself plots a single pixel.
        graphics.drawLine(x + dx, y + dy, x + dx, y + dy);
        if (dx + 2 < width - border && dy + 2 < height - border) {
          graphics.drawLine(x + dx + 2, y + dy + 2, x + dx + 2, y + dy + 2);
        }
      }
    }
  }
  
  public boolean isHovered() {
    return this.hovered;
  }
  
  public boolean hover(int x, int y) {
    if (this.selected == false)
      return false;
    
    // A hover call outside the frame clears hovered; an unselected frame keeps its previous
    // hovered value.
    this.hovered = this.bounds.contains(x, y);
    return this.hovered;
  }
  
  public boolean consumeHover() {
    // Returns true once per hover and clears the flag, so the caller reacts a single time.
    if (this.hovered == true) {
      this.hovered = false;
      return true;
    }
    return false;
  }
  
  /**
   * Every edge, corner and hit query ignores its coordinates and factor and answers with the last
   * hover result, gated on selection.
   */
  public boolean isEdgeNorth(int x, int y) {
    if (this.selected == false)
      return false;
    
    return this.hovered;
  }
  
  public boolean isEdgeSouth(int x, int y) {
    if (this.selected == false)
      return false;
    
    return this.hovered;
  }
  
  public boolean isEdgeEast(int x, int y) {
    if (this.selected == false)
      return false;

    return this.hovered;
  }
  
  public boolean isEdgeWest(int x, int y) {
    if (this.selected == false)
      return false;
    
    return this.hovered;
  }
  
  public boolean isCorner(int x, int y) {
    if (this.selected == false)
      return false;
    
    return this.hovered;
  }
  
  public boolean isHitAt(int x, int y, int faktor) {
    if (this.selected == false)
      return false;
    
    return this.hovered;
  }
  
}
