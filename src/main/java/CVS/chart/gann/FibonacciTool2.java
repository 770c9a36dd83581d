/*
 * Draws a two-line price channel with three middle levels placed at percentages of the gap between
 * the up and down lines, and labels each line with its price. In mode 2, successive drag starts
 * build the tool: the first fixes the up line's start, the second its end X, and the third the
 * down line's offset, after which the tool switches to mode 1. From then on, the Y values of the
 * two push points are the up and down prices. updatePointLayout rebuilds the main lines from the
 * points, ensurePointIndex places the middle lines, and updateLabels writes the text. The Up Price
 * and Down Price properties mirror the push points in both directions, and updatingPrices stops
 * syncPricePoints' own writes from echoing back into the points.
 */
package CVS.chart.gann;

import CVS.chart.CharMapper;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.chart.drawing.ChartElement;
import CVS.chart.drawing.HandledPoint;
import CVS.chart.drawing.LineShape;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.drawing.TextLabel;
import CVS.chart.drawing.TextShape;
import CVS.chart.settings.LinesPanel;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.order.tooltip.TooltipSettings;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;
import CVS.util.DoubleStrings;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.util.Vector;

/**
 * FibonacciTool2 represents a pair of lines (up and down) with three intermediate
 * levels placed at configurable percentages between them. Two additional "push"
 * points set the prices of the up and down lines.
 */
public class FibonacciTool2 extends MultiPointTool {
	
	/**
	 * Set only while syncPricePoints writes the price properties, so that onPropertyChanged does
	 * not treat those writes as user edits and move the push points again.
	 */
	private boolean updatingPrices = false;
	/**
	 * Creation flags for mode 2: anchorSet after the first drag start places the up line,
	 * extentSet once its end X is fixed.
	 */
	private boolean anchorSet;
	private boolean extentSet;
	
	public FibonacciTool2(String tid, ChartContainer model) {
		super(tid, model);
	}

	@Override
	protected void createPrimitives() {
		// The names given here are the keys that every getPrimitive lookup in this class uses, so
		// a rename must be repeated in each lookup; each line has a text primitive that
		// updateLabel positions.
		addPrimitive(new LineShape(this, "Up Line", getStickMode(), getValueMode()));
		addPrimitive(new TextShape(this, "Up Line Text", getStickMode(), getValueMode()));	
		
		addPrimitive(new LineShape(this, "Down Line", getStickMode(), getValueMode()));
		addPrimitive(new TextShape(this, "Down Line Text", getStickMode(), getValueMode()));
	
		addPrimitive(new LineShape(this, "Middle Line", getStickMode(), getValueMode()));
		addPrimitive(new TextShape(this, "Middle Line Text", getStickMode(), getValueMode()));	
		
		addPrimitive(new LineShape(this, "Middle Up Line", getStickMode(), getValueMode()));
		addPrimitive(new TextShape(this, "Middle Up Line Text", getStickMode(), getValueMode()));
		
		addPrimitive(new LineShape(this, "Middle Down Line", getStickMode(), getValueMode()));
		addPrimitive(new TextShape(this, "Middle Down Line Text", getStickMode(), getValueMode()));	
	}
	
	@Override
	protected void createPoints() {
		// Start and Stop carry the horizontal extent and sit midway between the prices; the two
		// HandledPoints carry the up and down prices as their Y values.
		addPoint(new SensitivePoint(this, "Start Point", getStickMode(), getValueMode()));
		addPoint(new SensitivePoint(this, "Stop Point", getStickMode(), getValueMode()));
		addPoint(new HandledPoint(this, "Push Up Point", getStickMode(), getValueMode()));
		addPoint(new HandledPoint(this, "Push Down Point", getStickMode(), getValueMode()));
	}
	
	@Override
	public boolean isInteractive() {
		return false;
	}
	
	@Override
	public void resetHover() {
	}
	
	@Override
	public void dragTo(int smode, double x, double y) {
	}
	
	@Override
	public void render(TooltipSettings settings, CharMapper mapper) {

	}
	
	@Override
	public void refreshLayout() {
	}
	
	@Override
	public void setSelected(boolean when) {
	}
	
