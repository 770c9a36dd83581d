/*
 * Lets a user draw and edit a three-point arc on a chart: a start point, an end point and a
 * control point, held both as SensitivePoint handles and as the fields of one ArcCurve primitive.
 * While the mode is 2, mouse events build the arc in steps tracked by three flags: the first press
 * places all points together, the next fixes the end, and the last fixes the control point and
 * switches the mode to 1. The control point is kept on the perpendicular bisector of the chord by
 * projectOntoArc, during creation, when an end handle is dragged, and in updateBounds.
 * setArcPoints, updatePointLayout and updatePrimitiveLayout copy coordinates between handles and
 * curve, with the End Point handle stored in the curve's control slot and the Control Point handle
 * in its end slot.
 */
package CVS.chart.gann;

import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.chart.settings.ArcSettingsPanel;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.chart.drawing.ArcCurve;
import CVS.chart.drawing.SensitivePoint;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.util.Enumeration;

public class ArcTool extends AbstractPrimitive {

	/**
	 * Creation-step flags, read only while the mode is 2; they are private and only ever set to
	 * true here, so a finished arc cannot go back through the creation sequence of these handlers.
	 */
	private boolean startPlaced;
	private boolean endPlaced;
	private boolean arcComplete;

	public ArcTool(String name, ChartContainer storage) {
		super(name, storage);
	}

	@Override
	protected void createPrimitives() {

		ArcCurve primitive;

		// The single curve primitive; every other method looks it up by the name "Arc", so the
		// name must stay in step with those lookups.
		primitive = new ArcCurve(this, "Arc", getStickMode(), getValueMode());
		addPrimitive(primitive);

	}

	@Override
	protected void createPoints() {
		SensitivePoint point;

		// Handle names are the keys used by getPoint throughout; beginPointDrag treats any handle
		// other than the first two as the control point.
		point = new SensitivePoint(this, "Start Point", getStickMode(), getValueMode());
		addPoint(point);

		point = new SensitivePoint(this, "End Point", getStickMode(), getValueMode());
		addPoint(point);

		point = new SensitivePoint(this, "Control Point", getStickMode(), getValueMode());
		addPoint(point);

	}

	@Override
	public boolean handleMouseDragStart(int x, int y) {
		// Any mode other than 2 falls through to the base class, so the steps below run only while
		// the arc is being created.
		if (getMode() != 2)
			return super.handleMouseDragStart(x, y);

		Coordinates coords;
		String stickMode;
		String valueMode;
		double stickIndex;
		double valueAmount;

		coords = getScale();

		stickMode = getStickMode();
		valueMode = getValueMode();

		// Stick
		stickIndex = coords.toScaledValue(stickMode, x);
		// Pixel x becomes a stick value and pixel y a value in the value mode; all stored points
		// use these units.
		valueAmount = coords.toPercent(valueMode, y);

		// First press: all three points collapse onto the press so the arc starts as a single
		// point, and the bounds start as a zero-size rectangle at that pixel.
		if (startPlaced == false) {
			setArcPoints(stickIndex , valueAmount , stickIndex ,
				valueAmount, stickIndex , valueAmount);
			setBoundsFromCorners(x, y, x, y);
			setCursorType(Cursor.CROSSHAIR_CURSOR);
			startPlaced = true;
		} else if (endPlaced == false) {
			// Second press: the end is fixed and the control goes to the chord's midpoint, which
			// already lies on the bisector; for example, start (10, 20) and end (30, 40) give
			// control (20, 30).
			setArcPoints(getPoint("Start Point").getX(),
			getPoint("Start Point").getY(), stickIndex , valueAmount,
			((getPoint("Start Point").getX() + stickIndex)/2),
			  ((getPoint("Start Point").getY() + valueAmount) / 2) );
			invalidateBounds();
			endPlaced = true;
		} else if (arcComplete == false) {
				// Third press: the control snaps onto the bisector, then mode 1 and the default
				// cursor end the creation sequence.
				Point2D c = projectOntoArc(x, y);
				setArcPoints(getPoint("Start Point").getX(),
				getPoint("Start Point").getY(),
				getPoint("End Point").getX(),
				getPoint("End Point").getY(), c.getX(), c.getY());
			setMode((byte) 1);
			setCursorType(Cursor.DEFAULT_CURSOR);
			arcComplete = true;
		}

		return true;

	}

