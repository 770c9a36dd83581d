/*
 * Paints a narrow vertical bar for a price range. The part above a split point is filled with one
 * color and the part below with another, a small triangle marks a second point, and a border
 * outlines the bar. setRange stores the four values, setBounds places the bar, and applyTheme or
 * setColor change its four colors. A NaN value skips the fill or marker that depends on it.
 */
package CVS.quoteboard;

import CVS.LifecycleObject;
import CVS.properties.PropertyContainer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

class RangeBar extends LifecycleObject {
  private Rectangle bounds;
  /**
   * Set only by setRange: h is the widened high, l the widened minimum, c the first argument and o
   * the fourth; paint scales all positions between l and h.
   */
  private double h,l,c,o;
  private Color border, arrow, highArea, lowArea;

  public RangeBar() {
    this.bounds = new Rectangle();
    this.border = Color.BLACK;
    this.arrow = Color.BLACK;
    this.highArea = Color.RED;
    this.lowArea = Color.GREEN;
  }

  @Override
  public void release() {
    if (isReleased2())
      return;
    super.release();
  }

  public void setBounds(int x, int y, int width, int height) {
    this.bounds.setBounds(x, y, width, height);
  }

  public void paint(Graphics g) {
    int r = 5;
    // The bar is 5 px wide, 10 px shorter than the bounds and centered both ways; for bounds 100
    // wide and 110 tall at the origin it spans x 47 to 52 and y 5 to 105.
    int h = this.bounds.height - 10;
    int xOrigin = this.bounds.x + (this.bounds.width - r >> 1);
    int yOrigin = this.bounds.y + (this.bounds.height - h >> 1);
    // A value v maps to yOrigin + h - round(h*(v-l)/(high-l)), so l is the bottom and the high is
    // the top; with l 10, high 20, o 15 and h 100, the split lands 50 px above the bottom.
    int graphCurOpen = yOrigin + h - (int)Math.round(h * (this.c - this.l) / (this.h - this.l));
    int graphPrevOpen = yOrigin + h - (int)Math.round(h * (this.o - this.l) / (this.h - this.l));
    int graphHigh = yOrigin;
    int graphLow = yOrigin + h;
    if (!Double.isNaN(this.o) && !Double.isNaN(this.h)) {
      g.setColor(this.highArea);
      g.fillRect(xOrigin, graphHigh, r, graphPrevOpen - graphHigh);
    }
    if (!Double.isNaN(this.o) && !Double.isNaN(this.l)) {
      g.setColor(this.lowArea);
      g.fillRect(xOrigin, graphPrevOpen, r, graphLow - graphPrevOpen);
    }
    g.setColor(this.border);
    g.drawRect(xOrigin, yOrigin, r, h);
    if (!Double.isNaN(this.c)) {
      g.setColor(this.arrow);
      int s = 6;
      // Each of the six passes draws one row above and one row below the marker row, each a pixel
      // shorter than the last. This gives a triangle 11 rows tall whose vertical side starts one
      // pixel left of the bar and whose tip is on the marker row.
      for (int i = 0; i < s; i++) {
        g.drawLine(xOrigin + r - s, graphCurOpen - i, xOrigin + r - 1 - i, graphCurOpen - i);
        g.drawLine(xOrigin + r - s, graphCurOpen + i, xOrigin + r - 1 - i, graphCurOpen + i);
      }
    }
  }

  /**
   * Ignores a NaN argument and returns the other one, so the result is NaN only when both
   * arguments are NaN.
   */
  private double min(double val1, double val2) {
    if (Double.isNaN(val1))
      return val2;
    if (Double.isNaN(val2))
      return val1;
    return (Double.compare(val1, val2) < 0) ? val1 : val2;
  }

  private double max(double val1, double val2) {
    if (Double.isNaN(val1))
      return val2;
    if (Double.isNaN(val2))
      return val1;
    return (Double.compare(val1, val2) > 0) ? val1 : val2;
  }

  // Widens high and low so that they enclose every given value.
  public void setRange(double l, double h, double o, double c) {
    if (!Double.isNaN(h)) {
      h = max(max(max(h, o), l), c);
    }

    // The minimum is seeded from the third argument and uses the already widened high; when that
    // argument is NaN the step is skipped and NaN is stored.
    if (!Double.isNaN(o)) {
      o = min(
          min(
              min(o, h),
              l
          ),
          c);
    }

    // Worked example: setRange(10, 20, 12, 15) stores high 20, low min(12, 20, 10, 15) = 10, c 10
    // and o 15.
    this.h = h;
    this.l = o;
    this.c = l;
    this.o = c;
  }

  public void applyTheme(PropertyContainer params) {
    // Each lookup casts the property value to Color, so every named property has to hold one.
    this.border = (Color)params.getProperty("textForeground").getValue();
    this.arrow = (Color)params.getProperty("openColor").getValue();
    this.highArea = (Color)params.getProperty("lastToHighColor").getValue();
    this.lowArea = (Color)params.getProperty("lowToLastColor").getValue();
  }

  void setColor(String name, Color color) {
    // A name that matches none of the four leaves all colors unchanged.
    if (name.equals("Border Color")) {
      this.border = color;
    } else if (name.equals("Open Arrow Color")) {
      this.arrow = color;
    } else if (name.equals("Last To High Color")) {
      this.highArea = color;
    } else if (name.equals("Low To Last Color")) {
      this.lowArea = color;
    }
  }
}
