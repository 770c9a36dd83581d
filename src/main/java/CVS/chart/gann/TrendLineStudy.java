/*
 * Draws a six-point zigzag of five connected line segments on a chart, labels each vertex with its
 * formatted price, and colors each segment by the way it slopes. While the mode is 2, each mouse
 * drag start places the next point as counted by pointIndex, mouse moves stretch the current
 * segment to the cursor, and each drag end fixes that segment; after the sixth point the mode
 * becomes 1. updatePointLayout copies points into lines and updatePrimitiveLayout copies lines
 * back into points, and both then copy the point prices into the "Point n" price properties
 * through ensurePointIndex. Editing one of those properties goes through onPropertyChanged, which
 * moves the point, rebuilds the segments that touch it and relabels it, while the updatingPoints
 * flag sends changes made during the copy to the superclass instead.
 */
package CVS.chart.gann;

import CVS.i18n.Messages;
import CVS.chart.CharMapper;
import CVS.chart.InteractionMode;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.chart.drawing.ChartElement;
import CVS.chart.drawing.HandledPoint;
import CVS.chart.drawing.LineShape;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.drawing.TextLabel;
import CVS.chart.drawing.TextShape;
import CVS.chart.settings.ChannelSettingsPanel;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.order.tooltip.TooltipSettings;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

public class TrendLineStudy extends MultiPointTool {
	/**
	 * Number of points placed so far while the mode is 2: 0 before the first click, raised by one
	 * on each handleMouseDragStart, so right after Point n is placed it equals n. The drag-end
	 * handler acts on 1 to 6 and the mouse-move handler on 1 to 5; other values do nothing there.
	 */
	private int pointIndex;
	
	/**
	 * Starts true, so property changes that arrive before the first ensurePointIndex call take the
	 * superclass path in onPropertyChanged; ensurePointIndex sets it true while it copies and
	 * false when it finishes.
	 */
	private boolean updatingPoints = true;
	
	/**
	 * Background that the label text colors were last chosen for; paint compares it by reference,
	 * so a different Color instance with equal components still causes a refresh.
	 */
	private Color lastColor;

	public TrendLineStudy(String name,ChartContainer container) {
		super(name,container);
		
		this.pointIndex = 0;
	}

	@Override
	protected void createPrimitives() {
		// The five segments are named after the vertices they join, and every getPrimitive lookup
		// in this class depends on these exact names.
		addPrimitive(new LineShape(this,"Line 1-2",getStickMode(),getValueMode()));
		addPrimitive(new LineShape(this,"Line 2-3",getStickMode(),getValueMode()));
		addPrimitive(new LineShape(this,"Line 3-4",getStickMode(),getValueMode()));
		addPrimitive(new LineShape(this,"Line 4-5",getStickMode(),getValueMode()));
		addPrimitive(new LineShape(this,"Line 5-6",getStickMode(),getValueMode()));
		
		// One price label per vertex; updateLabel and updateTextColors look them up by these names
		// and cast them to TextLabel.
		addPrimitive(new TextShape(this,"Text 1",getStickMode(),getValueMode()));
		addPrimitive(new TextShape(this,"Text 2",getStickMode(),getValueMode()));
		addPrimitive(new TextShape(this,"Text 3",getStickMode(),getValueMode()));
		addPrimitive(new TextShape(this,"Text 4",getStickMode(),getValueMode()));
		addPrimitive(new TextShape(this,"Text 5",getStickMode(),getValueMode()));
		addPrimitive(new TextShape(this,"Text 6",getStickMode(),getValueMode()));
	}

	@Override
	protected void createPoints() {
		// The point names match the price property names created in visitProperties, and
		// ensurePointIndex and onPropertyChanged pair each point with its property by that shared
		// name.
		addPoint(new HandledPoint(this,"Point 1",getStickMode(),getValueMode()));
		addPoint(new HandledPoint(this,"Point 2",getStickMode(),getValueMode()));
		addPoint(new HandledPoint(this,"Point 3",getStickMode(),getValueMode()));
		addPoint(new HandledPoint(this,"Point 4",getStickMode(),getValueMode()));
		addPoint(new HandledPoint(this,"Point 5",getStickMode(),getValueMode()));
		addPoint(new HandledPoint(this,"Point 6",getStickMode(),getValueMode()));
	}

	@Override
	protected PrimitivePropertiesDialog createEditor() {
		// The editor works on the whole property container, which includes the trend line settings
		// and the six point prices added in visitProperties.
		return new ChannelSettingsPanel(Messages.getMessage("Charts","Peak and Trough Properties"),getProperties());
	}

	@Override
	protected void beginPointDrag(SensitivePoint sensitivePoint,int x,int y) {
		String horMode = getStickMode();
		String verMode = getValueMode();
		Coordinates coordinates = getScale();
		// The mouse x pixel becomes a scaled axis value in the current horizontal mode, the same
		// conversion used when points are placed.
		double xVal = coordinates.toScaledValue(horMode, x);
		// the price is rounded to a whole number of ticks
		double yVal = Math.round(coordinates.toPercent(verMode, y) / getScale().getUnitSize()) * getScale().getUnitSize();
		// With the rounding above, a y of 101.37 and a unit size of 0.25 gives 101.37 / 0.25 =
		// 405.48, which rounds to 405, so the point lands at 405 * 0.25 = 101.25.
		sensitivePoint.setX(xVal);
		sensitivePoint.setY(yVal);
		// Rebuilding every segment from the points moves both segments that share the dragged
		// vertex.
		this.updatePointLayout();
	}
	
