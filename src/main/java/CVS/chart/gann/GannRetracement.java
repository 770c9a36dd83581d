/*
 * Implements a Gann retracement drawing: two horizontal main lines, "Up Line" and "Down Line",
 * span the same X range, and up to nine ratio lines sit between or beyond them at user-set
 * percentages. While the tool is in mode 2, a sequence of mouse clicks builds it, and the last
 * click switches it to mode 1. After that, four points edit the lines: Start and Stop set the X
 * range, and Push Up and Push Down set the Y of each main line. updatePrimitiveLayout derives the
 * points from the lines, and updatePointLayout rebuilds the lines from the points. Both feed
 * ensurePointIndex and updateLabels, and syncPricesFromPoints copies the push-point Y values into
 * the "Up Price" and "Down Price" properties, guarded by updatingPrices.
 */
package CVS.chart.gann;

import CVS.chart.CharMapper;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.chart.settings.SeriesStylePanel;
import CVS.chart.drawing.ChartElement;
import CVS.chart.drawing.HandledPoint;
import CVS.chart.drawing.LineShape;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.drawing.TextLabel;
import CVS.chart.drawing.TextShape;
import CVS.order.tooltip.TooltipSettings;
import CVS.collections.ArrayWrapper;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;
import CVS.util.DoubleStrings;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.util.Vector;

/**
 * Class for plotting gann-retracement lines
 */
public class GannRetracement extends MultiPointTool
{

    /**
     * Primitive names of the nine ratio lines. Index i here lines up with index i in
     * lineTextNames, lineEnabledSettings and percentSettings, so all four arrays must keep the
     * same length and order.
     */
    public static final ArrayWrapper lineNames = new ArrayWrapper(
        new String[]
        {
            "Line 1", "Line 2", "Line 3", "Line 4", "Line 5", "Line 6", "Line 7", "Line 8", "Line 9"
        }
    );

    /**
     * Primitive names of the text labels for the ratio lines, paired by index with lineNames.
     */
    public static final ArrayWrapper lineTextNames = new ArrayWrapper(
        new String[]
        {
            "Line 1 TXT", "Line 2 TXT", "Line 3 TXT", "Line 4 TXT", "Line 5 TXT",
            "Line 6 TXT", "Line 7 TXT", "Line 8 TXT", "Line 9 TXT"
        }
    );

    /**
     * Boolean property names that switch each ratio line on or off, paired by index with
     * lineNames.
     */
    public static final ArrayWrapper lineEnabledSettings = new ArrayWrapper(
        new String[]
        {
            "Line 1 ENB", "Line 2 ENB", "Line 3 ENB", "Line 4 ENB", "Line 5 ENB", 
            "Line 6 ENB", "Line 7 ENB", "Line 8 ENB", "Line 9 ENB"
        }
    );

    /**
     * Double property names that hold each ratio line's percentage of the distance from Push Down
     * to Push Up, paired by index with lineNames.
     */
    public static final ArrayWrapper percentSettings = new ArrayWrapper(
        new String[]
        {
            "Line 1 %", "Line 2 %", "Line 3 %", "Line 4 %", "Line 5 %", 
            "Line 6 %", "Line 7 %", "Line 8 %", "Line 9 %"
        }
    );

    /**
     * Set only while syncPricesFromPoints writes the price properties, so onPropertyChanged does
     * not push those same values back onto the points.
     */
    private boolean updatingPrices = false;
    /**
     * Construction progress in mode 2: set by the first click, which fixes the start of "Up Line".
     */
    private boolean firstClickDone;
    /**
     * Set once the X end of "Up Line" is fixed, either by a second click or by releasing a drag.
     * Until then, mouse moves stretch the line.
     */
    private boolean secondClickDone;

    /**
     * Creates a new instance of GannRetracement
     */
    public GannRetracement( String valueMode, ChartContainer scale)
    {
        super(valueMode, scale);
    }

    /**
     * Registers the main lines and labels first, then one line and label per entry of lineNames.
     * Every later lookup goes by these names, so a name missing here would make getPrimitive fail
     * or return nothing.
     */
    @Override
	protected void createPrimitives()
    {
        addPrimitive(new LineShape(this, "Up Line", getStickMode(), getValueMode()));
        addPrimitive(new TextShape(this, "Up Line Text", getStickMode(), getValueMode()));

        addPrimitive(new LineShape(this, "Down Line", getStickMode(), getValueMode()));
        addPrimitive(new TextShape(this, "Down Line Text", getStickMode(), getValueMode()));

        int i;

        for (i = 0; i < lineNames.size(); i++)
        {
            addPrimitive(new LineShape(this, (String)lineNames.get(i), getStickMode(), getValueMode()));
            addPrimitive(new TextShape(this, (String)lineTextNames.get(i), getStickMode(), getValueMode()));
        }
    }

