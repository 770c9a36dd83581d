package CVS.forwardcurve;

import CVS.quotes.PriceConverter;
import CVS.contract.PriceCodec;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Iterator;

/**
 * Root layer that owns the viewport, the axes, the plot, the grid and the decoration groups. It
 * listens to every curve of the current session, so data changes can widen the value range.
 */
class ChartRoot extends CompositeLayer implements GridHost, LayerHost, PriceAxisHost, CurveSeriesListener {
    private ChartHost host;

    private Color background;

    private RangeModel viewport;
    private AxisMapping viewportSync;

    private GridPainter gridPainter;

    private PriceAxis valueAxis;
    private TimeAxis timeAxis;
    private ForwardCurveCanvas dataPlot;

    private DockLayout layout;

    private CompositeLayer contentPane;

    private ForwardCurveSettings theme;

    private ForwardCurveSession series;

    private ChartAxesGroup decorations;

    private double yPadding;
    private long xPadding;

    /**
     * Creates chart root for the given host with the theme.
     *
     * @param host host that owns this root
     * @param theme initial theme
     */
    public ChartRoot(ChartHost host, ForwardCurveSettings theme) {
        super(false);
        this.host = host;
        this.theme = theme;

        background = theme.getColor(ColorKey.BACKGROUND);

        contentPane = new CompositeLayer(true);

        viewport = new RangeModel();
        viewportSync = new AxisMapping(viewport);


        gridPainter = new GridPainter(theme);

        dataPlot = new ForwardCurveCanvas(theme, viewport, viewportSync);
        contentPane.addChild(dataPlot);

        valueAxis = new PriceAxis(this, theme, viewport);
        contentPane.addChild(valueAxis);

        timeAxis = new TimeAxis(this, theme, viewport);
        contentPane.addChild(timeAxis);

        layout = new DockLayout(viewportSync, gridPainter, valueAxis, timeAxis, dataPlot);



        decorations = new ChartAxesGroup(this);

        // The child order matches the paint order: group C lies under the content pane, and groups
        // B and A lie above it.
        addChild(decorations.getGroupC());
        addChild(contentPane);
        addChild(decorations.getGroupB());
        addChild(decorations.getGroupA());
    }

    /**
     * Releases allocated resources.
     */
    @Override
    public void release() {
        // A second release does nothing.
        if (isReleased2()) {
            return;
        }

        // Children are detached in the reverse of the order they were added.
        removeChild(decorations.getGroupA());
        removeChild(decorations.getGroupB());
        removeChild(contentPane);
        removeChild(decorations.getGroupC());

        decorations.release();

        // The viewport is released last, because the axes and the mapping remove their listeners
        // from it during their own release.
        layout.release();
        contentPane.removeChild(timeAxis);
        timeAxis.release();
        contentPane.removeChild(valueAxis);
        valueAxis.release();
        contentPane.removeChild(dataPlot);
        dataPlot.release();
        gridPainter.release();
        viewportSync.release();
        viewport.release();

        // After this point, calls that reach the host, such as setCursor or requestRepaint2, find
        // it null.
        host = null;
        theme = null;

        super.release();
    }

    /**
     * Returns the root layout.
     *
     * @return root layout
     */
    @Override
    public DockLayout getRoot() {
        return layout;
    }

    /**
     * Returns the viewport range model.
     *
     * @return viewport range model
     */
    public RangeModel getViewport() {
        return viewport;
    }

    /**
     * Returns chart settings.
     *
     * @return chart settings
     */
    @Override
    public ForwardCurveSettings getSettings() {
        return theme;
    }

    /**
     * Returns an iterator over curve views.
     *
     * @return iterator of curve views
     */
    @Override
    public Iterator iterator() {
        return dataPlot.iterateCurveViews();
    }

    /**
     * Requests repaint of the host.
     */
    public void requestRepaint2() {
        host.requestRepaint();
    }

    /**
     * Returns the grid painter.
     *
     * @return grid painter
     */
    @Override
    public GridPainter getGrid() {
        return gridPainter;
    }

    /**
     * Propagates cursor change to the host.
     *
     * @param cursor cursor
     */
    @Override
    public void setCursor(Cursor cursor) {
        host.setCursor(cursor);
    }

    /**
     * Re-applies the current bounds.
     */
    @Override
    public void requestRepaint() {
        // The width and height are unchanged, so setBounds only re-applies the layout and skips
        // the padding update.
        setBounds(getLeft(), getTop(), getWidth(), getHeight());
    }

    /**
     * Re-applies the current bounds.
     */
    @Override
    public void requestRelayout() {
        // Same as requestRepaint: the layout is re-applied and the padding is kept.
        setBounds(getLeft(), getTop(), getWidth(), getHeight());
    }

