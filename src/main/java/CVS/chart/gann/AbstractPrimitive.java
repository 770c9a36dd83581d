package CVS.chart.gann;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.WindowScope;
import CVS.ComponentsV2.font.FontUtils;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.properties.StringConstraints;
import CVS.test.InstanceMonitor;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.workspace.UndoManager;
import CVS.xml.XmlNode;
import CVS.chart.InteractionMode;
import CVS.chart.ChartSettings2;
import CVS.chart.ChartSettings3;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.ChartRefresher;
import CVS.charts.primitives.Coordinates;
import CVS.chart.drawing.HitTester;
import CVS.charts.primitives.PositionSettings;
import CVS.q.c.j.annotation.AnnotationLayer;
import CVS.q.c.j.annotation.AnnotationSink;
import CVS.chart.drawing.ChartElement;
import CVS.chart.drawing.InfoBox;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.drawing.TextLabel;
import CVS.chart.settings.PrimitivePropertiesDialog;
import chart.undo.RestorePrimitivePropertiesUndo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Base class for active primitives that contain multiple drawing elements.
 */
public abstract class AbstractPrimitive extends LifecycleObject {
    private PropertyBridge lPrimitiveChange;
    private final String primitiveName;

    /*
     * Mouse interaction mode.
     */
    private byte mode;

    private Rectangle bounds;
    private boolean isBoundsDirty;

    /**
     * Primitive properties.
     */
    private final PropertyGroup groupComponents;

    private final ChartContainer chartContainer;
    private SensitivePoint activePoint;
    private ChartElement activePrimitive;
    private double dragOriginX;
    private double dragOriginY;
    private final Hashtable components;
    private final Hashtable pts;
    private final ObjectList orderedComponents;

    /**
     * Whether the primitive is shown.
     */
    private boolean isVisible;

    /*
     * Whether the last hit test found a point or a component.
     */
    private boolean hasHovered = false;

    /*
     * Whether the last hit test was inside the bounds of the primitive.
     */
    private boolean areShapesHovered = false;

    private PositionSettings positionSettings;
    private Font font;
    protected AnnotationLayer editLayer;
    private ObjectList dependents;

    /**
     * Constructor.
     * @param idStr Name of the primitive.
     */
    public AbstractPrimitive(String idStr, ChartContainer chartContainer) {
        InstanceMonitor.getInstance().onInstanceCreated(getClass());
        this.primitiveName = idStr;

        // Mode 2 is the initial state in which handleMouseDragStart ignores drags. A hit on drag
        // start sets 1, which is the selected or dragging state. A miss sets 0, and in that state
        // paint shows only hovered points.
        this.mode = 2;
        this.chartContainer = chartContainer;

        this.bounds = new Rectangle(0, 0, 0, 0);
        this.isBoundsDirty = true;
        this.isVisible = true;

        this.activePoint = null;
        this.activePrimitive = null;

        orderedComponents = new ObjectList(1);
        components = new Hashtable(1);
        // createPrimitives and createPoints are subclass hooks called from this constructor, so
        // the maps they fill must exist first, and subclass field initializers have not run yet.
        // groupComponents is still null here, so getProperties returns null and getValueMode and
        // getStickMode fall back to "absolute".
        createPrimitives();
        pts = new Hashtable(2);
        createPoints();

        // The listener must exist before visitProperties runs, because visitProperties registers
        // getPropertyHandler() on each property it creates.
        lPrimitiveChange = new PropertyBridge(this);

        groupComponents = new PropertyGroup();
        // positionSettings is only assigned inside visitProperties. refreshPrimitives,
        // updateBounds, loadPoint and the toAxis and toRatio methods all read it.
        visitProperties(groupComponents.getChangeListener());
    }

    /**
     * Reports to the InstanceMonitor that this instance has been destroyed.
     */
    @Override
    protected void finalize() {
        // This pairs with the onInstanceCreated call in the constructor.
        InstanceMonitor.getInstance().onInstanceReleased(getClass());
    }
    
    /**
     * Must be called to avoid memory leaks.
     */
    @Override
    public void release() {
        // Every property loses this primitive's listener, and ordered and regular components are
        // released. After this call the property handler is null.
        final PropertyGroup g = groupComponents;
        if (g == null) {
            return;
        }

        final PropertyGroup group = g;
        final PropertyContainer model = group.getModel();
        final Enumeration en = model.propertyNames();
        while (en.hasMoreElements()) {
            final String propName = (String) en.nextElement();
            final Property prop = model.getProperty(propName);
            prop.removeChangeListener(lPrimitiveChange);
        }
        synchronized (orderedComponents) {
        	orderedComponents.release();
        }
        synchronized (components) {
            Iterator iterator = components.values().iterator();
            while (iterator.hasNext()) {
            	final ChartElement component = (ChartElement) iterator.next();
            	component.release();
            }
            components.clear();
            iterator = null;
        }

        if (editLayer != null) {
            editLayer.release();
            editLayer = null;
        }
        lPrimitiveChange = null;
    }

    /**
     * @return The name of the primitive.
     */
    public String getName() {
        return primitiveName;
    }

    /**
     * @return Returns the mode.
     */
    public byte getMode() {
        return mode;
    }

