/*
 * Draws a trend-based Fibonacci time tool: three handle points A, B and C are joined by two guide
 * lines, and ten vertical level lines are spaced from C by percentages of the A-to-B horizontal
 * distance. The points are placed interactively through the mouse handlers while the mode is 2,
 * where three presses fix A, then B, then C. Moving a point calls updatePointLayout to refit the
 * two guide lines, and updateBounds then repositions every level line, band polygon and label.
 * Per-level properties published by visitProperties come back through onPropertyChanged, which
 * pushes them onto the matching primitives, and updateLevelFill and setFillEnabled decide which
 * bands are filled.
 */
package CVS.chart.gann;

import CVS.i18n.Messages;
import CVS.chart.CharMapper;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.chart.drawing.ChartElement;
import CVS.chart.drawing.FillableShape;
import CVS.chart.drawing.FilledPolygon;
import CVS.chart.drawing.HandledPoint;
import CVS.chart.drawing.LineShape;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.drawing.TextLabel;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.chart.settings.TrendLinePanel;
import CVS.order.tooltip.TooltipSettings;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Each level i owns three primitives named "Level Line i", "Level Background i" and "Level Text
 * i", plus five properties with the same suffix, so most methods find them by rebuilding the name
 * with withIndex.
 */
public class TrendFibTime extends MultiPointTool {
    /**
     * Placement progress flags, set in order by the mouse handlers; the move handlers use them to
     * tell which point follows the cursor.
     */
    private boolean firstPointSet = false;
    private boolean secondPointSet = false;
    private boolean thirdPointSet = false;
    
    /**
     * The last cursor position seen while the whole drawing is dragged: startPrice holds the
     * rounded scaled x value and startTime holds the percent y value, so each dragPrimitive step
     * moves by the delta since the previous step.
     */
    private double startPrice;
    private double startTime;
    
    public static String withIndex(final String prefix, final int index) {
        return prefix + " " + index;
    }
    
    /**
     * Parses the text after the last space, so "Level Color 7" gives 7; "Fill Background" fails to
     * parse and gives -1, as does a null name, whose exception the catch also absorbs. A name with
     * no space is parsed whole.
     */
    public static int parseLevelIndex(final String propName) {
        int levelIndex = -1;
        try {
            levelIndex = Integer.parseInt(
                    propName.substring(propName.lastIndexOf(" ") + 1));
        } catch (Throwable ignored) { }
        return levelIndex;
    }
    
    public TrendFibTime(final String chart, final ChartContainer owner) {
        super(chart, owner);
    }
    
    @Override
    protected void createPrimitives() {
        addPrimitive(new LineShape(this,
                "Line AB", getStickMode(), getValueMode()));
        addPrimitive(new LineShape(this,
                "Line BC", getStickMode(), getValueMode()));
        
        final int levelsCount = 10;
        for (int i = 1; i <= levelsCount; i++) {
            
            final LineShape ls =
                new LineShape(this, withIndex("Level Line", i),
                    getStickMode(), getValueMode());
            addPrimitive(ls);
            
            addPrimitive(new FilledPolygon(this,
                    withIndex("Level Background", i),
                        getStickMode(), getValueMode()));
            
            final TextLabel tl = new TextLabel(this, withIndex(
                    "Level Text", i), getStickMode(), getValueMode());
            addPrimitive(tl);
            addOrderedPrimitive(tl);
            
            // Level lines are vertical: their y runs from negative to positive infinity, and only
            // their x is set later in ensurePointIndex.
            ls.setStartY(Double.NEGATIVE_INFINITY);
            ls.setEndY(Double.POSITIVE_INFINITY);
        }
    }
    
    @Override
    protected void createPoints() {
        addPoint(new HandledPoint(this, "Point A", getStickMode(), getValueMode()));
        addPoint(new HandledPoint(this, "Point B", getStickMode(), getValueMode()));
        addPoint(new HandledPoint(this, "Point C", getStickMode(), getValueMode()));
    }
    
