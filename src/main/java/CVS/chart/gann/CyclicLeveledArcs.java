/*
 * Chart tool that places a start and a stop point and derives five leveled arc primitives from the
 * on-axis distance between them, each level's length being the previous one scaled by its own
 * percent property. In mode 2 the mouse handlers place both points with the first press, then let
 * the stop point follow the pointer until a second press or a far enough release ends placement
 * and switches to mode 1. Point moves, point additions and bounds updates all lead into
 * recalcArcs, which rebuilds every arc through drawLevel. Property changes are routed by key name:
 * per-level color, style and weight values are copied onto the matching arc, while Visibility,
 * Diameter and Timeline have their own handling. Opening the editor fills static period counts
 * that ensurePointIndex later reads to place the stop point a fixed time after the start.
 */
package CVS.chart.gann;

import CVS.chart.AbstractChart;
import CVS.chart.CharMapper;
import CVS.chart.NamedItem;
import CVS.chart.PriceBar;
import CVS.chart.SeriesDescriptor;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.charts.primitives.CoordinatesOffset;
import CVS.chart.drawing.ArcShape;
import CVS.chart.drawing.ChartElement;
import CVS.chart.drawing.HandledPoint;
import CVS.chart.drawing.LeveledArc;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.settings.IntervalSettingsPanel;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.order.tooltip.TooltipSettings;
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
import java.util.Vector;

public class CyclicLeveledArcs extends MultiPointTool {
	public static int unusedRateA = 0;
	public static int unusedRateB = 0;
	public static int unusedRateC = 0;
	public static int unusedRateD = 0;
	public static int unusedRateE = 0;

	/**
	 * Static time spans between the start and stop bars, written by computeIntervals when the
	 * editor opens and read by ensurePointIndex; being static, they are shared by every instance
	 * of this tool.
	 */
	public static int minuteCount = 0;
	public static int dayCount = 0;
	public static int weekCount = 0;
	public static int monthCount = 0;
	public static int quarterCount = 0;
	public static int yearCount = 0;
	/**
	 * Written by computeChartSteps: barOffset is reset to 0 there, and periodSteps counts
	 * resolution units from the start bar to the last bar of the series.
	 */
	public static int barOffset;
	public static int periodSteps;

	/**
	 * hasStarted is set by the first mode-2 press that places both points; hasFinished is set once
	 * the stop point is fixed, after which the move handlers stop moving it. Neither flag is reset
	 * in this class.
	 */
	private boolean hasStarted;
	private boolean hasFinished;

	public CyclicLeveledArcs(String name, ChartContainer cx) {
		super(name, cx);
	}

	@Override
	protected void createPrimitives() {
		// These ids are the keys that getPrimitive, arcForKey and isPrimitiveIncluded look up, so
		// renaming one means renaming every string use of it.
		addPrimitive(new LeveledArc(this, "Level One Arc", getStickMode(), getValueMode()));
		addPrimitive(new LeveledArc(this, "Level Two Arc", getStickMode(), getValueMode()));
		addPrimitive(new LeveledArc(this, "Level Three Arc", getStickMode(), getValueMode()));
		addPrimitive(new LeveledArc(this, "Level Four Arc", getStickMode(), getValueMode()));
		addPrimitive(new LeveledArc(this, "Level Five Arc", getStickMode(), getValueMode()));
	}

	@Override
	protected void createPoints() {
		// Both points are looked up by these ids throughout; recalcArcs returns early if either
		// lookup yields null.
		addPoint(new HandledPoint(this, "Start Point", getStickMode(), getValueMode()));
		addPoint(new HandledPoint(this, "Stop Point", getStickMode(), getValueMode()));
	}

	@Override
	protected PrimitivePropertiesDialog createEditor() {
		// The Chart property receives the resolution label, or null when the chart or its
		// instrument cannot be resolved; the static counts are refreshed here, so they reflect the
		// point positions at the moment the dialog is built.
		getProperties().getProperty("Chart").setValue(currentChartPeriodName());
		computeIntervals();
		computeChartSteps();
		PrimitivePropertiesDialog pd = new IntervalSettingsPanel(
				Messages.getMessage("Charts", "Cyclic Leveled Arcs Properties"), getProperties());
		return pd;
	}

