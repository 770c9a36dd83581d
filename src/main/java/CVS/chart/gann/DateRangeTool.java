/*
 * Measures a span of bars between two draggable points. It draws a vertical line at each point, a
 * horizontal arrow between them at mid-height, and a text box with the bar count, the formatted
 * time range and, optionally, volume. The points' x positions and the "Start Bar" and "Stop Bar"
 * properties mirror each other: updateBounds and dragPrimitive write the properties from the
 * points, and onPropertyChanged moves the points when a property is edited. The syncingBars flag
 * keeps those two directions from feeding back into each other. Line, fill and text settings are
 * forwarded from the tool's own properties to the matching child primitives.
 */
package CVS.chart.gann;

import CVS.util.ColorUtil;
import CVS.util.StringBuilderPool;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.chart.AbstractChart;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.charts.primitives.CoordinatesOffset;
import CVS.chart.settings.BarSettingsTab;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.chart.drawing.ChartElement;
import CVS.chart.drawing.LineShape;
import CVS.chart.drawing.PathLine;
import CVS.chart.drawing.ProximityLine;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.drawing.TextBox;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Objects;

public class DateRangeTool extends RangeTool {

    // Set while the bar properties are written from the point positions,
    // so the resulting property events do not move the points back.
    private boolean syncingBars = false;

    public DateRangeTool(String name, ChartContainer root) {
        super(name, root);
    }

    @Override
    protected void createPrimitives() {
        // The parent's primitives are built first. The names given here are the keys that
        // getPrimitive later looks up, so renaming one breaks updatePointLayout, connectPoints and
        // onPropertyChanged.
        super.createPrimitives();

        LineShape first = new LineShape(this, "Left Line", getStickMode(),
                getValueMode());
        addPrimitive(first);
        addOrderedPrimitive(first);

        LineShape second = new LineShape(this, "Right Line", getStickMode(),
                getValueMode());
        addPrimitive(second);
        addOrderedPrimitive(second);

        ProximityLine profile = new ProximityLine(this, "Arrow", getStickMode(),
                getValueMode());
        addPrimitive(profile);
        addOrderedPrimitive(profile);
    }

    @Override
    public void updateBounds(Graphics gr) {
        SensitivePoint first = getPoint("Start Point");

        SensitivePoint second = getPoint("Stop Point");

        // When the drawing moves with the chart, the bar properties are first set from each
        // point's ratio-adjusted x, rounded to the nearest bar; for example, an adjusted x of 41.6
        // stores 42.
        if (getPositioningSettings().isMoveWithChart()) {
            double a = toRatioX(first.getX(), first.getXRatio());
            double b = toRatioX(second.getX(), second.getXRatio());
            syncingBars = true;
            setStartBar((int) Math.round(a));
            setStopBar((int) Math.round(b));
            syncingBars = false;
        }

        // The bar properties are then written from the raw point x, truncated toward zero. The
        // layout is rebuilt before the parent computes bounds from it.
        int begin = (int) first.getX();
        int end = (int) second.getX();
        syncingBars = true;
        setStartBar(begin);
        setStopBar(end);
        syncingBars = false;
        updatePointLayout();
        super.updateBounds(gr);
    }

    @Override
    public void updatePointLayout() {
        SensitivePoint startPoint = getPoint("Start Point");

        SensitivePoint stopPoint = getPoint("Stop Point");

        LineShape leftLine = (LineShape) getPrimitive("Left Line");
        LineShape middleLine = (LineShape) getPrimitive("Right Line");
        PathLine arrow = (PathLine) getPrimitive("Arrow");

        // The left line is vertical at the start point's x and runs from the start point's y to
        // the stop point's y. The right line below does the same at the stop point's x, so both
        // lines always cover the same vertical range.
        leftLine.setStartX(toRatioX(startPoint.getX(),
                startPoint.getXRatio()));
        leftLine.setStartY(toRatioY(startPoint.getY(),
                startPoint.getYRatio()));
        leftLine.setEndX(toRatioX(startPoint.getX(),
                startPoint.getXRatio()));
        leftLine.setEndY(toRatioY(stopPoint.getY(),
                stopPoint.getYRatio()));

        middleLine.setStartX(toRatioX(stopPoint.getX(),
                stopPoint.getXRatio()));
        middleLine.setStartY(toRatioY(startPoint.getY(),
                startPoint.getYRatio()));
        middleLine.setEndX(toRatioX(stopPoint.getX(),
                stopPoint.getXRatio()));
        middleLine.setEndY(toRatioY(stopPoint.getY(),
                stopPoint.getYRatio()));

        // The arrow runs horizontally between the two x positions at the middle of that range; for
        // example, y values 30 and 10 give yMin 10, yMax 30 and yMid 20, whichever point is
        // higher.
        double y1 = toRatioY(startPoint.getY(), startPoint.getYRatio());
        double y2 = toRatioY(stopPoint.getY(), stopPoint.getYRatio());
        double yMax = y1 > y2 ? y1 : y2;
        double yMin = y1 < y2 ? y1 : y2;
        double yMid = yMin + (yMax - yMin) / 2;

        arrow.setStartX(toRatioX(startPoint.getX(), startPoint.getXRatio()));
        arrow.setStartY(yMid);
        arrow.setEndX(toRatioX(stopPoint.getX(), stopPoint.getXRatio()));
        arrow.setEndY(yMid);

        // Both text refreshes and the background area depend on the coordinates just set, so they
        // must run after the primitives are placed.
        updateInformationText();
        updateInfoText();

        updateBackgroundArea();
    }