    @Override
    public boolean handleMouseDragStart(final int x, final int y) {
        if (getMode() != 2) {
            return super.handleMouseDragStart(x, y);
        }
        
        final String sticks = getStickMode();
        final String ticks = getValueMode();
        final Coordinates sc = getScale();
        // Time comes from the horizontal pixel and price from the vertical pixel; the clicked time
        // is stored unrounded, unlike in the move handlers below.
        final double time = sc.toScaledValue(sticks, x);
        final double price = sc.toPercent(ticks, y);
        
        if (!firstPointSet) {
            final SensitivePoint pA = getPoint("Point A");
            final SensitivePoint pC = getPoint("Point C");
            pA.setY(price); pA.setX(time);
            pC.setY(price); pC.setX(time);
            
            setBoundsFromCorners(x, y, x, y);
            setCursorType(Cursor.CROSSHAIR_CURSOR);
            firstPointSet = true;
            // Hides all levels while only A exists, since A and B coincide and every level would
            // fall on C.
            setFillEnabled(false);
        } else {
            if (!secondPointSet) {
                final SensitivePoint pB = getPoint("Point B");
                final SensitivePoint pC = getPoint("Point C");
                pB.setY(price); pB.setX(time);
                pC.setY(price); pC.setX(time);
                updatePointLayout();
                invalidateBounds();
                secondPointSet = true;
                setFillEnabled(true);
            } else {
                if (!thirdPointSet) {
                    final SensitivePoint pC = getPoint("Point C");
                    pC.setY(price); pC.setX(time);
                    updatePointLayout();
                    invalidateBounds();
                    // Leaving mode 2 sends later mouse events to the superclass handlers, so the
                    // three-click sequence ends here.
                    setMode((byte) 1);
                    setCursorType(Cursor.DEFAULT_CURSOR);
                    thirdPointSet = true;
                }
            }
        }
        return true;
    }
    
    @Override
    public boolean handleMouseDragEnd(final int x, final int y) {
        if (getMode() != 2) {
            return super.handleMouseDragEnd(x, y);
        }
        
        final String sticks = getStickMode();
        final String ticks = getValueMode();
        final Coordinates sc = getScale();
        final double time = sc.toScaledValue(sticks, x);
        final double price = sc.toPercent(ticks, y);
        
        if (!firstPointSet) {
            // Before A exists there is nothing to finish, so the event is reported as not handled.
            return false;
        }
        
        if (!secondPointSet) {
            final SensitivePoint pA = getPoint("Point A");
            if (Math.abs(pA.getX() - time) < 5.0 &&
                Math.abs(pA.getY() - price) < 5.0) {
                return true;
            }
            
            secondPointSet = true;
            setFillEnabled(true);
            
            updatePointLayout();
            invalidateBounds();
        }
        
        return true;
    }
    
    @Override
    public boolean handleMouseDragMove(final int x, final int y) {
        if (getMode() != 2) {
            return super.handleMouseDragMove(x, y);
        }
        
        final String sticks = getStickMode();
        final String ticks = getValueMode();
        final Coordinates sc = getScale();
        final double time = sc.toScaledValue(sticks, x);
        final double price = sc.toPercent(ticks, y);
        
        if (firstPointSet && !secondPointSet) {
            final SensitivePoint pB = getPoint("Point B");
            final SensitivePoint pC = getPoint("Point C");
            pB.setY(price); pB.setX(roundPrice(time));
            pC.setY(price); pC.setX(roundPrice(time));
            
            updatePointLayout();
            invalidateBounds();
            // Levels stay hidden while B is still moving; they are enabled again once B is fixed
            // in the press or release handlers.
            setFillEnabled(false);
        } else if (firstPointSet && secondPointSet && !thirdPointSet) {
            final SensitivePoint pC = getPoint("Point C");
            pC.setY(price); pC.setX(roundPrice(time));
            
            updatePointLayout();
            invalidateBounds();
        }
        
        return true;
    }
    
    @Override
    public boolean handleMouseMoved(final int x, final int y) {
        if (getMode() != 2) {
            return super.handleMouseMoved(x, y);
        }
        
        final String sticks = getStickMode();
        final String ticks = getValueMode();
        final Coordinates sc = getScale();
        final double time = sc.toScaledValue(sticks, x);
        final double price = sc.toPercent(ticks, y);
        
        if (firstPointSet && !secondPointSet) {
            final SensitivePoint pB = getPoint("Point B");
            final SensitivePoint pC = getPoint("Point C");
            pB.setY(price); pB.setX(roundPrice(time));
            pC.setY(price); pC.setX(roundPrice(time));
            
            updatePointLayout();
            invalidateBounds();
            setFillEnabled(false);
        } else if (firstPointSet && secondPointSet && !thirdPointSet) {
            final SensitivePoint pC = getPoint("Point C");
            pC.setY(price); pC.setX(roundPrice(time));
            
            updatePointLayout();
            invalidateBounds();
        }
        
        return true;
    }
    