	@Override
	public void updateBounds(Graphics graphics) {
		// Once the superclass has recomputed bounds, the point prices are copied into the
		// properties and the labels are moved, so label text and position follow the latest point
		// positions.
		super.updateBounds(graphics);
		
		this.ensurePointIndex();
		
		this.updateAllLabels();
	}

	@Override
	public void updatePrimitiveLayout() {
		// Works in the reverse direction from updatePointLayout by copying segment endpoints back
		// into the points.
		LineShape lineShape12 = (LineShape)getPrimitive("Line 1-2");
		LineShape lineShape23 = (LineShape)getPrimitive("Line 2-3");
		LineShape lineShape34 = (LineShape)getPrimitive("Line 3-4");
		LineShape lineShape45 = (LineShape)getPrimitive("Line 4-5");
		LineShape lineShape56 = (LineShape)getPrimitive("Line 5-6");
		
		SensitivePoint point1 = this.getPoint("Point 1");
		point1.setX(lineShape12.getStartX());
		point1.setY(lineShape12.getStartY());
		
		SensitivePoint point2 = this.getPoint("Point 2");
		point2.setX(lineShape12.getEndX());
		point2.setY(lineShape12.getEndY());
		
		// point2b is the same Point 2 object as point2, so this second write replaces the first;
		// each inner vertex ends up at the start of the later segment, while Points 1 and 6 are
		// each written only once.
		SensitivePoint point2b = this.getPoint("Point 2");
		point2b.setX(lineShape23.getStartX());
		point2b.setY(lineShape23.getStartY());
		
		SensitivePoint point3 = this.getPoint("Point 3");
		point3.setX(lineShape23.getEndX());
		point3.setY(lineShape23.getEndY());
		
		SensitivePoint point3b = this.getPoint("Point 3");
		point3b.setX(lineShape34.getStartX());
		point3b.setY(lineShape34.getStartY());
		
		SensitivePoint point4 = this.getPoint("Point 4");
		point4.setX(lineShape34.getEndX());
		point4.setY(lineShape34.getEndY());
		
		SensitivePoint point4b = this.getPoint("Point 4");
		point4b.setX(lineShape45.getStartX());
		point4b.setY(lineShape45.getStartY());
		
		SensitivePoint point5 = this.getPoint("Point 5");
		point5.setX(lineShape45.getEndX());
		point5.setY(lineShape45.getEndY());
		
		SensitivePoint point5b = this.getPoint("Point 5");
		point5b.setX(lineShape56.getStartX());
		point5b.setY(lineShape56.getStartY());
		
		SensitivePoint point6 = this.getPoint("Point 6");
		point6.setX(lineShape56.getEndX());
		point6.setY(lineShape56.getEndY());
		
		// Prices and segment colors are refreshed here, but the labels are not moved; that happens
		// in updateBounds and updatePointLayout.
		this.ensurePointIndex();
		
		this.updateLineColors();
	}
	
	@Override
	protected void beginPrimitiveDrag(ChartElement primitive,int x,int y) {
		// Only the vertical pixel goes through snapToGrid; x reaches the superclass unchanged, and
		// dragPrimitive and clearDragOrigin snap y the same way, so all three steps of a drag use
		// the same rows.
		super.beginPrimitiveDrag(primitive,x,this.snapToGrid(y));
	}

	@Override
	protected void dragPrimitive(ChartElement primitive,int x,int y) {
		// Moving the whole primitive is skipped whenever any of the six handles reports that it is
		// hovered, so grabbing a handle does not also shift the entire zigzag.
		if (((HandledPoint)this.getPoint("Point 1")).isHovered()) {
			return;
		}
		
		if (((HandledPoint)this.getPoint("Point 2")).isHovered()) {
			return;
		}
		
		if (((HandledPoint)this.getPoint("Point 3")).isHovered()) {
			return;
		}
		
		if (((HandledPoint)this.getPoint("Point 4")).isHovered()) {
			return;
		}
		
		if (((HandledPoint)this.getPoint("Point 5")).isHovered()) {
			return;
		}
		
		if (((HandledPoint)this.getPoint("Point 6")).isHovered()) {
			return;
		}
		
		super.dragPrimitive(primitive,x,this.snapToGrid(y));
	}

	@Override
	protected void clearDragOrigin(ChartElement selectable,int x,int y) {
		// The release position is snapped like the start and move positions, so the drag ends on
		// the same snapped row.
		super.clearDragOrigin(selectable,x,this.snapToGrid(y));
	}