    /**
     * Start and Stop hold the shared X range and the mid-height between the main lines. Push Up
     * and Push Down hold each main line's Y and are handled points, whose handle state changes how
     * dragging behaves.
     */
    @Override
	protected void createPoints()
    {
        addPoint(new SensitivePoint(this, "Start Point", getStickMode(), getValueMode()));
        addPoint(new SensitivePoint(this, "Stop Point", getStickMode(), getValueMode()));
        addPoint(new HandledPoint(this, "Push Up Point", getStickMode(), getValueMode()));
        addPoint(new HandledPoint(this, "Push Down Point", getStickMode(), getValueMode()));
    }

    /**
     * In mode 2, each press advances construction by one step. First it anchors both ends of "Up
     * Line" and the Start and Stop points at the cursor. Second it fixes the end X. Third it
     * places "Down Line" and leaves construction mode. Other modes use the inherited behavior.
     */
    @Override
	public boolean handleMouseDragStart(int mouseX, int mouseY)
    {
        if (getMode() != 2)
        {
            return super.handleMouseDragStart(mouseX, mouseY);
        }
        else
        {
            // Only Y is snapped to the grid. X is converted as it is.
            mouseY = snapToGrid(mouseY);

            String stickMode = getStickMode();
            String valueMode = getValueMode();
            Coordinates scale = getScale();
            double dataX = scale.toScaledValue(stickMode, mouseX);
            double dataY = scale.toPercent(valueMode, mouseY);

            // The line starts at zero length, and later mouse moves only change its end X, so "Up
            // Line" stays horizontal at the first click's Y.
            if (!firstClickDone)
            {
                LineShape upLine = (LineShape)getPrimitive("Up Line");

                upLine.setStartX(dataX);
                upLine.setStartY(dataY);
                upLine.setEndX(dataX);
                upLine.setEndY(dataY);

                SensitivePoint startPoint = getPoint("Start Point");
                SensitivePoint stopPoint = getPoint("Stop Point");

                startPoint.setX(dataX);
                startPoint.setY(dataY);

                stopPoint.setX(dataX);
                stopPoint.setY(dataY);

                setBoundsFromCorners(mouseX, mouseY, mouseX, mouseY);

                setCursorType(Cursor.CROSSHAIR_CURSOR);

                firstClickDone = true;
            }
            else
            {
                // Second press: fixes the end X and copies the new Push Up Y into the price
                // properties.
                if (!secondClickDone)
                {
                    LineShape upLine = (LineShape)getPrimitive("Up Line");

                    upLine.setEndX(dataX);

                    getPoint("Stop Point").setX(dataX);

                    syncPricesFromPoints();

                    invalidateBounds();

                    setCursorType(Cursor.MOVE_CURSOR);

                    secondClickDone = true;
                }
                else
                {
                    LineShape upLine = (LineShape)getPrimitive("Up Line");

                    // The offset from the midpoint of "Up Line" to the cursor Y. For example, with
                    // "Up Line" at Y 100 and a click at Y 80, yShift is -20, so "Down Line" lands
                    // at Y 80.
                    double yShift = (dataY - (upLine.getStartY() + upLine.getEndY()) / 2.0);

                    LineShape downLine = (LineShape)getPrimitive("Down Line");

                    // Unlike the hover preview in handleMouseMoved, the placed "Down Line" keeps
                    // the X range of "Up Line" and takes only the vertical offset.
                    downLine.setStartX(upLine.getStartX());
                    downLine.setStartY(upLine.getStartY() + yShift);

                    downLine.setEndX(upLine.getEndX());
                    downLine.setEndY(upLine.getEndY() + yShift);

                    // The lines are now final, so the four points are derived from them. Then the
                    // ratio lines and labels are laid out between Push Down and Push Up.
                    updatePrimitiveLayout();

                    ensurePointIndex();

                    updateLabels();

                    invalidateBounds();

                    setMode((byte) 1);
                    setCursorType(Cursor.DEFAULT_CURSOR);
                }
            }

            // Every press in mode 2 ends by resetting the bounds to a zero-size box at the cursor.
            setBoundsFromCorners(mouseX, mouseY, mouseX, mouseY);
        }

        return true;
    }


    /**
     * Releasing a drag after the first press counts as the second step, unless the release lands
     * too close to the start.
     */
    @Override
	public boolean handleMouseDragEnd(int mouseX, int mouseY)
    {
        if (getMode() != 2)
        {
            return super.handleMouseDragEnd(mouseX, mouseY);
        }
        else
        {
            String stickMode = getStickMode();
            Coordinates scale = getScale();
            double dataX = scale.toScaledValue(stickMode, mouseX);

            // The 5.0 limit is measured in the scaled X units returned by toScaledValue, not in
            // pixels. A release this close to the start is treated as a plain click and changes
            // nothing.
            if (Math.abs(getPoint("Start Point").getX() - dataX) < 5.0)
            {
                return true;
            }

            if (!secondClickDone)
            {
                LineShape upLine = (LineShape)getPrimitive("Up Line");

                upLine.setEndX(dataX);

                getPoint("Stop Point").setX(dataX);

                syncPricesFromPoints();

                invalidateBounds();

                setCursorType(Cursor.MOVE_CURSOR);

                secondClickDone = true;

                return true;
            }
        }

        return true;
    }


