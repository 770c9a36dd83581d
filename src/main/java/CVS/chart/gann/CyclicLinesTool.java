/*
 * Draws two full-height vertical anchor lines, a thinner line of Interrupted style joining the two
 * anchor points, and a run of further vertical lines repeated at the gap between the anchors until
 * the visible chart edge. While the tool is in mode 2, the mouse handlers place the first anchor
 * on one press, make the second anchor follow the cursor, fix it on the next press or on a release
 * away from the first point, then switch to mode 1. updateBounds calls updatePointLayout, which
 * rebuilds every line from the two points and grows or trims lineList to fit the visible range.
 * Line color, style and weight changes are passed to the lines in onPropertyChanged.
 */
package CVS.chart.gann;

import CVS.collections.ObjectList;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.chart.drawing.ChartElement;
import CVS.chart.drawing.LineShape;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

public class CyclicLinesTool extends AbstractPrimitive {
	
	/**
	 * Holds only the repeated lines added by addCyclicLine, in order of position; the two anchor
	 * lines and the intermediate line are separate primitives looked up by name.
	 */
	private ObjectList lineList;

	/**
	 * Placement state for mode 2: firstPlaced is set by the first press and secondPlaced once the
	 * second anchor is fixed; the move handlers track the cursor only while the first is true and
	 * the second false.
	 */
	private boolean firstPlaced;
	private boolean secondPlaced;
	
	/**
	 * Scaled x and percent y of the previous drag event, so each dragPrimitive call moves only by
	 * the change since the last one; NaN outside a drag.
	 */
	private double dragPrevX, dragPrevY; //used for mouse drag
	

	public CyclicLinesTool(String chartName, ChartContainer container) {
		super(chartName, container);
	}
	

	@Override
	protected void applyColor(PropertyContainer properties, Color color) {
		// White lines on a dark color, red lines on a light one.
		Color newColor = Color.white;
        if(!ColorUtil.isDark(color))
        	newColor = Color.red;

        properties.getProperty("Line Color").setValue(newColor);
	}
	

	@Override
	protected void createPrimitives() {
		LineShape line1 = new LineShape(this, "First Line", getStickMode(), getValueMode());
		LineShape line2 = new LineShape(this, "Second Line", getStickMode(), getValueMode());
		LineShape line3 = new LineShape(this, "Intermediate Line", getStickMode(), getValueMode());

		// The intermediate line keeps its own Interrupted style and weight 1; onPropertyChanged
		// later passes it only the color.
		Property p = line3.getProperties().getProperty("Line Style");
        p.setValue("Interrupted");
        p = line3.getProperties().getProperty("Line Weight");
        p.setValue(Integer.valueOf(1));
		
		// Infinite y ends make both anchor lines span the whole chart height.
		line1.setStartY(Double.NEGATIVE_INFINITY);
		line1.setEndY(Double.POSITIVE_INFINITY);

		line2.setStartY(Double.NEGATIVE_INFINITY);
		line2.setEndY(Double.POSITIVE_INFINITY);
		
		// Starts empty; updatePointLayout fills it once both x positions are known.
		lineList = new ObjectList();

		addPrimitive(line1);
		addPrimitive(line2);
		addPrimitive(line3);
	}
	

	@Override
	protected void createPoints() {
		addPoint(new SensitivePoint(this, "First Point", getStickMode(), getValueMode()));
		addPoint(new SensitivePoint(this, "Second Point", getStickMode(), getValueMode()));
	}


	@Override
	public boolean handleMouseDragStart(int x, int y) {
		// Outside mode 2 the base class handles the press as usual.
		if(getMode() != 2)
			return super.handleMouseDragStart(x, y);

		// Converts the pixel to scaled x through the stick mode and percent y through the value
		// mode, the units every point and line here is stored in.
		Coordinates coords = getScale();
		double px = coords.toScaledValue(getStickMode(), x);
		double py = coords.toPercent(getValueMode(), y);

		// The first press puts the first anchor line and point under the cursor and collapses the
		// intermediate line to that single spot.
		if(!firstPlaced) { //first point
			LineShape line = (LineShape)getPrimitive("First Line");
			line.setStartX(px);
			line.setEndX(px);
			
			line = (LineShape)getPrimitive("Intermediate Line");
			line.setStartX(px);
			line.setStartY(py);
			line.setEndX(px);
			line.setEndY(py);
			
			SensitivePoint pt = getPoint("First Point");
			pt.setX(px);
			pt.setY(py);
			
			// Bounds start as the single pressed pixel until invalidateBounds has them recomputed.
			setBoundsFromCorners(x, y, x, y);
			
			firstPlaced = true;
			setCursorType(Cursor.CROSSHAIR_CURSOR);
		} else if(!secondPlaced) { //second point
			LineShape line = (LineShape)getPrimitive("Second Line");
			line.setStartX(px);
			line.setEndX(px);

			line = (LineShape)getPrimitive("Intermediate Line");
			line.setEndX(px);
			line.setEndY(py);
			
			SensitivePoint pt = getPoint("Second Point");
			pt.setX(px);
			pt.setY(py);
			
			secondPlaced = true;
			invalidateBounds();
			setMode((byte) 1);
			setCursorType(Cursor.DEFAULT_CURSOR);
		}

		return true;
	}