	@Override
	public boolean handleMouseDragStart(int x,int y) {
		// All three mouse handlers below only do their own work when the mode is 2; in any other
		// mode they return the superclass result.
		if (this.getMode() != 2) {
			return super.handleMouseDragStart(x,y);
		}

		// The y is snapped before conversion, so a placed point sits on a snapped row;
		// handleMouseMoved does not snap, so the stretched preview end can differ slightly from
		// where the click then puts the point.
		y = this.snapToGrid(y);
		
		String horMode = this.getStickMode();
		String verMode = this.getValueMode();
		Coordinates coordinates = this.getScale();
		double nX = coordinates.toScaledValue(horMode,x);
		// Unlike beginPointDrag, this price is not rounded to the unit size.
		double nY = coordinates.toPercent(verMode,y);
		
		// pointIndex 0 sets Point 1, 1 sets Point 2, and so on up to 5, which sets Point 6; at 6
		// or above no point is set, but bounds are still invalidated and the counter still goes
		// up.
		if (this.pointIndex == 0) {
			SensitivePoint startPoint = this.getPoint("Point 1");
			startPoint.setX(nX);
			startPoint.setY(nY);
		} else if (this.pointIndex == 1) {
			SensitivePoint endPoint = this.getPoint("Point 2");
			endPoint.setX(nX);
			endPoint.setY(nY);
		} else if (this.pointIndex == 2) {
			SensitivePoint endPoint = this.getPoint("Point 3");
			endPoint.setX(nX);
			endPoint.setY(nY);
		} else if (this.pointIndex == 3) {
			SensitivePoint endPoint = this.getPoint("Point 4");
			endPoint.setX(nX);
			endPoint.setY(nY);
		} else if (this.pointIndex == 4) {
			SensitivePoint endPoint = this.getPoint("Point 5");
			endPoint.setX(nX);
			endPoint.setY(nY);
		} else if (this.pointIndex == 5) {
			SensitivePoint endPoint = this.getPoint("Point 6");
			endPoint.setX(nX);
			endPoint.setY(nY);
		}
		
		this.invalidateBounds();
		
		// Raised after placing the point, so the drag end and the mouse moves that follow see the
		// number of points placed.
		this.pointIndex++;
		
		return true;
	}

	@Override
	public boolean handleMouseDragEnd(int x,int y) {
		if (this.getMode() != 2) {
			return super.handleMouseDragEnd(x,y);
		}

		SensitivePoint startPoint = null;
		SensitivePoint endPoint = null;
		LineShape lineShape = null;
		
		if (this.pointIndex == 1) {
			startPoint = this.getPoint("Point 1");
			endPoint = this.getPoint("Point 1");
			lineShape = (LineShape)this.getPrimitive("Line 1-2");
		} else if (this.pointIndex == 2) {
			startPoint = this.getPoint("Point 1");
			endPoint = this.getPoint("Point 2");
			lineShape = (LineShape)this.getPrimitive("Line 1-2");
		} else if (this.pointIndex == 3) {
			startPoint = this.getPoint("Point 2");
			endPoint = this.getPoint("Point 3");
			lineShape = (LineShape)this.getPrimitive("Line 2-3");
		} else if (this.pointIndex == 4) {
			startPoint = this.getPoint("Point 3");
			endPoint = this.getPoint("Point 4");
			lineShape = (LineShape)this.getPrimitive("Line 3-4");
		} else if (this.pointIndex == 5) {
			startPoint = this.getPoint("Point 4");
			endPoint = this.getPoint("Point 5");
			lineShape = (LineShape)this.getPrimitive("Line 4-5");
		} else if (this.pointIndex == 6) {
			startPoint = this.getPoint("Point 5");
			endPoint = this.getPoint("Point 6");
			lineShape = (LineShape)this.getPrimitive("Line 5-6");
		}
		
		// pointIndex 0 or above 6 matches no case, so the handler returns false and changes
		// nothing.
		if (startPoint == null || endPoint == null || lineShape == null) {
			return false;
		}
		
		// setLine applies its first color argument, read from "Downtrend Line Color", when
		// isUptrend is true, and its second, read from "Uptrend Line Color", otherwise, so the
		// order of the arguments decides which color a slope gets.
		Property downtrendColor = this.getProperties().getProperty("Uptrend Line Color");
		Color downtrendDown = (Color)this.getProperties().getProperty("Downtrend Line Color").getValue();
		Color downtrendUp = (Color)downtrendColor.getValue();
		
		this.setLine(lineShape,startPoint.getX(),startPoint.getY(),endPoint.getX(),endPoint.getY(),downtrendDown,downtrendUp);
		
		this.invalidateBounds();
		
		// Placement stays in mode 2 until the sixth segment is fixed; switching to mode 1 sends
		// later mouse events to the superclass handlers.
		if (this.pointIndex == 6) {
			this.setMode((byte) 1);
		}

		return true;
	}

	@Override
	public boolean handleMouseDragMove(int x,int y) {
		// Passes straight to the superclass in every mode, so stretching the preview while the
		// button is held is not done here.
		return super.handleMouseDragMove(x,y);
	}

	@Override
	public boolean handleMouseMoved(int x,int y) {
		if (this.getMode() != 2) {
			return super.handleMouseMoved(x,y);
		}

		SensitivePoint startPoint = null;
		LineShape lineShape = null;
		
		if (this.pointIndex == 1) {
			startPoint = this.getPoint("Point 1");
			lineShape = (LineShape)this.getPrimitive("Line 1-2");
		} else if (this.pointIndex == 2) {
			startPoint = this.getPoint("Point 2");
			lineShape = (LineShape)this.getPrimitive("Line 2-3");
		} else if (this.pointIndex == 3) {
			startPoint = this.getPoint("Point 3");
			lineShape = (LineShape)this.getPrimitive("Line 3-4");
		} else if (this.pointIndex == 4) {
			startPoint = this.getPoint("Point 4");
			lineShape = (LineShape)this.getPrimitive("Line 4-5");
		} else if (this.pointIndex == 5) {
			startPoint = this.getPoint("Point 5");
			lineShape = (LineShape)this.getPrimitive("Line 5-6");
		}
		
		if (startPoint == null || lineShape == null) {
			return false;
		}

		Property downtrendColor = this.getProperties().getProperty("Uptrend Line Color");
		Color downtrendDown = (Color)this.getProperties().getProperty("Downtrend Line Color").getValue();
		Color downtrendUp = (Color)downtrendColor.getValue();

		String horMode = this.getStickMode();
		String verMode = this.getValueMode();
		Coordinates coordinates = this.getScale();
		double nX = coordinates.toScaledValue(horMode,x);
		// The cursor y is used as it is, without snapping or rounding to the unit size.
		double nY = coordinates.toPercent(verMode,y);
		
		this.setLine(lineShape,startPoint.getX(),startPoint.getY(),nX,nY,downtrendDown,downtrendUp);

		this.invalidateBounds();
		
		return true;
	}
	