    /**
     * While the end X is still open, dragging stretches "Up Line" and the Stop point to the cursor
     * X. Y is left unchanged.
     */
    @Override
	public boolean handleMouseDragMove(int mouseX, int mouseY)
    {
        if (getMode() != 2)
        {
            return super.handleMouseDragMove(mouseX, mouseY);
        }
        else
        {
            if (firstClickDone && !secondClickDone)
            {
                String stickMode = getStickMode();
                Coordinates scale = getScale();
                double dataX = scale.toScaledValue(stickMode, mouseX);

                LineShape upLine = (LineShape)getPrimitive("Up Line");
                upLine.setEndX(dataX);

                getPoint("Stop Point").setX(dataX);

                invalidateBounds();
            }
        }

        return true;
    }

    /**
     * In mode 2, the cursor drives a live preview: the end of "Up Line" before the second step,
     * and "Down Line" in every other state.
     */
    @Override
	public boolean handleMouseMoved(int mouseX, int mouseY)
    {
        if (getMode() != 2)
        {
            return super.handleMouseMoved(mouseX, mouseY);
        }
        else
        {
            mouseY = snapToGrid(mouseY);

            String stickMode = getStickMode();
            String valueMode = getValueMode();
            Coordinates scale = getScale();
            double dataX = scale.toScaledValue(stickMode, mouseX);
            double dataY = scale.toPercent(valueMode, mouseY);

            if (firstClickDone && !secondClickDone)
            {
                LineShape upLine = (LineShape)getPrimitive("Up Line");

                upLine.setEndX(dataX);

                getPoint("Stop Point").setX(dataX);

                invalidateBounds();
            }
            else
            {
                // Previews "Down Line" as a copy of "Up Line" whose midpoint sits on the cursor.
                // For example, with "Up Line" from (10,100) to (30,100) and the cursor at (25,80),
                // xShift is 5 and yShift is -20, which gives a preview from (15,80) to (35,80).
                LineShape upLine = (LineShape)getPrimitive("Up Line");
                double xShift = (dataX - (upLine.getStartX() + upLine.getEndX()) / 2.0);
                double yShift = (dataY - (upLine.getStartY() + upLine.getEndY()) / 2.0);

                LineShape downLine = (LineShape)getPrimitive("Down Line");

                downLine.setStartX(upLine.getStartX() + xShift);
                downLine.setStartY(upLine.getStartY() + yShift);

                downLine.setEndX(upLine.getEndX() + xShift);
                downLine.setEndY(upLine.getEndY() + yShift);

                invalidateBounds();
            }
        }

        return true;
    }

    /**
     * Moves the grabbed point to the cursor within limits, then rebuilds every line through
     * updatePointLayout. Start and Stop change only X, and Push Up and Push Down change only Y.
     */
    @Override
	protected void beginPointDrag(SensitivePoint point, int mouseX, int mouseY)
    {
        mouseY = snapToGrid(mouseY);

        String stickMode = getStickMode();
        String valueMode = getValueMode();
        Coordinates scale = getScale();
        double dataX = scale.toScaledValue(stickMode, mouseX);
        double dataY = scale.toPercent(valueMode, mouseY);
        HandledPoint up = (HandledPoint)getPoint("Push Up Point");
        HandledPoint down = (HandledPoint)getPoint("Push Down Point");
        SensitivePoint start = getPoint("Start Point");
        SensitivePoint stop = getPoint("Stop Point");

        if (point == start)
        {
            // When start lies left of stop, Start may not move right of an active push point. In
            // the mirrored case it may not move left of one. This keeps active handles inside the
            // X range.
            if (start.getX() < stop.getX())
            {
                if (up.isHandlesActive() && dataX > up.getX())
                {
                    dataX = up.getX();
                }

                if (down.isHandlesActive() && dataX > down.getX())
                {
                    dataX = down.getX();
                }
            }
            else
            {
                if (up.isHandlesActive() && dataX < up.getX())
                {
                    dataX = up.getX();
                }

                if (down.isHandlesActive() && dataX < down.getX())
                {
                    dataX = down.getX();
                }
            }

            point.setX(dataX);

            // Push points whose handles are not active stay centred in X. For example, with Start
            // at 10 and Stop at 30, both move to X 20.
            double dataMid = (start.getX() + stop.getX()) / 2.0;

            if (!up.isHandlesActive())
            {
                up.setX(dataMid);
            }

            if (!down.isHandlesActive())
            {
                down.setX(dataMid);
            }
        }
        else
            if (point == stop)
            {
                // Mirror of the Start rule: Stop may not pass inward over an active push point.
                if (start.getX() < stop.getX())
                {
                    if (up.isHandlesActive() && dataX < up.getX())
                    {
                        dataX = up.getX();
                    }

                    if (down.isHandlesActive() && dataX < down.getX())
                    {
                        dataX = down.getX();
                    }
                }
                else
                {
                    if (up.isHandlesActive() && dataX > up.getX())
                    {
                        dataX = up.getX();
                    }

                    if (down.isHandlesActive() && dataX > down.getX())
                    {
                        dataX = down.getX();
                    }
                }

                point.setX(dataX);

                double dataMid = (start.getX() + stop.getX()) / 2.0;

                if (!up.isHandlesActive())
                {
                    up.setX(dataMid);
                }

                if (!down.isHandlesActive())
                {
                    down.setX(dataMid);
                }
            }
            else
                if (point == up)
                {
                    // A push point with active handles ignores this Y drag. Otherwise its Y
                    // follows the cursor, and Start and Stop are re-centred at the mean of the two
                    // push Y values, which keeps them midway between the main lines.
                    if (!up.isHandlesActive())
                    {
                        up.setY(dataY);

                        double dataMid = (up.getY() + down.getY()) / 2.0;

                        start.setY(dataMid);
                        stop.setY(dataMid);
                    }
                }
                else
                    if (point == down)
                    {
                        if (!down.isHandlesActive())
                        {
                            down.setY(dataY);

                            double dataMid = (up.getY() + down.getY()) / 2.0;

                            start.setY(dataMid);
                            stop.setY(dataMid);
                        }
                    }

        // Rebuilds both main lines from the moved points, then the ratio lines and labels.
        updatePointLayout();
    }

