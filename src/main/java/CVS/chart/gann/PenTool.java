package CVS.chart.gann;

import CVS.charts.primitives.Coordinates;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.DrawingPath;
import CVS.q.c.j.widget.SelectionListener;
import CVS.chart.InteractionMode;
import CVS.chart.drawing.FreeformPath;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;
import CVS.xml.XmlNode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.util.Vector;

/**
 * Strokes are collected in shapes while in mode 2, then handed to the Canvas primitive by
 * resetHover; beginEdit moves them back. Each path lives in only one of the two places at a time.
 */
public class PenTool extends AbstractPrimitive {

    /**
     * Holds DrawingPath entries in pixel coordinates, because the mouse x and y go straight into
     * the path. Start and stop points hold chart values from pixelToX/pixelToY instead.
     */
    private ObjectList shapes;                  // Freeform shapes

    private DrawingPath currentPath;            // Current drawing path
    private Color currentColor = null;          // Current color of line
    private Stroke strokeStyle;                 // Stroke for lines
    /**
     * Stays -1 only until loadProperties runs in the constructor.
     */
    private int lineWeight = -1;                // Weight of currentPath line
    private Stroke highlightStroke;             // Highlight stroke
    private String strokeType = null;           // Type of current path stroke

    private boolean inactive;                   // Tool/Path is inactive
    private boolean drawing;                    // Drawing in process
    private Rectangle handleRect;               // Handle rect under cursor
    private boolean handleVisible;              // Handle visible
    private ObjectList listeners;               // Listener list
    /**
     * Set by beginEdit and cleared on the first drag, so listeners get one snapshot per edit
     * session, taken before the first new stroke.
     */
    private boolean needsInit;                  // Listeners not yet notified since editing began

    public PenTool (String type, ChartContainer host) {
        super (type, host);
        
        this.shapes = new ObjectList (1);

        this.drawing = false;
        this.handleVisible = false;
        this.needsInit = true;
        // The 10x10 size sets the hit tolerance in updatePath to half of each side, which is ±5
        // px.
        this.handleRect = new Rectangle (0, 0, 10, 10);

        // Load properties
        this.loadProperties();

        // Create listeners
        this.listeners = new ObjectList();
    }

    /**
     * Release resources.
     */
    @Override
    public void release() {
        // Fields are nulled after release; the other methods check for null and return early.
        if(this.shapes != null) {
            this.shapes.release();
            this.shapes = null;
        }

        if(this.listeners != null) {
            this.listeners.release();
            this.listeners = null;
        }

        super.release();
    }

    /**
     * Creates the primitives of the pen tool.
     */
    @Override
    protected void createPrimitives() {
        addPrimitive (new FreeformPath (this, "Canvas", getStickMode(), getValueMode()));
    }

    /**
     * Creates points of the pen tool.
     */
    @Override
    protected void createPoints() {
        addPoint (new SensitivePoint (this, "Start Point", getStickMode(), getValueMode()));
        addPoint (new SensitivePoint (this, "Stop Point",   getStickMode(), getValueMode()));
    }

    /**
     * Handle the mouse drag starts.
     *
     * @param x The x coordinate
     * @param y The y coordinate
     *
     * @return True if event handled
     */
    @Override
    public boolean handleMouseDragStart (int x, int y) {
        // Mode 2 is the drawing mode
        if (getMode() != 2) {
            return super.handleMouseDragStart (x, y);
        }

        // Add last path
        if(currentPath != null && shapes.indexOfEqual(currentPath) == -1) {
            shapes.add(currentPath);
        }

        if(this.needsInit) {
            this.notifyListeners();
            this.needsInit = false;
        }

        // Set the drawing cursor
        setCursorType (Cursor.CROSSHAIR_CURSOR);

        // Get modes
        String stickMode = getStickMode();
        String valueMode = getValueMode();

        // Calc the scale values
        Coordinates scale = getScale();
        double xScale = scale.toScaledValue (stickMode, x);
        double yScale = scale.toPercent (valueMode, y);

        // With the handle shown, a drag edits existing strokes. It returns before the bounds
        // update and before drawing is set, so currentPath stays as it was.
        if(this.handleVisible) {
            this.updatePath(x, y);
            return true;
        }

        // Update the bounds
        this.updateBounds(xScale, yScale);

        // Begin a new path starting at drag start
        GeneralPath gp = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        // The path starts at the raw pixel position, while the bounds above were extended with
        // chart values.
        gp.moveTo(x, y);
        this.currentPath = new DrawingPath(gp, this.currentColor, this.lineWeight, this.strokeType);

        this.drawing = true;
        return true;
    }