	/**
	 * The endpoints are written before the slope test because isUptrend reads the coordinates just
	 * set; the color is written by setValue on the segment's current "Line Color" property.
	 */
	private void setLine(LineShape lineShape,double startX,double startY,double endX,double endY,Color downtrendDown,Color downtrendUp) {
		lineShape.setStartX(startX);
		lineShape.setStartY(startY);
		lineShape.setEndX(endX);
		lineShape.setEndY(endY);
		
		if (this.isUptrend(lineShape)) {
			lineShape.getProperties().getProperty("Line Color").setValue(downtrendDown);
		} else {
			lineShape.getProperties().getProperty("Line Color").setValue(downtrendUp);
		}
	}
	
	/**
	 * Judges the slope relative to the direction of travel in x. With start (1, 10) and end (2,
	 * 8), startX < endX and 10 > 8 give true. Equal x values take the second branch, and a segment
	 * with equal y values always gives false.
	 */
	private boolean isUptrend(LineShape lineShape) {
		if (lineShape.getStartX() < lineShape.getEndX()) {
			return lineShape.getStartY() > lineShape.getEndY();
		} else {
			return lineShape.getStartY() < lineShape.getEndY();
		}
	}
	
	/**
	 * The exact opposite of isUptrend, so each segment falls into one class or the other; flat
	 * segments always count as downtrend here.
	 */
	private boolean isDowntrend(LineShape lineShape) {
		return !this.isUptrend(lineShape);
	}
	
	// copies the current point prices into the "Point n" properties without triggering their handlers
	private void ensurePointIndex() {
		// With the flag set, the setValue calls below reach onPropertyChanged on the superclass
		// path and do not move the points back, which would feed the change around again.
		this.updatingPoints = true;
		
		SensitivePoint startPoint = this.getPoint("Point 1");
		SensitivePoint middlePoint = this.getPoint("Point 2");
		SensitivePoint endPoint = this.getPoint("Point 3");
		SensitivePoint lastPoint = this.getPoint("Point 4");
		SensitivePoint shiftPoint = this.getPoint("Point 5");
		SensitivePoint finalPoint = this.getPoint("Point 6");

		Property startProperty = this.getProperties().getProperty("Point 1");
		Property middleProperty = this.getProperties().getProperty("Point 2");
		Property endProperty = this.getProperties().getProperty("Point 3");
		Property lastProperty = this.getProperties().getProperty("Point 4");
		Property shiftProperty = this.getProperties().getProperty("Point 5");
		Property finalProperty = this.getProperties().getProperty("Point 6");
		
		// The casts require each "Point n" property to hold a Double, which priceProperty provides
		// with its 0.0 start value.
		Double startY = (Double)startProperty.getValue();
		Double middleY = (Double)middleProperty.getValue();
		Double endY = (Double)endProperty.getValue();
		Double lastY = (Double)lastProperty.getValue();
		Double shiftY = (Double)shiftProperty.getValue();
		Double finalY = (Double)finalProperty.getValue();
		
		// Each point's y goes through toRatioY with that point's own ratio before being compared
		// with the stored value.
		double nStartY = this.toRatioY(startPoint.getY(),startPoint.getYRatio());
		double nMiddleY = this.toRatioY(middlePoint.getY(),middlePoint.getYRatio());
		double nEndY = this.toRatioY(endPoint.getY(),endPoint.getYRatio());
		double nLastY = this.toRatioY(lastPoint.getY(),lastPoint.getYRatio());
		double nShiftY = this.toRatioY(shiftPoint.getY(),shiftPoint.getYRatio());
		double nFinalY = this.toRatioY(finalPoint.getY(),finalPoint.getYRatio());
		
		// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0; a property is
		// written only when this comparison finds a change.
		if (Double.compare(startY.doubleValue(),nStartY) != 0) {
			startProperty.setValue(Double.valueOf(nStartY));
		}
		
		if (Double.compare(middleY.doubleValue(),nMiddleY) != 0) {
			middleProperty.setValue(Double.valueOf(nMiddleY));
		}
		
		if (Double.compare(endY.doubleValue(),nEndY) != 0) {
			endProperty.setValue(Double.valueOf(nEndY));
		}
		
		if (Double.compare(lastY.doubleValue(),nLastY) != 0) {
			lastProperty.setValue(Double.valueOf(nLastY));
		}

		if (Double.compare(shiftY.doubleValue(),nShiftY) != 0) {
			shiftProperty.setValue(Double.valueOf(nShiftY));
		}
		
		if (Double.compare(finalY.doubleValue(),nFinalY) != 0) {
			finalProperty.setValue(Double.valueOf(nFinalY));
		}
		
		// From here on, edits to a "Point n" property take that point's branch in
		// onPropertyChanged.
		this.updatingPoints = false;
	}

