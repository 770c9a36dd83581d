package CVS.workspace;

import CVS.util.Painter;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * Image icon with a painter that draws over the image, such as the frame count on the auto
 * arrange icon.
 */
class PaintedImageIcon extends ImageIcon
{
    private final Painter painter;

    PaintedImageIcon(Image image, Painter painter)
    {
        super(image);
        this.painter = painter;
    }

    @Override
    public synchronized void paintIcon(Component c, Graphics g, int x, int y)
    {
        super.paintIcon(c, g, x, y);
        if (painter != null)
        {
            painter.paint(g, x, y, getIconWidth(), getIconHeight());
        }
    }
}