	@Override
	public boolean handleMouseDragStart(int x, int y) {
		// Mode 2 is creation: each drag start advances one step, while other modes use the
		// inherited handling; X is converted with toScaledValue and Y is snapped to the grid
		// before toPercent.
		if(getMode() != 2) {
			return(super.handleMouseDragStart(x, y));
		} else {
			int yAxis = snapToGrid(y);
			String timeBase = getStickMode();
			String simMode = getValueMode();
			Coordinates scale = getScale();
			double xDomain = scale.toScaledValue(timeBase, x);
			double yDomain = scale.toPercent(simMode, yAxis);
			
			// First step: collapses the up line and both end points onto the click, so later moves
			// only need to stretch the end X.
			if(!anchorSet) {
				LineShape upLine = (LineShape) getPrimitive("Up Line");
				upLine.setStartX(xDomain);
				upLine.setStartY(yDomain);
				upLine.setEndX(xDomain);
				upLine.setEndY(yDomain);
				
				SensitivePoint start = getPoint("Start Point");
				SensitivePoint stop = getPoint("Stop Point");
				start.setX(xDomain);
				start.setY(yDomain);
				stop.setX(xDomain);
				stop.setY(yDomain);
				
				setBoundsFromCorners(x, yAxis, x, yAxis);
				
				setCursorType(Cursor.CROSSHAIR_CURSOR);
				
				anchorSet = true;
			} else if(!extentSet) {
				LineShape upLine = (LineShape) getPrimitive("Up Line");
				upLine.setEndX(xDomain);
				
				SensitivePoint stop = getPoint("Stop Point");
				stop.setX(xDomain);

				syncPricePoints();
				invalidateBounds();
				
				setCursorType(Cursor.MOVE_CURSOR);
				
				extentSet = true;
			} else {
				LineShape upLine = (LineShape) getPrimitive("Up Line");
				// Third step: the offset is the click Y minus the up line's mean Y; for example,
				// an up line at 150 and a click at 110 give -40, so the down line lies at 110 with
				// the up line's X range.
				double yOffset = yDomain - (upLine.getStartY() + upLine.getEndY()) / (double)2;
				
				LineShape downLine = (LineShape) getPrimitive("Down Line");
				downLine.setStartX(upLine.getStartX());
				downLine.setStartY(upLine.getStartY() + yOffset);
				downLine.setEndX(upLine.getEndX());
				downLine.setEndY(upLine.getEndY() + yOffset);
				
				// Derives start, stop and the push points from the two lines first, because
				// ensurePointIndex and updateLabels read those points.
				updatePrimitiveLayout();
				
				ensurePointIndex();
				updateLabels();
				invalidateBounds();
				
				// Mode 1 ends creation, so later events go to the inherited handlers.
				setMode((byte) 1);
				setCursorType(Cursor.DEFAULT_CURSOR);
			}
			return true;
		}
	}
	
	@Override
	public boolean handleMouseDragEnd(int x, int y) {
		if(getMode() != 2) {
			return(super.handleMouseDragEnd(x, y));
		} else {
			String timeBase = getStickMode();
			double xDomain = getScale().toScaledValue(timeBase, x);
			
			SensitivePoint start = getPoint("Start Point");
			// A release within 5 scaled X units of the start counts as a plain click and fixes
			// nothing; for example, start 100 and release 103 are ignored, leaving the second step
			// to the next drag start.
			if(Math.abs(start.getX() - xDomain) < 5d) return true;
			
			// A release farther away fixes the extent just as the second drag start would, so
			// pressing, dragging and releasing also works, and the next drag start goes straight
			// to the third step.
			if(!extentSet) {
				LineShape upLine = (LineShape) getPrimitive("Up Line");
				upLine.setEndX(xDomain);
				
				SensitivePoint stop = getPoint("Stop Point");
				stop.setX(xDomain);

				syncPricePoints();
				invalidateBounds();
				
				setCursorType(Cursor.MOVE_CURSOR);
				
				extentSet = true;
			}
			
			return true;
		}
	}
	
	@Override
	public boolean handleMouseDragMove(int x, int y) {
		if(getMode() != 2) {
			return(super.handleMouseDragMove(x, y));
		} else {
			// Only between the first and second steps does dragging stretch the up line's end X;
			// in other states the event is consumed with no change.
			if(anchorSet && !extentSet) {
				String timeBase = getStickMode();
				double xDomain = getScale().toScaledValue(timeBase, x);
				
				LineShape upLine = (LineShape) getPrimitive("Up Line");
				upLine.setEndX(xDomain);
				
				SensitivePoint stop = getPoint("Stop Point");
				stop.setX(xDomain);
				
				invalidateBounds();
			}
			
			return true;
		}
	}	
	