	@Override
	protected void visitProperties(PropertyVisitor visitor) {
		// Twelve properties are added after the superclass ones: color, weight and style for each
		// trend direction, then six point prices; each gets the shared property handler so its
		// changes reach onPropertyChanged.
		super.visitProperties(visitor);
		
		PropertyFactory factory = PropertyFactory.getInstance();
		
		// The colors start as white and are replaced with red and green in applyProperties; the
		// weights accept 1 to 5 and start at 1.
		Property downtrendLineColor = factory.colorProperty("Downtrend Line Color",Color.WHITE);
		downtrendLineColor.addChangeListener(this.getPropertyHandler());
		visitor.visit(downtrendLineColor);
		
		Property downtrendLineWeight = factory.intProperty("Downtrend Line Weight",1,1,5);
		downtrendLineWeight.addChangeListener(this.getPropertyHandler());
		visitor.visit(downtrendLineWeight);
		
		// The style choices are localized message strings, while the default passed below is the
		// literal "Continuous".
		Vector values = new Vector(2);
		
		values.addElement(Messages.getMessage("Charts","Continuous"));
		values.addElement(Messages.getMessage("Charts","Interrupted"));
		
		Property downtrendLineStyle = factory.stringProperty("Downtrend Line Style","Continuous",values.elements());
		downtrendLineStyle.addChangeListener(this.getPropertyHandler());
		visitor.visit(downtrendLineStyle);
		
		Property uptrendLineColor = factory.colorProperty("Uptrend Line Color",Color.WHITE);
		uptrendLineColor.addChangeListener(this.getPropertyHandler());
		visitor.visit(uptrendLineColor);
		
		Property uptrendLineWeight = factory.intProperty("Uptrend Line Weight",1,1,5);
		uptrendLineWeight.addChangeListener(this.getPropertyHandler());
		visitor.visit(uptrendLineWeight);
		
		values = new Vector(2);
		
		values.addElement(Messages.getMessage("Charts","Continuous"));
		values.addElement(Messages.getMessage("Charts","Interrupted"));
		
		Property uptrendLineStyle = factory.stringProperty("Uptrend Line Style","Continuous",values.elements());
		uptrendLineStyle.addChangeListener(this.getPropertyHandler());
		visitor.visit(uptrendLineStyle);
		
		PropertyListener handler = this.getPropertyHandler();
		factory = PropertyFactory.getInstance();
		
		// Each price property takes its unit and step from the current scale and starts at 0.0
		// until ensurePointIndex writes the actual point price.
		Property point1Property = factory.priceProperty("Point 1",this.getScale().getUnit(),this.getScale().getUnitSize(),0.0);
		point1Property.addChangeListener(handler);
		visitor.visit(point1Property);
		
		Property point2Property = factory.priceProperty("Point 2",this.getScale().getUnit(),this.getScale().getUnitSize(),0.0);
		point2Property.addChangeListener(handler);
		visitor.visit(point2Property);
		
		Property point3Property = factory.priceProperty("Point 3",this.getScale().getUnit(),this.getScale().getUnitSize(),0.0);
		point3Property.addChangeListener(handler);
		visitor.visit(point3Property);
		
		Property point4Property = factory.priceProperty("Point 4",this.getScale().getUnit(),this.getScale().getUnitSize(),0.0);
		point4Property.addChangeListener(handler);
		visitor.visit(point4Property);
		
		Property point5Property = factory.priceProperty("Point 5",this.getScale().getUnit(),this.getScale().getUnitSize(),0.0);
		point5Property.addChangeListener(handler);
		visitor.visit(point5Property);
		
		Property point6Property = factory.priceProperty("Point 6",this.getScale().getUnit(),this.getScale().getUnitSize(),0.0);
		point6Property.addChangeListener(handler);
		visitor.visit(point6Property);
	}

