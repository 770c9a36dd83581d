/*
 * A fixed-size Swing Icon that paints, in one colour, a four-point polygon through the midpoints
 * of its bounds, either filled or as an outline. The polygon is built once in the constructor from
 * the final width and height and reused for every paint.
 */
package CVS.M.monthchange;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.swing.Icon;

public class TriangleIcon implements Icon {
    private final Color color;
    private final boolean filled;
    private final int width;
    private final int height;
    private Polygon triangle;

    public TriangleIcon(Color color, boolean filled, int width, int height) {
        this.color = color;
        this.filled = filled;
        this.width = width;
        this.height = height;
        buildTriangle();
    }

    // four points: left, top, right and bottom middle of the icon bounds
    private void buildTriangle() {
        triangle = new Polygon();
        // Uses integer division, e.g. width 10 and height 7 give midpoints 5 and 3, so the points
        // are (0,3), (5,0), (10,3) and (5,7).
        int midX = width / 2;
        int midY = height / 2;
        triangle.addPoint(0, midY);
        triangle.addPoint(midX, 0);
        triangle.addPoint(width, midY);
        triangle.addPoint(midX, height);
    }

    @Override
    public int getIconWidth() {
        return width;
    }

    @Override
    public int getIconHeight() {
        return height;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(color);
        // The polygon's points are relative to (0,0), so the graphics origin is moved to the icon
        // position and then moved back, leaving the caller's Graphics unchanged apart from its
        // colour.
        g.translate(x, y);
        if (filled) {
            g.fillPolygon(triangle);
        } else {
            g.drawPolygon(triangle);
        }
        g.translate(-x, -y);
    }
}
