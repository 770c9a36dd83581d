package CVS.chart.gann;

import CVS.chart.CharMapper;
import CVS.chart.InteractionMode;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.chart.drawing.ChartElement;
import CVS.chart.drawing.HandledPoint;
import CVS.chart.drawing.LabeledLine;
import CVS.chart.drawing.LineShape;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.i18n.Messages;
import CVS.order.tooltip.TooltipSettings;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;

import java.awt.Cursor;
import java.util.Enumeration;

/**
 * Channel drawing consists of two parallel lines, optional secondary lines and optional central line
 * Secondary and central lines are hidden by default and can be enabled via properties
 * 
 * Point list:
 * start, stop - for primary line only
 * oposite point - apex of an opositte line
 * 
 */
public class ChannelDrawing extends MultiPointTool {

	/** Flag indicating that channel drawing started */
	private boolean firstClickDone;
	
	/** Flag indicating that opposite side of the channel is set */
	private boolean secondClickDone;
	
    /**
     * Construct primitive with specified name and container
     * @param name name of primitive
     * @param container container
     */
	public ChannelDrawing(String name, ChartContainer container) {
		super(name, container);
	}

	
	@Override
	protected void createPrimitives() {
		 
		// These names are the keys used by every getPrimitive call in this class, so they must
		// stay in step. Only the up and down lines start visible, matching the false defaults of
		// the two show flags.
		LineShape line;
		
    	// add primary line
		line = new LabeledLine(this, "Up Line", getStickMode(), getValueMode());
		addPrimitive(line);
		
		line = new LabeledLine(this, "Down Line", getStickMode(), getValueMode());
		addPrimitive(line);
		
		line = new LabeledLine(this, "Secondary Up Line", getStickMode(), getValueMode());
		line.setVisible(false);
		addPrimitive(line);

		line = new LabeledLine(this, "Secondary Down Line", getStickMode(), getValueMode());
		line.setVisible(false);
		addPrimitive(line);

		line = new LabeledLine(this, "Central Line", getStickMode(), getValueMode());
		line.setVisible(false);
		addPrimitive(line);
	}

	@Override
	protected void createPoints() {
    	// All three points are HandledPoint. The casts in beginPointDrag and dragPrimitive depend
    	// on this.
    	SensitivePoint p;
        	
    	p = new HandledPoint(this, "Start Point", getStickMode(), getValueMode());
    	addPoint(p);

    	p = new HandledPoint(this, "Stop Point", getStickMode(), getValueMode());
    	addPoint(p);

    	p = new HandledPoint(this, "Oposite Point", getStickMode(), getValueMode());
    	addPoint(p);
	}
	
	
	
	
    /**
     * Handle mouse drag start
     * @param x mouse x
     * @param y mouse y
     * @return <code>true</code> if event was consumed
     */
    @Override
    public boolean handleMouseDragStart(int x, int y) {
        // Outside mode 2 the base class handles the event. Every mouse handler in this class does
        // the same.
        if (getMode() != 2) {
            return super.handleMouseDragStart(x, y);
        }
    	
    	// set start coordinates from mouse pointer
    	String stickMode = getStickMode();
    	String valueMode = getValueMode();
    	Coordinates scale = getScale();
    	
    	double sx = scale.toScaledValue(stickMode, x);
    	double sy = scale.toPercent(valueMode, y);


        // Three clicks build the channel. The first anchors the up line at a single point. The
        // second fixes its end and parks the Oposite Point there. The third places the Oposite
        // Point and switches to mode 1.
        if (!firstClickDone) {
        	LineShape primary = (LineShape) getPrimitive("Up Line");

        	primary.setStartX(sx);
            primary.setStartY(sy);
            primary.setEndX(sx);
            primary.setEndY(sy);

            // set coordinate for start points
            SensitivePoint p = getPoint("Start Point");
            p.setX(sx);
            p.setY(sy);
            
            p = getPoint("Stop Point");
            p.setX(sx);
            p.setY(sy);
                        
        	// set initial bounds
            setBoundsFromCorners(x, y, x, y);
            setCursorType(Cursor.CROSSHAIR_CURSOR);
            
        	firstClickDone = true;
		} else if (!secondClickDone) {
			// set endpoints with second click
        	LineShape primary = (LineShape) getPrimitive("Up Line");

        	primary.setEndX(sx);
            primary.setEndY(sy);

            SensitivePoint p = getPoint("Stop Point");
            p.setX(sx);
            p.setY(sy);
            
            // The Oposite Point starts on the stop point. The down line is not rebuilt until the
            // pointer moves or the third click lands.
            p = getPoint("Oposite Point");
            p.setX(sx);
            p.setY(sy);

            invalidateBounds();
            setCursorType(Cursor.MOVE_CURSOR);
            
        	secondClickDone = true;
		} else {
			// set third "oposite" point with last click
			SensitivePoint p = getPoint("Oposite Point");
            p.setX(sx);
            p.setY(sy);

            // Rebuild the down, secondary and central lines from the final three points before the
            // bounds are recomputed.
            updatePointLayout();
            
            invalidateBounds();
            // In mode 1 later mouse events go to the base class handlers.
            setMode((byte) 1);
            setCursorType(Cursor.DEFAULT_CURSOR);
		}
    	return true;
    }