    /**
     * Updates the path at handleRect bounds.
     *
     * @param x The x
     * @param y The y
     */
    private void updatePath (int x, int y) {
        // Shapes is null after release.
        if(this.shapes == null) {
            return;
        }

        // Every shape is rebuilt and replaced by a new DrawingPath, even when no vertex was near
        // the handle, so object identity of the entries changes.
        for(int i = 0; i < this.shapes.size(); i++) {
            DrawingPath shape = (DrawingPath) this.shapes.get(i);
            PathIterator iter = shape.getPath().getPathIterator(null);
            ObjectList pathPoints = new ObjectList(1);

            while(!iter.isDone()) {
                PathPoint pathPoint = new PathPoint();

                // Get the segement type & corresponding coordinates
                float pathCoords[] = new float[6];
                // Only the first coordinate pair is kept. That is enough for the MOVETO and LINETO
                // segments that this tool creates.
                pathPoint.segmentType = iter.currentSegment(pathCoords);

                pathPoint.x = (int) pathCoords[0];
                pathPoint.y = (int) pathCoords[1];

                pathPoints.add(pathPoint);
                iter.next();
            }

            // Recreate path
            GeneralPath gp = new GeneralPath();

            for(int j = 0; j < pathPoints.size(); j++) {
                PathPoint pathPoint = (PathPoint) pathPoints.get(j);

                switch(pathPoint.segmentType) {
                    case PathIterator.SEG_MOVETO:
                        gp.moveTo(pathPoint.x, pathPoint.y);
                        break;
                    // A LINETO vertex inside the handle turns into a MOVETO, which breaks the
                    // stroke there. For example, with the handle at (100,100), a vertex at
                    // (104,97) is within 5 on both axes and is split.
                    case PathIterator.SEG_LINETO:
                        // Check handle is at line point
                        if(Math.abs (pathPoint.x - x) <= (this.handleRect.width / 2) &&
                            Math.abs (pathPoint.y - y) <= (this.handleRect.height / 2)) {
                            gp.moveTo (pathPoint.x, pathPoint.y);
                        } else {
                            gp.lineTo (pathPoint.x, pathPoint.y);
                        }
                        break;
                    case PathIterator.SEG_CLOSE:
                        gp.closePath();
                        break;
                }
            }

            // Color, weight and style carry over to the rebuilt path.
            DrawingPath nShape = new DrawingPath (gp, shape.getColor(), shape.getLineWeight(), shape.getLineStyle());
            this.shapes.set(nShape, i);
        }
    }

    /**
     * Handle mouse clicked.
     *
     * @param x The x coordinate
     * @param y The y coordinate
     *
     * @return True if event handled
     */
    @Override
    public boolean handleMouseClicked (int x, int y) {
        boolean ret = false;

        // Clicking while active ends drawing. resetHover sets inactive, so the next click goes to
        // the superclass.
        if(!this.inactive) {
            ret = true;

            // Reset the tool to default mode (hover)
            this.resetHover();

            // Tell the chart to make this the current tool
            this.getChartContainer().addPrimitive(this);
        } else {
            ret = super.handleMouseClicked (x, y);
        }

        return ret;
    }

