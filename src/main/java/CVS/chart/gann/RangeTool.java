/*
 * Range tool defined by two points, "Start Point" and "Stop Point", that draws a filled background
 * area and an information text box. While getMode() returns 2, mouse events build the range. The
 * first press places both points together. Moves and drags then drag the stop point. A second
 * press, or a release away from the start, fixes the stop point and switches to mode 1.
 * updatePrimitiveLayout passes both points to the subclass's connectPoints. The helpers build the
 * rectangle and place the text, and they format the price, tick, money, volume and time-range
 * values the subclasses show.
 */
package CVS.chart.gann;

import CVS.chart.AbstractChart;
import CVS.chart.SeriesAccessor;
import CVS.chart.PriceBar;
import CVS.chart.drawing.ChartElement;
import CVS.chart.drawing.FilledPolygon;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.drawing.TextBox;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.charts.primitives.CoordinatesOffset;
import CVS.ComponentsV2.ThemeColors;
import CVS.contract.Money;
import CVS.contract.PriceCodec;
import CVS.i18n.Messages;
import CVS.quotes.PriceConverter;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;

import java.awt.Color;
import java.awt.Cursor;
import java.util.Enumeration;
import java.util.Objects;
import java.util.stream.IntStream;

public abstract class RangeTool extends AbstractPrimitive {
    /**
     * Set by the first press in mode 2; from then on, mouse moves drag the stop point.
     */
    protected boolean started;
    /**
     * Set once the stop point is fixed; after that, presses and releases in mode 2 change nothing.
     */
    protected boolean finished;
    /**
     * Reset to NaN, together with anchorPosition, by clearDragOrigin.
     */
    protected double anchorValue;
    protected double anchorPosition;

    protected abstract void connectPoints(SensitivePoint sensitivePoint, SensitivePoint sensitivePoint2);

    public RangeTool(String id, ChartContainer owner) {
        super(id, owner);
    }

    @Override
    protected void createPrimitives() {
        // Both primitives use the same stick and value modes as the two points. The text box is
        // registered both as a primitive and as an ordered primitive.
        addPrimitive(new FilledPolygon(this, "Background Area", getStickMode(), getValueMode()));
        TextBox textBox = new TextBox(this, "Information Text", getStickMode(), getValueMode());
        addPrimitive(textBox);
        addOrderedPrimitive(textBox);
    }

    @Override
    protected void createPoints() {
        addPoint(new SensitivePoint(this, "Start Point", getStickMode(), getValueMode()));
        addPoint(new SensitivePoint(this, "Stop Point", getStickMode(), getValueMode()));
    }

    /**
     * In mode 2 every press is consumed (returns true), even after the range is finished; in other
     * modes the superclass handles it.
     */
    @Override
    public boolean handleMouseDragStart(int posX, int posY) {
        SensitivePoint startPoint;
        if (getMode() != 2) {
            return super.handleMouseDragStart(posX, posY);
        }
        String xMode = getStickMode();
        String yMode = getValueMode();
        Coordinates coordinates = getScale();
        double newX = coordinates.toScaledValue(xMode, posX);
        // Y is snapped to the scale's unit step, while X is kept as converted.
        double newY = roundToStep(coordinates.toPercent(yMode, posY));
        if (!this.started) {
            SensitivePoint startPoint2 = getPoint("Start Point");
            SensitivePoint stopPoint = getPoint("Stop Point");
            startPoint2.setY(newY);
            startPoint2.setX(newX);
            // The stop point gets the same coordinates as the start, so the range starts with zero
            // size and the bounds collapse to the pressed pixel.
            startPoint = stopPoint;
            startPoint.setY(newY);
            startPoint.setX(newX);
            setBoundsFromCorners(posX, posY, posX, posY);
            setCursorType(Cursor.CROSSHAIR_CURSOR);
            this.started = true;
        } else if (!this.finished) {
            SensitivePoint stopPoint2 = getPoint("Stop Point");
            stopPoint2.setY(newY);
            stopPoint2.setX(newX);
            updatePointLayout();
            invalidateBounds();
            setMode((byte) 1);
            setCursorType(Cursor.DEFAULT_CURSOR);
            this.finished = true;
        }
        return true;
    }