    /**
     * Whole-shape drags snap only the Y coordinate to the grid and otherwise keep the inherited
     * handling.
     */
    @Override
	protected void beginPrimitiveDrag(ChartElement primitive, int mouseX, int mouseY)
    {
        super.beginPrimitiveDrag(primitive, mouseX, snapToGrid(mouseY));
    }

    @Override
	protected void dragPrimitive(ChartElement primitive, int mouseX, int mouseY)
    {
        super.dragPrimitive(primitive, mouseX, snapToGrid(mouseY));
    }

    @Override
	protected void clearDragOrigin(ChartElement primitive, int mouseX, int mouseY)
    {
        super.clearDragOrigin(primitive, mouseX, snapToGrid(mouseY));
    }

    /**
     * Opens the generic style panel with a localized title over this tool's properties.
     */
    @Override
	public PrimitivePropertiesDialog createEditor()
    {
        return new SeriesStylePanel(Messages.getMessage("Charts", "gann_retracement_properties"), getProperties());
    }

    /**
     * Declares this tool's properties after the inherited ones. Each one gets the property handler
     * as its change listener, so edits reach onPropertyChanged.
     */
    @Override
	protected void visitProperties(PropertyVisitor visitor)
    {
        super.visitProperties(visitor);

        PropertyListener listener = getPropertyHandler();
        PropertyFactory factory = PropertyFactory.getInstance();

        Property propMainLineColor = factory.colorProperty("Main Line Color", Color.WHITE);
        propMainLineColor.addChangeListener(getPropertyHandler());
        visitor.visit(propMainLineColor);

        Property propMainLineWeight = factory.intProperty("Main Line Weight", 2, 1, 5);
        propMainLineWeight.addChangeListener(getPropertyHandler());
        visitor.visit(propMainLineWeight);

        // Both style properties share this option list. Each call to elements() returns a new
        // Enumeration, so both get the full list.
        Vector v = new Vector(2);
        v.addElement(Messages.getMessage("Charts", "Continuous"));
        v.addElement(Messages.getMessage("Charts", "Interrupted"));

        Property propMainLineStyle = factory.stringProperty("Main Line Style", "Continuous", v.elements());
        propMainLineStyle.addChangeListener(getPropertyHandler());
        visitor.visit(propMainLineStyle);

        Property propExtraLineColor = factory.colorProperty("Extra Line Color", Color.WHITE);
        propExtraLineColor.addChangeListener(getPropertyHandler());
        visitor.visit(propExtraLineColor);

        Property propExtraLineWeight = factory.intProperty("Extra Line Weight", 2, 1, 5);
        propExtraLineWeight.addChangeListener(getPropertyHandler());
        visitor.visit(propExtraLineWeight);

        Property propExtraLineStyle = factory.stringProperty("Extra Line Style", "Interrupted", v.elements());
        propExtraLineStyle.addChangeListener(getPropertyHandler());
        visitor.visit(propExtraLineStyle);

        int[] defaultValues =
        {
            62, 50, 38
        };

        for (int i = 0; i < lineNames.size(); i++)
        {
            Property propEnabled = factory.boolProperty((String)lineEnabledSettings.get(i), i < defaultValues.length);
            propEnabled.addChangeListener(getPropertyHandler());
            visitor.visit(propEnabled);

            // A percentage may range from 0 to 1000, so a ratio line can sit anywhere from "Down
            // Line" up to ten times the main-line gap above it.
            Property propPercent = factory.doubleProperty((String)percentSettings.get(i), i < defaultValues.length ? defaultValues[i] : 0.0, 0.0, 1000.0);
            propPercent.addChangeListener(getPropertyHandler());
            visitor.visit(propPercent);
        }

        PropertyFactory propertyFactory = PropertyFactory.getInstance();
        // Price properties follow the scale's unit and unit size. They mirror the Y of Push Up and
        // Push Down and are written by syncPricesFromPoints.
        Property propUpPrice = propertyFactory.priceProperty("Up Price", getScale().getUnit(), getScale().getUnitSize(), 0.0);
        propUpPrice.addChangeListener(listener);
        visitor.visit(propUpPrice);

        Property propDownPrice = propertyFactory.priceProperty("Down Price", getScale().getUnit(), getScale().getUnitSize(), 0.0);
        propDownPrice.addChangeListener(listener);
        visitor.visit(propDownPrice);

        Property propShowPercentage = propertyFactory.boolProperty("Show Percentage", false);
        propShowPercentage.addChangeListener(listener);
        visitor.visit(propShowPercentage);
    }

