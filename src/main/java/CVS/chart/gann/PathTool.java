/*
 * Draws a multi-segment polyline on a chart, built vertex by vertex with the mouse. Vertices are
 * SensitivePoint objects keyed "Path_Point_<i>" and segments are child lines keyed
 * "Path_Line_<i>". Segment i runs from point i to point i + 1, and segment 0 is an ArrowLine that
 * can also show an arrow at the path start. While getMode() is 2, presses and releases pin the
 * segment that follows the cursor and start a new one, mouse moves stretch that trailing segment,
 * and a click drops it, finishes the path and switches to mode 1. After loading from XML the
 * segments are rebuilt from the saved points.
 */
package CVS.chart.gann;

import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.chart.drawing.ArrowLine;
import CVS.chart.drawing.PathLine;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.util.Iterator;
import java.util.Objects;
import java.util.Vector;

/**
 * graphic primitive "Path"
 * Series of connected with each other Lines.  
 */
public class PathTool extends AbstractPrimitive {	
	/**
	 * Set by the first press in mode 2, once point 0 and segment 0 exist; later presses then
	 * extend the path instead of starting it.
	 */
	private boolean started;
	/**
	 * Set when a click ends drawing; from then on, presses no longer add vertices.
	 */
	private boolean finished;
		
	public PathTool(String name, ChartContainer host){
		super(name, host);
	}
	
	@Override
	protected void applyColor(PropertyContainer props, Color color){
		// White is chosen for a dark color and red for any other; the result goes to the tool's
		// Line Color, which createLine copies into new segments.
		Color lColor = Color.WHITE;
		if(!ColorUtil.isDark(color)){
			lColor = Color.RED;
		}
		props.getProperty("Line Color").setValue(lColor);
	}

	/**
	 * Nothing is built up front: segments and points come from the mouse handlers while drawing,
	 * or from loadPoint and resetHover when loading.
	 */
	@Override
	protected void createPrimitives(){
	}
	
	@Override
	protected void createPoints(){
	}	

	@Override
	public boolean handleMouseDragStart(int x, int y){
		// Only mode 2 builds the path; any other mode defers to the base class.
		if(getMode() != 2){
			return super.handleMouseDragStart(x, y);
		}
				
		Coordinates scale = getScale();
		// Pixel positions become chart coordinates (scaled value on x, percent on y), so every
		// stored point and line end uses the same units.
		double m = scale.toScaledValue(getStickMode(), x);
		double v = scale.toPercent(getValueMode(), y);
			
		// First press: point 0 and a zero-length segment 0 both sit at the press, and the move
		// handlers then stretch the segment's end.
		if(!started){
			SensitivePoint dp = new SensitivePoint(this, "Path_Point_" + getPointCount2(), getStickMode(), getValueMode());
			dp.setX(m);
			dp.setY(v);
			addPoint(dp);
								
			ArrowLine line = createArrowLine(m, v, m, v,  "Path_Line_" + getLineCount());
			setFirstLineArrows(line, ((Boolean)getProperties().getProperty("id_show_arrow_at_start").getValue()).booleanValue(), ((Boolean)getProperties().getProperty("id_show_arrow_at_end").getValue()).booleanValue());
			addPrimitive(line);
			started = true;
			setCursorType(Cursor.CROSSHAIR_CURSOR);
			return true;
		}
		// Each later press pins the trailing segment at the press, adds a vertex there and opens a
		// new zero-length segment from it, so there are as many segments as points until a click
		// removes the trailing one.
		if(!finished){
			PathLine lastLine = this.getLine(getLineCount() - 1);
			lastLine.setEndX(m);
			lastLine.setEndY(v);
			
			SensitivePoint dp = new SensitivePoint(this, "Path_Point_" + getPointCount2(), getStickMode(), getValueMode());
			dp.setX(m);
			dp.setY(v);
			addPoint(dp);	
		
			addPrimitive(createLine(m, v, m, v,  "Path_Line_" + getLineCount()));
			
			boolean startAtBegin = ((Boolean)getProperties().getProperty("id_show_arrow_at_start").getValue()).booleanValue();
			// Only the newest segment may show the end arrow. With two segments, segment 0 keeps
			// its start arrow but loses its head; with more, the segment just pinned (count - 2)
			// loses its head.
			if(getLineCount() == 1){
				setFirstLineArrows(getFirstLine(), startAtBegin, true);
			}
			else if(getLineCount() == 2){
				setFirstLineArrows(getFirstLine(), startAtBegin, false);
			}
			else{
				getLine(getLineCount() - 2).setHeadVisible(false);
			}
			boolean endAtEnd = ((Boolean)getProperties().getProperty("id_show_arrow_at_end").getValue()).booleanValue();							
			setLineArrow(this.getLine(getLineCount() - 1), endAtEnd);							
			invalidateBounds();			
			return true;
		}
		// Once finished, the press is not consumed.
		return false;
	}
	
