/*
 * Draws every MBOX run as a filled rectangle. Each rectangle spans the run's bars and reaches from
 * the Level baseline to the run's volume, negated for bearish runs. draw walks the plot model's
 * bars left to right and moves an x cursor one step per bar. For each bar it asks the MboxSeries
 * data source whether a run is present, and if so its length, value and direction. The
 * GraphicsState supplies the bounds, the value range and each bar's color, which comes from the
 * indicator through MboxIndicator.addDataView.
 */
package CVS.q.c.m.mbox;

import CVS.ComponentsV2.ThemeColors;
import CVS.chart.GraphicsState;
import CVS.chart.DataSetProvider;
import CVS.chart.InteractionMode;
import CVS.chart.PlotItem;
import CVS.chart.PriceBar;
import CVS.chart.SeriesAccessor;
import CVS.chart.PaintFlags;
import app.chart.popup.ChartColors;
import CVS.collections.ObjectListView;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.util.Objects;

class MboxHistogramView extends PlotItem {
    /**
     * One path is reused for every rectangle and reset before each one. release sets it to null.
     */
    private GeneralPath path = new GeneralPath();
    final MboxHistogram histogram;

    public MboxHistogramView(MboxHistogram owner, String key, DataSetProvider componentName) {
        super(key, componentName);
        Objects.requireNonNull(owner);
        histogram = owner;
    }

    @Override
    public void release() {
        // A second release returns at once, so super.release runs only once.
        if (isReleased2())
            return;
        path = null;
        super.release();
    }

    @Override
    public void draw(Graphics g, InteractionMode mode, GraphicsState c, PaintFlags screenWidth) {
        Graphics2D g2 = (Graphics2D) g;
        try {
            Rectangle v = c.getBounds();
            int offsetX = c.getOffsetX();
            int j2 = c.getOffsetY();
            // The sum of both offsets is used as the horizontal step per bar, and half of the Y
            // offset is used to centre on a bar.
            int spacing = offsetX + j2;
            double j1 = c.getValueLow();
            double highValue = c.getValueHigh();
            int factor = v.x;
            int s = v.y;
            int barWidth = v.y + v.height;
            // Pixels per value unit. A 100-pixel-tall plot showing values from -50 to 150 gives
            // 0.5.
            double zoom = (double) (barWidth - s) / (highValue - j1);
            double pos = (Double) getAttributes().getProperty("Level").getValue();
            MboxSeries r;
            // A data source that is not an MboxSeries ends the draw without painting.
            try {
                r = (MboxSeries) dataSource;
            } catch (ClassCastException e) {
                r = null;
            }

            if (null == r)
                return;
            SeriesAccessor n;
            if ((n = r.getSeries()) == null)
                return;
            ObjectListView voices = n.getPlotModel();
            for (int i = 0; i < voices.size(); ++i) {
                PriceBar v2 = (PriceBar) voices.get(i);
                // A null bar stops drawing for the rest of the list.
                if (v2 == null)
                    return;
                if (r.hasPattern(v2)) {
                    Color x2 = g2.getColor();
                    Color s2 = c.colorFor(v2);
                    // Bars without a color still move the cursor, so later rectangles stay lined
                    // up with their bars.
                    if (s2 == null) {
                        factor += spacing;
                        continue;
                    }
                    if (mode == InteractionMode.SELECTION) {
                        g2.setColor(ChartColors.FOREGROUND);
                    } else {
                        g2.setColor(s2);
                    }

                    int periods = r.getLength(v2);
                    double value = r.getPointValue(v2);
                    if (!Double.isNaN(value)) {
                        // Bearish values are negated so they fall on the opposite side of the
                        // Level baseline from bullish ones.
                        if (!r.isBullish(v2))
                            value = -value;

                        double high = Math.max(value, pos);
                        double low = Math.min(value, pos);
                        // The rectangle's right edge lies past the current bar, and it reaches
                        // back across the run's other bars. With the cursor at 200, offsetY 4, a
                        // step of 10 and a 3-bar run, left is 200-2-20-1=177 and right is 207.
                        int left = factor - (j2 >> 1) - spacing * (periods - 1) - 1;
                        int right = left + spacing * periods;
                        // Screen y grows downward, so higher values are taken away from the bottom
                        // edge. With the bottom at 300, the low value at 0 and a zoom of 0.5, a
                        // high of 100 gives a top of 250.
                        int top = barWidth - (int) ((high - j1) * zoom);
                        int bot = barWidth - (int) ((low - j1) * zoom);
                        path.reset();
                        path.moveTo(left, top);
                        path.lineTo(right, top);
                        path.lineTo(right, bot);
                        path.lineTo(left, bot);
                        path.lineTo(left, top);
                        g2.fill(path);
                    }

                    // The original color is restored so one bar's color does not carry over to
                    // later drawing.
                    g2.setColor(x2);
                }

                factor += spacing;
            }

            return;
        } catch (Throwable e) {
            return;
        }
    }

    @Override
    protected void applyAttributes(PropertyVisitor v) {
        PropertyFactory factory = PropertyFactory.getInstance();
        // These properties are read by MboxHistogram.colorFor (the two colors) and by draw
        // (Level).
        v.visit(factory.colorProperty("Positive Color", ThemeColors.STEEL_BLUE));
        v.visit(factory.colorProperty("Negative Color", ThemeColors.SOFT_RED));
        v.visit(factory.doubleProperty("Level", 0.0D));
    }

    @Override
    protected void attach(Property v) {
    }

    @Override
    public Object clone() {
        // The copy shares the same histogram and data source. Only the attributes' property kind
        // is copied across.
        MboxHistogramView view = new MboxHistogramView(histogram, name, dataSource);
        view.getAttributes().setPropertyKind(getAttributes().getPropertyKind());
        return view;
    }
}