    /**
     * Handle mouse drags ends.
     *
     * @param x The x coordinate
     * @param y The y coordinate
     *
     * @return True if event handled
     */
    @Override
    public boolean handleMouseDragEnd (int x, int y) {
        if (getMode() != 2) {
            return super.handleMouseDragEnd (x, y);
        }

        // A handle drag finishes here, so listeners get the edited state.
        if(this.handleVisible) {
            this.notifyListeners();
        }

        // Handle drags never create a currentPath, so they normally return here.
        if(this.currentPath == null) {
            return false;
        }

        // No duplicate check is needed, because drag start created this path new.
        this.shapes.add(this.currentPath);

        this.updatePointLayout();
        invalidateBounds();

        // Notify the listeners that the a new shape has been added.
        this.notifyListeners();

        // Nullify the current path so that a new one can be drawn.
        this.currentPath = null;

        this.drawing = false;
        return true;
    }

    /**
     * Handle mouse drags move.
     *
     * @param x The x coordinate
     * @param y The y coordinate
     *
     * @return True if event handled
     */
    @Override
    public boolean handleMouseDragMove (int x, int y) {
        if (getMode() != 2) {
            return super.handleMouseDragMove (x, y);
        }

        // Keeps the handle centred on the cursor. For example, x=50 puts its left edge at 45.
        if(this.handleVisible) {
            this.handleRect.setLocation(
                x - this.handleRect.width / 2,
                y - this.handleRect.height / 2
            );

            this.updatePath(x, y);
            return true;
        }

        // Add path point
        if(this.drawing && this.currentPath != null) {
            // Calculate coordinates
            Coordinates scale = getScale();

            String stickMode = getStickMode();
            String valueMode = getValueMode();

            double xt = scale.toScaledValue (stickMode, x);
            double yt = scale.toPercent (valueMode, y);
            
            this.updateBounds (xt, yt);

            // Add point to path
            GeneralPath gp = this.currentPath.getPath();
            // Points are appended in pixels, matching moveTo at drag start.
            gp.lineTo(x, y);
        }

        return true;
    }

    /**
     * Handle mouse release.
     *
     * @param x The x coordinate
     * @param y The y coordinate
     */
    @Override
    public boolean handleMouseReleased (int x, int y) {
        boolean ret = false;

        // In drawing mode a release is never reported as handled.
        if(getMode() != 2) {
            ret = containsPoint(x, y);
        }

        return ret;
    }

    /**
     * Handle mouse move.
     *
     * @param x The x coordinate
     * @param y The y coordinate
     */
    @Override
    public boolean handleMouseMoved (int x, int y) {
        boolean shouldRefresh = false;

        // The handle follows the cursor only in drawing mode.
        if(getMode() == 2) {
            shouldRefresh = super.handleMouseMoved (x, y);

            if(this.handleVisible) {
                this.handleRect.setLocation(
                    x - this.handleRect.width / 2,
                    y - this.handleRect.height / 2
                );
                shouldRefresh = true;
            }
        }

        return shouldRefresh;
    }

    /**
     * Paint the pen tool.
     *
     * @param g         The graphics object
     * @param mode      The paint mode
     * @param chartBG   Chart background color
     */
    @Override
    public void paint (Graphics g, InteractionMode mode, Color chartBG) {
        super.paint (g, mode, chartBG);
        
        Graphics2D g2d = (Graphics2D) g;
        Stroke defaultStroke = g2d.getStroke();
        Paint defaultPaint = g2d.getPaint();

        // Draw the current path being drawn
        if(this.currentPath != null) {
            Color cllr = this.currentPath.getColor();

            // The recolor is stored in the path, not just drawn, so later snapshots and canvas
            // transfers carry the contrast color.
            if(cllr.equals(chartBG)) {
                cllr = ColorUtil.chooseAdjustedColor(cllr);
                this.currentPath.setColor(cllr);
            }

            g2d.setPaint(this.currentPath.getColor());
            g2d.setStroke(this.currentPath.getStroke());

            g2d.draw(this.currentPath.getPath());
        }

        // Draw the shapes already made
        if(this.shapes != null) {
            for(int i = 0; i < this.shapes.size(); i++) {
                DrawingPath shape = (DrawingPath)this.shapes.get(i);

                if(shape != null) {
                    Color color = shape.getColor();

                    if(color.equals(chartBG)) {
                        color = ColorUtil.chooseAdjustedColor(color);
                        shape.setColor(color);
                    }

                    g2d.setPaint(shape.getColor());

                    // Set the pen stroke
                    g2d.setStroke(shape.getStroke());

                    // Draw freeform path
                    g2d.draw(shape.getPath());
                }
            }
        }

        // Draw handle
        if(this.handleVisible) {
            // The handle uses the graphics' original stroke, not the last path's stroke.
            g2d.setStroke(defaultStroke);
            g.setColor(Color.WHITE);
            g.fillRect(handleRect.x, handleRect.y, handleRect.width, handleRect.height);
            g.setColor(Color.BLACK);
            g.drawRect(handleRect.x, handleRect.y, handleRect.width, handleRect.height);
        }

        // Reset stroke and paint
        g2d.setStroke(defaultStroke);
        g2d.setPaint(defaultPaint);
    }