    @Override
    public boolean handleMouseDragEnd(int posX, int posY) {
        if (getMode() != 2) {
            return super.handleMouseDragEnd(posX, posY);
        }
        String xMode = getStickMode();
        String yMode = getValueMode();
        Coordinates coordinates = getScale();
        double newX = coordinates.toScaledValue(xMode, posX);
        double newY = roundToStep(coordinates.toPercent(yMode, posY));
        SensitivePoint startPoint = getPoint("Start Point");
        // A release within 5 of the start on both axes (in scaled X and snapped Y units, not
        // pixels) is treated as a plain click. For example, with start X 100, a release at X 103
        // and the same Y leaves the tool waiting for a second press.
        if (Math.abs(startPoint.getX() - newX) < 5.0d && Math.abs(startPoint.getY() - newY) < 5.0d) {
            return true;
        }
        // A release away from the start fixes the stop point, which is the press-drag-release way
        // of drawing.
        if (!this.finished) {
            SensitivePoint stopPoint = getPoint("Stop Point");
            stopPoint.setX(newX);
            stopPoint.setY(newY);
            updatePointLayout();
            invalidateBounds();
            setMode((byte) 1);
            setCursorType(Cursor.DEFAULT_CURSOR);
            this.finished = true;
        }
        return true;
    }

    @Override
    public boolean handleMouseDragMove(int posX, int posY) {
        if (getMode() != 2) {
            return super.handleMouseDragMove(posX, posY);
        }
        // Between start and finish, the stop point follows the pointer so the range stretches
        // live; handleMouseMoved does the same for button-up movement.
        if (this.started && !this.finished) {
            String xMode = getStickMode();
            String yMode = getValueMode();
            Coordinates coordinates = getScale();
            double newX = coordinates.toScaledValue(xMode, posX);
            double newY = roundToStep(coordinates.toPercent(yMode, posY));
            SensitivePoint stopPoint = getPoint("Stop Point");
            stopPoint.setY(newY);
            stopPoint.setX(newX);
            updatePointLayout();
            invalidateBounds();
        }
        return true;
    }

    @Override
    public boolean handleMouseMoved(int posX, int posY) {
        if (getMode() != 2) {
            return super.handleMouseMoved(posX, posY);
        }
        if (this.started && !this.finished) {
            String xMode = getStickMode();
            String yMode = getValueMode();
            Coordinates coordinates = getScale();
            double newX = coordinates.toScaledValue(xMode, posX);
            double newY = roundToStep(coordinates.toPercent(yMode, posY));
            SensitivePoint stopPoint = getPoint("Stop Point");
            stopPoint.setY(newY);
            stopPoint.setX(newX);
            updatePointLayout();
            invalidateBounds();
        }
        return true;
    }

    /**
     * Converts pixel positions into chart values for a dragged point. Truncation and snapping
     * apply only when the subclass hooks return true; by default they return false.
     */
    @Override
    protected void beginPointDrag(SensitivePoint point, int pan, int pry) {
        String xMode = getStickMode();
        String yMode = getValueMode();
        Coordinates chartCoordinates = getScale();
        double dataX = chartCoordinates.toScaledValue(xMode, pan);
        if (isIntegerPrices()) {
            dataX = truncateToInt(dataX);
        }
        double dataY = chartCoordinates.toPercent(yMode, pry);
        if (isRoundingEnabled()) {
            dataY = roundToStep(dataY);
        }
        point.setX(dataX);
        point.setY(dataY);
        updatePointLayout();
    }

    protected boolean isIntegerPrices() {
        return false;
    }

    /**
     * Snaps to the nearest multiple of the scale's unit size. Example: with unit 0.25, 10.37 gives
     * 10.37/0.25 = 41.48, which rounds to 41, and 41 × 0.25 = 10.25.
     */
    protected double roundToStep(double value) {
        double scaleStep = getScale().getUnitSize();
        return Math.round(value / scaleStep) * scaleStep;
    }

    /**
     * The int cast truncates toward zero, so 2.7 becomes 2 and -2.7 becomes -2.
     */
    protected int truncateToInt(double value) {
        return (int) value;
    }

