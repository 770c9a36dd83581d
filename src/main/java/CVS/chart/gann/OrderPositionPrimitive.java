/*
 * Draws an order position on a chart: an entry price line with an up zone and a down zone on
 * either side, a trend-detection path with a tinted area, and three info labels. Prices live in
 * properties and are mirrored in four draggable points. syncPricesFromPoints copies the points
 * into the properties, and updatePrimitiveLayout copies the properties back into the points.
 * updateBounds runs both around the subclass's recalculateLevels before it rebuilds the shapes and
 * labels. While getMode() is 2, a first press places the entry with default levels, movement
 * stretches the line, and a second press or a release away from the entry ends placement and
 * switches to mode 1.
 */
package CVS.chart.gann;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ThemeColors;
import CVS.chart.AbstractChart;
import CVS.chart.SeriesAccessor;
import CVS.chart.PriceBar;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.charts.primitives.CoordinatesOffset;
import CVS.chart.drawing.ChartElement;
import CVS.chart.drawing.FillAreaOval;
import CVS.chart.drawing.LineShape;
import CVS.chart.drawing.PathLine;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.drawing.TextBox;
import CVS.chart.settings.PositionSettingsPanel;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.contract.Money;
import CVS.contract.PriceCodec;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;
import CVS.util.StringBuilderPool;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.geom.Point2D;

/**
 * Abstract position tool whose subclasses supply colors, the target and stop properties, zone
 * names and the trend end point. The fields track the two-click placement, mirror two display
 * properties and cache the label font.
 */
public abstract class OrderPositionPrimitive extends AbstractPrimitive {

    /**
     * Mirror of the "Always show information" property, updated in onPropertyChanged; when true,
     * the three info labels are included regardless of hover.
     */
    private boolean alwaysShowInfo;
    /**
     * Mirror of "Show compact information"; when true, the info texts drop their localized
     * captions and keep only the numbers.
     */
    private boolean compactInfo;
    /**
     * Raised by the first press in mode 2 once entry, target and stop are laid out; nothing here
     * lowers it again.
     */
    private boolean placed;
    /**
     * Raised when placement ends, by a second press or by a release away from the entry point;
     * placed && !finished marks the stage between the two clicks.
     */
    private boolean finished;

    /**
     * Only setOpenProfit writes this; the entry label shows it as an absolute amount, captioned as
     * profit or loss by its sign.
     */
    private double openProfit;
    /**
     * Null until Font Size or Bold changes; updateLabelFont does nothing while it is null, so
     * until then the labels keep their own font.
     */
    private Font labelFont;

    public OrderPositionPrimitive(String typeName,
                                  ChartContainer chartContainer,
                                  Color upDefaultColor,
                                  Color downDefaultColor) {
        super(typeName, chartContainer);
        // Relies on the Target Color and Stop Color properties already being present in the
        // container returned by getProperties.
        applyColors(upDefaultColor, downDefaultColor);
    }

    /**
     * A null color skips that property, so the property keeps whatever value it already holds.
     */
    private void applyColors(Color upDefaultColor, Color downDefaultColor) {
        PropertyContainer propertyContainer = getProperties();
        if (upDefaultColor != null) {
            propertyContainer.getProperty("Target Color").setValue(upDefaultColor);
        }
        if (downDefaultColor != null) {
            propertyContainer.getProperty("Stop Color").setValue(downDefaultColor);
        }
    }

    @Override
    protected PrimitivePropertiesDialog createEditor() {
        return new PositionSettingsPanel(getEditorKey(), getProperties(), getTypeName());
    }

    @Override
    protected void createPrimitives() {
        // Every element is registered under a string id, and the rest of the class finds each one
        // again through getPrimitive by that exact id. Renaming an id here breaks those lookups.
        addPrimitive(new LineShape(this, "Middle Horizontal Line", getStickMode(), getValueMode()));

        addPrimitive((ChartElement) new PathLine(this, "Trend Detection Line", getStickMode(), getValueMode()));

        addPrimitive(new FillAreaOval(this, "Up Colored Area Zone", getStickMode(), getValueMode()));
        addPrimitive(new FillAreaOval(this, "Down Colored Area Zone", getStickMode(), getValueMode()));

        // The trend rectangle is filled at 0.4 opacity; trendColor picks its color later.
        FillAreaOval trendArea = new FillAreaOval(this, "Trend Area", getStickMode(), getValueMode());
        trendArea.setOpacity(0.4f);
        addPrimitive(trendArea);

        // The three labels are positioned in layoutInfoLabels and repositionLabels, while
        // isPrimitiveIncluded and the mouse handlers decide which of them show.
        TextBox textBox = new TextBox(this, "Top Info Label", getStickMode(), getValueMode());
        addPrimitive(textBox);
        addOrderedPrimitive(textBox);

        textBox = new TextBox(this, "Bottom Info Label", getStickMode(), getValueMode());
        addPrimitive(textBox);
        addOrderedPrimitive(textBox);

        textBox = new TextBox(this, "Center Info Label", getStickMode(), getValueMode());
        addPrimitive(textBox);
        addOrderedPrimitive(textBox);
    }

    @Override
    protected void createPoints() {
        // First and Third hold the two outer price levels at the start x. Second holds the entry
        // at the start x, and Horizontal Reference Point holds the entry at the end x.
        // updatePrimitiveLayout, updateMiddleLine and the zone builders all rely on this
        // arrangement.
        addPoint(new SensitivePoint(this, "First Vertical Point", getStickMode(), getValueMode()));
        addPoint(new SensitivePoint(this, "Second Vertical Point", getStickMode(), getValueMode()));
        addPoint(new SensitivePoint(this, "Third Vertical Point", getStickMode(), getValueMode()));
        addPoint(new SensitivePoint(this, "Horizontal Reference Point", getStickMode(), getValueMode()));
    }