    /**
     * Selection-time edits of ratio lines and prices are applied to the geometry first. Main and
     * extra line styles are then copied to the matching primitives, and anything else falls
     * through to the inherited handler.
     */
    @Override
	protected void onPropertyChanged(Property property)
    {
        // Any mode other than 2 counts as selection mode. In mode 2, percentage, enable and price
        // edits skip the geometry updates and reach the inherited handler.
        boolean selectionMode = (getMode() != 2);
        String propName = property.getName();

        int i;

        if (selectionMode)
        {
            boolean found = false;

            for (i = 0; i < percentSettings.size(); i++)
            {
                if (propName.equals(percentSettings.get(i)))
                {
                    found = true;

                    break;
                }
            }

            // A percent change moves the ratio lines and labels to the new percent right away.
            if (found)
            {
                ensurePointIndex();
                updateLabels();
                invalidateBounds();

                return;
            }

            found = false;

            // Turning a ratio line off hides its line and label. ensurePointIndex and updateLabels
            // skip disabled lines, so a hidden line keeps its last position.
            for (i = 0; i < lineEnabledSettings.size(); i++)
            {
                if (propName.equals(lineEnabledSettings.get(i)))
                {
                    found = true;

                    Boolean value = (Boolean)property.getValue();
                    boolean visible = value.booleanValue();

                    ((LineShape)getPrimitive((String)lineNames.get(i))).setVisible(visible);
                    ((TextLabel)getPrimitive((String)lineTextNames.get(i))).setVisible(visible);

                    break;
                }
            }

            if (found)
            {
                ensurePointIndex();
                updateLabels();
                invalidateBounds();

                return;
            }

            // A typed price moves the matching push point, and updatePointLayout moves its main
            // line with it. A price branch then continues to the inherited handler at the end.
            if (!updatingPrices && propName.equals("Up Price"))
            {
                getPoint("Push Up Point").setY(((Double)getProperties().getProperty("Up Price").getValue()).doubleValue());
                updatePointLayout();
                invalidateBounds();
            }
            else if (!updatingPrices && propName.equals("Down Price"))
            {
                getPoint("Push Down Point").setY(((Double)getProperties().getProperty("Down Price").getValue()).doubleValue());
                updatePointLayout();
                invalidateBounds();
            }
        }


        // The "Main Line ..." settings are stored on both main lines under the shared key from
        // getSettingGroup.
        if (propName.equals("Main Line Color") || propName.equals("Main Line Weight") || propName.equals("Main Line Style"))
        {
            ((LineShape)getPrimitive("Up Line")).getProperties().setProperty(getSettingGroup(propName), property);
            ((LineShape)getPrimitive("Down Line")).getProperties().setProperty(getSettingGroup(propName), property);

            // The main labels take their text color from the main line color.
            if (propName.equals("Main Line Color"))
            {
                ((TextLabel)getPrimitive("Up Line Text")).getProperties().getProperty("Text Color").setValue(property.getValue());
                ((TextLabel)getPrimitive("Down Line Text")).getProperties().getProperty("Text Color").setValue(property.getValue());
            }
            else if (propName.equals("Main Line Weight"))
            {
                // Labels become bold when the line weight is above 1, so the default weight of 2
                // gives bold labels.
                boolean b = false;

                if (((Integer)property.getValue()).intValue() > 1)
                {
                    b = true;
                }

                ((TextLabel)getPrimitive("Up Line Text")).setBold(b);
                ((TextLabel)getPrimitive("Down Line Text")).setBold(b);
                // Returns so a weight change does not also reach the inherited handler. Color and
                // style changes in this branch do not reach it either.
                return;
            }
        }
        else if (propName.equals("Extra Line Color") || propName.equals("Extra Line Weight") || propName.equals("Extra Line Style"))
        {
            // "Extra Line ..." settings go to all nine ratio lines, enabled or not, so a line
            // turned on later already has the current style.
            for (i = 0; i < lineNames.size(); i++)
            {
                ((LineShape)getPrimitive((String)lineNames.get(i))).getProperties().setProperty(getSettingGroup(propName), property);
            }

            if (propName.equals("Extra Line Color"))
            {
                for (i = 0; i < lineTextNames.size(); i++)
                {
                    ((TextLabel)getPrimitive((String)lineTextNames.get(i))).getProperties().getProperty("Text Color").setValue(property.getValue());
                }
            }
            else if (propName.equals("Extra Line Weight"))
            {
                boolean b = false;

                if (((Integer)property.getValue()).intValue() > 1)
                {
                    b = true;
                }
                for (i = 0; i < lineTextNames.size(); i++)
                {
                    ((TextLabel)getPrimitive((String)lineTextNames.get(i))).setBold(b);
                }
            }
        }
        else
        {
            // Any property not handled above, including the price properties, is passed to the
            // inherited handler.
            super.onPropertyChanged(property);
        }
    }