	@Override
	protected void onPropertyChanged(Property property) {
		String name = property.getName();
		
		// The flag is checked first, so while ensurePointIndex is copying, even the "Point n"
		// names go to the superclass.
		if (this.updatingPoints) {
			super.onPropertyChanged(property);
		} else if (name.equals("Point 1")) {
			Property uptrendColor = this.getProperties().getProperty("Uptrend Line Color");
			Color downtrendDown = (Color)this.getProperties().getProperty("Downtrend Line Color").getValue();
			Color downtrendUp = (Color)uptrendColor.getValue();
			
			SensitivePoint startPoint = this.getPoint("Point 1");
			startPoint.setY(this.toRatioY(((Double)property.getValue()).doubleValue(),startPoint.getYRatio()));
			
			LineShape lineShape = (LineShape)this.getPrimitive("Line 1-2");
			
			this.setLine(lineShape,startPoint.getX(),startPoint.getY(),lineShape.getEndX(),lineShape.getEndY(),downtrendDown,downtrendUp);
			
			this.updateLabel("Point 1","Text 1");
			
			this.invalidateBounds();
		} else if (name.equals("Point 2")) {
			Property uptrendColor = this.getProperties().getProperty("Uptrend Line Color");
			Color downtrendDown = (Color)this.getProperties().getProperty("Downtrend Line Color").getValue();
			Color downtrendUp = (Color)uptrendColor.getValue();
			
			SensitivePoint middlePoint = this.getPoint("Point 2");
			middlePoint.setY(this.toRatioY(((Double)property.getValue()).doubleValue(),middlePoint.getYRatio()));
			
			LineShape lineShape = (LineShape)this.getPrimitive("Line 1-2");
			
			this.setLine(lineShape,lineShape.getStartX(),lineShape.getStartY(),middlePoint.getX(),middlePoint.getY(),downtrendDown,downtrendUp);
			
			lineShape = (LineShape)this.getPrimitive("Line 2-3");
			
			this.setLine(lineShape,middlePoint.getX(),middlePoint.getY(),lineShape.getEndX(),lineShape.getEndY(),downtrendDown,downtrendUp);
			
			this.updateLabel("Point 2","Text 2");
			
			this.invalidateBounds();
		} else if (name.equals("Point 3")) {
			Property uptrendColor = this.getProperties().getProperty("Uptrend Line Color");
			Color downtrendDown = (Color)this.getProperties().getProperty("Downtrend Line Color").getValue();
			Color downtrendUp = (Color)uptrendColor.getValue();
			
			SensitivePoint endPoint = this.getPoint("Point 3");
			endPoint.setY(this.toRatioY(((Double)property.getValue()).doubleValue(),endPoint.getYRatio()));
			
			LineShape lineShape = (LineShape)this.getPrimitive("Line 2-3");
			
			this.setLine(lineShape,lineShape.getStartX(),lineShape.getStartY(),endPoint.getX(),endPoint.getY(),downtrendDown,downtrendUp);
			
			lineShape = (LineShape)this.getPrimitive("Line 3-4");
			
			this.setLine(lineShape,endPoint.getX(),endPoint.getY(),lineShape.getEndX(),lineShape.getEndY(),downtrendDown,downtrendUp);
			
			this.updateLabel("Point 3","Text 3");
			
			this.invalidateBounds();
		} else if (name.equals("Point 4")) {
			Property uptrendColor = this.getProperties().getProperty("Uptrend Line Color");
			Color downtrendDown = (Color)this.getProperties().getProperty("Downtrend Line Color").getValue();
			Color downtrendUp = (Color)uptrendColor.getValue();
			
			SensitivePoint endPoint = this.getPoint("Point 4");
			endPoint.setY(this.toRatioY(((Double)property.getValue()).doubleValue(),endPoint.getYRatio()));
			
			LineShape lineShape = (LineShape)this.getPrimitive("Line 3-4");
			
			this.setLine(lineShape,lineShape.getStartX(),lineShape.getStartY(),endPoint.getX(),endPoint.getY(),downtrendDown,downtrendUp);
			
			lineShape = (LineShape)this.getPrimitive("Line 4-5");
			
			this.setLine(lineShape,endPoint.getX(),endPoint.getY(),lineShape.getEndX(),lineShape.getEndY(),downtrendDown,downtrendUp);
			
			this.updateLabel("Point 4","Text 4");
			
			this.invalidateBounds();
		} else if (name.equals("Point 5")) {
			Property uptrendColor = this.getProperties().getProperty("Uptrend Line Color");
			Color downtrendDown = (Color)this.getProperties().getProperty("Downtrend Line Color").getValue();
			Color downtrendUp = (Color)uptrendColor.getValue();
			
			SensitivePoint endPoint = this.getPoint("Point 5");
			endPoint.setY(this.toRatioY(((Double)property.getValue()).doubleValue(),endPoint.getYRatio()));
			
			LineShape lineShape = (LineShape)this.getPrimitive("Line 4-5");
			
			this.setLine(lineShape,lineShape.getStartX(),lineShape.getStartY(),endPoint.getX(),endPoint.getY(),downtrendDown,downtrendUp);
			
			lineShape = (LineShape)this.getPrimitive("Line 5-6");
			
			this.setLine(lineShape,endPoint.getX(),endPoint.getY(),lineShape.getEndX(),lineShape.getEndY(),downtrendDown,downtrendUp);
			
			this.updateLabel("Point 5","Text 5");

			this.invalidateBounds();
		} else if (name.equals("Point 6")) {
			Property uptrendColor = this.getProperties().getProperty("Uptrend Line Color");
			Color downtrendDown = (Color)this.getProperties().getProperty("Downtrend Line Color").getValue();
			Color downtrendUp = (Color)uptrendColor.getValue();
			
			SensitivePoint endPoint = this.getPoint("Point 6");
			endPoint.setY(this.toRatioY(((Double)property.getValue()).doubleValue(),endPoint.getYRatio()));
			
			LineShape lineShape = (LineShape)this.getPrimitive("Line 5-6");
			
			this.setLine(lineShape,lineShape.getStartX(),lineShape.getStartY(),endPoint.getX(),endPoint.getY(),downtrendDown,downtrendUp);
			
			this.updateLabel("Point 6","Text 6");
			
			this.invalidateBounds();
		} else if (name.equals("Uptrend Line Color") || name.equals("Uptrend Line Style") || name.equals("Uptrend Line Weight")) {
			LineShape lineShape = (LineShape)this.getPrimitive("Line 1-2");

			if (this.isDowntrend(lineShape)) {
				lineShape.getProperties().setProperty(this.mapPropertyName(name),property);
			}
			
			lineShape = (LineShape)this.getPrimitive("Line 2-3");

			if (this.isDowntrend(lineShape)) {
				lineShape.getProperties().setProperty(this.mapPropertyName(name),property);
			}
			
			lineShape = (LineShape)this.getPrimitive("Line 3-4");

			if (this.isDowntrend(lineShape)) {
				lineShape.getProperties().setProperty(this.mapPropertyName(name),property);
			}

			lineShape = (LineShape)this.getPrimitive("Line 4-5");

			if (this.isDowntrend(lineShape)) {
				lineShape.getProperties().setProperty(this.mapPropertyName(name),property);
			}

			lineShape = (LineShape)this.getPrimitive("Line 5-6");
			
			if (this.isDowntrend(lineShape)) {
				lineShape.getProperties().setProperty(this.mapPropertyName(name),property);
			}
			
			this.invalidateBounds();
		} else if (name.equals("Downtrend Line Color") || name.equals("Downtrend Line Style") || name.equals("Downtrend Line Weight")) {
			LineShape lineShape = (LineShape)this.getPrimitive("Line 1-2");
			
			if (this.isUptrend(lineShape)) {
				lineShape.getProperties().setProperty(this.mapPropertyName(name),property);
			}

			lineShape = (LineShape)this.getPrimitive("Line 2-3");
			
			if (this.isUptrend(lineShape)) {
				lineShape.getProperties().setProperty(this.mapPropertyName(name),property);
			}

			lineShape = (LineShape)this.getPrimitive("Line 3-4");
			
			if (this.isUptrend(lineShape)) {
				lineShape.getProperties().setProperty(this.mapPropertyName(name),property);
			}

			lineShape = (LineShape)this.getPrimitive("Line 4-5");
			
			if (this.isUptrend(lineShape)) {
				lineShape.getProperties().setProperty(this.mapPropertyName(name),property);
			}

			lineShape = (LineShape)this.getPrimitive("Line 5-6");
			
			if (this.isUptrend(lineShape)) {
				lineShape.getProperties().setProperty(this.mapPropertyName(name),property);
			}
			
			this.invalidateBounds();
		} else {
			super.onPropertyChanged(property);
		}
	}

