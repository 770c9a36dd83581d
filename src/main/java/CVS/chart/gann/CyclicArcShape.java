/*
 * Builds a chart tool that draws a row of half-circle arcs between two price levels, with optional
 * horizontal bound lines and two price labels. Drawing runs in mode 2: clicks and pointer moves
 * place a start and a stop point. When the shape is finished, four compass points are derived from
 * them, the start and stop points are removed, and the mode becomes 1. From then on, dragging the
 * compass points is constrained and each drag recentres the others. Every layout pass recomputes
 * how many arcs fit the width, adds or removes arc primitives, trims the last arc, and moves the
 * bound lines and labels. The out and in price properties mirror the point heights both ways, and
 * the updatingPrices flag keeps the two directions from feeding back into each other.
 */
package CVS.chart.gann;

import CVS.chart.CharMapper;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.chart.drawing.ArcShape;
import CVS.chart.drawing.ChartElement;
import CVS.chart.drawing.HandledPoint;
import CVS.chart.drawing.LineShape;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.drawing.TextLabel;
import CVS.chart.settings.ChartComponentsPanel;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.order.tooltip.TooltipSettings;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.util.Iterator;
import java.util.Vector;

public class CyclicArcShape extends MultiPointTool {
	/**
	 * Point ids. The code compares getIdStr() results against these constants with ==, so each
	 * point must carry these exact String instances.
	 */
	private static final String NORTH_POINT = "North Point";
	private static final String SOUTH_POINT = "South Point";
	private static final String WEST_POINT = "West Point";
	private static final String EAST_POINT = "East Point";
	private static final String START_POINT = "Start Point";
	private static final String STOP_POINT = "Stop Point";

	/**
	 * Primitive ids. The first arc uses CYCLIC_ARC, and addArcs names any extra arcs "Cyclic Arc_"
	 * plus their list index.
	 */
	private static final String CYCLIC_ARC = "Cyclic Arc";
	private static final String NORTH_BOUND_LINE = "North Bound Line";
	private static final String SOUTH_BOUND_LINE = "South Bound Line";
	private static final String IN_TEXT = "In Text";
	private static final String OUT_TEXT = "Out Text";

	/**
	 * Drag-direction tokens. They are passed only between methods of this class and are compared
	 * with ==.
	 */
	private static final String DIRECTION_UP = "Direction Up";
	private static final String DIRECTION_DOWN = "Direction Down";
	private static final String DIRECTION_LEFT = "Direction Left";
	private static final String DIRECTION_RIGHT = "Direction Right";

	private static final String PROPERTY_OUT_PRICE = "Out Price";
	private static final String PROPERTY_IN_PRICE = "In Price";
	private static final String PROPERTY_ARC_LINE_COLOR = "Arc Line Color";
	private static final String PROPERTY_ARC_LINE_STYLE = "Arc Line Style";
	private static final String PROPERTY_ARC_LINE_WEIGHT = "Arc Line Weight";
	private static final String PROPERTY_LINE_COLOR = "Line Color";
	private static final String PROPERTY_LINE_STYLE = "Line Style";
	private static final String PROPERTY_LINE_WEIGHT = "Line Weight";
	/**
	 * Property names on each arc primitive. toArcKey returns these same strings for the tool-level
	 * arc line properties.
	 */
	private static final String PROPERTY_ARC_COLOR = "Arc Color";
	private static final String PROPERTY_ARC_STYLE = "Arc Style";
	private static final String PROPERTY_ARC_WEIGHT = "Arc Weight";
	private static final String PROPERTY_BOUND_LINE_VISIBILITY = "Bound Line VIsibility";

	private static final String CATEGORY_CYCLIC_ARC_PROPERTIES = "Charts";
	private static final String TITLE_CYCLIC_ARC_PROPERTIES = "Cyclic Arc Properties";

	private static final String PRIMITIVE_CYCLIC_ARC = CYCLIC_ARC;
	private static final String PRIMITIVE_NORTH_BOUND_LINE = NORTH_BOUND_LINE;
	private static final String PRIMITIVE_SOUTH_BOUND_LINE = SOUTH_BOUND_LINE;
	private static final String PRIMITIVE_OUT_TEXT = OUT_TEXT;
	private static final String PRIMITIVE_IN_TEXT = IN_TEXT;

	/**
	 * Every ArcShape primitive of the tool, in left-to-right layout order. The first entry is
	 * created in createPrimitives, and removeArcs never removes it, so the list always has at
	 * least one arc.
	 */
	private ObjectList arcs;
	/**
	 * Set only while syncPricesFromPoints writes the price properties. onPropertyChanged skips its
	 * price branches while the flag is set, so those writes never move the points back.
	 */
	private boolean updatingPrices;
	/**
	 * Drawing-gesture state for mode 2. Both flags start false, are only ever set to true, and are
	 * never reset, so the gesture runs once per instance.
	 */
	private boolean startPlaced;
	private boolean finished;

	public CyclicArcShape(String id, ChartContainer container) {
		super(id, container);
	}

	@Override
	protected PrimitivePropertiesDialog createEditor() {
		// The editor is a components panel titled with the localized title and bound to this
		// tool's property container.
		return new ChartComponentsPanel(Messages.getMessage(CATEGORY_CYCLIC_ARC_PROPERTIES,
				TITLE_CYCLIC_ARC_PROPERTIES),
				getProperties());
	}