	@Override
	public boolean handleMouseMoved(int x, int y) {
		if(getMode() != 2) {
			return(super.handleMouseMoved(x, y));
		} else {
			int yAxis = snapToGrid(y);
			
			String timeBase = getStickMode();
			String simMode = getValueMode();
			Coordinates scale = getScale();
			double xDomain = scale.toScaledValue(timeBase, x);
			double yDomain = scale.toPercent(simMode, yAxis);
			
			// Between the first two steps, hovering stretches the end X the same way dragging
			// does.
			if(anchorSet && !extentSet) {
				LineShape upLine = (LineShape) getPrimitive("Up Line");
				upLine.setEndX(xDomain);
				
				SensitivePoint stop = getPoint("Stop Point");
				stop.setX(xDomain);
				
				invalidateBounds();
			} else {
				LineShape upLine = (LineShape) getPrimitive("Up Line");
				// Otherwise the down line is previewed as a copy of the up line moved so its
				// middle sits under the cursor in X and Y; the third click keeps only the Y shift.
				double xOffset = xDomain - (upLine.getStartX() + upLine.getEndX()) / (double)2;
				double yOffset = yDomain - (upLine.getStartY() + upLine.getEndY()) / (double)2;
				
				LineShape downLine = (LineShape) getPrimitive("Down Line");
				downLine.setStartX(upLine.getStartX()+xOffset);
				downLine.setStartY(upLine.getStartY()+yOffset);
				downLine.setEndX(upLine.getEndX()+xOffset);
				downLine.setEndY(upLine.getEndY()+yOffset);
				
				invalidateBounds();
			}
			
			return true;
		}
	}	

	@Override
	protected void beginPointDrag(SensitivePoint point, int x, int y) {
		// Moves the dragged point with the cursor, and for start and stop also keeps them from
		// crossing an active push point.
		int yAxis = snapToGrid(y);
		String timeBase = getStickMode();
		String simMode = getValueMode();
		Coordinates scale = getScale();
		double xDomain = scale.toScaledValue(timeBase, x);
		double yDomain = scale.toPercent(simMode, yAxis);
		
		HandledPoint upPush = (HandledPoint) getPoint("Push Up Point");
		HandledPoint downPush = (HandledPoint) getPoint("Push Down Point");
		SensitivePoint start = getPoint("Start Point");
		SensitivePoint stop = getPoint("Stop Point");
		
		if(point == start) {
			// The allowed side depends on orientation: with start 10, stop 50, an active push
			// point at 30 and the cursor at 40, start is clamped to 30.
			if(start.getX() < stop.getX()) {
				if(upPush.isHandlesActive() && xDomain > upPush.getX()) xDomain = upPush.getX();
				if(downPush.isHandlesActive() && xDomain > downPush.getX()) xDomain = downPush.getX();	
			} else {
				if(upPush.isHandlesActive() && xDomain < upPush.getX()) xDomain = upPush.getX();
				if(downPush.isHandlesActive() && xDomain < downPush.getX()) xDomain = downPush.getX();
			}
			
			
			point.setX(xDomain);
			
			// Computed after setX, so inactive push points follow the new centre of the extent.
			double middleX = (start.getX() + stop.getX()) / (double) 2;
			if(!upPush.isHandlesActive()) upPush.setX(middleX);
			if(!downPush.isHandlesActive()) downPush.setX(middleX);
		} else if (point == stop) {
			// Mirror of the start case: stop may not pass an active push point toward the start.
			if(start.getX() < stop.getX()) {
				if(upPush.isHandlesActive() && xDomain < upPush.getX()) xDomain = upPush.getX();
				if(downPush.isHandlesActive() && xDomain < downPush.getX()) xDomain = downPush.getX();	
			} else {
				if(upPush.isHandlesActive() && xDomain > upPush.getX()) xDomain = upPush.getX();
				if(downPush.isHandlesActive() && xDomain > downPush.getX()) xDomain = downPush.getX();
			}
			
			point.setX(xDomain);
			
			double middleX = (start.getX() + stop.getX()) / (double) 2;
			if(!upPush.isHandlesActive()) upPush.setX(middleX);
			if(!downPush.isHandlesActive()) downPush.setX(middleX);
			
		} else if (point == upPush) {
			// A push point changes its price only while its handles are inactive; start and stop
			// then move to the mean of both prices, for example up 200 and down 100 give 150.
			if(!upPush.isHandlesActive()) {
				upPush.setY(yDomain);
				double middleY = (upPush.getY() + downPush.getY()) / (double) 2;
				start.setY(middleY);
				stop.setY(middleY);
			}
		} else if (point == downPush) {
			if(!downPush.isHandlesActive()) {
				downPush.setY(yDomain);
				double middleY = (upPush.getY() + downPush.getY()) / (double) 2;
				start.setY(middleY);
				stop.setY(middleY);
			}			
		}
		
		// Rebuilds the lines, middle levels and labels from the moved points.
		updatePointLayout();
	}
	
	
	@Override
	protected void beginPrimitiveDrag(ChartElement p, int x, int y) {
		// Snaps Y to the same grid as the creation clicks; the next two overrides do the same for
		// the drag move and the drag end.
		super.beginPrimitiveDrag(p, x, snapToGrid(y));
	}
	
