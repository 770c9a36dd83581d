/*
 * Draws a horizontal separator line inside a rectangle whose height starts at 10 and whose width
 * is set later by setWidth. Its color comes from the context and can be replaced; in selection
 * mode the chart background color is used instead.
 */
package CVS.chart;

import CVS.LifecycleObject;
import app.chart.popup.ChartColors;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Objects;

class ChartSeparator extends LifecycleObject {
  private Rectangle bounds;
  private Color color;

  public ChartSeparator(ChartContext context) {
    super();
    bounds = new Rectangle(0, 10);
    Objects.requireNonNull(context);
    color = context.separatorColor;
  }

  @Override
  public void release() {
    if (isReleased2()) {
      return;
    }
    super.release();
  }

  public int getX() {
    return bounds.x;
  }

  public int getY() {
    return bounds.y;
  }

  public int getHeight() {
    return bounds.height;
  }

  public void setWidth(int width) {
    bounds.setSize(width, bounds.height);
  }

  public void setLocation(int x, int y) {
    bounds.setLocation(x, y);
  }

  public void paint(Graphics g, InteractionMode mode) {
    if (mode == InteractionMode.SELECTION) {
      g.setColor(ChartColors.BACKGROUND);
    } else {
      g.setColor(color);
    }
    // The line is 2 pixels tall; with the default height of 10, (10 - 2) >> 1 = 4 puts it 4 pixels
    // below the top.
    int height = 2;
    // Line is centered vertically within the bounds
    int y = bounds.y + ((bounds.height - height) >> 1);
    g.draw3DRect(bounds.x, y, bounds.width, height, false);
  }

  public void setColor(Color color) {
    this.color = color;
  }

}