	@Override
	public boolean handleMouseDragEnd(int x, int y) {
		if(getMode() != 2){
			return super.handleMouseDragEnd(x, y);
		}

		if(!started && finished){
			return false;
		}		

		Coordinates scale = getScale();
		double m = scale.toScaledValue(getStickMode(), x);
		double v = scale.toPercent(getValueMode(), y);
		
		// The per-axis distance from the trailing segment's start is taken and the larger kept, in
		// chart units rather than pixels. Start (10, 20) and release (12, 23) give max(2, 3) = 3 <
		// 5, so no vertex is added; release (18, 21) gives 8 and adds one. This keeps a press and
		// release in one spot from making a zero-length segment.
		PathLine lastLine = this.getLine(getLineCount() - 1);
		double dst = Math.abs(lastLine.getStartX() - m);
		dst = Math.max(dst, Math.abs(lastLine.getStartY() - v));
		if(dst < 5){
			return true;
		}
		
		// Past the threshold, the release acts like a further press: the same pinning, new vertex
		// and arrow reassignment as in handleMouseDragStart.
		lastLine.setEndX(m);
		lastLine.setEndY(v);
		SensitivePoint dp = new SensitivePoint(this, "Path_Point_" + getPointCount2(), getStickMode(), getValueMode());
		dp.setX(m);
		dp.setY(v);
		addPoint(dp);	
	
		addPrimitive(createLine(m, v, m, v,  "Path_Line_" + getLineCount()));
		boolean startAtBegin = ((Boolean)getProperties().getProperty("id_show_arrow_at_start").getValue()).booleanValue();
		if(getLineCount() == 1){
			setFirstLineArrows(getFirstLine(), startAtBegin, true);
		}
		else if(getLineCount() == 2){
			setFirstLineArrows(getFirstLine(), startAtBegin, false);
		}
		else{
			getLine(getLineCount() - 2).setHeadVisible(false);
		}		
		boolean endAtEnd = ((Boolean)getProperties().getProperty("id_show_arrow_at_end").getValue()).booleanValue();									
		setLineArrow(this.getLine(getLineCount() - 1), endAtEnd);							
		invalidateBounds();			
		return true;		
	}
	
	@Override
	public boolean handleMouseDragMove(int x, int y){		
		if(getMode() != 2){
			return super.handleMouseDragMove(x, y);
		}
		
		// Before the first press there is no segment to stretch, so the event is not consumed.
		if(getLineCount() == 0){
			return false;
		}
		
		Coordinates scale = getScale();
		double m = scale.toScaledValue(getStickMode(), x);
		double v = scale.toPercent(getValueMode(), y);
		// Only the trailing segment's end moves; its start stays on the last pinned vertex.
		PathLine lastLine = this.getLine(getLineCount() - 1);
		lastLine.setEndX(m);
		lastLine.setEndY(v);
		
		invalidateBounds();
		return true;
	}

	@Override
	public boolean handleMouseMoved(int x, int y){		
		if(getMode() != 2){
			return super.handleMouseMoved(x, y);
		}
		
		// Moving with no button held stretches the trailing segment the same way as dragging, so
		// the preview follows the cursor between presses.
		if(getLineCount() == 0){
			return false;
		}
		
		Coordinates scale = getScale();
		double m = scale.toScaledValue(getStickMode(), x);
		double v = scale.toPercent(getValueMode(), y);
		PathLine lastLine = this.getLine(getLineCount() - 1);
		lastLine.setEndX(m);
		lastLine.setEndY(v);
		
		invalidateBounds();
		return true;
	}

