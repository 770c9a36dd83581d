/*
 * Draws one position indicator onto a Graphics2D, using sizes, colors, mode, side and label text
 * read from a ThemeSource. paint chooses a break-even shape, an up arrow for buys or a down arrow
 * otherwise. It builds that shape in the shared outline path, fills it, then draws an optional
 * boxed label to its right. containsPoint tests the last shape drawn, so hit testing reflects the
 * latest paint. After release, paint draws nothing.
 */
package CVS.orderentry3;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.order.Side;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.util.Map;

/**
 * A visual indicator of a single holding position. Two basic types of indicators are drawn:
 * break-even and buy/sell arrows, optionally followed by a label.
 */
public class PositionRenderer extends LifecycleObject
{

   ///////////////////
   // Fields
   ///////////////////
   private ThemeSource source;
   /**
    * Reused for every shape: each draw method resets it first, and between paints it keeps the
    * last shape for containsPoint.
    */
   private final GeneralPath outline;
   private boolean highlighted;

   ///////////////////
   // Constructors
   ///////////////////

   /**
    * Creates the position renderer.
    */
   public PositionRenderer(ThemeSource source)
   {
      this.source = source;
      this.outline = new GeneralPath();
      this.highlighted = false;
   }

   ///////////////////
   // Public Methods (LifecycleObject implementation)
   ///////////////////

   @Override
   public synchronized void release()
   {
      // A second release returns early. Afterwards paint sees a null source and draws nothing, and
      // the reset outline contains no point.
      if (isReleased2())
      {
         return;
      }

      outline.reset();
      source = null;
      super.release();
   }

   ///////////////////
   // Public Methods
   ///////////////////

   /**
    * Paints the position.
    *
    * @param g Graphics context.
    */
   public synchronized void paint(final Graphics2D g)
   {
      final ThemeSource source = this.source;

      if (source == null)
      {
         return;
      }

      // Font, color and stroke are saved here and restored after the try. Because the catch
      // reports and swallows errors, they are put back even when drawing fails.
      final Font original = g.getFont();
      final Color slider_color = g.getColor();
      final Stroke slider_stroke = g.getStroke();

      g.setFont(source.getFont());

      try
      {
         Font overrideFont = source.getFont();

         if (overrideFont == null)
         {
            overrideFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
         }

         // The indicator height is the font's line height plus 2; its width comes from
         // clampFontSize of the point size.
         int positionHeight = FallbackFont.getMetrics(overrideFont).getHeight() + 2;
         final int width = clampFontSize(overrideFont.getSize());

         final int left = source.getX() + 1;
         // A highlighted indicator sits one pixel below the source top; otherwise it is centered.
         // For example, source height 30 and positionHeight 16 give (30 - 16) >> 1 = 7 pixels
         // down.
         final int top = highlighted ? source.getTop() + 1 : source.getTop() + ((source.getHeight() - positionHeight) >> 1);

         // If positionHeight is larger than the source height, the offset goes negative (10 - 16
         // gives -3), and top2 holds the shape at the source top. The label below still uses top.
         int top2 = Math.max(top, source.getTop());

         // mode 0 draws the break-even indicator
         if (source.getMode() == 0)
         {
            drawBreakEven(g, left, top2, width, positionHeight);
         } else
         {
            if (source.getSide() == Side.BUY)
            {
               drawUpArrow(g, left, top2, width, positionHeight);
            } else
            {
               if (highlighted)
               {
                  drawDownArrow(g, left, top2, width, positionHeight);
               } else
               {
                  drawDownArrow(g, left, top2, width, positionHeight);
               }
            }
         }

         // The label starts 7 pixels past the shape width, measured from source x. It is filled
         // with the color the shape left on g, so the box matches the indicator. Label styles
         // other than these two draw no label.
         int labelX = source.getX() + width + 7;
         FontMetrics fm = g.getFontMetrics();

         if (source.getLabelStyle() == LabelStyle.SHORT_LABELS) {
            int labelWidth = measureLabel(fm, source.getShortLabel());
            drawLabel(g, source.getShortLabel(), labelX, top, labelWidth, positionHeight);
         } else if (source.getLabelStyle() == LabelStyle.DETAILED_LABELS) {
            int labelWidth = measureLabel(fm, source.getDetailedLabel());
            drawLabel(g, source.getDetailedLabel(), labelX, top, labelWidth, positionHeight);
         }
      }
      catch (Throwable t)
      {
         ErrorReporter.report(t, getClass(), "OE: position renderer");
      }

      g.setFont(original);
      g.setColor(slider_color);
      g.setStroke(slider_stroke);
   }

