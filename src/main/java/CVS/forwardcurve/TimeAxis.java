package CVS.forwardcurve;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Map;

/**
 * Time axis that paints tick labels and supplies vertical grid lines.
 */
class TimeAxis extends HitBox implements BoundsListener {
    /**
     * Ticks are computed from minTime and maxTime, which hold the selected time range.
     */
    private Color lineColor;
    private Color textColor;

    private Font font;

    private int leftInset;
    private int rightInset;

    private TickModel tickSelector;

    private RangeModel viewport;

    private long minTime;
    private long maxTime;

    private GridHost host;

    /**
     * Creates time axis widget.
     *
     * @param host grid host
     * @param theme style to apply
     * @param viewport range model
     */
    public TimeAxis(GridHost host, ForwardCurveSettings theme, RangeModel viewport) {
        // The starting height is 25. setTheme resizes it to the font size plus 13.
        super(0, 25);

        this.host = host;

        this.viewport = viewport;

        tickSelector = new TickModel();

        rightInset = 0;
        leftInset = 0;

        font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        // minTime and maxTime stay 0 until the first setTimeBounds call.
        setTheme(theme);

        // Registered last, so bounds events arrive only once the axis is set up. Release removes
        // it first.
        viewport.addListener(this);
    }

    /**
     * Releases the time axis and dependent models.
     */
    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        viewport.removeListener(this);

        tickSelector.release();

        host = null;
        viewport = null;

        super.release();
    }

    /**
     * Sets position and size of the time axis.
     *
     * @param x starting point X coordinate
     * @param y starting point Y coordinate
     * @param w axis physical width on the screen
     * @param h axis physical height on the screen
     * @param leftInset indent from the left edge
     * @param rightInset indent from the right edge
     */
    public void setBounds(int x, int y, int w, int h, int leftInset, int rightInset) {
        // Ticks are recomputed only when the width or an inset changes. A move or a height change
        // keeps them.
        boolean forceUpdate = (w != getWidth() ||
            this.leftInset != leftInset || this.rightInset != rightInset);
        super.setBounds(x, y, w, h);
        this.leftInset = leftInset;
        this.rightInset = rightInset;
        if (forceUpdate) {
            updateTicks();
        }
    }

    /**
     * Applies new style.
     *
     * @param theme style descriptor
     */
    public void setTheme(ForwardCurveSettings theme) {
        lineColor = theme.getColor(ColorKey.SCALE);
        textColor = theme.getColor(ColorKey.FOREGROUND);

        int fontSize = theme.getInt(IntKey.FONT_SIZE);
        if (font.getSize() != fontSize) {
            font = FontFactory.deriveFontBySize(font, fontSize);
        }

        updateTicks();

        // Height example: a font size of 12 gives 25, the same as the starting height. This leaves
        // room for the 5 px tick mark and the label.
        int h = theme.getInt(IntKey.FONT_SIZE) + 13;
        if (h != getHeight()) {
            setBounds(getX(), getY(), getWidth(), h);

            // The host relayouts after the axis height changes, so the other children get the
            // remaining space.
            host.requestRelayout();
        }
    }

    /**
     * Removes previous style.
     *
     * @param theme style descriptor
     */
    public void removeTheme(ForwardCurveSettings theme) {
    }

    /**
     * Sets time of the series.
     *
     * @param series time axis
     */
    public void setSeries(ForwardCurveSession series) {
        tickSelector.setSeries(series);

        updateTicks();
    }

    /**
     * Updates selection of ticks.
     */
    private void updateTicks() {
        int x = getX();
        int w = getWidth();

        // The usable width excludes both insets.
        tickSelector.updateTicks(minTime, maxTime,
            w - leftInset - rightInset, font.getSize());

        GridPainter grid = host.getGrid();

        CVS.collections.ObjectListView ticks = tickSelector.getTicks();

        grid.clearXLines();

        for (int i = 0; i < ticks.size(); i++) {
            Tick tick = (Tick)ticks.get(i);

            // Grid x is x + leftInset + width * (t - minTime) / (maxTime - minTime). Example: x 0,
            // insets 40 and 10, w 450, range 0..1000 and t 250 give 40 + round(400 * 250 / 1000) =
            // 140.
            grid.addXLine(x + leftInset + Math.round(
                (float)((w - leftInset - rightInset) * (tick.getTime() - minTime)) / (maxTime - minTime)));
        }
    }

    /**
     * Paints the time axis.
     *
     * @param gc graphics context
     */
    public void paint(Graphics gc) {
        int x = getX();
        int y = getY();
        int w = getWidth();

        gc.setColor(lineColor);
        gc.drawLine(x, y, x + w, y);

        int fontSize = font.getSize();
        gc.setFont(font);

        CVS.collections.ObjectListView ticks = tickSelector.getTicks();

        Graphics2D g2 = (Graphics2D)gc;
        RenderingHintsCache cache = RenderingHintsCache.getInstance();
        // Desktop hints are set only around each drawString and then restored, so the axis line
        // and tick marks use the caller's hints.
        Map oldHint = cache.getHints(g2);
        Map newHint = cache.getDesktopHints();
        for (int i = 0; i < ticks.size(); i++) {
            Tick tick = (Tick)ticks.get(i);

            int x1 = x + leftInset + Math.round((float)((w
                - leftInset - rightInset) * (tick.getTime() - minTime)) / (maxTime - minTime));

            gc.setColor(lineColor);
            gc.drawLine(x1, y, x1, y + 5);

            gc.setColor(textColor);
            cache.setHints(g2, newHint);
            // The label starts at the tick's x, with its baseline at y + 5 + font size, just below
            // the 5 px tick mark.
            gc.drawString(tick.toString(), x1, y + 5 + fontSize);
            cache.setHints(g2, oldHint);
        }
    }

    /**
     * Does nothing.
     *
     * @param absMin absolute min value
     * @param absMax absolute max value
     * @param selectedMin selected min value
     * @param selectedMax selected max value
     */
    @Override
    public void setValueBounds(double absMin, double absMax, double selectedMin, double selectedMax) {
    }

    /**
     * Updates ticks for the new selected time range.
     *
     * @param absolMin absolute min time
     * @param absolMax absolute max time
     * @param currentMin selected min time
     * @param currentMax selected max time
     */
    @Override
    public void setTimeBounds(long absolMin, long absolMax, long currentMin, long currentMax) {
        // Only the selected time range drives the ticks; the absolute range is ignored.
        minTime = currentMin;
        maxTime = currentMax;

        updateTicks();
    }

    /**
     * TimeAxis bounds zooming.
     * @param x wheel x position
     * @param y wheel y position
     * @param rotation rotation unit number
     * @return true in case mouse was over component and wheel was rotated
     */
    @Override
    public boolean onMouseWheel(int x, int y, int rotation) {
        // Zooms only when the pointer is over the axis. The true result tells the caller to
        // repaint.
        if (!contains(x, y)) {
            return false;
        }
        viewport.zoomTime(rotation);
        return true;
    }

    /**
     * Does nothing when the size and font family are unchanged. The derived font is always plain.
     */
    public void setFont(int fontSize, Font font) {
        if (this.font != null && this.font.getSize() == fontSize && FontFactory
                .isSameFamily(this.font, font)) {
            return;
        }

        this.font = FontFactory.deriveFontBySizeAndStyle(font, fontSize,
                FontStyle.STYLE_PLAIN);

        updateTicks();

        updateTicks();

        int h = fontSize + 13;
        if (h != getHeight()) {
            setBounds(getX(), getY(), getWidth(), h);

            host.requestRelayout();
        }
    }
}