	@Override
	protected void dragPrimitive(ChartElement p, int x, int y) {
		super.dragPrimitive(p, x, snapToGrid(y));
	}
	
	@Override
	protected void clearDragOrigin(ChartElement p, int x, int y) {
		super.clearDragOrigin(p, x, snapToGrid(y));
	}			
	
	@Override
	public PrimitivePropertiesDialog createEditor() {
		return(new LinesPanel(Messages.getMessage("Charts", "Fibonacci Properties"), getProperties()));
	}
	
	@Override
	protected void visitProperties(PropertyVisitor visitor) {
		super.visitProperties(visitor);

		PropertyListener ph = getPropertyHandler();
		PropertyFactory fac = PropertyFactory.getInstance();
		
		// Main settings style the up and down lines, Middle settings style the three middle lines;
		// the percentages accept 0 to 1000, so a level can lie beyond the up line.
		Property cp = fac.colorProperty("Main Line Color", Color.WHITE);
		cp.addChangeListener(getPropertyHandler());
		visitor.visit(cp);
		
		Property wp = fac.intProperty("Main Line Weight", 2, 1, 5);
		wp.addChangeListener(getPropertyHandler());
		visitor.visit(wp);
		
		// The same option list serves both style properties; elements() is called once per
		// property because a Java Enumeration can only be walked once.
		Vector<String> sc = new Vector<String>(2);
		sc.addElement(Messages.getMessage("Charts", "Continuous"));
		sc.addElement(Messages.getMessage("Charts", "Interrupted"));
				
		Property sp = fac.stringProperty("Main Line Style", "Continuous", sc.elements());
		sp.addChangeListener(getPropertyHandler());
		visitor.visit(sp);
		
		cp = fac.colorProperty("Middle Line Color", Color.WHITE);
		cp.addChangeListener(getPropertyHandler());
		visitor.visit(cp);
		
		wp = fac.intProperty("Middle Line Weight", 2, 1, 5);
		wp.addChangeListener(getPropertyHandler());
		visitor.visit(wp);
		
		sp = fac.stringProperty("Middle Line Style", "Interrupted", sc.elements());
		sp.addChangeListener(getPropertyHandler());
		visitor.visit(sp);
		
		wp = fac.doubleProperty("Up Middle Percentage", 62, 0, 1000);
		wp.addChangeListener(getPropertyHandler());
		visitor.visit(wp);
		
		wp = fac.doubleProperty("Center Middle Percentage", 50, 0, 1000);
		wp.addChangeListener(getPropertyHandler());
		visitor.visit(wp);
		
		wp = fac.doubleProperty("Down Middle Percentage", 38, 0, 1000);
		wp.addChangeListener(getPropertyHandler());
		visitor.visit(wp);
		
		PropertyFactory fPF = PropertyFactory.getInstance();
		// Prices start at 0 and use the scale's unit and unit size; syncPricePoints later fills
		// them from the push points.
		Property pUp = fPF.priceProperty("Up Price", getScale().getUnit(), getScale().getUnitSize(), 0);
		pUp.addChangeListener(ph);
		visitor.visit(pUp);

		Property pDown = fPF.priceProperty("Down Price", getScale().getUnit(), getScale().getUnitSize(), 0);
		pDown.addChangeListener(ph);
		visitor.visit(pDown);
		
		Property fp = fPF.boolProperty("Show Percentage", false);
		fp.addChangeListener(ph);
		visitor.visit(fp);
	}
	
