/*
 * Paints a panel as an antialiased rounded rectangle filled with its background color, using the
 * corner arcs given at construction.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.TransparentPanel;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

class RoundedPanel extends TransparentPanel {
    
    private final int radiusX;
    private final int radiusY;
    
    RoundedPanel(int xArc, int yArc) {
        this.radiusX = xArc;
        this.radiusY = yArc;
        // Not opaque, so Swing leaves the square corners unfilled and only the rounded shape
        // shows.
        this.setOpaque(false);
    }
    
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Works on a copy of the graphics, so the hint and color set here do not leak into later
        // painting; the copy is disposed at the end.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(
            RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON
        );
        g2d.setColor(this.getBackground());
        g2d.fillRoundRect(0, 0, this.getWidth(), this.getHeight(), this.radiusX, this.radiusY);
        g2d.dispose();
    }
    
}