    @Override
    protected void visitProperties(PropertyVisitor propertyVisitor) {
        super.visitProperties(propertyVisitor);

        // Each own property gets the same listener from getPropertyHandler before it is visited.
        // The three prices start at 0.0 and use the scale's unit symbol and price step.
        PropertyFactory propertyFactory = PropertyFactory.getInstance();

        Property property = propertyFactory.priceProperty("Entry Price", getSymbol(), getPriceStep(), 0.0);
        property.addChangeListener(getPropertyHandler());
        propertyVisitor.visit(property);

        property = propertyFactory.priceProperty("Target Level Price", getSymbol(), getPriceStep(), 0.0);
        property.addChangeListener(getPropertyHandler());
        propertyVisitor.visit(property);

        property = propertyFactory.priceProperty("Stop Level Price", getSymbol(), getPriceStep(), 0.0);
        property.addChangeListener(getPropertyHandler());
        propertyVisitor.visit(property);

        property = propertyFactory.colorProperty("Target Color", ThemeColors.SOFT_RED);
        property.addChangeListener(getPropertyHandler());
        propertyVisitor.visit(property);

        property = propertyFactory.colorProperty("Stop Color", ThemeColors.SOFT_RED);
        property.addChangeListener(getPropertyHandler());
        propertyVisitor.visit(property);

        property = propertyFactory.colorProperty("Text Color", Color.WHITE);
        property.addChangeListener(getPropertyHandler());
        propertyVisitor.visit(property);

        property = propertyFactory.intProperty("Font Size", 12, 9, 36);
        property.addChangeListener(getPropertyHandler());
        propertyVisitor.visit(property);

        property = propertyFactory.boolProperty("Bold", false);
        property.addChangeListener(getPropertyHandler());
        propertyVisitor.visit(property);

        property = propertyFactory.boolProperty("Always show information", false);
        property.addChangeListener(getPropertyHandler());
        propertyVisitor.visit(property);

        property = propertyFactory.boolProperty("Show compact information", false);
        property.addChangeListener(getPropertyHandler());
        propertyVisitor.visit(property);

        // Two of the middle line's own properties are exposed here with this primitive's listener
        // attached, and onPropertyChanged copies a Line Color change on to the trend path.
        LineShape lineShape = (LineShape) getPrimitive("Middle Horizontal Line");
        property = lineShape.getProperties().getProperty("Line Color");
        property.addChangeListener(getPropertyHandler());
        propertyVisitor.visit(property);

        property = lineShape.getProperties().getProperty("Line Weight");
        property.addChangeListener(getPropertyHandler());
        propertyVisitor.visit(property);

        // No listener is added to the path's Line Style here, so onPropertyChanged has no branch
        // that reacts to it.
        property = ((PathLine) getPrimitive("Trend Detection Line")).
                getProperties().getProperty("Line Style");
        propertyVisitor.visit(property);

        // After visiting, fixed styling is written into the child elements: an "Interrupted" path
        // of weight 1 with an arrow head, filled zones and trend area, and a middle line of weight
        // 2. These assignments run on every visit.
        PropertyContainer pathContainer = getPrimitive("Trend Detection Line").getProperties();
        pathContainer.getProperty("Line Style").setValue("Interrupted");
        pathContainer.getProperty("Line Weight").setValue(1);
        pathContainer.getProperty("Pointer Head").setValue("Arrow Head");

        PropertyContainer areaContainer = getPrimitive("Up Colored Area Zone").getProperties();
        areaContainer.getProperty("Fill Area").setValue(true);

        areaContainer = getPrimitive("Down Colored Area Zone").getProperties();
        areaContainer.getProperty("Fill Area").setValue(true);

        areaContainer = getPrimitive("Trend Area").getProperties();
        areaContainer.getProperty("Fill Area").setValue(true);

        lineShape = (LineShape) getPrimitive("Middle Horizontal Line");
        lineShape.getProperties().getProperty("Line Weight").setValue(2);
    }

    @Override
    protected void onPropertyChanged(Property property) {
        // Super runs first, then one branch per property name; every path ends in
        // invalidateBounds, so the bounds and labels get recomputed.
        super.onPropertyChanged(property);
        String propertyName = property.getName();
        if (propertyName.equals("Font Size") || propertyName.equals("Bold")) {
            PropertyContainer container = getProperties();
            int size = (int) container.getProperty("Font Size").getValue();
            boolean bold = (boolean) container.getProperty("Bold").getValue();
            // The font is rebuilt only when size or boldness actually differs; for example,
            // setting Bold to its current value leaves labelFont as it is.
            if (labelFont == null || labelFont.getSize() != size || labelFont.isBold() != bold) {
                labelFont = FontFactory.deriveFontBySize(FontFactory.
                        getDefaultFontByStyle(bold ? FontStyle.STYLE_BOLD : FontStyle.STYLE_PLAIN), size * 1.0F);
                updateLabelFont();
            }
        } else if (!(propertyName.equals("Target Color") || propertyName.equals("Stop Color"))) {
            if (propertyName.equals("Text Color")) {
                updateInfoLabelColors();
            } else if (propertyName.equals("Always show information")) {
                alwaysShowInfo = (boolean) property.getValue();
            } else if (propertyName.equals("Show compact information")) {
                compactInfo = (boolean) property.getValue();
            } else if (propertyName.equals("Entry Price")) {
                // Both entry points move only if one of them is off the new price, which avoids
                // extra onStateChanged calls when the value was just copied from those same
                // points.
                double ep = (double) property.getValue();
                SensitivePoint sp1 = getPoint("Second Vertical Point");
                SensitivePoint sp2 = getPoint("Horizontal Reference Point");
                if (sp1.getY() != ep || sp2.getY() != ep) {
                    sp1.setY(ep);
                    sp2.setY(ep);
                    resetHover();
                    onStateChanged();
                }
            } else if (propertyName.equals("Target Level Price")) {
                // The subclass's zone name decides which point a target price moves: the up zone
                // maps to First Vertical Point and the down zone to Third. Any other name moves no
                // point but still refreshes the shapes.
                String targetZoneName = getTargetZoneName();
                double y = (double) property.getValue();
                if (targetZoneName.equals("Up Colored Area Zone")) {
                    getPoint("First Vertical Point").setY(y);
                } else if (targetZoneName.equals("Down Colored Area Zone")) {
                    getPoint("Third Vertical Point").setY(y);
                }
                resetHover();
            } else if (propertyName.equals("Stop Level Price")) {
                // Stop prices use the same zone-to-point mapping as target prices, read as a boxed
                // Double in one branch and a double in the other.
                String stopZoneName = getStopZoneName();
                if (stopZoneName.equals("Up Colored Area Zone")) {
                    getPoint("First Vertical Point").setY((Double) property.getValue());
                } else if (stopZoneName.equals("Down Colored Area Zone")) {
                    getPoint("Third Vertical Point").setY((double) property.getValue());
                }
                resetHover();
            } else if (propertyName.equals("Line Color")) {
                // Only the trend path's color is set here; the middle line owns this property,
                // which was taken from its own container in visitProperties.
                Color color = (Color) property.getValue();
                final PathLine pathLine = (PathLine) getPrimitive("Trend Detection Line");
                if (pathLine != null) {
                    pathLine.getProperties().getProperty("Line Color").setValue(color);
                }
            }
        } else {
            updateAreaColors();
            updateInfoLabelColors();
        }
        invalidateBounds();
    }

