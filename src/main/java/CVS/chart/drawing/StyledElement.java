/*
 * Draws an ellipse as an optional translucent fill followed by an outline, and hit-tests against
 * the outline only. Subclasses supply the fill state, both colors, both strokes, the line weight
 * and an opacity percentage. They place the ellipse through setFrame or setFrameFromCenter before
 * it is drawn.
 */
package CVS.chart.drawing;

import CVS.chart.InteractionMode;
import CVS.chart.gann.AbstractPrimitive;
import CVS.util.ColorUtil;
import app.chart.popup.ChartColors;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;

/**
 * An ellipse element drawn with an outline and an optional translucent fill.
 */

abstract class StyledElement extends ChartElement {
    private Ellipse2D ellipse;

    public StyledElement(AbstractPrimitive chart, String key, String xMode,
                         String yMode) {
        super(chart, key, xMode, yMode);
        ellipse = new Ellipse2D.Double();
        // The frame starts as 1 by 1 at (1, 1) until a subclass sets it.
        ellipse.setFrame(1.0, 1.0, 1.0, 1.0);
    }

    @Override
    public void draw(Graphics g, InteractionMode mode, Color backColor) {
        Graphics2D g2 = (Graphics2D) g;
        Composite parent = g2.getComposite();
        Stroke oldStroke = g2.getStroke();

        if (isFilled()) {
            Color fillColor = getFillColor();
            if (fillColor.equals(backColor)) {
                fillColor = ColorUtil.chooseAdjustedColor(fillColor);
            }
            // Opacity is a percentage: 40 becomes an alpha of 0.4.
            float opacity = this.getOpacity() / 100f;
            int type = AlphaComposite.SRC_OVER;

            AlphaComposite alpha = AlphaComposite.getInstance(type, opacity);
            g2.setComposite(alpha);

            g2.setColor(fillColor);
            g2.fill(ellipse);
            // The caller's composite returns right after the fill, so the outline is not drawn
            // translucent.
            g2.setComposite(parent);
        }

        // Colors equal to the background are adjusted in a local variable only, so the subclass's
        // colors stay unchanged.
        Color color = getOutlineColor();
        if (color.equals(backColor)) {
            color = ColorUtil.chooseAdjustedColor(color);
        }
        if (mode == InteractionMode.SELECTION) {
            g2.setColor(ChartColors.FOREGROUND);
        } else {
            g2.setPaint(color);
        }
        if (isHighlighted()) {
            g2.setStroke(getSelectedStroke());
        } else {
            g2.setStroke(getNormalStroke());
        }
        g2.draw(ellipse);
        // Only the stroke is restored; the color set here stays on the graphics object.
        g2.setStroke(oldStroke);
    }

    @Override
    public boolean hitTest(int x, int y) {
        boolean contains = false;
        if (ellipse != null) {
            // The probe square has side 2 * distance and starts at (x - distance, y - distance).
            // For weight 3: distance 3, side 6. A hit means the square crosses the outline
            // without lying fully inside, so the fill interior never hits.
            int distance = (getLineWeight() >> 1) + 2;
            int tolerance = distance << 1;
            contains = ellipse.intersects(x - distance, y - distance, tolerance, tolerance);
            contains = contains && !ellipse.contains(x - distance, y - distance, tolerance, tolerance);

        }
        setHovered(contains);
        return contains;
    }

    protected void setFrame(double a1, double a2, double a3, double a4) {
        ellipse.setFrame(a1, a2, a3, a4);
    }

    /**
     * The arguments are the center followed by one corner, as Ellipse2D.setFrameFromCenter takes
     * them.
     */
    protected void setFrameFromCenter(double a1, double a2, double a3, double a4) {
        ellipse.setFrameFromCenter(a1, a2, a3, a4);
    }

    protected abstract boolean isFilled();

    protected abstract Color getOutlineColor();

    protected abstract Color getFillColor();

    protected abstract Stroke getNormalStroke();

    protected abstract Stroke getSelectedStroke();

    protected abstract int getLineWeight();

    protected abstract int getOpacity();
}
