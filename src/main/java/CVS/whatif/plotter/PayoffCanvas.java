package CVS.whatif.plotter;

import CVS.ComponentsV2.DisposablePanel;
import CVS.collections.DoubleSlice;
import CVS.collections.ObjectListView;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Plot area of the what-if plotter: draws the payoff curves on the shared axis mapper, with the
 * grid of the price (x) and value (y) axes, the deviation band, the current price line, the
 * reference and cross markers and the floating legend.
 */
class PayoffCanvas extends DisposablePanel {

    private PlotterSettings config;
    private final AxisMapper axisMapper = new AxisMapper();
    private final QuarterRange priceAxis = new QuarterRange();
    private final ThirdsRange timeAxis = new ThirdsRange();

    private ObjectListView entries;
    private InterpolatedCurve cursorEntry;
    private LegendPanel legend;
    private QuarterRange deviationRange;
    private CrosshairPoint crossMarker;
    private PlotPoint referenceMarker;
    private PriceValue price;

    public PayoffCanvas(PlotterSettings config) {
        this.config = config;
        setOpaque(true);
    }

    @Override
    public void dispose() {
        if (canClose())
            return;
        entries = null;
        cursorEntry = null;
        legend = null;
        deviationRange = null;
        axisMapper.release();
        priceAxis.release();
        timeAxis.release();
        config = null;
        super.dispose();
    }

    public QuarterRange getPriceAxis() {
        return priceAxis;
    }

    public ThirdsRange getTimeAxis() {
        return timeAxis;
    }

    public AxisMapper getAxisMapper() {
        return axisMapper;
    }

    /**
     * Takes the curves to draw and fits both axes to all their points.
     */
    public synchronized void updateEntries(ObjectListView entries, InterpolatedCurve cursorEntry) {
        this.entries = entries;
        this.cursorEntry = cursorEntry;
        double minX = Double.NaN, maxX = Double.NaN, minY = Double.NaN, maxY = Double.NaN;
        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                ObjectListView points = ((InterpolatedCurve) entries.get(i)).getCurve();
                for (int j = 0; j < points.size(); j++) {
                    PayoffPoint p = (PayoffPoint) points.get(j);
                    minX = Double.isNaN(minX) ? p.getX() : Math.min(minX, p.getX());
                    maxX = Double.isNaN(maxX) ? p.getX() : Math.max(maxX, p.getX());
                    if (Double.isNaN(p.getY()) || Double.isInfinite(p.getY()))
                        continue;
                    minY = Double.isNaN(minY) ? p.getY() : Math.min(minY, p.getY());
                    maxY = Double.isNaN(maxY) ? p.getY() : Math.max(maxY, p.getY());
                }
            }
        }
        axisMapper.setBounds(minX, maxX, minY, maxY);
        priceAxis.setRange(minX, maxX);
        timeAxis.setRange(minY, maxY);
        repaint();
    }

    public void setCrossMarker(CrosshairPoint point) {
        crossMarker = point;
        repaint();
    }

    public void clearCrossMarker() {
        crossMarker = null;
        repaint();
    }

    public void setReferenceMarker(PlotPoint point) {
        referenceMarker = point;
        repaint();
    }

    public void clearReferenceMarker() {
        referenceMarker = null;
        repaint();
    }

    public void showPrice(PriceValue value) {
        price = value;
        repaint();
    }

    public void clearPrice() {
        price = null;
        repaint();
    }

    public void setRange(QuarterRange range) {
        deviationRange = range;
        repaint();
    }

    public void clearRange() {
        deviationRange = null;
        repaint();
    }

    public void show(LegendPanel geometry) {
        legend = geometry;
        repaint();
    }

    public void hideLegend() {
        legend = null;
        repaint();
    }

    public void notifyChanged() {
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        PlotterSettings cfg = config;
        if (cfg == null)
            return;
        int w = getWidth();
        int h = getHeight();
        axisMapper.setPixels(0, w - 1, 0, h - 1);

        g.setColor(cfg.getColor(ColorKey.CANVAS));
        g.fillRect(0, 0, w, h);

        QuarterRange band = deviationRange;
        if (band != null) {
            int x1 = axisMapper.toPixelX(band.getFirst());
            int x2 = axisMapper.toPixelX(band.getLast());
            g.setColor(cfg.getColor(ColorKey.DEVIATIONS));
            g.fillRect(Math.min(x1, x2), 0, Math.abs(x2 - x1), h);
        }

        g.setColor(cfg.getColor(ColorKey.GRID));
        drawGrid(g, priceAxis.getPoints(), true, w, h);
        drawGrid(g, timeAxis.getPoints(), false, w, h);

        PriceValue current = price;
        if (current != null && !Double.isNaN(current.getValue())) {
            int x = axisMapper.toPixelX(current.getValue());
            g.setColor(cfg.getColor(ColorKey.STRIKE));
            g.drawLine(x, 0, x, h);
        }

        synchronized (this) {
            ObjectListView list = entries;
            if (list != null) {
                for (int i = 0; i < list.size(); i++)
                    drawCurve(g, (InterpolatedCurve) list.get(i));
            }
        }

        PlotPoint ref = referenceMarker;
        if (ref != null && !Double.isNaN(ref.getValue()) && !Double.isNaN(ref.getPosition())) {
            int x = axisMapper.toPixelX(ref.getValue());
            int y = axisMapper.toPixelY(ref.getPosition());
            g.setColor(cfg.getColor(ColorKey.REFERENCE));
            g.drawLine(x, 0, x, h);
            g.fillOval(x - 3, y - 3, 7, 7);
        }

        CrosshairPoint cross = crossMarker;
        if (cross != null) {
            g.setColor(cfg.getColor(ColorKey.CROSS_MARKER));
            g.drawLine(cross.getPixelX(), 0, cross.getPixelX(), h);
            g.drawLine(0, cross.getPixelY(), w, cross.getPixelY());
        }

        LegendPanel box = legend;
        if (box != null)
            box.paint(g, ref, cross, timeAxis.getFirst(), timeAxis.getLast());
    }

    private void drawGrid(Graphics g, DoubleSlice points, boolean vertical, int w, int h) {
        synchronized (points.getSource()) {
            for (int i = 0; i < points.size(); i++) {
                double v = points.get(i);
                if (Double.isNaN(v))
                    continue;
                if (vertical) {
                    int x = axisMapper.toPixelX(v);
                    g.drawLine(x, 0, x, h);
                } else {
                    int y = axisMapper.toPixelY(v);
                    g.drawLine(0, y, w, y);
                }
            }
        }
    }

    private void drawCurve(Graphics g, InterpolatedCurve curve) {
        Color color = curve.getSeries().getStyle().getColor();
        g.setColor(color);
        ObjectListView points = curve.getCurve();
        int prevX = 0, prevY = 0;
        boolean hasPrev = false;
        for (int i = 0; i < points.size(); i++) {
            PayoffPoint p = (PayoffPoint) points.get(i);
            if (Double.isNaN(p.getY()) || Double.isInfinite(p.getY())) {
                hasPrev = false;
                continue;
            }
            int x = axisMapper.toPixelX(p.getX());
            int y = axisMapper.toPixelY(p.getY());
            if (hasPrev)
                g.drawLine(prevX, prevY, x, y);
            prevX = x;
            prevY = y;
            hasPrev = true;
        }
    }
}
