/*
 * Draws contract text centered over the table at 20% opacity. setText stores the text and drops
 * the cached layout; the next paintText computes font size and origin for the given bounds and
 * reuses them until setText runs again, so later bounds changes do not move the text. Nothing is
 * drawn while hidden or before text is set.
 */
package CVS.contractview;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.LifecycleObject;
import CVS.contract.Contract;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;

class TextOverlay extends LifecycleObject {
   private String text;
   private boolean visible;
   private AlphaComposite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2F);
   private Paint textPaint;
   private TextLayout2 layout;
   final DomPanel owner;

   public TextOverlay(DomPanel owner) {
      super();
      this.textPaint = Color.GRAY;
      this.owner = owner;
   }

   @Override
   public void release() {
      if (this.isReleased2()) {
         return;
      }
      super.release();
   }

   public void paintText(Graphics graphics, Rectangle bounds) {
      if (this.visible && this.text != null) {
         TextLayout2 layout = this.layout;
         if (layout == null) {
            layout = this.computeLayout(this.text, graphics, bounds);
            this.layout = layout;
         }

         Graphics2D graphics2D = (Graphics2D)graphics;
         // Composite, font and paint are saved and restored so the table's own painting state is
         // left as it was.
         Composite composite = graphics2D.getComposite();
         graphics2D.setComposite(this.composite);
         Font newFont = graphics2D.getFont();
         graphics2D.setFont(layout.getFont());
         Paint paint = graphics2D.getPaint();
         graphics2D.setPaint(this.textPaint);
         graphics2D.drawString(this.text, layout.getOriginX(), layout.getOriginY());
         graphics2D.setPaint(paint);
         graphics2D.setFont(newFont);
         graphics2D.setComposite(composite);
      }
   }

   /**
    * Starts at 28pt and drops 2pt per pass until the text fits with a 10-pixel left margin or the size reaches 2pt.
    */
   private TextLayout2 computeLayout(String text, Graphics graphics, Rectangle rectangle) {
      Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
      Font newDeriveFont = font;

      float pointSize = 28.0F;
      int originX = 0;
      int originY = 0;
      // Shrink the font until the centered text leaves at least 10 pixels on the left or no smaller size remains
      while(originX < 10 && pointSize > 0.0F) {
         newDeriveFont = font.deriveFont(pointSize);
         FontMetrics fontMetrics = graphics.getFontMetrics(newDeriveFont);
         int stringWidth = fontMetrics.stringWidth(text);
         int stringHeight = fontMetrics.getHeight();
         // Subtraction binds before the shift, so width 300 and text width 260 give originX 20;
         // originY is the baseline at half of bounds height plus text height, e.g. (200 + 30) >> 1
         // = 115.
         originX = rectangle.width - stringWidth >> 1;
         originY = rectangle.height + stringHeight >> 1;
         // Decremented after measuring, so the returned font is the last size measured.
         pointSize -= 2.0F;
      }

      return new TextLayout2(owner, newDeriveFont, originX, originY);
   }

   public void setTextVisible(boolean visible) {
      this.visible = visible;
   }

   public void setText(Contract quote) {
      // A null quote gives an empty string, which paintText still treats as text.
      this.text = quote == null?"":quote.toString();
      this.layout = null;
   }
}