    @Override
    public boolean handleMouseDragEnd(int x, int y) {
    	if (getMode() != 2) {
            return super.handleMouseDragEnd(x, y);
    	}
    	
    	// set start coordinates from mouse pointer
    	String stickMode = getStickMode();
    	String valueMode = getValueMode();    	
    	Coordinates scale = getScale();
    	
    	double sx = scale.toScaledValue(stickMode, x);
    	double sy = scale.toPercent(valueMode, y);

    	SensitivePoint zero = getPoint("Start Point");
    	// Both values are converted before comparing, so 5 is measured in chart units on each
    	// axis, not in pixels. A release this close to the start point is consumed and changes
    	// nothing, so a plain click does not fix the stop point.
    	if (Math.abs(zero.getX() - sx) < 5 && Math.abs(zero.getY() - sy) < 5) {
    		// to small
    		return true;
		}

    	// A release far enough from the start acts as the second click, so one press-drag-release
    	// sets the whole up line.
    	if (!secondClickDone) {
			// set endpoints with second click
        	LineShape primary = (LineShape) getPrimitive("Up Line");

        	primary.setEndX(sx);
            primary.setEndY(sy);

            SensitivePoint p = getPoint("Stop Point");
            p.setX(sx);
            p.setY(sy);
            
            p = getPoint("Oposite Point");
            p.setX(sx);
            p.setY(sy);

            invalidateBounds();
            setCursorType(Cursor.MOVE_CURSOR);
            
        	secondClickDone = true;
		}
        
        return true;
    }
    
    @Override
    public boolean handleMouseDragMove(int x, int y) {
        if (getMode() != 2) {
            return super.handleMouseDragMove(x, y);
        }
        
        // Dragging stretches the up line only between the first and second click. In every other
        // state the event is consumed and nothing moves.
        if (!firstClickDone || secondClickDone) {
			return true;
		}
        
        // set start coordinates from mouse pointer
        String stickMode = getStickMode();
    	String valueMode = getValueMode();
    	Coordinates scale = getScale();
    	
    	double sx = scale.toScaledValue(stickMode, x);
    	double sy = scale.toPercent(valueMode, y);

        
    	// set second point with second click
    	LineShape primary = (LineShape) getPrimitive("Up Line");

    	primary.setEndX(sx);
        primary.setEndY(sy);

        SensitivePoint p = getPoint("Stop Point");
        p.setX(sx);
        p.setY(sy);
        
        invalidateBounds();
        
        return true;
    }
    