    /**
     * @param a_ShapeModeAttribute
     *            The mode to set.
     */
    public final void setMode(byte a_ShapeModeAttribute) {
        byte oldMode = mode;
        mode = a_ShapeModeAttribute;
        // modeChanged fires only on an actual change and only when there is a container.
        if (oldMode != a_ShapeModeAttribute && chartContainer != null) {
    		chartContainer.modeChanged(a_ShapeModeAttribute, getName());
        }
    }

    /**
     * Paints the primitive on the screen.
     * 
     * @param graphics
     *            Graphics object used to draw.
     * @param paintMode
     *            Paint mode used (erase, XOR).
     * @param color
     *            Color of drawing.
     */
    public void paint(Graphics graphics, InteractionMode paintMode, Color color) {
        if (isBoundsDirty) {
            updateBounds(graphics);
        }

        try {
            Iterator itr = components.values().iterator();
            while (itr.hasNext()) {
                ChartElement component = (ChartElement) itr.next();
                // Elements in orderedComponents are skipped here and painted in the second pass,
                // so they end up on top. An ordered element is painted even if it was never added
                // to components.
                if (orderedComponents.indexOf(component) != -1) {
                	continue;
                }
        		if (mode == 1) {
        			component.render(graphics, paintMode, color);
        		}
        		else {
        			component.render(graphics, paintMode, color);
        		}
            }
            itr = null;
        }
        catch (Throwable ae) { return; }

        try {
            Iterator itr = orderedComponents.iterator();
            while (itr.hasNext()) {
                ChartElement orderedPrimitive = (ChartElement) itr.next();
                if (mode == 1) {
                	orderedPrimitive.render(graphics, paintMode, color);
        		}
        		else {
        			orderedPrimitive.render(graphics, paintMode, color);
        		}
            }
            itr = null;
        }
        catch (Throwable ae) { return; }

        // In modes 1 and 2 every sensitive point is drawn. In mode 0 only the hovered ones are
        // drawn.
        if (mode != 0) {
            try {
                Iterator iterator = pts.values().iterator();
                while (iterator.hasNext()) {
                    SensitivePoint point = (SensitivePoint) iterator.next();
                    point.paint(graphics, paintMode, color);
                }
                iterator = null;
            }
            catch (Throwable ae) { return; }
        }
        else {
            try {
                Iterator iterator = pts.values().iterator();
                while (iterator.hasNext()) {
                    SensitivePoint point = (SensitivePoint) iterator.next();
                    if (point.isHovered() == true) {
                    	point.paint(graphics, paintMode, color);
                    }
                }
                iterator = null;
            }
            catch (Throwable ae) { return; }
        }
    }

    /**
     * Performs hit testing and passes a mouse press event to the hit component.
     * @param x The mouse event x coordinate.
     * @param y The mouse event y coordinate.
     * 
     * @return {@code true} if the event was handled by a component, {@code false} otherwise.
     */
    public boolean handleMousePressed(int x, int y) {
        HitTester component = hitTest(x, y);

        if (component != null) {
            component.mousePressed(x, y);
            return true;
        }

        return false;
    }

    /**
     * Performs hit testing and passes a mouse release event to the hit component.
     * @param x The mouse event x coordinate.
     * @param y The mouse event y coordinate.
     * 
     * @return {@code true} if the event was handled by a component, {@code false} otherwise.
     */
    public boolean handleMouseReleased(int x, int y) {
        HitTester component = hitTest(x, y);

        if (component != null) {
            component.mouseReleased(x, y);
            return true;
        }

        return false;
    }

    /**
     * Performs hit testing and passes a mouse click event to the hit component.
     * @param x The mouse event x coordinate.
     * @param y The mouse event y coordinate.
     * 
     * @return {@code true} if the event was handled by a component, {@code false} otherwise.
     */
    public boolean handleMouseClicked(int x, int y) {
        // Recalculating ratios first makes a fixed-position primitive hit-test against its current
        // screen placement.
        refreshPrimitives();

        HitTester component = hitTest(x, y);

        if (component != null) {
            component.mouseClicked(x, y);
            return true;
        }

        return false;
    }

    /**
     * Handles the start of a drag operation.
     * 
     * @param x The x coordinate of the available location.
     * @param y The y coordinate of the avaible location.
     * 
     * @return {@code true} if the event was handled, {@code false} otherwise.
     */
    public boolean handleMouseDragStart(int x, int y) {
        if (mode != 2) {
            refreshPrimitives();
            final HitTester tester = hitTest(x, y);
            if (tester != null) {
                setMode((byte) 1);
                // A SensitivePoint hit starts a point drag. Any other hit is cast to ChartElement.
                // A handleDragStart result of false means the element left the drag to this class.
                if (tester instanceof SensitivePoint) {
                    activePoint = (SensitivePoint) tester;
                    if (activePoint.handleDragStart(x, y) == false) {
                        onPointDrag(activePoint, x, y);
                        setCursorType(Cursor.CROSSHAIR_CURSOR);
                    }
                }
                else {
                    activePrimitive = (ChartElement) tester;
                    if (activePrimitive.handleDragStart(x, y) == false) {
                        beginPrimitiveDrag(activePrimitive, x, y);
                        setCursorType(Cursor.MOVE_CURSOR);
                    }
                }
                return true;
            }
        // Reached only on a miss while the mode is not 2. It drops the primitive back to
        // hover-only painting.
        setMode((byte) 0);
        }
        return false;
    }