	@Override
	protected void visitProperties(PropertyVisitor visitor) {
		// The visitor receives the arc line color, weight and style first, then out price, in
		// price and bound-line visibility (false by default). Each property gets the shared
		// property handler as its listener.
		super.visitProperties(visitor);
		addLineProperties(visitor, PROPERTY_ARC_LINE_COLOR, PROPERTY_ARC_LINE_WEIGHT,
				PROPERTY_ARC_LINE_STYLE);
		PropertyListener listener = getPropertyHandler();
		PropertyFactory factory = PropertyFactory.getInstance();

		// The price properties take their unit and unit size from the current scale and start at
		// 0.0. A later layout pass overwrites them from the points.
		Property outPrice = factory.priceProperty(PROPERTY_OUT_PRICE,
				getScale().getUnit(),
				getScale().getUnitSize(), 0.0D);
		outPrice.addChangeListener(listener);
		visitor.visit(outPrice);

		Property inPrice = factory.priceProperty(PROPERTY_IN_PRICE,
				getScale().getUnit(),
				getScale().getUnitSize(), 0.0D);
		inPrice.addChangeListener(listener);
		visitor.visit(inPrice);

		Property boundLineVisibility = factory.boolProperty(PROPERTY_BOUND_LINE_VISIBILITY,
				false);
		boundLineVisibility.addChangeListener(listener);
		visitor.visit(boundLineVisibility);
	}

	private void addLineProperties(PropertyVisitor visitor, String colorId, String weightId,
			String styleId) {
		PropertyListener listener = getPropertyHandler();
		PropertyFactory factory = PropertyFactory.getInstance();

		Property colorProperty = factory.colorProperty(colorId, Color.WHITE);
		colorProperty.addChangeListener(listener);
		visitor.visit(colorProperty);

		Property weightProperty = factory.intProperty(weightId, 1, 1, 5);
		weightProperty.addChangeListener(listener);
		visitor.visit(weightProperty);

		// The choices are localized, but the default value is the plain string "Continuous".
		Vector values = new Vector(2);
		values.addElement(Messages.getMessage("Charts", "Continuous"));
		values.addElement(Messages.getMessage("Charts", "Interrupted"));

		Property styleProperty = factory.stringProperty(styleId, "Continuous",
				values.elements());
		styleProperty.addChangeListener(listener);
		visitor.visit(styleProperty);
	}

	private void applyTextProperty(Property property, String primitiveId, String colorId,
			String weightId, String styleId) {
		// Maps one arc line property onto a text label. Color goes to the label's "Text Color",
		// and weight becomes bold. Any other name, including the style id, leaves the label
		// unchanged.
		String name = property.getName();

		if (name.equals(colorId)) {
			((TextLabel) getPrimitive(primitiveId)).getProperties().getProperty("Text Color")
					.setValue(property.getValue());

		} else if (name.equals(weightId)) {
			boolean bold = false;
			// Weight 1 gives plain text, and any weight of 2 or more gives bold.
			if (((Integer) property.getValue()).intValue() > 1) {
				bold = true;
			}
			((TextLabel) getPrimitive(primitiveId)).setBold(bold);
		}
	}

	private String toLineKey(String arcKey) {
		// Translates the tool's arc line property names into the names the bound lines use. Any
		// other name is returned unchanged.
		if (arcKey.equals(PROPERTY_ARC_LINE_COLOR)) {
			return PROPERTY_LINE_COLOR;
		}
		if (arcKey.equals(PROPERTY_ARC_LINE_WEIGHT)) {
			return PROPERTY_LINE_WEIGHT;
		}
		if (arcKey.equals(PROPERTY_ARC_LINE_STYLE)) {
			return PROPERTY_LINE_STYLE;
		}
		return arcKey;
	}

	@Override
	protected void applyColor(PropertyContainer container, Color color) {
		// The default line color is white, unless white is too similar to the given color, in
		// which case a contrasting color is chosen instead.
		Color lineColor = Color.WHITE;
		if (ColorUtil.isTooSimilar(lineColor, color)) {
			lineColor = ColorUtil.findContrastColor(color, lineColor, false);
		}
		container.getProperty(PROPERTY_ARC_LINE_COLOR).setValue(lineColor);
	}

	@Override
	protected void onPropertyChanged(Property property) {
		if (property == null) {
			return;
		}
		String name = property.getName();

		// A user edit of the out price moves its point. The non-short-circuit & still evaluates
		// both operands, but the branch runs only when the flag is clear and the name matches.
		if ((!this.updatingPrices) & (name.equals(PROPERTY_OUT_PRICE))) {
			// In mode 2 the out price drives the start point, otherwise the north point.
			// syncPricesFromPoints uses the same pairing, as the in branch below does with stop
			// and south.
			SensitivePoint point = getMode() == 2 ? getPoint(START_POINT)
					: getPoint(NORTH_POINT);
			double price = ((Double) getProperties().getProperty(PROPERTY_OUT_PRICE).getValue())
					.doubleValue();
			// The edited price passes through toRatioY with the point's own y ratio before being
			// stored as y. Then the arcs and labels are rebuilt and the bounds invalidated.
			point.setY(toRatioY(price, point.getYRatio()));
			updatePointLayout();
			invalidateBounds();

		} else if ((!this.updatingPrices) & (name.equals(PROPERTY_IN_PRICE))) {
			SensitivePoint point = getMode() == 2 ? getPoint(STOP_POINT)
					: getPoint(SOUTH_POINT);
			double price = ((Double) getProperties().getProperty(PROPERTY_IN_PRICE).getValue())
					.doubleValue();
			point.setY(toRatioY(price, point.getYRatio()));
			updatePointLayout();
			invalidateBounds();
		}

		// An arc line property fans out to every arc under its arc key, to both bound lines under
		// its line key, and to both text labels. These names are not passed on to super.
		if ((name.equals(PROPERTY_ARC_LINE_COLOR)) || (name.equals(PROPERTY_ARC_LINE_STYLE))
				|| (name.equals(PROPERTY_ARC_LINE_WEIGHT))) {
			propagateArcProperty(name, property.getValue());

			((LineShape) getPrimitive(NORTH_BOUND_LINE)).getProperties().setProperty(
					toLineKey(name), property);

			((LineShape) getPrimitive(SOUTH_BOUND_LINE)).getProperties().setProperty(
					toLineKey(name), property);

			applyTextProperty(property, OUT_TEXT, PROPERTY_ARC_LINE_COLOR,
					PROPERTY_ARC_LINE_WEIGHT, PROPERTY_ARC_LINE_STYLE);

			applyTextProperty(property, IN_TEXT, PROPERTY_ARC_LINE_COLOR,
					PROPERTY_ARC_LINE_WEIGHT, PROPERTY_ARC_LINE_STYLE);
		} else if (name.equals(PROPERTY_BOUND_LINE_VISIBILITY)) {
			// Visibility is read back from the property container rather than from the event, and
			// the change applies to both bound lines at once.
			setBoundLinesVisible(((Boolean) getProperties()
					.getProperty(PROPERTY_BOUND_LINE_VISIBILITY).getValue()).booleanValue());
		} else {
			super.onPropertyChanged(property);
		}
	}

