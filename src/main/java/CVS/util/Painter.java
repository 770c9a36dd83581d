/*
 * Draws into a Graphics within the rectangle given by x, y, width and height.
 */
package CVS.util;

import java.awt.Graphics;

public interface Painter {

    public void paint(Graphics g, int x, int y, int width, int height);
}