    /**
     * Handles the end of a drag operation.
     * 
     * @param x The x coordinate of the available location.
     * @param y The y coordinate of the available location.
     * 
     * @return {@code true} if the event was handled, {@code false} otherwise.
     */
    public boolean handleMouseDragEnd(int x, int y) {
        if (mode == 1) {
            if (activePoint != null) {
                // When the point does not handle the drop itself, beginPointDrag places it at the
                // release position before onPointDragEnd is called.
                if (activePoint.handleDragEnd(x, y) == false) {
                    beginPointDrag(activePoint, x, y);
                    onPointDragEnd(activePoint, x, y);
                    setCursorType(Cursor.DEFAULT_CURSOR);
                }
                // Both active references are cleared and the bounds are marked dirty whichever
                // branch ran, so the next drag starts clean.
                activePoint = null;
                activePrimitive = null;
                isBoundsDirty = true;
                return true;
            }
            else if (activePrimitive != null) {
                if (activePrimitive.handleDragEnd(x, y) == false) {
                    clearDragOrigin(activePrimitive, x, y);
                    setCursorType(Cursor.DEFAULT_CURSOR);
                }
                activePoint = null;
                activePrimitive = null;
                isBoundsDirty = true;
                return true;
            }
        }

        return false;
    }

    /**
     * Passes a drag move to the point or component being dragged.
     * 
     * @param x
     *            The mouse event x coordinate.
     * @param y
     *            The mouse event y coordinate.
     * 
     * @return True if the event was handled. False otherwise.
     */
    public boolean handleMouseDragMove(int x, int y) {
        // Drag moves are only forwarded while in mode 1, which is the mode handleMouseDragStart
        // sets on a hit.
        if (mode == 1) {
            if (activePoint != null) {
                if (activePoint.handleDrag(x, y) == false) {
                    beginPointDrag(activePoint, x, y);
                    isBoundsDirty = true;
                }
                return true;
            }
            else if (activePrimitive != null) {
                if (activePrimitive.handleDrag(x, y) == false) {
                    dragPrimitive(activePrimitive, x, y);
                    isBoundsDirty = true;
                }
                return true;
            }

        }
        
        return false;
    }

    /**
     * Performs hit testing and passes a mouse move event to the hit component.
     * @param x The mouse event x coordinate.
     * @param y The mouse event y coordinate.
     * 
     * @return {@code true} if the event was handled by a component, {@code false} otherwise.
     */
    public boolean handleMouseMoved(int x, int y) {
        HitTester component = hitTest(x, y);

        if (component != null) {
            component.mouseMoved(x, y);
            return true;
        }

        return false;
    }

    /**
     * @return The coordinate system of the chart container.
     */
    public Coordinates getScale() {
        return chartContainer.getCoordinates();
    }

    /**
     * @return The value mode to be used for y position calculation as a string:
     *         "relative" for percent values, "absolute" otherwise.
     */
    public String getValueMode() {
        PropertyContainer model = getProperties();
        if (model == null) {
            return "absolute";
        }
        Property values = model.getProperty("Values");
        if (values == null) {
            return "absolute";
        }
        String despiced = "absolute";
        // Only the exact value "Percent" selects relative y values. Anything else, including a
        // missing property, yields "absolute".
        if (values.getValue().equals("Percent")) {
            despiced = "relative";
        }
        return despiced;
    }

    /**
     * @return The stick mode used for x position calculation as a string:
     *         "relative" when sticking to the viewport, "absolute" otherwise.
     */
    public String getStickMode() {
        PropertyContainer model = getProperties();
        if (model == null) {
            return "absolute";
        }
        Property stickOn = model.getProperty("Stick On");
        if (stickOn == null) {
            return "absolute";
        }
        String despiced = "absolute";
        // Only the exact value "Viewport" selects relative x positions.
        if (stickOn.getValue().equals("Viewport")) {
            despiced = "relative";
        }
        return despiced;
    }

    /**
     * Rounds a screen coordinate to the nearest point that lies on a grid line.
     * @param y The position, in screen coordinates, to snap to the grid.
     * @return The value rounded to the nearest grid line.
     */
    protected int snapToGrid(int y) {
        // The screen y is converted to a value, rounded to a multiple of the grid step, and
        // converted back. For example, with value 103.7 and step 5, round(20.74) gives 21, which
        // maps back to value 105.
        final String valueMode = getValueMode();
        final Coordinates scale = getScale();
        final double ratio = scale.toPercent(valueMode, y);
        return (int) Math.round(scale.toPixelY(valueMode, Math.round(ratio / getScale().getUnitSize()) * getScale().getUnitSize()));
    }