    /**
     * Update the bounding points of the path.
     *
     * @param xScale The x value
     * @param yScale The y value
     */
    private void updateBounds (double xScale, double yScale) {
        // Start holds the running minimum and stop the running maximum of all chart values seen.
        SensitivePoint start = getPoint ("Start Point");
        SensitivePoint stop = getPoint ("Stop Point");

        // NaN means the bound has not been set yet. MAX_VALUE makes the first min() take the new
        // value. For example, start NaN then x=10 gives 10, and a later x=7 gives 7.
        if(Double.isNaN(start.getX()) || Double.isNaN(start.getY())) {
            start.setX (Double.MAX_VALUE);
            start.setY (Double.MAX_VALUE);
        }

        if(Double.isNaN(stop.getX()) || Double.isNaN(stop.getY())) {
            stop.setX (-Double.MAX_VALUE);
            stop.setY (-Double.MAX_VALUE);
        }

        double dStartXScale = Math.min (xScale, start.getX());
        double dStartYScale = Math.min (yScale, start.getY());

        double dStopXScale = Math.max (xScale, stop.getX());
        double dStopYScale = Math.max (yScale, stop.getY());

        // These values are pushed to the canvas by updatePointLayout.
        start.setX (dStartXScale);
        start.setY (dStartYScale);
        stop.setX (dStopXScale);
        stop.setY (dStopYScale);

        updatePointLayout();
        invalidateBounds();
    }

    /**
     * Callback for coloring the primitive.
     *
     * @param model The property model
     * @param color The color to wrap in using the model properties
     */
    @Override
    protected void applyColor (PropertyContainer model, Color color) {
        // Get a color to highlight the line
        Color classicColor = (Color) model.getProperty ("Color").getValue();

        if (!ColorUtil.isDark(color)) {
            classicColor = ColorUtil.darker (classicColor);
        } else {
            classicColor = ColorUtil.brighter (classicColor);
        }
    }

    /**
     * Update the points from the primitives.
     */
    @Override
    public void updatePrimitiveLayout() {
        // Update start point using generalPath's start point.
        FreeformPath canvas = (FreeformPath) getPrimitive ("Canvas");
        // This is the reverse of updatePointLayout: it copies the canvas ends into the points.
        SensitivePoint start = getPoint ("Start Point");
        start.setX (canvas.getStartX());
        start.setY (canvas.getStartY());

        // Update end point using generalPath's end point.
        SensitivePoint stop = getPoint ("Stop Point");
        stop.setX (canvas.getEndX());
        stop.setY (canvas.getEndY());
    }

    /**
     * Callback for creating the dialog used for editing the primitive.
     *
     * @return A reference to the newly created dialog
     */
    @Override
    protected PrimitivePropertiesDialog createEditor() {
        return new PrimitivePropertiesDialog (Messages.getMessage ("Charts", "id_pen_tool_properties"), getProperties());
    }

