/*
 * Banner that draws a row of round step markers at its right edge on top of the ProgressBanner
 * painting. Markers up to and including activeIndex are filled blue and later ones white.
 * setActiveStep changes the index and the banner text, then repaints. The antialiasing hint and
 * stroke are restored after painting so the Graphics is left as it was found.
 */
package CVS.mdp.wizard;

import CVS.ComponentsV2.ProgressBanner;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;

class StepIndicator extends ProgressBanner {
   private int dotCount;
   private int activeIndex;

   public StepIndicator(int dotCount) {
      this(24, 0.75D, dotCount);
   }

   public StepIndicator(int height, double scale, int dotCount) {
      super(null, height, scale);
      this.dotCount = dotCount;
      this.activeIndex = 0;
   }

   @Override
   public void paintComponent(Graphics graphics) {
      Graphics2D g2 = (Graphics2D)graphics;
      Stroke oldStroke = g2.getStroke();
      Object oldAntialiasing = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      super.paintComponent(graphics);
      // Dots are right-aligned, one every 20 pixels.
      int startX = this.getWidth() - this.dotCount * 20;

      // With width 300 and 4 dots the markers start at x 220, 240, 260 and 280.
      for(int index = 0; index < this.dotCount; ++index) {
         graphics.setColor(Color.WHITE);
         g2.fillRoundRect(startX + index * 20, 22, 10, 10, 10, 10);
         // The inner fill is inset by 2 px inside a 10 px outline, and index 0 counts as reached
         // when activeIndex is 0.
         graphics.setColor(index > this.activeIndex ? Color.WHITE : new Color(64, 128, 255));
         g2.fillRoundRect(startX + index * 20 + 2, 24, 8, 8, 8, 8);
         graphics.setColor(new Color(64, 128, 255));
         graphics.setColor(Color.BLUE);
         g2.drawRoundRect(startX + index * 20, 22, 10, 10, 10, 10);
      }

      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntialiasing);
      g2.setStroke(oldStroke);
   }

   public void setActiveStep(int index, String text) {
      this.activeIndex = index;
      this.setText(text);
      this.repaint();
   }
}
