package CVS.orderentry3;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.Map;

/**
 * Displays a bar in a alphablended area.
 * 
 */
public class ProgressBar
{
   ///////////////////
   // Fields
   ///////////////////

   /** the text to display */
   private String text;

   /** the progress 0.0 to 1.0 */
   private double progress = 0.0;

   /** the color to fill the progress with, defaults to a dark green */
   private Color fillColor = ColorUtil.darken(ColorUtil.darken(java.awt.Color.GREEN));

   /** the background color, defaults to fill darkened */
   private Color background;

   /** the text color, defaults to white */
   private Color textColor;

   /** defaults to center alignment*/
   private Alignment alignment;

   /** should the bar be drawn or not */
   private boolean visible = true;

   /** whether the bar is bordered */
   private boolean bordered = true;

   ///////////////////
   // Constructors
   ///////////////////

   public ProgressBar()
   {
      // By default the background is the fill darkened once more, so the fill shows on top of it.
      this.background = ColorUtil.darken(fillColor);
      this.textColor = Color.WHITE;
      this.alignment = Alignment.CENTER_ALIGNMENT;
   }

   ///////////////////
   // Public Methods
   ///////////////////
   /**
    * Set the current progress state.
    * 
    * @param progress 0.0 (0%) to 1.0 (100%) double, may be Double.NaN
    * @param text the text to display
    */
   public void setProgress(double progress, String text)
   {
      // NaN fails both comparisons and is stored unchanged. No fill is then drawn, and the text
      // stays as given, possibly null.
      if (progress < 0)
      {
         progress = 0;
      }

      if (progress > 1)
      {
         progress = 1;
      }

      this.progress = progress;

      if ((text == null) || (text.trim().length() == 0))
      {
         if (!Double.isNaN(progress))
         {
            // A progress of 0.456 gives "46%". With text "Loading" it gives "Loading... 46%".
            text = String.valueOf(Math.round(progress * 100)) + "%";
         }
      } else
      {
         if (!Double.isNaN(progress))
         {
            text = text + "... " + String.valueOf(Math.round(progress * 100)) + "%";
         }
      }

      this.text = text;
   }

   /**
    * Paint the progress bar.
    * 
    * @param g2 the graphics buffer
    * @param width the total width of the bar
    * @param height the total height of the bar
    */
   public void paint(Graphics2D g2, int width, int height)
   {
      if (!visible)
      {
         return;
      }//end if

      // only draw bg if we have something to draw
      if (background.getAlpha() > 0)
      {
         // draw the background
         g2.setColor(background);
         // A fully transparent background skips both the fill and the border.
         g2.fillRect(0, 0, width, height);

         // border the bar
         if (bordered)
         {
            g2.setColor(ColorUtil.darken(background));
            g2.drawRect(0, 0, width - 1, height - 1);
         }
      }

      // fill progress if we have a color for it
      if ((fillColor.getAlpha() > 0) && !Double.isNaN(progress))
      {
         g2.setColor(fillColor);
         // The fill is inset 1 pixel on each side. At 0 the width is -2, so nothing is filled.
         g2.fillRect(1, 1, (int)(progress * width) - 2, height - 2);
      }//end if

      // draw text label if we have one
      if ((textColor.getAlpha() > 0) && (text != null) && (text.trim().length() > 0))
      {
         g2.setColor(textColor);

         g2.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
         FontMetrics fm = g2.getFontMetrics();

         // With a null alignment no branch matches, and the text is drawn at x 0 with its top at y
         // 0.
         int textX = 0;
         int textY = 0;

         if (alignment == Alignment.CENTER_ALIGNMENT)
         {
            textX = (width - fm.stringWidth(text)) >> 1;
            // For a height of 20 and a font height of 14 the text top is at 3, and the baseline is
            // 3 plus the ascent.
            textY = (height - (fm.getHeight() + 0)) >> 1;
         } else if (alignment == Alignment.LEFT_ALIGNMENT)
         {
            textX = 10;
            textY = (height - (fm.getHeight() + 0)) >> 1;
         } else if (alignment == Alignment.RIGHT_ALIGNMENT)
         {
            textX = (width - fm.stringWidth(text) - 10);
            textY = (height - (fm.getHeight() + 0)) >> 1;
         }//end if

         // draw the text
         RenderingHintsCache cache = RenderingHintsCache.getInstance();
         Map previous = cache.getHints(g2);
         cache.setHints(g2, cache.getDesktopHints());
         g2.drawString(text, textX, textY + fm.getAscent());
         cache.setHints(g2, previous);
      }//end if
   }

   ///////////////////
   // Properties
   ///////////////////
   public void setVisible(boolean visible)
   {
      this.visible = visible;
   }

   public void setBordered(boolean bordered)
   {
      this.bordered = bordered;
   }

   /**
    * Colors must not be null, because paint calls getAlpha on each. An alpha of 0 hides that part.
    */
   public void setFillColor(Color fillColor)
   {
      this.fillColor = fillColor;
   }

   public void setBackgroundColor(Color background)
   {
      this.background = background;
   }

   public void setTextColor(Color textColor)
   {
      this.textColor = textColor;
   }

   public void setAlignment(Alignment alignment)
   {
      this.alignment = alignment;
   }
}