    @Override
    public boolean handleMouseDragStart(int x, int y) {
        try {
            // Mode 2 is the placement state handled below. In any other mode the press goes to the
            // base class. Unless info is always shown, the top label then follows isHovered(),
            // while the center and bottom labels follow the base class's result.
            if (getMode() != 2) {
                boolean res = super.handleMouseDragStart(x, y);
                if (!alwaysShowInfo) {
                    TextBox topInfoTextBox = (TextBox) getPrimitive("Top Info Label");
                    TextBox centerInfoTextBox = (TextBox) getPrimitive("Center Info Label");
                    TextBox bottomInfoTextBox = (TextBox) getPrimitive("Bottom Info Label");
                    topInfoTextBox.setVisible(isHovered());
                    centerInfoTextBox.setVisible(res);
                    bottomInfoTextBox.setVisible(res);
                }
                return res;
            }

            String stickMode = getStickMode();
            String valueMode = getValueMode();
            Coordinates coordinates = getScale();
            double priceStep = getPriceStep();
            // The pixel x becomes a bar index, and y becomes a price rounded to the nearest price
            // step. For example, with step 0.25 a raw 101.37 gives round(405.48) = 405 steps,
            // which is 101.25.
            int tick = (int) coordinates.toScaledValue(stickMode, x);
            double y1 = (int) Math.round(coordinates.toPercent(valueMode, y) / priceStep);
            y1 *= priceStep;
            PropertyContainer properties = getProperties();

            // First press: the middle line collapses to one bar at the click, the entry price is
            // set, and both outer levels are placed 20% of the component height above and below
            // the entry pixel. For example, height 500 gives padding 100, so an entry at pixel 300
            // puts the target property at snapped pixel 200 and the stop property at 400.
            if (!placed) {
                LineShape lineShape = (LineShape) getPrimitive("Middle Horizontal Line");
                lineShape.setStartX(tick);
                lineShape.setEndX(tick);

                properties.getProperty("Entry Price").setValue(y1);

                SensitivePoint sp1 = getPoint("Second Vertical Point");
                SensitivePoint sp2 = getPoint("Horizontal Reference Point");
                sp1.setX(tick);
                sp2.setX(tick);

                SensitivePoint sp3 = getPoint("First Vertical Point");
                SensitivePoint sp4 = getPoint("Third Vertical Point");

                // The entry is turned back into a whole pixel row, so the padding is applied in
                // pixels before snapToGrid and toPercent convert each level back to a price.
                int pixelY = (int) Math.round(coordinates.toPixelY(valueMode, y1));
                sp3.setX(sp1.getX());
                sp4.setX(sp1.getX());

                // If the component size cannot be read, getOwnerSize returns 0 by 0, the padding
                // is 0, and both levels land on the entry price.
                Dimension dimension = getOwnerSize();
                int padding = Math.round(dimension.height * 0.2f);
                double upY = coordinates.toPercent(valueMode, snapToGrid(pixelY - padding));
                getTargetProperty().setValue(upY);

                double downY = coordinates.toPercent(valueMode, snapToGrid(pixelY + padding));
                getStopProperty().setValue(downY);

                // Bounds start as the single click point. updatePrimitiveLayout then moves all
                // four points from the properties just set, and onStateChanged runs before placed
                // is raised.
                setBoundsFromCorners(x, y, x, y);

                updatePrimitiveLayout();
                onStateChanged();
                setCursorType(Cursor.CROSSHAIR_CURSOR);
                placed = true;
            } else if (!finished) {
                SensitivePoint sp = getPoint("Horizontal Reference Point");
                sp.setX(tick);

                LineShape lineShape = (LineShape) getPrimitive("Middle Horizontal Line");
                lineShape.setEndX(tick);

                setMode((byte) 1);
                setCursorType(Cursor.DEFAULT_CURSOR);

                finished = true;
            }
            return true;
        } catch (Throwable ex) {
            ErrorReporter.
                    report(ex, getClass(), "Order Position Primitive - Mouse Pressed");
        }
        return true;
    }

    @Override
    public boolean handleMouseDragEnd(int x, int y) {
        try {
            if (getMode() != 2) {
                return super.handleMouseDragEnd(x, y);
            }

            Coordinates coordinates = getScale();
            String stickMode = getStickMode();
            String valueMode = getValueMode();
            double priceStep = getPriceStep();
            int tick = (int) coordinates.toScaledValue(stickMode, x);
            double y1 = (int) Math.round(coordinates.toPercent(valueMode, y) / priceStep);
            y1 *= priceStep;
            SensitivePoint sp1 = getPoint("Second Vertical Point");
            // A release within 5 of the entry point on both axes is ignored, so releasing the
            // placing click does not end placement. The limit is compared in bar and price units,
            // not pixels.
            if (Math.abs(sp1.getX() - tick) < 5 && Math.abs(sp1.getY() - y1) < 5) {
                return true;
            }

            // Otherwise the release ends placement in the same way as a second press.
            if (!finished) {
                SensitivePoint sp = getPoint("Horizontal Reference Point");
                sp.setX(tick);

                LineShape lineShape = (LineShape) getPrimitive("Middle Horizontal Line");
                lineShape.setEndX(tick);

                setMode((byte) 1);
                setCursorType(Cursor.DEFAULT_CURSOR);

                finished = true;
            }
            return true;
        } catch (Throwable ex) {
            ErrorReporter.
                    report(ex, getClass(), "Order Position Primitive - Mouse Released");
        }
        return true;
    }

    @Override
    public boolean handleMouseDragMove(int x, int y) {
        try {
            if (getMode() != 2) {
                return super.handleMouseDragMove(x, y);
            }
            // Between the two clicks, a drag stretches only the line end and the reference point;
            // start, entry, target and stop stay where they are.
            if (placed && !finished) {
                String stickMode = getStickMode();
                Coordinates coordinates = getScale();
                int tick = (int) coordinates.toScaledValue(stickMode, x);

                LineShape lineShape = (LineShape) getPrimitive("Middle Horizontal Line");
                lineShape.setEndX(tick);

                SensitivePoint sp = getPoint("Horizontal Reference Point");
                sp.setX(tick);

                // Points are first rebuilt from the properties; updatePointLayout then copies them
                // back into the prices and rebuilds the zones.
                updatePrimitiveLayout();
                updatePointLayout();
                invalidateBounds();
            }
        } catch (Throwable ex) {
            ErrorReporter.
                    report(ex, getClass(), "Order Position Primitive - Mouse Dragged");
        }
        return true;
    }

    @Override
    public boolean handleMouseMoved(int x, int y) {
        try {
            if (getMode() != 2) {
                boolean res = super.handleMouseMoved(x, y);

                // In mode 1 label visibility is left as it is. Otherwise, unless info is always
                // shown, all three labels follow the base class's result.
                if (getMode() != 1 && !alwaysShowInfo) {
                    TextBox topInfoTextBox = (TextBox) getPrimitive("Top Info Label");
                    TextBox centerInfoTextBox = (TextBox) getPrimitive("Center Info Label");
                    TextBox bottomInfoTextBox = (TextBox) getPrimitive("Bottom Info Label");
                    topInfoTextBox.setVisible(res);
                    centerInfoTextBox.setVisible(res);
                    bottomInfoTextBox.setVisible(res);
                }
                return res;
            }

            // Between the two clicks, plain movement moves the reference point. resetHover then
            // rebuilds the middle line from the points, so the line end follows the pointer as
            // well.
            if (placed && !finished) {
                String stickMode = getStickMode();
                Coordinates coordinates = getScale();
                int tick = (int) coordinates.toScaledValue(stickMode, x);

                SensitivePoint sp = getPoint("Horizontal Reference Point");
                sp.setX(tick);

                resetHover();
                invalidateBounds();
            }
            return true;
        } catch (Throwable ex) {
            ErrorReporter.
                    report(ex, getClass(), "Order Position Primitive - Mouse Moved");
        }
        return true;
    }