    /**
     * Maps the tool-level names onto the per-line names "Line Color", "Line Weight" and "Line
     * Style". Any other name is returned unchanged.
     */
    private String getSettingGroup(String propName)
    {
        String groupName = propName;

        if (propName.equals("Main Line Color") || propName.equals("Extra Line Color"))
        {
            groupName = "Line Color";
        }
        else if (propName.equals("Main Line Weight") || propName.equals("Extra Line Weight"))
        {
            groupName = "Line Weight";
        }
        else if (propName.equals("Main Line Style") || propName.equals("Extra Line Style"))
        {
            groupName = "Line Style";
        }

        return groupName;
    }

    /**
     * For a bright color, both line colors are white. Otherwise the main lines use an adjusted
     * blue and the ratio lines use red.
     */
    @Override
	protected void applyColor(PropertyContainer properties, Color color)
    {
        Color mainLineColor = Color.WHITE;
        Color extraLineColor = Color.WHITE;

        if (!ColorUtil.isBright(color))
        {
            mainLineColor = ColorUtil.chooseAdjustedColor(Color.BLUE);
            extraLineColor = Color.RED;
        }

        properties.getProperty("Main Line Color").setValue(mainLineColor);
        properties.getProperty("Extra Line Color").setValue(extraLineColor);
    }

    /**
     * Applies a new property set while keeping the current prices, so the lines stay where they
     * are. Nothing is applied while this tool has no properties yet.
     */
    @Override
	public void applyProperties(PropertyContainer properties)
    {
        PropertyContainer origProperties = getProperties();
        if (origProperties == null)
        {
            return;
        }
        // The prices are read before the inherited apply, because that apply may replace them with
        // the incoming values.
        Object downPrice = origProperties.getProperty("Down Price").getValue();
        Object upPrice = origProperties.getProperty("Up Price").getValue();

        super.applyProperties(properties);

        origProperties.getProperty("Down Price").setValue(downPrice);
        origProperties.getProperty("Up Price").setValue(upPrice);
    }

    /**
     * After each bounds update, the labels are refreshed and the price properties re-synced, so
     * the prices shown in the editor follow the points.
     */
    @Override
	public void updateBounds(java.awt.Graphics g)
    {
        super.updateBounds(g);
        updateLabels();
        syncPricesFromPoints();
    }

    /**
     * The inverse of updatePointLayout: derives the points from the two main lines.
     */
    @Override
	public void updatePrimitiveLayout()
    {
        LineShape upLine = (LineShape)getPrimitive("Up Line");
        LineShape downLine = (LineShape)getPrimitive("Down Line");
        SensitivePoint start = getPoint("Start Point");

        // Start and Stop take the midpoint of the two line starts and the two line ends, which
        // puts them halfway between the main lines.
        start.setX((upLine.getStartX() + downLine.getStartX()) / 2.0);
        start.setY((upLine.getStartY() + downLine.getStartY()) / 2.0);

        SensitivePoint stop = getPoint("Stop Point");

        stop.setX((upLine.getEndX() + downLine.getEndX()) / 2.0);
        stop.setY((upLine.getEndY() + downLine.getEndY()) / 2.0);

        // A push point with active handles keeps its own position. Otherwise it sits at the
        // midpoint of its line.
        HandledPoint up = (HandledPoint)getPoint("Push Up Point");
        if (!up.isHandlesActive())
        {
            up.setX((upLine.getEndX() + upLine.getStartX()) / 2.0);
            up.setY((upLine.getEndY() + upLine.getStartY()) / 2.0);
        }

        HandledPoint down = (HandledPoint)getPoint("Push Down Point");
        if (!down.isHandlesActive())
        {
            down.setX((downLine.getEndX() + downLine.getStartX()) / 2.0);
            down.setY((downLine.getEndY() + downLine.getStartY()) / 2.0);
        }

    }

    /**
     * Rebuilds both main lines as horizontal lines from Start X to Stop X at the Y of their push
     * points, then places the ratio lines and labels.
     */
    @Override
	public void updatePointLayout()
    {
        SensitivePoint start = getPoint("Start Point");
        SensitivePoint stop = getPoint("Stop Point");
        SensitivePoint up = getPoint("Push Up Point");
        SensitivePoint down = getPoint("Push Down Point");

        LineShape upLine = (LineShape)getPrimitive("Up Line");

        upLine.setStartX(start.getX());
        upLine.setStartY(up.getY());

        upLine.setEndX(stop.getX());
        upLine.setEndY(up.getY());

        LineShape downLine = (LineShape)getPrimitive("Down Line");

        downLine.setStartX(start.getX());
        downLine.setStartY(down.getY());

        downLine.setEndX(stop.getX());
        downLine.setEndY(down.getY());

        // Ratio lines depend on the new push Y values, so they must be updated after the main
        // lines.
        ensurePointIndex();
        updateLabels();
    }

