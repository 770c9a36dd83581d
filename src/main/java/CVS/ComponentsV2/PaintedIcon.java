package CVS.ComponentsV2;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;

import CVS.util.Painter;
import CVS.util.Transformer;

/**
 * An <CODE>ImageIcon</CODE> that accepts a painter which draws
 * over the icon after it has been painted.
 */
public class PaintedIcon extends ImageIcon implements Transformer {
   /**
    * The painter may be null. transform hands this same instance to each new icon, so those icons
    * share it.
    */
   private Painter painter;

   /**
    * Creates an icon from an image and a painter.  The painter
    * may be <CODE>null</CODE>.
    */
   public PaintedIcon(Image image, Painter painter) {
      super(image);
      this.painter = painter;
   }

   /**
    * Paints the icon, first the icon, then the painter.
    *
    * @param c the current <CODE>Component</CODE> painting the
    *          icon
    * @param g the current graphic context
    * @param x the X coordinate of the icon's top-left corner
    * @param y the Y coordinate of the icon's top-left corner
    */
   @Override
   public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
      super.paintIcon(c, g, x, y);
      if (painter != null) {
         // The painter is given the icon's own size, so it is told the exact image area it draws
         // over.
         painter.paint(g, x, y, getIconWidth(), getIconHeight());
      }
   }

   /**
    * Returns another icon that uses the same painter.
    *
    * @param obj the <CODE>Image</CODE> for the new icon
    * @return a new <CODE>Icon</CODE>, <CODE>null</CODE> if obj
    *         is not an <CODE>Image</CODE>
    */
   @Override
   public Object transform(Object obj) {
      if (obj instanceof Image) {
         return new PaintedIcon((Image) obj, painter);
      }
      return null;
   }
}
