package CVS.chart.order;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.contract.Money;
import CVS.i18n.Messages;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Map;

/**
 * Label showing the profit or loss amount, or the breakeven text.
 */
class ProfitLabel extends LifecycleObject
{
  private PlLineStyle style;
  private String text;
  private Font font;
  private int width;
  private int ascent;
  
  
  /**
   * Creates the label for the specified profit.
   */
  public ProfitLabel(PlLineStyle style, Money profit)
  {
    super();
    this.style = style;
    // Losses format the absolute amount, so no minus sign is shown; -0.0 falls here and is
    // formatted from 0.0.
    if (Double.compare(profit.getAmount(), 0.0d) < 0)
      this.text = profit.format(-profit.getAmount());
    else if (Double.compare(profit.getAmount(), 0.0d) > 0)
      this.text = profit.toString();
    else
      this.text = Messages.getMessage("OrderEntry", "id_breakeven");
    this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
    FontMetrics metrics = FallbackFont.getMetrics(font);
    // Width and ascent are measured once; text and font never change afterwards.
    this.width = metrics.stringWidth(text);
    this.ascent = metrics.getAscent();
  } // constructor
  
  
  /**
   * Free the object from the memory.
   */
  @Override
  public void release()
  {
    if (isReleased())
      return;
    this.style = null;
    super.release();
  } // release
  
  
  /**
   * Width of the label text.
   *
   * @return the width of the label text in pixels
   */
  public int getWidth()
  {
    return width;
  } // getWidth
  
  
  /**
   * Ascent of the label font.
   *
   * @return the ascent in pixels
   */
  public int getAscent()
  {
    return ascent;
  } // getAscent
  
  
  /**
   * Draw the object in the specified graphics context.
   */
  public void draw(Graphics g, int x, int y)
  {
    Graphics2D g2 = (Graphics2D) g;
    RenderingHintsCache cache = RenderingHintsCache.getInstance();
    Map hints = cache.getHints(g2);
    // Desktop text hints apply only to this string; the caller's hints are restored afterwards.
    cache.setHints(g2, cache.getDesktopHints());
    g.setColor(style.getColor(ColorKey.TEXT));
    g.setFont(font);
    // y is the top of the text; adding the ascent gives the baseline drawString expects.
    g.drawString(text, x, y + ascent);
    cache.setHints(g2, hints);
  } // draw
  
} // class