	@Override
	public void applyProperties(PropertyContainer container) {
		// The current out and in prices are saved before super.applyProperties and restored after
		// it, so applying another container never changes this tool's prices.
		Object outPrice = getProperties().getProperty(PROPERTY_OUT_PRICE).getValue();
		Object inPrice = getProperties().getProperty(PROPERTY_IN_PRICE).getValue();

		super.applyProperties(container);

		getProperties().getProperty(PROPERTY_OUT_PRICE).setValue(outPrice);
		getProperties().getProperty(PROPERTY_IN_PRICE).setValue(inPrice);
	}

	private void propagateArcProperty(String colorId, Object value) {
		// Walks the arcs in list order and sets the mapped arc property. It returns at the first
		// arc whose lookup yields null, so later arcs keep their old value.
		for (ChartElement arc : (Iterable<ChartElement>) this.arcs) {
			Property property = arc.getProperties().getProperty(toArcKey(colorId));
			if ((arc != null) && (property != null)) {
				property.setValue(value);
			} else {
				return;
			}
		}
	}

	private void setBoundLinesVisible(boolean visible) {
		((LineShape) getPrimitive(NORTH_BOUND_LINE)).setVisible(visible);
		((LineShape) getPrimitive(SOUTH_BOUND_LINE)).setVisible(visible);
	}

	private String toArcKey(String arcColor) {
		// Gives the per-arc property name for a tool-level arc line property, or null for any
		// other name.
		if (arcColor.equals(PROPERTY_ARC_LINE_COLOR)) {
			return "Arc Color";
		}
		if (arcColor.equals(PROPERTY_ARC_LINE_STYLE)) {
			return "Arc Style";
		}
		if (arcColor.equals(PROPERTY_ARC_LINE_WEIGHT)) {
			return "Arc Weight";
		}
		return null;
	}

	@Override
	protected void createPrimitives() {
		// Only the first arc is created here. updateArcs adds the rest once the width is known.
		this.arcs = new ObjectList();
		this.arcs.add(new ArcShape(this, CYCLIC_ARC, getStickMode(), getValueMode()));
		addPrimitive((ChartElement) this.arcs.first());
		addPrimitive(new LineShape(this, PRIMITIVE_NORTH_BOUND_LINE, getStickMode(),
				getValueMode()));
		addPrimitive(new LineShape(this, PRIMITIVE_SOUTH_BOUND_LINE, getStickMode(),
				getValueMode()));
		addPrimitive(new TextLabel(this, PRIMITIVE_OUT_TEXT, getStickMode(), getValueMode()));
		addPrimitive(new TextLabel(this, PRIMITIVE_IN_TEXT, getStickMode(), getValueMode()));
	}

	@Override
	protected void createPoints() {
		// Start and stop are used only in mode 2 and the compass points only outside it (see
		// isPointIncluded). North and south are HandledPoints so that their handle state can limit
		// other points.
		addPoint(new SensitivePoint(this, START_POINT, getStickMode(), getValueMode()));
		addPoint(new SensitivePoint(this, STOP_POINT, getStickMode(), getValueMode()));
		addPoint(new HandledPoint(this, NORTH_POINT, getStickMode(), getValueMode()));
		addPoint(new HandledPoint(this, SOUTH_POINT, getStickMode(), getValueMode()));
		addPoint(new SensitivePoint(this, WEST_POINT, getStickMode(), getValueMode()));
		addPoint(new SensitivePoint(this, EAST_POINT, getStickMode(), getValueMode()));
	}

	/**
	 * Derives the four compass points from the rectangle spanned by start and stop, and does
	 * nothing if either is missing. Callers run it before removing start and stop. Example: start
	 * (10,20) and stop (50,80) give north (30,80), south (30,20), west (10,50) and east (50,50).
	 */
	private void ensurePointIndex() {
		SensitivePoint north = getPoint(NORTH_POINT);
		SensitivePoint west = getPoint(WEST_POINT);
		SensitivePoint south = getPoint(SOUTH_POINT);
		SensitivePoint east = getPoint(EAST_POINT);
		SensitivePoint start = getPoint(START_POINT);
		SensitivePoint end = getPoint(STOP_POINT);
		double minX;
		double minY;
		double maxX;
		double maxY;
		if ((start != null) && (end != null)) {
			minX = Math.min(start.getX(), end.getX());
			minY = Math.min(start.getY(), end.getY());
			maxX = Math.max(start.getX(), end.getX());
			maxY = Math.max(start.getY(), end.getY());

			// "radius" is half the width and h is half the height. North and south share the
			// horizontal centre.
			double radius = Math.abs(maxX - minX) / 2.0D;
			double h = Math.abs(maxY - minY) / 2.0D;

			north.setX(minX + radius);
			south.setX(maxX - radius);
			west.setX(minX);
			east.setX(maxX);

			if (maxY < minY) {
				north.setY(minY);
				south.setY(maxY);
				west.setY(maxY + h);
				east.setY(maxY + h);
			} else {
				// North takes the larger y and south the smaller, and west and east sit halfway
				// between them.
				north.setY(maxY);
				south.setY(minY);
				west.setY(minY + h);
				east.setY(minY + h);
			}
		}
	}