    @Override
    protected void applyColor(final PropertyContainer pc, final Color color) {
        Color lineColor = Color.WHITE;
        if (!ColorUtil.isBright(color)) {
            lineColor = ColorUtil.chooseAdjustedColor(Color.BLUE);
        }
        
        pc.getProperty("Line Color").setValue(lineColor);
    }
    
    @Override
    protected void beginPointDrag(final SensitivePoint point,
            final int x, final int y) {
        final String sticks = getStickMode();
        final String ticks = getValueMode();
        final Coordinates sc = getScale();
        final double time = sc.toScaledValue(sticks, x);
        final double price = sc.toPercent(ticks, y);
        point.setX(roundPrice(time));
        point.setY(price);
        updatePointLayout();
    }
    
    @Override
    public PrimitivePropertiesDialog createEditor() {
        return new TrendLinePanel(Messages.getMessage(
                "Charts", "id_trend_based_fib_time_properties"),
                getProperties());
    }
    
    @Override
    public void updatePrimitiveLayout() {
        final LineShape lsAB = (LineShape)getPrimitive("Line AB");
        final LineShape lsBC = (LineShape)getPrimitive("Line BC");
        
        final HandledPoint pA = (HandledPoint) getPoint("Point A");
        pA.setX(lsAB.getStartX());
        pA.setY(lsAB.getStartY());
        
        final HandledPoint pB = (HandledPoint) getPoint("Point B");
        pB.setX(lsAB.getEndX());
        pB.setY(lsAB.getEndY());
        
        final HandledPoint pC = (HandledPoint) getPoint("Point C");
        pC.setX(lsBC.getEndX());
        pC.setY(lsBC.getEndY());
    }
    
    @Override
    public void updatePointLayout() {
        final HandledPoint pA = (HandledPoint) getPoint("Point A");
        final HandledPoint pB = (HandledPoint) getPoint("Point B");
        final HandledPoint pC = (HandledPoint) getPoint("Point C");
        final LineShape lsAB = (LineShape)getPrimitive("Line AB");
        final LineShape lsBC = (LineShape)getPrimitive("Line BC");
        
        lsAB.setStart(pA.getX(), pA.getY(), pA.getXRatio(), pA.getYRatio());
        lsAB.setEnd(pB.getX(), pB.getY(), pB.getXRatio(), pB.getYRatio());
        
        lsBC.setStart(pB.getX(), pB.getY(), pB.getXRatio(), pB.getYRatio());
        lsBC.setEnd(pC.getX(), pC.getY(), pC.getXRatio(), pC.getYRatio());
    }
    
    @Override
    public void updateBounds(final Graphics g) {
        ensurePointIndex();
        super.updateBounds(g);
    }
    