	@Override
	protected void visitProperties(PropertyVisitor props) {
		super.visitProperties(props);
		// The level one percent key is Full at 100 and is never read by recalcArcs; levels two to
		// five start at 50, so by default each level is half the previous one.
		addArcProperties(props, "Level One Arc Color", "Level One Arc Weight", "Level One Arc Style", "Full", 100);
		addArcProperties(props, "Level Two Arc Color", "Level Two Arc Weight", "Level Two Arc Style", "Level Two Arc Percent", 50);
		addArcProperties(props, "Level Three Arc Color", "Level Three Arc Weight", "Level Three Arc Style", "Level Three Arc Percent",
				50);
		addArcProperties(props, "Level Four Arc Color", "Level Four Arc Weight", "Level Four Arc Style", "Level Four Arc Percent", 50);
		addArcProperties(props, "Level Five Arc Color", "Level Five Arc Weight", "Level Five Arc Style", "Level Five Arc Percent", 50);

		PropertyListener listener = getPropertyHandler();
		PropertyFactory factory = PropertyFactory.getInstance();
		// Four global switches are visited after the per-level sets; Chart is set from
		// createEditor and has no branch of its own in onPropertyChanged, so its changes reach the
		// superclass.
		final Property p1 = factory.boolProperty("Visibility", Boolean.valueOf(false));
		p1.addChangeListener(listener);
		props.visit(p1);
		final Property p2 = factory.boolProperty("Timeline", Boolean.valueOf(false));
		p2.addChangeListener(listener);
		props.visit(p2);
		final Property p3 = factory.stringProperty("Chart", "Chart Resolution");
		p3.addChangeListener(listener);
		props.visit(p3);
		final Property p4 = factory.boolProperty("Diameter", Boolean.valueOf(false));
		p4.addChangeListener(listener);
		props.visit(p4);
	}

	/**
	 * Registers four properties for one level: a color starting white, an integer weight from 1 to
	 * 5 starting at 1, a style choice between Continuous and Interrupted, and a percent from 0 to
	 * 100 starting at initialRatio, each with the shared property handler as listener.
	 */
	private void addArcProperties(PropertyVisitor props, String name, String id, String style, String percent, double initialRatio) {
		PropertyListener listener = getPropertyHandler();
		PropertyFactory factory = PropertyFactory.getInstance();
		final Property p = factory.colorProperty(name, Color.WHITE);
		p.addChangeListener(listener);
		props.visit(p);
		final Property p2 = factory.intProperty(id, 1, 1, 5);
		p2.addChangeListener(listener);
		props.visit(p2);
		Vector values = new Vector(2);
		values.addElement("Continuous");
		values.addElement("Interrupted");
		final Property p3 = factory.stringProperty(style, "Continuous", values.elements());
		p3.addChangeListener(listener);
		props.visit(p3);
		final Property p4 = factory.doubleProperty(percent, initialRatio, 0, 100);
		p4.addChangeListener(listener);
		props.visit(p4);
	}

	@Override
	protected void beginPointDrag(SensitivePoint p, int x, int y) {
		// Converts the pixel position to chart values, x through the stick mode and y through the
		// value mode after grid snapping; an unchanged position returns before any layout work.
		int snapped_y = snapToGrid(y);
		String dx = getStickMode();
		String dy = getValueMode();
		Coordinates scale = getScale();
		double x2 = scale.toScaledValue(dx, x);
		double y2 = scale.toPercent(dy, snapped_y);
		if ((Double.compare(x2, p.getX()) == 0) && (Double.compare(y2, p.getY()) == 0))
			return;
		String id = p.getIdStr();
		// Start and stop points only move horizontally
		if ((id == "Start Point") || (id == "Stop Point")) {
			p.setX(x2);
			updatePointLayout();
			return;
		}

		// Any other point moves on both axes; both paths end in updatePointLayout, which rebuilds
		// the arcs.
		p.setX(x2);
		p.setY(y2);
		updatePointLayout();
	}

	@Override
	protected void dragPrimitive(ChartElement e, int dx, int dy) {
		// The superclass drag of the whole tool is skipped while either point has active handles.
		if (((HandledPoint) getPoint("Start Point")).isHandlesActive()) {
			return;
		}
		if (((HandledPoint) getPoint("Stop Point")).isHandlesActive()) {
			return;
		}
		super.dragPrimitive(e, dx, dy);
	}

	@Override
	public void updatePointLayout() {
		recalcArcs();
	}