    /**
     * Overrides that add properties should call this so that the "Positioning" property and
     * positionSettings still exist.
     */
    protected void visitProperties(PropertyVisitor visitor) {
        try {
            PropertyFactory factory = PropertyFactory.getInstance();
            StringConstraints constraints = new StringConstraints();
            constraints.options = new Vector(2);
            constraints.options.add("Move with the chart");
            constraints.options.add("Remain in fixed position");

            final Property radioProperty = factory.radioProperty("Positioning", "Move with the chart", constraints);
            radioProperty.addChangeListener(getPropertyHandler());
            visitor.visit(radioProperty);
            positionSettings = new PositionSettings(radioProperty);
        }
        catch (Throwable ae) {
            // On failure positionSettings stays unset, and the error is only reported.
            ErrorReporter.report(ae, getClass(), "APrimitive - createPropertiesSet() - " + visitor);
        }
    }

    /**
     * @return The model of {@link #groupComponents}, or {@code null} if
     * {@link #groupComponents} has not been initialized.
     */
    public PropertyContainer getProperties() {
        if (groupComponents == null) {
            return null;
        }
        return groupComponents.getModel();
    }

    /**
     * Copies the given properties into {@link #groupComponents}.
     */
    public void setProperties(PropertyContainer model) {
        groupComponents.getModel().copyFrom(model);
    }

    /**
     * Copies the given properties into {@link #groupComponents}.
     */
    public void applyProperties(PropertyContainer model) {
        groupComponents.getModel().copyFrom(model);
    }

    /**
     * @return Returns a PropertyContainer with the custom color-related settings
     *         the subclass knows about set to the value of the color parameter.
     */
    public PropertyContainer deriveColoredProperties(Color color) {
        // The color is applied to the model of a new PropertyGroup built from the current
        // properties, not to groupComponents itself.
        PropertyContainer model = new PropertyGroup(getProperties()).getModel();
        applyColor(model, color);
        return model;
    }

    /**
     * Sets the color-related properties in the model to the given color.
     */
    protected abstract void applyColor(PropertyContainer model, Color color);

    /**
     * Passes the current coordinate modes to all points and components after a
     * property has changed.
     */
    protected void onPropertyChanged(Property property) {
        // Every property change pushes both coordinate modes to all points and components, because
        // "Values" and "Stick On" decide how they map values to the screen.
        synchronized (pts) {
            for (SensitivePoint point : (Collection<SensitivePoint>) pts.values()) {
                point.setConvertionTypes(getStickMode(), getValueMode());
            }
        }
        synchronized (components) {
            for (ChartElement component : (Collection<ChartElement>) components.values()) {
                component.setCoordinateModes(getStickMode(), getValueMode());
            }
        }
        if (property.getName().equals("Positioning")) {
            // Bounds invalidation after a positioning change is deferred through
            // SwingUtils.invokeLater rather than done inside the listener call.
            SwingUtils.invokeLater(this::invalidateBounds);
        }
    }

    protected PropertyListener getPropertyHandler() {
        return lPrimitiveChange;
    }

    /**
     * Registers a component under its id.
     */
    public void addPrimitive(ChartElement primitive) {
        // Components are keyed by id, so adding a second one with the same id replaces the first.
        components.put(primitive.getKey(), primitive);
    }

    protected void removePrimitive(String id) {
        components.remove(id);
    }

    public ChartElement getPrimitive(String id) {
        return (ChartElement) components.get(id);
    }

    protected int getPrimitiveCount() {
        return components.size();
    }

    protected Iterator primitiveIterator() {
        return components.values().iterator();
    }

    /**
     * Creates the components of the primitive.
     */
    protected abstract void createPrimitives();

    protected void addDependent(ChartElement primitive) {
        if (dependents == null) {
            dependents = new ObjectList(1);
        }
        dependents.add(primitive);
    }

    protected ObjectListView getDependents() {
        // This is null until the first addDependent call, and movePrimitives treats null as having
        // no dependents.
        return dependents == null ? null : dependents.getView();
    }

    /**
     * Registers a sensitive point under its id.
     */
    protected void addPoint(SensitivePoint dp) {
        // Points are keyed by id, and loadPoint relies on this when it matches points by their
        // "id" attribute.
        pts.put(dp.getIdStr(), dp);
    }

    protected void removePoint(String id) {
        pts.remove(id);
    }

    public SensitivePoint getPoint(String id) {
        return (SensitivePoint) pts.get(id);
    }

    protected int getPointCount() {
        return pts.size();
    }

    public Iterator pointIterator() {
        return pts.values().iterator();
    }

    protected abstract void createPoints();

    /**
     * @return The bounds of the primitive in screen coordinates.
     */
    public Rectangle getBounds() {
        return bounds;
    }

    /**
     * Bounds include both corners. For example, (10, 20) and (4, 5) give x 4, y 5, width 7 and
     * height 16.
     */
    protected void setBoundsFromCorners(int x1, int y1, int x2, int y2) {
        final int x = Math.min(x1, x2);
        final int y = Math.min(y1, y2);
        final int maxX = Math.max(x1, x2);
        final int maxY = Math.max(y1, y2);
        bounds.x = x;
        bounds.y = y;
        bounds.width = maxX - x + 1;
        bounds.height = maxY - y + 1;
    }

    /**
     * Marks the bounds as outdated, so they are recalculated on the next paint.
     */
    public void invalidateBounds() {
        isBoundsDirty = true;
    }

    /**
     * Repaints the component of the chart container.
     */
    public void repaint() {
        final Component component = getComponent();
        if (component != null) {
            component.repaint();
        }
    }