	@Override
	public boolean handleMouseDragEnd(int x, int y) {
		if(getMode() != 2)
			return super.handleMouseDragEnd(x, y);

		Coordinates coords = getScale();
		double px = coords.toScaledValue(getStickMode(), x);
		double py = coords.toPercent(getValueMode(), y);

		SensitivePoint pt1 = getPoint("First Point");
		SensitivePoint pt2 = getPoint("Second Point");
		
		// A release within 5 units of the first point in both x and y counts as a click, so
		// placement stays open and the second anchor keeps following the cursor; e.g. a first
		// point at x 100 and a release at x 103 with a close y is ignored.
		if(Math.abs(pt1.getX()-px)<5.0 && Math.abs(pt1.getY()-py)<5.0) //ignore releases close to the first point
			return true;

		// A release farther away fixes the second anchor, the same as a second press.
		if(!secondPlaced) { //second point
			LineShape line = (LineShape)getPrimitive("Second Line");
			line.setEndX(px);

			pt2.setX(px);
			pt2.setY(py);
			invalidateBounds();
			setMode((byte) 1);
			setCursorType(Cursor.DEFAULT_CURSOR);

			secondPlaced = true;
		}

		return true;
	}


	@Override
	public boolean handleMouseDragMove(int x, int y) {
		if(getMode() != 2)
			return super.handleMouseDragMove(x, y);

		// Nothing to follow before the first press or after the second anchor is fixed.
		if(!firstPlaced || secondPlaced)
			return true;

		Coordinates coords = getScale();
		// Snapped like the other x positions here, so the tracked line sits on whole values unless
		// positioning is fixed.
		double px = snapValue(coords.toScaledValue(getStickMode(), x));
		double py = coords.toPercent(getValueMode(), y);

		LineShape line = (LineShape)getPrimitive("Second Line");
		line.setStartX(px);
		line.setEndX(px);

		line = (LineShape)getPrimitive("Intermediate Line");
		line.setStartX(px);
		line.setStartY(py);

		SensitivePoint pt = getPoint("Second Point");
		pt.setX(px);
		pt.setY(py);
		
		invalidateBounds();
		return true;
	}


	@Override
	public boolean handleMouseMoved(int x, int y) {
		if(getMode() != 2)
			return super.handleMouseMoved(x, y);

		// Same tracking as handleMouseDragMove, for cursor movement with no button held.
		if(!firstPlaced || secondPlaced)
			return true;

		Coordinates coords = getScale();
		double px = snapValue(coords.toScaledValue(getStickMode(), x));
		double py = coords.toPercent(getValueMode(), y);

		LineShape line = (LineShape)getPrimitive("Second Line");
		line.setStartX(px);
		line.setEndX(px);

		line = (LineShape)getPrimitive("Intermediate Line");
		line.setStartX(px);
		line.setStartY(py);

		SensitivePoint pt = getPoint("Second Point");
		pt.setX(px);
		pt.setY(py);
		
		invalidateBounds();

		return true;
	}


	@Override
	protected void beginPointDrag(SensitivePoint pt, int x, int y) {
		Coordinates coords = getScale();
		// The dragged point jumps to the snapped cursor position, then the whole layout is rebuilt
		// from both points.
		double px = snapValue(coords.toScaledValue(getStickMode(), x));
		double py = coords.toPercent(getValueMode(), y);

		pt.setX(px);
		pt.setY(py);

		updatePointLayout();
	}


	@Override
	protected PrimitivePropertiesDialog createEditor() {
		return new PrimitivePropertiesDialog(Messages.getMessage("Charts", "Cyclic Lines Properties"), getProperties());
	}


