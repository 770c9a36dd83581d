/*
 * Lays out and paints a pie or donut chart from a list of ColorRule slices, and tracks which slice
 * is selected. setModel, refresh and updateData load or change slice values. They then recompute
 * the signed and absolute totals, recompute each slice's arc angles and tell ChartDataListeners to
 * refresh. paint sizes the circles from the component size, lays the angles out again for the new
 * radius, then draws slices, labels, separator gaps, the donut hole and the highlighted slice in
 * that order. Mouse methods map a point to a slice for tooltips and for hover or click selection,
 * notifying listeners when the selection changes or is cleared; slices read their fraction back
 * through getValue.
 */
package CVS.ComponentsV2.chart;

import CVS.LifecycleObject;
import CVS.accountsummary.model.BalanceRule;
import CVS.accountsummary.model.SortOrder2;
import CVS.chart.view.ChartType;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.order.FeedSource;
import CVS.orderentry2.AccountDataProvider;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.CurrencyConverter;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.ComponentsV2.display.RenderingHintsCache;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Map;

public class PieChart2 extends LifecycleObject implements ValueProvider {

    /**
     * Static, so every PieChart2 instance shares it; computeBorderWidth, called on each paint,
     * overwrites it with 5% of the smaller side of the size being painted.
     */
    private static double borderWidth = 0;

    /**
     * Fill for the whole circle when every visible slice is zero, unless drawBackground derives a
     * tint from the background.
     */
    private static final Color emptyColor = Color.LIGHT_GRAY;
    /**
     * Round-capped 1.4-wide stroke for the background-colored separator lines drawn between
     * slices.
     */
    private BasicStroke arcStroke;
    /**
     * Every slice from the model, in model order; release releases these ColorRule objects.
     */
    private ObjectList slices;
    /**
     * Subset of slices that currently hold a value; layout, totals, drawing and hit testing use
     * only this list.
     */
    private ObjectList visibleSlices;
    private SortOrder2 labelFormat;
    private ArcDirection direction;
    private ChartType sliceType;
    private ChartType chartType;
    /**
     * Degrees in the Arc2D convention (counterclockwise from 3 o'clock), so the initial 90 puts
     * the first slice edge at 12 o'clock.
     */
    private double startAngle;
    /**
     * Scratch path rebuilt by updateConnector for each slice just before it is drawn.
     */
    private GeneralPath connectorPath;
    /**
     * Set on each paint; zero until then, which makes computeAngleFactor return 0.
     */
    private double outerRadius;
    private Point2D center;
    private Ellipse2D innerCircle;
    private Ellipse2D outerCircle;
    private double innerRadius;
    /**
     * Single Point reused and returned by getCenterPoint, so callers receive the same mutable
     * object each time.
     */
    Point centerPoint;
    /**
     * Last slice passed to setSelectedSlice; used only to detect reselecting the same slice, while
     * getHighlightedSlice reads the slices' own selected flags.
     */
    private ColorRule selectedSlice;

    private ObjectList listeners;
    private String title;
    /**
     * Signed net total (additions minus subtractions) in the current currency, shown through
     * getTotalText.
     */
    private Money totalValue;
    /**
     * Sum of absolute slice values; the denominator for slice fractions and arc angles.
     */
    private double total;

    public PieChart2() {
        super();
        // Donut is the default; setSliceType also sets chartType, which paint and the mouse code
        // read.
        setSliceType(ChartType.DONUT);
        initialize();
    }

    @Override
    public void release() {
        // Second and later calls return at once, so the clearing below runs only once.
        if (isReleased2()) return;
        super.release();
        if (this.listeners != null) {
            this.listeners.release();
            this.listeners = null;
        }
        this.connectorPath = null;
        this.center = null;
        this.innerCircle = null;
        this.outerCircle = null;
        this.selectedSlice = null;
        this.centerPoint = null;

        // Each slice is released while holding the list's monitor, before the list itself is
        // released.
        if (!this.slices.isReleased()) {
            synchronized (this.slices) {
                for (Object o1 : this.slices) {
                    ((ColorRule) o1).release();
                }
                this.slices.release();
            }
        }

        // visibleSlices holds the same slice objects released above, so only the list itself is
        // released here.
        if (!this.visibleSlices.isReleased()) {
            this.visibleSlices.release();
        }

        this.totalValue = null;
        this.arcStroke = null;
    }

