/*
 * Draws a small sample of the chosen chart style (bars, lines, area or candles) for each metric,
 * on top of what the parent panel paints. paintSeries picks a drawX method by chart name. Each
 * drawX walks the metric list, reads that metric's style properties, and works out a row offset
 * and size from the axis extents inherited from ChartPanel2. It then hands these to a paintX
 * method, which traces one sine wave across the width and skips points at or below the time axis.
 * Stroke and hint changes made along the way are reset before each paint method returns.
 */
package CVS.chart;

import CVS.collections.ObjectListView;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.chart.renderer.BarRenderer2;
import CVS.chart.renderer.BarSize;
import CVS.chart.renderer.BarsDataView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

/**
 * class that paints a sample of the selected chart style for every metric
 */
public class ChartStyleRenderer extends ChartPanel2 {
    /**
     * Shared bar painter used for every bar sample; it is created once in the constructor, so
     * paintBars can use it without a null check.
     */
    private BarRenderer2 painter;

    public ChartStyleRenderer(ChartSettings2 cs, ChartOptions options) {
        super(cs, options);
        this.painter = new BarRenderer2();
    }

    @Override
    void paintSeries(Graphics g, int startX, int startY, ChartSettings2 cs, Color lineColor) {
        super.paintSeries(g, startX, startY, cs, lineColor);
        String cht = cs.getChartName();
        Graphics2D g2d = (Graphics2D) g;
        boolean useAntialiase = this.needsAntialiasing(cht);
        if (useAntialiase) {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
        }
        // The match is exact and case-sensitive; a name other than these four draws nothing beyond
        // the parent's output, and a null name throws NullPointerException here.
        if (cht.equals("Bars")) {
            this.drawBars(cs, g, lineColor, startX, startY);
        } else if (cht.equals("Lines")) {
            this.drawLines(cs, g, lineColor, startX, startY);
        } else if (cht.equals("Area")) {
            this.drawAreas(cs, g, lineColor, startX, startY);
        } else if (cht.equals("Candles")) {
            this.drawCandles(cs, g, lineColor, startX, startY);
        }
        if (useAntialiase) {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_DEFAULT);
        }
    }

    /**
     * Each metric gets its own row at 15 + i*18 px, so metric 0 starts at 15 and metric 2 at 51.
     * Every row spans x from 0 to startX minus the value axis width, with height startY minus the
     * time axis and a 15 px margin.
     */
    private void drawLines(ChartSettings2 cs, Graphics g, Color lineColor,
                           int startX, int startY) {
        ObjectListView metrics = cs.getChartMetrics();
        for (int i = 0; i < metrics.size(); ++i) {
            ChartStyleSettings sts = (ChartStyleSettings) metrics.get(i);
            PropertyContainer p = sts.getViewSettings("Lines");
            int interval1 = 0;
            int row1_top = 15 + i * 18;
            int column2_width = startX - super.valueAxisWidth;
            int column_height = startY - super.timeAxisHeight - 15;
            this.paintLines(g, lineColor, interval1, row1_top,
                    column2_width, column_height, p);
        }
    }

    /**
     * Plots height/2 * sin(2*pi*j/length - 3) for j from 0 to length-1, one pixel per step,
     * centred at startY + height/8. For example, with length 200, height 80 and startY 15, the
     * centre is 25 and the amplitude 40, so y runs from -15 to 65.
     */
    private void paintLines(Graphics g, Color lineColor, int startX, int startY,
                            int length, int height, PropertyContainer s) {
        Graphics2D g2d = (Graphics2D) g;
        float left_x = startX;
        float top_y = startY + (height >> 3);

        // The cutoff comes from the panel's real height, not the height argument; any point at or
        // below the top of the time axis is dropped.
        float bottom_y = super.getHeight() - super.timeAxisHeight;
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
                RenderingHints.VALUE_STROKE_PURE);
        // The caller's stroke is saved so it can be put back after the path is drawn.
        Stroke save = g2d.getStroke();
        Color c = (Color) s.getProperty("Line Color").getValue();
        // The Line Color property is combined with lineColor through resolveColor before it is
        // used.
        g2d.setPaint(super.resolveColor(c, lineColor));
        // set line Width
        int width = (int) s.getProperty("Line Width").getValue();

        String style = s.getProperty("Line Style").getValue().toString();
        if (style.equals("Interrupted")) {
            // The dash pattern is 3*width on and width off; a width of 2 gives 6 px dashes with 2
            // px gaps.
            float[] dash = {width * 3, width};
            g2d.setStroke(new BasicStroke(width, BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_BEVEL, width, dash, 0));
        } else {
            g2d.setStroke(new BasicStroke(width, BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_BEVEL));
        }
        // generate path
        GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
        // This is set again whenever a point is dropped, so the next visible point starts a new
        // subpath instead of joining across the gap.
        boolean moveToRequired = true;
        for (int j = 0; j < length; ++j) {
            float diff = top_y + (float) (height *
                    Math.sin(j * 2 * Math.PI / length - 3) / 2);
            float px = left_x + j;
            if (diff >= bottom_y) {
                moveToRequired = true;
                continue;
            }
            if (moveToRequired) {
                path.moveTo(px, diff);
                moveToRequired = false;
            } else {
                path.lineTo(px, diff);
            }
        }
        g2d.draw(path);
        // Restores the saved stroke; the stroke-control hint is then set to its default, not to
        // any earlier value.
        g2d.setStroke(save);
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
                RenderingHints.VALUE_STROKE_DEFAULT);
    }

    /**
     * Uses the same layout as drawLines, but each row starts 2 px lower (17 + i*18).
     */
    private void drawBars(ChartSettings2 cs, Graphics g, Color lineColor,
                          int startX, int startY) {
        ObjectListView metrics = cs.getChartMetrics();
        for (int i = 0; i < metrics.size(); ++i) {
            ChartStyleSettings sts = (ChartStyleSettings) metrics.get(i);
            PropertyContainer p = sts.getViewSettings("Bars");
            int interval1 = 0;

            int row1_top = 15 + i * 18 + 2;
            int column2_width = startX - super.valueAxisWidth;

            int column_height = startY - super.timeAxisHeight - 15;

            this.paintBars(g, lineColor, interval1, row1_top,
                    column2_width, column_height, p);
        }
    }

    /**
     * Samples the sine every 6 px with amplitude (height-10)/2, centred at startY + height/4. Each
     * sample gives a 10 px outer span (mid-5 to mid+5) and a 6 px inner span (mid-3 to mid+3),
     * which BarRenderer2.drawBar receives together with the x position. For example, height 85 and
     * startY 17 give a centre offset of 17+21=38 and an amplitude of 37.
     */
    private void paintBars(Graphics g, Color lineColor, int startX, int startY,
                           int length, int height, PropertyContainer style) {
        int interval1;
        int chunkStart;
        int by;
        int pos2;
        Color barColor;

        int left_x = startX;
        // where we start drawing the curve
        int top_y2 = startY + (height >> 2);
        int bottom_y2 = super.getHeight() - super.timeAxisHeight;
        boolean swapColor = true;
        Color high = (Color) style.getProperty("High Bar Color").getValue();
        Color low = (Color) style.getProperty("Low Bar Color").getValue();
        BarSize barSize = BarsDataView.getBarSize(style);
        // With startX 0 and length 100, bars fall at x = 0, 6, ..., 96, since the loop stops
        // before length + startX - 1.
        for (int i = left_x; i < length + left_x - 1; i += 6) {
            // draw a bar
            int midY2 = (int) ((height - 10) *
                    Math.sin(i * 2 * Math.PI / length - 3) / 2) + top_y2;
            interval1 = midY2 - 5;
            chunkStart = midY2 + 5;

            by = midY2 + 3;
            pos2 = midY2 - 3;
            // A skipped sample does not flip swapColor, so the high/low alternation resumes with
            // the next bar that is drawn.
            if (chunkStart >= bottom_y2) {
                continue;
            }
            barColor = low;
            if (swapColor) {
                // The colours alternate starting with High Bar Color for the first bar drawn.
                barColor = high;
            }
            painter.drawBar(g, by, pos2, interval1, chunkStart,
                    i, by, pos2, interval1, chunkStart, barColor, barSize);
            swapColor = !swapColor;
        }
    }

    /**
     * Rows sit where drawBars puts them, but the height is one pixel smaller.
     */
    private void drawCandles(ChartSettings2 cs, Graphics g, Color lineColor,
                             int startX, int startY) {
        ObjectListView metrics = cs.getChartMetrics();
        for (int i = 0; i < metrics.size(); ++i) {
            ChartStyleSettings sts = (ChartStyleSettings) metrics.get(i);
            PropertyContainer p = sts.getViewSettings("Candles");
            int interval1 = 0;
            int row1_top = 15 + i * 18 + 2;
            int column2_width = startX - super.valueAxisWidth;
            int column_height = startY - super.timeAxisHeight - 15;
            column_height -= 1;
            this.paintCandles(g, lineColor, interval1, row1_top,
                    column2_width, column_height, p);
        }
    }

    /**
     * Samples the same wave as paintBars, but centred at startY + height/8. Each candle is a 10 px
     * wick line at x plus a 3 px body (x-1 to x+1) running from mid-3 to mid+3. Large candles add
     * columns at x-2 and x+2, and with wick colouring enabled also a top and bottom outline.
     */
    private void paintCandles(Graphics g, Color areaColor, int startX, int startY,
                              int length, int height, PropertyContainer style) {
        int left_x = startX;
        int top_y2 = startY + (height >> 3);
        int bottom_y2 = super.getHeight() - super.timeAxisHeight;
        boolean swapColor = true;
        Color highHigher = (Color) style.getProperty("High Candle Color").getValue();
        Color lowSlower = (Color) style.getProperty("Low Candle Color").getValue();
        Color wicksColor = (Color) style.getProperty("Wicks Color").getValue();
        // This Boolean is unboxed in the comparisons below, so a null property value throws
        // NullPointerException.
        Boolean useWicks = (Boolean) style.getProperty("Enable Wicks Color").getValue();
        Property size = style.getProperty("Candle Size");
        boolean largeCandles = false;
        // Any Candle Size value other than exactly "Large" gives small candles.
        if (size.getValue().toString().equals("Large")) {
            largeCandles = true;
        }
        // The body colours go through resolveColor unless wick colouring and large candles are
        // both on, in which case the raw property colours are used. The wick colour goes through
        // resolveColor in every case.
        if (useWicks == false || largeCandles == false) {
            lowSlower = this.resolveColor(lowSlower, areaColor);
            highHigher = this.resolveColor(highHigher, areaColor);
        }
        wicksColor = this.resolveColor(wicksColor, areaColor);
        int i = left_x;
        while (i < length + left_x - 1) {
            int midY2 = (int) ((height - 10) *
                    Math.sin(i * 2 * Math.PI / length - 3) / 2) + top_y2;
            int bar_body = midY2 - 5;
            int bt = midY2 + 5;
            int pos1body = midY2 + 3;
            int pos2body = midY2 - 3;
            // A skipped candle still advances x by 6 but leaves swapColor unchanged.
            if (bt >= bottom_y2) {
                i = i + 6;
                continue;
            }
            if (swapColor) {
                g.setColor(highHigher);
            } else {
                g.setColor(lowSlower);
            }
            if (largeCandles) {
                if (useWicks) {
                    g.setColor(wicksColor);
                }
                g.drawLine(i, bar_body, i, bt);
                if (swapColor) {
                    g.setColor(highHigher);
                } else {
                    g.setColor(lowSlower);
                }
                g.drawLine(i - 1, pos1body, i - 1, pos2body);
                g.drawLine(i, pos1body, i, pos2body);
                g.drawLine(i + 1, pos1body, i + 1, pos2body);
                if (useWicks) {
                    g.setColor(wicksColor);
                }
                // The outer columns take the wick colour when wick colouring is enabled; otherwise
                // they keep the body colour set just above.
                g.drawLine(i - 2, pos1body, i - 2, pos2body);
                g.drawLine(i + 2, pos1body, i + 2, pos2body);
                if (useWicks) {
                    g.drawLine(i - 2, pos1body, i + 2, pos1body);
                    g.drawLine(i - 2, pos2body, i + 2, pos2body);
                }
            } else {
                if (useWicks) {
                    g.setColor(wicksColor);
                }
                g.drawLine(i, bar_body, i, bt);
                if (swapColor) {
                    g.setColor(highHigher);
                } else {
                    g.setColor(lowSlower);
                }
                g.drawLine(i - 1, pos1body, i - 1, pos2body);
                g.drawLine(i, pos1body, i, pos2body);
                g.drawLine(i + 1, pos1body, i + 1, pos2body);
            }
            swapColor = !swapColor;
            i = i + 6;
            continue;
        }
    }

    /**
     * Rows here are 25 px apart with a 20 px first offset, so metric 1 starts at 45.
     */
    private void drawAreas(ChartSettings2 cs, Graphics g, Color lineColor,
                           int startX, int startY) {
        int column2_width;
        int column_height;
        ObjectListView metrics = cs.getChartMetrics();
        for (int i = 0; i < metrics.size(); ++i) {
            ChartStyleSettings sts = (ChartStyleSettings) metrics.get(i);
            PropertyContainer p = sts.getViewSettings("Area");
            int interval1 = 0;
            int row1_top = 15 + i * 25 + 5;
            column2_width = startX - super.valueAxisWidth;
            column_height = startY - super.timeAxisHeight - 15;
            this.paintArea(g, lineColor, interval1, row1_top,
                    column2_width, column_height, p);
        }
    }

    /**
     * Builds two paths over the same sine curve, centred at startY + height/4 with amplitude
     * height/2 and its offset truncated to int. path is closed down to the time axis and filled
     * with Area Color, while path2 is the open curve stroked over it in a darker shade.
     */
    private void paintArea(Graphics g, Color areaColor, int startX, int startY,
                           int length, int height, PropertyContainer style) {
        Graphics2D g2d;
        GeneralPath path;
        GeneralPath path2;
        int width;

        float left_x = startX;
        float top_y2 = startY + (height >> 2);
        float bottom_y2 = super.getHeight() - super.timeAxisHeight;
        g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
                RenderingHints.VALUE_STROKE_PURE);
        Stroke save = g2d.getStroke();
        // get area's color 
        Color c = (Color) style.getProperty("Area Color").getValue();

        g2d.setPaint(this.resolveColor(c, areaColor));
        // get lineWidth
        width = ((Integer) style.getProperty("Line Width").getValue()).intValue();
        g2d.setStroke(new BasicStroke(width, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_BEVEL));
        // generate path
        path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
        path2 = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
        boolean moveToRequired = true;

        for (float i = 0; i < length; ++i) {
            float midY2 = top_y2 + (int) (height *
                    Math.sin(i * 2 * Math.PI / length - 3) / 2);
            float px = left_x + i;
            // A point at or below the axis is not skipped as in paintLines; instead both paths
            // move to the axis at that x, and the next point continues from there. The first point
            // also starts on the axis.
            if (midY2 >= bottom_y2) {
                moveToRequired = true;
            }
            if (moveToRequired) {
                path.moveTo(px, bottom_y2);
                path2.moveTo(px, bottom_y2);
                moveToRequired = false;
            } else {
                path.lineTo(px, midY2);
                path2.lineTo(px, midY2);
            }
        }
        // These two lines close the fill along the axis back to the left edge, so the region
        // between the curve and the axis is filled.
        path.lineTo(left_x + length, bottom_y2);
        path.lineTo(left_x, bottom_y2);

        path.closePath();
        g2d.fill(path);
        // get darker color
        c = (Color) style.getProperty("Area Color").getValue();
        c = c.darker();
        g2d.setPaint(this.resolveColor(c, areaColor));
        g2d.draw(path2);
        g2d.setStroke(save);
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
                RenderingHints.VALUE_STROKE_DEFAULT);
    }
}