	@Override
	public boolean handleMouseMoved(int x, int y) {
		if (getMode() != 2) {
            return super.handleMouseMoved(x, y);
    	}
		
    	String stickMode = getStickMode();
    	String valueMode = getValueMode();    	
    	Coordinates scale = getScale();
    	
    	double ex = scale.toScaledValue(stickMode, x);
    	double ey = scale.toPercent(valueMode, y);

        // Between the first two clicks the pointer moves the up line's end. In any other state it
        // moves the Oposite Point, and the dependent lines are rebuilt.
        if (firstClickDone && !secondClickDone) {
        	//adjust end point
        	LineShape primary = (LineShape) getPrimitive("Up Line");
	        primary.setEndX(ex);
	        primary.setEndY(ey);
	
	        SensitivePoint p = getPoint("Stop Point");
	        p.setX(ex);
	        p.setY(ey);
	        
	        invalidateBounds();
		} else {
			// if we are adjusting oposite point, don't move whole line
            SensitivePoint p = getPoint("Oposite Point");
            p.setX(ex);
            p.setY(ey);
            
    		updatePointLayout();
            
    		invalidateBounds();
		}
		
        return true;
    }

	/**
	 * Handle drag start of a handle of a sensitive point
	 * @param point handled point
	 * @param x mouse x coordinate
	 * @param y mouse y coordinate 
	 */
	@Override
	protected void beginPointDrag(SensitivePoint point, int x, int y) {
    	String stickMode = getStickMode();
    	String valueMode = getValueMode();    	
    	Coordinates scale = getScale();
    	
    	double px = scale.toScaledValue(stickMode, x);
    	double py = scale.toPercent(valueMode, y);

    	if (((HandledPoint) point).isHandlesActive()) {
    		// point is not moved while its handles are active
    		return;
    	}

    	point.setX(px);
    	point.setY(py);

    	
    	// Rebuild every line from the moved point.
    	updatePointLayout();
    			    	
	}

	@Override
	public void onPointAdded(HandledPoint hp) {
		updatePointLayout();
		invalidateBounds();
	}

	@Override
	public void onPointRemoved(HandledPoint hp) {
	}
	
	/**
	 * Handle drag of primitive
	 * Lines are not dragged while handles of their points are active
	 * @param p drahed primitive
	 * @param x mouse x coordinate
	 * @param y mouse y coordinate
	 */
	@Override
	protected void dragPrimitive(ChartElement p, int x, int y) {
        
        // The up line stays put while a handle of either of its points is active. The down line
        // stays put while the Oposite Point's handles are active. Secondary and central lines
        // always go to the base class.
        if (p == getPrimitive("Up Line")) {
        	// check if main point is not active
			if (((HandledPoint) getPoint("Start Point")).isHandlesActive()) {
        		return;
        	}
	   	
        	if (((HandledPoint) getPoint("Stop Point")).isHandlesActive()) {
        		return;
        	}
        } else if (p == getPrimitive("Down Line")) {
        	if (((HandledPoint) getPoint("Oposite Point")).isHandlesActive()) {
        		return;
        	}
        }
        
        super.dragPrimitive(p, x, y);
	}
	        


	/**
	 * Create custom tool editor
	 * @return tool editor
	 */
	@Override
	public PrimitivePropertiesDialog createEditor() {
		return new PrimitivePropertiesDialog(Messages.getMessage("Charts", "Channel Properties"), getProperties());
	}
	
	/**
	 * Visit properties that will be edited by editor form
	 * Super class properties are visited first
	 * @param pv visitor that processes properties
	 */
	@Override
	protected void visitProperties(PropertyVisitor pv) {
		
		// visit superclass properties
		super.visitProperties(pv);
		
		PropertyListener listener = getPropertyHandler();
		PropertyFactory factory = PropertyFactory.getInstance();

		// take line properties from up line
        PropertyContainer props = getPrimitive("Up Line").getProperties();

        // Each style property of the up line is offered once and stands for all five lines;
        // onPropertyChanged spreads it to all of them.
        Enumeration propNames = props.propertyNames();
		while (propNames.hasMoreElements()) {
			Property property = factory.copyProperty(props.getProperty((String) propNames.nextElement()));
			
			// we override some defaults by our deafults the tool
			if (property.getName().equals("Line Weight")) {
				// Weight 2 and red replace the up line's own values in the property handed to the
				// visitor.
				property.setValue(Integer.valueOf(2));
			} else if (property.getName().equals("Line Color")) {
				property.setValue(java.awt.Color.RED);
			}
			
			property.addChangeListener(listener);
			
			// add properties that represent all primitives
			pv.visit(property);
		}
		
		// add flag indicating that non-priamrsy line are visible
		Property secLines = factory.boolProperty("Show Secondary Lines", false);
		// Both visibility flags default to false, matching the lines hidden in createPrimitives.
		secLines.addChangeListener(listener);
		pv.visit(secLines);
		
		// add flag indicating that central lines are visible		
		Property centralLines = factory.boolProperty("Show Central Line", false);		
		centralLines.addChangeListener(listener);
		pv.visit(centralLines);
	}