	@Override
	public boolean handleMouseClicked(int x, int y){	
		if(getMode() != 2){
			return super.handleMouseClicked(x, y);
		}
		
		// Finishing needs at least two points and a segment; an earlier click is ignored and
		// drawing goes on.
		if(finished || getLineCount() < 1 || getPointCount2() < 2){
			return false;
		}
		// the last line only followed the mouse; drop it
		removePrimitive(getLine(getLineCount() - 1).getKey());
		
		// After the removal, the last remaining segment ends on the last vertex, leaving n points
		// and n - 1 segments. For example, a press at A and a release at B give points 0 and 1 and
		// segments 0 (A to B) and 1; the click leaves segment 0 only.
		PathLine lastLine = this.getLine(getLineCount() - 1);
		boolean endAtEnd = ((Boolean)getProperties().getProperty("id_show_arrow_at_end").getValue()).booleanValue();
		boolean startAtBegin = ((Boolean)getProperties().getProperty("id_show_arrow_at_start").getValue()).booleanValue();
		// A single remaining segment is segment 0 and takes both arrow flags; otherwise only the
		// new last segment's head is set from the end flag.
		if(getLineCount() < 2){
			setFirstLineArrows(getFirstLine(), startAtBegin, endAtEnd);
		}
		else{
			lastLine.setHeadVisible(endAtEnd);
		}
		// Leaving mode 2 sends later mouse events to the base class; the finished path is then
		// added to the chart container.
		finished = true;
		setMode((byte) 1);
		setCursorType(Cursor.DEFAULT_CURSOR);
		invalidateBounds();

		getChartContainer().addPrimitive(this);
		
		return false;
	}

	@Override
	protected PrimitivePropertiesDialog createEditor() {
		return new PrimitivePropertiesDialog(Messages.getMessage("Charts", "Path Properties"), getProperties());
	}

	@Override
	public void updatePrimitiveLayout(){
		// Copies segment ends back into the points, the reverse of updatePointLayout: segment i
		// gives its start to point i and its end to point i + 1. Indices whose line or point is
		// absent are skipped.
		for(int i = 0; (i < getLineCount() && i < getPointCount2()); i++){
			PathLine line = getLine(i);
			SensitivePoint p1 = getPoint(i);
			SensitivePoint p2 = getPoint(i + 1);
			if(line == null || p1 == null || p2 == null){
				continue;
			}
			p1.setX(line.getStartX());
			p1.setY(line.getStartY());
			p2.setX(line.getEndX());
			p2.setY(line.getEndY());
		}
	}
	
	@Override
	protected void visitProperties(PropertyVisitor visitor) {
		super.visitProperties(visitor);
		// Each property gets the primitive's property handler as its change listener; the arrow
		// flags default to no start arrow and an end arrow.
		PropertyFactory propFact = PropertyFactory.getInstance();
		
		Property colorProp = propFact.colorProperty("Line Color", Color.WHITE);
		colorProp.addChangeListener(getPropertyHandler());
		visitor.visit(colorProp);
		
		Property lineWeight = propFact.intProperty("Line Weight", 1, 1, 5);
		lineWeight.addChangeListener(getPropertyHandler());
		visitor.visit(lineWeight);

		Vector lineStyles = new Vector(2);
		lineStyles.addElement(Messages.getMessage("Charts", "Continuous"));
		lineStyles.addElement(Messages.getMessage("Charts", "Interrupted"));

		Property style = propFact.stringProperty("Line Style", "Continuous", lineStyles.elements());
		style.addChangeListener(getPropertyHandler());
		visitor.visit(style);
		
		Property atStart = propFact.boolProperty("id_show_arrow_at_start", false);
		atStart.addChangeListener(getPropertyHandler());
		visitor.visit(atStart);
		
		Property atEnd = propFact.boolProperty("id_show_arrow_at_end", true);
		atEnd.addChangeListener(getPropertyHandler());
		visitor.visit(atEnd);

	}
	
	@Override
	public void updatePointLayout(){
		// Here the points drive the segments, with segment i stretched from point i to point i +
		// 1; with fewer than two points there is nothing to place.
		if(getPointCount2() < 2){
			return;
		}
		for(int i = 0; i < getLineCount(); i++){
			PathLine line = getLine(i);
			SensitivePoint p1 = getPoint(i);
			SensitivePoint p2 = getPoint(i + 1);
			if(line == null || p1 == null || p2 == null){
				continue;
			}
			line.setStartX(p1.getX());
			line.setStartY(p1.getY());
			line.setEndX(p2.getX());
			line.setEndY(p2.getY());
		}
	}

	/**
	 * The index parsed from the point's id picks the neighbours: point 2 moves the end of segment
	 * 1 and the start of segment 2. Point 0 touches only segment 0's start, and the last point
	 * (index equal to the segment count) only the end of the segment before it.
	 */
	public void relinkPoint(SensitivePoint point){
		int index = getPointIndex(point.getIdStr());
		
		if(index > 0){
			PathLine previous = getLine(index - 1);
			previous.setEndX(point.getX());
			previous.setEndY(point.getY());
		}
		if(index < getLineCount()){
			PathLine next = getLine(index);
			next.setStartX(point.getX());
			next.setStartY(point.getY());
		}
		
		invalidateBounds();
	}
 
