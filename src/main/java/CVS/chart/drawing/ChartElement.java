package CVS.chart.drawing;

import CVS.LifecycleObject;
import CVS.chart.InteractionMode;
import CVS.chart.gann.AbstractPrimitive;
import CVS.charts.primitives.Coordinates;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;

/**
 * Chart element is a graphical entity drawn on the chart.
 * Examples include an arc, an ellipse and a text label.
 * <p>
 * A chart element knows its parent (e.g. the chart), and therefore
 * provides access to coordinate scale.
 */

public abstract class ChartElement extends LifecycleObject implements HitTester {
    private PropertyGroup properties;
    private final Rectangle bounds;
    private ShapeListener listener;

    private AbstractPrimitive chart;
    private String key;
    private String xMode;
    private String yMode;
    private boolean hovered;

    public ChartElement(AbstractPrimitive chart, String key,
                        String xMode, String yMode) {
        this.chart = chart;
        this.key = key;
        this.bounds = new Rectangle(0, 0, 0, 0);

        this.xMode = xMode;
        this.yMode = yMode;

        // The listener must exist before addProperties runs, because subclasses attach
        // getListener() to each property they create there.
        listener = new ShapeListener(this);

        properties = new PropertyGroup();
        // This runs inside the superclass constructor, before subclass field initializers and
        // constructor bodies. Overrides may only use what this constructor has already set.
        addProperties(properties.getChangeListener());
    }

    @Override
    public void release() {
        // A second release returns here; the loop below would otherwise dereference the properties
        // field that the first release set to null.
        if (isReleased2()) {
            return;
        }
        /* Remove listener from properties */
        PropertyContainer model = properties.getModel();
        Enumeration enumeration = model.propertyNames();
        while (enumeration.hasMoreElements()) {
            String name = (String) enumeration.nextElement();
            Property property = model.getProperty(name);
            property.removeChangeListener(listener);
        }
        // After this, getProperties returns null, refresh does nothing, isHighlighted returns
        // false, and getCoordinates throws NullPointerException.
        chart = null;
        listener = null;
        properties = null;
        super.release();
    }

    public String getKey() {
        return key;
    }

    public AbstractPrimitive getChart() {
        return chart;
    }

    /**
     * Returns true if point is within the element.
     *
     */
    public abstract boolean hitTest(int x, int y);

    public abstract void draw(Graphics g, InteractionMode mode, Color backColor);

    /**
     * Renders the chart element by delegating to draw.
     *
     * @param g         - instance of the Graphics2D.
     * @param mode      - paint mode.
     * @param backColor - background color.
     */
    public void render(Graphics g, InteractionMode mode, Color backColor) {
        draw(g, mode, backColor);
    }

    protected abstract void addProperties(PropertyVisitor visitor);

    public PropertyContainer getProperties() {
        if (properties == null) {
            return null;
        } else {
            return properties.getModel();
        }
    }

    /**
     * Must not be called after release, since properties is null then.
     */
    public void mergeProperties(PropertyContainer newProperties) {
        properties.getModel().copyFrom(newProperties);
    }

    protected PropertyListener getListener() {
        return listener;
    }

    /**
     * Notify subclasses that an individual property has changed.
     */
    public abstract void onPropertyChanged(Property property);

    public Rectangle getBounds() {
        return bounds;
    }

    /**
     * Takes two corners in any order and stores inclusive bounds. For example, (10, 20, 4, 8)
     * gives x=4, y=8, width=7, height=13.
     */
    protected void setBounds(int a1, int a2, int a3, int a4) {
        int _a1 = Math.min(a1, a3), _a2 = Math.min(a2, a4),
                _a3 = Math.max(a1, a3), _a4 = Math.max(a2, a4);

        this.bounds.x = _a1;
        this.bounds.y = _a2;
        this.bounds.width = _a3 - _a1 + 1;
        this.bounds.height = _a4 - _a2 + 1;
    }

    /**
     * Lays out the shape and updates its bounds.
     */
    public abstract void drawShape(Graphics g);

    public void refresh() {
        // After release, chart is null and no bounds are invalidated.
        AbstractPrimitive abstractPrimitive = chart;
        if (abstractPrimitive != null) {
            abstractPrimitive.invalidateBounds();
        }
    }

    /**
     * Convenience method for getting coordinates for the element .
     *
     * @return coordinates
     */
    public Coordinates getCoordinates() {
        return chart.getScale();
    }

    public String getXMode() {
        return this.xMode;
    }

    public String getYMode() {
        return this.yMode;
    }

    /**
     * Only records the new modes. Subclasses convert their stored positions first and then call
     * this.
     */
    public void setUnits(String xMode, String yMode) {
        this.xMode = xMode;
        this.yMode = yMode;
    }

    public abstract void translate(double dX, double dY);

    protected void setHovered(boolean hovered) {
        this.hovered = hovered;
    }

    public boolean isHovered() {
        return hovered;
    }

    public boolean isHighlighted() {
        return (chart == null) ? false : hovered || chart.isHovered();
    }

    @Override
    public boolean mousePressed(int x, int y) {
        return false;
    }

    @Override
    public boolean mouseClicked(int x, int y) {
        return false;
    }

    @Override
    public boolean handleDragStart(int x, int y) {
        return false;
    }

    @Override
    public boolean handleDragEnd(int x, int y) {
        return false;
    }

    @Override
    public boolean mouseReleased(int x, int y) {
        return false;
    }

    @Override
    public boolean handleDrag(int x, int y) {
        return false;
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        return false;
    }

    /**
     * Recomputes the stored values from the stored ratios of the displayed bounds.
     */
    public abstract void toScreenCoords();

    /**
     * Recomputes the stored ratios of the displayed bounds from the stored values.
     */
    public abstract void toModelCoords();

    /**
     * Fixed positions: the ratios lead, so the values follow the current view.
     */
    public void recalculateRatios() {
        toScreenCoords();
    }

    /**
     * Positions that move with the chart: the values lead, so the ratios follow them.
     */
    public void syncToChart() {
        toModelCoords();
    }

    public void setCoordinateModes(String xMode, String yMode) {
        setUnits(xMode, yMode);
    }

    public void updateBounds(Graphics g) {
        drawShape(g);
    }

    public void moveBy(double dX, double dY) {
        translate(dX, dY);
    }
}