	@Override
	public boolean handleMouseDragEnd(int x, int y) {
		if (getMode() != 2)
			return super.handleMouseDragEnd(x, y);

		String stickMode = getStickMode();
		String valueMode = getValueMode();
		Coordinates coords = getScale();
		double stick = coords.toScaledValue(stickMode, x);
		double value = coords.toPercent(valueMode, y);

		// A release before any press has placed the start is rejected with false.
		if (startPlaced == false)
			return false;

		SensitivePoint start = getPoint("Start Point");
		double dx = Math.abs(start.getX() - stick);
		double dy = Math.abs(start.getY() - value);
		// A release within 5 units of the start on both axes, compared in stick and value units
		// rather than pixels, counts as a click, so the end stays free to follow the mouse until
		// the next press.
		if (dx < 5 && dy < 5)
			return true;

		// A real drag places the end on release, so press-drag-release reaches the same state as
		// two separate presses.
		if (endPlaced == false) {
			setArcPoints(getPoint("Start Point").getX(),
			getPoint("Start Point").getY(), stick, value,
			((getPoint("Start Point").getX() + stick)/2),
			  ((getPoint("Start Point").getY() + value) / 2) );
			invalidateBounds();
			endPlaced = true;
		} ;

		return true;
	}

	@Override
	public boolean handleMouseDragMove(int x, int y) {

		if (getMode() != 2)
			return super.handleMouseDragMove(x, y);

		String stickMode = getStickMode();
		String valueMode = getValueMode();
		Coordinates coords = getScale();
		double stick = coords.toScaledValue(stickMode, x);
		double value = coords.toPercent(valueMode, y);

		// While dragging, the end follows the pointer, and later the control does; here the
		// control is taken straight from the pointer without projection, which is left to
		// updateBounds.
		if (startPlaced && endPlaced == false) {
			setArcPoints(getPoint("Start Point").getX(),
			getPoint("Start Point").getY(), stick, value,
			((getPoint("Start Point").getX() + stick)/2),
			  ((getPoint("Start Point").getY() + value) / 2) );
			
			invalidateBounds();
		} else if (startPlaced && endPlaced && arcComplete == false) {
			setArcPoints(getPoint("Start Point").getX(),
			getPoint("Start Point").getY(), getPoint("End Point").getX(),
			getPoint("End Point").getY(), stick, value);
			invalidateBounds();
		}

		return true;

	}

	@Override
	public boolean handleMouseMoved(int x, int y) {
		if (getMode() != 2)
			return super.handleMouseMoved(x, y);

		Coordinates coords = getScale();
		// command and oracle hold the pointer in stick and value units.
		double command = coords.toScaledValue(getStickMode(), x);
		double oracle = coords.toPercent(getValueMode(), y);

		// Before the end is fixed, hovering previews it with the control at the midpoint; once the
		// end is fixed, the control previews at its projection onto the bisector.
		if (startPlaced && endPlaced == false) {
			setArcPoints(getPoint("Start Point").getX(),
			getPoint("Start Point").getY(), command, oracle,
			((getPoint("Start Point").getX() + command)/2),
			  ((getPoint("Start Point").getY() + oracle) / 2) );
			invalidateBounds();
		} else if (startPlaced && endPlaced && arcComplete == false) {

			Point2D s = projectOntoArc(x , y );
			
			setArcPoints(getPoint("Start Point").getX(),
			getPoint("Start Point").getY(), getPoint("End Point").getX(),
			getPoint("End Point").getY(), s.getX(), s.getY());
			
			invalidateBounds();
		}
		

		return true;
	}