	@Override
	public void updatePrimitiveLayout() {
		// Copies each anchor line's x, resolved through toRatioX and snapped, back into its point,
		// the reverse direction of updatePointLayout.
		LineShape line = (LineShape)getPrimitive("First Line");
		SensitivePoint pt = getPoint("First Point");
		double x = toRatioX(line.getStartX(), line.getStartXRatio());
		pt.setX(snapValue(x));

		line = (LineShape)getPrimitive("Second Line");
		pt = getPoint("Second Point");
		x = toRatioX(line.getStartX(), line.getStartXRatio());
		pt.setX(snapValue(x));
	}


	@Override
	protected void visitProperties(PropertyVisitor visitor) {
		super.visitProperties(visitor);

	    PropertyFactory factInstance = PropertyFactory.getInstance();

	    Property prop = factInstance.colorProperty("Line Color", Color.WHITE);
	    prop.addChangeListener(getPropertyHandler());
	    visitor.visit(prop);
		
	    prop = factInstance.intProperty("Line Weight", 1, 1, 5);
	    prop.addChangeListener(getPropertyHandler());
	    visitor.visit(prop);

	    Vector vect = new Vector(2);
	    vect.addElement(Messages.getMessage("Charts", "Continuous"));
	    vect.addElement(Messages.getMessage("Charts", "Interrupted"));
	    prop = factInstance.stringProperty("Line Style", "Continuous", vect.elements());
	    prop.addChangeListener(getPropertyHandler());
	    visitor.visit(prop);
	}


	@Override
	public void updatePointLayout() {
		SensitivePoint pt1 = getPoint("First Point");
		SensitivePoint pt2 = getPoint("Second Point");
		
		// Points are read through their ratio form so the layout follows whichever positioning the
		// points use.
		double y1 = toRatioY(pt1.getY(), pt1.getYRatio());
		double y2 = toRatioY(pt2.getY(), pt2.getYRatio());
		
		double x1 = toRatioX(pt1.getX(), pt1.getXRatio());
		x1 = snapValue(x1);
		double x2 = toRatioX(pt2.getX(), pt2.getXRatio());
		x2 = snapValue(x2);
		
		LineShape line1 = (LineShape)getPrimitive("First Line");
		LineShape line2 = (LineShape)getPrimitive("Second Line");
		LineShape line3 = (LineShape)getPrimitive("Intermediate Line");
		
		line1.setStartY(Double.NEGATIVE_INFINITY);
		line1.setEndY(Double.POSITIVE_INFINITY);

		line2.setStartY(Double.NEGATIVE_INFINITY);
		line2.setEndY(Double.POSITIVE_INFINITY);
		
		line1.setStartX(x1);
		line1.setEndX(x1);
		line2.setStartX(x2);
		line2.setEndX(x2);
		line3.setStartX(x1);
		line3.setStartY(y1);
		
		// If the second point has no finite position, the intermediate line collapses onto the
		// first point instead of taking NaN or infinite ends.
		if(isFiniteValue(x2) && isFiniteValue(y2)) { //check for finiteness
			line3.setEndX(x2);
			line3.setEndY(y2);
		} else { //invalid coordinates
			line3.setEndX(x1); //then set the start point coordinates as the end point coordinates
			line3.setEndY(y1);
		}
		
		// Lines repeat the anchor gap beyond the second anchor toward the screen edge on that
		// side. Example: x1 10 and x2 15 give interval 5 and startPt 20; with rightX 42, count is
		// (int)(22/5)+1 = 5, for lines at 20, 25, 30, 35 and 40. With x1 15 and x2 10 the gap is
		// -5, the run heads to leftX, and leftX 0 gives count 2, lines at 5 and 0.
		double interval = x2-x1;
		double startPt = x2+interval;
		
		Coordinates coords = getScale();
		Rectangle bounds = coords.getBounds();
		
		double leftX = snapValue(coords.toScaledValue(getStickMode(), bounds.x));
		double rightX = snapValue(coords.toScaledValue(getStickMode(), bounds.x+bounds.width));
		double stopPt = (interval>0) ? rightX : leftX;

		int count = 0;

		// Equal anchor positions leave count at 0, which removes every repeated line.
		if(interval != 0)
			count = (int)(Math.abs(stopPt-startPt)/Math.abs(interval)) + 1;

		
		//remove lines over the limit
		while(lineList.size()>count) {
			LineShape line = (LineShape)lineList.last();

			if(line != null) {
				lineList.removeIdentity(line);
				removePrimitive(line.getKey());
			}
		}
		
		//--- add the cyclic lines to the lineList
		for(int k=0; k<count; k++) {
			double pt = startPt + k*interval;
			
			// A non-finite position ends the loop, so later positions are neither moved nor added.
			if(!isFiniteValue(pt)) //stop at the first non-finite position
				break;

			// Existing lines are moved in place; a new line is only added when k has reached the
			// list size, so each name's number matches the line's index in lineList.
			if(k < lineList.size()) {
				LineShape line = (LineShape)lineList.get(k);

				if(line != null) {
					line.setStartX(pt);
					line.setEndX(pt);
					line.setStartY(Double.NEGATIVE_INFINITY);
					line.setEndY(Double.POSITIVE_INFINITY);
				}
			} else
				addCyclicLine(pt, ("Cyclic_Line_"+k));
		}
	}
	
	
	/**
	 * Creates one full-height vertical line at pt that carries the tool's own Line Color, Line
	 * Style and Line Weight properties, and registers it both as a primitive and in lineList.
	 */
	private void addCyclicLine(double pt, String name) {
		LineShape line = new LineShape(this, name, getStickMode(), getValueMode());
		line.setStartX(pt);
		line.setEndX(pt);
		line.setStartY(Double.NEGATIVE_INFINITY);
		line.setEndY(Double.POSITIVE_INFINITY);
		
		PropertyContainer attr = getProperties();
		line.getProperties().setProperty("Line Color", attr.getProperty("Line Color"));
		line.getProperties().setProperty("Line Style", attr.getProperty("Line Style"));
		line.getProperties().setProperty("Line Weight", attr.getProperty("Line Weight"));
		
		addPrimitive(line);
		lineList.add(line);
	}