    /**
     * Positions each enabled ratio line across the Start-to-Stop X range. Does nothing until
     * properties exist.
     */
    private void ensurePointIndex()
    {
        PropertyContainer properties = getProperties();

        if (properties == null)
        {
            return;
        }

        SensitivePoint start = getPoint("Start Point");
        SensitivePoint stop = getPoint("Stop Point");
        SensitivePoint up = getPoint("Push Up Point");
        SensitivePoint down = getPoint("Push Down Point");
        // The gap can be negative if Push Down lies above Push Up. The formula still measures from
        // Push Down toward Push Up.
        double yRange = up.getY() - down.getY();

        for (int i = 0; i < lineNames.size(); i++)
        {
            Boolean enabled = (Boolean)properties.getProperty((String)lineEnabledSettings.get(i)).getValue();

            if (enabled.booleanValue())
            {
                Double percent = (Double)properties.getProperty((String)percentSettings.get(i)).getValue();
                LineShape line = (LineShape)getPrimitive((String)lineNames.get(i));

                line.setStartX(start.getX());
                line.setEndX(stop.getX());

                // 0% lands on Push Down and 100% lands on Push Up. For example, with Push Down at
                // 100 and Push Up at 200, 62% gives 100 + 100 * 62 / 100 = 162.
                double yPoint = down.getY() + (yRange * percent) / 100.0;

                line.setStartY(yPoint);
                line.setEndY(yPoint);
            }
        }
    }

    /**
     * Main labels show only the price. Ratio labels also show their percentage when "Show
     * Percentage" is on. Labels of disabled lines are left unchanged.
     */
    private void updateLabels()
    {
        PropertyContainer properties = getProperties();

        if (properties == null)
        {
            return;
        }

        boolean showPercent = ((Boolean)properties.getProperty("Show Percentage").getValue()).booleanValue();

        updateLabel("Up Line", "Up Line Text", null);
        updateLabel("Down Line", "Down Line Text", null);

        for (int i = 0; i < lineNames.size(); i++)
        {
            Boolean lineEnabled = (Boolean)properties.getProperty((String)lineEnabledSettings.get(i)).getValue();

            if (lineEnabled.booleanValue())
            {
                updateLabel((String)lineNames.get(i), (String)lineTextNames.get(i), showPercent ? getPercentage((String)percentSettings.get(i)) : null);
            }
        }
    }

    /**
     * Returns 0.0 when there are no properties. It returns null when the property is missing or
     * reading it throws, and null makes updateLabel leave out the percentage.
     */
    private Double getPercentage(String propName)
    {
        PropertyContainer properties = getProperties();
        if (properties == null)
            return 0.0;

        try
        {
            Object property = properties.getProperty(propName);

            if (property == null)
                return null;

            return (Double)((Property)property).getValue();
        }
        catch (Throwable t)
        {
            return null;
        }
    }

	/**
	 * Sets the label text to the formatted price at the line's start, with an optional " [61.8%]"
	 * style suffix at one decimal. The label is placed at the line's start X.
	 */
	private void updateLabel(String primitiveName, String textName, Double percentage)
    {
        LineShape line = (LineShape)getPrimitive(primitiveName);
        TextLabel textLabel = (TextLabel)getPrimitive(textName);
        String valueMode = getValueMode();
        Coordinates scale = getScale();

        // The Y is converted to screen form, moved 3 units up (screen Y grows downward), and
        // converted back, which puts the label just above its line.
        double y = scale.toPercent(valueMode, toAxisY(line.getStartY(), line.getStartYRatio()) - 3.0);

        String text = scale.format(toRatioY(line.getStartY(), line.getStartYRatio()));

        if (percentage != null)
        {
            text += " [" + DoubleStrings.formatDecimal(percentage.doubleValue(), 1) + "%]";
        }

        textLabel.setText(text);
        textLabel.setY(y);
        textLabel.setX(line.getStartX());
    }


    /**
     * Copies the Y of Push Up and Push Down into "Up Price" and "Down Price". A value is written
     * only when Double.compare reports a difference, so unchanged prices do not set off listeners.
     */
    private void syncPricesFromPoints()
    {
        PropertyContainer properties = getProperties();
        if (properties == null)
            return;
        // The flag makes onPropertyChanged skip applying these writes back to the points. It must
        // be cleared afterwards, or typed price edits would be ignored from then on.
        updatingPrices = true;
        
        SensitivePoint up = getPoint("Push Up Point");
        SensitivePoint down = getPoint("Push Down Point");
        Property upProperty = properties.getProperty("Up Price");
        Property downProperty = properties.getProperty("Down Price");
        Double upPrice = (Double) upProperty.getValue();
        Double downPrice = (Double) downProperty.getValue();
        
        double upY = up.getY();
        double downY = down.getY();
        if (Double.compare(upPrice.doubleValue(), upY) != 0)
            upProperty.setValue(new Double(upY));
        if (Double.compare(downPrice.doubleValue(), downY) != 0)
            downProperty.setValue(new Double(downY));
        
        updatingPrices = false;
    }