    protected boolean isRoundingEnabled() {
        return false;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    protected void clearDragOrigin(ChartElement elem, int mx2, int my2) {
        // Both anchors become NaN whatever element or position is passed.
        this.anchorValue = Double.NaN;
        this.anchorPosition = Double.NaN;
    }

    @Override
    public void updatePrimitiveLayout() {
        connectPoints(getPoint("Start Point"), getPoint("Stop Point"));
    }

    /**
     * Each property from copyProperty gets this tool's property handler as a listener before it is
     * passed to the consumer, so edits made through the visitor reach the tool.
     */
    protected void copyPropertiesFrom(PropertyVisitor consumer, PropertyContainer container) {
        Enumeration names = container.propertyNames();
        PropertyFactory pf = PropertyFactory.getInstance();
        while (names.hasMoreElements()) {
            Property p = container.getProperty((String) names.nextElement());
            Property sp = pf.copyProperty(p);
            sp.addChangeListener(getPropertyHandler());
            consumer.visit(sp);
        }
    }

    protected void updateBackgroundArea() {
        SensitivePoint start = getPoint("Start Point");
        SensitivePoint stop = getPoint("Stop Point");
        // The corners go start/start, stop/start, stop/stop, start/stop, tracing the axis-aligned
        // rectangle spanned by the two points. Each corner takes its ratio from the point its
        // coordinate came from.
        double[] xCoords = {start.getX(), stop.getX(), stop.getX(), start.getX()};
        double[] yCoords = {start.getY(), start.getY(), stop.getY(), stop.getY()};
        double[] xRatios = {start.getXRatio(), stop.getXRatio(), stop.getXRatio(), start.getXRatio()};
        double[] yRatios = {start.getYRatio(), start.getYRatio(), stop.getYRatio(), stop.getYRatio()};
        ((FilledPolygon) getPrimitive("Background Area")).setPoints(xCoords, yCoords, xRatios, yRatios);
    }

    protected void updateInfoText() {
        Coordinates chartCoordinates = getScale();
        String xMode = getStickMode();
        String yMode = getValueMode();
        TextBox titleText = (TextBox) getPrimitive("Information Text");
        SensitivePoint p1 = getPoint("Start Point");
        SensitivePoint p2 = getPoint("Stop Point");
        // Only the average of the two X positions is used, so which point counts as left or right,
        // including when the X values are equal, does not change the result.
        SensitivePoint left = p1.getX() > p2.getX() ? p1 : p2;
        SensitivePoint right = p1.getX() < p2.getX() ? p1 : p2;
        double startX = (toAxisX(left.getX(), left.getXRatio()) + toAxisX(right.getX(), right.getXRatio())) / 2.0d;
        // Half the text width is subtracted in pixels before converting back, which centres the
        // box over the range.
        titleText.setX(chartCoordinates.toScaledValue(xMode, startX - (titleText.getTextWidth() / 2)));
        SensitivePoint top = p1.getY() < p2.getY() ? p1 : p2;
        // The box is placed by the point with the smaller Y value, offset by the text height plus
        // 5 pixels in axis space.
        titleText.setY(chartCoordinates.toPercent(yMode, toAxisY(top.getY(), top.getYRatio()) + titleText.getTextHeight() + 5.0d));
    }

    /**
     * Returns 0 when the scale has no CoordinatesOffset, so index correction becomes a no-op.
     */
    protected int getBarOffset() {
        CoordinatesOffset coordinateOffset = getScale().getCoordinatesOffset();
        if (coordinateOffset == null) {
            return 0;
        }
        return coordinateOffset.getOffset();
    }

    protected double getPriceStep() {
        Coordinates chartCoordinates = getScale();
        // When there is no scale, the step comes from PriceCodec with a space character.
        return chartCoordinates == null ? PriceCodec.getUnit(' ') : chartCoordinates.getUnitSize();
    }

    /**
     * Gives the number of steps in the value. For example, 2.5 with step 0.25 gives 10. A zero
     * step returns 0 instead of dividing by zero.
     */
    protected double scaleToPrice(double volume) {
        double priceStep = getPriceStep();
        if (priceStep == 0.0d) {
            return 0.0d;
        }
        return volume / priceStep;
    }

    /**
     * Lists the price range and tick count, and adds a money line only when the scale has no label
     * provider. The pooled builder is returned to the pool once the text has been taken.
     */
    protected String buildTooltipText(double volume, int bars) {
        StringBuilder stringBuilder = StringBuilderPool.borrow();
        stringBuilder.append(Messages.getMessage("Charts", "id_price_range")).append(": ");
        stringBuilder.append(formatPrice(volume)).append("\n");
        stringBuilder.append(Messages.getMessage("Charts", "id_ticks_range")).append(": ");
        stringBuilder.append(bars);
        if (!getScale().hasLabelProvider()) {
            stringBuilder.append("\n");
            stringBuilder.append(Messages.getMessage("Charts", "id_monetary_value")).append(": ");
            stringBuilder.append(formatMonetaryValue(volume));
        }
        String tooltipText = stringBuilder.toString();
        StringBuilderPool.recycle(stringBuilder);
        return tooltipText;
    }

    private String formatPrice(double price) {
        Coordinates chartCoordinates = getScale();
        String priceText = "";
        char decimalSeparator = getDecimalSeparator();
        if (chartCoordinates.hasLabelProvider()) {
            priceText = chartCoordinates.formatWithUnit(price, decimalSeparator);
        } else {
            priceText = PriceConverter.formatValue(price, decimalSeparator);
        }
        return priceText;
    }

    /**
     * Computes amount × step × (value ÷ step), which equals amount × value whenever the step is
     * nonzero, and 0 when the step is 0. Example: amount 12.5, step 0.25, value 2.5 gives 3.125 ×
     * 10 = 31.25.
     */
    private String formatMonetaryValue(double volume) {
        Money money = getScale().getFormatter();
        double amount = money.getAmount();
        double priceStep = getPriceStep();
        double unitValue = amount * priceStep;
        double totalValue = unitValue * scaleToPrice(volume);
        return money.format(totalValue);
    }

    protected char getDecimalSeparator() {
        Coordinates chartCoordinates = getScale();
        // Uses the scale's getUnit character, or a space when there is no scale.
        return chartCoordinates == null ? ' ' : chartCoordinates.getUnit();
    }

    /**
     * Falls back to the data set's pending points when the scale has no bar at the index. Example:
     * with history size 100 and bar offset 2, index 103 corrects to 101 and reads pending entry 1,
     * as long as there are at least two pending points. Otherwise the result is null.
     */
    protected PriceBar getDataAt(int index) {
        Coordinates chartCoordinates = getScale();
        PriceBar dataBar = chartCoordinates.getBar(index);
        if (dataBar == null) {
            CoordinatesOffset coordinateOffset = chartCoordinates.getCoordinatesOffset();
            AbstractChart chartOwner = coordinateOffset != null ? coordinateOffset.getChart() : null;
            if (chartOwner != null) {
                SeriesAccessor dataSet = chartOwner.getStartTime();
                int historySize = dataSet.size();
                int correctedIndex = index - getBarOffset();
                if (correctedIndex >= historySize && correctedIndex - historySize < dataSet.getStyle().getPendingPoints().size()) {
                    // bars past the stored history come from the data set's buffer
                    dataBar = (PriceBar) dataSet.getStyle().getPendingPoints().get(correctedIndex - historySize);
                }
            }
        }
        return dataBar;
    }

    /**
     * Sums volume over bars index1 up to index2, excluding index2, and skips missing bars. If any
     * Throwable occurs, it is reported and the total stays 0. An empty range, a zero sum or a
     * failure all return null.
     */
    protected String buildVolumeLabel(int index1, int index2) {
        long totalVolume = 0;
        try {
            totalVolume = IntStream.range(index1, index2).mapToObj(i -> {
                return getDataAt(i);
            }).filter(pdata -> {
                return !Objects.isNull(pdata);
            }).mapToLong(pdata2 -> {
                return pdata2.volume;
            }).sum();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "DateRangePrimitive - createVolumeLine");
        }
        if (totalVolume == 0) {
            return null;
        }
        StringBuilder stringBuilder = StringBuilderPool.borrow();
        stringBuilder.append(Messages.getMessage("Charts", "id_volume")).append(": ").append(formatVolume(totalVolume));
        String result = stringBuilder.toString();
        StringBuilderPool.recycle(stringBuilder);
        return result;
    }