    private void updateInformationText() {
        // The builder is borrowed from a shared pool and is recycled on both exit paths, including
        // the early return when no chart is attached.
        StringBuilder text = StringBuilderPool.borrow();

        SensitivePoint xStart = getPoint("Start Point");

        SensitivePoint xStop = getPoint("Stop Point");

        // Bar indexes are the ratio-adjusted x positions truncated to int, then ordered so the
        // count is non-negative whichever point lies to the left.
        int bar1 = (int) toRatioX(xStart.getX(), xStart.getXRatio());
        int bar2 = (int) toRatioX(xStop.getX(), xStop.getXRatio());
        int max = bar1 > bar2 ? bar1 : bar2;
        int min = bar1 < bar2 ? bar1 : bar2;

        Coordinates scale = getScale();

        CoordinatesOffset offset = scale.getCoordinatesOffset();
        AbstractChart chart = offset == null ? null : offset.getChart();
        if (chart == null) {
            StringBuilderPool.recycle(text);
            return;
        }

        // The upper limit for a lookup is the last bar index plus the pending point count minus
        // one; for example, 100 bars and 3 pending points give 99 + 2 = 101.
        int latestBar = chart.getStartTime().size() - 1;
        int lastIndex = chart.getStartTime().getStyle().getPendingPoints().size() - 1;

        // The bar count is appended before clamping, so it reflects the full span even when part
        // of it lies beyond the loaded data.
        text.append(Messages.getMessage("Charts", "id_bars")).append(": ").append(String.valueOf(max - min));

        // Both ends are clamped to that limit before getDataAt is called, so no lookup uses an
        // index greater than it.
        if (max > latestBar + lastIndex) {
            max = latestBar + lastIndex;
        }
        if (min > latestBar + lastIndex) {
            min = latestBar + lastIndex;
        }

        String date = formatTimeRange(getDataAt(max), getDataAt(min));

        // A null date range or volume text is simply left out, so the box can show the bar count
        // alone.
        if (!Objects.isNull(date)) {
            text.append("\n");
            text.append(date);
        }

        // Show Volume is read as a Boolean; visitProperties registers it with a default of true.
        if ((Boolean) getProperties()
                .getProperty("Show Volume").getValue()) {
            String volumeText = buildVolumeLabel(min, max);

            if (!Objects.isNull(volumeText)) {
                text.append("\n");
                text.append(volumeText);
            }
        }

        // The text is copied out before the builder goes back to the pool, so the pooled builder
        // is not used afterwards.
        String result = text.toString();
        StringBuilderPool.recycle(text);

        ((TextBox) getPrimitive("Information Text")).setText(result);
    }

    @Override
    protected void applyColor(PropertyContainer pcontainer, Color color) {
        // The line color is white for a bright input color and an adjusted blue otherwise. Only
        // the container's Line Color property is changed.
        Color applied = Color.WHITE;

        if (!ColorUtil.isBright(color)) {
            applied = ColorUtil.chooseAdjustedColor(Color.BLUE);
        }

        pcontainer.getProperty("Line Color").setValue(applied);
    }

    @Override
    public PrimitivePropertiesDialog createEditor() {
        PrimitivePropertiesDialog dialog = new BarSettingsTab(
                Messages.getMessage("Properties", "id_date_range_properties"), getProperties());
        return dialog;
    }

    @Override
    protected void visitProperties(PropertyVisitor visitor) {
        super.visitProperties(visitor);

        PropertyFactory factory = PropertyFactory.getInstance();

        // Start Bar and Stop Bar are integers from 0 to Integer.MAX_VALUE, with a default of 0,
        // and each reports changes through the shared property handler.
        Property startBar = factory.intProperty("Start Bar", 0, 0, Integer.MAX_VALUE);
        startBar.addChangeListener(getPropertyHandler());

        visitor.visit(startBar);

        Property stopBar = factory.intProperty("Stop Bar", 0, 0, Integer.MAX_VALUE);
        stopBar.addChangeListener(getPropertyHandler());

        visitor.visit(stopBar);

        // The line settings shown to the user are copies of the left line's properties;
        // onPropertyChanged pushes edits to all three line primitives.
        copyPropertiesFrom(visitor, getPrimitive("Left Line").getProperties());

        Property showVolume = factory.boolProperty("Show Volume", true);
        showVolume.addChangeListener(getPropertyHandler());

        visitor.visit(showVolume);
    }

