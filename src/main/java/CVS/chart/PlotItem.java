package CVS.chart;

import CVS.LifecycleObject;
import app.chart.popup.ChartColors;
import CVS.collections.ObjectListView;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.util.Enumeration;

/**
 * Base for drawable chart items. It holds the name, data source and attribute group, plus a
 * graphics state that render() overwrites before every draw. The hit-testing methods read that
 * state, so their answers follow the geometry of the last render.
 */
public abstract class PlotItem extends LifecycleObject
{
    protected String name;                      // item name
    protected DataSetProvider dataSource;       // data source
    protected PropertyGroup attributes;         // item attributes

    private ChartSurface style;                 // shared style
    private DataViewList listeners;             // repaint listeners
    private PropertyForwarder2 dataAccess;       // data changed listener
    private GraphicsState graphicsState;         // item graphics state

    /**
     * Constructor
     *
     * @param name name of the plot item
     * @param source plot data source
     */
    public PlotItem(String name, DataSetProvider source)
    {
        this.name = name;
        dataSource = source;

        listeners = new DataViewList();
        graphicsState = new GraphicsState();
        dataAccess = new PropertyForwarder2(this);

        attributes = new PropertyGroup();
        // This abstract call runs before any subclass constructor body. Overrides must not depend
        // on subclass fields being initialised yet.
        applyAttributes(attributes.getChangeListener());
    }

    /**
     * Release
     */
    @Override
	public void release()
    {
        // A second release returns here, so the listener list is released only once.
        if (isReleased2()) return;

        style = null;
        dataSource = null;

        listeners.release();
        super.release();
    }