	@Override
	protected void beginPointDrag(SensitivePoint point, int x, int y) {
		// The y pixel is snapped to the grid before conversion, while x is converted as given.
		int halfX = snapToGrid(y);
		String stickMode = getStickMode();
		String valueMode = getValueMode();
		Coordinates scale = getScale();
		double axisX = scale.toScaledValue(stickMode, x);
		double axisY = scale.toPercent(valueMode, halfX);

		// A move that lands exactly on the point's current values changes nothing and returns
		// early.
		if ((Double.compare(axisX, point.getX()) == 0)
				&& (Double.compare(axisY, point.getY()) == 0)) {
			return;
		}
		String id = point.getIdStr();
		// North and south move only vertically. If constrainCoordinate rejects the y with NaN the
		// drag is ignored. Otherwise the direction is taken from the old y and passed on so west
		// and east are recentred.
		if ((id == NORTH_POINT) || (id == SOUTH_POINT)) {
			double normalizedY = constrainCoordinate(point, axisY);
			String direction;
			if (!Double.isNaN(normalizedY)) {
				if (Double.compare(normalizedY, point.getY()) > 0) {
					direction = DIRECTION_UP;
				} else {
					direction = DIRECTION_DOWN;
				}
				point.setY(normalizedY);
				alignNorthSouth(direction);
			}
		} else if ((id == WEST_POINT) || (id == EAST_POINT)) {
			// West and east move only horizontally. The new x may be clamped to a handled point's
			// x, and north and south are then recentred unless their handles are active.
			double normalizedX = constrainCoordinate(point, axisX);
			String direction;
			if (!Double.isNaN(normalizedX)) {
				if (Double.compare(normalizedX, point.getX()) > 0) {
					direction = DIRECTION_RIGHT;
				} else {
					direction = DIRECTION_LEFT;
				}
				point.setX(normalizedX);
				alignWestEast(direction);
			}
		} else {
			// Start, stop and any other point follow the pointer on both axes, and the arcs and
			// labels are rebuilt at once.
			point.setX(axisX);
			point.setY(axisY);
			updatePointLayout();
		}
	}

	/**
	 * Returns input unchanged, a clamped value, or NaN when the move would break the ordering.
	 * Callers treat NaN as "do not move".
	 */
	private double constrainCoordinate(SensitivePoint point, double input) {
		SensitivePoint west = getPoint(WEST_POINT);
		SensitivePoint east = getPoint(EAST_POINT);
		HandledPoint north = (HandledPoint) getPoint(NORTH_POINT);
		HandledPoint south = (HandledPoint) getPoint(SOUTH_POINT);
		SensitivePoint stop = getPoint(STOP_POINT);
		SensitivePoint start = getPoint(START_POINT);
		// North must stay strictly above south's y, south strictly below north's, west strictly
		// left of east's x, and east strictly right of west's.
		if (point.getIdStr() == NORTH_POINT) {
			if (south.getY() >= input) {
				return Double.NaN;
			}
		}
		else if (point.getIdStr() == SOUTH_POINT) {
			if (north.getY() <= input) {
				return Double.NaN;
			}
		}
		else if (point.getIdStr() == WEST_POINT) {
			if (east.getX() <= input) {
				return Double.NaN;
			}
		}
		else if (point.getIdStr() == EAST_POINT) {
			if (west.getX() >= input) {
				return Double.NaN;
			}
		}
		else if (point.getIdStr() == STOP_POINT) {
			if (stop.getX() >= input) {
				return Double.NaN;
			}
		}
		else if (point.getIdStr() == START_POINT) {
			if (start.getX() >= input) {
				return Double.NaN;
			}
		}
		// While a north or south point has active handles, east may not go left of its x and west
		// may not go right of it. Example: handled north at x 30 and east dragged to 25 returns
		// 30.
		if (north.isHandlesActive()) {
			if ((point == east) && (input < north.getX())) {
				return north.getX();
			} else if ((point == west) && (input > north.getX())) {
				return north.getX();
			}
		}
		if (south.isHandlesActive()) {
			if ((point == east) && (input < south.getX())) {
				return south.getX();
			} else if ((point == west) && (input > south.getX())) {
				return south.getX();
			}
		}
		return input;
	}

	/**
	 * Recentres north and south horizontally between west and east, skipping any point whose
	 * handles are active. Both directions give the same midpoint. Example: west 10 and east 50
	 * give radius 20 and x 30 for both.
	 */
	private void alignWestEast(String direction) {
		SensitivePoint west = getPoint(WEST_POINT);
		SensitivePoint east = getPoint(EAST_POINT);
		HandledPoint north = (HandledPoint) getPoint(NORTH_POINT);
		HandledPoint south = (HandledPoint) getPoint(SOUTH_POINT);
		double westX = west.getX();
		double eastX = east.getX();
		double radius = Math.abs(westX - eastX) / 2.0D;

		if (direction == DIRECTION_LEFT) {
			if (!north.isHandlesActive()) {
				north.setX(eastX - radius);
			}
			if (!south.isHandlesActive()) {
				south.setX(eastX - radius);
			}
		} else if (direction == DIRECTION_RIGHT) {
			if (!north.isHandlesActive()) {
				north.setX(westX + radius);
			}
			if (!south.isHandlesActive()) {
				south.setX(westX + radius);
			}
		}
	}

