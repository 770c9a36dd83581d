/*
 * Lets the user place a rectangle on a chart by two corner points and keeps four line shapes in
 * step with those corners. While the mode is 2, mouse events do three things: place the first
 * corner, let the second corner follow the pointer, and fix that corner on a later press or on a
 * release away from the first. After that the mode becomes 1 and events go to the base class.
 * updatePointLayout derives all four edges from the corners, and updatePrimitiveLayout reads the
 * corners back from the top and bottom edges. Line color, weight and style are shared by all four
 * edges through onPropertyChanged.
 */
package CVS.chart.gann;

import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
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
import java.util.Vector;

public class RectangleTool extends AbstractPrimitive {
	/**
	 * This class only ever sets these flags from false to true. The move handlers update the
	 * second corner only while the first is placed and the second is not.
	 */
	private boolean firstPlaced, secondPlaced;
	public RectangleTool(String name, ChartContainer container) {
		super(name, container);
	}
	@Override
	protected void createPrimitives() {
		// Every layout method and onPropertyChanged look the edges up by these exact names, so
		// renaming one here means renaming it everywhere.
		addPrimitive(new LineShape(this, "Top Line", getStickMode(), getValueMode()));
		addPrimitive(new LineShape(this, "Bottom Line", getStickMode(), getValueMode()));
		addPrimitive(new LineShape(this, "Left Line", getStickMode(), getValueMode()));
		addPrimitive(new LineShape(this, "Right Line", getStickMode(), getValueMode()));
	}
	@Override
	protected void createPoints() {
		// Corners hold chart units rather than pixels: a scaled value for x and a percent for y,
		// as converted in the mouse handlers.
		addPoint(new SensitivePoint(this, "First Point", getStickMode(), getValueMode()));
		addPoint(new SensitivePoint(this, "Second Point", getStickMode(), getValueMode()));
	}
	@Override
	public boolean handleMouseDragStart(int i_0, int i_1) {
		// mode 2: the rectangle is still being drawn by the user
		if(getMode() != 2)
			return super.handleMouseDragStart(i_0, i_1);
		String xType = getStickMode();
		String yType = getValueMode();
		Coordinates coords = getScale();
		double x = coords.toScaledValue(xType, i_0);
		double y = coords.toPercent(yType, i_1);
		// On the first press both corners go to the same spot, so the rectangle starts with zero
		// size. The bounds are set from the raw pixel position.
		if(!firstPlaced) {
			SensitivePoint top = getPoint("First Point");
			SensitivePoint bottom = getPoint("Second Point");
			top.setX(x);
			top.setY(y);
			bottom.setX(x);
			bottom.setY(y);
			setBoundsFromCorners(i_0, i_1, i_0, i_1);
			setCursorType(Cursor.CROSSHAIR_CURSOR);
			firstPlaced = true;
		} else if(!secondPlaced) {
			SensitivePoint bottom = getPoint("Second Point");
			bottom.setX(x);
			bottom.setY(y);
			updatePointLayout();
			invalidateBounds();
			// Leaving mode 2 sends later mouse events to the base class instead of these drawing
			// branches.
			setMode((byte) 1);
			setCursorType(Cursor.DEFAULT_CURSOR);
			secondPlaced = true;
		}
		return true;
	}
	@Override
	public boolean handleMouseDragEnd(int i_0, int i_1) {
		if(getMode() != 2)
			return super.handleMouseDragEnd(i_0, i_1);
		String xType = getStickMode();
		String yType = getValueMode();
		Coordinates coords = getScale();
		double x = coords.toScaledValue(xType, i_0);
		double y = coords.toPercent(yType, i_1);
		// The test compares chart units, not pixels. With the first corner at x 10, y 40, a
		// release at 13, 43 differs by 3 and 3, both under 5, so nothing is placed and drawing
		// continues.
		SensitivePoint first = getPoint("First Point");
		// a release right next to the first point does not finish the rectangle
		if(Math.abs(first.getX() - x) < 5 && Math.abs(first.getY() - y) < 5)
			return true;
		if(!secondPlaced) {
			SensitivePoint bottom = getPoint("Second Point");
			bottom.setX(x);
			bottom.setY(y);
			updatePointLayout();
			invalidateBounds();
			setMode((byte) 1);
			setCursorType(Cursor.DEFAULT_CURSOR);
			secondPlaced = true;
		}
		return true;
	}
	@Override
	public boolean handleMouseDragMove(int i_0, int i_1) {
		if(getMode() != 2)
			return super.handleMouseDragMove(i_0, i_1);
		// While the user drags after the first press, the second corner follows the pointer and
		// the edges are rebuilt from both corners.
		if(firstPlaced && !secondPlaced) {
			String xType = getStickMode();
			String yType = getValueMode();
			Coordinates coords = getScale();
			double x = coords.toScaledValue(xType, i_0);
			double y = coords.toPercent(yType, i_1);
			SensitivePoint bottom = getPoint("Second Point");
			bottom.setX(x);
			bottom.setY(y);
			updatePointLayout();
			invalidateBounds();
		}
		return true;
	}
	@Override
	public boolean handleMouseMoved(int i_0, int i_1) {
		if(getMode() != 2)
			return super.handleMouseMoved(i_0, i_1);
		// The same tracking runs on plain moves, so the rectangle follows the pointer between the
		// two presses as well.
		if(firstPlaced && !secondPlaced) {
			String xType = getStickMode();
			String yType = getValueMode();
			Coordinates coords = getScale();
			double x = coords.toScaledValue(xType, i_0);
			double y = coords.toPercent(yType, i_1);
			SensitivePoint bottom = getPoint("Second Point");
			bottom.setX(x);
			bottom.setY(y);
			updatePointLayout();
			invalidateBounds();
		}
		return true;
	}
	@Override
	public PrimitivePropertiesDialog createEditor() {
		return new PrimitivePropertiesDialog(Messages.getMessage("Charts", "Rectangle Properties"), getProperties());
	}
	@Override
	protected void beginPointDrag(SensitivePoint p, int i_0, int i_1) {
		String xType = getStickMode();
		String yType = getValueMode();
		Coordinates coords = getScale();
		double x = coords.toScaledValue(xType, i_0);
		double y = coords.toPercent(yType, i_1);
		LineShape top = (LineShape)getPrimitive("Top Line");
		LineShape bottom = (LineShape)getPrimitive("Bottom Line");
		LineShape left = (LineShape)getPrimitive("Left Line");
		LineShape right = (LineShape)getPrimitive("Right Line");
		SensitivePoint first = getPoint("First Point");
		SensitivePoint second = getPoint("Second Point");
		// This is the new y minus the dragged point's old y, taken before either corner is
		// overwritten. For the second corner, the bottom edge's start y is shifted by that amount.
		double dx = y - p.getY();
		// When the second corner is dragged, the top edge keeps its start and the bottom edge
		// keeps its start x at the first corner. The left and right edges are then rebuilt from
		// the top and bottom ends.
		if(p.getIdStr().equals("Second Point")) {
			second.setX(x);
			second.setY(y);
			top.setEndX(x);
			top.setEndY(first.getY());
			bottom.setStartX(first.getX());
			bottom.setStartY(bottom.getStartY() + dx);
			bottom.setEndX(x);
			bottom.setEndY(y);
			left.setStartX(top.getStartX());
			left.setStartY(top.getStartY());
			left.setEndX(bottom.getStartX());
			left.setEndY(bottom.getStartY());
			right.setStartX(top.getEndX());
			right.setStartY(top.getEndY());
			right.setEndX(bottom.getEndX());
			right.setEndY(bottom.getEndY());
		}
		// When the first corner is dragged, the top edge runs horizontally at the new y, and the
		// bottom edge's start moves to the new x at the second corner's y.
		if(p.getIdStr().equals("First Point")) {
			first.setX(x);
			first.setY(y);
			bottom.setStartX(x);
			bottom.setStartY(second.getY());
			top.setStartX(x);
			top.setStartY(y);
			top.setEndX(second.getX());
			top.setEndY(y);
			left.setStartX(first.getX());
			left.setStartY(first.getY());
			left.setEndX(bottom.getStartX());
			left.setEndY(bottom.getStartY());
			right.setStartX(top.getEndX());
			right.setStartY(top.getEndY());
			right.setEndX(bottom.getEndX());
			right.setEndY(bottom.getEndY());
		}
		// This reads the corners back from the edges, so the stored points match whatever the edge
		// updates above produced.
		updatePrimitiveLayout();
	}
	@Override
	public void updatePrimitiveLayout() {
		// The first corner is taken from the top edge's start and the second from the bottom
		// edge's end, the same places updatePointLayout writes them.
		LineShape top = (LineShape)getPrimitive("Top Line");
		LineShape bottom = (LineShape)getPrimitive("Bottom Line");
		SensitivePoint t0 = getPoint("First Point");
		SensitivePoint t1 = getPoint("Second Point");
		t0.setX(top.getStartX());
		t0.setY(top.getStartY());
		t1.setX(bottom.getEndX());
		t1.setY(bottom.getEndY());
	}
	@Override
	protected void visitProperties(PropertyVisitor visitor) {
		super.visitProperties(visitor);
		PropertyFactory factory = PropertyFactory.getInstance();
		// Each property gets the shared property handler as its change listener before it is
		// visited.
		Property colorProperty = factory.colorProperty("Line Color", Color.WHITE);
		colorProperty.addChangeListener(getPropertyHandler());
		visitor.visit(colorProperty);
		Property widthProperty = factory.intProperty("Line Weight", 1, 1, 5);
		widthProperty.addChangeListener(getPropertyHandler());
		visitor.visit(widthProperty);
		Vector styles = new Vector(2);
		styles.addElement(Messages.getMessage("Charts", "Continuous"));
		styles.addElement(Messages.getMessage("Charts", "Interrupted"));
		// The choices are localized messages, while the default is the untranslated "Continuous".
		Property styleProperty = factory.stringProperty("Line Style", "Continuous", styles.elements());
		styleProperty.addChangeListener(getPropertyHandler());
		visitor.visit(styleProperty);
	}
	@Override
	protected void onPropertyChanged(Property prop) {
		String name = prop.getName();
		// A change to any of the three line properties is copied into the property container of
		// each of the four edges, so all edges share one appearance.
		if(name.equals("Line Color") || name.equals("Line Weight") || name.equals("Line Style")) {
			((LineShape)getPrimitive("Top Line")).getProperties().setProperty(normalizePropertyName(name), prop);
			((LineShape)getPrimitive("Bottom Line")).getProperties().setProperty(normalizePropertyName(name), prop);
			((LineShape)getPrimitive("Right Line")).getProperties().setProperty(normalizePropertyName(name), prop);
			((LineShape)getPrimitive("Left Line")).getProperties().setProperty(normalizePropertyName(name), prop);
		} else {
			super.onPropertyChanged(prop);
		}
	}
	/**
	 * Each branch returns the name it was given, so the edges receive the same key as the changed
	 * property.
	 */
	private String normalizePropertyName(String name) {
		if(name.equals("Line Color"))
			return "Line Color";
		if(name.equals("Line Weight"))
			return "Line Weight";
		if(name.equals("Line Style"))
			return "Line Style";
		return name;
	}
	@Override
	protected void applyColor(PropertyContainer pc, Color color) {
		// If ColorUtil.isDark reports the given color as dark, the lines stay white; otherwise
		// they use a darker blue.
		Color line = Color.WHITE;
		if(!ColorUtil.isDark(color))
			line = ColorUtil.darker(Color.BLUE);
		pc.getProperty("Line Color").setValue(line);
	}
	@Override
	public void updatePointLayout() {
		SensitivePoint top = getPoint("First Point");
		SensitivePoint bottom = getPoint("Second Point");
		LineShape ntop = (LineShape)getPrimitive("Top Line");
		LineShape nbottom = (LineShape)getPrimitive("Bottom Line");
		LineShape left = (LineShape)getPrimitive("Left Line");
		LineShape right = (LineShape)getPrimitive("Right Line");
		// Example: with the first corner at (2, 80) and the second at (6, 20), top runs
		// (2,80)-(6,80), bottom (2,20)-(6,20), left (2,80)-(2,20) and right (6,80)-(6,20).
		ntop.setStartX(top.getX());
		ntop.setStartY(top.getY());
		ntop.setEndX(bottom.getX());
		ntop.setEndY(top.getY());
		nbottom.setStartX(top.getX());
		nbottom.setStartY(bottom.getY());
		nbottom.setEndX(bottom.getX());
		nbottom.setEndY(bottom.getY());
		left.setStartX(top.getX());
		left.setStartY(top.getY());
		left.setEndX(top.getX());
		left.setEndY(bottom.getY());
		right.setStartX(bottom.getX());
		right.setStartY(top.getY());
		right.setEndX(bottom.getX());
		right.setEndY(bottom.getY());
	}
	@Override
	public boolean isInteractive() {
		return false;
	}
}