    @Override
    protected void beginPointDrag(SensitivePoint point, int x, int y) {
        // A null point means no point is being dragged, so no layout work is done.
        if (point == null) {
            return;
        }

        Coordinates coordinates = getScale();

        String stickMode = getStickMode();
        String valueMode = getValueMode();

        double priceStep = getPriceStep();
        String pointId = point.getIdStr();
        // Target and stop points move only vertically, in whole price steps. A move that would
        // cross the entry is dropped rather than clamped, so the point stays at its last allowed
        // price.
        if (pointId.equals("First Vertical Point") || pointId.equals("Third Vertical Point")) {
            SensitivePoint sp = getPoint("Second Vertical Point");
            double y1 = (int) Math.round(coordinates.toPercent(valueMode, y) / priceStep);
            y1 *= priceStep;
            // the target/stop point may not cross the entry level
            boolean isFirst = pointId.equals("First Vertical Point");
            if (isFirst && y1 >= sp.getY() || !isFirst && y1 <= sp.getY()) {
                point.setY(y1);
            }
        } else if (pointId.equals("Second Vertical Point")) {
            SensitivePoint sp1 = getPoint("First Vertical Point");
            SensitivePoint sp2 = getPoint("Third Vertical Point");

            double y1 = (int) Math.round(coordinates.toPercent(valueMode, y) / priceStep);
            y1 *= priceStep;
            // x1 is the bar under the pointer, rounded to a whole bar.
            double x1 = Math.round(coordinates.toScaledValue(stickMode, x));
            if (y1 <= sp1.getY() && y1 >= sp2.getY()) {
                getPoint("Horizontal Reference Point").setY(y1);
                point.setY(y1);

                sp1.setX(x1);
                point.setX(x1);
                sp2.setX(x1);
                onStateChanged();
            }
        } else if (pointId.equals("Horizontal Reference Point")) {
            point.setX(Math.round(coordinates.toScaledValue(stickMode, x)));
            onStateChanged();
        }
        // updatePointLayout writes the moved points back into the price properties and rebuilds
        // the shapes.
        updatePointLayout();
    }

    @Override
    protected void beginPrimitiveDrag(ChartElement element, int x, int y) {
        // Primitive drags are snapped on the way in: x goes to the pixel of the bar under it and y
        // goes through snapToGrid, so shapes move in whole bars.
        super.beginPrimitiveDrag(element, snapBar(x), snapToGrid(y));
    }

    @Override
    protected void dragPrimitive(ChartElement element, int x, int y) {
        super.dragPrimitive(element, snapBar(x), snapToGrid(y));
        // onStateChanged runs after every snapped drag step, not only when the drag ends.
        onStateChanged();
    }

    @Override
    protected void clearDragOrigin(ChartElement element, int x, int y) {
        super.clearDragOrigin(element, snapBar(x), snapToGrid(y));
    }

    /**
     * Inverse of syncPricesFromPoints: the points are placed from the price properties and from
     * the middle line's x range, with all three left points at its start x. The target property
     * feeds First Vertical Point and the stop property feeds Third.
     */
    @Override
    public void updatePrimitiveLayout() {
        PropertyContainer properties = getProperties();

        SensitivePoint sp1 = getPoint("Second Vertical Point");
        SensitivePoint sp2 = getPoint("Horizontal Reference Point");

        LineShape lineShape = (LineShape) getPrimitive("Middle Horizontal Line");
        double startX = lineShape.getStartX();
        double endX = lineShape.getEndX();

        double y = (double) properties.getProperty("Entry Price").getValue();
        sp1.setY(y);
        sp1.setX(startX);
        sp2.setY(y);
        sp2.setX(endX);

        SensitivePoint sp3 = getPoint("First Vertical Point");
        y = (double) getTargetProperty().getValue();
        sp3.setY(y);
        sp3.setX(startX);

        SensitivePoint sp4 = getPoint("Third Vertical Point");
        y = (double) getStopProperty().getValue();
        sp4.setY(y);
        sp4.setX(startX);
    }

    @Override
    public void updatePointLayout() {
        // Copies point prices into the properties, then rebuilds the line, zones, center fill and
        // trend from the points.
        syncPricesFromPoints();
        resetHover();
    }

    @Override
    public void updateBounds(Graphics graphics) {
        // Order matters here. Prices are read from the points, the subclass recalculates its
        // levels, and the points are laid out again from the possibly changed properties. Only
        // then are the line, trend and labels built, with repositionLabels adjusting
        // layoutInfoLabels while the trend path shows.
        syncPricesFromPoints();
        recalculateLevels();
        updatePrimitiveLayout();
        updateMiddleLine();
        updateTrend();
        layoutInfoLabels();
        repositionLabels();

        super.updateBounds(graphics);
    }

    /**
     * Left empty, so nothing is colored through this hook; zone and label colors come from
     * updateAreaColors and updateInfoLabelColors.
     */
    @Override
    protected void applyColor(PropertyContainer container, Color color) {
    }

    /**
     * Rebuilds every shape that depends on the points, including the trend path and its area; it
     * writes no price properties.
     */
    protected void resetHover() {
        updateMiddleLine();
        updateUpArea();
        updateDownArea();
        updateCenterLabelFill();
        updateTrend();
    }

    /**
     * Subclasses return the end of the trend path for a start bar, the end bar and the line price,
     * or null to hide the path.
     */
    protected abstract Point2D.Double computePoint(int tick, int xx, double topY);

    /**
     * True when the prices are at least one whole unit apart; for example, 100 and 100.5 do not
     * differ, while 100 and 101 do.
     */
    protected boolean differsSignificantly(double price, double nextPrice) {
        return Math.abs(price - nextPrice) >= 1;
    }

    /**
     * The path is built first because the area and its color read the path's visibility and end
     * points.
     */
    private void updateTrend() {
        updateTrendDetectionLine();
        updateTrendArea();
        updateTrendAreaColor();
    }

    /**
     * Scans bars from the middle line's rounded start bar up to, but not including, its truncated
     * end bar. It returns the first bar whose low-high range contains the line price, skipping
     * missing bars. It returns -1 when no bar matches or a lookup throws.
     */
    private int findTrendStartBar() {
        try {
            Coordinates coordinates = getScale();
            LineShape lineShape = (LineShape) getPrimitive("Middle Horizontal Line");
            int tick0 = (int) Math.round(toRatioX(lineShape.getStartX(), lineShape.getStartXRatio()));
            int tick1 = (int) toRatioX(lineShape.getEndX(), lineShape.getEndXRatio());
            double lineY = toRatioY(lineShape.getStartY(), lineShape.getStartYRatio());
            for (int tick = tick0; tick < tick1; tick++) {
                PriceBar centralBar = coordinates.getBar(tick);
                if (centralBar == null) {
                    continue;
                }
                if (centralBar.high >= lineY && centralBar.low <= lineY) {
                    return tick;
                }
            }
        } catch (Exception ex) {
            return -1;
        }
        return -1;
    }