    /**
     * Uses two decimals with B, M or K at the 1e9, 1e6 and 1e3 thresholds, for example 1,234,567
     * gives "1.23 M", while 999 stays "999". String.format follows the default locale for the
     * decimal mark.
     */
    protected String formatVolume(long totalVolume) {
        if (totalVolume >= 1000000000) {
            return String.format("%.2f B", Double.valueOf(totalVolume / 1.0E9d));
        }
        if (totalVolume >= 1000000) {
            return String.format("%.2f M", Double.valueOf(totalVolume / 1000000.0d));
        }
        if (totalVolume >= 1000) {
            return String.format("%.2f K", Double.valueOf(totalVolume / 1000.0d));
        }
        return String.valueOf(totalVolume);
    }

    protected String formatTimeRange(PriceBar start, PriceBar end) {
        if (start == null || end == null) {
            return null;
        }
        // The difference is treated as milliseconds with its sign kept. Example: 90,060,000 gives
        // 1 day, then 25 − 24 = 1 hour, then a remainder of 60,000 that gives 1 minute.
        long diff = start.openInterest - end.openInterest;
        int daysLong = (int) (diff / 86400000);
        long hours = (diff / 3600000) - (daysLong * 24);
        long minutes = (diff % 3600000) / 60000;
        // A difference under one minute yields null, so no line is shown.
        if (daysLong == 0 && hours == 0 && minutes == 0) {
            return null;
        }
        String periodName = getScale().getCoordinatesOffset().getChart().getSymbolInfo().getInstrument().getType();
        long hours2 = hours;
        StringBuilder stringBuilder = StringBuilderPool.borrow();
        stringBuilder.append(Messages.getMessage("Charts", "id_time_range")).append(": ");
        // For these instrument types only the day count is written, so a span shorter than a day
        // prints 0 with the plural key.
        if ("day".equals(periodName) || "week".equals(periodName) || "month".equals(periodName) || "quarterly".equals(periodName) || "yearly".equals(periodName)) {
            stringBuilder.append(daysLong).append(" ");
            stringBuilder.append(Messages.getMessage("Charts", daysLong == 1 ? "id_day" : "days")).append(" ");
        } else {
            if (daysLong != 0) {
                stringBuilder.append(daysLong).append(" ");
                stringBuilder.append(Messages.getMessage("Charts", daysLong == 1 ? "id_day" : "days")).append(" ");
            }
            if (hours2 != 0) {
                stringBuilder.append(hours2).append(" ");
                stringBuilder.append(Messages.getMessage("Charts", hours2 == 1 ? "id_hour" : "id_hours")).append(" ");
            }
            if (minutes != 0 || (daysLong == 0 && hours2 == 0)) {
                stringBuilder.append(minutes).append(" ");
                stringBuilder.append(Messages.getMessage("Charts", minutes == 1 ? "minute" : "id_minutes"));
            }
        }
        String result = stringBuilder.toString();
        StringBuilderPool.recycle(stringBuilder);
        // trim drops the trailing space left after the day or hour part when no minutes follow.
        return result.trim();
    }