	// 北と南を基準に東西点位置を更新するヘルパーです。
	private void alignNorthSouth(String direction) {
		// 現在のハンドルを取得して連動を計算します。
		SensitivePoint north = getPoint(NORTH_POINT);
		SensitivePoint south = getPoint(SOUTH_POINT);
		SensitivePoint west = getPoint(WEST_POINT);
		SensitivePoint east = getPoint(EAST_POINT);
		double northY = north.getY();
		double southY = south.getY();
		// Both branches land on the vertical midpoint. Example: north 80 and south 20 give radius
		// 30, and west and east both get y 50. A direction other than up or down leaves them
		// unchanged.
		double radius = Math.abs(northY - southY) / 2.0D;

		// 東西ハンドルを中央へ戻して整列を維持します。
		if (direction == DIRECTION_UP) {
			west.setY(northY - radius);
			east.setY(northY - radius);
		} else if (direction == DIRECTION_DOWN) {
			west.setY(southY + radius);
			east.setY(southY + radius);
		}
	}

	// モード2では最初の押下で始点と終点を置き、次の押下で図形を確定します。
	@Override
	public boolean handleMouseDragStart(int x, int y) {
		if (getMode() != 2) {
			return super.handleMouseDragStart(x, y);
		}
		// The snapped pixel is used for both the converted y and the initial bounds rectangle.
		int snappedY = snapToGrid(y);
		String stickMode = getStickMode();
		String valueMode = getValueMode();
		Coordinates scale = getScale();
		double axisX = scale.toScaledValue(stickMode, x);
		double axisY = scale.toPercent(valueMode, snappedY);
		// The first click puts start and stop on the same spot, so the preview starts with zero
		// width and height until the pointer moves.
		if (!startPlaced) {
			SensitivePoint start = getPoint(START_POINT);
			SensitivePoint stop = getPoint(STOP_POINT);
			start.setX(axisX);
			start.setY(axisY);
			stop.setX(axisX);
			stop.setY(axisY);

			setCursorType(Cursor.CROSSHAIR_CURSOR);
			// The bounds start as a zero-size rectangle at the click pixel.
			setBoundsFromCorners(x, snappedY, x, snappedY);
			setCursorType(Cursor.CROSSHAIR_CURSOR);
			startPlaced = true;
		} else if (!finished) {
			// The order matters: ensurePointIndex reads start and stop, so it must run before they
			// are removed. The mode switch then makes isPointIncluded and the layout methods use
			// the compass points.
			ensurePointIndex();
			removePoint(START_POINT);
			removePoint(STOP_POINT);
			invalidateBounds();
			setMode((byte) 1);
			setCursorType(Cursor.DEFAULT_CURSOR);
			finished = true;
		}
		return true;
	}

	// 描画中は終点プレビューをアークへ反映します。
	@Override
	public boolean handleMouseDragMove(int x, int y) {
		if (getMode() != 2) {
			return super.handleMouseDragMove(x, y);
		}
		// Before the first click and after finishing, nothing happens, but the event is still
		// reported as handled.
		if ((startPlaced) && (!finished)) {
			String stickMode = getStickMode();
			String valueMode = getValueMode();
			Coordinates scale = getScale();
			double axisX = scale.toScaledValue(stickMode, x);
			double axisY = scale.toPercent(valueMode, y);
			SensitivePoint stop = getPoint(STOP_POINT);

			// The stop point tracks the pointer, and updatePointLayout redraws the arcs and labels
			// as a live preview.
			stop.setX(axisX);
			stop.setY(axisY);
			updatePointLayout();
			invalidateBounds();
		}
		return true;
	}

	// ホバー中も仮の描画アークを更新します。
	@Override
	public boolean handleMouseMoved(int x, int y) {
		if (getMode() != 2) {
			return super.handleMouseMoved(x, y);
		}
		// Same preview as during a drag, so the shape can be sized by moving the pointer between
		// two clicks.
		if ((startPlaced) && (!finished)) {
			String stickMode = getStickMode();
			String valueMode = getValueMode();
			Coordinates scale = getScale();
			double axisX = scale.toScaledValue(stickMode, x);
			double axisY = scale.toPercent(valueMode, y);
			SensitivePoint stop = getPoint(STOP_POINT);

			stop.setX(axisX);
			stop.setY(axisY);
			updatePointLayout();
			invalidateBounds();
		}
		return true;
	}

	// ドラッグ終了時に描画を確定します。
	@Override
	public boolean handleMouseDragEnd(int x, int y) {
		if (getMode() != 2) {
			return super.handleMouseDragEnd(x, y);
		}
		String stickMode = getStickMode();
		String valueMode = getValueMode();
		Coordinates scale = getScale();
		double axisX = scale.toScaledValue(stickMode, x);
		double axisY = scale.toPercent(valueMode, y);
		SensitivePoint start = getPoint(START_POINT);
		// A release within 5 units of start on both axes counts as a click and keeps drawing open.
		// Example: start (100,40) and release (103,42) return here, and the next press finishes
		// the shape.
		if ((Math.abs(start.getX() - axisX) < 5.0D) && (Math.abs(start.getY() - axisY) < 5.0D)) {
			return true;
		}
		if (!finished) {
			SensitivePoint stop = getPoint(STOP_POINT);
			// Otherwise the release point becomes the stop, and the shape is finalized exactly as
			// on a second click.
			stop.setX(axisX);
			stop.setY(axisY);
			updatePointLayout();

			ensurePointIndex();
			removePoint(START_POINT);
			removePoint(STOP_POINT);
			invalidateBounds();
			setMode((byte) 1);
			setCursorType(Cursor.DEFAULT_CURSOR);
			finished = true;
		}
		return true;
	}

