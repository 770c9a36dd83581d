/*
 * Draws a three-row box of price, volume and trade count next to a hovered bar. The constructor
 * reads colors from the scheme and formats all label and value strings once. The first paint
 * measures them with the current font, sizes and places the box, and caches the result until the
 * font size changes. Each paint saves the clip, font and composite, fills a translucent
 * background, draws an opaque border and text, and then restores them.
 */
package CVS.chart.vtc;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.LifecycleObject;
import CVS.contract.PriceCodec;
import CVS.chart.InteractionMode;
import app.chart.popup.ChartColors;
import CVS.order.tooltip.TooltipSettings;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;

class TooltipPainter
  extends LifecycleObject
{
  private VtcBar target;
  private Color background;
  private Color foreground;
  private int opacity;
  private Font font;
  private AlphaComposite composite;
  private String priceLabel;
  private String priceValue;
  private String volumeLabel;
  private String volumeValue;
  private String tradesLabel;
  private String tradesValue;
  private Rectangle bounds;
  private int padding;
  private int lineHeight;
  private int ascent;
  private int labelWidth;
  private int valueWidth;
  
  public TooltipPainter(TooltipController tooltipController, VtcBar target, TooltipSettings colorScheme, char priceSymbol)
  {
    this.target = target;
    if (colorScheme != null)
    {
      // Missing scheme falls back to orange on black with opacity 0.
      this.background = colorScheme.getColor("Tooltip BG");
      this.foreground = colorScheme.getColor("Tooltip FG");
      this.opacity = colorScheme.getInt("Tooltips Transp");
    }
    else
    {
      this.background = Color.ORANGE;
      this.foreground = Color.BLACK;
      this.opacity = 0;
    }
    this.priceLabel = Messages.getMessage("Charts", "id_vtc_price");
    // The price is formatted with the contract's price symbol captured by the controller.
    this.priceValue = PriceCodec.formatValue(priceSymbol, target.getItem().getPrice());
    
    this.volumeLabel = Messages.getMessage("Charts", "id_vtc_volume");
    this.volumeValue = String.valueOf(target.getItem().getVolume());
    
    this.tradesLabel = Messages.getMessage("Charts", "id_vtc_trades");
    this.tradesValue = String.valueOf(target.getItem().getTrades());
  }
  
  @Override
  public void release()
  {
    if (isReleased()) {
      return;
    }
    // A null target turns later paint calls into no-ops.
    this.target = null;
    
    super.release();
  }
  
  public void paint(Graphics graphics, InteractionMode mode, Rectangle boundsLimit, float fontSize)
  {
    if (this.target == null) {
      return;
    }
    // A new font size replaces the font and clears bounds, forcing the layout below to be measured
    // again.
    if ((this.font == null) || (Float.compare(this.font.getSize(), fontSize) != 0)) {
      this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN).deriveFont(fontSize);
      this.bounds = null;
    }
    // Size and position are computed on the first paint and again after a font size change.
    if (this.bounds == null)
    {
      // Bounds are not recomputed when the bar or boundsLimit move; only a font change or a new
      // painter does that.
      this.labelWidth = 0;
      FontMetrics fm = graphics.getFontMetrics(this.font);
      
      this.labelWidth = Math.max(fm.stringWidth(this.priceLabel), this.labelWidth);
      this.labelWidth = Math.max(fm.stringWidth(this.volumeLabel), this.labelWidth);
      this.labelWidth = Math.max(fm.stringWidth(this.tradesLabel), this.labelWidth);
      
      this.valueWidth = 0;
      this.valueWidth = Math.max(fm.stringWidth(this.priceValue), this.valueWidth);
      this.valueWidth = Math.max(fm.stringWidth(this.volumeValue), this.valueWidth);
      this.valueWidth = Math.max(fm.stringWidth(this.tradesValue), this.valueWidth);
      
      this.padding = 5;
      this.lineHeight = fm.getHeight();
      this.ascent = fm.getAscent();
      
      // Two columns with padding on both sides and between them, e.g. padding 5, labelWidth 40,
      // valueWidth 60 gives 115, and a line height of 15 gives h = 5 + 45 + 5 = 55.
      int w = this.padding + this.labelWidth + this.padding + this.valueWidth + this.padding;
      
      int h = this.padding + this.lineHeight * 3 + this.padding;
      
      Rectangle targetBounds = this.target.getLeftBounds();
      
      // Place below the bar, shifting left or above it when it would leave the visible area
      int x = targetBounds.x;
      int y = targetBounds.y + targetBounds.height + 1;
      // Example: limit x 0 and width 500, bar x 420 and w 115; 535 reaches the edge, so x becomes
      // 500 - 115 - 1 = 384.
      if (x + w >= boundsLimit.x + boundsLimit.width) {
        x = boundsLimit.x + boundsLimit.width - w - 1;
      }
      if (y + h >= boundsLimit.y + boundsLimit.height) {
        // When the box would reach the bottom it goes directly above the bar's top edge instead.
        y = targetBounds.y - h;
      }
      this.bounds = new Rectangle(x, y, w, h);
    }
    Graphics2D g2d = (Graphics2D)graphics;
    
    Rectangle prevClip = g2d.getClipBounds();
    // The clip is one pixel wider and taller because drawRect paints its right and bottom edges at
    // x + width and y + height.
    g2d.setClip(this.bounds.x, this.bounds.y, this.bounds.width + 1, this.bounds.height + 1);
    
    Font prevFont = g2d.getFont();
    g2d.setFont(this.font);
    
    Composite prevComposite = g2d.getComposite();
    if (this.composite == null) {
      // Opacity is divided by 100 to give the alpha, e.g. 60 gives 0.6; values outside 0 to 100
      // make getInstance throw outside the try blocks, so the controller's handler reports it. The
      // composite is built once, so opacity is fixed for this painter.
      this.composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.opacity / 100.0F);
    }
    g2d.setComposite(this.composite);
    try
    {
      if (mode == InteractionMode.SELECTION) {
        graphics.setColor(ChartColors.BACKGROUND);
      } else {
        graphics.setColor(this.background);
      }
      graphics.fillRect(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
    }
    catch (Throwable th)
    {
      ErrorReporter.report(th, getClass(), "paint VTC tooltip box");
    }
    // Restoring the composite before the border and text keeps them opaque; only the background
    // fill is translucent.
    g2d.setComposite(prevComposite);
    try
    {
      if (mode == InteractionMode.SELECTION) {
        graphics.setColor(ChartColors.FOREGROUND);
      } else {
        graphics.setColor(this.foreground);
      }
      graphics.drawRect(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
      
      // x0 is the label column and x1 the value column, one padding past the widest label.
      int x0 = this.bounds.x + this.padding;
      int x1 = this.bounds.x + this.padding + this.labelWidth + this.padding;
      int y = this.bounds.y + this.padding;
      // Text is drawn at the baseline, so each row's top y is shifted down by the font ascent.
      int y2 = y + this.ascent;
      
      Graphics2D g2d1 = (Graphics2D)graphics;
      RenderingHintsCache hintsCache = RenderingHintsCache.getInstance();
      Map rh = hintsCache.getHints(g2d1);
      // Desktop text hints are applied only for the strings and the previous hints are put back
      // afterwards.
      hintsCache.setHints(g2d1, hintsCache.getDesktopHints());
      
      graphics.drawString(this.priceLabel, x0, y2);
      graphics.drawString(this.priceValue, x1, y2);
      
      y += this.lineHeight;
      y2 = y + this.ascent;
      graphics.drawString(this.volumeLabel, x0, y2);
      graphics.drawString(this.volumeValue, x1, y2);
      
      y += this.lineHeight;
      y2 = y + this.ascent;
      graphics.drawString(this.tradesLabel, x0, y2);
      graphics.drawString(this.tradesValue, x1, y2);
      
      hintsCache.setHints(g2d1, rh);
    }
    catch (Throwable th)
    {
      ErrorReporter.report(th, getClass(), "paint VTC tooltip box");
    }
    // The font and clip are restored after both try blocks, so they return even when drawing
    // fails.
    g2d.setFont(prevFont);
    g2d.setClip(prevClip);
  }
}