	private void recalcArcs() {
		SensitivePoint start = getPoint("Start Point");
		SensitivePoint stop = getPoint("Stop Point");
		if ((start == null) || (stop == null))
			return;

		double x1, x2, y1, y2, firstXRatio, lastXRatio, firstYRatio, lastYRatio;
		// The four comparisons pick the smaller and larger x and y independently, each with the
		// ratio of the point it came from; with start (10, 40) and stop (4, 70), x1 is 4 from
		// stop, x2 is 10 from start, y1 is 40 from start and y2 is 70 from stop.
		if (start.getX() < stop.getX()) {
			x1 = start.getX();
			firstXRatio = start.getXRatio();
		} else {
			x1 = stop.getX();
			firstXRatio = stop.getXRatio();
		}

		if (start.getX() > stop.getX()) {
			x2 = start.getX();
			lastXRatio = start.getXRatio();
		} else {
			x2 = stop.getX();
			lastXRatio = stop.getXRatio();
		}

		if (start.getY() < stop.getY()) {
			y1 = start.getY();
			firstYRatio = start.getYRatio();
		} else {
			y1 = stop.getY();
			firstYRatio = stop.getYRatio();
		}

		if (start.getY() > stop.getY()) {
			y2 = start.getY();
			lastYRatio = start.getYRatio();
		} else {
			y2 = stop.getY();
			lastYRatio = stop.getYRatio();
		}

		// Only startx, stopx and stopy reach drawLevel; starty is used just for the length below.
		double startx = toAxisX(x1, firstXRatio);
		double starty = toAxisY(y1, firstYRatio);
		double stopx = toAxisX(x2, lastXRatio);
		double stopy = toAxisY(y2, lastYRatio);

		// Each further level is the configured percentage of the previous level's length
		double totalLength = Math.sqrt((startx - stopx) * (startx - stopx) + (starty - stopy) * (starty - stopy));
		// With all percents at 50 and a length of 200, level two is 100, level three 50, level
		// four 25 and level five 12.5. A percent of 0 collapses that level and every later one to
		// length 0.
		double partialLength = (totalLength * ((Double) getProperties().getProperty("Level Two Arc Percent").getValue()).doubleValue() / 100);
		double partialLength3 = (partialLength * ((Double) getProperties().getProperty("Level Three Arc Percent").getValue())
				.doubleValue() / 100);
		double partialLength4 = (partialLength3 * ((Double) getProperties().getProperty("Level Four Arc Percent").getValue())
				.doubleValue() / 100);
		double partialLength5 = (partialLength4 * ((Double) getProperties().getProperty("Level Five Arc Percent").getValue())
				.doubleValue() / 100);

		// Each call passes the level's own length first, then the further fields that
		// LeveledArc.buildArcs takes; level one names a percent key of 100 that drawLevel never
		// looks up, since it reads percents only above level one.
		drawLevel(1, startx, stopy, stopx, totalLength, totalLength, totalLength, totalLength, totalLength, partialLength,
				partialLength, totalLength, totalLength, "Level One Arc", "100");

		drawLevel(2, startx, stopy, stopx, partialLength, totalLength, totalLength, totalLength, totalLength, partialLength,
				totalLength, totalLength, totalLength, "Level Two Arc", "Level Two Arc Percent");

		drawLevel(3, startx, stopy, stopx, partialLength3, partialLength, ((Double) getProperties().getProperty("Level Two Arc Percent")
				.getValue()).doubleValue() / 100, totalLength, totalLength - ((Double) getProperties().getProperty("Level Two Arc Percent")
				.getValue()).doubleValue() / 100, partialLength, partialLength, totalLength, totalLength, "Level Three Arc",
				"Level Three Arc Percent");

		drawLevel(4, startx, stopy, stopx, partialLength4, partialLength3, partialLength, totalLength, (totalLength - partialLength)
				* ((Double) getProperties().getProperty("Level Three Arc Percent").getValue()).doubleValue() / 100, partialLength,
				totalLength, totalLength, totalLength, "Level Four Arc", "Level Four Arc Percent");
		drawLevel(
				5,

				startx,

				stopy,

				stopx,

				partialLength5,

				partialLength4,

				partialLength3,

				partialLength,

				(partialLength - partialLength3)
						* ((Double) getProperties().getProperty("Level Four Arc Percent").getValue()).doubleValue() / 100,

				(totalLength - partialLength) * ((Double) getProperties().getProperty("Level Three Arc Percent").getValue()).doubleValue()
						/ 100 * ((Double) getProperties().getProperty("Level Four Arc Percent").getValue()).doubleValue() / 100,

				(totalLength - partialLength)
						* ((Double) getProperties().getProperty("Level Three Arc Percent").getValue()).doubleValue() / 100,

				(totalLength - partialLength - (totalLength - partialLength)
						* ((Double) getProperties().getProperty("Level Three Arc Percent").getValue()).doubleValue() / 100)
						* ((Double) getProperties().getProperty("Level Four Arc Percent").getValue()).doubleValue() / 100,
				totalLength, "Level Five Arc", "Level Five Arc Percent");
	}