	@Override
	public void applyProperties(PropertyContainer propertyContainer) {
		// After the superclass applies the container, both trend colors are forced to red for
		// downtrend and green for uptrend, whatever the container or the white defaults held.
		super.applyProperties(propertyContainer);
		
		this.getProperties().getProperty("Downtrend Line Color").setValue(Color.RED);
		this.getProperties().getProperty("Uptrend Line Color").setValue(Color.GREEN);
	}
	
	/**
	 * Maps each study trend setting to the per-line name it replaces: "Uptrend Line Weight" and
	 * "Downtrend Line Weight" both give "Line Weight". Any other name comes back unchanged.
	 */
	private String mapPropertyName(String name) {
		if (name.equals("Uptrend Line Color") || name.equals("Downtrend Line Color")) {
			return "Line Color";
		}
		
		if (name.equals("Uptrend Line Weight") || name.equals("Downtrend Line Weight")) {
			return "Line Weight";
		}
		
		if (name.equals("Uptrend Line Style") || name.equals("Downtrend Line Style")) {
			return "Line Style";
		}
		
		return name;
	}

	@Override
	protected void applyColor(PropertyContainer propertyContainer,Color color) {
		// The color argument is taken as the chart background; the container is not used.
		this.updateTextColors(color);
	}
	
	protected void updateTextColors(Color chartBackground) {
		// Labels stay white when ColorUtil.isBright reports the background as bright and turn
		// black otherwise.
		Color color = Color.WHITE;

		if (!ColorUtil.isBright(chartBackground)) {
			color = Color.BLACK;
		}

		((TextLabel)this.getPrimitive("Text 1")).getProperties().getProperty("Text Color").setValue(color);
		((TextLabel)this.getPrimitive("Text 2")).getProperties().getProperty("Text Color").setValue(color);
		((TextLabel)this.getPrimitive("Text 3")).getProperties().getProperty("Text Color").setValue(color);
		((TextLabel)this.getPrimitive("Text 4")).getProperties().getProperty("Text Color").setValue(color);
		((TextLabel)this.getPrimitive("Text 5")).getProperties().getProperty("Text Color").setValue(color);
		((TextLabel)this.getPrimitive("Text 6")).getProperties().getProperty("Text Color").setValue(color);
	}
	
	/**
	 * Each label is updated on its own, so the order of these calls does not matter.
	 */
	private void updateAllLabels() {
		this.updateLabel("Point 1","Text 1");
		this.updateLabel("Point 2","Text 2");
		this.updateLabel("Point 3","Text 3");
		this.updateLabel("Point 4","Text 4");
		this.updateLabel("Point 5","Text 5");
		this.updateLabel("Point 6","Text 6");
	}
	
	private void updateLabel(String anchorName,String labelName) {
		SensitivePoint point = this.getPoint(anchorName);
		TextLabel textLabel = (TextLabel)this.getPrimitive(labelName);
		Coordinates coordinates = this.getScale();
		// The label shows the point's y formatted by the scale and sits at the same y. Its x is
		// the point's x moved to the axis by toAxisX, shifted by 5 and converted back with
		// toScaledValue, the conversion used for mouse pixels, so the label sits 5 pixels right of
		// the point whatever the zoom.
		textLabel.setText(coordinates.format(point.getY()));
		textLabel.setY(point.getY());
		double nX = this.toAxisX(point.getX(),point.getXRatio());
		textLabel.setX(coordinates.toScaledValue(this.getStickMode(),nX + 5));
	}