    protected final void refreshPrimitives() {
        // This only has an effect for fixed positions, where elements are placed by screen ratios
        // that depend on the current viewport.
        if (positionSettings.isFixedPosition()) {
            primitiveIterator().forEachRemaining(e -> ((ChartElement) e).recalculateRatios());
            pointIterator().forEachRemaining(p -> ((SensitivePoint) p).recalculateRatios());
            invalidateBounds();
        }
    }

    protected boolean isPrimitiveIncluded(String idStr) {
        return true;
    }

    protected boolean isPointIncluded(String idStr) {
        return true;
    }

    /**
     * Inquires with each sensitive component for its bounds.
     * 
     * @param g
     *            Graphics object to be used in the calculations.
     */
    public void updateBounds(Graphics g) {
        // Bounds are rebuilt from scratch as the union of the included elements. Excluded elements
        // are still synced and measured, but they do not widen the bounds.
        bounds = null;
        
        try {
            for (ChartElement component : (Collection<ChartElement>) components.values()) {
                if (getPositioningSettings().isMoveWithChart() == true) {
                    component.syncToChart();
                }
                component.updateBounds(g);
                if (isPrimitiveIncluded(component.getKey()) == false) {
                    continue;
                }
                if (bounds == null) {
                    bounds = component.getBounds();
                }
                else {
                    bounds = bounds.union(component.getBounds());
                }
            }
            
        }
        catch (Throwable ae) {
            // A failure in this loop leaves the union of the components handled so far, and the
            // point loop still runs.
            ErrorReporter.report(ae, getClass(), "APrimitive - updatePrimitiveBounds()");
        }
        
        try {
            for (SensitivePoint component : (Collection<SensitivePoint>) pts.values()) {
                if (getPositioningSettings().isMoveWithChart() == true) {
                    component.recalculatePixels();
                }
                component.updateBounds();
                if (isPointIncluded(component.getIdStr()) == false) {
                    continue;
                }
                if (bounds == null) {
                    bounds = component.getBounds();
                }
                else {
                    bounds = bounds.union(component.getBounds());
                }
            }
            
        }
        catch (Throwable ae) {
            ErrorReporter.report(ae, getClass(), "APrimitive - updatePrimitiveBounds()");
        }
        
        // With no included elements the bounds become an empty rectangle at the origin, so
        // containsPoint rejects every position.
        if (bounds == null) {
            bounds = new Rectangle(0, 0, 0, 0);
        }
        isBoundsDirty = false;
    }

    /**
     * @param x An x coordinate.
     * @param y A y coordinate.
     * @return {@code true} if the explicit x and y coordinates are contained within the
     * primitive's bounds, {@code false} otherwise.
     */
    protected boolean containsPoint(int x, int y) {
        return bounds.contains(x, y);
    }

    /**
     * Searches {@link #pts} for a point which overlaps with position (x, y),
     * otherwise searches {@link #components} for one.
     * 
     * @param x An x coordinate.
     * @param y A y coordinate.
     */
    protected HitTester hitTest(int x, int y) {
        // Bounds are checked before any element. On the first miss after the cursor was inside,
        // the hover state of all points and components is cleared once.
        if (containsPoint(x, y) == false) {
        	if (areShapesHovered == true) {
                hasHovered = false;
                areShapesHovered = false;
                resetHover();
            }
            return null;
        }

        areShapesHovered = true;

        // Points are tested before components, so a handle sitting on a line wins the hit.
        try {
            Iterator iterator = pts.values().iterator();
            while (iterator.hasNext()) {
                SensitivePoint point = (SensitivePoint) iterator.next();
                if (point.hitTest(x, y) == true) {
                    hasHovered = true;
                    return point;
                }
            }
        }
        catch (Throwable ae) {}
        
        try {
            Iterator itr = components.values().iterator();
            while (itr.hasNext()) {
                ChartElement primitive = (ChartElement) itr.next();
                if (primitive.hitTest(x, y) == true) {
                    hasHovered = true;
                    return primitive;
                }
            }
        }
        catch (Throwable ae) {}

        hasHovered = false;
        return null;
    }

    private void resetHover() {
        try {
            Iterator iterator = pts.values().iterator();
            while (iterator.hasNext()) {
                SensitivePoint point = (SensitivePoint) iterator.next();
                if (point.isHovered() == true) {
                    // Probing at Integer.MAX_VALUE gives each hovered element a coordinate far
                    // outside it, so its own hit test records a miss.
                    point.hitTest(Integer.MAX_VALUE, Integer.MAX_VALUE);
                }
            }
            iterator = null;
        }
        catch (Throwable ae) {}
        try {
            Iterator itr = components.values().iterator();
            while (itr.hasNext()) {
                ChartElement primitive = (ChartElement) itr.next();
                if (primitive.isHovered() == true) {
                    primitive.hitTest(Integer.MAX_VALUE, Integer.MAX_VALUE);
                }
            }
        }
        catch (Throwable ae) {}
    }

    /**
     * @return {@code true} if the primitive has been hovered over, {@code false}
     * otherwise. 
     */
    public boolean isHovered() {
        return hasHovered;
    }