    /**
     * Render item
     *
     * @param graphics device to render in
     * @param displayType type of rendering
     * @param left chart area boundaries
     * @param top chart area boundaries
     * @param width chart area boundaries
	 * @param height chart area boundaries
     * @param minPrice currently visible minimun chart value
     * @param maxPrice currently visible maximum chart value
     * @param pitch current width of a point on the horizontal scale
     * @param spacing current spacing between points on horizontal scale
     */
    public void render(Graphics graphics, InteractionMode displayType, int left, int top, int width, int height, double minPrice, double maxPrice, int pitch, int spacing, boolean antialias, PaintFlags hints)
    {
        /* set up graphic state variables */
        graphicsState.setBounds(left, top, width, height);
        // Pitch and spacing are stored as the X and Y offsets. findValueAt and getNearestValue
        // read them back under those names, so swapping the arguments changes which point a mouse
        // position selects.
        graphicsState.setOffset(pitch, spacing);
        graphicsState.setValueRange(minPrice, maxPrice);

        /* set the default color of the drawing item */
        ChartSurface style = this.style;

        // With no style set, colour, visibility and enabled state keep whatever the previous
        // render or setGraphicsState left.
        if (style != null)
        {
            // Selection mode uses its own color
            if (displayType == InteractionMode.SELECTION)
                graphicsState.setColor(ChartColors.BACKGROUND);
            else
                graphicsState.setColor(style.getFillColor());

            graphicsState.setVisible(style.isActive());
            graphicsState.setEnabled(style.isGridVisible());
        }

        /* Check if we need to turn on rendering hints */
        boolean turnOnAntialias = antialias && isAntialiased();

        // The Graphics2D cast happens only when the caller asks for antialiasing and the item opts
        // in. After drawing, the hint is set to the default value, not to whatever it was before.
        if (turnOnAntialias)
            ((Graphics2D)graphics).setRenderingHint(
                RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        /* render the item */
        draw(graphics, displayType, graphicsState, hints);

        /* Check if we need to reset rendering hints */
        if (turnOnAntialias)
            ((Graphics2D)graphics).setRenderingHint(
                RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
    }

    /**
     * Will this item be rendered antialiased?
     *
     * @return true if the item should be antialiased
     */
    public boolean isAntialiased()
    {
        // Items are not antialiased unless a subclass overrides this.
        return false;
    }

    /**
     * Render selected series based on given rendering mode
     *
     * @param graphics device to render in
     * @param displayType rendering mode
     * @param state drawing state
     */
    public abstract void draw(Graphics graphics, InteractionMode displayType, GraphicsState state, PaintFlags hints);

    /**
     * Get the item name
     *
     * @return item name
     */
    public String getName()
    {
        return (name);
    }

    /**
     * Get smallest value of the plot
     *
     * @return minimum value
     */
    public double getMinimum()
    {
        // Positive infinity is the identity for a minimum, so an item without values leaves a min
        // taken across items unchanged.
        return (Double.POSITIVE_INFINITY);
    }

    /**
     * Get largest value of the plot
     *
     * @return maximum value
     */
    public double getMaximum()
    {
        // Negative infinity is the identity for a maximum, mirroring getMinimum.
        return (Double.NEGATIVE_INFINITY);
    }

    /**
     * Get the attributes
     *
     * @return item properties
     */
    public PropertyContainer getAttributes()
    {
        return (attributes.getModel());
    }

    /**
     * Apply attributes
     *
     * @param listener property change listener
     */
    protected abstract void applyAttributes(PropertyVisitor listener);

    /**
     * Get data access
     *
     * @return data access property listener
     */
    protected PropertyListener getDataAccess()
    {
        return (dataAccess);
    }

    /**
     * Attach notify
     *
     * @param event property change event
     */
    protected abstract void attach(Property event);

    /**
     * Get item layer
     *
     * @return item layer
     */
    public int getLayer()
    {
        // Default layer for items that do not override it.
        return (1);
    }

    /**
     * Get list of attached listeners
     *
     * @return change listeneres
     */
    public DataViewList getListeners()
    {
        return (listeners);
    }

    /**
     * Add change listener
     *
     * @param listener chart reference
     */
    protected void addListener(DataView listener)
    {
        listeners.addItem(listener);
    }

    /**
     * Remove change listener
     *
     * @param listener chart reference
     */
    protected void removeListener(DataView listener)
    {
        listeners.removeItem(listener);
    }

    /**
     * Set item style
     *
     * @param style defaul style
     */
    public void setStyle(ChartSurface style)
    {
        this.style = style;
    }

    /**
     * Get item style
     *
     * @return style
     */
    public ChartSurface getStyle()
    {
        return (style);
    }

    /**
     * Get value at given coordinate
     *
     * @param x the X mouse coordinate position
     * @param y the Y mouse coordinate position
     */
    public Object getValueAt(int x, int y)
    {
        // The y coordinate is ignored; the lookup depends only on the horizontal position.
        return getNearestValue(x);
    }


    /**
     * Return the value at a given coordinate if the mouse rests on top of it
     *
     * @param x the X mouse position
     */
    public Object findValueAt(int x)
    {
        // Pitch and spacing come from the last render, not from the current data.
        int pitch = graphicsState.getOffsetX();
        int spacing = graphicsState.getOffsetY();
        int relativeX = x - graphicsState.getBounds().x;

        // A zero slot width would divide by zero below.
        if ((pitch + spacing) == 0)
            return (null);

        // Each point takes a slot of pitch + spacing pixels. Example: bounds.x 10, pitch 6,
        // spacing 2, x 35 gives relativeX 25 and index 25 / 8 = 3. Integer division truncates
        // toward zero, so up to 7 pixels left of the area still maps to index 0.
        int index = relativeX / (pitch + spacing);


        // Get the count
        int count = 0;

        try
        {
            // The count includes stored points plus pending items. After release dataSource is
            // null; the resulting exception is caught and reported as no value.
            count = dataSource.getSeries().getPlotModel().size();
            int count2 = dataSource.getSeries().getStyle().getPendingPoints().size();

            if (count2 > 0)
                count += count2;

            if (count == 0)
                return (null);
        }
        catch (Throwable e)
        {
            return (null);
        }

        if (index >= count)
            return (null);

        // Does the mouse hover directly under the bar?
        if ((relativeX - (index * (pitch + spacing))) > (pitch + spacing))
            return (null);

        // Get the series length
        ObjectListView list = null;
        int size = 0;

        try
        {
            list = dataSource.getSeries().getPlotModel();

            if (list == null)
                return (null);
        }
        catch (Throwable e)
        {
            return (null);
        }

        // The valid index range spans stored points followed by pending items.
        size = list.size();
        int count2 = dataSource.getSeries().getStyle().getPendingPoints().size();

        if (count2 > 0) size += count2;

        // Limit the index to the length
        if (index >= size)
            index = (size - 1);

        if (index < 0)
            return (null);

        // Indices past the stored points address pending items, rebased to zero. Example: with 5
        // stored points, index 6 returns pending item 1.
        if (index < list.size())
        {
            return (list.get(index));
        }
        else if ((index >= list.size()) && (index < size))
        {
            index = index - dataSource.getSeries().getPlotModel().size();
            return (dataSource.getSeries().getStyle().getPendingPoints().get(index));
        }

        return null;
    }


    /**
     * Return the value nearest to a given coordinate
     *
     * @param x the X mouse position
     */
    public Object getNearestValue(int x)
    {
        int pitch = graphicsState.getOffsetX();
        int spacing = graphicsState.getOffsetY();
        int relativeX = x - graphicsState.getBounds().x;
        // An exact hit wins; the nearest-slot search runs only when there is none.
        Object result = findValueAt(x);


        if (result != null)
            return (result);

        if ((pitch + spacing) == 0)
            return (null);

        int index = relativeX / (pitch + spacing);


        // Get the count
        int count = 0;

        try
        {
            // Only stored points are counted here, so this method never returns a pending item.
            count = dataSource.getSeries().getPlotModel().size();

            if (count == 0)
                return (null);
        }
        catch (Throwable e)
        {
            return (null);
        }

        if (index >= count)
            return (null);

        // Get the series length
        int size = -1;
        ObjectListView list = null;

        // Compares the distance from the end of bar `index` to the cursor with the distance to the
        // start of the next slot. Ties keep the lower index.
        if (relativeX - (index * (pitch + spacing) + pitch) <= (index + 1) * (pitch + spacing) - relativeX)
            size = index;
        else
            size = index + 1;

        list = null;

        try
        {
            list = dataSource.getSeries().getPlotModel();

            if (list == null)
                return (null);
        }
        catch (Throwable e)
        {
            return (null);
        }

        // Limit the index to the length
        if (size >= list.size())
            size = list.size() - 1;

        if (size < 0)
            return (null);

        return (list.get(size));
    }


    /**
     * Set the state of graphics properties
     *
     * @param state the state
     */
    public void setGraphicsState(GraphicsState state)
    {
        // render() writes into whichever instance is set here, so a state object passed in is
        // changed by later renders.
        graphicsState = state;
    }

    /**
     * Return the graphics properties supplied upon last repaint.
     *
     * @return the graphics properties
     */
    public GraphicsState getGraphicsState()
    {
        return (graphicsState);
    }

    /**
     * Determine if a point hits a general path
     *
     * @param x the X coordinate of the test
     * @param y the Y coordinate of the test
     * @param testPath the general path to test against
     */
    protected boolean hitsPath(int x, int y, GeneralPath testPath)
    {
        // The cursor counts as touching anything within a square of 5 pixels on each side of (x,
        // y).
        int HIT_RANGE = 5;
        float[] points = new float[2];
        float lastX = Float.NaN;
        float lastY = Float.NaN;
        float pX = Float.NaN;
        float pY = Float.NaN;

        // Check if the shape is far from the mouse
        Rectangle bounds = testPath.getBounds();
        // Quick rejection when the path's integer bounding box is farther than the tolerance.
        if (((int)bounds.getX() > (x + HIT_RANGE)) ||
            (((int)bounds.getX() + (int)bounds.getWidth()) < (x - HIT_RANGE)) ||
            ((int)bounds.getY() > (y + HIT_RANGE)) ||
            (((int)bounds.getY() + (int)bounds.getHeight()) < (y - HIT_RANGE)))
            return (false);


        // Check if the mouse and line cross
        PathIterator iterator = testPath.getPathIterator(null);

        while (!iterator.isDone())
        {
            int type = iterator.currentSegment(points);

            // Only move and line segments are examined; quadratic, cubic and close segments
            // advance the iterator without a test.
            if (type == PathIterator.SEG_LINETO || type == PathIterator.SEG_MOVETO)
            {
                pX = points[0];
                pY = points[1];

                if (type == PathIterator.SEG_MOVETO)
                {
                    lastX = pX;
                    lastY = pY;
                }
                else
                {
                    float x1 = lastX;
                    float y1 = lastY;

                    float x2 = pX;
                    float y2 = pY;

                    lastX = pX;
                    lastY = pY;

                    // Test if ordinates contain mouse
                    int leftXOrd = x -HIT_RANGE;
                    int bottomYOrd = y -HIT_RANGE;
                    int rightXOrd = x +HIT_RANGE;
                    int topYOrd = y +HIT_RANGE;

                    int x1Int = Math.round(x1);
                    int bottomYOrdInt = Math.round(y1);
                    int x2Int = Math.round(x2);
                    int topYOrdInt = Math.round(y2);

                    // Both segment endpoints inside the tolerance square count as a hit.
                    if (((leftXOrd <= x1Int) && (leftXOrd <= x2Int) &&
                         (rightXOrd >= x1Int) && (rightXOrd >= x2Int)) &&
                        ((bottomYOrd <= bottomYOrdInt) && (bottomYOrd <= topYOrdInt) &&
                         (topYOrd >= bottomYOrdInt) && (topYOrd >= topYOrdInt)))
                    {
                        return (true);
                    }

                    // Make sure the bounds overlap - no crossings will occur outside the bounds
                    if (boundsOverlap(x1Int,
                                      bottomYOrdInt,
                                      x2Int,
                                      topYOrdInt,
                                      leftXOrd,
                                      bottomYOrd,
                                      rightXOrd,
                                      topYOrd))
                    {
                        // Vertical line - check if x's are between ordinates
                        if (x1Int == x2Int)
                            return ((leftXOrd <= x1Int) && (rightXOrd >= x2Int));

                        // Horiz. line - check if y's are between ordinates
                        if (bottomYOrdInt == topYOrdInt)
                            return ((bottomYOrd <= bottomYOrdInt) && (topYOrd >= topYOrdInt));

                        // Now that we know the bounds overlap, test if they cross
                        // by testing on which side of the line each corner lies
                        // Sides: Y = a + bX (0 = a + bX - Y)
                        float b = (bottomYOrdInt - topYOrdInt) / (float)(x1Int - x2Int);
                        // This is the line through both endpoints as Y = a + bX. Vertical segments
                        // returned earlier, so x1Int != x2Int here. Example: (0,0) to (10,5) gives
                        // b = 0.5 and a = 0.
                        float a = ((x1Int * topYOrdInt) - (x2Int * bottomYOrdInt )) / (float)(x1Int - x2Int);

                        // Bottom left corner
                        int leftDiff1 = Float.compare( bottomYOrd , Math.round( a + b * leftXOrd ));

                        // Bottom right corner
                        int topDiff   = Float.compare( bottomYOrd , Math.round( a + b * rightXOrd ));

                        // Top right corner
                        int rightDiff1 = Float.compare( topYOrd , Math.round( a + b * rightXOrd ));

                        // Top left corner
                        int bottomDiff1 = Float.compare( topYOrd , Math.round( a + b * leftXOrd ));

                        // Each corner is compared with the rounded line value at its X. A result
                        // of 0 means the corner lies on the line.
                        if ((leftDiff1   != 0) &&
                            (topDiff     != 0) &&
                            (rightDiff1  != 0) &&
                            (bottomDiff1 != 0))
                        {
                            // The line crosses unless all corners lie on the same side of it
                            boolean allAbove = ((leftDiff1 > 0) &&
                                                (topDiff > 0) &&
                                                (rightDiff1 > 0) &&
                                                (bottomDiff1 > 0));

                            boolean allBelow = ((leftDiff1 < 0) &&
                                                (topDiff < 0) &&
                                                (rightDiff1 < 0) &&
                                                (bottomDiff1 < 0));

                            return (!allAbove && !allBelow);
                        }

                        // A corner lies on the line - we found it
                        return (true);
                    }
                }
            }

            iterator.next();
        }

        return (false);
    }

    /**
     * Returns true if two bounding rectangles overlap
     */
    protected boolean boundsOverlap(int x1, int y1, int x2, int y2,
                                    int mx1, int my1, int mx2, int my2)
    {
        // Each rectangle is normalised to min/max, so endpoint order does not matter. Edges that
        // only touch count as overlapping, because the test uses <=.
        int curLeftX = Math.min( x1, x2 );
        int curRightX = Math.max( x1, x2 );
        int curBottomY = Math.min( y1, y2 );
        int curTopY = Math.max( y1, y2 );

        int mouseLeftX = Math.min( mx1, mx2 );
        int mouseRightX = Math.max( mx1, mx2 );
        int mouseBottomY = Math.min( my1, my2 );
        int mouseTopY = Math.max( my1, my2 );

        // Compare the coordinates
        int leftX = Math.max( curLeftX, mouseLeftX );
        int bottomY = Math.max( curBottomY, mouseBottomY );
        int rightX = Math.min( curRightX, mouseRightX );
        int topY = Math.min( curTopY, mouseTopY );

        return (( leftX <= rightX ) && ( bottomY <= topY ));
    }


    /**
     * Clone item
     *
     * @return new instance
     */
    @Override
	public abstract Object clone();

    /**
     * Compare two objects
     *
     * @param target target object to compare with
     * @return true if these objects are identical
     */
	public boolean sameAs(Object target)
    {
        // Any exception returns false rather than propagating: a non-PlotItem target, a null name,
        // a missing property or a null value.
        try
        {
            PlotItem cmpObj = (PlotItem)target;

            if (!cmpObj.getName().equals(getName()))
                return (false);

            // Only the target's property names are iterated, so properties present only on this
            // item are not compared.
            Enumeration keys = cmpObj.getAttributes().propertyNames();

            while (keys.hasMoreElements())
            {
                String key = (String)keys.nextElement();
                Object value0 = cmpObj.getAttributes().getProperty(key).getValue();
                Object value1 = getAttributes().getProperty(key).getValue();

                if (!value0.equals(value1))
                    return (false);
            }

            return (true);
        }
        catch (Throwable e1)
        {
            return (false);
        }
    }

    /**
     * Accept ASXL context
     *
     * @param xmlContext XML node
     */
	public void accept(XmlNode xmlContext)
    {
    }

    /*
     * Determine the color of an element on this chart item
     *
     * @param key element key (ie point, counter attribute or other)
     * @return color to use, default to element color or plot line color
     */
    public Color getColor(Object key)
    {
        // A per-key colour from the graphics state wins. Otherwise the first Color-valued
        // attribute in propertyNames order is used; null if there is none.
        Color result = graphicsState.colorFor(key);

        if (result != null)
            return (result);

        PropertyContainer atts = getAttributes();
        Enumeration names = atts.propertyNames();

        while (names.hasMoreElements())
        {
            Object item = atts.getProperty((String)names.nextElement()).getValue();

            if (item instanceof Color)
                return ((Color)item);
        }

        return (null);
    }
}