	@Override
	protected void onPropertyChanged(Property p) {

		boolean selected = getMode() == 2 ? true : false;
		String pName = p.getName();
		
		// Price and percentage edits are applied only outside mode 2, while the points are not
		// being placed by clicks.
		if(!selected) {
			if(pName.equals("Up Middle Percentage") ||
					pName.equals("Center Middle Percentage") || 
						pName.equals("Down Middle Percentage")) {
				// A new percentage only invalidates bounds here; the middle lines move on the next
				// layout pass.
				invalidateBounds();
			}
			
			// A user edit of a price moves the matching push point's Y; the guard skips writes
			// that syncPricePoints makes from those same points.
			if(!updatingPrices) {
				if(pName.equals("Up Price")) {			
					getPoint("Push Up Point").setY(((Double) getProperties().getProperty("Up Price").getValue()).doubleValue());
					updatePointLayout();
					invalidateBounds();
				} else if(pName.equals("Down Price")) {
					getPoint("Push Down Point").setY(((Double) getProperties().getProperty("Down Price").getValue()).doubleValue());
					updatePointLayout();
					invalidateBounds();				
				}
			}
			
			// Recentres start and stop on the mean of the two prices, so they stay midway between
			// the main lines.
			if(!updatingPrices && (pName.equals("Up Price") || pName.equals("Down Price"))) {
				SensitivePoint start = getPoint("Start Point");
				SensitivePoint stop = getPoint("Stop Point");
				SensitivePoint upPush = getPoint("Push Up Point");
				SensitivePoint downPush = getPoint("Push Down Point");
				
				double middleY = (upPush.getY() + downPush.getY()) / (double) 2;
				start.setY(middleY);
				stop.setY(middleY);				
			}	
		}
		
		// Main settings go to both main lines under the generic key from toPropertyKey, for
		// example "Main Line Weight" becomes "Line Weight"; these names are not passed on to
		// super.
		if(pName.equals("Main Line Color") ||
				pName.equals("Main Line Weight") ||
					pName.equals("Main Line Style")){
		
			((LineShape) getPrimitive("Up Line")).getProperties().setProperty(
					toPropertyKey(pName),
					p);
			

			((LineShape) getPrimitive("Down Line")).getProperties().setProperty(
					toPropertyKey(pName),
					p);	
			
			if(pName.equals("Main Line Color")) {
				((TextLabel) getPrimitive("Up Line Text")).getProperties().getProperty("Text Color").setValue(p.getValue());
				((TextLabel) getPrimitive("Down Line Text")).getProperties().getProperty("Text Color").setValue(p.getValue());
			} else if(pName.equals("Main Line Weight")) {
				// A weight above 1 (the range is 1 to 5) makes the labels bold; a weight of 1
				// leaves them plain.
				boolean bold = false;
				if(((Integer) p.getValue()).intValue() > 1) bold = true;
				((TextLabel) getPrimitive("Up Line Text")).setBold(bold);
				((TextLabel) getPrimitive("Down Line Text")).setBold(bold);				
			}					
		} else if (pName.equals("Middle Line Color") ||
				pName.equals("Middle Line Weight") ||
					pName.equals("Middle Line Style")){
			
			((LineShape) getPrimitive("Middle Line")).getProperties().setProperty(
					toPropertyKey(pName),
					p);

			((LineShape) getPrimitive("Middle Up Line")).getProperties().setProperty(
					toPropertyKey(pName),
					p);	
			
			((LineShape) getPrimitive("Middle Down Line")).getProperties().setProperty(
					toPropertyKey(pName),
					p);	
			
			// Middle Line Color also recolours all three middle labels, just as the main color
			// does for the two main labels.
			if(pName.equals("Middle Line Color")) {
				((TextLabel) getPrimitive("Middle Line Text")).getProperties().getProperty("Text Color").setValue(p.getValue());
				((TextLabel) getPrimitive("Middle Up Line Text")).getProperties().getProperty("Text Color").setValue(p.getValue());
				((TextLabel) getPrimitive("Middle Down Line Text")).getProperties().getProperty("Text Color").setValue(p.getValue());
			} else if(pName.equals("Middle Line Weight")) {
				boolean bold = false;
				if(((Integer) p.getValue()).intValue() > 1) bold = true;
				((TextLabel) getPrimitive("Middle Line Text")).setBold(bold);
				((TextLabel) getPrimitive("Middle Up Line Text")).setBold(bold);	
				((TextLabel) getPrimitive("Middle Down Line Text")).setBold(bold);				
			}				
			
		} else {
			// Every other name, including the prices and percentages handled above, still reaches
			// the inherited handler.
			super.onPropertyChanged(p);
		}
	}
	