    /**
     * Records the drag origin in chart values.
     */
    protected void beginPrimitiveDrag(ChartElement primitive, int x, int y) {
        final String sch = getStickMode();
        final String vch = getValueMode();
        final Coordinates gsc = getScale();
        dragOriginX = gsc.toScaledValue(sch, x);
        dragOriginY = gsc.toPercent(vch, y);
    }

    /**
     * Clears the drag origin.
     */
    protected void clearDragOrigin(ChartElement primitive, int x, int y) {
        dragOriginX = Double.NaN;
        dragOriginY = Double.NaN;
    }

    /**
     * The move is incremental. The offset since the last event is applied, and the origin then
     * moves to the current position. For example, origin x 100 and pointer x 103 give moveBy(3,
     * ...), and 103 becomes the new origin. beginPrimitiveDrag must run first, or the offsets are
     * NaN after clearDragOrigin.
     */
    protected void dragPrimitive(ChartElement primitive, int x, int y) {
        final String sch = getStickMode();
        final String vch = getValueMode();
        final Coordinates gsc = getScale();
        final double valueX = gsc.toScaledValue(sch, x);
        final double valueY = gsc.toPercent(vch, y);
        moveBy(valueX - dragOriginX, valueY - dragOriginY);
        dragOriginX = valueX;
        dragOriginY = valueY;
    }

    /**
     * Moves the whole primitive by the given offsets in chart values.
     */
    public void moveBy(double v, double w) {
        // Points are moved before both layouts run, so components laid out from point positions
        // see the new points.
        movePrimitives(v, w);
        movePoints(v, w);
        updatePointLayout();
        updatePrimitiveLayout();
        isBoundsDirty = true;
    }

    /**
     * Moves all dependent components by the given offsets.
     */
    protected void movePrimitives(double v, double w) {
        // Only elements registered through addDependent are moved here. Other components rely on
        // updatePrimitiveLayout to follow the points.
        try {
            final ObjectListView l = getDependents();
            if (l == null) {
                return;
            }
            for (int i = 0; i < l.size(); i++) {
                final ChartElement pr = (ChartElement) l.get(i);
                pr.moveBy(v, w);
            }
        }
        catch (Throwable ae) {}
    }
    

    /**
     * Calls {@link #movePoint(SensitivePoint, double, double)} for all sensitive points.
     */
    protected void movePoints(double v, double w) {
        try {
            Iterator iterator = pts.values().iterator();
            while (iterator.hasNext()) {
                SensitivePoint point = (SensitivePoint) iterator.next();
                movePoint(point, v, w);
            }
            iterator = null;
        }
        catch (Throwable ae) {}
    }

    /**
     * Moves a single sensitive point by the given offsets.
     */
    protected void movePoint(SensitivePoint point, double v, double w) {
        point.moveBy(v, w);
    }

    /**
     * Moves the given point to the screen position (x, y).
     */
    protected abstract void beginPointDrag(SensitivePoint point, int x, int y);

    protected void onPointDrag(SensitivePoint point, int x, int y) {}

    protected void onPointDragEnd(SensitivePoint point, int x, int y) {}

    protected ChartContainer getChartContainer() {
        return chartContainer;
    }

    /**
     * @return The component of the chart container, used for repainting and
     * cursor changes.
     */
    protected Component getComponent() {
        return chartContainer.getComponent();
    }

    public void attach() {
        chartContainer.attach(this);
    }

    /**
     * Creates a dialog to edit the properties of the primitive.
     * @return A dialog to edit the primitive's properties, or {@code null}
     * if there is none.
     */
    protected abstract PrimitivePropertiesDialog createEditor();

    /**
     * Opens the properties editor dialog. If the dialog is accepted, its
     * properties are applied and an undo step is recorded.
     */
    public void openEditor() {
    	ChartRefresher refresher = null;
    	if (chartContainer instanceof ChartRefresher) {
    		refresher = (ChartRefresher) chartContainer;
    	}
    	// The undo snapshot is taken before the dialog opens and the redo snapshot after the new
    	// properties are applied. An undo step is only recorded when the container is a
    	// ChartRefresher. Otherwise, and on cancel, the snapshot is released.
    	RestorePrimitivePropertiesUndo undo = new RestorePrimitivePropertiesUndo(refresher, this);
        final PrimitivePropertiesDialog dialog = createEditor();
        // With no editor, the undo snapshot created above is not released here.
        if (dialog == null) {
            return;
        }

        dialog.show(WindowScope.FRAME, chartContainer.getComponent(), true);
        if (dialog.isOkPressed() == true) {
        	setProperties(dialog.getModel());
            attach();
            if (refresher != null) {
            	RestorePrimitivePropertiesUndo redo = new RestorePrimitivePropertiesUndo(refresher, this);
                UndoManager.ensureInstance().addUndoable(undo, redo);
            }
            else {
                undo.release();
            }
        }
        else {
        	undo.release();
        }
        dialog.release();
    }

    protected void setCursorType(int type) {
        getComponent().setCursor(Cursor.getPredefinedCursor(type));
    }