	@Override
	protected void beginPointDrag(SensitivePoint point, int x, int y) {
		Coordinates coords;
		String stickMode;
		String valueMode;
		double stick;
		double value;

		stickMode = getStickMode();
		valueMode = getValueMode();

		coords = getScale();
		// Stick
		stick = coords.toScaledValue(stickMode, x);
		value = coords.toPercent(valueMode, y);

		double c;
		int side;

		SensitivePoint control;
		SensitivePoint start;
		SensitivePoint end;
		double axisStartX;
		double axisStartY;
		double axisEndX;
		double axisEndY;
		double axisControlX;
		double axisControlY;

		// If it's not start or end
		if (!point.getIdStr().equals("Start Point") && !point.getIdStr().equals("End Point")) {
			Point2D s = projectOntoArc(x, y);
			point.setX(s.getX());
			point.setY(s.getY());
		}

		else {
			// Project along the normal in the direction of the control point by the
			// same distance
			control = getPoint("Control Point");
			start = getPoint("Start Point");
			end = getPoint("End Point");
			// The geometry is done in axis space, where distances are measured, using the ratio
			// stored on each handle.
			axisStartX = toAxisX(start.getX(), start.getXRatio());
			axisStartY = toAxisY(start.getY(), start.getYRatio());
			axisEndX = toAxisX(end.getX(), end.getXRatio());
			axisEndY = toAxisY(end.getY(), end.getYRatio());
			axisControlX = toAxisX(control.getX(), control.getXRatio());
			axisControlY = toAxisY(control.getY(), control.getYRatio());

			// distance from mid point of the chord to control point
			c = Point2D.distance(
				(axisStartX + axisEndX) / 2, (axisStartY + axisEndY) / 2, axisControlX, axisControlY);

			// We want to keep this constant, so that the arc does not seem
			// to move to infinity

			// Now we reset dragged point
			if (point.getIdStr().equals("Start Point")) {
				start.setX(stick);
				start.setY(value);
				axisStartX =  toAxisX(start.getX(), start.getXRatio());
				axisStartY =  toAxisY(start.getY(), start.getYRatio());
			} else {
				end.setX(stick);
				end.setY(value);
				axisEndX = toAxisX(end.getX(), end.getXRatio());
				axisEndY =  toAxisY(end.getY(), end.getYRatio());
			}

			// Similarly, re-calculate the mid-point
			double midChordX = (axisStartX + axisEndX) / 2;
			double midChordY = (axisStartY + axisEndY) / 2;
			// -> chord
			double chrdx = axisEndX - axisStartX;
			double chrdy = axisEndY - axisStartY;

			// On which side of newly calculated normal should the control point be?
			//first, the normal through new midpoint
			double normalX = -chrdy;
			double normalY = chrdx;
			//unit normal (to scale c, the projected distance)
			double nt = Math.sqrt((normalX * normalX) + (normalY*normalY));
			normalX = normalX/nt;
			normalY = normalY / nt;
			//to determine which side of the normal, we take the dot product of the displacement of control point
			//from the midpoint with the normal
			//
			// |a.b| = |a|.|b| .cos (theta)
			double cpx = axisControlX - midChordX;
			double cpy = axisControlY - midChordY;
			
			// side keeps the control on the side of the chord it was on. For example, with start
			// (0,0), the end moved from (4,0) to (4,4) and control (2,3): c = 3, the new midpoint
			// is (2,2), the unit normal is (-0.707, 0.707), and the displacement (0,1) gives a dot
			// product of 0.707, so side is 1 and the control goes to about (-0.12, 4.12).
			side = (((normalX * cpx) + (normalY * cpy)) >= 0) ? 1 : -1;

			// scale new normal with the saved distance
			//aim for point = midChord + c * side
			
			normalX =  midChordX + side * normalX * c;//scaling
			normalY =  midChordY + side * normalY * c;
			
			//convert back to value mode coordinates for point.
			double nx = coords.toScaledValue(stickMode, normalX);
			double ny = coords.toPercent(valueMode, normalY);
			// Reset from its calculated normal position
			control.setX(nx);
			control.setY(ny);

		}

		// Pushes the moved handles into the curve.
		updatePointLayout();
	}