	/**
	 * Appends arcs until the list holds count entries, then copies the first arc's color, style
	 * and weight to all of them. Example: one arc and count 3 create "Cyclic Arc_1" and "Cyclic
	 * Arc_2".
	 */
	private void addArcs(int count) {
		for (int i = this.arcs.size(); i < count; i++) {
			String name = "Cyclic Arc_" + i;
			ArcShape arc = new ArcShape(this, name, getStickMode(), getValueMode());
			this.arcs.add(arc);
			addPrimitive(arc);
		}
		ChartElement sample = (ChartElement) this.arcs.first();
		propagateArcProperty(PROPERTY_ARC_LINE_COLOR, sample.getProperties().getProperty(PROPERTY_ARC_COLOR).getValue());

		propagateArcProperty(PROPERTY_ARC_LINE_STYLE, sample.getProperties().getProperty(PROPERTY_ARC_STYLE).getValue());

		propagateArcProperty(PROPERTY_ARC_LINE_WEIGHT, sample.getProperties().getProperty(PROPERTY_ARC_WEIGHT).getValue());
	}

	/**
	 * Removes arcs from the end until targetCount remain, never removing the first. Example: four
	 * arcs and target 0 leave only the first.
	 */
	private void removeArcs(int targetCount) {
		if (this.arcs.size() == 1) {
			return;
		}
		for (int i = this.arcs.size(); i > targetCount; i--) {
			ArcShape arc = (ArcShape) this.arcs.last();
			if (arc == this.arcs.first()) {
				return;
			}

			removePrimitive(arc.getKey());
			this.arcs.removeIdentity(arc);
		}
	}

	@Override
	public void updateBounds(Graphics g) {
		// Prices are synced from the points before the arcs and labels are laid out, and only then
		// does super compute the bounds from the updated primitives.
		syncPricesFromPoints();
		updateArcs();
		updateLabels();
		super.updateBounds(g);
	}

	@Override
	public void updatePointLayout() {
		// Layout without the price sync. Mouse and property handlers call it for immediate
		// feedback.
		updateArcs();
		updateLabels();
	}

	/**
	 * Does nothing. Arcs, lines and labels are positioned by updatePointLayout and updateBounds.
	 */
	@Override
	public void updatePrimitiveLayout() {
	}

	@Override
	public boolean isInteractive() {
		return false;
	}

	@Override
	public void resetHover() {
	}

	@Override
	public void dragTo(int index, double x, double y) {
	}

	@Override
	public void render(TooltipSettings settings, CharMapper mapper) {
	}

	@Override
	public void refreshLayout() {
	}

	@Override
	public void setSelected(boolean selected) {
	}

	// 幅を直径ごとに区切って半円アークを並べ、最後のアークは残り幅に合わせて切り詰めます。
	private void updateArcs() {
		double north;
		double west;
		double south;
		double east;
		double radius;
		double length;
		// Mode 2 works on the start and stop points. As used here, north and west hold x values
		// and east and south hold y values, all converted with toAxisX and toAxisY.
		if (getMode() == 2) {
			SensitivePoint start = getPoint(START_POINT);
			SensitivePoint end = getPoint(STOP_POINT);
			if ((start == null) || (end == null)) {
				return;
			}
			north = toAxisX(start.getX(), start.getXRatio());
			east = toAxisY(start.getY(), start.getYRatio());
			west = toAxisX(end.getX(), end.getXRatio());
			south = toAxisY(end.getY(), end.getYRatio());
			// The radius is the height between start and stop, and the length is their horizontal
			// distance.
			radius = Math.abs(south - east);
			length = Math.abs(west - north);

			// After this step west is the larger x and north is the smaller x plus the radius,
			// which is the first arc centre. Example: start x 300 and end x 100 with radius 60
			// give west 300 and north 160.
			if (west < north) {
				double endX = west;
				west = north;
				north = endX + radius;
			}
			else {
				north += radius;
			}
			// East ends up as the larger of the two y values. Example: start y 100 and end y 40
			// give radius 60 and east 100.
			if (south < east) {
				east = south + radius;
			}
			else {
				east += radius;
			}
		} else {
			SensitivePoint top = getPoint(NORTH_POINT);
			SensitivePoint base = getPoint(SOUTH_POINT);
			SensitivePoint left = getPoint(WEST_POINT);
			SensitivePoint rightPoint = getPoint(EAST_POINT);
			if ((top == null) || (base == null) || (left == null) || (rightPoint == null)) {
				return;
			}
			// Mode 1 uses the four compass points. The radius is the north–south height, the first
			// centre is the west x plus the radius, and every arc sits on south's y.
			east = toAxisY(top.getY(), top.getYRatio());
			north = toAxisX(left.getX(), left.getXRatio());
			south = toAxisY(base.getY(), base.getYRatio());
			west = toAxisX(rightPoint.getX(), rightPoint.getXRatio());
			radius = Math.abs(south - east);
			length = Math.abs(west - north);
			north += radius;
			east = south;
		}
		double diameter = radius * 2.0D;
		int previous = this.arcs.size();
		int desired = 0;
		if (diameter > 0.0D) {
			// Arc count example: length 250 and radius 50 give diameter 100 and ceil(2.5), so
			// three arcs. A radius of 0 gives a count of 0, which still leaves the first arc.
			desired = (int) Math.ceil(length / diameter);
		}
		if ((previous > desired) && (this.arcs.size() != 1)) {
			removeArcs(desired);
		}
		if (previous < desired) {
			addArcs(desired);
		}
		// Every arc except the last is a full half circle, with its centre stepping one diameter
		// to the right each time. The last arc gets the remaining distance between its centre and
		// the right edge.
		Iterator iterator = this.arcs.iterator();
		while (iterator.hasNext()) {
			ArcShape arc = (ArcShape) iterator.next();
			if (!iterator.hasNext()) {
				positionLastArc(north, east, radius, Math.abs(north - west), arc.getKey(),
						west < north);
			}
			else {
				positionArc(north, east, radius, arc.getKey());
				north += diameter;
			}
		}
	}