    // Places the level lines, backgrounds and labels from points A, B and C.
    private void ensurePointIndex() {
        final HandledPoint pA = (HandledPoint) getPoint("Point A");
        final HandledPoint pB = (HandledPoint) getPoint("Point B");
        final HandledPoint pC = (HandledPoint) getPoint("Point C");
        
        // Point x values are turned into axis coordinates so the percentage arithmetic happens in
        // that space; results go back to scaled values through toScaledValue.
        final double pBX = toAxisX(pB.getX(), pB.getXRatio());
        final double pAX = toAxisX(pA.getX(), pA.getXRatio());
        final double pCX = toAxisX(pC.getX(), pC.getXRatio());
        
        // Distance between AB points on Axis coordinate system
        final double dAB = pBX - pAX;
        
        final double levelsYStart = Double.NEGATIVE_INFINITY;
        final double levelsYEnd = Double.POSITIVE_INFINITY;
        final Coordinates sc = getScale();
        final int levelsCount = 10;
        
        for (int i = 1; i <= levelsCount; i++) {
            final LineShape ls = (LineShape)getPrimitive(
                    withIndex("Level Line", i));
            final FilledPolygon fp =(FilledPolygon)getPrimitive(
                    withIndex("Level Background", i));
            final TextLabel tl = (TextLabel) getPrimitive(
                    withIndex("Level Text", i));
            
            final Double levelPercentage = (Double) getProperties().
                getProperty(withIndex("Level Percentage", i)).getValue();
            
            final Boolean levelVisible = (Boolean) getProperties().
                getProperty(withIndex("Level Visibility", i)).getValue();
            
            // Level x is C plus the percentage of AB; for example, A at 100, B at 140 and C at 200
            // give dAB 40, so 0% lands at 200, 61.8% at 224.72 and 100% at 240.
            final double resultPX = dAB * (levelPercentage).doubleValue() /
                100.0 + pCX;// Result in Axis coordinates
            
            final double levelPX = sc.toScaledValue(getStickMode(), resultPX);
            ls.setStartX(levelPX);
            ls.setEndX(levelPX);
            
            double levelStartX = levelPX;
            // A band spans from its level to the next visible level; the last visible one runs to
            // the edge of the current bounds, on the right when AB points right and on the left
            // otherwise.
            double levelEndX = (dAB >= 0.0) ?
                    getBounds().getMaxX() : getBounds().getMinX();
                    
            // Hidden levels are skipped, so if level 3 is hidden the band of level 2 reaches level
            // 4, which matches the color choice in updateLevelFill.
            for (int j = i + 1; j <= levelsCount; j++) {
                final Boolean nextLevelVisible = (Boolean) this.getProperties().
                    getProperty(withIndex("Level Visibility", j)).getValue();
                
                if (nextLevelVisible.booleanValue()) {
                    final double nextLevelPercentage = ((Double) this.
                        getProperties().getProperty(withIndex(
                            "Level Percentage", j)).getValue()).doubleValue();
                
                    final double x = pCX + dAB *
                        nextLevelPercentage / 100.0;// Axis coordinates
                    levelEndX = sc.toScaledValue(getStickMode(), x);
                    break;
                }
            }
            
            // When AB points left and the percentages ascend, later levels lie to the left, so
            // swapping puts the smaller x first; a dAB of exactly zero counts as pointing right.
            if (!(dAB >= 0.0)) {
                final double t = levelStartX;
                levelStartX = levelEndX;
                levelEndX = t;
            }
            
            // The band is a rectangle over the full vertical range, its corners listed
            // bottom-left, bottom-right, top-right, top-left in scaled values.
            final double[] levelPolyX = new double[] {
                levelStartX, levelEndX, levelEndX, levelStartX};
                    
            final double[] levelPolyY = new double[] {
                levelsYStart, levelsYStart, levelsYEnd, levelsYEnd};
                
            final double[] levelPolyPX = new double[levelPolyX.length];
            final double[] levelPolyPY = new double[levelPolyY.length];
            
            // Each corner also gets ratio values from the scale; the polygon is given both forms.
            for (int j = 0; j < levelPolyX.length; j++) {
                levelPolyPX[j] = sc.valueToWidthRatio(levelPolyX[j]);
                levelPolyPY[j] = sc.valueToRatio(levelPolyY[j]);
            }
            
            // Every polygon gets its shape even when its level is hidden; whether it is drawn is
            // decided by setFilled elsewhere.
            fp.setPoints(levelPolyX, levelPolyY, levelPolyPX, levelPolyPY);
            
            if (levelVisible.booleanValue()) {
                // The label is offset in pixels from the level line, 8 to the right when AB points
                // right and 60 to the left otherwise, then converted back to a scaled value;
                // hidden levels keep their old label position.
                final double levelY = sc.toPixelX(getStickMode(), levelPX);
                tl.setX(sc.toScaledValue(getStickMode(), levelY + ((dAB >= 0) ?
                    8.0 : -60.0)));
                tl.setY(levelsYEnd);
            }
        }
    }
    