    /**
     * Applies a new theme.
     *
     * @param theme theme
     */
    public void setTheme(ForwardCurveSettings theme) {
        this.theme = theme;

        gridPainter.setTheme(theme);
        dataPlot.applySettings(theme);
        timeAxis.setTheme(theme);
        valueAxis.applyStyle(theme);

        background = theme.getColor(ColorKey.BACKGROUND);

        decorations.setTheme(theme);
    }

    /**
     * Removes a theme.
     *
     * @param theme theme
     */
    public void removeTheme(ForwardCurveSettings theme) {
        gridPainter.removeTheme(theme);
        dataPlot.removeSettings(theme);
        timeAxis.removeTheme(theme);
        valueAxis.storeWidth(theme);

        decorations.removeTheme(theme);
    }

    /**
     * Sets series content.
     *
     * @param series series content
     */
    public void setSeries(ForwardCurveSession series) {
        // Detach from the old session's curves before replacing it, so they stop calling
        // onSeriesChanged.
        if (this.series != null) {
            CVS.collections.ObjectListView p = this.series.getCurves();
            for (int i = 0; i < p.size(); i++) {
                CurveSeries curve = (CurveSeries)p.get(i);
                curve.removeListener(this);
            }
        }

        this.series = series;
        dataPlot.setSession(series);

        // With no session, the step falls back to the unit of the blank symbol.
        char symbol = series == null ? ' ' : series.getDescriptors().getCurrentSymbol();
        double value = series == null ? PriceCodec.getUnit(symbol) :
            series.getDescriptors().getCurrentValue();
        // In decimal mode the symbol may be converted. The session's current value belongs to the
        // old symbol, so the value is reset to the new symbol's unit.
        if (PriceConverter.isDecimal()) {
            char converted = PriceConverter.getDecimalPfi(symbol, value);
            if (converted != symbol) {
                symbol = converted;
                value = PriceCodec.getUnit(symbol);
            }
        }
        valueAxis.setStep(symbol, value);

        timeAxis.setSeries(series);

        // Long.MAX_VALUE is the "no bound" marker of LongBounds, so the first curve's times
        // replace it. With no curves, the times stay at Long.MAX_VALUE and the values stay NaN.
        double lowValue = Double.NaN;
        double highValue = Double.NaN;

        long lowTime = Long.MAX_VALUE;
        long highTime = Long.MAX_VALUE;
        if (series != null) {
            CVS.collections.ObjectListView p = series.getCurves();
            if (p.size() > 0) {
                for (int i = 0; i < p.size(); i++) {
                    CurveSeries curve = (CurveSeries)p.get(i);
                    lowValue = DoubleUtils.minIgnoreNaN(lowValue, curve.getMinValue());
                    highValue = DoubleUtils.maxIgnoreNaN(highValue, curve.getMaxValue());

                    lowTime = LongBounds.min(lowTime, curve.getMinTime());
                    highTime = LongBounds.max(highTime, curve.getMaxTime());

                }
            }

            // 10 pixels margin on each side
            int n = 10;

            // The padding is the value per pixel times 10 pixels, which keeps a 10 px margin at
            // each edge. Example: values 100..200 with a plot height of 220 give 10*100/200 = 5,
            // so the range becomes 95..205. A height below 20 gives a negative result, which is
            // clamped to 0.
            yPadding = n * (highValue - lowValue) / (dataPlot.getHeight() - 2 * n);
            if (Double.compare(yPadding, 0) < 0) {
                yPadding = 0;
            }

            lowValue -= yPadding;
            highValue += yPadding;

            // This is integer division, so the time padding is truncated. Example: a span of
            // 1,000,000 with a width of 520 gives 10*1,000,000/500 = 20,000.
            xPadding = dataPlot.getWidth() > 2 * n ? n * (highTime - lowTime) / (dataPlot.getWidth() - 2 * n) : 0;
            if (xPadding < 0) {
                xPadding = 0;
            }

            lowTime -= xPadding;
            highTime += xPadding;

        } else {
            yPadding = 0;
            xPadding = 0;
        }

        // Both the absolute and the selected ranges are reset, so a new session drops any zoom.
        viewport.setAbsRange(lowValue, highValue);
        viewport.setRange(lowValue, highValue);
        viewport.setAbsTimeRange(lowTime, highTime);
        viewport.setTimeRange(lowTime, highTime);

        decorations.setSeries(series);

        // Listeners are attached only after the ranges are in place, because onDataChanged reads
        // the padded absolute range.
        if (this.series != null) {
            CVS.collections.ObjectListView p = this.series.getCurves();
            for (int i = 0; i < p.size(); i++) {
                CurveSeries curve = (CurveSeries)p.get(i);
                curve.addListener(this);
            }
        }
    }

    /**
     * Returns series content.
     *
     * @return series content
     */
    public ForwardCurveSession getSeries() {
        return series;
    }