    @Override
    protected void onPropertyChanged(Property property) {
        String id = property.getName();

        // A bar edit moves the matching point and invalidates bounds, unless the change came from
        // this class writing the bars itself while syncingBars is set.
        if ("Start Bar".equals(id) && !syncingBars) {
            int index = (Integer) property.getValue();
            getPoint("Start Point").setX(index);
            invalidateBounds();
        } else
            if ("Stop Bar".equals(id) && !syncingBars) {
                int index = (Integer) property.getValue();
                getPoint("Stop Point").setX(index);
                invalidateBounds();
            } else
                if ("Line Color".equals(id) || "Line Style".equals(id)
                        || "Line Weight".equals(id)) {
                    getPrimitive("Right Line")
                            .getProperties().setProperty(id, property);
                    getPrimitive("Left Line")
                            .getProperties().setProperty(id, property);
                    getPrimitive("Arrow")
                            .getProperties().setProperty(id, property);
                } else
                    if ("Fill Background".equals(id) || "Fill Color".equals(id) ||
                            "Background Transparency".equals(id)) {
                        getPrimitive("Background Area")
                                .getProperties().setProperty(property.getName(), property);
                    } else
                        if ("Text Color".equals(id) || "Font Size".equals(id) ||
                                "Font Bold".equals(id)) {
                            getPrimitive("Information Text")
                                    .getProperties().setProperty(property.getName(), property);
                        } else
                            if ("Text Background Color".equals(id)) {
                                getPrimitive("Information Text")
                                        .getProperties().setProperty("Fill Color", property);
                            } else {
                                // Toggling volume needs only the text rebuilt, not a new layout.
                                if ("Show Volume".equals(id)) {
                                    updateInformationText();
                                    updateInfoText();
                                } else {
                                    super.onPropertyChanged(property);
                                }
                            }
    }

    @Override
    protected void connectPoints(SensitivePoint startPoint, SensitivePoint stopPoint) {
        // The points are recovered from the lines: the start point from the left line's start,
        // which carries the start point's y, and the stop point from the right line's end, which
        // carries the stop point's y.
        LineShape line = (LineShape) getPrimitive("Left Line");

        startPoint.setX(line.getStartX());
        startPoint.setY(line.getStartY());

        line = (LineShape) getPrimitive("Right Line");

        stopPoint.setX(line.getEndX());
        stopPoint.setY(line.getEndY());
    }

    @Override
    protected void beginPrimitiveDrag(ChartElement child, int x, int y) {
        Coordinates transform = getScale();

        // The anchor x is rounded to a whole bar in stick-mode units and the anchor y is kept as a
        // percent, matching how dragPrimitive measures each later move.
        anchorValue = Math.round(transform
                .toScaledValue(getStickMode(), x));
        anchorPosition = transform
                .toPercent(getValueMode(), y);
    }

    @Override
    protected void dragPrimitive(ChartElement child, int x, int y) {
        Coordinates transform = getScale();

        double stickTo = Math.round(transform.toScaledValue(getStickMode(), x));
        double valueTo = transform.toPercent(getValueMode(), y);

        // Offsets are taken against the previous anchor, and the anchors are reset at the end, so
        // each call applies only the movement since the last one.
        double ox = stickTo - anchorValue;
        double oy = valueTo - anchorPosition;

        moveBy(ox, oy);

        syncingBars = true;
        // getStartBarPosition adds the bar offset and it is subtracted again here, so the new
        // value is the stored bar plus the whole-bar x offset; for example, Start Bar 40 moved by
        // 3 bars stores 43. The syncingBars guard keeps these writes from moving the points a
        // second time.
        setStartBar(getStartBarPosition() - getBarOffset() + (int) ox);
        setStopBar(getStopBarPosition() - getBarOffset() + (int) ox);
        syncingBars = false;

        anchorValue = stickTo;
        anchorPosition = valueTo;
    }

    /**
     * Returns the stored bar shifted by getBarOffset. The setters below write unshifted values, so
     * a caller must subtract the offset before writing a value back.
     */
    protected int getStartBarPosition() {
        int delta = getBarOffset();
        return ((Integer) getProperties()
                .getProperty("Start Bar").getValue()) + delta;
    }

    protected int getStopBarPosition() {
        int delta = getBarOffset();
        return ((Integer) getProperties()
                .getProperty("Stop Bar").getValue()) + delta;
    }

    protected void setStartBar(int value) {
        getProperties()
                .getProperty("Start Bar").setValue(value);
    }

    protected void setStopBar(int value) {
        getProperties()
                .getProperty("Stop Bar").setValue(value);
    }

    /**
     * Prices are treated as integers exactly when the drawing is set to move with the chart.
     */
    @Override
    protected boolean isIntegerPrices() {
        return getPositioningSettings().isMoveWithChart();
    }

}
