/*
 * Paints a fixed sample chart so the current ForwardCurveSettings can be previewed. It draws a
 * background, price and date scales, three grid lines each way, a scroll marker, a green
 * four-point curve and a semi-transparent price tooltip, all with constant labels. Nothing is
 * cached: every colour, size and width is read from the settings on each paint, so a repaint
 * reflects changes at once.
 */
package CVS.forwardcurve;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

class PriceScalePanel extends ComponentPanel {

  // ================================ fields

  private ForwardCurveSettings axis;

  // ================================ construction

  public PriceScalePanel(ForwardCurveSettings axis) {
    this.axis = axis;
    // Initial height of 200 px. The background is set here and filled again in paintComponent.
    setHeight2(200);
    setBackground(axis.getColor(ColorKey.BACKGROUND));
  }
  @Override
  public void repaint() {
    // No repaint once canClose() reports true.
    if (canClose()) return;
    super.repaint();
  }

  // ================================ painting

  @Override
  protected void paintComponent(Graphics g) {
    int x = 0;
    int y = 0;
    int w = getWidth();
    int h = getHeight();
    g.setColor(axis.getColor(ColorKey.BACKGROUND));
    g.fillRect(x,y,w,h);
    // Height of the date band below the grid, one font size plus 13 px; xScale is the width of the
    // price band on the right.
    int yScale = 13 + axis.getInt(IntKey.FONT_SIZE);
    int xScale = axis.getInt(IntKey.PRICES_SCALE_WIDTH);
    // Plot area size, excluding both scale bands and the 1 px lines that separate them.
    int xGrid = w - xScale - 1;
    int yGrid = h - yScale - 1;
    g.setColor(axis.getColor(ColorKey.SCALE));
    g.drawLine(x,y+h-yScale,x+w,y+h-yScale);
    g.drawLine(x+w-xScale,y,x+w-xScale,y+h-yScale);
    Font font = FontFactory.deriveFontBySize(
      FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN),
      axis.getInt(IntKey.FONT_SIZE));
    g.setFont(font);
    // Ticks split the plot into quarters. For h 200 and font 12, yScale is 25, yGrid is 174, and
    // the rows are 43, 87 and 130.
    int y1 = y + yGrid/4;
    int y2 = y + 2*yGrid/4;
    int y3 = y + 3*yGrid/4;
    int x10 = x + xGrid + 1;
    g.drawLine(x10,y1,x10+5,y1);
    g.drawLine(x10,y2,x10+5,y2);
    g.drawLine(x10,y3,x10+5,y3);
    int x1 = x + xGrid/4;
    int x2 = x + 2*xGrid/4;
    int x3 = x + 3*xGrid/4;
    int y10 = y + yGrid + 1;
    g.drawLine(x1,y10,x1,y10+5);
    g.drawLine(x2,y10,x2,y10+5);
    g.drawLine(x3,y10,x3,y10+5);
    g.setColor(axis.getColor(ColorKey.FOREGROUND));
    // Price labels are drawn with their baseline on the tick row, 10 px right of the scale line.
    g.drawString("5.250",x10+10,y1);
    g.drawString("5.000",x10+10,y2);
    g.drawString("4.750",x10+10,y3);
    // Date labels sit below the 5 px tick marks, one font size lower to leave room for the text.
    g.drawString("Oct-2022",x1,y10+5+font.getSize());
    g.drawString("May-2024",x2,y10+5+font.getSize());
    g.drawString("Nov-2025",x3,y10+5+font.getSize());
    g.setColor(axis.getColor(ColorKey.GRID));
    g.drawLine(x,y1,x+xGrid,y1);
    g.drawLine(x,y2,x+xGrid,y2);
    g.drawLine(x,y3,x+xGrid,y3);
    g.drawLine(x1,y,x1,y+yGrid);
    g.drawLine(x2,y,x2,y+yGrid);
    g.drawLine(x3,y,x3,y+yGrid);
    // Scroll marker placed halfway between the second and third vertical grid lines; it also
    // anchors the tooltip.
    int xNow = (x2+x3)/2;
    g.setColor(axis.getColor(ColorKey.SCROLL));
    g.drawLine(xNow,y,xNow,y+yGrid);
    // Sample curve points; each is joined to the previous one and marked with a 4x4 square centred
    // on it.
    int[] xCurve = new int[] {x+10,x1+20,xNow,x+xGrid-10};
    int[] yCurve = new int[] {y+10,y2,y3,y+yGrid-10};
    g.setColor(Color.GREEN);
    for (int i=0; i<xCurve.length; i++) {
      if (i > 0)
        g.drawLine(xCurve[i-1],yCurve[i-1],xCurve[i],yCurve[i]);
      g.fillRect(xCurve[i]-2,yCurve[i]-2,4,4);
    }
    Font emphasized = FontFactory.deriveFontByStyle(font,FontStyle.STYLE_BOLD);
    g.setFont(emphasized);
    String priceText = "Trading @4.750";
    FontMetrics fm = g.getFontMetrics();
    // The tooltip box is 10 px wider and 5 px taller than the bold text, which is inset 5 px.
    int w1 = 10 + fm.stringWidth(priceText);
    int h1 = 5 + fm.getHeight();
    int xPrice = xNow+1;
    int yPrice = y3+1;
    int transparency = axis.getInt(IntKey.TRANSPARENCY);
    // Swing passes paintComponent a Graphics2D, which the alpha composite needs.
    Graphics2D g2 = (Graphics2D)g;
    Composite prevComposite = g2.getComposite();
    // TRANSPARENCY is a percentage: 30 gives an alpha of 0.7 for the box fill.
    AlphaComposite tooltipAlpha = AlphaComposite.getInstance(
        AlphaComposite.SRC_OVER,
        (100.0f-transparency)/100.0f);
    g2.setComposite(tooltipAlpha);
    g.setColor(axis.getColor(ColorKey.TOOLTIP_BACKGROUND));
    g.fillRect(xPrice, yPrice, w1, h1);
    // The previous composite is restored before the border and text, so only the fill is
    // translucent.
    g2.setComposite(prevComposite);
    g.setColor(axis.getColor(ColorKey.TOOLTIP_FOREGROUND));
    g.drawRect(xPrice, yPrice, w1, h1);
    g.drawString(priceText,xPrice+5,yPrice+fm.getHeight());
  }

  // ================================ END OF CLASS
}
