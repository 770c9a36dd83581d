/*
 * A button that paints its base content and then an icon centred on its bounds.
 */
package CVS.chart;

import java.awt.Graphics;

import javax.swing.ImageIcon;

class IconRenderer
extends ButtonBase {
    private ImageIcon icon;

    public IconRenderer(Renderable scrollable, ImageIcon theIcon) {
        super(scrollable);
        this.icon = theIcon;
    }

    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        super.release();
    }

    @Override
    protected void paintContent(Graphics g, InteractionMode mode) {
        super.paintContent(g, mode);
        int width = this.icon.getIconWidth();
        int height = this.icon.getIconHeight();
        // For example, a 16-pixel icon on a 20-pixel button starts 2 pixels in; a larger icon gets
        // a negative offset and overhangs the edges.
        int x = this.getX() + (this.getWidth() - width) / 2;
        int y = this.getY() + (this.getHeight() - height) / 2;
        g.drawImage(this.icon.getImage(), x, y, null);
    }
}