    /**
     * Loads the properties and the sensitive points from XML.
     * 
     * @param node
     */
    public void loadXml(XmlNode node) {
        // The properties child is found by its "id" attribute, not by position, matching the id
        // that toXml sets.
        XmlNode components = null;
        final Vector children = node.getChildren();
        for (int i = 0; i < children.size(); i++) {
            final XmlNode child = (XmlNode) children.elementAt(i);
            final String idStr = child.getAttribute("id");
            if (idStr != null && idStr.equals("components")) {
                components = child;
                break;
            }
        }

        // Properties are loaded before points because loadPoint reads the positioning setting to
        // decide how to interpret coordinates.
        if (components != null) {
            setPropertiesXml(components);
        }
        try {
            loadPoints(node);
        }
        catch (Throwable ae) {
            ErrorReporter.report(ae, getClass(), "APrimitive - setXMLProperties() " + node);
        }
        updatePointLayout();
        // The mode is set directly, not through setMode, so no modeChanged notification is sent
        // while loading.
        mode = 0;
        invalidateBounds();
    }

    void loadPoints(XmlNode node) {
        XmlNode pts = node.getChild("points");
        if (pts == null) {
            return;
        }
        final Vector children = pts.getChildren();
        for (int i = 0; i < children.size(); i++) {
            final XmlNode point = (XmlNode) children.elementAt(i);
            loadPoint(point);
        }
    }

    void loadPoint(XmlNode node) {
        SensitivePoint point = getPoint(node.getAttribute("id"));
        if (point == null) {
            return;
        }
        try {
            String xRatio = node.getAttribute("xRatio");
            String yRatio = node.getAttribute("yRatio");
            String x = node.getAttribute("x");
            String y = node.getAttribute("y");
            
            // A missing attribute becomes NaN. A malformed number throws, and the error is
            // reported for this point only.
            double cx = x == null ? Double.NaN : Double.parseDouble(x);
            double cy = y == null ? Double.NaN : Double.parseDouble(y);
            double rx = xRatio == null ? Double.NaN : Double.parseDouble(xRatio);
            double ry = yRatio == null ? Double.NaN : Double.parseDouble(yRatio);
            
            // For fixed positions, ratio-derived values replace the stored x and y whenever they
            // are not NaN.
            if (getPositioningSettings().isFixedPosition()) {
                final Coordinates coords = getScale();
                double px = coords.pixelToValue(rx);
                double py = coords.ratioToValue(ry);

                if (Double.isNaN(px) == false) {
                    cx = px;
                }

                if (Double.isNaN(py) == false) {
                    cy = py;
                }
                
                String version = node.getAttribute("XCoordsVersion");
                // Points whose coordinates fail the layer's check are queued in editLayer for a
                // later correction through finishEdit.
                if (AnnotationLayer.hasInvalidBounds(px, py, rx, ry)) {
                    recordEdit(point.getIdStr(), cx, cy, rx, ry, version);
                }
            }
            point.setValues(cx, rx, cy, ry);

        }
        catch (Throwable ae) {
            ErrorReporter.report(ae, getClass(), "APrimitive - setSensitivePointProperties() - " + point);
        }
    }

    public XmlNode toXml() {
        // Ratios are refreshed before saving so fixed-position points store their current
        // placement.
        refreshPrimitives();

        XmlNode xml = new XmlNode("primitive");

        XmlNode cs = buildPointsXml();

        XmlNode inner = getPropertiesXml();
        inner.setAttribute("id", "components");
        xml.addChild(inner);

        xml.addChild(cs);

        return xml;
    }

    /**
     * @return An XML node holding all sensitive points.
     */
    XmlNode buildPointsXml() {
        XmlNode pointsGroup = new XmlNode("points");
        Object[] points = pts.values().toArray();
        for (int i = 0; i < points.length; i++) {
            SensitivePoint point = (SensitivePoint) points[i];
            XmlNode node = new XmlNode("point");
            node.setAttribute("id", point.getIdStr());
            // Both values and ratios are written so the point can be restored under either
            // positioning mode. loadPoint reads the version tag back under the same attribute
            // name.
            node.setAttribute("XCoordsVersion", "XCoordV1");
            node.setAttribute("x", String.valueOf(point.getX()));
            node.setAttribute("y", String.valueOf(point.getY()));
            node.setAttribute("xRatio", String.valueOf(point.getXRatio()));
            node.setAttribute("yRatio", String.valueOf(point.getYRatio()));
            pointsGroup.addChild(node);
        }
        return pointsGroup;
    }

    /**
     * @return The properties of this instance as XML.
     */
    protected XmlNode getPropertiesXml() {
        return getProperties().getPropertyKind();
    }

    protected void setPropertiesXml(XmlNode node) {
        getProperties().setPropertyKind(node);
    }

    /**
     * Lays out the components.
     */
    public abstract void updatePrimitiveLayout();

    /**
     * Lays out the sensitive points.
     */
    public abstract void updatePointLayout();

    /**
     * @param in Whether the primitive is shown.
     */
    public void setVisible(boolean in) {
        isVisible = in;
    }

    /**
     * @return {@link #isVisible}.
     */
    public boolean isVisible() {
        return isVisible;
    }

    public boolean acceptsName(String name) {
        return true;
    }

    public abstract boolean isInteractive();

