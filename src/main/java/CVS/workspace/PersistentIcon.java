/*
 * Paints the persistent or regular frame glyph and gives the tooltip for switching to the other
 * mode. Persistent shows a single square with a small inner square. Regular shows that square
 * shifted two units down-left, with the visible parts of two stacked outlines behind it. The shown
 * flag suppresses painting entirely, and the pressed flag set through setLarge draws at double
 * scale with antialiasing, restoring the graphics state afterwards.
 */
package CVS.workspace;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

import CVS.i18n.Messages;

class PersistentIcon implements FrameButtonModel
  {
    /**
     * Instances start in regular mode and visible.
     */
    private boolean persistent = false;
    private boolean pressed;
    private boolean shown = true;

    public PersistentIcon()
      {
      }

    @Override
    public String
    getName()
      {
        return "int_frame_persistent";
      }

    @Override
    public String
    getTooltip()
      {
        return (this.persistent)
          ? Messages.getMessage("General", "Switch to regular frame")
          : Messages.getMessage("General", "Switch to persistent frame");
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
        // Returns before touching the Graphics, so there is nothing to restore when hidden.
        if (shown == false){
          return;
        }
        boolean pressed = this.pressed;

        Graphics2D g2 = (Graphics2D) graphics;
        AffineTransform transform = g2.getTransform();
        Object renderingHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

        g2.setColor(color);

        if (pressed)
          {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                RenderingHints.VALUE_ANTIALIAS_ON);
            // The translation comes first and the scale after it, so (7,5) lands at (2*7-5, 2*5-1)
            // = (9,9).
            g2.translate(-5, -1);
            g2.transform(AffineTransform.getScaleInstance(2, 2));
          }

        if(this.persistent){
          g2.drawRect(7, 5, 6, 6);
          g2.drawRect(9, 7, 2, 2);
        }else{
          // The front square spans (5,7) to (11,13); the lines below trace only the parts of the
          // outlines at (7,5) and (9,3) that this square and the middle outline do not cover.
          g2.drawRect(5, 7, 6, 6);
          g2.drawRect(7, 9, 2, 2);
          
          g2.drawLine(7,5, 7,7);
          g2.drawLine(7, 5, 13, 5);
          g2.drawLine(13, 5, 13, 11);
          g2.drawLine(13, 11, 11, 11);
          
          g2.drawLine(9, 3, 9, 5);
          g2.drawLine(9, 3, 15, 3);
          g2.drawLine(15, 3, 15, 9);
          g2.drawLine(15, 9, 13, 9);
        }


        // Restores the hint and transform so later painting on this Graphics is unaffected by the
        // doubled drawing.
        if (pressed)
          {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderingHint);
            g2.setTransform(transform);
          }
      }

    public void
    setShown(boolean yes)
      {
        // Changes only visibility; persistent mode and the tooltip stay as they are.
        shown = yes;
      }
    public boolean
    isShown()
      {
        return shown;
      }
    public void
    setPersistent(boolean yes)
      {
        this.persistent = yes;
      }

    public boolean
    isPersistent()
      {
        return (this.persistent);
      }

    @Override
    public void
    setLarge(boolean pressed)
      {
        // The parameter is stored as the pressed flag that selects double-scale drawing.
        this.pressed = pressed;
      }
  }