    /**
     * Reports the tool as not interactive. The following overrides deliberately do nothing for
     * this tool.
     */
    @Override
    public boolean isInteractive()
    {
        return false;
    }

    @Override
    public void resetHover()
    {
    }

    @Override
    public void dragTo(int x, double axisX, double axisY)
    {
    }

    @Override
    public void render(TooltipSettings settings, CharMapper mapper)
    {
    }

    @Override
    public void setSelected(boolean selected)
    {
    }

    @Override
    public void refreshLayout()
    {
    }

    /**
     * Called when a push point is placed. Start and Stop are shifted by half its Y change so they
     * stay midway between the main lines, and the X range is widened if the point lies outside it.
     */
    @Override
    public void onPointAdded(HandledPoint point)
    {
        HandledPoint up = (HandledPoint)getPoint("Push Up Point");
        HandledPoint down = (HandledPoint)getPoint("Push Down Point");
        SensitivePoint start = getPoint("Start Point");
        SensitivePoint stop = getPoint("Stop Point");

        double pivotY = 0.0;

        // Start Y plus Stop Y equals Push Up Y plus Push Down Y while Start and Stop are centred,
        // so removing the other point's Y leaves this point's previous Y. For example, with Push
        // Up 200, Push Down 100 and Start = Stop = 150, pivotY is 200.
        if (point == up)
        {
            pivotY = start.getY() + stop.getY() - down.getY();
        }
        else
            if (point == down)
            {
                pivotY = start.getY() + stop.getY() - up.getY();
            }

        // Continuing the example, moving Push Up to 220 gives yDiff 20, so Start and Stop become
        // 160, which is (220 + 100) / 2.
        double yDiff = point.getY() - pivotY;

        start.setY(start.getY() + yDiff / 2);
        stop.setY(stop.getY() + yDiff / 2);

        boolean xChanged = false;

        // The bound on the side the point crossed moves to the point's X, whichever way Start and
        // Stop are ordered.
        if (start.getX() < stop.getX())
        {
            if (start.getX() > point.getX())
            {
                start.setX(point.getX());

                xChanged = true;
            }
            else
                if (stop.getX() < point.getX())
                {
                    stop.setX(point.getX());

                    xChanged = true;
                }

        }
        else
        {
            if (start.getX() < point.getX())
            {
                start.setX(point.getX());

                xChanged = true;
            }
            else
                if (stop.getX() > point.getX())
                {
                    stop.setX(point.getX());

                    xChanged = true;
                }
        }

        // When the range changed, the other push point is re-centred in X unless its handles are
        // active.
        if (xChanged)
        {
            double dataMid = (start.getX() + stop.getX()) / 2.0;

            if (point == up)
            {
                if (!down.isHandlesActive())
                {
                    down.setX(dataMid);
                }
            }
            else
                if (point == down)
                {
                    if (!up.isHandlesActive())
                    {
                        up.setX(dataMid);
                    }
                }
        }

        // The main lines, ratio lines and labels are rebuilt from the adjusted points.
        updatePointLayout();

        invalidateBounds();
    }

    /**
     * A push point whose handles are removed goes back to the middle of the Start-to-Stop X range.
     */
    @Override
	public void onPointRemoved(HandledPoint point)
    {
        SensitivePoint start = getPoint("Start Point");
        SensitivePoint stop = getPoint("Stop Point");

        point.setX((start.getX() + stop.getX()) / 2.0);
        invalidateBounds();
    }

    /**
     * While either push point has active handles, point moves are ignored completely.
     */
    @Override
    protected void movePoint(SensitivePoint point, double deltaX, double deltaY)
    {
        if (((HandledPoint)getPoint("Push Up Point")).isHandlesActive())
        {
            return;
        }
        else
            if (((HandledPoint)getPoint("Push Down Point")).isHandlesActive())
            {
                return;
            }

        super.movePoint(point, deltaX, deltaY);
    }

    /**
     * Main lines and their labels are always included. A ratio line and its label are included
     * only while enabled, and any other name is excluded.
     */
    @Override
    protected boolean isPrimitiveIncluded(String name)
    {
        boolean included = false;

        if ("Up Line".equals(name) || "Down Line".equals(name) || "Up Line Text".equals(name) || "Down Line Text".equals(name))
        {
            included = true;
        }

        for (int i = 0; i < lineNames.size(); i++)
        {
            String lineName = (String)lineNames.get(i);
            String lineTextName = (String)lineTextNames.get(i);

            if (lineName.equals(name) || lineTextName.equals(name))
            {
                String setting = (String)lineEnabledSettings.get(i);

                included = ((Boolean)getProperties().getProperty(setting).getValue()).booleanValue();
            }
        }

        return included;
    }
}