    /**
     * Same scan as findTrendStartBar, but starting from the given bar.
     */
    private int findTrendBar(int tick0) {
        try {
            Coordinates coordinates = getScale();
            LineShape lineShape = (LineShape) getPrimitive("Middle Horizontal Line");
            int tick1 = (int) toRatioX(lineShape.getEndX(), lineShape.getEndXRatio());
            double lineY = toRatioY(lineShape.getStartY(), lineShape.getStartYRatio());
            for (int tick = tick0; tick < tick1; tick++) {
                PriceBar centralBar = coordinates.getBar(tick);
                if (centralBar == null) {
                    continue;
                }
                if (centralBar.high >= lineY && centralBar.low <= lineY) {
                    return tick;
                }
            }
        } catch (Exception ex) {
            return -1;
        }
        return -1;
    }

    private void updateTrendDetectionLine() {
        LineShape lineShape = (LineShape) getPrimitive("Middle Horizontal Line");
        PathLine pathLine = (PathLine) getPrimitive("Trend Detection Line");

        int tick0 = findTrendStartBar();
        if (tick0 == -1) {
            pathLine.setVisible(false);
            return;
        }

        double tick1 = toRatioX(lineShape.getStartX(), lineShape.getStartXRatio());
        double tick2 = toRatioX(lineShape.getEndX(), lineShape.getEndXRatio());
        // Unlike the scans, lineY here is the line's raw start y, without toRatioY.
        double lineY = lineShape.getStartY();

        java.awt.geom.Point2D.Double point = computePoint(tick0, (int) tick2, lineY);
        if (point != null) {
            // If rounding put the found bar before the line's real start, the search resumes one
            // bar later for the next crossing. For example, a start of 10.4 rounds to 10, so the
            // search resumes from bar 11.
            if (tick0 < tick1) {
                tick0++;

                tick0 = findTrendBar(tick0);
            }
            // A path whose start bar equals its end x is hidden.
            if (tick0 == -1 || tick0 == point.x) {
                pathLine.setVisible(false);
                return;
            }

            pathLine.setStartX(tick0);
            pathLine.setStartY(lineY);
            pathLine.setEndX(point.x);
            pathLine.setEndY(point.y);
            pathLine.setVisible(true);
        } else {
            pathLine.setVisible(false);
        }
    }

    /**
     * The up and down zones take the subclass colors, and the trend area is recolored from the
     * current path.
     */
    private void updateAreaColors() {
        FillAreaOval trendArea = (FillAreaOval) getPrimitive("Up Colored Area Zone");
        trendArea.setFillColor(getUpZoneColor());
        trendArea = (FillAreaOval) getPrimitive("Down Colored Area Zone");
        trendArea.setFillColor(getDownZoneColor());
        updateTrendAreaColor();
    }

    private void updateTrendAreaColor() {
        final PathLine pathLine = (PathLine) getPrimitive("Trend Detection Line");
        Color color = trendColor(pathLine);
        FillAreaOval trendArea = (FillAreaOval) getPrimitive("Trend Area");
        if (trendArea != null) {
            trendArea.setFillColor(color);
        }
    }

    /**
     * Gray when there is no visible path; otherwise the subclass chooses a color from the path's
     * start and end prices.
     */
    private Color trendColor(PathLine pathLine) {
        Color res;
        if (pathLine != null && pathLine.isVisible()) {
            res = colorForTrend(pathLine.getStartY(), pathLine.getEndY());
        } else {
            res = Color.GRAY;
        }
        return res;
    }

    protected abstract Color colorForTrend(double priceUp, double priceDown);

    /**
     * The top label takes the up zone's fill, the bottom label the down zone's, and the center
     * label the center color; all three share one text color.
     */
    private void updateInfoLabelColors() {
        Color textColor = (Color) getProperties().getProperty("Text Color").getValue();
        TextBox topInfoBox = (TextBox) getPrimitive("Top Info Label");
        topInfoBox.getProperties().getProperty("Fill Color").setValue(getUpZoneColor());
        topInfoBox.getProperties().getProperty("Text Color").setValue(textColor);
        topInfoBox = (TextBox) getPrimitive("Center Info Label");
        topInfoBox.getProperties().getProperty("Fill Color").setValue(getCenterLabelColor());
        topInfoBox.getProperties().getProperty("Text Color").setValue(textColor);
        topInfoBox = (TextBox) getPrimitive("Bottom Info Label");
        topInfoBox.getProperties().getProperty("Fill Color").setValue(getDownZoneColor());
        topInfoBox.getProperties().getProperty("Text Color").setValue(textColor);
    }

    /**
     * The center fill is the only label color refreshed from resetHover on every point change.
     */
    private void updateCenterLabelFill() {
        TextBox infoBox = (TextBox) getPrimitive("Center Info Label");
        infoBox.getProperties().getProperty("Fill Color").setValue(getCenterLabelColor());
    }

    private void updateLabelFont() {
        if (labelFont == null) {
            return;
        }
        TextBox textBox = (TextBox) getPrimitive("Top Info Label");
        textBox.setFont(labelFont);
        textBox = (TextBox) getPrimitive("Center Info Label");
        textBox.setFont(labelFont);
        textBox = (TextBox) getPrimitive("Bottom Info Label");
        textBox.setFont(labelFont);
    }

    /**
     * The middle line runs from the entry point at the start x to the reference point at the end
     * x.
     */
    private void updateMiddleLine() {
        SensitivePoint sp1 = getPoint("Second Vertical Point");
        SensitivePoint sp2 = getPoint("Horizontal Reference Point");

        LineShape lineShape = (LineShape) getPrimitive("Middle Horizontal Line");
        lineShape.setStartX(sp1.getX());
        lineShape.setStartY(sp1.getY());
        lineShape.setEndX(sp2.getX());
        lineShape.setEndY(sp2.getY());
    }

    /**
     * Rectangle from the entry price to First Vertical Point's price, spanning the start and end
     * bars. Each corner carries the ratio of the point it came from, so it maps the same way as
     * that point.
     */
    private void updateUpArea() {
        SensitivePoint sp1 = getPoint("First Vertical Point");
        SensitivePoint sp2 = getPoint("Second Vertical Point");
        SensitivePoint sp3 = getPoint("Horizontal Reference Point");

        double x0 = sp2.getX();
        double x1 = sp3.getX();
        double y0 = sp2.getY();
        double y1 = sp1.getY();
        FillAreaOval upArea = (FillAreaOval) getPrimitive("Up Colored Area Zone");
        upArea.setPoints(
                new double[]{x0, x0, x1, x1},
                new double[]{y0, y1, y1, y0},
                new double[]{sp2.getXRatio(), sp2.getXRatio(), sp3.getXRatio(), sp3.getXRatio()},
                new double[]{sp2.getYRatio(), sp1.getYRatio(), sp1.getYRatio(), sp2.getYRatio()}
        );
    }