    @Override
    protected void visitProperties(final PropertyVisitor pv) {
        super.visitProperties(pv);
        addPropertiesFrom(pv, getPrimitive("Line AB").getProperties());
        addPropertiesFrom(pv,
                getPrimitive(withIndex("Level Background", 1)).getProperties());
        
        final PropertyFactory pf = PropertyFactory.getInstance();
        
        final Vector lines = new Vector();
        lines.addElement(Messages.getMessage("Charts", "Continuous"));
        lines.addElement(Messages.getMessage("Charts", "Interrupted"));
        
        // Default percentages for levels 1 to 10 in order; each level accepts any value from 0 to
        // 1000.
        final double[] percentages = new double[] {
            0.0, 23.6, 38.2, 50.0, 61.8, 78.6, 100.0, 161.8, 261.8, 423.6};
        
        final int levelsCount = 10;
        for (int i = 1; i <= levelsCount; i++) {
            final Property lpp = pf.doubleProperty(withIndex(
                    "Level Percentage", i), percentages[i-1], 0.0, 1000.0);
            lpp.addChangeListener(getPropertyHandler());
            pv.visit(lpp);
            
            final Property lpv = pf.boolProperty(withIndex(
                    "Level Visibility", i), true);
            lpv.addChangeListener(getPropertyHandler());
            pv.visit(lpv);
            
            final Property lpc = pf.colorProperty(withIndex(
                    "Level Color", i), Color.GRAY);
            lpc.addChangeListener(getPropertyHandler());
            pv.visit(lpc);
            
            // Line weight is limited to 1 to 5, and the style is chosen from the two localized
            // names in lines.
            final Property lplw = pf.intProperty(withIndex(
                    "Level Line Weight", i), 1, 1, 5);
            lplw.addChangeListener(getPropertyHandler());
            pv.visit(lplw);
                    
            final Property lpls = pf.stringProperty(withIndex(
                    "Level Line Style", i), "Continuous", lines.elements());
            lpls.addChangeListener(getPropertyHandler());
            pv.visit(lpls);
        }
    }
    
    /**
     * Publishes, for each property in pc, what copyProperty returns, with the change handler
     * attached, in place of the original; edits reach the primitives only through
     * onPropertyChanged.
     */
    private void addPropertiesFrom(final PropertyVisitor pv,
            final PropertyContainer pc) {
        final Enumeration enumeration = pc.propertyNames();
        final PropertyFactory pf = PropertyFactory.getInstance();
        while (enumeration.hasMoreElements()) {
            final String prop = (String) enumeration.nextElement();
           
            final Property orig = pc.getProperty(prop);
            final Property copy = pf.copyProperty(orig);
            copy.addChangeListener(getPropertyHandler());
            pv.visit(copy);
        }
    }
    
    @Override
    protected void onPropertyChanged(final Property property) {
        final PropertyContainer lsABprops =
                getPrimitive("Line AB").getProperties();
        final PropertyContainer lsBCprops =
                getPrimitive("Line BC").getProperties();
        final PropertyContainer levelBackgroundFP1Props =
                getPrimitive(withIndex("Level Background", 1)).getProperties();
        
        final String propName = property.getName();
        
        if (lsABprops.getProperty(propName) != null) {
            lsABprops.setProperty(propName, property);
            lsBCprops.setProperty(propName, property);
            invalidateBounds();
        } else if (propName.startsWith("Level Percentage")) {
            // The label shows the percentage with one decimal, so 61.8 becomes "61.8%"; the
            // separator follows the default locale of String.format.
            final int levelNumber = parseLevelIndex(propName);
            if (levelNumber != -1) {
                ((TextLabel) getPrimitive(withIndex("Level Text", levelNumber)))
                        .setText(String.format("%.1f%%", property.getValue()));
            }
            invalidateBounds();
        } else if (propName.startsWith("Level Visibility")) {
            final int levelNumber = parseLevelIndex(propName);
            if (levelNumber != -1) {
                final boolean visible = ((Boolean) property.getValue()).
                        booleanValue();
                final LineShape ls = (LineShape)getPrimitive(
                        withIndex("Level Line", levelNumber));
                final TextLabel tl = (TextLabel)getPrimitive(
                        withIndex("Level Text", levelNumber));
                
                ls.setVisible(visible);
                tl.setVisible(visible);
                // Hiding a level changes which later level each band reaches, so fills and colors
                // of all levels are recomputed, not only this one.
                updateLevelFill();
                invalidateBounds();
            }
        } else if (propName.startsWith("Level Color")) {
            final int levelNumber = parseLevelIndex(propName);
            if (levelNumber != -1) {
                final LineShape ls = (LineShape)getPrimitive(
                        withIndex("Level Line", levelNumber));
                final TextLabel tl = (TextLabel)getPrimitive(
                        withIndex("Level Text", levelNumber));
                final Color color = ((Color) getProperties().getProperty(
                        withIndex("Level Color", levelNumber)).getValue());
                
                ls.getProperties().getProperty(
                        "Line Color").setValue(color);
                // The label text takes an adjusted form of the level color while the line takes it
                // as is; the fills are recomputed because a band takes the color of the next
                // visible level.
                tl.getProperties().getProperty(
                        "Text Color").setValue(ColorUtil.chooseAdjustedColor(color));
                
                updateLevelFill();
                invalidateBounds();
            }
        } else if (propName.startsWith("Level Line Weight")) {
            final int levelNumber = parseLevelIndex(propName);
            if (levelNumber != -1) {
                final LineShape ls = (LineShape)getPrimitive(
                        withIndex("Level Line", levelNumber));
                final int weight = ((Integer) getProperties().getProperty(
                        withIndex("Level Line Weight", levelNumber)).
                            getValue()).intValue();
                
                ls.getProperties().getProperty(
                        "Line Weight").setValue(Integer.valueOf(weight));
                        
                invalidateBounds();
            }
        } else if (propName.startsWith("Level Line Style")) {
            final int levelNumber = parseLevelIndex(propName);
            if (levelNumber != -1) {
                final LineShape ls = (LineShape)getPrimitive(
                        withIndex("Level Line", levelNumber));
                ls.getProperties().getProperty(
                        "Line Style").setValue(property.getValue());
                invalidateBounds();
            }
        } else if (propName.equals("Fill Background")) {
            // setFillEnabled reads "Fill Background" itself, so passing true leaves the property
            // value and each level's visibility to decide which bands are filled, and also shows
            // every visible level line and label.
            setFillEnabled(true);
            invalidateBounds();
        } else if (levelBackgroundFP1Props.getProperty(propName) != null) {
            // Background settings are held once on the published copy and fanned out to all ten
            // polygons, so they stay identical.
            for (int i = 1; i <= 10; i++) {
                ((FilledPolygon)getPrimitive(
                    withIndex("Level Background", i))).getProperties().
                        setProperty(propName, property);
            }
            invalidateBounds();
        } else {
            super.onPropertyChanged(property);
        }
    }
    