	/**
	 * Modify primitive and tool properties when property changed
	 * @param prop property
	 */
	@Override
	protected void onPropertyChanged(Property prop) {

        // property containers of all lines
        PropertyContainer upProps = getPrimitive("Up Line").getProperties();
        PropertyContainer downProps = getPrimitive("Down Line").getProperties();
        PropertyContainer secUpProps = getPrimitive("Secondary Up Line").getProperties();
        PropertyContainer secDownProps = getPrimitive("Secondary Down Line").getProperties();
        PropertyContainer centraltProps = getPrimitive("Central Line").getProperties();
        
        // propagate property changes to all line
        if (upProps.getProperty(prop.getName()) != null) {
        	upProps.setProperty(prop.getName(), prop);
        	downProps.setProperty(prop.getName(), prop);
        	secUpProps.setProperty(prop.getName(), prop);
        	secDownProps.setProperty(prop.getName(), prop);
        	centraltProps.setProperty(prop.getName(), prop);
        } else  if (prop.getName().equals("Show Secondary Lines")) {
            LineShape secUp = (LineShape) getPrimitive("Secondary Up Line");
            LineShape secDown = (LineShape) getPrimitive("Secondary Down Line");

            // The value must be a Boolean; any other type fails this cast.
            Boolean show = ((Boolean) prop.getValue()).booleanValue();
            secUp.setVisible(show);
            secDown.setVisible(show);
        } else  if (prop.getName().equals("Show Central Line")) {
            LineShape central = (LineShape) getPrimitive("Central Line");

            Boolean show = ((Boolean) prop.getValue()).booleanValue();
            central.setVisible(show);
        } else {
        	// process tool property
        	super.onPropertyChanged(prop);
        } 
	}
	
	/**
	 * Apply specified color to primitive
	 * @param props primitive propeties
	 * @param col color
	 */
	@Override
	protected void applyColor(PropertyContainer props, java.awt.Color col) {

		// lines are white unless the color is not usable
		java.awt.Color lnCol = java.awt.Color.WHITE;
		// Only the Line Color entry of the given container is written.
		if (!ColorUtil.isBright(col)) {
			// adjust color 
			lnCol = java.awt.Color.RED;
		}
		
        Property colorProp = props.getProperty("Line Color");
        
        colorProp.setValue(lnCol);
	}
	
	
	/**
	 * Update points from primitive layout
	 */ 
	@Override
	public void updatePrimitiveLayout() {

		// points are taken from main lines
        LineShape line = (LineShape) getPrimitive("Up Line");
        LineShape lineDown = (LineShape) getPrimitive("Down Line");

		
        // sync line
		
		SensitivePoint sp;
		       
        sp = getPoint("Start Point");
        sp.setX(line.getStartX());
        sp.setY(line.getStartY());

        sp = getPoint("Stop Point");
        sp.setX(line.getEndX());
        sp.setY(line.getEndY());

        sp = getPoint("Oposite Point");
        // The Oposite Point is stored as the midpoint of the down line, which is the inverse of
        // updatePointLayout. For a down line from (0,18) to (10,22) it becomes (5,20).
        double oppX = (lineDown.getEndX() + lineDown.getStartX()) / 2.0;
        double oppY = (lineDown.getEndY() + lineDown.getStartY()) / 2.0;
        sp.setX(oppX);
        sp.setY(oppY);
        
	}
	