    /**
     * Same construction as the up zone, but between the entry and Third Vertical Point.
     */
    private void updateDownArea() {
        SensitivePoint sp1 = getPoint("Second Vertical Point");
        SensitivePoint sp2 = getPoint("Horizontal Reference Point");
        SensitivePoint sp3 = getPoint("Third Vertical Point");

        double x0 = sp1.getX();
        double x1 = sp2.getX();
        double y1 = sp2.getY();
        double y3 = sp3.getY();

        FillAreaOval upArea = (FillAreaOval) getPrimitive("Down Colored Area Zone");
        upArea.setPoints(new double[]{x0, x1, x1, x0}, new double[]{y1, y1, y3, y3},
                new double[]{sp1.getXRatio(), sp2.getXRatio(), sp2.getXRatio(), sp1.getXRatio()},
                new double[]{sp2.getYRatio(), sp2.getYRatio(), sp3.getYRatio(), sp3.getYRatio()});
    }

    /**
     * When the path shows, the area is the box bounded by the path's ends, with y0 the higher
     * price and y1 the lower. Each y ratio comes from the end holding that price; when both ends
     * have equal prices, both ratios come from the end point. A hidden path leaves the area
     * unfilled.
     */
    private void updateTrendArea() {
        PathLine pathLine = (PathLine) getPrimitive("Trend Detection Line");
        FillAreaOval trendArea = (FillAreaOval) getPrimitive("Trend Area");
        if (pathLine.isVisible()) {
            trendArea.setFilled(true);
            double x0 = pathLine.getStartX();
            double x1 = pathLine.getEndX();
            double y0 = Math.max(pathLine.getStartY(), pathLine.getEndY());
            double y1 = Math.min(pathLine.getStartY(), pathLine.getEndY());
            double ry0 = (pathLine.getStartY() > pathLine.getEndY()) ? pathLine.getStartYRatio() : pathLine.getEndYRatio();
            double ry1 = (pathLine.getStartY() < pathLine.getEndY()) ? pathLine.getStartYRatio() : pathLine.getEndYRatio();

            trendArea.setPoints(
                    new double[]{x0, x0, x1, x1},
                    new double[]{y1, y0, y0, y1},
                    new double[]{pathLine.getStartXRatio(), pathLine.getStartXRatio(), pathLine.getEndXRatio(), pathLine.getEndXRatio()},
                    new double[]{ry1, ry0, ry0, ry1}
            );
        } else {
            trendArea.setFilled(false);
        }
    }

    /**
     * Labels are centered across the position's pixel width. The top label sits 3 pixels above
     * First Vertical Point, the bottom label one text height below Third, and the center label at
     * the entry. Each pixel position is converted back to a bar and a price before it is set.
     */
    private void layoutInfoLabels() {
        SensitivePoint sp0 = getPoint("First Vertical Point");
        SensitivePoint sp1 = getPoint("Second Vertical Point");
        SensitivePoint sp2 = getPoint("Third Vertical Point");
        SensitivePoint sp3 = getPoint("Horizontal Reference Point");

        double x0 = toAxisX(sp3.getX(), sp3.getXRatio());
        double x1 = toAxisX(sp2.getX(), sp2.getXRatio());

        // x0 becomes the left edge, taken from the reference and Third points; xw is the pixel
        // width between them.
        x0 = Math.min(x0, x1); // start bar of position
        double xw = Math.abs(Math.max(toAxisX(sp3.getX(), sp3.getXRatio()), // end bar position
                toAxisX(sp2.getX(), sp2.getXRatio())) - x0);

        TextBox topInfoTextBox = (TextBox) getPrimitive("Top Info Label");
        TextBox centerInfoTextBox = (TextBox) getPrimitive("Center Info Label");
        TextBox bottomInfoTextBox = (TextBox) getPrimitive("Bottom Info Label");

        int offset = 0;
        int size = MathUtil.maxOf(new int[]{topInfoTextBox.getTextWidth(),
                centerInfoTextBox.getTextWidth(), bottomInfoTextBox.getTextWidth()});
        // When the widest text plus 30 does not fit, the center label is lifted. For example,
        // widest 120 and width 140 give 150 >= 140; with text height 16 the offset is -(8 + 20) =
        // -28.
        if ((size + 30) >= xw) {
            offset = -(topInfoTextBox.getTextHeight() / 2 + 20);
        }

        Coordinates coordinates = getScale();
        String stickMode = getStickMode();
        String valueMode = getValueMode();

        double topY = toAxisY(sp0.getY(), sp0.getYRatio()) - 3;
        x1 = x0 + xw / 2d - topInfoTextBox.getTextWidth() / 2;
        double pixelDY = coordinates.toPercent(valueMode, topY);
        topInfoTextBox.setX(coordinates.toScaledValue(stickMode, x1));
        topInfoTextBox.setY(pixelDY);

        double bottomY = toAxisY(sp2.getY(), sp2.getYRatio()) + bottomInfoTextBox.getTextHeight();
        x1 = x0 + xw / 2d - bottomInfoTextBox.getTextWidth() / 2;
        pixelDY = coordinates.toPercent(valueMode, bottomY);
        bottomInfoTextBox.setX(coordinates.toScaledValue(stickMode, x1));
        bottomInfoTextBox.setY(pixelDY);

        double y = toAxisY(sp1.getY(), sp1.getYRatio()) + centerInfoTextBox.getTextHeight() / 2 + offset;
        x1 = x0 + xw / 2d - centerInfoTextBox.getTextWidth() / 2;
        pixelDY = coordinates.toPercent(valueMode, y);
        centerInfoTextBox.setX(coordinates.toScaledValue(stickMode, x1));
        centerInfoTextBox.setY(pixelDY);

        // Larger pixel y is lower on screen. If the top label would sit lower than one text height
        // above the center label, it is moved to 5 pixels above that spot.
        if (topY > (y - centerInfoTextBox.getTextHeight())) {
            double shiftedY = y - centerInfoTextBox.getTextHeight() - 5;
            pixelDY = coordinates.toPercent(valueMode, shiftedY);
            topInfoTextBox.setY(pixelDY);
        }

        // Likewise, the bottom label is pushed to 5 pixels below where the center label plus its
        // height ends whenever the two would overlap.
        if ((y + bottomInfoTextBox.getTextHeight()) > bottomY) {
            double shiftedY = y + bottomInfoTextBox.getTextHeight() + 5;
            pixelDY = coordinates.toPercent(valueMode, shiftedY);
            bottomInfoTextBox.setY(pixelDY);
        }
    }