    /**
     * Band i takes the color of the next visible level after it and is filled only when level i is
     * visible, fill is on and such a later level exists; with all ten visible, band 10 is never
     * filled.
     */
    private void updateLevelFill() {
        final boolean fillBackground =
                ((Boolean) getProperties().getProperty(
                "Fill Background").getValue()).booleanValue();
                
        final int levelsCount = 10;
        for (int i = 1; i <= levelsCount; i++) {
            final FilledPolygon fp =(FilledPolygon)getPrimitive(
                    withIndex("Level Background", i));
            final Boolean levelVisible =
                    ((Boolean) getProperties().getProperty(withIndex(
                    "Level Visibility", i)).getValue());
            final Color levelColor =
                ((Color) getProperties().getProperty(withIndex(
                    "Level Color", i)).getValue());
            
            boolean nextVisibleLevelFound = false;
            // If no later level is visible, the band keeps its own level color, although it is
            // then left unfilled.
            Color backgroundColor = levelColor;
            
            for (int j = i + 1; j <= levelsCount; j++) {
                final Boolean nextLevelVisible = (Boolean) this.getProperties().
                    getProperty(withIndex("Level Visibility", j)).getValue();
                
                if (nextLevelVisible.booleanValue()) {
                    backgroundColor = (Color) this.getProperties().
                        getProperty(withIndex("Level Color", j)).getValue();
                    nextVisibleLevelFound = true;
                    break;
                }
            }
            
            ((FillableShape)fp).setFillColor(backgroundColor);
            fp.getProperties().getProperty(
                "Fill Color").setValue(backgroundColor);
            
            ((FillableShape)fp).setFilled(levelVisible.booleanValue() &&
                    fillBackground && nextVisibleLevelFound);
        }
    }
    
    @Override
    public boolean isInteractive() {
        return false;
    }
    
    @Override
    protected void beginPrimitiveDrag(final ChartElement element,
            final int x, final int y) {
        final Coordinates sc = getScale();
        startPrice = roundPrice(sc.toScaledValue(getStickMode(), x));
        startTime = sc.toPercent(getValueMode(), y);
    }
    