	@Override
	public PrimitivePropertiesDialog createEditor() {
		return new ArcSettingsPanel(Messages.getMessage("Charts", "Arc Properties"),
				getProperties());
	}

	@Override
	public void updateBounds(Graphics g) {
	
		// After the base class computes bounds, the control is re-snapped to the bisector, which
		// replaces any off-bisector value left by drag moves.
		super.updateBounds(g);
		// Keep the control point on the normal through the chord's midpoint
		SensitivePoint c = getPoint("Control Point");
		double gx =  toAxisX(c.getX(), c.getXRatio());
		double gy =  toAxisY(c.getY(), c.getYRatio());
		
		Point2D s = projectOntoArc(gx, gy);
		//if Nan, return bounds as-is and just not modify the point
		if (Double.isNaN(s.getX()) || Double.isNaN(s.getY()))
			return;
		
		// Only a real change triggers layout and invalidation, so a control already on the
		// bisector leaves the bounds as the base class computed them.
		if (Double.compare(c.getX(), s.getX()) != 0 || Double.compare(c.getY(), s.getY()) != 0) {
			c.setX(s.getX());
			c.setY(s.getY());
			
			updatePointLayout();
			invalidateBounds();
		}
	}

	@Override
	public void updatePointLayout() {

		SensitivePoint start = getPoint("Start Point");
		SensitivePoint end = getPoint("End Point");
		SensitivePoint control = getPoint("Control Point");

		ArcCurve arc = (ArcCurve) getPrimitive("Arc");
		
		// Handle-to-curve mapping: End Point fills the curve's control slot and Control Point
		// fills its end slot, matching setArcPoints and updatePrimitiveLayout; changing one of the
		// three requires changing all of them.
		arc.setStartPoint(start.getX(), start.getXRatio(), start.getY(), start.getYRatio());
		arc.setControlPoint(end.getX(), end.getXRatio(), end.getY(), end.getYRatio());
		arc.setEndPoint(control.getX(), control.getXRatio(), control.getY(), control.getYRatio());

	}

	@Override
	public void updatePrimitiveLayout() {
		ArcCurve arc = (ArcCurve) getPrimitive("Arc");
		SensitivePoint pt;

		// Inverse of updatePointLayout, reading the same crossed slots back into the handles.
		pt = getPoint("Start Point");
		pt.setX(arc.getStartX());
		pt.setY(arc.getStartY());

		pt = getPoint("End Point");
		pt.setX(arc.getControlX());
		pt.setY(arc.getControlY());

		pt = getPoint("Control Point");
		pt.setX(arc.getEndX());
		pt.setY(arc.getEndY());

	}

	@Override
	protected void applyColor(PropertyContainer props, Color color) {
		// The fill contrasts with the given color: white for bright colors, otherwise an adjusted
		// blue; the given color itself is not stored.
		Color contrast = Color.WHITE;

		if (!ColorUtil.isBright(color))
			contrast = ColorUtil.chooseAdjustedColor(Color.blue);

		props.getProperty("Arc Fill Color").setValue(contrast);
	}