    /**
     * Does nothing while the trend path is hidden; otherwise it overrides the label y positions
     * set by layoutInfoLabels.
     */
    private void repositionLabels() {
        TextBox topInfoTextBox = (TextBox) getPrimitive("Top Info Label");
        TextBox centerInfoTextBox = (TextBox) getPrimitive("Center Info Label");
        TextBox bottomInfoTextBox = (TextBox) getPrimitive("Bottom Info Label");

        LineShape middleHorizontalLine = (LineShape) getPrimitive("Middle Horizontal Line");
        PathLine pathLine = (PathLine) getPrimitive("Trend Detection Line");
        if (pathLine == null || !pathLine.isVisible()) {
            return;
        }

        int offset = centerInfoTextBox.getTextHeight();

        double lineY = toAxisY(middleHorizontalLine.getStartY(), middleHorizontalLine.getStartYRatio());
        // When the path's end pixel is above the middle line, the center label goes one text
        // height plus 5 below the line; otherwise it goes 10 pixels above it.
        boolean placeLabelsOverLine = lineY > toAxisY(pathLine.getEndY(), pathLine.getEndYRatio());
        if (placeLabelsOverLine) {
            lineY = lineY + offset + 5;

            centerInfoTextBox.setY(getScale().toPercent(getValueMode(), lineY));

            // The top and bottom labels are then checked against the new center position, with
            // their current prices read back as pixels.
            double topInfoY = getScale().toPixelY(getValueMode(), topInfoTextBox.getY());
            if (topInfoY > (lineY - offset)) {
                topInfoTextBox.setY(getScale().toPercent(getValueMode(), lineY - offset - 5));
            }

            double bottomInfoY = getScale().toPixelY(getValueMode(), bottomInfoTextBox.getY());
            if ((lineY + bottomInfoTextBox.getTextHeight()) > bottomInfoY) {
                lineY = lineY + bottomInfoTextBox.getTextHeight() + 5;
                bottomInfoTextBox.setY(getScale().toPercent(getValueMode(), lineY));
            }
        } else {
            lineY -= 10;

            centerInfoTextBox.setY(getScale().toPercent(getValueMode(), lineY));

            double topInfoY = getScale().toPixelY(getValueMode(), topInfoTextBox.getY());
            if (topInfoY > (lineY - offset)) {
                topInfoTextBox.setY(getScale().toPercent(getValueMode(), lineY - offset - 5));
            }

            double bottomInfoY = getScale().toPixelY(getValueMode(), bottomInfoTextBox.getY());
            if ((lineY + bottomInfoTextBox.getTextHeight()) > bottomInfoY) {
                lineY = lineY + bottomInfoTextBox.getTextHeight() + 5;
                bottomInfoTextBox.setY(getScale().toPercent(getValueMode(), lineY));
            }
        }
    }