	private void drawLevel(int level, double startx, double stopy, double stopx, double baseField, double field1, double field2,
			double field3, double field4, double field5, double field6, double field7, double field8, String arcId, String percentProp) {
		// Computes an x in axis units as startx plus field1 divided by 2 to the power of level,
		// takes stopy as the vertical position, converts both back to chart values and rebuilds
		// the named LeveledArc from them. With startx 100 and field1 200, level one lands at 200
		// and level two at 150.
		String dx = getStickMode();
		String dy = getValueMode();
		Double prop = null;
		Coordinates scale = getScale();
		// prop stays null for level one, so buildArcs receives no percent for it.
		if (level > 1) {
			prop = (Double) getProperties().getProperty(percentProp).getValue();
		}

		double y = startx + field1 / Math.pow(2, level);
		double axisStartY = stopy;

		double snappedStartX = scale.toScaledValue(dx, y);
		double snappedStartY = scale.toPercent(dy, axisStartY);

		LeveledArc la = (LeveledArc) getPrimitive(arcId);
		// The x bounds startx and stopx and the trailing 0 and 180 are passed through unchanged
		// for every level.
		la.buildArcs(level, snappedStartX, snappedStartY, baseField, field1, field2, field3, field4, field5, field6, field7, field8, startx,
				stopx, 0d, 180, prop);
		// Copies the arc's own Arc Color, Arc Style and Arc Weight onto each of its ArcShape
		// children; the Level Five key only selects the suffix through propertyKeySuffix, so it
		// serves every level.
		applyArcProperty(level, "Level Five Arc Color", la.getProperties().getProperty("Arc Color").getValue(), la);

		applyArcProperty(level, "Level Five Arc Style", la.getProperties().getProperty("Arc Style").getValue(), la);

		applyArcProperty(level, "Level Five Arc Weight", la.getProperties().getProperty("Arc Weight").getValue(), la);
	}

	@Override
	protected void applyColor(PropertyContainer p, Color color) {
		// White is used against a bright color and an adjusted blue otherwise; the same color goes
		// to all five level color properties.
		Color newColor = Color.WHITE;
		if (!ColorUtil.isBright(color)) {
			newColor = ColorUtil.chooseAdjustedColor(Color.BLUE);
		}
		p.getProperty("Level One Arc Color").setValue(newColor);
		p.getProperty("Level Two Arc Color").setValue(newColor);
		p.getProperty("Level Three Arc Color").setValue(newColor);
		p.getProperty("Level Four Arc Color").setValue(newColor);
		p.getProperty("Level Five Arc Color").setValue(newColor);
	}

	@Override
	public boolean handleMouseDragStart(int x, int y) {
		// Outside mode 2 the superclass handles the press. In mode 2 the first press collapses
		// both points onto the snapped position and sets the bounds to that single pixel; the
		// second press moves the stop point, switches to mode 1 and ends placement. Later presses
		// in mode 2 change nothing but still return true.
		if (getMode() != 2) {
			return super.handleMouseDragStart(x, y);
		}
		int snapped_y = snapToGrid(y);
		String dx = getStickMode();
		String dy = getValueMode();
		Coordinates scale = getScale();
		double x2 = scale.toScaledValue(dx, x);
		double y2 = scale.toPercent(dy, snapped_y);
		if (!this.hasStarted) {
			SensitivePoint start = getPoint("Start Point");
			SensitivePoint stop = getPoint("Stop Point");
			start.setX(x2);
			start.setY(y2);
			stop.setX(x2);
			stop.setY(y2);
			setBoundsFromCorners(x, snapped_y, x, snapped_y);
			setCursorType(Cursor.CROSSHAIR_CURSOR);
			this.hasStarted = true;
		} else if (!this.hasFinished) {
			SensitivePoint p = getPoint("Stop Point");
			beginPointDrag(p, x, snapped_y);
			invalidateBounds();
			setMode((byte) 1);
			setCursorType(Cursor.DEFAULT_CURSOR);
			this.hasFinished = true;
		}
		return true;
	}

