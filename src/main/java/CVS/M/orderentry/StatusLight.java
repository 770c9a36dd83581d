package CVS.M.orderentry;

import CVS.ComponentsV2.ColorSwatchPanel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * Panel that paints a round activity light.
 */
class StatusLight extends ColorSwatchPanel {

    /**
     * Dot color, kept apart from the panel's swatch color.
     */
    private Color color;

    private Shape dot;

    /**
     * Size the cached dot was built for; a change rebuilds it.
     */
    private int lastWidth3;

    private int lastHeight3;

    final OrderEntryStatusItem owner;

    /**
     * Requires that you initialize the activity light with a color.
     *
     * @param color
     */
    public StatusLight(OrderEntryStatusItem o, Color color) {
        super(color);
        this.owner = o;

        this.color = color;
    }

    /**
     * Sets the color for the activity light.
     *
     * @param color the color to assign
     */
    public void setColor2(Color color) {
        // Changes only the dot and repaints; the background swatch stays.
        this.color = color;
        this.repaint();
    }

    /**
     * Returns the color for the activity light.
     *
     * @return the color
     */
    public Color getColor3() {
        return this.color;
    }

    /**
     * Overriden to support custom color indicator.
     * @param g
     */
    @Override
    public void paintComponent(Graphics g) {

        /** render the background first */
        super.paintComponent(g);

        int width = this.getWidth();
        int height = this.getHeight();

        /** recompute the shape each time the size changes */
        if ((this.dot == null) || (width != this.lastWidth3) || (height != this.lastHeight3)) {
            // A 10-pixel circle around the center, using integer halves: a 25 by 25 panel gives an
            // origin of (7, 7).
            this.dot = new Ellipse2D.Double(
                    ((width  / 2) - 5),
                    ((height / 2) - 5),
                    10, 10);
            this.lastWidth3 = width;
            this.lastHeight3 = height;
        }

        /** render the light */
        Graphics2D g2 = (Graphics2D)g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
        // Restored afterwards so later painting with this Graphics keeps its paint.
        Paint savedPaint = g2.getPaint();
        g2.setPaint(this.color);
        g2.fill(this.dot);
        // The white outline keeps the dot visible when its fill matches the background.
        g2.setPaint(Color.WHITE);
        g2.draw(this.dot);
        g2.setPaint(savedPaint);
    }
}
