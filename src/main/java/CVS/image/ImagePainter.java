/*
 * Callback that ImageSaver uses to draw an image into given bounds.
 */
package CVS.image;

import java.awt.Graphics;
import java.awt.Rectangle;

public interface ImagePainter {
    void paint(Graphics graphics, Rectangle bounds, boolean printableColors);
}