	@Override
	public boolean handleMouseDragMove(int x, int y) {
		if (getMode() != 2) {
			return super.handleMouseDragMove(x, y);
		}

		// Between the first press and the end of placement the stop point tracks the pointer, each
		// move rebuilding the arcs through beginPointDrag and invalidating the bounds.
		if ((this.hasStarted) && (!this.hasFinished)) {
			SensitivePoint stop = getPoint("Stop Point");
			beginPointDrag(stop, x, y);
			invalidateBounds();
		}
		return true;
	}

	@Override
	public boolean handleMouseMoved(int x, int y) {
		if (getMode() != 2) {
			return super.handleMouseMoved(x, y);
		}

		// Same tracking as handleMouseDragMove, so placement follows the pointer whether the
		// button is held or released between the two presses.
		if ((this.hasStarted) && (!this.hasFinished)) {
			SensitivePoint stop = getPoint("Stop Point");
			beginPointDrag(stop, x, y);
			invalidateBounds();
		}
		return true;
	}

	@Override
	public boolean handleMouseDragEnd(int x, int y) {
		if (getMode() != 2) {
			return super.handleMouseDragEnd(x, y);
		}
		String dx = getStickMode();
		String dy = getValueMode();
		Coordinates scale = getScale();
		// The nearness test below works in chart values, scaled x and percent y, not pixels, and
		// uses the unsnapped y; a release within 5 of the start on both axes keeps placement open
		// for a later press.
		double x2 = scale.toScaledValue(dx, x);
		double y2 = scale.toPercent(dy, y);
		SensitivePoint start = getPoint("Start Point");
		SensitivePoint stop = getPoint("Stop Point");
		// Ignore a release too close to the start point
		if ((Math.abs(start.getX() - x2) < 5) && (Math.abs(start.getY() - y2) < 5))
			return true;

		// A release far enough from the start finishes placement just as the second press would.
		if (!this.hasFinished) {
			beginPointDrag(stop, x, y);
			invalidateBounds();
			setMode((byte) 1);
			setCursorType(Cursor.DEFAULT_CURSOR);
			this.hasFinished = true;
		}
		return true;
	}

	@Override
	protected void onPropertyChanged(Property p) {
		String key = p.getName();
		// Percent keys only invalidate the bounds, and the rebuild then happens in updateBounds;
		// as they match none of the branches below, they also reach the superclass handler.
		if (isPercentKey(key)) {
			invalidateBounds();
		}
		if ((isColorKey(key)) || (isStyleKey(key)) || (isWeightKey(key))) {
			ChartElement arc = arcForKey(key);
			if (arc != null) {
				String suffix = propertyKeySuffix(key);
				if (suffix != null) {
					// The per-level value is copied onto the arc's own Arc Color, Arc Style or Arc
					// Weight, then all arcs are rebuilt so drawLevel pushes it down to the arc
					// shapes.
					arc.getProperties().getProperty(suffix).setValue(p.getValue());
					recalcArcs();
				}
			}

		} else if (key.equals("Visibility")) {
			// Marks levels four and five with the new flag; whether they are included is decided
			// separately in isPrimitiveIncluded from the same property.
			boolean visible = ((Boolean) p.getValue()).booleanValue();
			LeveledArc l4 = (LeveledArc) getPrimitive("Level Four Arc");
			LeveledArc l5 = (LeveledArc) getPrimitive("Level Five Arc");
			l4.setMarked(visible);
			l5.setMarked(visible);
		} else if (key.equals("Diameter")) {
			boolean newValue = ((Boolean) p.getValue()).booleanValue();
			if (newValue) {
				// Turning Diameter on resets the four percents to 50 and rebuilds; turning it off
				// leaves the percents as they are.
				getProperties().getProperty("Level Two Arc Percent").setValue(Integer.valueOf(50));
				getProperties().getProperty("Level Three Arc Percent").setValue(Integer.valueOf(50));
				getProperties().getProperty("Level Four Arc Percent").setValue(Integer.valueOf(50));
				getProperties().getProperty("Level Five Arc Percent").setValue(Integer.valueOf(50));
				recalcArcs();
			}
		} else if (key.equals("Timeline")) {
			boolean newV = ((Boolean) p.getValue()).booleanValue();
			// Only switching Timeline on moves the stop point, using the counts stored when the
			// editor last opened.
			if (newV) {
				ensurePointIndex();
			}
		} else {
			// Chart and any key not named above fall through to the superclass.
			super.onPropertyChanged(p);
		}
	}

