package CVS.chart.gann;

import CVS.charts.primitives.Coordinates;
import CVS.chart.drawing.LineShape;
import CVS.chart.drawing.SensitivePoint;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

/**
 * Provides utility functions for manipulating trend shapes.
 */
public class ShapeUtils {

    /**
     * Moves a line so that it runs from the original line's end point to the
     * drawing boundary, along the original line's direction.
     *
     * @param ctx      primitive context.
     * @param bounds   area within which the line is permitted to extend;
     *                 the plot area is used if null.
     * @param line     line to move.
     * @param original original line position to use.
     * @param confine  if false, the line collapses onto the original end point.
     */
    public static void clipLine(AbstractPrimitive ctx, Rectangle bounds, LineShape line, LineShape original, boolean confine) {
        // With no bounds given, the plot area is used with its top moved to 0 and its height grown
        // to cover the old offset. For example, y=20 with height 300 becomes 0 to 320. Without a
        // plot area, the line is left as it is.
        if (bounds == null) {
            bounds = ctx.getScale().getBounds();
            if (bounds == null) {
                return;
            }
            bounds.setBounds(0, 0, bounds.width, (bounds.height + bounds.y));
        }
        Coordinates coord = ctx.getScale();
        String valMode = ctx.getValueMode();
        String stkMode = ctx.getStickMode();
        double end_x = ctx.toAxisX(original.getEndX(), original.getEndXRatio());
        double end_y = ctx.toAxisY(original.getEndY(), original.getEndYRatio());
        double borg_x = ctx.toAxisX(original.getStartX(), original.getStartXRatio());
        double borg_y = ctx.toAxisY(original.getStartY(), original.getStartYRatio());
        double ratio;
        double x = Double.NaN;
        double y = Double.NaN;

        // Without confinement, both ends go to the original end point, giving a zero-length line.
        if (!confine) {
            double xval = coord.toScaledValue(stkMode, end_x);
            double yval = coord.toPercent(valMode, end_y);
            line.setStartX(xval);
            line.setStartY(yval);
            line.setEndX(xval);
            line.setEndY(yval);
            return;
        }

        // The checks use exact equality. Vertical is tested first, so a zero-length original
        // counts as vertical and runs to the top edge.
        boolean vert = (Double.compare(end_x, borg_x) == 0);
        boolean hori = (Double.compare(end_y, borg_y) == 0);

        //if vertical...
        if (vert) {
            x = end_x;
            if (Double.compare(end_y, borg_y) > 0) {
                y = bounds.y + bounds.height;
            } else {
                y = bounds.y;
            }
        } else if (hori) {
            y = end_y;
            if (Double.compare(end_x, borg_x) > 0) {
                x = bounds.x + bounds.width;
            } else {
                x = bounds.x;
            }
        } else {
            // x is expressed as a function of y, so the line always ends on the top or bottom
            // edge. For example, from (0,0) to (10,5) the ratio is 2 and x0 is 0; with the bottom
            // edge at 320, the end x is 640.
            ratio = (borg_x - end_x) / (borg_y - end_y);
            double x0 = borg_x - ratio * borg_y;

            if (Double.compare(end_y, borg_y) > 0) {
                y = bounds.y + bounds.height;
                x = x0 + ratio * y;
            } else {
                y = bounds.y;
                x = x0 + ratio * y;
            }
        }
        double xVal = coord.toScaledValue(stkMode, x);
        double yVal = coord.toPercent(valMode, y);
        line.setEndX(xVal);
        line.setEndY(yVal);

        // The start is copied from the original end in value units, without converting to pixels
        // and back.
        line.setStartX(original.getEndX());
        line.setStartY(original.getEndY());
    }

