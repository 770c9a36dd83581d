/*
 * A 10-pixel-high bar label used as the expand or collapse handle of a CollapsiblePanel2. It
 * paints a gray horizontal gradient and, while alpha is above zero, a translucent overlay gradient
 * whose colors setAlpha rebuilds. Mouse enter and exit go to its HoverFader, whose tasks call
 * fadeIn or fadeOut to step alpha between 0 and 1. The fade methods and paintComponent are
 * synchronized on the handle, so painting never sees alpha and the overlay colors out of step.
 */
package CVS.ComponentsV2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;

class FoldHandle extends JLabel implements MouseListener {
   private Color gradientEnd = new Color(210, 210, 210);
   private Color gradientStart = new Color(228, 228, 228);
   /**
    * The initial overlay colors have zero alpha; setAlpha replaces both with gray tones at the
    * given alpha.
    */
   private Color highlightEnd = new Color(0.6745098F, 0.8627451F, 0.96862745F, 0.0F);
   private Color highlightStart = new Color(0.9098039F, 0.96470594F, 0.99215686F, 0.0F);
   private float alpha = 0.0F;
   private HoverFader fader;
   final CollapsiblePanel2 owner;

   FoldHandle(CollapsiblePanel2 panel) {
      super();
      this.owner = panel;
      this.setOpaque(true);
      // A width of Integer.MAX_VALUE with a height of 10 lets the bar stretch across its slot
      // while staying 10 pixels tall.
      this.setPreferredSize(new Dimension(Integer.MAX_VALUE, 10));
      this.setMaximumSize(new Dimension(Integer.MAX_VALUE, 10));
      this.setMinimumSize(new Dimension(10, 10));
      this.fader = new HoverFader(panel, this);
      this.addMouseListener(this);
   }

   @Override
   protected synchronized void paintComponent(Graphics g) {
      if (!this.isOpaque()) {
         super.paintComponent(g);
      } else {
         Graphics2D g2 = (Graphics2D)g;
         int w = this.getWidth();
         int h = this.getHeight();
         g2.setPaint(new GradientPaint(0.0F, 0.0F, this.gradientStart, (float)w, 0.0F, this.gradientEnd));
         g2.fillRect(0, 0, w, h);
         if (this.alpha > 0.0F) {
            g2.setPaint(new GradientPaint(0.0F, 0.0F, this.highlightStart, (float)w, 0.0F, this.highlightEnd));
            g2.fillRect(0, 0, w, h);
         }

         // paint the label text over the custom background without the default fill
         this.setOpaque(false);
         super.paintComponent(g);
         // Opacity is restored afterwards so the next paint takes the custom gradient branch
         // again.
         this.setOpaque(true);
      }
   }

   synchronized void setAlpha(float alpha) {
      this.alpha = alpha;

      try {
         // Color throws IllegalArgumentException for an alpha outside 0 to 1; in that case the
         // catch keeps the previous overlay colors.
         this.highlightEnd = new Color(0.58823526F, 0.58823526F, 0.58823526F, alpha);
         this.highlightStart = new Color(0.78431374F, 0.78431374F, 0.78431374F, alpha);
      } catch (Throwable e) {
      }

   }

   synchronized boolean fadeIn(float tick) {
      // Each step adds 0.05 per tick; for example, tick 1.5 adds 0.075. The value is capped at 1,
      // and true signals that the fade is complete.
      this.alpha += 0.05F * tick;
      if (this.alpha >= 1.0F) {
         this.alpha = 1.0F;
         this.setAlpha(this.alpha);
         return true;
      } else {
         this.setAlpha(this.alpha);
         return false;
      }
   }

   synchronized boolean fadeOut(float tick) {
      // Mirrors fadeIn, stepping down by 0.05 per tick and clamping at 0.
      this.alpha -= 0.05F * tick;
      if (this.alpha <= 0.0F) {
         this.alpha = 0.0F;
         this.setAlpha(this.alpha);
         return true;
      } else {
         this.setAlpha(this.alpha);
         return false;
      }
   }

   @Override
   public void mouseClicked(MouseEvent e) {
   }

   @Override
   public void mouseEntered(MouseEvent e) {
      this.fader.onEnter();
   }

   @Override
   public void mouseExited(MouseEvent e) {
      this.fader.onExit();
   }

   @Override
   public void mousePressed(MouseEvent e) {
   }

   @Override
   public void mouseReleased(MouseEvent e) {
   }
}