	 @Override
	 protected void beginPointDrag(SensitivePoint pt, int x, int y){
		 // The grabbed point jumps to the cursor in chart units, and its neighbouring segments
		 // follow at once through relinkPoint.
		 Coordinates scale = getScale();
		 double m = scale.toScaledValue(getStickMode(), x);
		 double v = scale.toPercent(getValueMode(), y);
		 pt.setX(m);
		 pt.setY(v);
		 relinkPoint(pt);
	 }
 
	 @Override
	 protected void onPropertyChanged(Property property){		 
		 String name = property.getName();
		 PropertyContainer props = getProperties();
		 
		 // With one segment, both arrows sit on segment 0 and are reapplied from the current
		 // values whatever changed. With more, the end flag goes to the last segment and the start
		 // flag to segment 0, whose head stays hidden because it is not last.
		 if(getLineCount() == 1){
			 boolean startAtBegin = ((Boolean)props.getProperty("id_show_arrow_at_start").getValue()).booleanValue();
			 boolean endAtEnd = ((Boolean)props.getProperty("id_show_arrow_at_end").getValue()).booleanValue();
			 setFirstLineArrows(getFirstLine(), startAtBegin, endAtEnd);
		 }
		 else{
			 if("id_show_arrow_at_end".equals(name)){				 
				 setLineArrow(getLine(getLineCount() - 1), ((Boolean)property.getValue()).booleanValue());
			 }
			 if("id_show_arrow_at_start".equals(name)){
				 setFirstLineArrows(getFirstLine(), ((Boolean)property.getValue()).booleanValue(), false);
			 }				
		 }				
		 // Each segment draws with its own copy of color, style and weight, so these three are
		 // pushed into every child; they skip the base class, while any other property, arrow
		 // flags included, reaches it.
		 if("Line Color".equals(name) || "Line Style".equals(name) || "Line Weight".equals(name)){
			 Object value = property.getValue();
			 Iterator it = primitiveIterator();
			 while(it.hasNext()){
				 PathLine line = (PathLine)it.next();
				 PropertyContainer lineProps = line.getProperties();
				 lineProps.getProperty(name).setValue(value);
			 }
			 invalidateBounds();
		 }
		 else
			 super.onPropertyChanged(property);
	 }
 
	//
	// drawing functions
	//

	private void setLineArrow(PathLine line, boolean visible){
		// Both arrow helpers return on a null segment and otherwise mark bounds for recalculation.
		if(line == null){
			return;
		}
		line.setHeadVisible(visible);
		invalidateBounds();
	}

	/**
	 * showOpposite controls the arrow at the segment's start and the head controls the arrow at
	 * its end.
	 */
	private void setFirstLineArrows(ArrowLine line, boolean start, boolean end){
		if(line == null){
			return;
		}
		line.setShowOpposite(start);
		line.setHeadVisible(end);
		invalidateBounds();
	}

	@Override
	public void updateBounds(Graphics g){
		// Segments are realigned to their points before the base class measures bounds, so the
		// drawn extent reflects moved points.
		updatePointLayout();
		super.updateBounds(g);
	}

	@Override
	public boolean isInteractive(){
		return false;
	}
	
	@Override
	void loadPoint(XmlNode n){
		// A point is created under the saved id if none exists, so the base loader fills an
		// existing object; getPoint(int) and relinkPoint find it only if the id follows the
		// "Path_Point_<i>" pattern.
		String id = n.getAttribute("id");
		SensitivePoint pt = getPoint(id);
		if(pt == null){
			pt = new SensitivePoint(this, id, getStickMode(), getValueMode());
			addPoint(pt);
		}
		super.loadPoint(n);
	}
	
	@Override
	public void loadXml(XmlNode n){
		// Only points are restored from XML; the segments are rebuilt afterwards.
		super.loadXml(n);
		resetHover();
	}