    /**
     * Copies the tool's "Text Color" and "Text Background Color" onto the text box's "Text Color"
     * and "Fill Color".
     */
    protected void applyTextColors() {
        PropertyContainer container = getProperties();
        Property textColor = container.getProperty("Text Color");
        Color textBackgroundColor = (Color) container.getProperty("Text Background Color").getValue();
        Color textColorValue = (Color) textColor.getValue();
        TextBox titleText = (TextBox) getPrimitive("Information Text");
        titleText.getProperties().getProperty("Fill Color").setValue(textBackgroundColor);
        titleText.getProperties().getProperty("Text Color").setValue(textColorValue);
    }

    @Override
    protected void visitProperties(PropertyVisitor consumer) {
        // Superclass properties are visited first, then the background area's properties, then the
        // four text properties. Each of these gets the property handler so that changes reach the
        // tool.
        super.visitProperties(consumer);
        PropertyFactory pf = PropertyFactory.getInstance();
        copyPropertiesFrom(consumer, getPrimitive("Background Area").getProperties());
        Property tCol = pf.colorProperty("Text Color", Color.WHITE);
        tCol.addChangeListener(getPropertyHandler());
        consumer.visit(tCol);
        Property fSiz = pf.intProperty("Font Size", 12, 9, 36);
        fSiz.addChangeListener(getPropertyHandler());
        consumer.visit(fSiz);
        Property fBld = pf.boolProperty("Font Bold", false);
        fBld.addChangeListener(getPropertyHandler());
        consumer.visit(fBld);
        Property cPro = pf.colorProperty("Text Background Color", ThemeColors.SOFT_RED);
        cPro.addChangeListener(getPropertyHandler());
        consumer.visit(cPro);
    }
}