    @Override
    protected void dragPrimitive(final ChartElement element,
            final int x, final int y) {
        final Coordinates sc = getScale();
        final double time = roundPrice(sc.toScaledValue(getStickMode(), x));
        final double price = sc.toPercent(getValueMode(), y);
        final double dp = time - startPrice;
        final double dt = price - startTime;
        
        final HandledPoint pA = (HandledPoint) getPoint("Point A");
        final HandledPoint pB = (HandledPoint) getPoint("Point B");
        final HandledPoint pC = (HandledPoint) getPoint("Point C");
        
        if (!pA.isHandlesActive()) {
            pA.setX(pA.getX() + dp);
            pA.setY(pA.getY() + dt);
        }
        if (!pB.isHandlesActive()) {
            pB.setX(pB.getX() + dp);
            pB.setY(pB.getY() + dt);
        }
        if (!pC.isHandlesActive()) {
            pC.setX(pC.getX() + dp);
            pC.setY(pC.getY() + dt);
        }
        
        updatePointLayout();
        startPrice = time;
        startTime = price;
    }
    
    /**
     * Resets the drag origin to NaN until the next beginPrimitiveDrag records a new one.
     */
    @Override
    protected void clearDragOrigin(final ChartElement element,
            final int x, final int y) {
        startPrice = Double.NaN;
        startTime = Double.NaN;
    }
    
    /**
     * Shows each level line and label only if its level is visible and enabled is true, and fills
     * a band only if additionally fill is on and a later visible level exists; colors are left to
     * updateLevelFill. It ends by repositioning the levels and invalidating the bounds.
     */
    private void setFillEnabled(final boolean enabled) {
        final boolean fillBackground =
                ((Boolean) getProperties().getProperty(
                "Fill Background").getValue()).booleanValue();
                
        final int levelsCount = 10;
        for (int i = 1; i <= levelsCount; i++) {
            final LineShape ls = (LineShape)getPrimitive(
                    withIndex("Level Line", i));
            final FilledPolygon fp =(FilledPolygon)getPrimitive(
                    withIndex("Level Background", i));
            final TextLabel tl = (TextLabel) getPrimitive(
                    withIndex("Level Text", i));
            final Boolean levelVisible =
                    ((Boolean) getProperties().getProperty(withIndex(
                    "Level Visibility", i)).getValue());
            final Double fibNumber =
                    ((Double) getProperties().getProperty(withIndex(
                    "Level Percentage", i)).getValue());
                    
            ls.setVisible(levelVisible.booleanValue() && enabled);
            if (levelVisible.booleanValue() && enabled) {
                // The label text is refreshed only for levels being shown, from that level's
                // current percentage.
                tl.setText(String.format("%.1f%%", fibNumber));
            }
            tl.setVisible(levelVisible.booleanValue() && enabled);
            
            boolean nextVisibleLevelFound = false;
            for (int j = i + 1; j <= levelsCount; j++) {
                final Boolean nextLevelVisible = (Boolean) this.getProperties().
                    getProperty(withIndex("Level Visibility", j)).getValue();
                
                if (nextLevelVisible.booleanValue()) {
                    nextVisibleLevelFound = true;
                    break;
                }
            }
            
            ((FillableShape)fp).setFilled(levelVisible.booleanValue() &&
                    enabled && fillBackground && nextVisibleLevelFound);
        }
        ensurePointIndex();
        invalidateBounds();
    }
    
    /**
     * Rounds to the nearest whole value with Math.round, for example 7.5 to 8, and returns it as a
     * double.
     */
    private double roundPrice(double time) {
        return Math.round(time);
    }
    
    @Override
    protected boolean isPrimitiveIncluded(final String primName) {
        boolean result = false;
        if ("Line AB".equals(primName) || "Line BC".equals(primName)) {
            return true;
        }
        
        final int levelsCount = 10;
        for (int i = 1; i <= levelsCount; i++) {
            if (withIndex(
                    "Level Line", i).equals(primName)) {
                result = ((Boolean) getProperties().getProperty(withIndex(
                    "Level Visibility", i)).getValue()).booleanValue();
            }
        }
        return result;
    }
    
    @Override
    public void onPointAdded(final HandledPoint point) {
        updatePointLayout();
        invalidateBounds();
    }
    /**
     * The overrides below leave their base behavior unused and do nothing for this tool.
     */
    @Override
    public void onPointRemoved(final HandledPoint point) { }
    @Override
    public void dragTo(final int pointIndex, final double x, final double y) { }
    @Override
    public void resetHover() { }
    @Override
    public void render(final TooltipSettings settings,
            final CharMapper dataSource) {}
    @Override
    public void refreshLayout() { }
    @Override
    public void setSelected(final boolean selected) { }
}
