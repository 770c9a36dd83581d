/*
 * Draws an ellipse from a start corner and a stop corner, keeping one Ellipse primitive and two
 * sensitive points in sync. In mode 2 the first press anchors both corners. Later moves and drags
 * stretch the stop corner until a far enough release, or a second press, fixes it and switches to
 * mode 1. Outside mode 2, the mouse handlers defer to the parent. The ellipse's own properties are
 * copied out for editing, and edits are written back into the ellipse by name.
 */
package CVS.chart.gann;

import CVS.chart.drawing.Ellipse;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.util.Enumeration;

public class EllipseTool extends AbstractPrimitive {
	/**
	 * These two flags record placement progress in mode 2. Nothing in this class sets them back to
	 * false.
	 */
	private boolean startPlaced = false;
	private boolean endPlaced = false;

	public EllipseTool(String name, ChartContainer currentChart) {
		super(name, currentChart);
	}

	@Override
	protected void createPrimitives() {
		addPrimitive(new Ellipse(this, "Ellipse", getStickMode(), getValueMode()));
	}

	@Override
	protected void createPoints() {
		addPoint(new SensitivePoint(this, "Ellipse Start Point", getStickMode(), getValueMode()));
		addPoint(new SensitivePoint(this, "Ellipse Stop Point", getStickMode(), getValueMode()));
	}

	@Override
	public boolean handleMouseDragStart(int x, int y) {
		if (getMode() != 2) {
			return super.handleMouseDragStart(x, y);
		}

		Coordinates scale = getScale();
		String stickMode = getStickMode();
		String valueMode = getValueMode();

		// Screen x is converted through the stick mode and screen y into a percent through the
		// value mode; every handler here uses the same conversion.
		double realX = scale.toScaledValue(stickMode, x);
		double realY = scale.toPercent(valueMode, y);

		if (!startPlaced) {
			Ellipse ellipseShape = (Ellipse) getPrimitive("Ellipse");
			// All four coordinates are set to the press point, so the ellipse starts with zero
			// size.
			ellipseShape.setStartX(realX);
			ellipseShape.setStartY(realY);
			ellipseShape.setEndX(realX);
			ellipseShape.setEndY(realY);

			SensitivePoint startPt = getPoint("Ellipse Start Point");
			startPt.setX(realX);
			startPt.setY(realY);

			SensitivePoint endPt = getPoint("Ellipse Stop Point");
			endPt.setX(realX);
			endPt.setY(realY);

			// The bounds start as the single pressed pixel.
			setBoundsFromCorners(x, y, x, y);
			setCursorType(Cursor.CROSSHAIR_CURSOR);

			startPlaced = true;
		} else if (!endPlaced) {
			Ellipse ellipse = (Ellipse) getPrimitive("Ellipse");
			ellipse.setEndX(realX);
			ellipse.setEndY(realY);

			SensitivePoint ep = getPoint("Ellipse Stop Point");
			ep.setX(realX);
			ep.setY(realY);

			invalidateBounds();

			setMode((byte) 1);
			setCursorType(Cursor.DEFAULT_CURSOR);
			endPlaced = true;
		}
		return true;
	}

	@Override
	public boolean handleMouseDragEnd(int x, int y) {
		if (getMode() != 2) {
			return super.handleMouseDragEnd(x, y);
		}

		String stickMode = getStickMode();
		String valueMode = getValueMode();
		Coordinates scale = getScale();

		double realX = scale.toScaledValue(stickMode, x);
		double realY = scale.toPercent(valueMode, y);

		SensitivePoint startPt = getPoint("Ellipse Start Point");
		SensitivePoint endPt = getPoint("Ellipse Stop Point");

		// The limit of 5 is compared in chart units, not pixels. Example: a start at (100, 40) and
		// a release at (103, 42) differ by 3 and 2, so the release is ignored and the ellipse
		// stays open.
		if (Math.abs(startPt.getX() - realX) < 5 && Math.abs(startPt.getY() - realY) < 5) {
			return true;
		}

		if (!endPlaced) {
			Ellipse ellipseShape = (Ellipse) getPrimitive("Ellipse");
			ellipseShape.setEndX(realX);
			ellipseShape.setEndY(realY);

			endPt.setX(realX);
			endPt.setY(realY);

			invalidateBounds();

			setMode((byte) 1);
			setCursorType(Cursor.DEFAULT_CURSOR);
			endPlaced = true;
		}
		return true;
	}

