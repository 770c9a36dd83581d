/*
 * Paints the maximize or restore glyph and gives the matching tooltip. When not maximized it draws
 * one window outline with a thick top bar; when maximized it draws two overlapping outlines.
 * setMaximized picks the glyph and tooltip, while the pressed flag set through setLarge draws at
 * double scale with antialiasing and then restores the graphics state.
 */
package CVS.workspace;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

import CVS.i18n.Messages;

class MaximizeIcon implements FrameButtonModel
  {
    /**
     * Chooses both the glyph and the tooltip text; only setMaximized changes it.
     */
    private boolean maximized;
    private boolean pressed;

    public MaximizeIcon()
      {
      }

    @Override
    public String
    getName()
      {
        return "int_frame_maximize";
      }

    @Override
    public String
    getTooltip()
      {
        return (maximized)
        ? Messages.getMessage("General", "Restore")
        : Messages.getMessage("General", "Maximize");
      }

    @Override
    public int
    getWidth()
      {
        return 17;
      }

    @Override
    public int
    getHeight()
      {
        return 17;
      }

    @Override
    public void
    paintIcon(Graphics graphics, Color color)
      {
        // Copied once so the scaling setup and the later restore always agree.
        boolean pressed = this.pressed;

        Graphics2D g2 = (Graphics2D) graphics;
        Object renderingHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        AffineTransform transform = g2.getTransform();

        g2.setColor(color);

        if(pressed)
          {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
              RenderingHints.VALUE_ANTIALIAS_ON);
            // Scaling is applied after the translation, so (5,5) lands at (2*5-2, 2*5-2) = (8,8)
            // and (12,12) at (22,22).
            g2.transform(AffineTransform.getTranslateInstance(-2, -2));
            g2.transform(AffineTransform.getScaleInstance(2, 2));
          }

        if(!maximized)
          {
            // The scaled outline draws its top bar one unit narrower and stops the right side one
            // unit lower.
            g2.fillRect(5, 5, pressed ? 7 : 8, 2);
            g2.drawLine(5, 6, 5, 12);
            g2.drawLine(5, 12, 12, 12);
            g2.drawLine(12, 12, 12, pressed ? 6 : 5);
          }else
          {
            // The back window is drawn only where it shows above and to the right of the front
            // one, which spans (5,6) to (11,12).
            g2.drawLine(7, 6, 7, 4);
            g2.drawLine(7, 4, 13, 4);
            g2.drawLine(13, 4, 13, 10);
            g2.drawLine(13, 10, 11, 10);
            g2.drawLine(11, 6, 5, 6);
            g2.drawLine(5, 6, 5, 12);
            g2.drawLine(5, 12, 11, 12);
            g2.drawLine(11, 12, 11, 6);
          }

        if(pressed)
          {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderingHint);
            g2.setTransform(transform);
            // The unscaled line sits at x 22 because the scaled right edge at 12 maps to 2*12-2 =
            // 22.
            if(!maximized)
              {
                // drawn unscaled, after the original transform is restored
                g2.drawLine(22, 8, 22, 12);
              }
          }
      }

    public void
    setMaximized(boolean maximized)
      {
        this.maximized = maximized;
      }

    @Override
    public void
    setLarge(boolean pressed)
      {
        this.pressed = pressed;
      }
  }