	@Override
	protected void visitProperties(PropertyVisitor visitor) {
		super.visitProperties(visitor);

		PropertyListener listener;
		PropertyContainer props;
		PropertyFactory factory;
		Property property;
		Enumeration enm;

		listener = getPropertyHandler();
		factory = PropertyFactory.getInstance();

		// Each arc property goes to the visitor as the factory's copy with the property handler
		// attached as listener, so edits reach onPropertyChanged.
		props = getPrimitive("Arc").getProperties();

		enm = props.propertyNames();
		while (enm.hasMoreElements()) {
			property = props.getProperty((String) enm.nextElement());
			property = factory.copyProperty(property);
			property.addChangeListener(listener);
			visitor.visit(property);
		}

	}

	@Override
	protected void onPropertyChanged(Property property) {
		PropertyContainer props;

		props = getPrimitive("Arc").getProperties();

		// Names known to the arc's container are written back there; anything else goes to the
		// base class.
		if (props.getProperty(property.getName()) != null) {
			props.setProperty(property.getName(), property);
		} else {
			super.onPropertyChanged(property);
		}
	}

	@Override
	public boolean isInteractive() {
		return false;
	}

	/**
	 * Writes the three points to the curve and to the handles together so both stay in step; the
	 * arguments are start, End Point and Control Point, stored in the curve's start, control and
	 * end slots.
	 */
	private void setArcPoints(double x1, double y1, double x2, double y2,
			double x3, double y3) {

		ArcCurve arc;

		arc = (ArcCurve) getPrimitive("Arc");
		arc.setStartX(x1);
		arc.setStartY(y1);
		arc.setControlX(x2);
		arc.setControlY(y2);
		arc.setEndX(x3);
		arc.setEndY(y3);

		SensitivePoint point;

		point = getPoint("Start Point");
		point.setX(x1);
		point.setY(y1);

		point = getPoint("End Point");
		point.setX(x2);
		point.setY(y2);

		point = getPoint("Control Point");
		point.setX(x3);
		point.setY(y3);

	}

	/**
	 * Returns the foot of the perpendicular from (x, y), taken in the space toAxisX and toAxisY
	 * produce, to the chord's bisector, converted to stick and value units. Example: a chord from
	 * (0,0) to (4,0) gives midpoint (2,0) and unit normal (0,1); point (3,5) has W = 5 and
	 * projects to (2,5).
	 */
	private Point2D projectOntoArc(double x, double y) {
		SensitivePoint start = getPoint("Start Point");
		SensitivePoint end = getPoint("End Point");
		Point2D.Double point;

		// Equal start and end leave no chord, so the start itself is returned instead of dividing
		// by a zero length.
		if (Double.compare(start.getX(), end.getX()) == 0
				&& Double.compare(start.getY(), end.getY()) == 0)
			return new Point2D.Double(start.getX(), start.getY());

		double axisStartX = toAxisX(start.getX(), start.getXRatio());
		double axisStartY = toAxisY(start.getY(), start.getYRatio());
		double axisEndX = toAxisX(end.getX(), end.getXRatio());
		double axisEndY = toAxisY(end.getY(), end.getYRatio());

		double x1 = (axisStartX + axisEndX) / 2;
		double y1 = (axisStartY + axisEndY) / 2;
		double chrdx = (axisEndX - axisStartX);
		double chrdy = (axisEndY - axisStartY);

		// Normal to chord through midpoint
		double normalX = -chrdy;
		double normalY = chrdx;
		double nt = Math.sqrt(normalY * normalY + normalX * normalX);
		normalX = normalX / nt;
		normalY = normalY / nt;

		//let \Delta\vec{x} be the displacement from the midpoint to the pen
		double X = x - x1;
		double Y = y - y1;
		// Length of that displacement along the normal direction
		double W = X * normalX + Y * normalY;
	
		double pc = W;
		
		
		// Translated back
		double s = x1 + pc * normalX;
		double t = y1 + pc * normalY;

		// Get back to dataset coordinates
		
		Coordinates coords = getScale();

		double s2 = coords.toScaledValue(getStickMode(), s);
		double t2 = coords.toPercent(getValueMode(), t);
		
	

		point = new Point2D.Double(s2, t2);

		return point;
	}

}