	/**
	 * Maps a Main or Middle setting name to the key the line primitives use; any other name is
	 * returned unchanged.
	 */
	private String toPropertyKey(String propertyName) {		
		String str = propertyName;
		
		if(propertyName.equals("Main Line Color") || propertyName.equals("Middle Line Color")) {
			str = "Line Color";
		} else if(propertyName.equals("Main Line Weight") || propertyName.equals("Middle Line Weight")) {
			str = "Line Weight";
		} else if(propertyName.equals("Main Line Style") || propertyName.equals("Middle Line Style")){
			str = "Line Style";
		}
		
		return str;
	}
	
	@Override
	protected void applyColor(PropertyContainer properties, Color color) {
		// White is kept for both groups when ColorUtil rates the given color as bright; otherwise
		// the main lines get an adjusted blue and the middle lines red.
		Color mainColor = Color.WHITE;
		Color middleColor = Color.WHITE;
		
		if(!ColorUtil.isBright(color)) {
			mainColor = ColorUtil.chooseAdjustedColor(Color.BLUE);
			middleColor = Color.RED;
		}
		
		properties.getProperty("Main Line Color").setValue(mainColor);
		properties.getProperty("Middle Line Color").setValue(middleColor);
	}
	
	@Override
	public void applyProperties(PropertyContainer properties) {
		// Nothing is applied when this tool has no properties yet.
		PropertyContainer current = getProperties();
		if(current == null) return;
		
		// Saved before super and restored after it, so applying another container changes the
		// styling but keeps this tool's price levels.
		Object downPrice = current.getProperty("Down Price").getValue();
		Object upPrice = current.getProperty("Up Price").getValue();
		
		super.applyProperties(properties);
		
		current.getProperty("Down Price").setValue(downPrice);
		current.getProperty("Up Price").setValue(upPrice);
	}
	
	@Override
	public void updateBounds(Graphics g) {
		// After the inherited bounds work, refreshes the label text and copies the push points' Y
		// into the price properties, so an open editor shows current prices.
		super.updateBounds(g);
		updateLabels();
		syncPricePoints();
	}

	@Override
	public void updatePrimitiveLayout() {
		// Works opposite to updatePointLayout and derives the points from the lines: start and
		// stop go midway between the matching ends of the two lines.
		LineShape upLine = (LineShape) getPrimitive("Up Line");
		LineShape downLine = (LineShape) getPrimitive("Down Line");
		
		SensitivePoint startPoint = getPoint("Start Point");
		startPoint.setX((upLine.getStartX() + downLine.getStartX()) / 2d);
		startPoint.setY((upLine.getStartY() + downLine.getStartY()) / 2d);
		
		SensitivePoint stopPoint = getPoint("Stop Point");
		stopPoint.setX((upLine.getEndX() + downLine.getEndX()) / 2d);
		stopPoint.setY((upLine.getEndY() + downLine.getEndY()) / 2d);
		
		HandledPoint upPushPoint = (HandledPoint) getPoint("Push Up Point");
		// An inactive push point moves to the midpoint of its own line; one with active handles
		// keeps its position.
		if(!upPushPoint.isHandlesActive()) {
			upPushPoint.setX((upLine.getEndX() + upLine.getStartX()) / 2d);
			upPushPoint.setY((upLine.getEndY() + upLine.getStartY()) / 2d);
		}
		
		HandledPoint downPushPoint = (HandledPoint) getPoint("Push Down Point");
		if(!downPushPoint.isHandlesActive()) {
			downPushPoint.setX((downLine.getEndX() + downLine.getStartX()) / 2d);
			downPushPoint.setY((downLine.getEndY() + downLine.getStartY()) / 2d);
		}
	}
	