	/**
	 * Update primitives from point layout
	 */
	@Override
	public void updatePointLayout() { 

		SensitivePoint sp1 = getPoint("Start Point");
		SensitivePoint sp2 = getPoint("Stop Point");
		SensitivePoint sp3 = getPoint("Oposite Point");
		
		
		// update position of main line
		LineShape line = (LineShape) getPrimitive("Up Line");		
		
		line.setStartX(sp1.getX());
		line.setEndX(sp2.getX());

		line.setStartY(sp1.getY());
		line.setEndY(sp2.getY());
				
		// update oposite line position to be paralel to main line
        double secOppHelf = (sp2.getX() - sp1.getX()) / 2.0;
		
		// oposite point is the middle of the oposite line
		double oppX = sp3.getX() - secOppHelf;
		double oppX2 = sp3.getX() + secOppHelf;
		
		double dY = (sp2.getY() - sp1.getY()) / 2.0;
		
		double oppY = sp3.getY() + dY;
		double oppY2 = sp3.getY() - dY;		
		
		
		line = (LineShape) getPrimitive("Down Line");		

		line.setStartX(oppX);
		line.setEndX(oppX2);

		// The start takes the minus half and the end the plus half, so the down line runs in the
		// same direction as the up line. Swapping them would mirror its slope.
		line.setStartY(oppY2);
		line.setEndY(oppY);

		// Secondary and central lines are derived from the up and down lines, so they must be
		// placed after both are final.
		ensurePointIndex();
	}

    
	/**
	 * Place secondary and central lines relative to the up and down lines
	 */
	private void ensurePointIndex() {

		
		// chenal geometry:
		// travel distance on both lines is the same, so we can tranfer (paralelize) secondary lines
		
		LineShape line = (LineShape) getPrimitive("Up Line");		
		LineShape lineDown = (LineShape) getPrimitive("Down Line");
		LineShape secLine = (LineShape) getPrimitive("Secondary Up Line");		
		LineShape secLineDown = (LineShape) getPrimitive("Secondary Down Line");
		LineShape centralLine = (LineShape) getPrimitive("Central Line");		
		
        
		// calulate transfer vector of secondary lines
		double vX = line.getStartX() - lineDown.getStartX();
		double vY = line.getStartY() - lineDown.getStartY();
				
        // calculate points of secondary lines
		secLine.setStartX(line.getStartX() + vX);
		secLine.setStartY(line.getStartY() + vY);
		
		secLine.setEndX(line.getEndX() + vX);
		secLine.setEndY(line.getEndY() + vY);
				
		secLineDown.setStartX(lineDown.getStartX() - vX);
		secLineDown.setStartY(lineDown.getStartY() - vY);
		
		secLineDown.setEndX(lineDown.getEndX() - vX);
		secLineDown.setEndY(lineDown.getEndY() - vY);
		
		// calculate and set central line
		double mVX = vX / 2;
		double mVY = vY / 2;		
		centralLine.setStartX(lineDown.getStartX() + mVX);
		centralLine.setStartY(lineDown.getStartY() + mVY);
		centralLine.setEndX(lineDown.getEndX() + mVX);
		centralLine.setEndY(lineDown.getEndY() + mVY);		
	}
	
	
	/**
	 * Paint channel lines and their labels on specified graphics context with specified color and mode
	 * 
	 * @param g graphics context
	 * @param mode mode
	 * @param col tool color in this mode
	 */
	@Override
	public void paint(java.awt.Graphics g, InteractionMode mode, java.awt.Color col) {
		// Labels are drawn after the lines so they appear on top of them.
		super.paint(g, mode, col);

        ((LabeledLine)getPrimitive("Up Line")).drawLabel(g);
        ((LabeledLine)getPrimitive("Down Line")).drawLabel(g);
        ((LabeledLine)getPrimitive("Secondary Up Line")).drawLabel(g);
        ((LabeledLine)getPrimitive("Secondary Down Line")).drawLabel(g);
        ((LabeledLine)getPrimitive("Central Line")).drawLabel(g);
	}
	
	/**
	 * Check if primive is interactvive.
	 * 
	 * @return <code>true</code> if primitive is interactive
	 */
	@Override
	public boolean isInteractive() {
		return true;
	}	
	
    /**
     * Forward to every channel line
     */
    @Override
    public void resetHover() {
    	 ((LabeledLine)getPrimitive("Up Line")).hideLabel();
         ((LabeledLine)getPrimitive("Down Line")).hideLabel();
         ((LabeledLine)getPrimitive("Secondary Up Line")).hideLabel();
         ((LabeledLine)getPrimitive("Secondary Down Line")).hideLabel();
         ((LabeledLine)getPrimitive("Central Line")).hideLabel();
     }

