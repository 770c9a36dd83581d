/*
 * Fills a polygon with a translucent color over the chart. setPoints hands over four arrays,
 * stored by reference: one value and one ratio per vertex on each axis. drawShape maps each vertex
 * through the chart's axis conversion into a reused Polygon and updates the bounds. draw then
 * fills that polygon only when the shape is filled and not hidden, with a default opacity of 0.35
 * that setOpacity can replace. toScreenCoords and toModelCoords rewrite one pair of arrays from
 * the other in place. The element never reports a hit and ignores translate.
 */
package CVS.chart.drawing;

import CVS.chart.InteractionMode;
import CVS.chart.gann.AbstractPrimitive;
import CVS.charts.primitives.Coordinates;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import app.chart.popup.ChartColors;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * A shape that can be filled with a color.
 *
 */

public abstract class FillableShape extends ChartElement {
    private boolean filled;
    private Color fillColor;
    private AlphaComposite composite;
    private final Polygon polygon;

    private double[] xs;
    private double[] ys;
    private double[] modelXs;
    private double[] modelYs;
    private boolean hidden;


    public FillableShape(AbstractPrimitive chart, String key, String xMode, String yMode) {
        super(chart, key, xMode, yMode);
        this.composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.35f);
        this.polygon = new Polygon();
    }

    public void setFilled(boolean bln) {
        this.filled = bln;
    }

    public boolean isFilled() {
        return filled;
    }

    public void setHidden(boolean bln) {
        this.hidden = bln;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    public void draw(Graphics g, InteractionMode mode, Color backColor) {
        if (isHidden() || !isFilled()) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        Composite oldComposite = g2.getComposite();
        Color oldColor = g2.getColor();

        // Failures while painting are reported rather than thrown; the composite and color are
        // restored after the try either way.
        try {
            if (mode == InteractionMode.SELECTION) {
                g2.setColor(ChartColors.FOREGROUND);
            } else {
                // A fill equal to the background is replaced in the field, so the adjusted color
                // persists.
                if (this.fillColor.equals(backColor)) {
                    this.fillColor = ColorUtil.chooseAdjustedColor(this.fillColor);
                }
                g2.setColor(fillColor);
            }
            g2.setComposite(composite);
            g.fillPolygon(polygon);
        } catch (Throwable thr) {
            ErrorReporter.report(thr, this.getClass(), "Draw area");
        }
        g2.setComposite(oldComposite);
        g2.setColor(oldColor);
    }

    @Override
    public boolean hitTest(int x, int y) {
        return false;
    }

    @Override
    public void drawShape(Graphics g) {
        if ((xs == null) || (ys == null)) {
            return;
        }
        try {

            // The vertex count is the shorter of xs and ys; the ratio arrays must hold at least
            // that many entries.
            int length = Math.min(xs.length, ys.length);

            polygon.reset();
            for (int i = 0; i < length; i++) {
                int x = (int) getChart().toAxisX(xs[i], modelXs[i]);
                int y = (int) getChart().toAxisY(ys[i], modelYs[i]);

                polygon.addPoint(x, y);
            }
            Rectangle rect = polygon.getBounds();
            // The polygon's bounds are passed as two corner points, and setBounds adds one to the
            // width and the height.
            setBounds(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height);

        } catch (Throwable thr) {
            ErrorReporter.report(thr, this.getClass(), "Update colored area bounds");
        }

    }

    @Override
    public void translate(double dX, double dY) {
    }

    @Override
    public void toScreenCoords() {
        if (modelXs == null || modelYs == null) {
            return;
        }

        Coordinates coordinates = getCoordinates();

        //Set x on the screen
        for (int i = 0; i < modelXs.length; i++) {
            // Values are truncated to whole numbers before they are stored: 12.7 is stored as
            // 12.0. xs must be at least as long as modelXs, and ys at least as long as modelYs.
            xs[i] = (int) coordinates.pixelToValue(modelXs[i]);
        }
        //Set y on the Screen
        for (int i = 0; i < modelYs.length; i++) {
            ys[i] = (int) coordinates.ratioToValue(modelYs[i]);
        }

    }

    public void setFillColor(Color fillColor) {
        this.fillColor = fillColor;
    }

    public void setPoints(double[] x, double[] y, double[] modelX, double[] modelY) {
        this.xs = x;
        this.ys = y;
        this.modelXs = modelX;
        this.modelYs = modelY;
    }

    @Override
    public void toModelCoords() {
        if (xs == null || ys == null) {
            return;
        }

        Coordinates coordinates = getCoordinates();

        //Set x and y on the model
        for (int i = 0; i < xs.length; i++) {
            // The loop length follows xs, so ys, modelXs and modelYs must be at least that long.
            double x = coordinates.valueToWidthRatio(xs[i]);
            double y = coordinates.valueToRatio(ys[i]);

            modelXs[i] = x;
            modelYs[i] = y;
        }

    }

    public void setOpacity(float opacity) {

        // Out-of-range opacity such as 1.5 is ignored, and the previous composite stays in use.
        if ((opacity > 1f) || (opacity < 0f)) {
            return;
        }

        composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity);
    }

    protected boolean hasPoints() {
        // Only xs is checked.
        return xs != null;
    }

    protected double[] getXs() {
        return xs;
    }

    protected double[] getYs() {
        return ys;
    }


}