   /**
    * Passes the size, with bounds 7.0 and 24.0, to SwingUtils2.linearScale and truncates the
    * result to an int width.
    */
   static int clampFontSize(int value)
   {
      return ((int)SwingUtils2.linearScale(7.0, 24.0, value));
   }

   /**
    * Builds an upward arrow. The head runs from the left edge to the apex at mid-width and on to
    * the right edge, 45% of the way down; the shaft then drops to the bottom. For example, width
    * 16 and height 18 give arrowTop 8.1, halfWidth 8 and quarter 2, so the shaft spans left+6 to
    * left+10.
    */
   private void drawBreakEven(Graphics2D g, int left, int top, int width, int positionHeight)
   {
      try
      {
         outline.reset();
         final float arrowTop = (0.45f * positionHeight);

         final int halfWidth = width >> 1;
         final int quarter = width >> 3;
         final int left2 = left + halfWidth - quarter;
         outline.moveTo(left, top + arrowTop);
         outline.lineTo(left + halfWidth, top);
         outline.lineTo(left + width, top + arrowTop);
         outline.lineTo(left + halfWidth + quarter, top + arrowTop);
         outline.lineTo(left + halfWidth + quarter, top + positionHeight - 1);
         outline.lineTo(left2, top + positionHeight - 1);
         outline.lineTo(left2, top + arrowTop);
         outline.closePath();

         Color fillColor = source.getColor("breakeven color");

         g.setColor(fillColor);

         // Antialiasing is on only for the fill and border; the previous hint is put back
         // afterwards.
         final Object currentAA = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
         g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
         g.fill(outline);

         // The border color is derived from the fill, and the fill color is restored so the label
         // box that follows uses it.
         if (source.hasFlag("draw border"))
         {
            g.setColor(ColorUtil.deriveBorderColor(fillColor));
            g.draw(outline);
            g.setColor(fillColor);
         }

         g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, currentAA);
      }
      catch (Throwable e)
      {
         ErrorReporter.report(e, getClass(), "CVSPositionRenderer - drawBreakEven()");
      }
   }

   /**
    * Same outline as drawBreakEven; only the color key differs.
    */
   private void drawUpArrow(Graphics2D g, int x, int top, int width, int positionHeight)
   {
      try
      {
         outline.reset();
         float arrowTop = 0.45f * positionHeight;

         int halfWidth = width >> 1;
         int quarter = width >> 3;
         outline.moveTo(x, top + arrowTop);
         outline.lineTo(x + halfWidth, top);
         outline.lineTo(x + width, top + arrowTop);
         outline.lineTo(x + halfWidth + quarter, top + arrowTop);
         outline.lineTo(x + halfWidth + quarter, top + positionHeight - 1);

         final int left2 = x + halfWidth - quarter;
         outline.lineTo(left2, top + positionHeight - 1);
         outline.lineTo(left2, top + arrowTop);
         outline.closePath();

         Color fillColor = source.getColor("buy color");

         g.setColor(fillColor);

         final Object currentAA = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
         g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
         g.fill(outline);

         if (source.hasFlag("draw border"))
         {
            g.setColor(ColorUtil.deriveBorderColor(fillColor));
            g.draw(outline);
            g.setColor(fillColor);
         }

         g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, currentAA);
      }
      catch (Throwable e)
      {
         ErrorReporter.report(e, getClass(), "CVSPositionRenderer - drawUpArrow()");
      }
   }

   private void drawDownArrow(
           Graphics2D g,
           int left,
           int top,
           int width,
           int positionHeight)
   {
      try
      {
         outline.reset();
         // Mirror of the up arrow. arrowTop is 55% of the height, 9.9 for height 18, so the point
         // reaches top + positionHeight - 1 and the shaft rises to top. No antialiasing hint is
         // set here.
         float arrowTop = positionHeight - 0.45f * positionHeight;

         int halfWidth = width >> 1;
         int quarter = width >> 3;
         final int left2 = left + halfWidth - quarter;

         outline.moveTo(left + width, top + arrowTop);
         outline.lineTo(left + halfWidth, top + positionHeight - 1);
         outline.lineTo(left, top + arrowTop);
         outline.lineTo(left2, top + arrowTop);
         outline.lineTo(left2, top);
         outline.lineTo(left + halfWidth + quarter, top);
         outline.lineTo(left + halfWidth + quarter, top + arrowTop);
         outline.closePath();

         Color fillColor = source.getColor("sell color");

         g.setColor(fillColor);
         g.fill(outline);

         if (source.hasFlag("draw border"))
         {
            g.setColor(ColorUtil.deriveBorderColor(fillColor));
            g.draw(outline);
            g.setColor(fillColor);
         }
      }
      catch (Throwable e)
      {
         ErrorReporter.report(e, getClass(), "CVSPositionRenderer - drawDownArrow()");
      }
   }

   /**
    * Measures the label.
    *
    * @param fm Font metrics of the graphics.
    * @param label Label text.
    * @return width of the label
    */
   static int measureLabel(final FontMetrics fm, final String label)
   {
      // A null label measures 0. Otherwise 4 is added to the text width, which leaves 2 pixels on
      // each side once drawLabel centers the text.
      if (label == null)
      {
         return 0;
      }

      return fm.stringWidth(label) + 4;
   }

   /**
    * Draws the label.
    *
    * @param g Graphics context to draw in.
    * @param label Label text to draw.
    * @param left Left end of the label.
    * @param top Top of the label.
    * @param labelWidth Width of the label.
    * @param positionHeight Height of the label.
    */
   private synchronized void drawLabel(
           final Graphics2D g,
           final String label,
           final int left,
           final int top,
           final int labelWidth,
           final int positionHeight)
   {
      if (source == null)
      {
         return;
      }

      if (label == null)
      {
         return;
      }

      // The box is filled with whatever color g holds on entry. The rounded border sits one pixel
      // outside the box.
      g.fillRect(left, top, labelWidth, positionHeight);

      if (source.hasFlag("draw border"))
      {
         g.setColor(ColorUtil.deriveBorderColor(g.getColor()));
         g.drawRoundRect(left - 1, top - 1, labelWidth + 1, positionHeight + 1, 4, 4);
      }

      FontMetrics fm = g.getFontMetrics();

      // Centers the text in the box: labelWidth 44 with text 40 wide gives x = left + 2. The
      // baseline is the vertical offset plus the ascent.
      final int x = (left + ((labelWidth - fm.stringWidth(label)) >> 1));
      final int y = (top + ((positionHeight - fm.getHeight()) >> 1) + fm.getAscent());

      // The text color is chosen from g's current color: the border color if a border was drawn,
      // the box color otherwise.
      g.setColor(ColorUtil.isDark(g.getColor()) ? java.awt.Color.WHITE : java.awt.Color.BLACK);

      // Desktop text hints apply only to drawString; the previous hints are restored afterwards.
      RenderingHintsCache cache = RenderingHintsCache.getInstance();

      Map currentHints = cache.getHints(g);
      cache.setHints(g, cache.getDesktopHints());

      g.drawString(label, x, y);

      cache.setHints(g, currentHints);
   }

   /**
    * Checks whether this object contains the given point.
    *
    * @param x coordianate of the point.
    * @param y coordinate of the point.
    * @return true if point contained in this slider object, false otherwise.
    */
   public boolean containsPoint(final int x,
           final int y)
   {
      return outline.contains(x, y);
   }

   public void setHighlighted(boolean highlighted)
   {
      this.highlighted = highlighted;
   }
}