    /**
     * Draws two small markers beside the second point, on either side of the
     * line from the first point.
     *
     * @param g    graphics to use.
     * @param c    line color; the gray markers are adjusted if they match it.
     * @param prim primitive to use.
     * @param p1   point 1.
     * @param p2   point 2.
     */
    public static void drawEndMarkers(Graphics g, Color c, AbstractPrimitive prim, SensitivePoint p1, SensitivePoint p2) {
        double x1 = prim.toAxisX(p1.getX(), p1.getXRatio());
        double y1 = prim.toAxisY(p1.getY(), p1.getYRatio());
        double x2 = prim.toAxisX(p2.getX(), p2.getXRatio());
        double y2 = prim.toAxisY(p2.getY(), p2.getYRatio());
        double length = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));

        // If both points share a pixel, nothing is drawn, which also avoids dividing by zero.
        if (Double.compare(length, 0.0) > 0) {
            double thick = 10.;
            double ux = (x2 - x1) / length;
            double uy = (y2 - y1) / length;
            // Rotating by thick/length radians places each marker about 10 pixels along the arc
            // from the second point. For example, a length of 100 gives 0.1 rad.
            double cos = Math.cos(thick / length);
            double sin = Math.sin(thick / length);
            double px1 = x1 + length * (ux * cos + uy * sin);
            double py1 = y1 + length * (uy * cos - ux * sin);
            double px2 = x1 + length * (ux * cos - uy * sin);
            double py2 = y1 + length * (uy * cos + ux * sin);

            // SQR >> 1 is 1, so each marker is a 3 by 3 square centred on its point.
            int SQR = 3;
            Color fc = Color.GRAY;
            if (fc.equals(c)) {
                fc = ColorUtil.chooseAdjustedColor(fc);
            }

            g.setColor(fc);
            g.fill3DRect((int) Math.round(px1 - (SQR >> 1)),
                    (int) Math.round(py1 - (SQR >> 1)), SQR, SQR, true);
            g.fill3DRect((int) Math.round(px2 - (SQR >> 1)),
                    (int) Math.round(py2 - (SQR >> 1)), SQR, SQR, true);
        }
    }

    /**
     * Turns the extension line to the direction of the template line,
     * keeping its start point and length. Vertical and horizontal template
     * lines leave it unchanged.
     *
     * @param ctx primitive context.
     * @param ext line to extend.
     * @param ln  line template to use.
     */
    public static void extendLine(AbstractPrimitive ctx, LineShape ext, LineShape ln) {
        if (ctx == null || ln == null || ext == null) return;
        //check for special case..
        double x1 = ctx.toAxisX(ln.getStartX(), ln.getStartXRatio());
        double y1 = ctx.toAxisY(ln.getStartY(), ln.getStartYRatio());
        double x2 = ctx.toAxisX(ln.getEndX(), ln.getEndXRatio());
        double y2 = ctx.toAxisY(ln.getEndY(), ln.getEndYRatio());

        // This also keeps mag above zero for the division below.
        if ((Double.compare(x1, x2) == 0) || (Double.compare(y1, y2) == 0)) {
            return;
        }

        double ex1 = ctx.toAxisX(ext.getStartX(), ext.getStartXRatio());
        double ey1 = ctx.toAxisY(ext.getStartY(), ext.getStartYRatio());
        double ex2 = ctx.toAxisX(ext.getEndX(), ext.getEndXRatio());
        double ey2 = ctx.toAxisY(ext.getEndY(), ext.getEndYRatio());

        double rx = x2 - x1;
        double ry = y2 - y1;
        double mag = Math.sqrt(rx * rx + ry * ry);
        double ux = rx / mag;
        double uy = ry / mag;
        // The extension keeps its own pixel length and takes only the template's direction.
        double dist = Point2D.distance(ex1, ey1, ex2, ey2);
        double ex3 = ex1 + dist * ux;
        double ey3 = ey1 + dist * uy;
        Coordinates coord = ctx.getScale();
        String stkMode = ctx.getStickMode();
        String valMode = ctx.getValueMode();
        double xval = coord.toScaledValue(stkMode, ex3);
        double yval = coord.toPercent(valMode, ey3);
        // Only the end moves; the start stays where it was.
        ext.setEnd(xval, yval, coord.valueToWidthRatio(xval), coord.valueToRatio(yval));
    }
}