	@Override
	public void updatePointLayout() {
		// Points are copied into the segments first, because ensurePointIndex, updateAllLabels and
		// updateLineColors all read the state produced by that copy; updateLineColors in
		// particular classifies each slope from the segment coordinates.
		SensitivePoint startPoint = this.getPoint("Point 1");
		SensitivePoint middlePoint = this.getPoint("Point 2");
		SensitivePoint endPoint = this.getPoint("Point 3");
		SensitivePoint lastPoint = this.getPoint("Point 4");
		SensitivePoint shiftPoint = this.getPoint("Point 5");
		SensitivePoint finalPoint = this.getPoint("Point 6");
		
		LineShape lineShape = (LineShape)this.getPrimitive("Line 1-2");
		lineShape.setStartX(startPoint.getX());
		lineShape.setStartY(startPoint.getY());
		lineShape.setEndX(middlePoint.getX());
		lineShape.setEndY(middlePoint.getY());
		
		lineShape = (LineShape)this.getPrimitive("Line 2-3");
		lineShape.setStartX(middlePoint.getX());
		lineShape.setStartY(middlePoint.getY());
		lineShape.setEndX(endPoint.getX());
		lineShape.setEndY(endPoint.getY());

		lineShape = (LineShape)this.getPrimitive("Line 3-4");
		lineShape.setStartX(endPoint.getX());
		lineShape.setStartY(endPoint.getY());
		lineShape.setEndX(lastPoint.getX());
		lineShape.setEndY(lastPoint.getY());

		lineShape = (LineShape)this.getPrimitive("Line 4-5");
		lineShape.setStartX(lastPoint.getX());
		lineShape.setStartY(lastPoint.getY());
		lineShape.setEndX(shiftPoint.getX());
		lineShape.setEndY(shiftPoint.getY());

		lineShape = (LineShape)this.getPrimitive("Line 5-6");
		lineShape.setStartX(shiftPoint.getX());
		lineShape.setStartY(shiftPoint.getY());
		lineShape.setEndX(finalPoint.getX());
		lineShape.setEndY(finalPoint.getY());

		this.ensurePointIndex();

		this.updateAllLabels();

		this.updateLineColors();
	}
	
	private void updateLineColors() {
		// The study's two color property objects are stored in each segment under "Line Color".
		// For a segment from (1, 10) to (2, 8), isUptrend is true, so it receives "Downtrend Line
		// Color", which is red after applyProperties.
		Property uptrendColor = this.getProperties().getProperty("Uptrend Line Color");
		Property downtrendColor = this.getProperties().getProperty("Downtrend Line Color");
		
		LineShape lineShape = (LineShape)this.getPrimitive("Line 1-2");
		
		if (this.isDowntrend(lineShape)) {
			lineShape.getProperties().setProperty("Line Color",uptrendColor);
		} else {
			lineShape.getProperties().setProperty("Line Color",downtrendColor);
		}
		
		lineShape = (LineShape)this.getPrimitive("Line 2-3");
		
		if (this.isDowntrend(lineShape)) {
			lineShape.getProperties().setProperty("Line Color",uptrendColor);
		} else {
			lineShape.getProperties().setProperty("Line Color",downtrendColor);
		}
		
		lineShape = (LineShape)this.getPrimitive("Line 3-4");
		
		if (this.isDowntrend(lineShape)) {
			lineShape.getProperties().setProperty("Line Color",uptrendColor);
		} else {
			lineShape.getProperties().setProperty("Line Color",downtrendColor);
		}
		
		lineShape = (LineShape)this.getPrimitive("Line 4-5");
		
		if (this.isDowntrend(lineShape)) {
			lineShape.getProperties().setProperty("Line Color",uptrendColor);
		} else {
			lineShape.getProperties().setProperty("Line Color",downtrendColor);
		}
		
		lineShape = (LineShape)this.getPrimitive("Line 5-6");
		
		if (this.isDowntrend(lineShape)) {
			lineShape.getProperties().setProperty("Line Color",uptrendColor);
		} else {
			lineShape.getProperties().setProperty("Line Color",downtrendColor);
		}
	}

	@Override
	public void paint(Graphics graphics, InteractionMode paintMode, Color chartBackground) {
		// The first paint always refreshes the text colors because lastColor starts null, unless
		// the background passed is itself null.
		if (this.lastColor != chartBackground) {
			this.updateTextColors(chartBackground);
			
			this.lastColor = chartBackground;
		}
		
		super.paint(graphics, paintMode, chartBackground);
	}

	@Override
	public boolean isInteractive() {
		// Returns false in every case.
		return false;
	}

	/**
	 * resetHover, dragTo, render, refreshLayout and setSelected have empty bodies here, so calling
	 * them leaves the study unchanged.
	 */
	@Override
	public void resetHover() {
	}

	@Override
	public void dragTo(int anchorIndex, double x, double y) {
	}

	@Override
	public void render(TooltipSettings tooltip, CharMapper dataModel) {
	}

	@Override
	public void refreshLayout() {
	}

	@Override
	public void setSelected(boolean selected) {
	}

	@Override
	public void onPointAdded(HandledPoint point) {
		// The segments are rebuilt from the points, and bounds are invalidated so the next
		// updateBounds moves the labels.
		this.updatePointLayout();
		
		this.invalidateBounds();
	}

	/**
	 * Removing a point leaves the segments, labels and pointIndex as they are.
	 */
	@Override
	public void onPointRemoved(HandledPoint point) {
	}

}
