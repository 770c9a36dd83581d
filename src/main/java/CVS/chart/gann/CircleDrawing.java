package CVS.chart.gann;

import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.chart.drawing.Circle;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.settings.CircleSettingsPanel;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;

import java.awt.Cursor;
import java.util.Enumeration;

/**
 * Circle drawing defined by center point and radial point
 */
public class CircleDrawing extends AbstractPrimitive {

	/** Flag indicating that circle drawing started */
	private boolean firstClickDone;
	
	/** Flag indicating that radial point of the circle is set */
	private boolean secondClickDone;
	
    /**
     * Construct primitive with specified name and container
     * @param name
     * @param container
     */
	public CircleDrawing(String name, ChartContainer container) {
		super(name, container);
	}

	
	@Override
	protected void createPrimitives() {
        // These names are the lookup keys used by every getPrimitive and getPoint call in this
        // class.
        addPrimitive(new Circle(this, "Circle", getStickMode(), getValueMode()));
	}

	@Override
	protected void createPoints() {
        addPoint(new SensitivePoint(this, "Center Point", getStickMode(), getValueMode()));
        addPoint(new SensitivePoint(this, "Radial Point", getStickMode(), getValueMode()));
	}
	
	
	
	
    /**
     * Handle mouse drag start
     * @param x mouse x
     * @param y mouse y
     * @return <code>true</code> if event was consumed
     */
    @Override
    public boolean handleMouseDragStart(int x, int y) {
        if (getMode() != 2) {
            return super.handleMouseDragStart(x, y);
        }
    	
        Coordinates scale = getScale();
    	
    	// set start coordinates from mouse pointer
    	String stickMode = getStickMode();
    	String valueMode = getValueMode();
    	
    	double sx = scale.toScaledValue(stickMode, x);
    	double sy = scale.toPercent(valueMode, y);


        // The first click collapses the circle to zero radius at the pointer. The second sets the
        // Radial Point and switches to mode 1, after which events go to the base class. Any
        // further press in mode 2 is consumed with no effect.
        if (!firstClickDone) {
        	Circle circle = (Circle) getPrimitive("Circle");
        	circle.setX(sx);
            circle.setY(sy);
            circle.setEndX(sx);
            circle.setEndY(sy);

            // set coordinate for start point
            SensitivePoint center = getPoint("Center Point");
            center.setX(sx);
            center.setY(sy);
            
            SensitivePoint radialPoint = getPoint("Radial Point");
            radialPoint.setX(sx);
            radialPoint.setY(sy);            
                        
        	// set initial bounds
            setBoundsFromCorners(x, y, x, y);
            setCursorType(Cursor.CROSSHAIR_CURSOR);
            
        	firstClickDone = true;
		} else if (!secondClickDone) {
        	Circle circle = (Circle) getPrimitive("Circle");
			// set endpoints with second click
        	circle.setEndX(sx);
        	circle.setEndY(sy);
        	
            SensitivePoint p = getPoint("Radial Point");
            p.setX(sx);
            p.setY(sy);
            
            invalidateBounds();
            setMode((byte) 1);
            setCursorType(Cursor.DEFAULT_CURSOR);
        	secondClickDone = true;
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

    	// Before the first click the release is reported as not consumed.
    	if (!firstClickDone) {
    		return false;
    	}
    	
    	SensitivePoint zero = getPoint("Center Point");

    	SensitivePoint radialPoint = getPoint("Radial Point");
    	// Both values are converted before comparing, so 5 is in chart units on each axis. A
    	// release this close to the center is consumed and leaves the circle unchanged, so a plain
    	// click does not fix a zero-size circle.
    	if (Math.abs(zero.getX() - sx) < 5 && Math.abs(zero.getY() - sy) < 5) {
    		// to small
    		return true;
		}

    	// A release farther out acts as the second click, so one press-drag-release draws the
    	// whole circle and ends mode 2.
    	if (!secondClickDone) {
        	Circle circle = (Circle) getPrimitive("Circle");
    		// set endpoints with second click
        	circle.setEndX(sx);
        	circle.setEndY(sy);
            
            radialPoint.setX(sx);
            radialPoint.setY(sy);
            
            invalidateBounds();
        	setMode((byte) 1);
            setCursorType(Cursor.DEFAULT_CURSOR);
        	secondClickDone = true;
		}
        
        return true;
    }
    
    @Override
    public boolean handleMouseDragMove(int x, int y) {
        if (getMode() != 2) {
            return super.handleMouseDragMove(x, y);
        }
        
        // Dragging stretches the radius only between the two clicks. Other drags in mode 2 are
        // consumed.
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
    	Circle circle = (Circle) getPrimitive("Circle");
    	circle.setEndX(sx);
    	circle.setEndY(sy);
    	
        SensitivePoint p = getPoint("Radial Point");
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
		
        // The pointer is converted only while the radius is following it between the first and
        // second click.
        if (firstClickDone && !secondClickDone) {
        	String stickMode = getStickMode();
        	String valueMode = getValueMode();
        	Coordinates scale = getScale();
	    	
	    	double ex = scale.toScaledValue(stickMode, x);
	    	double ey = scale.toPercent(valueMode, y);

	    	//adjust end point
        	Circle circle = (Circle) getPrimitive("Circle");
	        circle.setEndX(ex);
	        circle.setEndY(ey);
	
	        SensitivePoint p = getPoint("Radial Point");
	        p.setX(ex);
	        p.setY(ey);
	        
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

    	// Dragging the Center Point shifts the Radial Point by the same offset, so the radius is
    	// kept. Dragging the Radial Point alone changes the radius. Example: with center (10,10)
    	// and radial (13,14), dragging the center to (20,15) gives an offset of (10,5), so the
    	// radial point becomes (23,19).
    	double dX = px - point.getX();
		double dY = py - point.getY();
		
		point.setX(px);
		point.setY(py);
    	
    	// by moving center we must move radial
		if ("Center Point".equals(point.getIdStr())) {
			SensitivePoint radPoint = getPoint("Radial Point");
			radPoint.setX(radPoint.getX() + dX);
			radPoint.setY(radPoint.getY() + dY);
		}
    	
    	// Rebuild the circle from both points.
    	updatePointLayout();
	}
	

	/**
	 * Create custom tool editor
	 * @return tool editor
	 */
	@Override
	public PrimitivePropertiesDialog createEditor() {
		return new CircleSettingsPanel(Messages.getMessage("Charts", "Circle Properties"), getProperties());
	}

	
	/**
	 * Update primitive layout when point layout changed
	 */ 
	@Override
	public void updatePointLayout() {
		// The Center Point maps to the circle's X/Y and the Radial Point to its end.
		// updatePrimitiveLayout is the exact inverse.
		SensitivePoint center = getPoint("Center Point");
		SensitivePoint radialPoint = getPoint("Radial Point");
		
		Circle circle = (Circle) getPrimitive("Circle");
		circle.setX(center.getX());
		circle.setY(center.getY());
		
		circle.setEndX(radialPoint.getX());
		circle.setEndY(radialPoint.getY());
	}
	

	/**
	 * Update points from primitive layout
	 */ 
	@Override
	public void updatePrimitiveLayout() {

		Circle circle = ((Circle) getPrimitive("Circle"));

		SensitivePoint sp;
		       
        sp = getPoint("Center Point");
        sp.setX(circle.getX());
        sp.setY(circle.getY());

        sp = getPoint("Radial Point");
        sp.setX(circle.getEndX());
        sp.setY(circle.getEndY());
	}
	

	
    @Override
    protected void applyColor(PropertyContainer props, java.awt.Color col) {
		// circle is white unless the color is not usable
		java.awt.Color lnCol = java.awt.Color.WHITE;
		// Only the Circle Line Color entry of the given container is written.
		if (!ColorUtil.isBright(col)) {
			// adjust color 
			lnCol = ColorUtil.chooseAdjustedColor(java.awt.Color.BLUE);
		}
		
        Property colorProp = props.getProperty("Circle Line Color");
        
        colorProp.setValue(lnCol);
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

		// take properties from circle
        PropertyContainer props = getPrimitive("Circle").getProperties();

        // Every circle property is offered with its current value; no tool defaults override it.
        Enumeration propNames = props.propertyNames();
		while (propNames.hasMoreElements()) {
			Property property = factory.copyProperty(props.getProperty((String) propNames.nextElement()));
			
			property.addChangeListener(listener);
			
			pv.visit(property);
		}
	}
	


	
	/**
	 * Modify primitive and tool properties when property changed
	 * @param prop property
	 */
	@Override
	protected void onPropertyChanged(Property prop) {

        // circle properties take precedence over tool properties
        PropertyContainer props = getPrimitive("Circle").getProperties();
        
        // Names the circle does not know go to the base class.
        if (props.getProperty(prop.getName()) != null) {
        	props.setProperty(prop.getName(), prop);

		} else {
			super.onPropertyChanged(prop);			
		}
	}


	@Override
	public boolean isInteractive() {
		return false;
	}	
	
}