    /**
     * Callback for creating the property GUI model for the primitive.
     *
     * @param visitor The visitor used for creating property models
     */
    @Override
    protected void visitProperties (PropertyVisitor visitor) {
        super.visitProperties (visitor);

        // Use the builtin property factory to fetch properties and specialize them
        PropertyFactory factory = PropertyFactory.getInstance();

        // The style options are localized texts, but the default is the literal "Continuous".
        Property p = factory.colorProperty ("Color", Color.WHITE);
        p.addChangeListener (getPropertyHandler());
        visitor.visit (p);

        // Create Integer Property - Weight
        p = factory.intProperty("Weight", 1, 1, 5);
        // Weight is limited to 1..5, which keeps the dash array and stroke width positive.
        p.addChangeListener(getPropertyHandler());
        visitor.visit (p);

        // Create String Property - Style
        Vector v = new Vector (2);
        v.addElement (Messages.getMessage ("Charts", "Continuous"));
        v.addElement (Messages.getMessage ("Charts", "Interrupted"));

        p = factory.stringProperty ("Style", "Continuous", v.elements());
        p.addChangeListener(getPropertyHandler());
        visitor.visit(p);
    }

    /**
     * Edit the property.
     *
     * @param p The property to edit
     */
    @Override
    protected void onPropertyChanged (Property p) {
        FreeformPath canvas = (FreeformPath) getPrimitive ("Canvas");

        if (p.getName().equals ("Color")) {
            this.currentColor = (Color)p.getValue();
            canvas.getProperties().getProperty ("Drawing Color").setValue (p.getValue ());
        } else if (p.getName().equals ("Style")) {
            this.strokeType = (String)p.getValue();
            canvas.getProperties().getProperty ("Drawing Style").setValue (p.getValue ());
        } else if (p.getName().equals ("Weight")) {
            this.lineWeight = (Integer)p.getValue();
            canvas.getProperties().getProperty ("Drawing Weight").setValue (p.getValue ());
        }

        // Reloads every value from the tool's own property container, which rebuilds both strokes.
        loadProperties();
    }

