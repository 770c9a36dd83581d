/*
 * Draws onto the Graphics an OverlayPanel passes while painting.
 */
package CVS.ComponentsV2.display;

import java.awt.Graphics;

public interface Painter
{
    public void paint(Graphics g);
}