	private boolean isPercentKey(String key) {
		return (key.equals("Level Two Arc Percent")) || (key.equals("Level Three Arc Percent"))
				|| (key.equals("Level Four Arc Percent")) || (key.equals("Level Five Arc Percent"));
	}

	private boolean isColorKey(String key) {
		return (key.equals("Level One Arc Color")) || (key.equals("Level Two Arc Color"))
				|| (key.equals("Level Three Arc Color")) || (key.equals("Level Four Arc Color"))
				|| (key.equals("Level Five Arc Color"));
	}

	private boolean isStyleKey(String key) {
		return (key.equals("Level One Arc Style")) || (key.equals("Level Two Arc Style"))
				|| (key.equals("Level Three Arc Style")) || (key.equals("Level Four Arc Style"))
				|| (key.equals("Level Five Arc Style"));
	}

	private boolean isWeightKey(String key) {
		return (key.equals("Level One Arc Weight")) || (key.equals("Level Two Arc Weight"))
				|| (key.equals("Level Three Arc Weight")) || (key.equals("Level Four Arc Weight"))
				|| (key.equals("Level Five Arc Weight"));
	}

	/**
	 * Maps a per-level key to that level's arc, or null for any other key; level one has no
	 * percent key here because its percent is stored under Full.
	 */
	private ChartElement arcForKey(String key) {
		if ((key.equals("Level One Arc Color")) || (key.equals("Level One Arc Style"))
				|| (key.equals("Level One Arc Weight"))) {
			return getPrimitive("Level One Arc");
		}
		if ((key.equals("Level Two Arc Color")) || (key.equals("Level Two Arc Percent"))
				|| (key.equals("Level Two Arc Style")) || (key.equals("Level Two Arc Weight"))) {
			return getPrimitive("Level Two Arc");
		}
		if ((key.equals("Level Three Arc Color")) || (key.equals("Level Three Arc Percent"))
				|| (key.equals("Level Three Arc Style")) || (key.equals("Level Three Arc Weight"))) {
			return getPrimitive("Level Three Arc");
		}
		if ((key.equals("Level Four Arc Color")) || (key.equals("Level Four Arc Percent"))
				|| (key.equals("Level Four Arc Style")) || (key.equals("Level Four Arc Weight"))) {
			return getPrimitive("Level Four Arc");
		}
		if ((key.equals("Level Five Arc Color")) || (key.equals("Level Five Arc Percent"))
				|| (key.equals("Level Five Arc Style")) || (key.equals("Level Five Arc Weight"))) {
			return getPrimitive("Level Five Arc");
		}
		return null;
	}

	/**
	 * Returns the arc-side property name shared by all five levels for a color, style or weight
	 * key, and null for anything else, including percent keys.
	 */
	private String propertyKeySuffix(String key) {
		if ((key.equals("Level One Arc Color")) || (key.equals("Level Two Arc Color"))
				|| (key.equals("Level Three Arc Color")) || (key.equals("Level Four Arc Color"))
				|| (key.equals("Level Five Arc Color"))) {
			return "Arc Color";
		}
		if ((key.equals("Level One Arc Style")) || (key.equals("Level Two Arc Style"))
				|| (key.equals("Level Three Arc Style")) || (key.equals("Level Four Arc Style"))
				|| (key.equals("Level Five Arc Style"))) {
			return "Arc Style";
		}
		if ((key.equals("Level One Arc Weight")) || (key.equals("Level Two Arc Weight"))
				|| (key.equals("Level Three Arc Weight")) || (key.equals("Level Four Arc Weight"))
				|| (key.equals("Level Five Arc Weight"))) {
			return "Arc Weight";
		}
		return null;
	}