    /**
     * Load preferences.
     */
    private void loadProperties() {
        // Get the properties container
        PropertyContainer props = getProperties();

        // Receive values set by the user
        Integer weight = (Integer) props.getProperty ("Weight").getValue();
        // The dashed stroke is chosen only when this equals the localized "Interrupted" text.
        this.strokeType = (String) props.getProperty ("Style").getValue();
        this.currentColor = (Color)props.getProperty ("Color").getValue();

        this.lineWeight = (int) weight;

        // Difference in Interrupted or Continuous appearance
        if (this.strokeType.equals(Messages.getMessage("Charts", "Interrupted"))) {
            // Dashes are three widths long with a one-width gap. For example, weight 2 gives 6 px
            // on and 2 px off.
            float dash[] = { lineWeight * 3, lineWeight };

            // The highlight stroke is 2 px wider than the normal one, with the same dash pattern.
            strokeStyle = new BasicStroke (this.lineWeight, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, this.lineWeight, dash, 0);
            highlightStroke = new BasicStroke (this.lineWeight + 2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, this.lineWeight, dash, 0);
        } else {
            strokeStyle = new BasicStroke (this.lineWeight, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
            highlightStroke = new BasicStroke (this.lineWeight + 2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
        }
    }

    /**
     * Update the points when dragged.
     *
     * @param point The point being dragged.
     * @param x     The x coordinate
     * @param y     The y coordinate
     */
    @Override
    protected void beginPointDrag (SensitivePoint point, int x, int y) {
        String stickMode = getStickMode();
        String valueMode = getValueMode();

        Coordinates scale = getScale();

        double xt = scale.toScaledValue (stickMode, x);
        double yt = scale.toPercent (valueMode, y);

        // Only the dragged bound point moves; the strokes themselves are not shifted.
        point.setX (xt);
        point.setY (yt);

        updatePointLayout();
    }

    /**
     * Stores the state of the tool.
     */
    @Override
    public XmlNode toXml() {
        XmlNode node = super.toXml ();

        // Only the canvas is saved. Strokes still in shapes, before resetHover, are not part of
        // this node.
        FreeformPath path = (FreeformPath) getPrimitive("Canvas");
        XmlNode pathNode = path.toXmlElement();

        node.addChild(pathNode);

        return node;
    }

    /**
     * Loads the state of the tool.
     */
    @Override
    public void loadXml (XmlNode node) {
        super.loadXml (node);

        // Find the path node
        XmlNode path = node.getChild("gen_path");

        // Without a gen_path child, the canvas keeps its current paths.
        if(path != null) {
            // Rebuild the path
            FreeformPath canvas = (FreeformPath) getPrimitive ("Canvas");
            canvas.fromXmlElement(path);
        }
    }

    /**
     * Update the primitives from the points.
     */
    @Override
    public void updatePointLayout() {
        // Copies the bound points into the canvas, the reverse of updatePrimitiveLayout.
        SensitivePoint start = getPoint ("Start Point");
        SensitivePoint stop = getPoint ("Stop Point");

        FreeformPath canvas = (FreeformPath) getPrimitive("Canvas");
        canvas.setStartX (start.getX());
        canvas.setStartY (start.getY());
        canvas.setEndX (stop.getX());
        canvas.setEndY (stop.getY());
    }

    /**
     * Check if this tool is interactive.
     *
     * @return Always false.
     */
    @Override
    public boolean isInteractive() {
        return false;
    }

    /**
     * Reset to default mode after drawing.
     * Moves the drawn shapes to the canvas, resets the cursor
     * and switches to mode 1.
     */
    public void resetHover() {
        // The unfinished stroke joins shapes first, so it reaches the canvas in the loop below.
        if(this.currentPath != null) {
            if(shapes.indexOfEqual(this.currentPath) == -1) {
                shapes.add(this.currentPath);
            }
            this.currentPath = null;
        }

        // Bounds are pushed to the canvas before the paths are added.
        this.updatePointLayout();
        this.drawing = false;
        
        FreeformPath canvas = (FreeformPath) this.getPrimitive("Canvas");
        if(this.shapes != null) {
            for(int i = 0; i < this.shapes.size(); i++) {
                DrawingPath path = (DrawingPath) this.shapes.get(i);
                
                if(path != null) {
                    canvas.addPath(path);
                }
            }

            // Emptied after the transfer, so the canvas holds the only copies.
            this.shapes.clear();
        }

        this.currentPath = null;

        this.setMode((byte) 1);
        this.setCursorType (Cursor.DEFAULT_CURSOR);

        // Makes the next click go to the superclass, until beginEdit clears it.
        this.inactive = true;
        this.handleVisible = false;
    }

    /**
     * Shows the pen tool handle.
     */
    public void showHandle() {
        this.handleVisible = true;
    }

    /**
     * Hides the pen tool handle.
     */
    public void hideHandle() {
        this.handleVisible = false;
    }

    /**
     * Adds a selection listener.
     */
    public void addSelectionListener(SelectionListener selectionListenerLink1) {
        if(this.listeners == null) {
            return;
        }

        this.listeners.add(selectionListenerLink1);
    }

    /**
     * Removes a selection listener.
     */
    public void removeSelectionListener(SelectionListener selectionListenerLink1) {
        if(this.listeners == null) {
            return;
        }

        this.listeners.removeIdentity(selectionListenerLink1);
    }

    /**
     * Notify listeners on each update made.
     */
    private void notifyListeners() {
        if(this.listeners == null) {
            return;
        }

        for (SelectionListener listener : (Iterable<SelectionListener>) this.listeners) {
            if(listener == null) {
                continue;
            }

            // Each listener gets its own freshly built node.
            XmlNode selection = this.buildState();

            listener.onSelect(selection);
        }
    }

    /**
     * Builds an XML of the current state of the tool.
     */
    public XmlNode buildState() {
        // Pen tool params
        XmlNode xmlNodeLink1 = new XmlNode("currentStateNode");

        // Freeform Path (pen strokes)
        if(this.shapes != null) {
            for(int i = 0; i < this.shapes.size(); i++) {
                DrawingPath path = (DrawingPath) this.shapes.get(i);
                if(path != null) {
                    xmlNodeLink1.addChild(path.toXml());
                }
            }
        }

        SensitivePoint start = this.getPoint("Start Point");
        XmlNode startPointNode = new XmlNode("Start Point");

        // String.valueOf output, including "NaN", is read back by Double.parseDouble in
        // restoreShapes.
        startPointNode.setAttribute("X", String.valueOf(start.getX()));
        startPointNode.setAttribute("Y", String.valueOf(start.getY()));

        xmlNodeLink1.addChild(startPointNode);

        SensitivePoint end = this.getPoint("Stop Point");
        XmlNode stopPointNode = new XmlNode("Stop Point");

        stopPointNode.setAttribute("X", String.valueOf(end.getX()));
        stopPointNode.setAttribute("Y", String.valueOf(end.getY()));

        xmlNodeLink1.addChild(stopPointNode);

        return xmlNodeLink1;
    }

    /**
     * Restores from a previous pen tool state.
     *
     *@param xmlNodeLink1 the xml tree of a /currentStateNode/ with all the pen tool data.
     */
    public void restoreShapes(XmlNode xmlNodeLink1) {
        if(xmlNodeLink1 == null) {
            return;
        }

        if(this.shapes == null) {
            return;
        }

        if(this.shapes.size() > 0) {
            this.shapes.clear();
        }

        // Existing shapes are already cleared. The canvas and currentPath are left untouched.
        for (XmlNode child : (Vector<XmlNode>) xmlNodeLink1.getChildren()) {
            if(child == null) {
                continue;
            }

            // Point?
            if(child.getCode().equals("Start Point") == true || child.getCode().equals("Stop Point") == true) {
                // The node code doubles as the point name, so it must match the names from
                // createPoints exactly.
                SensitivePoint point = this.getPoint(child.getCode());

                String xStr = child.getAttribute("X");
                String yStr = child.getAttribute("Y");

                point.setX(Double.parseDouble(xStr));
                point.setY(Double.parseDouble(yStr));

                continue;
            }

            // Path?
            DrawingPath newPath = new DrawingPath();
            // Any child that is not a point node is read as a stroke.
            newPath.fromXml(child);

            this.shapes.add(newPath);
        }
    }

    /**
     * Querys if the tool is in drawing state.
     *
     * @return True if the tool is drawing, false otherwise.
     */
    public boolean isDrawing() {
        return this.drawing;
    }

    /**
     * Checks if the canvas does not exist or holds no paths.
     *
     *@return true if the canvas is null or empty
     */
    public boolean isCanvasInvalid() {
        FreeformPath canvas = (FreeformPath) this.getPrimitive ("Canvas");
        
        // This is true while editing, because beginEdit empties the canvas and the strokes are
        // held in shapes.
        return ((canvas == null) || canvas.isEmpty());
    }

    /**
     * Checks if there are no shapes.
     */
    public boolean isEmpty() {
        // Counts only strokes in shapes; paths already on the canvas are not included.
        return (this.shapes == null || this.shapes.size() == 0);
    }

    /**
     * Switch mode to edit paths.
     */
    public void beginEdit() {
        FreeformPath canvas = (FreeformPath) this.getPrimitive("Canvas");

        // Retrieve paths from canvas
        ObjectList paths = canvas.copyPaths();
        // A null copy leaves the tool unchanged and still in its current mode.
        if(paths == null) {
        	return;
        }

        // Re-create shapes
        if(this.shapes == null) {
        	this.shapes = new ObjectList(paths.size());
        }
        // Cleared so that paths already in shapes are not duplicated.
        this.shapes.clear();
        this.shapes.addAll(paths.getView());

        // Reset the path
        canvas.clearPaths();

        // Set the drawing cursor
        setCursorType (Cursor.CROSSHAIR_CURSOR);

        // Resetting needsInit makes the first drag of this session notify listeners.
        this.setMode((byte) 2);
        this.needsInit = true;
        this.inactive = false;
    }
}