    /**
     * Loads the part of the chart's drawing settings common to all primitives.
     * @param initialSettings The new chart settings.
     */
    public void loadGeneralSettings(ChartSettings2 initialSettings) {
        try {
            ChartSettings3 settings = initialSettings.getDrawing();
            Font componentFont = FontUtils.getEffectiveFont(settings.getInfoFontSettings());

            // When "Info Use scales font size" is set, the info font keeps its face but takes the
            // size of the scales font.
            if ((Boolean) settings.getProperties().getProperty("Info Use scales font size").getValue()) {
                componentFont = FontFactory.deriveFontBySize(componentFont, settings.getScalesFontSettings().getSize());
            }
            setFont(componentFont);

            Iterator iter = components.values().iterator();
            while (iter.hasNext()) {
                ChartElement component = (ChartElement) iter.next();
                if (component instanceof InfoBox) {
                    ((InfoBox) component).applyTheme(initialSettings);
                }
            }
            iter = null;
        }
        catch (Throwable ae) {
            ErrorReporter.report(ae, getClass(), "Unable to load general settings in APrimitive");
        }
    }

    public void setFont(Font font) {
        this.font = font;
        applyFont();
    }

    /**
     * Passes the current font to all text components.
     */
    protected void applyFont() {
        try {
            Iterator iter = components.values().iterator();
            while (iter.hasNext()) {
                ChartElement component = (ChartElement) iter.next();
                if (component instanceof TextLabel) {
                    TextLabel label = (TextLabel) component;
                    label.setFont(font);
                }
                else if (component instanceof InfoBox) {
                    ((InfoBox) component).setFont(font);
                }
            }
            // Text size changes affect the element bounds, so they are recomputed on the next
            // paint.
            invalidateBounds();
        }
        catch (Throwable ae) {
            ErrorReporter.report(ae, getClass(), "Exception occurred while updating font");
        }
    }

    /**
     * Adds a component that is painted after the other components.
     * 
     * @param primitive
     */
    protected void addOrderedPrimitive(ChartElement primitive) {
        // Null elements are ignored. Ordered elements are painted last but are only hit-tested if
        // they are also in components.
        if (primitive == null) {
            return;
        }
        if (orderedComponents == null) {
            return;
        }
        synchronized (orderedComponents) {
        	orderedComponents.add(primitive);
        }
    }

    protected void removeOrderedPrimitive(ChartElement primitive) {
        if (primitive == null) {
            return;
        }
        if (orderedComponents == null) {
            return;
        }
        synchronized (orderedComponents) {
            if (orderedComponents.indexOf(primitive) == -1) {
                return;
            }
            // Removal is by identity, and an element that is not in the list is ignored.
            orderedComponents.removeIdentity(primitive);
            return;
        }
    }

    public Font getFont() {
        return font;
    }

    public PositionSettings getPositioningSettings() {
        return positionSettings;
    }

    public final double toAxisX(double x, double ratio) {
        final Coordinates coords = getScale();
        final String stickMode = getStickMode();
        // Fixed positions map the ratio to the screen and ignore x. Otherwise x is mapped as a
        // value using the stick mode.
        return getPositioningSettings().isFixedPosition() ? coords.ratioToPixels(ratio) : coords.toPixelX(stickMode, x);
    }

    public final double toAxisY(double y, double ratio) {
        final Coordinates coords = getScale();
        final String valueMode = getValueMode();
        return getPositioningSettings().isFixedPosition() ? coords.ratioToPixel(ratio) : coords.toPixelY(valueMode, y);
    }

    public final double toRatioX(double x, double ratio) {
        // Fixed positions derive the value from the ratio. Otherwise x is returned unchanged.
        return getPositioningSettings().isFixedPosition() ? getScale().pixelToValue(ratio) : x;
    }

    public final double toRatioY(double y, double ratio) {
        return getPositioningSettings().isFixedPosition() ? getScale().ratioToValue(ratio) : y;
    }

    public boolean hasPendingEdit() {
    	// A pending edit exists only while the edit layer is present and reports ready.
    	return editLayer != null ? editLayer.isReady() : false;
    }

    /**
     * Applies the recorded point edits and drops the edit layer once it has
     * nothing left to do.
     */
    public void finishEdit() {
        if (editLayer == null) {
            return;
        }

        // The layer is kept while isReady still reports work, and it is released as soon as it
        // does not. Layout and bounds are refreshed either way.
        editLayer.updatePositions();
        if (editLayer.isReady() == false) {
            editLayer.release();
            editLayer = null;
        }
        updatePointLayout();
        invalidateBounds();
    }

    /**
     * Records a position correction for a point.
     * @param idStr The id of the point, or {@code null} to record nothing.
     * @param xReal The x position in chart values.
     * @param yReal The y position in chart values.
     * @param xRatio The x position as a ratio.
     * @param yRatio The y position as a ratio.
     * @param version The coordinate version read from XML.
     */
    public void recordEdit(String idStr, double xReal, double yReal, double xRatio, double yRatio, String version) {
        // A null id records nothing. The layer is created lazily on the first entry.
        if (idStr == null) {
            return;
        }
        if (editLayer == null) {
            editLayer = new AnnotationLayer(createEditListener());
        }
        editLayer.addEntry(idStr, xReal, yReal, xRatio, yRatio, version);
    }

    /**
     * @return The listener used by the edit layer.
     */
    protected AnnotationSink createEditListener() {
        return new PrimitiveEditListener(this);
    }
}