    /**
     * Copies each point's price into its property, skipping NaN results so the old price stays.
     * Second Vertical Point feeds the entry, First the target property and Third the stop
     * property.
     */
    private void syncPricesFromPoints() {
        PropertyContainer props = getProperties();

        SensitivePoint sp = getPoint("Second Vertical Point");
        double y = toRatioY(sp.getY(), sp.getYRatio());
        if (!Double.isNaN(y)) {
            props.getProperty("Entry Price").setValue(y);
        }

        sp = getPoint("First Vertical Point");
        y = toRatioY(sp.getY(), sp.getYRatio());
        if (!Double.isNaN(y)) {
            getTargetProperty().setValue(y);
        }

        sp = getPoint("Third Vertical Point");
        y = toRatioY(sp.getY(), sp.getYRatio());
        if (!Double.isNaN(y)) {
            getStopProperty().setValue(y);
        }
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public void moveBy(double dx, double dy) {
        try {
            // Vertical moves are rounded to whole price steps; for example, dy 0.37 with step 0.25
            // is round(1.48) = 1 step, so 0.25. If that fails, the error is reported and the
            // unrounded dy is used.
            double priceStep = getPriceStep();
            if ((dy % priceStep) != 0) {
                dy = Math.round(dy / priceStep) * priceStep;
            }
        } catch (Throwable ex) {
            ErrorReporter.
                    report(ex, getClass(), "Normalize primitive translation on Y axis");
        }
        super.moveBy(dx, dy);
    }

    protected char getSymbol() {
        // Without a scale the symbol is a space, the same character getPriceStep passes to
        // PriceCodec for its fallback unit.
        Coordinates coordinates = getScale();
        return coordinates == null ? ' ' : coordinates.getUnit();
    }

    protected double getPriceStep() {
        Coordinates coordinates = getScale();
        return coordinates == null ? PriceCodec.getUnit(' ') : coordinates.getUnitSize();
    }

    protected double getTargetPrice() {
        // Each price getter returns NaN when the container or property is missing or holds null,
        // so callers and formatPrice must handle NaN.
        Object price = getPropertyValue("Target Level Price");
        if (price == null) {
            return Double.NaN;
        }
        return (double) price;
    }

    protected double getStopPrice() {
        Object value = getPropertyValue("Stop Level Price");
        if (value == null) {
            return Double.NaN;
        }
        return (double) value;
    }

    protected double getEntryPrice() {
        Object value = getPropertyValue("Entry Price");
        if (value == null) {
            return Double.NaN;
        }
        return (double) value;
    }

    protected double getTargetDistance() {
        // Distances are absolute, so they are the same whichever side of the entry the level lies
        // on; the result is NaN if either price is missing.
        Object target = getPropertyValue("Target Level Price");
        Object entry = getPropertyValue("Entry Price");
        if (target != null && entry != null) {
            return Math.abs((double) target - (double) entry);
        }
        return Double.NaN;
    }

    protected double getStopDistance() {
        Object stop = getPropertyValue("Stop Level Price");
        Object entry = getPropertyValue("Entry Price");
        if (stop != null && entry != null) {
            return Math.abs((double) stop - (double) entry);
        }
        return Double.NaN;
    }

    private Object getPropertyValue(String name) {
        PropertyContainer properties = getProperties();
        if (properties == null) {
            return null;
        }
        Property property = properties.getProperty(name);
        if (property == null) {
            return null;
        }
        return property.getValue();
    }

    protected String getInfoTextTarget() {
        // Builds caption, price, caption and distance from localized messages, or just the price
        // and distance in compact mode. The pooled builder is turned into a String before it is
        // recycled.
        StringBuilder stringBuilder = StringBuilderPool.borrow();
        if (!compactInfo) {
            stringBuilder.append(Messages.getMessage("Charts", "id_target")).append(": ");
        }
        double price = getTargetPrice();
        stringBuilder.append(getScale().format(price)).append(", ");
        if (!compactInfo) {
            stringBuilder.append(Messages.getMessage("Charts", "id_profit")).append(": ");
        }
        stringBuilder.append(formatPrice(Math.abs(price - getEntryPrice())));

        String res = stringBuilder.toString();
        StringBuilderPool.recycle(stringBuilder);
        return res;
    }

    protected String getInfoTextEntry() {
        // Two lines: the entry price with the open profit or loss, then the ratio of target
        // distance to stop distance. The caption says loss for a negative open profit, but the
        // amount is shown unsigned.
        StringBuilder stringBuilder = StringBuilderPool.borrow();
        if (!compactInfo) {
            stringBuilder.append(Messages.getMessage("Charts", "id_price")).append(": ");
        }
        stringBuilder.append(getScale().format(getEntryPrice())).append(", ");

        double openProfit = getOpenProfit();
        if (!compactInfo) {
            stringBuilder.append(Messages.getMessage("Charts", "id_open")).append(" ");
            stringBuilder.append(openProfit < 0 ?
                    Messages.getMessage("Charts", "id_loss") :
                    Messages.getMessage("Charts", "id_profit")).append(": ");
        }
        stringBuilder.append(formatPrice(Math.abs(openProfit)));

        stringBuilder.append("\n");
        if (!compactInfo) {
            stringBuilder.append(Messages.getMessage("Charts", "id_risk_reward_ratio")).append(": ");
        }
        double d0 = getStopDistance();
        double d1 = getTargetDistance();
        // A zero stop distance falls back to the target distance itself; for example, stop 2 and
        // target 5 give 2.50, while stop 0 and target 5 give 5.00. String.format uses the default
        // locale's decimal separator.
        double d2 = (d0 == 0d) ? d1 : (d1 / d0);
        stringBuilder.append(String.format("%.2f", d2));

        String res = stringBuilder.toString();
        StringBuilderPool.recycle(stringBuilder);
        return res;
    }

    protected String getInfoTextStop() {
        // Counterpart of getInfoTextTarget for the stop level, captioned as a loss.
        StringBuilder stringBuilder = StringBuilderPool.borrow();
        if (!compactInfo) {
            stringBuilder.append(Messages.getMessage("Charts", "id_stop")).append(": ");
        }
        double price = getStopPrice();
        stringBuilder.append(getScale().format(price)).append(", ");
        if (!compactInfo) {
            stringBuilder.append(Messages.getMessage("Charts", "id_loss")).append(": ");
        }
        stringBuilder.append(formatPrice(Math.abs(price - getEntryPrice())));

        String res = stringBuilder.toString();
        StringBuilderPool.recycle(stringBuilder);
        return res;
    }

    protected String formatPrice(double price) {
        // Returns empty text for NaN or any failure. With a label provider the scale formats the
        // amount. Otherwise the distance becomes whole price steps times the formatter amount per
        // step. For example, step 0.25 and amount 12.5 give 3.125 per step, so a distance of 1.0
        // is 4 steps, which is 12.5.
        if (Double.isNaN(price)) {
            return "";
        }
        String trendVol = "";
        try {
            Coordinates coordinates = getScale();
            if (coordinates.hasLabelProvider()) {
                trendVol = coordinates.format(price);
            } else {
                Money money = coordinates.getFormatter();
                double priceStep = getPriceStep();
                double pointValue = money.getAmount() * priceStep;
                trendVol = money.format((int) Math.round(price / priceStep) * pointValue);
            }
        } catch (Throwable ex) {
            return "";
        }
        return trendVol;
    }

    protected PriceBar getBarData() {
        // Follows scale, offset, chart and series in turn and returns the series' first element as
        // a bar, or null at the first missing link.
        Coordinates coordinates = getScale();
        if (coordinates == null) {
            return null;
        }
        CoordinatesOffset offset = coordinates.getCoordinatesOffset();
        if (offset == null) {
            return null;
        }
        AbstractChart chart = offset.getChart();
        if (chart == null) {
            return null;
        }
        SeriesAccessor dataSet = chart.getStartTime();
        if (dataSet == null) {
            return null;
        }
        return (PriceBar) dataSet.getFirst();
    }

    protected double getOpenProfit() {
        return openProfit;
    }

    protected void setOpenProfit(double openProfit) {
        this.openProfit = openProfit;
    }

    private int snapBar(int x) {
        // Maps a pixel x to its bar and back, so any x inside a bar becomes that bar's pixel x.
        Coordinates coordinates = getScale();
        int tick = (int) coordinates.toScaledValue(getStickMode(), x);
        return (int) coordinates.toPixelX(getStickMode(), tick);
    }

    private Dimension getOwnerSize() {
        // Falls back to a 0 by 0 size after reporting the error.
        Dimension d = new Dimension();
        try {
            d = getComponent().getSize();
        } catch (Throwable ex) {
            ErrorReporter.
                    report(ex, getClass(), "Get owner size");
        }
        return d;
    }

    @Override
    public void loadXml(XmlNode xmlNode) {
        super.loadXml(xmlNode);
        // onStateChanged runs after super has read the saved state.
        onStateChanged();
    }

    protected abstract String getTypeName();

    /**
     * Called from updateBounds between reading prices from the points and laying the points out
     * again, so price changes made here show up in the same pass.
     */
    protected abstract void recalculateLevels();

    protected abstract Color getUpZoneColor();

    protected abstract Color getDownZoneColor();

    protected abstract Color getCenterLabelColor();

    /**
     * Whatever property these return is bound to First Vertical Point (target) and Third Vertical
     * Point (stop) in updatePrimitiveLayout, syncPricesFromPoints and the first placement press.
     */
    protected abstract Property getTargetProperty();

    protected abstract Property getStopProperty();

    /**
     * The zone names select the point moved when Target Level Price or Stop Level Price is edited;
     * only the two area ids have an effect.
     */
    protected abstract String getTargetZoneName();

    protected abstract String getStopZoneName();

    protected abstract String getEditorKey();

    /**
     * Called after placement, entry changes, point and primitive drags and XML loading.
     */
    protected abstract void onStateChanged();

    @Override
    protected boolean isPrimitiveIncluded(String primitiveId) {
        // The middle line and both zones always draw. Labels draw when info is always shown,
        // otherwise only while hovered; the center label also shows between the two placement
        // clicks. All other ids, including the trend path and area, go to super.
        if ("Middle Horizontal Line".equals(primitiveId)) {
            return true;
        } else if ("Up Colored Area Zone".equals(primitiveId)) {
            return true;
        } else if ("Down Colored Area Zone".equals(primitiveId)) {
            return true;
        } else if ("Top Info Label".equals(primitiveId) ||
                "Center Info Label".equals(primitiveId) ||
                "Bottom Info Label".equals(primitiveId)) {
            if (alwaysShowInfo) {
                return true;
            }
            // Reads as (mode 2 and center label and placed and not finished) ? true : isHovered().
            return getMode() == 2 && "Center Info Label".equals(primitiveId) &&
                    placed && !finished ? true : isHovered();
        }

        return super.isPrimitiveIncluded(primitiveId);
    }

    @Override
    protected boolean isPointIncluded(String pointId) {
        // During placement every point is included; afterwards the four position points still
        // always are, and other ids go to super.
        if (getMode() == 2) {
            return true;
        }

        if ("First Vertical Point".equals(pointId) ||
                "Second Vertical Point".equals(pointId) ||
                "Third Vertical Point".equals(pointId) ||
                "Horizontal Reference Point".equals(pointId)) {
            return true;
        }

        return super.isPointIncluded(pointId);
    }
}
