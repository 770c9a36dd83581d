/*
 * Paints a fixed-size color rectangle as a Swing icon, filled by default, with a gray one-pixel
 * outline; the shape is built once as a polygon at the origin and moved to the requested position
 * on each paint.
 */
package CVS.themes;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;
import java.util.Objects;

import javax.swing.Icon;

class ColorSwatchIcon implements Icon {
    private Color color;
    private int width;
    private int height;

    private Polygon polygon;

    private boolean filled;

    /**
     * Defaults to a filled swatch 20 pixels wide and 10 high.
     */
    ColorSwatchIcon(ThemesJList parent, Color color) {
        this(parent, color, true, 20, 10);
    }

    private ColorSwatchIcon(ThemesJList parent, Color color, boolean filled, int width, int height) {
        // The parent is only checked for null and is not kept.
        Objects.requireNonNull(parent);

        this.color = color;
        this.filled = filled;
        this.width = width;
        this.height = height;

        buildPolygon();
    }

    private void buildPolygon() {
        polygon = new Polygon();
        polygon.addPoint(0, 0);
        polygon.addPoint(width, 0);
        polygon.addPoint(width, height);
        polygon.addPoint(0, height);
    }

    @Override
    public int getIconHeight() {
        return height;
    }

    @Override
    public int getIconWidth() {
        return width;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(color);

        // Translating lets the polygon and border use origin-based coordinates; the matching
        // translate at the end restores the Graphics for the caller.
        g.translate(x, y);

        if (filled)
            g.fillPolygon(polygon);
        else
            g.drawPolygon(polygon);

        // Add border
        g.setColor(Color.GRAY);
        g.drawLine(0, 0, getIconWidth(), 0);
        g.drawLine(getIconWidth(), 0, getIconWidth(), getIconHeight());
        g.drawLine(0, 0, 0, getIconHeight());
        g.drawLine(getIconWidth(), getIconHeight(), 0, getIconHeight());

        g.translate(-x, -y);
    }
}