	/**
	 * Builds count - 1 segments between consecutive points, with the end arrow only on the last.
	 * With 4 points, segments 0 and 1 hide their heads and segment 2 follows the end flag; with 2
	 * points, segment 0 takes both flags.
	 */
	protected void resetHover(){
		int count = getPointCount2();
		if(count < 2){
			return;
		}
				
		boolean startAtBegin = ((Boolean)getProperties().getProperty("id_show_arrow_at_start").getValue()).booleanValue();
		boolean endAtEnd = ((Boolean)getProperties().getProperty("id_show_arrow_at_end").getValue()).booleanValue();						
				
		PathLine line = null;
		SensitivePoint dp1 = null;
		SensitivePoint dp2 = null;

		for(int i = 0; i < count - 1; i++){
			dp1 = getPoint(i);
			dp2 = getPoint(i + 1);
			if(i == 0){
				ArrowLine lb = createArrowLine(dp1.getX(), dp1.getY(), dp2.getX(), dp2.getY(),  "Path_Line_" + i);
				lb.setShowOpposite(startAtBegin);			
				if(count == 2){
					lb.setHeadVisible(endAtEnd);
				}
				else{
					lb.setHeadVisible(false);
				}
				addPrimitive(lb);
			}
			else{
				line = createLine(dp1.getX(), dp1.getY(), dp2.getX(), dp2.getY(),  "Path_Line_" + i);
				if(i == count - 2){
					line.setHeadVisible(endAtEnd);
				}
				else{
					line.setHeadVisible(false);
				}
				addPrimitive(line);
			}
		}				
		invalidateBounds();
	}

 	/**
 	 * All segments are found by key, so keys must run 0 to count - 1 without gaps for index access
 	 * to agree with getLineCount.
 	 */
 	private PathLine getLine(int index){
 		if(index == 0){
 			return getFirstLine();
 		}
		return (PathLine)getPrimitive("Path_Line_" + index);	 		
 	}
 	
 	private ArrowLine getFirstLine(){
		return (ArrowLine)getPrimitive("Path_Line_0");	 		
 	}
 	
	protected SensitivePoint getPoint(int index){
		return getPoint("Path_Point_" + index);
	}
	
	/**
	 * Counts every child primitive, so it equals the segment count only while the tool holds
	 * nothing but path segments.
	 */
	protected int getLineCount(){
		return getPrimitiveCount();
	}
	
	protected int getPointCount2(){
		return getPointCount();	
	}
	
	/**
	 * Parses the number after the "Path_Point_" prefix, e.g. "Path_Point_3" gives 3; a null id
	 * gives -1, and a parse failure is reported and also gives -1.
	 */
	private int getPointIndex(String pointId){
		if(Objects.isNull(pointId)){
			return -1;
		}

		int index = -1;
		try{
			index = Integer.parseInt(pointId.substring("Path_Point_".length())); 
		}
		catch(Throwable e){
			ErrorReporter.report(e, getClass(), "Get point index from ID - " + pointId);
		}
		return index;		
	}
	
	/**
	 * New segments copy the tool's current color, style and weight into their own properties;
	 * later changes reach them through onPropertyChanged.
	 */
	private PathLine createLine(double start_m, double start_v, double finish_m, double finish_v, String name){
		PathLine line = new PathLine(this, name, getStickMode(), getValueMode());
		line.setStartX(start_m);
		line.setStartY(start_v);
		line.setEndX(finish_m);
		line.setEndY(finish_v);
		
		Color color = (Color)getProperties().getProperty("Line Color").getValue();
		String lineStyle = ((String)getProperties().getProperty("Line Style").getValue());
		int lineWeight = ((Integer)getProperties().getProperty("Line Weight").getValue()).intValue();
		line.getProperties().getProperty("Line Color").setValue(color);
		line.getProperties().getProperty("Line Style").setValue(lineStyle);
		line.getProperties().getProperty("Line Weight").setValue(Integer.valueOf(lineWeight));
		
		return line;
	}

	/**
	 * Same as createLine, plus the current arrow flags: the start arrow through setShowOpposite
	 * and the end arrow through the head.
	 */
	private ArrowLine createArrowLine(double start_m, double start_v, double finish_m, double finish_v, String name){
		ArrowLine line = new ArrowLine(this, name, getStickMode(), getValueMode());
		line.setStartX(start_m);
		line.setStartY(start_v);
		line.setEndX(finish_m);
		line.setEndY(finish_v);
		
		PropertyContainer props = getProperties();
		boolean startAtBegin = ((Boolean)props.getProperty("id_show_arrow_at_start").getValue()).booleanValue();
		boolean endAtEnd = ((Boolean)props.getProperty("id_show_arrow_at_end").getValue()).booleanValue();						
		
		Color color = (Color)props.getProperty("Line Color").getValue();
		String lineStyle = ((String)props.getProperty("Line Style").getValue());
		int lineWeight = ((Integer)props.getProperty("Line Weight").getValue()).intValue();
		line.getProperties().getProperty("Line Color").setValue(color);
		line.getProperties().getProperty("Line Style").setValue(lineStyle);
		line.getProperties().getProperty("Line Weight").setValue(Integer.valueOf(lineWeight));
		line.setHeadVisible(endAtEnd);
		line.setShowOpposite(startAtBegin);
		
		return line;
	}
 
}