	/**
	 * Signal move for labels about dragging.
	 * Hidden secondary and central lines are skipped.
	 */
	@Override
	public void dragTo(int keyIndex, double x, double y) {
    	((LabeledLine)getPrimitive("Up Line")).updateLabel(keyIndex, x, y);
        ((LabeledLine)getPrimitive("Down Line")).updateLabel(keyIndex, x, y);

        LabeledLine secUp = ((LabeledLine)getPrimitive("Secondary Up Line"));
        if (secUp.isVisible()) {
        	secUp.updateLabel(keyIndex, x, y);
		}

        LabeledLine secDown = ((LabeledLine)getPrimitive("Secondary Down Line"));
        if (secDown.isVisible()) {
        	secDown.updateLabel(keyIndex, x, y);
		}
        
        LabeledLine central = ((LabeledLine)getPrimitive("Central Line"));
        if (central.isVisible()) {
        	central.updateLabel(keyIndex, x, y);
		}
	}
	
	/**
	 * Initialize labels of all lines.
	 */
	@Override
	public void render(TooltipSettings settings, CharMapper source) {
    	((LabeledLine)getPrimitive("Up Line")).initLabel(settings, source);
        ((LabeledLine)getPrimitive("Down Line")).initLabel(settings, source);
        ((LabeledLine)getPrimitive("Secondary Up Line")).initLabel(settings, source);
        ((LabeledLine)getPrimitive("Secondary Down Line")).initLabel(settings, source);
        ((LabeledLine)getPrimitive("Central Line")).initLabel(settings, source);
	}

	/**
	 * Dispose labels of all lines
	 */
	@Override
	public void refreshLayout() {

    	((LabeledLine)getPrimitive("Up Line")).disposeLabel();
        ((LabeledLine)getPrimitive("Down Line")).disposeLabel();
        ((LabeledLine)getPrimitive("Secondary Up Line")).disposeLabel();
        ((LabeledLine)getPrimitive("Secondary Down Line")).disposeLabel();
        ((LabeledLine)getPrimitive("Central Line")).disposeLabel();		
	}
	
	/**
	 * Line labels are enabled only while the channel is selected.
	 */
	@Override
	public void setSelected(boolean selected) {
        ((LabeledLine)getPrimitive("Up Line")).setLabelEnabled(selected);
        ((LabeledLine)getPrimitive("Down Line")).setLabelEnabled(selected);
        ((LabeledLine)getPrimitive("Secondary Up Line")).setLabelEnabled(selected);
        ((LabeledLine)getPrimitive("Secondary Down Line")).setLabelEnabled(selected);
        ((LabeledLine)getPrimitive("Central Line")).setLabelEnabled(selected);
	}
	
	/**
	 * Check if primitive with specified id is included
	 * This implementation provides support for include/exclude different channel lines
	 * 
	 * @param id primitive id
	 * @return <code>true</code> if childs with specified id is included
	 */
	@Override
	protected boolean isPrimitiveIncluded(String id) {
		boolean include = false;
		
		// Up and down lines are always included. Secondary and central lines follow their flags,
		// and the extension ids follow Enable Extensions. Any other id is excluded.
		if ("Up Line".equals(id) || "Down Line".equals(id)) {
			include = true;
		} else if ("Secondary Up Line".equals(id) || "Secondary Down Line".equals(id)) {
			include = ((Boolean) getProperties().getProperty("Show Secondary Lines").getValue()).booleanValue();
		} else if ("Central Line".equals(id)) {
			include = ((Boolean) getProperties().getProperty("Show Central Line").getValue()).booleanValue();
		} else if ("CentralExtension".equals(id) || "DownExtension".equals(id) || "UpExtension".equals(id) ||
				"SecDownExtension".equals(id) || "SecUpExtension".equals(id)) { 
			include = ((Boolean) getProperties().getProperty("Enable Extensions").getValue()).booleanValue();
		}
		
		return include;
	}
}
