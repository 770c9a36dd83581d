package CVS.ComponentsV2.watermark;

import java.awt.Graphics;

/**
 * Overlay interface for displaying watermarks and overlays on top of content.
 */
public interface Overlay
{
    /**
     * Paint the overlay on the graphics context.
     * @param graphicsContext the graphics context to paint on
     */
    void paint(Graphics graphicsContext);
    
    /**
     * Set the bounds of the overlay.
     * @param x the x coordinate
     * @param y the y coordinate
     * @param width the width
     * @param height the height
     */
    void setBounds(int x, int y, int width, int height);
}