	@Override
	protected void onPropertyChanged(Property prop) {
		String name = prop.getName();

		// These three settings go to every repeated line and both anchor lines; the intermediate
		// line receives only the color.
		if( "Line Color".equals(name) ||
			"Line Style".equals(name) ||
			"Line Weight".equals(name) ) {
			
			Object obj = prop.getValue();
			
			for(LineShape line : (Iterable<LineShape>) lineList) {
				line.getProperties().getProperty(name).setValue(obj);
			}
			
			getPrimitive("First Line").getProperties().getProperty(name).setValue(obj);
			getPrimitive("Second Line").getProperties().getProperty(name).setValue(obj);

			if("Line Color".equals(name))
				getPrimitive("Intermediate Line").getProperties().getProperty(name).setValue(obj);
			
			invalidateBounds();
		} else
			super.onPropertyChanged(prop);
	}
	
	
	private boolean isFiniteValue(double d) {
		return (!Double.isNaN(d) && !Double.isInfinite(d));
	}
	

	private double snapValue(double x) {
		// Rounds to the nearest whole x, so 12.6 becomes 13, unless positioning is fixed, in which
		// case the raw value is kept.
		return getPositioningSettings().isFixedPosition() ? x : Math.round(x);
	}
	
	
	@Override
	public void updateBounds(Graphics g) {
		// Layout runs first so the bounds measured by the superclass include the current set of
		// repeated lines.
		this.updatePointLayout();
		super.updateBounds(g);
	}


	@Override
	public boolean isInteractive() {
		return false;
	}

	
	@Override
	protected void beginPrimitiveDrag(ChartElement e, int x, int y) {
		Coordinates coords = getScale();
		// Stores the snapped start position that dragPrimitive measures each move from.
		dragPrevX = snapValue(coords.toScaledValue(getStickMode(), x));
		dragPrevY = coords.toPercent(getValueMode(), y);
	}
	

	@Override
	protected void dragPrimitive(ChartElement e, int x, int y) {
		Coordinates coords = getScale();
		double deltaX = snapValue(coords.toScaledValue(getStickMode(), x));
		double deltaY = coords.toPercent(getValueMode(), y);

		// Moves by the change since the previous event, then makes this event the new reference,
		// so the total shift equals the full cursor travel.
		moveBy(deltaX-dragPrevX, deltaY-dragPrevY);
		
		dragPrevX = deltaX;
		dragPrevY = deltaY;
	}
	
	
	@Override
	protected void clearDragOrigin(ChartElement e, int x, int y) {
		// Cleared so no later drag measures from this drag's last position.
		dragPrevX = Double.NaN;
		dragPrevY = Double.NaN;
	}
	
}
