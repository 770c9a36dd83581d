package CVS.M.pages;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.util.Objects;

import javax.swing.border.AbstractBorder;

/** 
 * A rounded border of the given color and thickness.  The area outside
 * the rounded corners is filled with the owner's status color.
 */
class RoundedBorder extends AbstractBorder {

    /**
     * Thickness, radius and color are fixed at construction. Insets and stroke are computed once
     * from them.
     */
    private Color color;
    private int thickness = 4;
    private int radius = 8;
    private Insets insets1 = null;
    private BasicStroke stroke1 = null;
    private int strokePad1;
    private RenderingHints hints1;
    final QuantityLabel owner;

    /**
     * Creates a RoundedBorder
     *
     * @param t the thickness of the border.
     * @param r the radius of the corner arc.
     */
    RoundedBorder(QuantityLabel owner, Color base, int t, int r) {
        super();
        Objects.requireNonNull(owner);

        this.owner = owner;

        thickness = t;
        radius = r;
        color = base;

        // Create our Objects
        stroke1 = new BasicStroke(t);
        // With thickness 1 and radius 6, strokePad1 is 0 and the insets are 6 on every side.
        // Thickness 4 would give 10, 10, 12, 10.
        strokePad1 = t / 2;
        hints1 = new RenderingHints(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        // The strokePad1 appears twice only in the bottom inset.
        insets1 = new Insets(radius + strokePad1, radius + strokePad1, radius + strokePad1 + strokePad1,
                radius + strokePad1);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return insets1;
    }

    /**
     * Returns this Border's current Insets.
     * 
     * @param c
     *            the component for which this border insets value applies
     * @param insets
     *            ignored
     */
    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // The insets argument is not filled in. The shared insets1 object is returned, so callers
        // must not modify it.
        return getBorderInsets(c);
    }

    /**
     * Paints the border for the specified component with the
     * specified position and size.
     * @param c the component for which this border is being painted
     * @param g the paint graphics
     * @param x the x position of the painted border
     * @param y the y position of the painted border
     * @param width the width of the painted border
     * @param height the height of the painted border
     */
    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width,
            int height) {

        // Prepare our graphics
        Graphics2D g2d = (Graphics2D) g;

        // Construct a path for the RoundedBorder, slightly offset from
        // the edges to compensate for the stroke pad.
        int pad = thickness;
        int blockHeight = height - pad;
        // Inset by half the stroke and shrunk by the full thickness, so the stroke stays inside
        // the component bounds. The radius is passed as the arc width and height.
        RoundRectangle2D.Double _path = new RoundRectangle2D.Double(
                0 + strokePad1, 0 + strokePad1,
                width - pad, blockHeight,
                radius, radius);
        Area _area = new Area(_path);

        // Setup a RenderingHints that turns on anti-aliasing.
        g2d.setRenderingHints(hints1);

        // If we're associated with a status item, fill the region
        // outside the border with its status color.
        if (owner.sortOrder != null) {
            Color background = owner.sortOrder.getStatusColor();

            // Only the area outside the rounded outline, the four corners, is filled with the
            // status color.
            Rectangle r = new Rectangle(0, 0, width, height);
            Area outside = new Area(r);
            outside.subtract(_area);
            g2d.setClip(outside);
            g2d.setColor(background);
            g2d.fillRect(0, 0, width, height);
            // The clip is cleared before drawing the outline, so the stroke is not limited to the
            // corners.
            g2d.setClip(null);
        }

        // Draw the border
        g2d.setColor(color);
        g2d.setStroke(stroke1);
        g2d.draw(_area);
    }
}