	/**
	 * Converts the centre through the scale and sets a half circle using the arguments 0 and 180.
	 */
	private void positionArc(double x, double y, double radius, String id) {
		String stickMode = getStickMode();
		String valueMode = getValueMode();
		Coordinates scale = getScale();
		double axisX = scale.toScaledValue(stickMode, x);
		double axisY = scale.toPercent(valueMode, y);
		ArcShape arc = (ArcShape) getPrimitive(id);
		arc.setGeometry(axisX, axisY, radius, 0.0D, 180.0D);
	}

	private void positionLastArc(double x, double y, double radius, double width, String id,
			boolean reverse) {
		String stickMode = getStickMode();
		String valueMode = getValueMode();
		Coordinates scale = getScale();
		double axisX = scale.toScaledValue(stickMode, x);
		double axisY = scale.toPercent(valueMode, y);
		ArcShape arc = (ArcShape) getPrimitive(id);
		// The start angle is acos of the remaining width over the radius, in whole degrees.
		// Example: width 20 and radius 50 give acos(0.4), about 66.4, so 66 and 114 are passed. A
		// width of 0 gives 90 and 90. The reverse flag mirrors the start angle to 180 minus it.
		int startAngle = (int) Math.toDegrees(Math.acos(width / radius));
		if (reverse) {
			startAngle = 180 - startAngle;
		}
		arc.setGeometry(axisX, axisY, radius, startAngle, 180 - startAngle);
		// The arc list is never empty, so every layout pass that gets this far also moves the
		// bound lines.
		updateBoundLines();
	}

	private void updateBoundLines() {
		LineShape northLine = (LineShape) getPrimitive(NORTH_BOUND_LINE);
		LineShape southLine = (LineShape) getPrimitive(SOUTH_BOUND_LINE);
		double left;
		double level;
		double right;
		double thickness;
		// Both lines use the raw point values and run from left to right at constant height. In
		// mode 1 the north line sits at north's y and the south line at south's y, because level
		// plus thickness equals south's y.
		if (getMode() != 2) {
			SensitivePoint north = getPoint(NORTH_POINT);
			SensitivePoint south = getPoint(SOUTH_POINT);
			SensitivePoint west = getPoint(WEST_POINT);
			SensitivePoint east = getPoint(EAST_POINT);
			left = west.getX();
			level = north.getY();
			right = east.getX();
			thickness = south.getY() - north.getY();
		} else {
			// In mode 2 the north line sits at stop's y and the south line at start's y. Example:
			// start y 20 and stop y 80 give thickness -60, so the lower line lands at 20.
			SensitivePoint start = getPoint(START_POINT);
			SensitivePoint stop = getPoint(STOP_POINT);
			left = start.getX();
			level = stop.getY();
			right = stop.getX();
			thickness = start.getY() - stop.getY();
		}

		northLine.setStartX(left);
		northLine.setStartY(level);
		northLine.setEndX(right);
		northLine.setEndY(level);

		double lower = level + thickness;
		southLine.setStartX(left);
		southLine.setStartY(lower);
		southLine.setEndX(right);
		southLine.setEndY(lower);
	}

	private void updateLabels() {
		updateInText();
		updateOutText();
	}

	/**
	 * The in label is placed at north, or in mode 2 at stop's height midway between start and
	 * stop. A NaN position in mode 2 leaves the label where it was.
	 */
	private void updateInText() {
		double displayX;
		double y;
		double ratio;
		if (getMode() == 2) {
			SensitivePoint start = getPoint(START_POINT);
			SensitivePoint stop = getPoint(STOP_POINT);
			displayX = (start.getX() + stop.getX()) / 2.0D;
			y = stop.getY();
			if ((Double.isNaN(displayX)) || (Double.isNaN(y))) {
				return;
			}
			ratio = stop.getYRatio();
		} else {
			SensitivePoint north = getPoint(NORTH_POINT);
			displayX = north.getX();
			y = north.getY();
			ratio = north.getYRatio();
		}
		TextLabel label = (TextLabel) getPrimitive(IN_TEXT);
		if (label == null) {
			return;
		}
		String valueMode = getValueMode();
		Coordinates scale = getScale();
		// The label's y is shifted by subtracting 5 in toAxisY space and converting back with
		// toPercent. Its text is the point's own y formatted by the scale.
		double yen = scale.toPercent(valueMode, toAxisY(y, ratio) - 5.0D);
		label.setText(scale.format(y));
		label.setX(displayX);
		label.setY(yen);
	}

	private void updateOutText() {
		double displayX;
		double y;
		if (getMode() == 2) {
			SensitivePoint start = getPoint(START_POINT);
			SensitivePoint stop = getPoint(STOP_POINT);
			displayX = (start.getX() + stop.getX()) / 2.0D;
			y = start.getY();
			if ((Double.isNaN(displayX)) || (Double.isNaN(y))) {
				return;
			}
		} else {
			SensitivePoint south = getPoint(SOUTH_POINT);
			displayX = south.getX();
			y = south.getY();
		}
		TextLabel label = (TextLabel) getPrimitive(OUT_TEXT);
		if (label == null) {
			return;
		}
		String valueMode = getValueMode();
		Coordinates scale = getScale();
		// The out label is shifted by adding 12 in toPixelY space and converting back, and it
		// shows the south point's y, or in mode 2 the start point's y.
		double yen = scale.toPercent(valueMode, scale.toPixelY(valueMode, y) + 12.0D);
		label.setText(scale.format(y));
		label.setX(displayX);
		label.setY(yen);
	}

