/*
 * Paints the full-screen switch glyph in the caller's color: a small cross at the center with
 * short marks above, below, left and right of it. The flag set through setLarge draws the same
 * lines at double scale with antialiasing.
 */
package CVS.workspace;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

import CVS.i18n.Messages;

class FrameSwitchIcon implements FrameButtonModel
  {
    /**
     * True selects the doubled, antialiased drawing in paintIcon.
     */
    private boolean fullScreen;

    public FrameSwitchIcon()
      {
      }

    @Override
    public String
    getName()
      {
        return "int_frame_switch";
      }

    @Override
    public String
    getTooltip()
      {
        return Messages.getMessage("General", "Switch to full screen");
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
        // Read once so the setup and the restore below always take the same branch.
        boolean fullScreen = this.fullScreen;

        Graphics2D g2 = (Graphics2D) graphics;
        AffineTransform transform = g2.getTransform();

        g2.setColor(color);

        Object renderingHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

        // The saved transform and hint are put back afterwards only on this branch.
        if(fullScreen)
          {
            // The translation is applied after scaling, in device units, so the center point
            // (10,8) lands at (2*10-5, 2*8-1) = (15,15).
            g2.transform(AffineTransform.getTranslateInstance(-5, -1));
            g2.transform(AffineTransform.getScaleInstance(2, 2));
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
              RenderingHints.VALUE_ANTIALIAS_ON);
          }else
          {
            // A scale of 1 changes nothing; the glyph only moves one pixel left, so (10,8) lands
            // at (9,8).
            g2.transform(AffineTransform.getScaleInstance(1, 1));
            g2.transform(AffineTransform.getTranslateInstance(-1, 0));
          }

        g2.drawLine(10, 3, 10, 4);
        g2.drawLine(9, 4, 11, 4);
        g2.drawLine(10, 7, 10, 9);
        g2.drawLine(9, 8, 11, 8);
        g2.drawLine(10, 12, 10, 13);
        g2.drawLine(9, 12, 11, 12);
        g2.drawLine(5, 8, 6, 8);
        g2.drawLine(6, 7, 6, 9);
        g2.drawLine(14, 8, 15, 8);
        g2.drawLine(14, 7, 14, 9);

        if(fullScreen)
          {
            // Restores the transform and hint so later painting on this Graphics is not scaled or
            // antialiased.
            g2.setTransform(transform);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderingHint);
          }
      }

    @Override
    public void
    setLarge(boolean fullScreen)
      {
        this.fullScreen = fullScreen;
      }
  }
