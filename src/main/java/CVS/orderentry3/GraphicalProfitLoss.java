/*
 * Draws a profit-or-loss amount as a small coloured marker, optionally followed by the amount as
 * text. The marker is an upward triangle for a positive amount, a downward triangle for a negative
 * one and a rounded bar for zero. drawAt sets the item's size from the current font, and draw then
 * paints inside the bounds kept by the base class, choosing one of the three shape helpers by the
 * amount's sign. The two triangle helpers share one GeneralPath field, and release clears that
 * path together with the amount. A null amount gives a zero-size item and draws nothing.
 */
package CVS.orderentry3;

import CVS.contract.Money;
import CVS.order.tooltip.Tooltip;
import CVS.order.tooltip.TooltipSettings;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

public class GraphicalProfitLoss extends GraphicalItem {

  private Money profitLoss;
  /**
   * drawGain and drawLoss reuse this path on every paint instead of allocating a new one, and each
   * resets it first so earlier outlines do not pile up.
   */
  private GeneralPath path = new GeneralPath();

  public GraphicalProfitLoss(ColorSettings drawerListener, TooltipSettings ttSettings) {
    super(drawerListener, ttSettings);
  }

  @Override
  public void release() {
    // Returns early when the item is already released, so a second call does not reach the base
    // release again.
    if (isReleased2()) {
      return;
    }
    path.reset();
    profitLoss = null;
    super.release();
  }

  public Money getProfitLoss() {
    return profitLoss;
  }

  public void setProfitLoss(Money profitLoss) {
    this.profitLoss = profitLoss;
  }

  /**
   * Updates the item's size: the indicator, plus the label when labels are shown.
   */
  @Override
  public void drawAt(Graphics2D g, int x, int y) {
    try {
      if (profitLoss == null) {
        setSize(0, 0);
        return;
      }
      FontMetrics fm = g.getFontMetrics();
      // The marker is a square as wide as the font height. In either label mode, a 7-pixel gap
      // plus the text width is added, so a height of 15 and a 40-pixel amount give 62.
      int width = fm.getHeight();
      if (getLabelMode() == LabelStyle.SHORT_LABELS || getLabelMode() == LabelStyle.DETAILED_LABELS) {
        width += 7 + fm.stringWidth(profitLoss.toString());
      }
      setSize(width, y);
    } catch (Throwable error) {
      ErrorReporter.report(error, getClass(), "CVSGraphicalProfitLoss - updateSize()");
    }
  }

  @Override
  public void draw(Graphics2D g) {
    try {
      if (profitLoss == null) {
        return;
      }

      // The caller's font, colour and stroke are saved here and restored at the end, so later
      // painting on the same Graphics is not affected.
      Font initialFont = g.getFont();
      Color initialColor = g.getColor();
      Stroke initialStroke = g.getStroke();
      g.setFont(getFont());
      FontMetrics fm = g.getFontMetrics();
      int height = fm.getHeight();
      height += 2;
      int x = getX();
      ++x;
      // Centres the marker vertically: with an item height of 30 and a font height of 16, height
      // becomes 18 and y is getY() + 6.
      int y = getY() + ((getHeight() - height) >> 1);
      if (profitLoss.getAmount() > 0) {
        drawGain(g, x, y, height, height);
      } else if (profitLoss.getAmount() < 0) {
        drawLoss(g, x, y, height, height);
      } else {
        drawBreakEven(g, x, y, height, height);
      }

      // The label starts after the marker square and the same 7-pixel gap that drawAt allows for.
      x = getX() + height + 7;
      String text = profitLoss.toString();
      if (getLabelMode() == LabelStyle.SHORT_LABELS) {
        int textSize = measureText(g, text);
        drawLabel(g, text, x, y, textSize, height);
        x = x + textSize;
      }

      else if (getLabelMode() == LabelStyle.DETAILED_LABELS) {
        int textSize = measureText(g, text);
        drawLabel(g, text, x, y, textSize, height);
        x = x + textSize;
      }

      g.setFont(initialFont);
      g.setColor(initialColor);
      g.setStroke(initialStroke);
    } catch (Throwable error) {
      ErrorReporter.report(error, getClass(), "CVSGraphicalProfitLoss - paintComponent()");
    }
  }

  // Upward triangle
  private void drawGain(Graphics2D g, int x, int y, int w, int h) {
    try {
      // Moves the top down by the part of the box below the font ascent, then halves the height,
      // so the triangle is w wide and h/2 tall; an 18-pixel box gives an 18 by 9 triangle.
      y = y + h - g.getFontMetrics().getAscent();
      h = h >> 1;
      path.reset();
      path.moveTo(x, y + h);
      path.lineTo(x + (w >> 1), y);
      path.lineTo(x + w, y + h);
      path.closePath();
      Color c = getColor("gain color");
      g.setColor(c);
      g.fill(path);
      // The outline is drawn in a darker shade of the fill colour, and the fill colour is then set
      // back.
      if (hasFlag("draw border")) {
        g.setColor(ColorUtil.darker(c));
        g.draw(path);
        g.setColor(c);
      }
    } catch (Throwable error) {
      ErrorReporter.report(error, getClass(), "CVSGraphicalProfitLoss - drawGain()");
    }
  }

  // Downward triangle
  private void drawLoss(Graphics2D g, int x, int y, int w, int h) {
    try {
      y = y + h - g.getFontMetrics().getAscent();
      h = h >> 1;
      path.reset();
      // The points mirror drawGain: a flat top edge, with the apex below it at the horizontal
      // middle.
      path.moveTo(x + w, y);
      path.lineTo(x + (w >> 1), y + h);
      path.lineTo(x, y);
      path.closePath();
      Color c = getColor("loss color");
      g.setColor(c);
      g.fill(path);
      if (hasFlag("draw border")) {
        g.setColor(ColorUtil.darker(c));
        g.draw(path);
        g.setColor(c);
      }
    } catch (Throwable error) {
      ErrorReporter.report(error, getClass(), "CVSGraphicalProfitLoss - drawLoss()");
    }
  }

  private void drawBreakEven(Graphics2D g, int x, int y, int w, int h) {
    try {
      y = y + h - g.getFontMetrics().getAscent();
      h = h >> 1;
      Color c = getColor("breakeven color");
      g.setColor(c);
      // 3-pixel corner arcs round the flat bar that is shown when the amount is exactly zero.
      g.fillRoundRect(x, y, w, h, 3, 3);
      if (hasFlag("draw border")) {
        g.setColor(ColorUtil.darker(c));
        g.drawRoundRect(x, y, w, h, 3, 3);
        g.setColor(c);
      }
    } catch (Throwable error) {
      ErrorReporter.report(error, getClass(), "CVSGraphicalProfitLoss - drawBreakEven()");
    }
  }

  @Override
  public Tooltip getRenderer() {
    return null;
  }
}