    private void initialize() {
        this.listeners = new ObjectList();
        this.startAngle = 90.0D;
        this.direction = ArcDirection.CLOCKWISE;
        this.connectorPath = new GeneralPath();
        this.centerPoint = new Point();
        this.slices = new ObjectList();
        this.visibleSlices = new ObjectList();
        this.innerCircle = new Ellipse2D.Double();
        this.outerCircle = new Ellipse2D.Double();
        this.arcStroke = new BasicStroke(1.4F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        this.totalValue = new Money();
        this.total = 0;
    }

    /**
     * Old slices are released before being replaced. Visibility, the fraction source, totals and
     * angles are then rebuilt in that order, because totals read only visible slices and angles
     * need the totals.
     */
    public void setModel(ObjectList model) {
        for (Object o1 : this.slices) {
            ((ColorRule) o1).release();
        }
        this.slices.clear();
        this.slices.addAll(model.getView());
        rebuildVisible();
        attachSlices();
        // The currency comes from the first slice with a non-null scale; when none has one,
        // setValueSource keeps the previous totals.
        setValueSource(getDataSource());
        layoutSlices();
        fireUpdate();
    }

    /**
     * Visibility is fixed here. updateData builds this list again when a value changes; refresh
     * reuses it.
     */
    private void rebuildVisible() {
        this.visibleSlices.clear();
        for (Object o1 : this.slices) {
            if (!((ColorRule) o1).hasValue()) {
                continue;
            }
            this.visibleSlices.add(o1);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        // Listeners receive the title through showMessage right away.
        notifyTitle(this.title);
    }

    public String getTitle() {
        return title;
    }

    /**
     * Uses the current outerRadius, so before the first paint the angles carry no fixed per-slice
     * padding.
     */
    protected void layoutSlices() {
        applyAngles(this.startAngle);
    }

    public ChartType getChartType() {
        return chartType;
    }

    public ChartType getSliceType() {
        return sliceType;
    }

    /**
     * chartType mirrors sliceType only for PIE and DONUT. Any other type leaves it null, which
     * drawing and hit testing treat like a pie, except that tooltips show only the name.
     */
    public void setSliceType(ChartType sliceType) {
        this.sliceType = sliceType;

        this.chartType = null;
        if (ChartType.PIE.equals(sliceType)) {
            this.chartType = ChartType.PIE;
        } else if (ChartType.DONUT.equals(sliceType)) {
            this.chartType = ChartType.DONUT;
        }
    }

    public SortOrder2 getLabelFormat() {
        return labelFormat;
    }

    public void setLabelFormat(SortOrder2 labelFormat) {
        this.labelFormat = labelFormat;
    }

    /**
     * Covers all slices, including those filtered out of visibleSlices.
     */
    public ObjectListView getLegend() {
        return this.slices.getView();
    }

    public int indexOfSlice(ColorRule slice) {
        return this.slices.indexOf(slice);
    }

    /**
     * Makes this chart the ValueProvider each slice asks, through getValue, for its fraction of
     * the absolute total.
     */
    private void attachSlices() {
        for (Object o1 : this.slices) {
            ((ColorRule) o1).setFractionSource(this);
        }
    }

    public double getTotalValue() {
        return totalValue.getAmount();
    }

    /**
     * Forces a leading minus sign for a negative amount when Money's text lacks one; for example
     * an amount of -40 shown as "40.00" becomes "-40.00".
     */
    public String getTotalText() {
        String s = this.totalValue.toString();
        if (Double.compare(totalValue.getAmount(), 0) < 0) {
            if (!s.startsWith("-")) {
                return "-" + s;
            }
            return s;
        }
        return s;
    }

    /**
     * Each positive, non-neutral slice gets a fixed padding of factor degrees, and the rest of the
     * circle, 360 - factor * count, is shared out by absolute value. That remainder is passed as
     * layoutArcs' angleLength, not as a start angle.
     */
    private void applyAngles(double startAngle) {
        try {
            int nbPositiveSlices = countPositiveSlices();
            double factor = computeAngleFactor();
            double startingAngle = 360 - factor * nbPositiveSlices;
            layoutArcs(startAngle, startingAngle, this.total, factor);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Pie Slices - Set slices angles");
        }
    }

    /**
     * Degrees spanning an arc length of 10 pixels at the outer radius: 1800 / (π·r) degrees times
     * π·r / 180 gives 10. With outerRadius 100 this is about 5.73 degrees.
     */
    private double computeAngleFactor() {
        if (this.outerRadius == 0) {
            return 0.0;
        }
        return (360.0 * 5) / (Math.PI * this.outerRadius);
    }

    /**
     * Example with outerRadius 100 (factor 5.73), three positive slices of 50, 30 and 20, total
     * 100 and angleLength 342.81: extents 177.1, 108.6 and 74.3, summing to 360. Clockwise, the
     * first slice covers 90 down to -87.1 and the next continues below it.
     */
    private void layoutArcs(double startAngle, double angleLength, double totalValue, double factor) {
        for (Object o1 : this.visibleSlices) {
            ColorRule slice = (ColorRule) o1;
            double percent = slice.getAbsoluteValue();
            double length;
            // Neutral and zero slices get only their proportional share, with no padding, matching
            // the test in countPositiveSlices.
            if (!slice.isNeutral() && (Double.compare(percent, 0) > 0)) {
                length = factor + percent * angleLength / totalValue;
            } else {
                length = percent * angleLength / totalValue;
            }
            // Clockwise moves the start back before storing it, so each slice ends where the
            // previous one began; anticlockwise stores the current start and then advances.
            if (this.direction == ArcDirection.CLOCKWISE) {
                startAngle -= length;
                slice.setArcAngles(startAngle, length);
            } else if (this.direction == ArcDirection.ANTICLOCKWISE) {
                slice.setArcAngles(startAngle, length);
                startAngle += length;
            }
        }
    }

    /**
     * Must use the same test as layoutArcs, or the padded extents would no longer sum to 360.
     */
    private int countPositiveSlices() {
        int nb = 0;
        for (Object o1 : this.visibleSlices) {
            ColorRule slice = (ColorRule) o1;
            if ((Double.compare(slice.getAbsoluteValue(), 0) > 0) && !slice.isNeutral()) {
                nb++;
            }
        }
        return nb;
    }

    /**
     * Checks signed values; true for an empty visible list, so paint then fills the plain empty
     * circle instead of slices.
     */
    private boolean isAllZero() {
        for (Object o1 : this.visibleSlices) {
            ColorRule slice = (ColorRule) o1;
            if (slice.getValue() != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Middle of the given size; a null size puts the center at the origin.
     */
    private Point2D computeCenter(Dimension size) {
        if (size == null) {
            return new Point2D.Double(0.0D, 0.0D);
        }

        float cx = size.width / 2.0F;
        float cy = size.height / 2.0F;
        return new Point2D.Double(cx, cy);
    }

    /**
     * Returns a diameter: the smaller side minus a border of 5% on each side. For 200x300 the
     * center is (100,150), the border 10 and the result 180. Comparing the center's coordinates is
     * the same as comparing width with height.
     */
    private double computeRadius(Point2D center, Dimension size) {
        if ((center == null) || (size == null)) {
            return 0.0D;
        }

        computeBorderWidth(center, size);
        double radius;
        double margin = 2.0D * borderWidth;
        if (center.getX() < center.getY()) {
            radius = size.width - margin;
        } else {
            radius = size.height - margin;
        }

        return radius;
    }

    /**
     * Writes the shared static borderWidth, read later for the highlight band and separator radii.
     */
    private void computeBorderWidth(Point2D center, Dimension size) {
        int length;
        if (center.getX() < center.getY()) {
            length = size.width;
        } else {
            length = size.height;
        }
        borderWidth = length * 0.05D;
    }

    /**
     * Geometry and angles are recomputed on every paint because the padding factor depends on the
     * new outer radius; the caller's stroke is saved and restored since separators change it.
     */
    public void paint(Graphics2D g2d, Dimension size, Color bg) {
        initGeometry(size);
        layoutSlices();

        try {
            Stroke stroke = g2d.getStroke();

            // When every visible slice is zero only the empty circle is drawn, with no slices,
            // labels or separators.
            if (isAllZero()) {
                drawBackground(g2d, bg);
            } else {
                drawArcs(g2d, this.arcStroke, bg);
            }

            // The donut hole and the selected slice are drawn last so they lie over the slices.
            if (this.chartType == ChartType.DONUT) {
                drawDonutRing(g2d, this.arcStroke, bg);
            }
            g2d.setStroke(stroke);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Pie Slices - Draw chart");
        }
    }

    /**
     * The hole is filled with bg, then the highlighted slice is redrawn as a full wedge over its
     * neighbours with its contrast band, so the hole has to be filled again afterwards.
     */
    private void drawDonutRing(Graphics2D g2d, BasicStroke stroke, Color bg) {
        try {
            g2d.setColor(bg);
            g2d.fill(this.innerCircle);

            ColorRule sliceId = getHighlightedSlice();

            if (sliceId != null) {
                drawSlice(sliceId, g2d, stroke, bg);
                g2d.setColor(bg);
                g2d.fill(this.innerCircle);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Pie Slices - Draw chart");
        }
    }

    /**
     * For 200x300: diameter 180, outerRadius 90, innerRadius 63, outer frame (10, 60, 180, 180)
     * and inner frame (37, 87, 126, 126). The inner circle is also built for pie charts, where it
     * only positions labels and the center component.
     */
    private void initGeometry(Dimension size) {
        try {
            this.center = computeCenter(size);

            double radius = computeRadius(this.center, size);

            // Rounded radius; the outer frame still uses the unrounded diameter.
            this.outerRadius = Math.round(radius / 2.0D);
            this.innerRadius = (this.outerRadius * 0.7D);

            this.outerCircle.setFrame(this.center.getX() - this.outerRadius, this.center.getY() - this.outerRadius, radius, radius);

            this.innerCircle.setFrame(this.center.getX() - this.innerRadius, this.center.getY() - this.innerRadius, 2.0D * this.innerRadius, 2.0D * this.innerRadius);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Pie Slices - Init parameters");
        }
    }

    /**
     * In donut mode the selected slice gets no band here; drawDonutRing adds it after all slices.
     * In pie mode the selected slice's contrast band, an arc from arcWithRadius half a border
     * wider, is filled first and its normal arc over it, leaving a ring.
     */
    private void drawArcs(Graphics2D g2d, BasicStroke stroke, Color bg) {
        try {
            boolean hasHighlight = hasHighlight();

            for (int i = 0; i < this.visibleSlices.size(); i++) {
                ColorRule sliceId = (ColorRule) this.visibleSlices.get(i);

                g2d.setColor(sliceId.getColor());

                Arc2D arc = sliceId.arcAt(this.center, this.outerRadius);

                if (hasHighlight) {
                    if (this.chartType == ChartType.DONUT) {
                        arc = sliceId.arcAt(this.center, this.outerRadius);
                    } else {
                        if (sliceId.isSelected()) {
                            Arc2D outerArc = sliceId.arcWithRadius(this.outerRadius + borderWidth / 2.0D);

                            arc = sliceId.arcAt(this.center, this.outerRadius);
                            g2d.setColor(sliceId.getContrastColor());
                            g2d.fill(outerArc);
                        }
                    }
                }
                // A null arc from arcAt skips the fill and label, but the separator is still
                // attempted.
                if (arc != null) {
                    g2d.setColor(sliceId.getColor());
                    g2d.fill(arc);
                    drawLabel(g2d, sliceId.getName(), arc);
                }

                drawSeparator(sliceId, g2d, stroke, bg);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Pie Slices - Draw arcs");
        }
    }

    /**
     * Places a square midway across the ring at the slice's middle angle and draws the text only
     * if the slice's arc contains the whole square, so narrow slices stay unlabeled. With outer 90
     * and inner 63, half the ring width is 13, and the side 13·√2 is truncated to 18 and reduced
     * to 17.
     */
    private void drawLabel(Graphics2D g2d, String txt, Arc2D arc) {
        g2d.setColor(Color.WHITE);

        // Arc2D angles are in degrees; they are converted to radians for Math.cos and Math.sin.
        double midAngle = (arc.getAngleStart() + arc.getAngleExtent() / 2.0D) * Math.PI / 180.0D;

        double xOuter = this.outerRadius * Math.cos(midAngle);
        double yOuter = this.outerRadius * Math.sin(midAngle);

        double xInner = this.innerRadius * Math.cos(midAngle);
        double yinner = this.innerRadius * Math.sin(midAngle);

        int cxLabel = (int) ((xOuter + this.center.getX() + xInner + this.center.getX()) / 2.0D);

        // Sine is subtracted because screen y grows downward while Arc2D angles run
        // counterclockwise.
        int cyLabel = (int) ((this.center.getY() - yOuter + this.center.getY() - yinner) / 2.0D);

        int halfOuterRadius = (int) ((this.outerRadius - this.innerRadius) / 2.0D);

        int bounds = (int) (halfOuterRadius * Math.sqrt(2.0D));

        bounds--;

        int halfSize = bounds / 2;

        Rectangle2D.Double centerRect = new Rectangle2D.Double(cxLabel - halfSize, cyLabel - halfSize, bounds, bounds);

        if (!arc.contains(centerRect)) {
            return;
        }

        drawCenteredText(g2d, centerRect, txt);
    }

    /**
     * Offsets by the string bounds' x and y, where y is the negative ascent, so the baseline lands
     * where the text box is centered in rect. Desktop rendering hints are applied only around the
     * drawString call, then the previous hints are restored.
     */
    private void drawCenteredText(Graphics2D g2d, Rectangle2D rect, String txt) {
        FontRenderContext frc = new FontRenderContext(null, true, true);

        Rectangle2D strBounds = g2d.getFont().getStringBounds(txt, frc);

        int strLabelW = (int) Math.round(strBounds.getWidth());
        int strLabelH = (int) Math.round(strBounds.getHeight());
        int loffset = (int) Math.round(strBounds.getX());
        int toffset = (int) Math.round(strBounds.getY());

        int dx = (int) (rect.getWidth() / 2.0D - strLabelW / 2 - loffset);
        int dy = (int) (rect.getHeight() / 2.0D - strLabelH / 2 - toffset);

        int strX = (int) (rect.getX() + dx);
        int strY = (int) (rect.getY() + dy);

        RenderingHintsCache cache = RenderingHintsCache.getInstance();
        Map oldHints = cache.getHints(g2d);
        cache.setHints(g2d, cache.getDesktopHints());
        g2d.drawString(txt, strX, strY);
        cache.setHints(g2d, oldHints);
    }

    /**
     * Draws one slice over the chart in the highlighted style: contrast band, slice fill, label
     * and separator.
     */
    private void drawSlice(ColorRule sliceId, Graphics2D g2d, BasicStroke stroke, Color bg) {
        try {
            Arc2D arc = sliceId.arcAt(this.center, this.outerRadius);

            if (arc == null) {
                return;
            }

            drawHighlight(sliceId, g2d);

            g2d.setColor(sliceId.getColor());
            g2d.fill(arc);

            drawLabel(g2d, sliceId.getName(), arc);

            drawSeparator(sliceId, g2d, stroke, bg);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Pie Slices - Draw single arc");
        }
    }

    /**
     * Uses a color that ColorUtil.adjustColor derives from bg when isUsable accepts bg against
     * light gray and bg is not white; otherwise plain light gray.
     */
    private void drawBackground(Graphics2D g2d, Color bg) {
        if ((ColorUtil.isUsable(bg, emptyColor)) && (!isBackground(bg))) {
            g2d.setColor(ColorUtil.adjustColor(bg, emptyColor, true));
        } else {
            g2d.setColor(emptyColor);
        }
        g2d.fill(this.outerCircle);
    }

    private boolean isBackground(Color color) {
        return ColorUtil.isSameColor(color, Color.WHITE);
    }

    private void drawHighlight(ColorRule sliceId, Graphics2D g2d) {
        Arc2D arc = sliceId.arcWithRadius(this.outerRadius + borderWidth / 2.0D);
        g2d.setColor(sliceId.getContrastColor());
        g2d.fill(arc);
    }

    /**
     * Two radii from the arc's start and end points to the chart center; moveTo between them keeps
     * them as separate lines, and reset drops the previous slice's lines.
     */
    private void updateConnector(Arc2D arc, Point2D chartCenter) {
        if (arc == null) {
            return;
        }

        try {
            Point2D strPoint = arc.getStartPoint();
            Point2D endPoint = arc.getEndPoint();

            connectorPath.reset();
            connectorPath.moveTo(strPoint.getX(), strPoint.getY());
            connectorPath.lineTo(chartCenter.getX(), chartCenter.getY());
            connectorPath.moveTo(endPoint.getX(), endPoint.getY());
            connectorPath.lineTo(chartCenter.getX(), chartCenter.getY());
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Pie Slices - Update arc path");
        }
    }

    /**
     * The arc is taken a full border beyond the outer radius, so the background-colored lines also
     * cut through a highlight band, which reaches only half a border out.
     */
    private void drawSeparator(ColorRule sliceId, Graphics2D g2d, BasicStroke stroke, Color bg) {
        try {
            Arc2D separatorArc = sliceId.arcAt(this.center, this.outerRadius + borderWidth);

            updateConnector(separatorArc, this.center);

            g2d.setColor(bg);
            g2d.setStroke(stroke);

            g2d.draw(this.connectorPath);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Pie Slices - Draw space between slices");
        }
    }

    /**
     * Pie tooltips show the formatted value and name; donut and untyped charts show only the name.
     * Null when no slice is under the point or on error.
     */
    public String getTooltipText(MouseEvent e) {
        try {
            ColorRule sliceId = findSlice(e);

            if (sliceId == null) return null;

            StringBuffer sb = new StringBuffer();
            if (this.chartType == ChartType.PIE) {
                sb.append(sliceId.getFormattedValue()).append(" ").append(sliceId.getName());
            } else {
                sb.append(sliceId.getName());
            }

            return sb.toString();
        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass());
        }
        return null;
    }

    /**
     * Returns the first visible slice whose shape contains the point, or null in the donut hole or
     * outside every slice.
     */
    ColorRule findSlice(MouseEvent e) {
        try {
            Point eventPoint = e.getPoint();

            if ((this.chartType == ChartType.DONUT) && (this.innerCircle.contains(eventPoint))) {
                return null;
            }

            for (Object o1 : this.visibleSlices) {
                ColorRule sliceId = (ColorRule) o1;

                if (sliceId.contains(eventPoint)) {
                    return sliceId;
                }
            }
        } catch (Throwable e1) {
            ErrorReporter.report(e1, getClass(), "Pie Slices - Get slice id");
        }

        return null;
    }


    /**
     * Top-left corner of the square inscribed in the inner circle, whose side is innerRadius·√2,
     * for placing a component in the middle. With center (100,150) and innerRadius 63 the side is
     * 89 and half of it 44, giving (56,106). Null before the first paint and after release.
     */
    public Point getCenterPoint() {
        try {
            if (this.center == null) {
                return null;
            }

            double radius = this.innerRadius * Math.sqrt(2.0D);
            int bounds = (int) radius;
            int halfSize = bounds / 2;

            int strX = (int) Math.round(this.center.getX() - halfSize);
            int strY = (int) Math.round(this.center.getY() - halfSize);

            this.centerPoint.setLocation(strX, strY);
            return this.centerPoint;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Pie Slices - Get center component point");
        }

        return null;
    }

    /**
     * Same inscribed-square side less 2 pixels: 87 for innerRadius 63, and -2 before the first
     * paint.
     */
    public int getLabelSize() {
        double radius = this.innerRadius * Math.sqrt(2.0D);
        int bounds = (int) radius;

        bounds -= 2;

        return bounds;
    }

    /**
     * Fraction of the absolute total; for example 30 of 100 gives 0.3. A NaN, zero or negative
     * total yields 0.
     */
    @Override
    public double getValue(ColorRule slice) {
        try {
            if (Double.isNaN(this.total) || (Double.compare(this.total, 0) <= 0)) {
                return 0.0D;
            }
            return slice.getAbsoluteValue() / this.total;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Pie Slices - Get percentage of the slice");
        }
        return 0.0D;
    }

    /**
     * Reads the slices' own selected flags across all slices, not the selectedSlice field.
     */
    public ColorRule getHighlightedSlice() {
        for (Object o1 : this.slices) {
            ColorRule slice = (ColorRule) o1;
            if (slice.isSelected()) return slice;
        }
        return null;
    }

    /**
     * True inside the outer circle, except inside the hole of a donut.
     */
    private boolean isOverPie(MouseEvent e) {
        Point eventPoint = e.getPoint();

        if (this.outerCircle.contains(eventPoint)) {
            if ((this.chartType == ChartType.DONUT) &&
                (this.innerCircle.contains(eventPoint))) {
                return false;
            }
            return true;
        }
        return false;
    }

    public boolean hasHighlight() {
        return getHighlightedSlice() != null;
    }

    private boolean updateSelectionAt(MouseEvent e) {
        if (!isOverPie(e)) {
            return setSelectedSlice(null);
        } else {
            return setSelectedSlice(findSlice(e));
        }
    }

    /**
     * Returns true when the selection was cleared or moved to a different slice, and false when
     * the slice is already selected. A null or valueless slice always clears and notifies
     * listeners with null, even if nothing was selected. The previous slice is unflagged before
     * the new one is flagged, then listeners are told.
     */
    public boolean setSelectedSlice(ColorRule slice) {
        boolean discard = false;
        if ((slice == null) || (!slice.hasValue())) {
            clearSelection();
            discard = true;
        } else if (!slice.equals(this.selectedSlice)) {
            if (this.selectedSlice != null) {
                this.selectedSlice.setSelected(false);
            }
            slice.setSelected(true);
            notifySelection(slice);
            this.selectedSlice = slice;
            discard = true;
        }
        return discard;
    }

    /**
     * Ignored while inactive; otherwise selects the slice under the pointer, or clears the
     * selection when the pointer is off the pie.
     */
    protected boolean hoverSelect(MouseEvent e, boolean active) {
        if (active == false) return false;
        return updateSelectionAt(e);
    }

    /**
     * Always reports a change, even when nothing was selected.
     */
    protected boolean resetSelection() {
        clearSelection();
        return true;
    }

    /**
     * Same behavior as hoverSelect.
     */
    protected boolean clickSelect(MouseEvent e, boolean active) {
        if (active == false) return false;
        return updateSelectionAt(e);
    }

    public void clearSelection() {
        for (Object o1 : this.slices) {
            ((ColorRule) o1).setSelected(false);
        }
        this.selectedSlice = null;
        notifySelection(null);
    }

    /**
     * Lets each slice update itself, then recomputes totals and angles and notifies listeners.
     */
    public void refresh() {
        for (Object o1 : this.slices) {
            ((ColorRule) o1).update();
        }
        setValueSource(getDataSource());
        layoutSlices();
        fireUpdate();
    }

    /**
     * First non-null scale in slice order; null when no slice has one.
     */
    private CurrencyCode getDataSource() {
        for (Object o1 : this.slices) {
            ColorRule slice = (ColorRule) o1;
            CurrencyCode code = slice.getScale();
            if (code != null) {
                return code;
            }
        }
        return null;
    }

    public void addListener(ChartDataListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(ChartDataListener listener) {
        // After release the listener list is gone, so removal is skipped.
        if (isReleased2()) {
            return;
        }
        this.listeners.removeIdentity(listener);
    }

    /**
     * Asks each listener to refresh; called after every recomputation of totals and angles.
     */
    protected void fireUpdate() {
        for (Object o1 : this.listeners) {
            ((ChartDataListener) o1).refresh();
        }
    }

    private void notifySelection(ColorRule slice) {
        for (Object o1 : this.listeners) {
            ((ChartDataListener) o1).showSlice(slice);
        }
    }

    private void notifyTitle(String title) {
        for (Object o1 : this.listeners) {
            ((ChartDataListener) o1).showMessage(title);
        }
    }

    /**
     * For each slice, fetches the amount for the account's feed source and the slice's category. A
     * missing amount counts as zero in currencyCode. Visibility, totals and angles are rebuilt,
     * and listeners notified, only when some slice reports a change.
     */
    public void updateData(AccountDescription acctDesc, CurrencyCode currencyCode, AccountDataProvider dataProvider, boolean coParticipant) {
        if (isReleased2()) {
            return;
        }

        try {
            boolean dirty = false;

            for (int i = 0; i < this.slices.size(); i++) {
                ColorRule slice = (ColorRule) this.slices.get(i);

                FeedSource provider = acctDesc.getProvider();

                Money value = dataProvider.getAmount(provider, slice.getCategory(), coParticipant);

                // Conversion is skipped when currencyCode is null; currencies are compared by
                // reference.
                if ((value != null) && (currencyCode != null) && (value.getCurrency() != currencyCode)) {

                    value = CurrencyConverter.convert(acctDesc.getDescriptor(), value, currencyCode);
                }

                if (value != null) {
                    if (slice.update(value, provider)) dirty = true;
                } else {
                    if (slice.update(new Money(currencyCode, 0.0D), provider)) dirty = true;
                }
            }

            // With a null currencyCode, setValueSource leaves the totals as they were, while
            // visibility and angles are still rebuilt.
            if (dirty) {
                rebuildVisible();
                setValueSource(currencyCode);
                layoutSlices();
                fireUpdate();
            }
        } catch (Exception e) {
            ErrorReporter.report(e, getClass());
        }
    }

    /**
     * Keeps two totals: the signed net in totalValue and the absolute sum in total. For visible
     * slices 50 ADDITION, 30 SUBTRACTION and 20 ADDITION with absolute values 50, 30 and 20, the
     * net is 40 and the absolute total 100.
     */
    protected void setValueSource(CurrencyCode currency) {
        if ((this.totalValue == null) || (currency == null)) {
            return;
        }

        this.totalValue.setCurrency(currency);

        double total = computeTotal();
        this.totalValue.setAmount(total);
        this.total = computeAbsoluteTotal();
    }

    private double computeTotal() {
        double total = 0.0D;
        try {
            for (Object o1 : this.visibleSlices) {
                ColorRule slice = (ColorRule) o1;
                double sliceValue = slice.getValue();

                if (Double.isNaN(sliceValue)) {
                    continue;
                }

                // Slices with any other sentiment are left out of the net total but still count in
                // the absolute total.
                if (slice.getSentiment() == BalanceRule.ADDITION) {
                    total += sliceValue;
                } else if (slice.getSentiment() == BalanceRule.SUBTRACTION) {
                    total -= sliceValue;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Pie Slices - Total value");
        }

        return total;
    }

    private double computeAbsoluteTotal() {
        double total = 0.0D;
        try {
            for (Object o1 : this.visibleSlices) {
                ColorRule slice = (ColorRule) o1;
                double sliceValue = slice.getAbsoluteValue();
                // NaN values are skipped, so one NaN slice does not make the whole total NaN.
                if (!Double.isNaN(sliceValue)) total += sliceValue;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Pie Slices - Total absolute value");
        }
        return total;
    }
}