	/**
	 * Copies the point heights into the out and in price properties. Out comes from start or north
	 * and in from stop or south, matching onPropertyChanged.
	 */
	private void syncPricesFromPoints() {
		this.updatingPrices = true;
		SensitivePoint outPoint;
		SensitivePoint inPoint;
		if (getMode() == 2) {
			outPoint = getPoint(START_POINT);
			inPoint = getPoint(STOP_POINT);
		} else {
			outPoint = getPoint(NORTH_POINT);
			inPoint = getPoint(SOUTH_POINT);
		}
		Property outProperty = getProperties().getProperty(PROPERTY_OUT_PRICE);
		Property inProperty = getProperties().getProperty(PROPERTY_IN_PRICE);
		Double outValue = (Double) outProperty.getValue();
		Double inValue = (Double) inProperty.getValue();
		double outPrice = toRatioY(outPoint.getY(), outPoint.getYRatio());
		double inPrice = toRatioY(inPoint.getY(), inPoint.getYRatio());
		// A property is written only when Double.compare says the value differs, so a layout pass
		// with unchanged points fires no change.
		if (Double.compare(outValue.doubleValue(), outPrice) != 0) {
			outProperty.setValue(Double.valueOf(outPrice));
		}
		if (Double.compare(inValue.doubleValue(), inPrice) != 0) {
			inProperty.setValue(Double.valueOf(inPrice));
		}
		this.updatingPrices = false;
	}

	@Override
	public void onPointAdded(HandledPoint point) {
		HandledPoint north = (HandledPoint) getPoint(NORTH_POINT);
		HandledPoint south = (HandledPoint) getPoint(SOUTH_POINT);
		SensitivePoint east = getPoint(EAST_POINT);
		SensitivePoint west = getPoint(WEST_POINT);
		double adjustment = 0.0D;

		if (point == north) {
			// Recentres west and east vertically after north or south moves, assuming they share a
			// y. Example: east and west at 50, south at 20 and north moved to 90 give adjustment
			// 80 and half 5, so both move to 55.
			adjustment = east.getY() + west.getY() - south.getY();
		} else if (point == south) {
			adjustment = east.getY() + west.getY() - north.getY();
		}
		double half = (point.getY() - adjustment) / 2.0D;
		east.setY(east.getY() + half);
		west.setY(west.getY() + half);
		boolean horizontalAdjusted = false;
		// If the moved point lies outside the west–east span, the nearer edge is widened to its x.
		// In the first branch east lies left of west, so the roles of the two edges are swapped.
		if (east.getX() < west.getX()) {
			if (east.getX() > point.getX()) {
				horizontalAdjusted = true;
				east.setX(point.getX());
			} else if (west.getX() < point.getX()) {
				horizontalAdjusted = true;
				west.setX(point.getX());
			}
		} else if (east.getX() < point.getX()) {
			horizontalAdjusted = true;
			east.setX(point.getX());
		} else if (west.getX() > point.getX()) {
			horizontalAdjusted = true;
			west.setX(point.getX());
		}
		// After widening, the opposite north or south point is recentred unless its handles are
		// active. Example: west 10, east 50 and north at x 60 give east 60 and south 35.
		if (horizontalAdjusted) {
			double centerX = (east.getX() + west.getX()) / 2.0D;
			if (point == north) {
				if (!south.isHandlesActive()) {
					south.setX(centerX);
				}
			} else if (point == south) {
				if (!north.isHandlesActive()) {
					north.setX(centerX);
				}
			}
		}
		updatePointLayout();
		invalidateBounds();
	}

	@Override
	public void onPointRemoved(HandledPoint point) {
		SensitivePoint east = getPoint(EAST_POINT);
		SensitivePoint west = getPoint(WEST_POINT);
		// The point goes back to the horizontal middle of west and east.
		point.setX((east.getX() + west.getX()) / 2.0D);
		invalidateBounds();
	}

	@Override
	protected void movePoint(SensitivePoint point, double x, double y) {
		// Any point move is ignored while north or south has active handles.
		HandledPoint north = (HandledPoint) getPoint(NORTH_POINT);
		if (north.isHandlesActive()) {
			return;
		}
		HandledPoint south = (HandledPoint) getPoint(SOUTH_POINT);
		if (south.isHandlesActive()) {
			return;
		}
		super.movePoint(point, x, y);
	}

	@Override
	protected boolean isPrimitiveIncluded(String primitiveId) {
		// Only the first arc is listed by id here. Extra arcs named "Cyclic Arc_n" fall through to
		// super.
		if ((CYCLIC_ARC.equals(primitiveId)) || (OUT_TEXT.equals(primitiveId))
				|| (IN_TEXT.equals(primitiveId))) {
			return true;
		}
		boolean result = false;
		if ((NORTH_BOUND_LINE.equals(primitiveId)) || (SOUTH_BOUND_LINE.equals(primitiveId))) {
			// The bound lines are included only while the visibility property is true. If reading
			// it throws, they are excluded.
			try {
				result = ((Boolean) getProperties().getProperty(PROPERTY_BOUND_LINE_VISIBILITY)
						.getValue()).booleanValue();
			} catch (Throwable localThrowable) {
			}
		}
		else {
			result = super.isPrimitiveIncluded(primitiveId);
		}
		return result;
	}

	@Override
	protected boolean isPointIncluded(String name) {
		boolean result = false;
		// Start and stop count only in mode 2, and every other point only outside mode 2.
		if ((START_POINT.equals(name)) || (STOP_POINT.equals(name))) {
			result = getMode() == 2;
		}
		else {
			result = getMode() != 2;
		}
		return result;
	}
}
