/*
 * Draws a chart series as a filled area inside a given rectangle. paint wraps paintSeries so that
 * any error is reported instead of escaping the paint cycle. paintSeries fits as many points as
 * the width allows, at a step of at least two pixels. When older points are dropped, it rescales
 * to the range of the visible points. It then builds one closed path, against the bottom edge when
 * the low is non-negative or against the zero line when values go negative. The stroke and
 * antialiasing hint are restored afterwards, but the paint colour is left set.
 */
package CVS.q.p.listener;

import CVS.LifecycleObject;
import CVS.collections.DoubleSlice;
import CVS.contractdetails.ChartData;
import CVS.util.ErrorReporter;
import CVS.util.PathUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

public class ChartView extends LifecycleObject {

    private ChartData data;
    private Color lineColor = new Color(30, 61, 115);
    /**
     * Shared across paints and reset before each build.
     */
    private GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
    private Stroke stroke = new BasicStroke(1F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);

    @Override
    public void release() {
        // Repeat calls return early, and dropping the data reference makes later paints draw
        // nothing.
        if (isReleased2())
            return;
        data = null;
        super.release();
    }

    public void paint(Graphics g, int x, int y, int width, int height) {
        try {
            paintSeries(g, x, y, width, height, data);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ChartView - paint() - ");
        }
    }

    private void paintSeries(Graphics g, int x, int y, int width, int height, ChartData data) {
        if (data == null)
            return;

        DoubleSlice series = data.getSeries();
        if (series == null)
            return;

        Graphics2D g2D = (Graphics2D) g;
        Stroke prevStroke = g2D.getStroke();
        Object prevAA = g2D.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2D.setPaint(lineColor);
        g2D.setStroke(stroke);
        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The reset happens even when the range check below fails, so a flat or NaN range fills an
        // empty path.
        path.reset();

        double a = data.getLow();
        double b = data.getHigh();
        double span = b - a;

        // A NaN or zero span would divide by zero in the y mapping, so no points are added.
        if (!Double.isNaN(span) && Double.compare(span, 0.0D) != 0) {
            int count = series.size();
            int xpix = 2;
            int borderSize = 2;
            int bottomOffset = 5;
            // The drawable height leaves a 2-pixel border at top and bottom plus 5 more pixels at
            // the bottom; for example, height 100 gives eh = 100 - 4 - 5 = 91.
            int eh = height - (borderSize << 1) - bottomOffset;
            int ew = width - (borderSize << 1);
            int readOffs = 0;
            int numVis = ew / xpix;

            // Widens the step until the visible count no longer exceeds the series, so a short
            // series stretches across the width; for example, with ew 200 and count 30, xpix grows
            // from 2 to 7, where 200 / 7 = 28. A series of 0 to 2 points keeps the 2-pixel step.
            if (numVis > count && count > 2) {
                while (numVis > count) {
                    xpix++;
                    numVis = ew / xpix;
                }
            }

            // Drops the oldest points that don't fit; for example, count 150 and numVis 100 start
            // reading at index 50.
            readOffs = Math.max(0, count - numVis);
            // When points are skipped, the vertical range is recomputed from the visible points
            // alone, ignoring NaN values; if every visible value is NaN, a and b stay NaN.
            if (readOffs > 0) {
                double min = Double.NaN;
                double max = Double.NaN;

                for (int i = readOffs; i < count; ++i) {
                    double value = series.get(i);
                    if (!Double.isNaN(value)) {
                        if (Double.isNaN(min)) {
                            min = value;
                        } else {
                            min = Math.min(min, value);
                        }

                        if (Double.isNaN(max)) {
                            max = value;
                        } else {
                            max = Math.max(max, value);
                        }
                    }
                }

                a = min;
                b = max;
            }

            int dx = x + borderSize;
            if (Double.compare(a, 0.0D) < 0) {
                // negative values: the area is filled against the zero line
                if (Double.compare(b, 0.0D) < 0) {
                    // An all-negative range is stretched up to zero, so the zero line lands at the
                    // top of the drawing area (zeroy = y + borderSize).
                    b = 0.0D;
                }

                int crossx = dx;
                // Zero is mapped up from the bottom of the drawing area; for example, eh 90, a -10
                // and b 20 give zeroy = y + 2 + 90 - 30.
                int zeroy = y + borderSize + eh - (int) Math.round((double) eh * (0.0D - a) / (b - a));
                PathUtils.lineToSafe(path, crossx, zeroy);
                int lastx = crossx;
                int lasty = zeroy;

                for (int i = readOffs; i < count; ++i) {
                    int dy = y + borderSize + eh - (int) Math.round((double) eh * (series.get(i) - a) / (b - a));
                    // When consecutive points lie on opposite sides of the zero line, the crossing
                    // x is found by integer linear interpolation and added so the fill meets the
                    // line there; for example, lastx 10, dx 12, lasty 40, dy 60 and zeroy 50 give
                    // crossx 11.
                    if (lasty < zeroy && dy > zeroy || lasty > zeroy && dy < zeroy) {
                        crossx = lastx + (dx - lastx) * (zeroy - lasty) / (dy - lasty);
                        PathUtils.lineToSafe(path, crossx, zeroy);
                    }

                    PathUtils.lineToSafe(path, dx, dy);
                    lastx = dx;
                    lasty = dy;
                    dx += xpix;
                }

                // Drops from the last point to the zero line, then runs back along it to the last
                // crossing before closing.
                PathUtils.lineToSafe(path, dx - xpix, zeroy);
                PathUtils.lineToSafe(path, crossx, zeroy);
                path.closePath();
            } else {
                for (int i = readOffs; i < count; ++i) {
                    int dy = y + borderSize + eh - (int) Math.round((double) eh * (series.get(i) - a) / (b - a));
                    PathUtils.lineToSafe(path, dx, dy);
                    dx += xpix;
                }

                // Closes the area along a baseline bottomOffset pixels below the drawing area,
                // from the last point's x back to the left border.
                PathUtils.lineToSafe(path, dx - xpix, y + borderSize + eh + bottomOffset);
                PathUtils.lineToSafe(path, x + borderSize, y + borderSize + eh + bottomOffset);
                path.closePath();
            }
        }

        g2D.fill(path);
        g2D.setStroke(prevStroke);
        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, prevAA);
    }

    public void setLineColor(Color c) {
        lineColor = c;
    }

    public void setData(ChartData data) {
        this.data = data;
    }
}