    /**
     * Sets the component position and size.
     *
     * @param x left edge in pixels
     * @param y top edge in pixels
     * @param w width in pixels
     * @param h height in pixels
     */
    public void setBounds(int x, int y, int w, int h) {
        // Read the old size before layout.layout replaces it.
        int w0 = layout.getWidth();
        int h0 = layout.getHeight();

        layout.layout(x, y, w, h);
        decorations.setBounds(x, y, w, h);

        // Recompute only on a real size change. The old padding is removed to recover the data
        // range, which is then padded for the new plot size. Example: absolute 95..205 with
        // padding 5 gives 100..200; a new height of 120 then gives 10*100/100 = 10, so the range
        // becomes 90..210. Only the absolute ranges change.
        if (series != null && (w0 != w || h0 != h)) {
            // update padding
            int n = 10;

            double low = viewport.getAbsMin() + yPadding;
            double high = viewport.getAbsMax() - yPadding;

            double yPadding1 = n * (high - low) / (dataPlot.getHeight() - 2 * n);
            if (Double.compare(yPadding1, 0) < 0) {
                yPadding1 = 0;
            }

            if (Double.compare(yPadding, yPadding1) != 0) {
                yPadding = yPadding1;
                viewport.setAbsRange(low - yPadding, high + yPadding);
            }

            long lowTime = viewport.getAbsMinTime() + xPadding;
            long highTime = viewport.getAbsMaxTime() - xPadding;

            long xPadding1 = dataPlot.getWidth() > 2 * n ? n * (highTime - lowTime) / (dataPlot.getWidth() - 2 * n) : 0;
            if (xPadding1 < 0) {
                xPadding1 = 0;
            }

            if (xPadding != xPadding1) {
                xPadding = xPadding1;
                viewport.setAbsTimeRange(lowTime - xPadding, highTime + xPadding);
            }
        }
    }

    /**
     * Returns left edge of the component.
     *
     * @return left edge in pixels
     */
    public int getLeft() {
        return layout.getX();
    }

    /**
     * Returns top edge of the component.
     *
     * @return top edge in pixels
     */
    public int getTop() {
        return layout.getY();
    }

    /**
     * Returns width of the component.
     *
     * @return width in pixels
     */
    public int getWidth() {
        return layout.getWidth();
    }

    /**
     * Returns height of the component.
     *
     * @return height in pixels
     */
    public int getHeight() {
        return layout.getHeight();
    }

    /**
     * Paints all attached layers.
     *
     * @param gc graphics context
     */
    public void paint(Graphics gc) {
        // The background is filled first. The calls that follow set the stacking order: grid,
        // group C, axes, plot, then groups B and A on top.
        gc.setColor(background);
        gc.fillRect(layout.getX(), layout.getY(), layout.getWidth(), layout.getHeight());

        gridPainter.paint(gc);
        decorations.getGroupC().paint(gc);
        valueAxis.paintLabels(gc);
        timeAxis.paint(gc);
        dataPlot.paint(gc);
        decorations.getGroupB().paint(gc);
        decorations.getGroupA().paint(gc);
    }

    /**
     * Handles curve data change events.
     *
     * @param curve updated curve series
     */
    @Override
    public void onSeriesChanged(CurveSeries curve) {
        // Remove the current padding to get the data bounds the viewport was built from.
        double low = viewport.getAbsMin() + yPadding;
        double high = viewport.getAbsMax() - yPadding;

        double min = Double.NaN;
        double max = Double.NaN;
        // The session is non-null here, because listeners are only added to curves of a non-null
        // session.
        CVS.collections.ObjectListView p = series.getCurves();
        if (p.size() > 0) {
            for (int i = 0; i < p.size(); i++) {
                CurveSeries other = (CurveSeries)p.get(i);
                min = DoubleUtils.minIgnoreNaN(min, other.getMinValue());
                max = DoubleUtils.maxIgnoreNaN(max, other.getMaxValue());
            }
        }

        // keep the current bound when the new one lies within a tenth of the visible range
        if (Double.compare(min, low) > 0 && min - low < (viewport.getMaxValue() - viewport.getMinValue()) / 10) {
            // Example: with a visible range of 0..100 and low at 50, a new min of 55 keeps 50,
            // while a new min of 65 is applied. Growth beyond the old bounds is always applied.
            min = low;
        }
        if (Double.compare(max, high) < 0 && high - max < (viewport.getMaxValue() - viewport.getMinValue()) / 10) {
            max = high;
        }

        // The absolute range is rewritten only when a bound moved. The repaint is requested in
        // every case.
        if (Double.compare(min, low) != 0 || Double.compare(max, high) != 0) {
            viewport.setAbsRange(min - yPadding, max + yPadding);
        }

        requestRepaint2();
    }

    /**
     * Applies the font descriptor to all axes.
     *
     * @param size font size
     * @param font font descriptor
     */
    public void setFont(int size, Font font) {
        // Only the two axes take the font.
        valueAxis.setFontSize(size, font);
        timeAxis.setFont(size, font);
    }
}