	@Override
	public void updatePointLayout() {

		// The main lines are rebuilt as horizontal lines from start X to stop X at the push
		// points' Y; the middle lines and labels depend on them, so they are updated last.
		SensitivePoint startPoint = getPoint("Start Point");
		SensitivePoint stopPoint = getPoint("Stop Point");
		SensitivePoint upPushPoint = getPoint("Push Up Point");
		SensitivePoint downPushPoint = getPoint("Push Down Point");

		LineShape upLine = (LineShape) getPrimitive("Up Line");
		upLine.setStartX(startPoint.getX());
		upLine.setEndX(stopPoint.getX());
		upLine.setStartY(upPushPoint.getY());
		upLine.setEndY(upPushPoint.getY());
		
		LineShape downLine = (LineShape) getPrimitive("Down Line");
		downLine.setStartX(startPoint.getX());
		downLine.setEndX(stopPoint.getX());
		downLine.setStartY(downPushPoint.getY());
		downLine.setEndY(downPushPoint.getY());
		
		ensurePointIndex();
		updateLabels();
	}
	
	// places the three middle lines at their percentages between the down and up prices
	private void ensurePointIndex() {
		
		PropertyContainer properties = getProperties();
		if(properties == null) return;
		
		SensitivePoint start = getPoint("Start Point");
		SensitivePoint stop = getPoint("Stop Point");
		SensitivePoint upPush = getPoint("Push Up Point");
		SensitivePoint downPush = getPoint("Push Down Point");
		
		// Positive when the up price is above the down price; each level is down plus yDiff times
		// percent over 100, so 0 lands on the down line and 100 on the up line.
		double yDiff = upPush.getY() - downPush.getY();
		
		Double upPerc = (Double) properties.getProperty("Up Middle Percentage").getValue();
		LineShape upMiddle = (LineShape) getPrimitive("Middle Up Line");
		upMiddle.setStartX(start.getX());
		upMiddle.setEndX(stop.getX());
		// For example, down 100, up 200 and 62 give 162; the defaults 50 and 38 give 150 and 138.
		double upY = downPush.getY() + (yDiff * upPerc) / (double)100;
		upMiddle.setStartY(upY);
		upMiddle.setEndY(upY);		
		
		Double centerPerc = (Double) properties.getProperty("Center Middle Percentage").getValue();
		LineShape middle = (LineShape) getPrimitive("Middle Line");
		middle.setStartX(start.getX());
		middle.setEndX(stop.getX());
		double centerY = downPush.getY() + (yDiff * centerPerc) / (double)100;
		middle.setStartY(centerY);
		middle.setEndY(centerY);
		
		Double downPerc = (Double) properties.getProperty("Down Middle Percentage").getValue();
		LineShape downMiddle = (LineShape) getPrimitive("Middle Down Line");
		downMiddle.setStartX(start.getX());
		downMiddle.setEndX(stop.getX());
		double downY = downPush.getY() + (yDiff * downPerc) / (double)100;
		downMiddle.setStartY(downY);
		downMiddle.setEndY(downY);
	}
	
	private void updateLabels() {
		PropertyContainer properties = getProperties();
		if(properties == null) return;
		
		// Only the middle lines can show a percentage, and only while Show Percentage is true; the
		// main lines show just the price.
		boolean showPerc = ((Boolean)properties.getProperty("Show Percentage").getValue()).booleanValue();		
		updateLabel("Up Line", "Up Line Text", null);
		updateLabel("Down Line", "Down Line Text", null);
		updateLabel("Middle Line", "Middle Line Text", showPerc ? getPercentage("Center Middle Percentage") : null);
		updateLabel("Middle Up Line", "Middle Up Line Text", showPerc ? getPercentage("Up Middle Percentage") : null);
		updateLabel("Middle Down Line", "Middle Down Line Text", showPerc ? getPercentage("Down Middle Percentage") : null);
	}
	
	private Double getPercentage(String name) {
		PropertyContainer properties = getProperties();
		// Returns 0 when there are no properties, and null when the property is missing or its
		// value is not a Double, so the label then has no suffix.
		if(properties == null) return(Double.valueOf(0));
		try	{
			Property p = properties.getProperty(name);
			if(p == null) return null;
			return ((Double)p.getValue());	
		} catch (Throwable e) {
			return null;
		}
	}