	@Override
	public boolean handleMouseDragMove(int x, int y) {
		if (getMode() != 2) {
			return super.handleMouseDragMove(x, y);
		}

		// Dragging stretches the shape only between the first press and the fixing of the stop
		// corner; otherwise the event is still consumed.
		if (startPlaced && !endPlaced) {
			String stickMode = getStickMode();
			String valueMode = getValueMode();
			Coordinates scale = getScale();

			double realX = scale.toScaledValue(stickMode, x);
			double realY = scale.toPercent(valueMode, y);

			Ellipse ellipse = (Ellipse) getPrimitive("Ellipse");
			ellipse.setEndX(realX);
			ellipse.setEndY(realY);

			SensitivePoint endPt = getPoint("Ellipse Stop Point");
			endPt.setX(realX);
			endPt.setY(realY);

			invalidateBounds();
		}
		return true;
	}

	@Override
	public boolean handleMouseMoved(int x, int y) {
		if (getMode() != 2) {
			return super.handleMouseMoved(x, y);
		}

		// This is the same stretching as during a drag, so the stop corner follows the cursor
		// without a button held.
		if (startPlaced && !endPlaced) {
			String stickMode = getStickMode();
			String valueMode = getValueMode();
			Coordinates scale = getScale();

			double realX = scale.toScaledValue(stickMode, x);
			double realY = scale.toPercent(valueMode, y);

			Ellipse ellipse = (Ellipse) getPrimitive("Ellipse");
			ellipse.setEndX(realX);
			ellipse.setEndY(realY);

			SensitivePoint endPt = getPoint("Ellipse Stop Point");
			endPt.setX(realX);
			endPt.setY(realY);

			invalidateBounds();
		}
		return true;
	}

	@Override
	protected void beginPointDrag(SensitivePoint point, int x, int y) {
		String sm = getStickMode();
		String vm = getValueMode();
		Coordinates scale = getScale();

		// The grabbed point jumps straight to the press position, and updatePointLayout then
		// copies both points into the ellipse.
		double ax = scale.toScaledValue(sm, x);
		double ay = scale.toPercent(vm, y);

		point.setX(ax);
		point.setY(ay);

		updatePointLayout();
	}

	@Override
	public PrimitivePropertiesDialog createEditor() {
		return new PrimitivePropertiesDialog(
				Messages.getMessage("Charts", "Ellipse Properties"),
				getProperties());
	}

	@Override
	public void updatePointLayout() {
		// Here the points lead and the ellipse follows; updatePrimitiveLayout below copies the
		// other way.
		SensitivePoint startPt = getPoint("Ellipse Start Point");
		SensitivePoint endPt = getPoint("Ellipse Stop Point");

		Ellipse ellipse = (Ellipse) getPrimitive("Ellipse");
		ellipse.setStartX(startPt.getX());
		ellipse.setStartY(startPt.getY());
		ellipse.setEndX(endPt.getX());
		ellipse.setEndY(endPt.getY());
	}

	@Override
	public void updatePrimitiveLayout() {
		Ellipse ellipse = (Ellipse) getPrimitive("Ellipse");

		SensitivePoint startPt = getPoint("Ellipse Start Point");
		startPt.setX(ellipse.getStartX());
		startPt.setY(ellipse.getStartY());

		SensitivePoint endPt = getPoint("Ellipse Stop Point");
		endPt.setX(ellipse.getEndX());
		endPt.setY(ellipse.getEndY());
	}

	@Override
	protected void applyColor(PropertyContainer propertyContainer, Color color) {
		// White is chosen when ColorUtil.isBright reports the passed colour as bright; otherwise
		// an adjusted blue is used.
		Color primitiveColor = Color.WHITE;
		if (!ColorUtil.isBright(color)) {
			primitiveColor = ColorUtil.chooseAdjustedColor(Color.BLUE);
		}
		propertyContainer.getProperty("Ellipse Color").setValue(primitiveColor);
	}

	@Override
	protected void visitProperties(PropertyVisitor visitor) {
		super.visitProperties(visitor);

		PropertyListener listener = getPropertyHandler();
		PropertyFactory factory = PropertyFactory.getInstance();

		PropertyContainer propertyContainer = getPrimitive("Ellipse").getProperties();
		Enumeration iterator = propertyContainer.propertyNames();

		while (iterator.hasMoreElements()) {
			String name = (String) iterator.nextElement();
			Property property = propertyContainer.getProperty(name);

			// Each ellipse property is copied and given the listener, so the editor works on the
			// copies while the ellipse keeps its own set.
			property = factory.copyProperty(property);
			property.addChangeListener(listener);

			visitor.visit(property);
		}
	}

	@Override
	protected void onPropertyChanged(Property property) {
		PropertyContainer propertyContainer = getPrimitive("Ellipse").getProperties();

		// A name the ellipse knows is written into the ellipse's container. Any other name goes to
		// the parent.
		if (propertyContainer.getProperty(property.getName()) != null) {
			propertyContainer.setProperty(property.getName(), property);
		} else {
			super.onPropertyChanged(property);
		}
	}

	@Override
	public boolean isInteractive() {
		return false;
	}
}