	/**
	 * These overrides have empty bodies, so layout, hover, drag, rendering, refresh and selection
	 * requests do nothing in this tool; the arcs change through recalcArcs.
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
	public void dragTo(int which, double dx, double dy) {
	}

	@Override
	public void render(TooltipSettings tt, CharMapper src) {
	}

	@Override
	public void refreshLayout() {
	}

	@Override
	public void updateBounds(Graphics g) {
		// Arcs are rebuilt before the superclass computes bounds, so invalidating the bounds is
		// enough to refresh them after a percent change.
		recalcArcs();
		super.updateBounds(g);
	}

	@Override
	public void setSelected(boolean option) {
	}

	private void applyArcProperty(int level, String arcName, Object arcValue, LeveledArc arc) {
		// Walks the arc's shapes and sets the property named by the key's suffix on each; the
		// method returns as soon as a shape lacks that property, leaving the remaining shapes
		// unchanged.
		for (ArcShape a : (Iterable<ArcShape>) arc.getArcs()) {
			Property p = a.getProperties().getProperty(propertyKeySuffix(arcName));if ((a == null) || (p == null))
				return;
			p.setValue(arcValue);
		}
	}

	@Override
	public void onPointAdded(HandledPoint p) {
		// Adding either point copies its y to the other and disables the other's handles, so both
		// points share one height; the arcs are then rebuilt.
		if (p.getIdStr().equals("Start Point")) {
			HandledPoint stopPoint = (HandledPoint) getPoint("Stop Point");
			stopPoint.setY(p.getY());
			stopPoint.setHandlesEnabled(false);
		} else if (p.getIdStr().equals("Stop Point")) {
			HandledPoint startPoint = (HandledPoint) getPoint("Start Point");
			startPoint.setY(p.getY());
			startPoint.setHandlesEnabled(false);
		}
		updatePointLayout();
		invalidateBounds();
	}

	@Override
	public void onPointRemoved(HandledPoint p) {
		// Removing a point re-enables the handles of the remaining one; no rebuild happens here,
		// just a bounds invalidation.
		if (p.getIdStr().equals("Start Point")) {
			((HandledPoint) getPoint("Stop Point")).setHandlesEnabled(true);
		} else if (p.getIdStr().equals("Stop Point")) {
			((HandledPoint) getPoint("Start Point")).setHandlesEnabled(true);
		}
		invalidateBounds();
	}

	private void computeIntervals() {
		Coordinates scale = getScale();
		SensitivePoint p1 = getPoint("Start Point");
		SensitivePoint p2 = getPoint("Stop Point");
		// Point x values are truncated to int before the bar lookup, and the bar at the smaller x
		// is taken as bar1.
		int x1 = (int) p1.getX();
		int x2 = (int) p2.getX();
		PriceBar bar1 = null;
		PriceBar bar2 = null;
		if (x1 < x2) {
			bar1 = scale.getBar(x1);
			bar2 = scale.getBar(x2);
		} else {
			bar1 = scale.getBar(x2);
			bar2 = scale.getBar(x1);
		}
		// A missing bar counts as Long.MAX_VALUE; when both are missing every count below comes
		// out as 0.
		long time1 = bar1 == null ? Long.MAX_VALUE : bar1.openInterest;
		long time2 = bar2 == null ? Long.MAX_VALUE : bar2.openInterest;

		// Units are in milliseconds, with a month fixed at 30 days, a quarter at 120 days and a
		// year at 360 days. A gap of three days, 259,200,000, gives 4320 minutes, 3 days and 0 for
		// every longer unit.
		long minute = 60000L;
		long day = 60000L * 60 * 24;
		long week = day * 7;
		long month = day * 30;
		long quarter = 4 * month;
		long year = 3 * quarter;
		// Each division truncates toward zero before the result is cast to int.
		minuteCount = (int) ((time2 - time1) / minute);
		dayCount = (int) ((time2 - time1) / day);
		weekCount = (int) ((time2 - time1) / week);
		monthCount = (int) ((time2 - time1) / month);
		quarterCount = (int) ((time2 - time1) / quarter);
		yearCount = (int) ((time2 - time1) / year);
	}

	private void computeChartSteps() {
		// periodSteps runs from the start bar to the last bar of the chart's series, not to the
		// stop point, in the unit that matches the chart resolution.
		AbstractChart ac = getScale().getCoordinatesOffset().getChart();
		SensitivePoint p1 = getPoint("Start Point");
		int x1 = (int) p1.getX();
		PriceBar bar1 = getScale().getBar(x1);
		PriceBar bar2 = ac.getBarStorage().getSeries().last();
		long time1 = bar1 == null ? Long.MAX_VALUE : bar1.openInterest;
		long minute = 60000L;
		long day = 60000L * 60 * 24;
		long week = day * 7;
		long month = day * 30;
		long quarter = 4 * month;
		String chartRes = currentChartPeriodName();

		// Yearly and unrecognised resolutions leave periodSteps at its previous value; a missing
		// start bar gives a start time of Long.MAX_VALUE.
		if (chartRes != null) {
			if (chartRes.equals("Chart [ Intraday ]")) {
				periodSteps = (int) ((bar2.openInterest - time1) / minute);
			}
			if (chartRes.equals("Chart [ Daily ]")) {
				periodSteps = (int) ((bar2.openInterest - time1) / day);
			}
			if (chartRes.equals("Chart [ Weekly ]")) {
				periodSteps = (int) ((bar2.openInterest - time1) / week);
			}
			if (chartRes.equals("Chart [ Monthly ]")) {
				periodSteps = (int) ((bar2.openInterest - time1) / month);
			}
			if (chartRes.equals("Chart [ Quarterly ]")) {
				periodSteps = (int) ((bar2.openInterest - time1) / quarter);
			}
		}
		// barOffset is reset on every call, whatever the resolution.
		barOffset = 0;
	}

	// Moves the stop point to the bar lying the stored period count after the start point
	public synchronized void ensurePointIndex() {
		if (getScale().getCoordinatesOffset() != null) {
			getScale().getCoordinatesOffset().getChart();
		}
		Coordinates scale = getScale();
		SensitivePoint sp1 = getPoint("Start Point");
		SensitivePoint sp2 = getPoint("Stop Point");
		int x1 = (int) sp1.getX();
		PriceBar bar1 = scale.getBar(x1);
		long time1 = bar1 == null ? Long.MAX_VALUE : bar1.openInterest;
		long time2 = 0L;
		long minute = 60000L;
		long day = 60000L * 60 * 24;
		long week = day * 7;
		long month = day * 30;
		long quarter = 4 * month;
		String chartRes = currentChartPeriodName();
		// The target time is the start bar's time plus the stored count in the resolution's unit;
		// with daily bars and a dayCount of 10 it lies 10 times 86,400,000 after the start.
		if (chartRes != null) {
			if (chartRes.equals("Chart [ Intraday ]")) {
				time2 = time1 + minute * minuteCount;
			}
			if (chartRes.equals("Chart [ Daily ]")) {
				time2 = time1 + day * dayCount;
			}
			if (chartRes.equals("Chart [ Weekly ]")) {
				time2 = time1 + week * weekCount;
			}
			if (chartRes.equals("Chart [ Monthly ]")) {
				time2 = time1 + month * monthCount;
			}
			if (chartRes.equals("Chart [ Quarterly ]")) {
				time2 = time1 + quarter * quarterCount;
			}
			// A target of 0 means no handled resolution matched, Yearly included, and the stop
			// point stays where it is.
			if (time2 != 0L) {
				// The chart drawer converts the time to a bar index, which becomes the stop
				// point's x directly.
				int BarIndex = getScale().getCoordinatesOffset().getChart().getChartDrawer().indexOf(time2);
				if (sp2 != null)
					sp2.setX(BarIndex);
			}
		}
	}

	private String currentChartPeriodName() {
		// Walks offset, chart, symbol info and instrument, returning null as soon as one is
		// missing, then maps the instrument name to the label the resolution checks compare
		// against; any other name gives null.
		CoordinatesOffset cs = getScale().getCoordinatesOffset();
		if (cs == null)
			return null;
		AbstractChart c2 = cs.getChart();
		if (c2 == null)
			return null;
		SeriesDescriptor info = c2.getSymbolInfo();
		if (info == null)
			return null;
		NamedItem i = info.getInstrument();
		if (i == null)
			return null;
		String per = i.getName();
		if (per.equals("day"))
			return "Chart [ Daily ]";
		if (per.equals("week"))
			return "Chart [ Weekly ]";
		if (per.equals("month"))
			return "Chart [ Monthly ]";
		if (per.equals("quarterly"))
			return "Chart [ Quarterly ]";
		if (per.equals("yearly"))
			return "Chart [ Yearly ]";
		if (per.equals("intraday"))
			return "Chart [ Intraday ]";
		return null;
	}

	@Override
	protected boolean isPrimitiveIncluded(String primitiveId) {
		// Levels one to three are always included, levels four and five only while Visibility is
		// true, and any other id is excluded.
		boolean allow = false;
		if ("Level One Arc".equals(primitiveId) || "Level Two Arc".equals(primitiveId)
				|| "Level Three Arc".equals(primitiveId)) {
			allow = true;
		} else if ("Level Four Arc".equals(primitiveId) || "Level Five Arc".equals(primitiveId)) {
			allow = ((Boolean) getProperties().getProperty("Visibility").getValue()).booleanValue();
		}
		return allow;
	}
}