	private void updateLabel(String pointName, String labelName, Double percent) {
		LineShape line = (LineShape) getPrimitive(pointName);
		TextLabel tl = (TextLabel) getPrimitive(labelName);
	
		String simMode = getValueMode();
		Coordinates scale = getScale();
		
		// The line's Y is turned into an axis pixel, moved 3 pixels up, since AWT Y grows
		// downward, and turned back, so the label sits just above the line at its start X.
		double yAxis = line.getStartY();
		double dbYAxis = toAxisY(yAxis, line.getStartYRatio());
		double yPad = 3d;
		
		yAxis = scale.toPercent(simMode, dbYAxis-yPad);
		
		// The text is the formatted price of the line start; a percentage, when given, is added in
		// brackets with one decimal place.
		String dbText = scale.format(toRatioY(line.getStartY(), line.getStartYRatio()));
		
		if(percent != null) {
			dbText += (" [" + DoubleStrings.formatDecimal(percent.doubleValue(), 1) + "%]");
		}

		tl.setText(dbText);
		tl.setY(yAxis);
		tl.setX(line.getStartX());
	}
	
	private void syncPricePoints() {	
		PropertyContainer properties = getProperties();
		if(properties == null) return;
		
		// Marks these writes as internal, so onPropertyChanged does not move the push points back.
		updatingPrices = true;
		
		SensitivePoint upPush = getPoint("Push Up Point");
		SensitivePoint downPush = getPoint("Push Down Point");		
		
		Property pUp = properties.getProperty("Up Price");
		Property pDown = properties.getProperty("Down Price");
		
		Double currentUp = (Double) pUp.getValue();
		Double currentDown = (Double) pDown.getValue();
		double realUp = upPush.getY();
		double realDown = downPush.getY();
		
		// Writes only when the value differs by Double.compare, so unchanged prices set no
		// property value.
		if(Double.compare(currentUp.doubleValue(), realUp) != 0) pUp.setValue(new Double(realUp));
		if(Double.compare(currentDown.doubleValue(), realDown) != 0) pDown.setValue(new Double(realDown));	
		
		updatingPrices = false;
	}	

	@Override
	protected void movePoint(SensitivePoint point, double newX, double newY) {
		// While either push point has active handles, no point can be moved through this path.
		if(((HandledPoint) getPoint("Push Up Point")).isHandlesActive()) return;
		if(((HandledPoint) getPoint("Push Down Point")).isHandlesActive()) return;
		
		super.movePoint(point, newX, newY);
	}
	
	@Override
	public void onPointAdded(HandledPoint p) {
		HandledPoint up = (HandledPoint) getPoint("Push Up Point");
		HandledPoint down = (HandledPoint) getPoint("Push Down Point");	
		SensitivePoint start = getPoint("Start Point");
		SensitivePoint stop = getPoint("Stop Point");
		
		// corpY is the Y the moved push point had while start and stop sat midway; for example,
		// with down 100 and start and stop at 150, up comes out as 200.
		double corpY = 0;
		
		if(p == up) {
			corpY = (start.getY() + stop.getY() - down.getY());
		} else if (p == down) { 
			corpY = (start.getY() + stop.getY() - up.getY());
		}
		
		// Half the move is added to start and stop, keeping them midway: moving up from 200 to 240
		// gives an offset of 20 and a midline of 170, which is (240 + 100) / 2.
		double yOffset = (p.getY() - corpY) / (double) 2;
		start.setY((start.getY() + yOffset));
		stop.setY((stop.getY() + yOffset));	
		
		boolean xDirty = false;
		
		// Extends the extent, depending on orientation, so the new point's X lies within start to
		// stop.
		if(start.getX() < stop.getX()) {
			if(start.getX() > p.getX()) {
				start.setX(p.getX());
				xDirty = true;
			} else if(stop.getX() < p.getX()) {
				stop.setX(p.getX());
				xDirty = true;
			}			
		} else {
			if(start.getX() < p.getX()) {
				start.setX(p.getX());
				xDirty = true;
			} else if(stop.getX() > p.getX()) {
				stop.setX(p.getX());
				xDirty = true;
			}
		}
		
		// Only after an extension is the other push point recentred, and only if its handles are
		// inactive.
		if(xDirty) {
			double centerX = (start.getX() + stop.getX()) / (double) 2;
			if(p == up) {
				if(!down.isHandlesActive()) down.setX(centerX);
			} else if(p == down) {
				if(!up.isHandlesActive()) up.setX(centerX);
			}
		}
		
		updatePointLayout();
		invalidateBounds();
	}
	
	@Override
	public void onPointRemoved(HandledPoint p) {
		SensitivePoint start = getPoint("Start Point");
		SensitivePoint stop = getPoint("Stop Point");	
		// A removed push point returns to the centre X of the extent, and its Y price is kept.
		p.setX((start.getX() + stop.getX()) / (double) 2);
		invalidateBounds();
	}	
}
