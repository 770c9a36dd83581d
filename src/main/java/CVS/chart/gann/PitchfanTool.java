/*
 * Draws a pitchfan from one start point and a median segment, which is defined by two further
 * points. Nine rays run from the start point toward points projected along the median segment by
 * per-ray percentages, and each ray has a mirror on the opposite side of the segment's midpoint. A
 * median ray runs through that midpoint. Mouse handlers place the three points in order while the
 * mode is 2. updateBounds then rebuilds the rays from the points, stores a widened clip rectangle,
 * clips the extensions to it and rebuilds the optional filled polygons between neighbouring
 * visible rays. Property changes named per ray are forwarded to the matching line shapes through
 * toLineProperty.
 */
package CVS.chart.gann;

import CVS.charts.primitives.ChartContainer;
import CVS.i18n.Messages;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Every per-ray primitive and property is looked up by a name built with rayName, so the literal
 * labels used here must match across creation, property setup, layout and change handling.
 */
public class PitchfanTool extends AbstractPrimitive {
	
	/**
	 * Set by the first press while placing; until then the move handlers leave all three points
	 * untouched.
	 */
	private boolean started;
	/**
	 * Set once the median start point is placed; after that, press, drag and move events place the
	 * median end point instead.
	 */
	private boolean medianStarted;
	/**
	 * Pointer position of the last whole-shape drag event, in scaled x and percent y;
	 * dragPrimitive moves the shape by the difference from it.
	 */
	private double lastX2;
	private double lastY2;
	/**
	 * Clip rectangle from the last updateBounds, widened by a margin. isRayInsideClip and
	 * getClipCorners read it, so they must only run after updateBounds has assigned it.
	 */
	private java.awt.Rectangle clipBounds;

	public PitchfanTool(String id, ChartContainer container) {
		super(id, container);
	}
	
	/**
	 * Checks the nine ray colours and the median colour against the given colour. Any colour that
	 * ColorUtil reports as too similar is replaced by its adjusted colour, and every colour is
	 * written back either way.
	 */
	@Override
	protected void applyColor(CVS.properties.PropertyContainer container, java.awt.Color color) {
		java.awt.Color rayColor;
		for (int i = 1; i <= 9; ++i) {
			rayColor = (java.awt.Color) container.getProperty(rayName("Ray Color", i)).getValue();
			if (CVS.util.ColorUtil.isTooSimilar(rayColor, color))
				rayColor = CVS.util.ColorUtil.chooseAdjustedColor(rayColor);
			container.getProperty(rayName("Ray Color", i)).setValue(rayColor);
		}
		rayColor = (java.awt.Color) container.getProperty("Median Line Color").getValue();
		if (CVS.util.ColorUtil.isTooSimilar(rayColor, color))
			rayColor = CVS.util.ColorUtil.chooseAdjustedColor(rayColor);
		container.getProperty("Median Line Color").setValue(rayColor);
	}
	
	/**
	 * Joins a label and a ray number with one space, e.g. ("Ray Color", 3) gives "Ray Color 3";
	 * parseRayIndex reverses this by reading the text after the last space.
	 */
	public static String rayName(String label, int n) {
		return label + ' ' + n;
	}

	/**
	 * For each of the nine rays, creates two background polygons (direct and mirror) and four
	 * lines (ray, extension, mirror, mirror extension), then the three median lines. Lines are
	 * registered with both addPrimitive and addOrderedPrimitive, while polygons go only through
	 * addPrimitive.
	 */
	@Override
	protected void createPrimitives() {
		for (int i = 1; i <= 9; ++i) {
			addPrimitive(new CVS.chart.drawing.FilledPolygon(this, rayName("Ray Background", i), getStickMode(), getValueMode()));
			addPrimitive(new CVS.chart.drawing.FilledPolygon(this, rayName("Ray Mirror Background", i), getStickMode(), getValueMode()));
			CVS.chart.drawing.LineShape ray = new CVS.chart.drawing.LineShape(this, rayName("Ray", i), getStickMode(), getValueMode());
			CVS.chart.drawing.LineShape ext = new CVS.chart.drawing.LineShape(this, rayName("Ray Extend", i), getStickMode(), getValueMode());
			CVS.chart.drawing.LineShape mirrorRay = new CVS.chart.drawing.LineShape(this, rayName("Ray Mirror", i), getStickMode(), getValueMode());
			CVS.chart.drawing.LineShape mirrorExt = new CVS.chart.drawing.LineShape(this, rayName("Ray Extend Mirror", i), getStickMode(), getValueMode());
			addPrimitive(ray);
			addPrimitive(ext);
			addPrimitive(mirrorRay);
			addPrimitive(mirrorExt);
			addOrderedPrimitive(ray);
			addOrderedPrimitive(ext);
			addOrderedPrimitive(mirrorRay);
			addOrderedPrimitive(mirrorExt);
		}
		CVS.chart.drawing.LineShape median = new CVS.chart.drawing.LineShape(this, "Median Line", getStickMode(), getValueMode());
		CVS.chart.drawing.LineShape medianRay = new CVS.chart.drawing.LineShape(this, "Median Line Ray", getStickMode(), getValueMode());
		CVS.chart.drawing.LineShape medianRayExt = new CVS.chart.drawing.LineShape(this, "Median Line Ray Extend", getStickMode(), getValueMode());
		addPrimitive(median);
		addPrimitive(medianRay);
		addPrimitive(medianRayExt);
		addOrderedPrimitive(median);
		addOrderedPrimitive(medianRay);
		addOrderedPrimitive(medianRayExt);
	}
	
	/**
	 * Creates the three draggable points. Their names are the keys that the mouse handlers and
	 * layout methods pass to getPoint.
	 */
	@Override
	protected void createPoints() {
		addPoint(new CVS.chart.drawing.SensitivePoint(this, "Start Point", getStickMode(), getValueMode()));
		addPoint(new CVS.chart.drawing.SensitivePoint(this, "Median Start Point", getStickMode(), getValueMode()));
		addPoint(new CVS.chart.drawing.SensitivePoint(this, "Median End Point", getStickMode(), getValueMode()));
	}

	/**
	 * Creates each property with its default, attaches the tool's property handler so changes
	 * reach onPropertyChanged, and shows it to the visitor. Colour, weight and style properties
	 * are also attached to the line shapes they govern.
	 */
	@Override
	protected void visitProperties(CVS.properties.PropertyVisitor visitor) {
		super.visitProperties(visitor);

		CVS.properties.PropertyFactory propertyFactory = CVS.properties.PropertyFactory.getInstance();

		Vector styles = new Vector();
		styles.addElement(Messages.getMessage("Charts", "Continuous"));
		styles.addElement(Messages.getMessage("Charts", "Interrupted"));

		// Default ray percentages, indexed by ray number minus one. updatePointLayout keeps an
		// identical table as a fallback when a percentage property is missing.
		double[] percentages = new double[]{25.0, 38.2, 50.0, 61.8, 75.0, 100.0, 150.0, 175.0, 200.0};
		java.awt.Color[] defaultColors = new java.awt.Color[]{new java.awt.Color(0xf5, 0xa6, 0x23), new java.awt.Color(0x7b, 0xc7, 0x96),
		        new java.awt.Color(0x00, 0xb2, 0xcc), new java.awt.Color(0x7d, 0xbd, 0xb2), new java.awt.Color(0x52, 0xc8, 0xda),
		        new java.awt.Color(0x00, 0x6d, 0xff), new java.awt.Color(0xa5, 0x6d, 0xb9), new java.awt.Color(0xea, 0x5d, 0x79),
		        new java.awt.Color(0xe3, 0x6b, 0x78)};

		for (int i = 1; i <= 9; ++i) {
			// Rays 1 to 5 start visible and rays 6 to 9 start hidden. The four lines of each ray
			// are set to match right away, rather than waiting for a change event.
			boolean visible = (i <= 5);
			CVS.chart.drawing.LineShape ray = (CVS.chart.drawing.LineShape) getPrimitive(rayName("Ray", i));
			CVS.chart.drawing.LineShape ext = (CVS.chart.drawing.LineShape) getPrimitive(rayName("Ray Extend", i));
			CVS.chart.drawing.LineShape mirrorRay = (CVS.chart.drawing.LineShape) getPrimitive(rayName("Ray Mirror", i));
			CVS.chart.drawing.LineShape mirrorExt = (CVS.chart.drawing.LineShape) getPrimitive(rayName("Ray Extend Mirror", i));
			// The percentage is only exposed here and is not attached to any line;
			// updatePointLayout reads it directly, and the accepted range is 0 to 1000.
			CVS.properties.Property ptrProp1 = propertyFactory.doubleProperty(rayName("Ray Percentage", i), percentages[i - 1], 0.0, 1000.0);
			ptrProp1.addChangeListener(this.getPropertyHandler());
			visitor.visit(ptrProp1);
			CVS.properties.Property ptrProp = propertyFactory.boolProperty(rayName("Ray Visibility", i), visible);
			ptrProp.addChangeListener(this.getPropertyHandler());
			visitor.visit(ptrProp);
			ray.setVisible(visible);
			ext.setVisible(visible);
			mirrorRay.setVisible(visible);
			mirrorExt.setVisible(visible);
			CVS.properties.Property lineColorProperty = propertyFactory.colorProperty(rayName("Ray Color", i), defaultColors[i - 1]);
			lineColorProperty.addChangeListener(this.getPropertyHandler());
			visitor.visit(lineColorProperty);
			// One colour property drives all four lines of the ray, so the ray, its mirror and
			// both extensions always share a colour; weight and style below are shared in the same
			// way.
			this.applyProperty(ray, lineColorProperty);
			this.applyProperty(ext, lineColorProperty);
			this.applyProperty(mirrorRay, lineColorProperty);
			this.applyProperty(mirrorExt, lineColorProperty);
			// Weight is an integer from 1 to 5, defaulting to 1.
			CVS.properties.Property lineWeightProperty = propertyFactory.intProperty(rayName("Ray Weight", i), 1, 1, 5);
			lineWeightProperty.addChangeListener(this.getPropertyHandler());
			visitor.visit(lineWeightProperty);
			this.applyProperty(ray, lineWeightProperty);
			this.applyProperty(ext, lineWeightProperty);
			this.applyProperty(mirrorRay, lineWeightProperty);
			this.applyProperty(mirrorExt, lineWeightProperty);
			CVS.properties.Property lineStyleProperty = propertyFactory.stringProperty(rayName("Ray Style", i), "Continuous", styles.elements());
			lineStyleProperty.addChangeListener(this.getPropertyHandler());
			visitor.visit(lineStyleProperty);
			this.applyProperty(ray, lineStyleProperty);
			this.applyProperty(ext, lineStyleProperty);
			this.applyProperty(mirrorRay, lineStyleProperty);
			this.applyProperty(mirrorExt, lineStyleProperty);
		}

		CVS.chart.drawing.LineShape median = (CVS.chart.drawing.LineShape) this.getPrimitive("Median Line");
		CVS.chart.drawing.LineShape medianRay = (CVS.chart.drawing.LineShape) this.getPrimitive("Median Line Ray");
		CVS.chart.drawing.LineShape medianRayExt = (CVS.chart.drawing.LineShape) this.getPrimitive("Median Line Ray Extend");
		// The median line, median ray and median ray extension share one colour, weight and style,
		// with red as the default colour.
		CVS.properties.Property lineColorProperty = propertyFactory.colorProperty("Median Line Color", java.awt.Color.RED);
		lineColorProperty.addChangeListener(this.getPropertyHandler());
		visitor.visit(lineColorProperty);
		this.applyProperty(median, lineColorProperty);
		this.applyProperty(medianRay, lineColorProperty);
		this.applyProperty(medianRayExt, lineColorProperty);
		CVS.properties.Property lineWeightProperty = propertyFactory.intProperty("Median Line Weight", 1, 1, 5);
		lineWeightProperty.addChangeListener(this.getPropertyHandler());
		visitor.visit(lineWeightProperty);
		this.applyProperty(median, lineWeightProperty);
		this.applyProperty(medianRay, lineWeightProperty);
		this.applyProperty(medianRayExt, lineWeightProperty);
		CVS.properties.Property lineStyleProperty = propertyFactory.stringProperty("Median Line Style", "Continuous", styles.elements());
		lineStyleProperty.addChangeListener(this.getPropertyHandler());
		visitor.visit(lineStyleProperty);
		this.applyProperty(median, lineStyleProperty);
		this.applyProperty(medianRay, lineStyleProperty);
		this.applyProperty(medianRayExt, lineStyleProperty);

		// Fills are off by default; updateDirectFills and updateMirrorFills clear every polygon's
		// fill while this is false.
		CVS.properties.Property fillBackgroundProperty = propertyFactory.boolProperty("Fill Background", false);
		fillBackgroundProperty.addChangeListener(this.getPropertyHandler());
		visitor.visit(fillBackgroundProperty);

		// Transparency is 0 to 100, default 35. onPropertyChanged copies changes of it to all
		// eighteen background polygons.
		CVS.properties.Property backgroundTransparencyProperty = propertyFactory.intProperty("Background Transparency", 35, 0, 100);
		backgroundTransparencyProperty.addChangeListener(this.getPropertyHandler());
		visitor.visit(backgroundTransparencyProperty);
	}
	
	/**
	 * Places the tool's property on the line under the line's own key, e.g. "Ray Weight 2" becomes
	 * "Line Weight"; names that toLineProperty does not map keep their own name.
	 */
	private void applyProperty(CVS.chart.drawing.LineShape line, CVS.properties.Property prop) {
		String lineProp = this.toLineProperty(prop.getName());
		line.getProperties().setProperty(lineProp, prop);
	}
	
	/**
	 * Placement by presses. The first press sets the start point; a later press sets the median
	 * start, or the median end once the median start exists. Setting the median end finishes
	 * placement by switching the mode to 1.
	 */
	@Override
	public boolean handleMouseDragStart(int x, int y) {
		// Outside mode 2 the base class handles the press, so these placement steps apply only
		// while the mode is 2.
		if (getMode() != 2) {
			return super.handleMouseDragStart(x, y);
		}
		CVS.charts.primitives.Coordinates coordinates = getScale();
		// Pixels are converted to scaled x and percent y, the same space that the points and lines
		// store.
		double valueX = coordinates.toScaledValue(getStickMode(), x);
		double valueY = coordinates.toPercent(getValueMode(), y);
		if (!started) {
			CVS.chart.drawing.SensitivePoint start = getPoint("Start Point");
			start.setX(valueX);
			start.setY(valueY);
			// The bounds start as a single pixel at the press, and the cursor turns to a crosshair
			// for the remaining placement steps.
			this.setBoundsFromCorners(x, y, x, y);
			this.setCursorType(Cursor.CROSSHAIR_CURSOR);
			started = true;
		} else if (medianStarted) {
			CVS.chart.drawing.SensitivePoint median = getPoint("Median Start Point");
			CVS.chart.drawing.SensitivePoint medianEnd = getPoint("Median End Point");
			medianEnd.setX(valueX);
			medianEnd.setY(valueY);
			setLine((CVS.chart.drawing.LineShape) this.getPrimitive("Median Line"), median.getX(), median.getY(), valueX, valueY);
			// Leaving mode 2 routes later mouse events to the base class, which ends the state
			// machine. This branch returns early, so it calls invalidateBounds itself.
			setMode((byte) 1);
			this.setCursorType(Cursor.DEFAULT_CURSOR);
			this.invalidateBounds();
			return true;
		} else {
			CVS.chart.drawing.SensitivePoint median = getPoint("Median Start Point");
			median.setX(valueX);
			median.setY(valueY);
			setLine((CVS.chart.drawing.LineShape) this.getPrimitive("Median Line"), valueX, valueY, valueX, valueY);
			medianStarted = true;
		}
		this.invalidateBounds();
		return true;
	}
	
	/**
	 * Release handling that lets a press-drag-release place points in one gesture, alongside the
	 * press-only path in handleMouseDragStart.
	 */
	@Override
	public boolean handleMouseDragEnd(int x, int y) {
		if (getMode() != 2) return super.handleMouseDragEnd(x, y);
		CVS.charts.primitives.Coordinates scale = this.getScale();
		double valueX = scale.toScaledValue(this.getStickMode(), x);
		double valueY = scale.toPercent(this.getValueMode(), y);
		// After the start point is set, a release places the median start, unless it falls close
		// to the start point.
		if (started && !medianStarted) {
			CVS.chart.drawing.SensitivePoint start = this.getPoint("Start Point");
			// The 5 threshold is compared in scaled x and percent y, not in pixels. A release
			// within 5 of the start point on both axes is ignored, so a plain click does not place
			// the median start on top of it.
			if (Math.abs(start.getX() - valueX) < 5 && Math.abs(start.getY() - valueY) < 5) {
				return true;
			}
			CVS.chart.drawing.SensitivePoint median = this.getPoint("Median Start Point");
			median.setX(valueX);
			median.setY(valueY);
			this.setLine((CVS.chart.drawing.LineShape) this.getPrimitive("Median Line"), valueX, valueY, valueX, valueY);
			medianStarted = true;
			this.invalidateBounds();
			return true;
		} else {
			CVS.chart.drawing.SensitivePoint start = this.getPoint("Median Start Point");
			if (Math.abs(start.getX() - valueX) < 5 && Math.abs(start.getY() - valueY) < 5) {
				return true;
			}
			CVS.chart.drawing.SensitivePoint median = this.getPoint("Median End Point");
			median.setX(valueX);
			median.setY(valueY);
			this.setLine((CVS.chart.drawing.LineShape) this.getPrimitive("Median Line"), start.getX(), start.getY(), valueX, valueY);
			// Placing the median end here ends placement in the same way as the press path: the
			// mode becomes 1 and the cursor returns to the default.
			this.setMode((byte) 1);
			this.setCursorType(Cursor.DEFAULT_CURSOR);
			this.invalidateBounds();
			return true;
		}
	}
	
	/**
	 * While dragging in mode 2, the point that is next to be placed follows the pointer.
	 */
	@Override
	public boolean handleMouseDragMove(int x, int y) {
		if (getMode() != 2) {
			return super.handleMouseDragMove(x, y);
		}
		CVS.charts.primitives.Coordinates coordinates = getScale();
		double valueX = coordinates.toScaledValue(getStickMode(), x);
		double valueY = coordinates.toPercent(getValueMode(), y);
		// Before the median start is fixed it tracks the pointer, and the median line is kept at
		// zero length at that spot.
		if (started && !medianStarted) {
			CVS.chart.drawing.SensitivePoint median = getPoint("Median Start Point");
			median.setX(valueX);
			median.setY(valueY);
			setLine((CVS.chart.drawing.LineShape) this.getPrimitive("Median Line"), valueX, valueY, valueX, valueY);
		} else {
			CVS.chart.drawing.SensitivePoint median = getPoint("Median Start Point");
			CVS.chart.drawing.SensitivePoint medianEnd = getPoint("Median End Point");
			medianEnd.setX(valueX);
			medianEnd.setY(valueY);
			setLine((CVS.chart.drawing.LineShape) this.getPrimitive("Median Line"), median.getX(), median.getY(), valueX, valueY);
		}
		this.invalidateBounds();
		return true;
	}

	/**
	 * Same tracking as during a drag, but nothing moves until the first press has set started, so
	 * hovering before placement only invalidates the bounds.
	 */
	@Override
	public boolean handleMouseMoved(int x, int y) {
		if (getMode() != 2) {
			return super.handleMouseMoved(x, y);
		}
		CVS.charts.primitives.Coordinates coordinates = getScale();
		double valueX = coordinates.toScaledValue(getStickMode(), x);
		double valueY = coordinates.toPercent(getValueMode(), y);
		if (started && !medianStarted) {
			CVS.chart.drawing.SensitivePoint median = getPoint("Median Start Point");
			median.setX(valueX);
			median.setY(valueY);
			setLine((CVS.chart.drawing.LineShape) this.getPrimitive("Median Line"), valueX, valueY, valueX, valueY);
		} else if (started) {
			CVS.chart.drawing.SensitivePoint median = getPoint("Median Start Point");
			CVS.chart.drawing.SensitivePoint medianEnd = getPoint("Median End Point");
			medianEnd.setX(valueX);
			medianEnd.setY(valueY);
			setLine((CVS.chart.drawing.LineShape) this.getPrimitive("Median Line"), median.getX(), median.getY(), valueX, valueY);
		}
		// Invalidated even when nothing moved, which triggers a fresh updateBounds pass for the
		// preview.
		this.invalidateBounds();
		return true;
	}

	/**
	 * Works in the reverse direction from updatePointLayout: it copies the positions from the
	 * lines back into the three points. The start point takes Ray 1's start, because every ray
	 * begins at the start point, and the median points take the median line's ends.
	 */
	@Override
	public void updatePrimitiveLayout() {
		CVS.chart.drawing.LineShape median = (CVS.chart.drawing.LineShape) this.getPrimitive("Median Line");
		CVS.chart.drawing.LineShape ray1 = (CVS.chart.drawing.LineShape) this.getPrimitive(rayName("Ray", 1));
		CVS.chart.drawing.SensitivePoint startPoint = this.getPoint("Start Point");
		CVS.chart.drawing.SensitivePoint medianStart = this.getPoint("Median Start Point");
		CVS.chart.drawing.SensitivePoint medianEnd = this.getPoint("Median End Point");
		startPoint.setX(ray1.getStartX());
		startPoint.setY(ray1.getStartY());
		medianStart.setX(median.getStartX());
		medianStart.setY(median.getStartY());
		medianEnd.setX(median.getEndX());
		medianEnd.setY(median.getEndY());
	}

	/**
	 * Snaps the grabbed point to the pointer, in value space, and rebuilds all rays from it
	 * immediately.
	 */
	@Override
	protected void beginPointDrag(CVS.chart.drawing.SensitivePoint point, int x, int y) {
		CVS.charts.primitives.Coordinates coordinates = getScale();
		double valueX = coordinates.toScaledValue(getStickMode(), x);
		double valueY = coordinates.toPercent(getValueMode(), y);
		point.setX(valueX);
		point.setY(valueY);
		updatePointLayout();
	}

	/**
	 * Rebuilds the lines from the three points. A NaN x on a median point is treated as "not yet
	 * placed". With only the median start, it previews one ray. With both median points, it lays
	 * out the median line, all nine ray pairs and the median ray.
	 */
	@Override
	public void updatePointLayout() {
		this.refreshPrimitives();
		CVS.chart.drawing.SensitivePoint start = getPoint("Start Point");
		CVS.chart.drawing.SensitivePoint median = this.getPoint("Median Start Point");
		CVS.chart.drawing.SensitivePoint medianEnd = this.getPoint("Median End Point");
		CVS.chart.drawing.LineShape medianLine = (CVS.chart.drawing.LineShape) this.getPrimitive("Median Line");
		double startX = start.getX();
		double startY = start.getY();
		double mx1 = median.getX();
		double my1 = median.getY();
		double mx2 = medianEnd.getX();
		double my2 = medianEnd.getY();
		// The midpoint of the median segment is the pivot of every ray and mirror projection, e.g.
		// median ends (10,20) and (30,40) give a midpoint of (20,30).
		double midX = (mx1 + mx2) / 2.0;
		double midY = (my1 + my2) / 2.0;
		CVS.charts.primitives.Coordinates scale = this.getScale();
		int width = this.getComponent().getWidth();
		int height = this.getComponent().getHeight();
		// The visible range in value space: pixel column 0 and the component width give x, while
		// pixel row height maps to minY and row 0 to maxY.
		double minX = scale.toScaledValue(this.getStickMode(), 0.0);
		double maxX = scale.toScaledValue(this.getStickMode(), width);
		double minY = scale.toPercent(this.getValueMode(), height);
		double maxY = scale.toPercent(this.getValueMode(), 0.0);
		// While only the median start is placed, preview the outermost visible ray
		if (!Double.isNaN(mx1) && Double.isNaN(mx2)) {
			// findVisibleRayIndex scans from ray 9 down, so the preview uses the highest-numbered
			// ray whose visibility is true. If no ray is visible, no preview is drawn.
			int visibleIndex = this.findVisibleRayIndex();
			if (visibleIndex != -1) {
				CVS.chart.drawing.LineShape ray = (CVS.chart.drawing.LineShape) this.getPrimitive(rayName("Ray", visibleIndex));
				// With the pivot and the segment end both at the median start and percent 0, the
				// projected point is the median start itself, so the ray aims from the start point
				// through it and is stretched to the visible range.
				this.setRayEndpoint(ray, startX, startY, mx1, my1, mx1, my1, 0.0, 1, minX, maxX, minY, maxY);
			}
		}
		// Runs once both median points exist. Unlike the preview, these rays end at their
		// projected points, and updateExtensions carries them on toward the clip.
		if (!Double.isNaN(mx1) && !Double.isNaN(mx2)) {
			this.setLine(medianLine, mx1, my1, mx2, my2);
			double[] percentages = new double[]{25.0, 38.2, 50.0, 61.8, 75.0, 100.0, 150.0, 175.0, 200.0};
			for (int i = 1; i <= 9; ++i) {
				CVS.properties.Property percentProperty = this.getProperties().getProperty(rayName("Ray Percentage", i));
				// Falls back to the default table when the property or its value is missing, e.g.
				// ray 2 falls back to 38.2.
				double percent = percentProperty != null && percentProperty.getValue() != null ? ((Double) percentProperty.getValue()).doubleValue() : percentages[i - 1];
				CVS.chart.drawing.LineShape ray = (CVS.chart.drawing.LineShape) this.getPrimitive(rayName("Ray", i));
				CVS.chart.drawing.LineShape rayMirror = (CVS.chart.drawing.LineShape) this.getPrimitive(rayName("Ray Mirror", i));
				// Direction 1 projects along the half from the midpoint toward the median end, and
				// -1 projects toward the median start, which produces the mirror ray.
				this.setRayEndpoint(ray, startX, startY, midX, midY, mx2, my2, percent, 1);
				this.setRayEndpoint(rayMirror, startX, startY, midX, midY, mx2, my2, percent, -1);
				// The median ray does not depend on i and is set once, during ray 4's iteration.
				// Percent 0 makes it end exactly at the median midpoint.
				if (i == 4) {
					CVS.chart.drawing.LineShape medianRay = (CVS.chart.drawing.LineShape) this.getPrimitive("Median Line Ray");
					this.setRayEndpoint(medianRay, startX, startY, midX, midY, mx2, my2, 0.0, 1);
				}
			}
		}
	}

	/**
	 * Returns the highest ray number whose visibility property holds Boolean.TRUE, or -1 when none
	 * does or the properties are missing.
	 */
	private int findVisibleRayIndex() {
		for (int i = 9; i >= 1; --i) {
			CVS.properties.Property visibility = this.getProperties().getProperty(rayName("Ray Visibility", i));
			if (visibility != null && java.lang.Boolean.TRUE.equals(visibility.getValue()))
				return i;
		}
		return -1;
	}

	// Stretches the ray from the start point until it reaches the given bounds
	private void setRayEndpoint(CVS.chart.drawing.LineShape ray, double startX, double startY, double midX, double midY, double mx2, double my2, double percent, int direction, double minX, double maxX, double minY, double maxY) {
		// Projects from the midpoint along the median half-segment, then scales the step from the
		// start point until the first bound is met.
		double dx = mx2 - midX;
		double dy = my2 - midY;
		// e.g. midpoint (20,30), median end (30,40), percent 50, direction 1 gives (25,35);
		// direction -1 gives (15,25).
		double projectedX = midX + dx * (percent / 100.0) * direction;
		double projectedY = midY + dy * (percent / 100.0) * direction;
		double stepX = projectedX - startX;
		double stepY = projectedY - startY;
		// For each axis, this is how many steps fit before the edge in the direction of travel.
		// For start (0,0) and step (4,1) with x in -10..10 and y in -5..5, the multipliers are 2.5
		// and 5.
		double maxMultiplierX = stepX >= 0 ? (maxX - startX) / stepX : (minX - startX) / stepX;
		double maxMultiplierY = stepY >= 0 ? (maxY - startY) / stepY : (minY - startY) / stepY;
		// The smaller multiplier wins, so the end lies on the first edge reached; in the example
		// above, 2.5 gives the end (10,2.5) on the right edge.
		double multiplier = Math.min(maxMultiplierX, maxMultiplierY);
		double x2 = startX + stepX * multiplier;
		double y2 = startY + stepY * multiplier;
		this.setLine(ray, startX, startY, x2, y2);
	}

	/**
	 * Projects like the overload above but without stretching, so the ray ends at the projected
	 * point. For example, percent 100 with direction 1 ends on the median end, and with direction
	 * -1 it ends on the median start.
	 */
	private void setRayEndpoint(CVS.chart.drawing.LineShape ray, double startX, double startY, double midX, double midY, double mx2, double my2, double percent, int direction) {
		double endX = midX + (mx2 - midX) * (percent / 100.0) * direction;
		double endY = midY + (my2 - midY) * (percent / 100.0) * direction;
		this.setLine(ray, startX, startY, startX + (endX - startX), startY + (endY - startY));
	}

	/**
	 * For each ray, its mirror and the median ray, computes the paired extension with
	 * ShapeUtils.clipLine from the ray and the clip rectangle. It must run after updatePointLayout
	 * so that the rays are current.
	 */
	private void updateExtensions(java.awt.Rectangle clip) {
		for (int i = 1; i <= 9; ++i) {
			CVS.chart.drawing.LineShape ray = (CVS.chart.drawing.LineShape) getPrimitive(rayName("Ray", i));
			CVS.chart.drawing.LineShape ext = (CVS.chart.drawing.LineShape) getPrimitive(rayName("Ray Extend", i));
			CVS.chart.drawing.LineShape rayMirror = (CVS.chart.drawing.LineShape) getPrimitive(rayName("Ray Mirror", i));
			CVS.chart.drawing.LineShape mirrorExt = (CVS.chart.drawing.LineShape) getPrimitive(rayName("Ray Extend Mirror", i));
			ShapeUtils.clipLine(this, clip, ext, ray, true);
			ShapeUtils.clipLine(this, clip, mirrorExt, rayMirror, true);
		}
		CVS.chart.drawing.LineShape medianRay = (CVS.chart.drawing.LineShape) getPrimitive("Median Line Ray");
		CVS.chart.drawing.LineShape medianRayExt = (CVS.chart.drawing.LineShape) getPrimitive("Median Line Ray Extend");
		ShapeUtils.clipLine(this, clip, medianRayExt, medianRay, true);
	}

	// Fills the area between each visible mirror ray and the next visible one towards the median
	private void updateMirrorFills() {
		// Reads visibility and fill flags by casting the property values to Boolean. It therefore
		// requires that visitProperties has already registered every visibility property and "Fill
		// Background".
		CVS.charts.primitives.Coordinates coordinates = this.getScale();
		for (int i = 9; i >= 1; --i) {
			CVS.chart.drawing.LineShape rayMirror = (CVS.chart.drawing.LineShape) this.getPrimitive(rayName("Ray Mirror", i));
			CVS.chart.drawing.LineShape mirrorExt = (CVS.chart.drawing.LineShape) this.getPrimitive(rayName("Ray Extend Mirror", i));
			CVS.chart.drawing.FilledPolygon mirrorBg = (CVS.chart.drawing.FilledPolygon) this.getPrimitive(rayName("Ray Mirror Background", i));
			// Walks from ray 9 down so that each visible ray pairs with the nearest lower-numbered
			// visible ray.
			boolean vis = (Boolean) this.getProperties().getProperty(rayName("Ray Visibility", i)).getValue();
			boolean fill = (Boolean) this.getProperties().getProperty("Fill Background").getValue();
			// A polygon that is hidden, or has fill disabled, is explicitly unfilled, so a fill
			// from an earlier pass does not linger.
			if (!vis || !fill) {
				((CVS.chart.drawing.FillableShape) mirrorBg).setFilled(false);
				continue;
			}
			CVS.chart.drawing.LineShape baseRay = null;
			CVS.chart.drawing.LineShape baseMirrorExt = null;
			int baseVis = 0;
			// Searches lower numbers for the nearest visible mirror ray. Reaching 0 falls back to
			// the median ray, so ray 1, or any ray with no visible lower neighbour, fills against
			// the median ray.
			for (int j = i - 1; j >= 0; --j) {
				if (j == 0) {
					baseRay = (CVS.chart.drawing.LineShape) this.getPrimitive("Median Line Ray");
					baseMirrorExt = (CVS.chart.drawing.LineShape) this.getPrimitive("Median Line Ray Extend");
					break;
				}
				if ((Boolean) this.getProperties().getProperty(rayName("Ray Visibility", j)).getValue()) {
					baseRay = (CVS.chart.drawing.LineShape) this.getPrimitive(rayName("Ray Mirror", j));
					baseMirrorExt = (CVS.chart.drawing.LineShape) this.getPrimitive(rayName("Ray Extend Mirror", j));
					break;
				}
			}
			if (baseRay == null) {
				((CVS.chart.drawing.FillableShape) mirrorBg).setFilled(false);
				continue;
			}
			// Skips the fill when the midpoint between the two ray ends lies less than 2 value
			// units from the ray's start, so no polygon is built for a fan that has almost no
			// length.
			if (!this.isRayLongEnough(rayMirror, baseRay)) {
				((CVS.chart.drawing.FillableShape) mirrorBg).setFilled(false);
				continue;
			}
			double startX = rayMirror.getStartX();
			double startY = rayMirror.getStartY();
			double endX = mirrorExt.getEndX();
			double endY = mirrorExt.getEndY();
			double baseStartX = baseRay.getStartX();
			double baseStartY = baseRay.getStartY();
			double baseEndX = baseMirrorExt.getEndX();
			double baseEndY = baseMirrorExt.getEndY();
			// Any NaN corner, such as an unplaced point or an extension not yet computed, leaves
			// the polygon unfilled.
			if (Double.isNaN(startX) || Double.isNaN(startY) || Double.isNaN(baseStartX) || Double.isNaN(baseStartY) || Double.isNaN(endX) || Double.isNaN(endY) || Double.isNaN(baseEndX) || Double.isNaN(baseEndY)) {
				((CVS.chart.drawing.FillableShape) mirrorBg).setFilled(false);
				continue;
			}
			// The clip corners lying angularly between the two extension ends are added so that
			// the polygon follows the clip edge around the corners instead of cutting across them.
			double[][] inters = this.computeIntersections(endX, endY, baseEndX, baseEndY);
			int extra = inters.length;
			// Vertex order: ray start, ray extension end, corners in angular order, base extension
			// end, base start. That is four fixed points plus one per corner.
			double[] xs = new double[4 + extra];
			double[] ys = new double[4 + extra];
			int idx = 0;
			xs[idx] = startX;
			ys[idx] = startY;
			++idx;
			xs[idx] = endX;
			ys[idx] = endY;
			++idx;
			boolean bad = false;
			for (int k = 0; k < extra; ++k) {
				if (Double.isNaN(inters[k][0]) || Double.isNaN(inters[k][1])) {
					bad = true;
					break;
				}
				xs[idx] = inters[k][0];
				ys[idx] = inters[k][1];
				++idx;
			}
			if (bad) {
				((CVS.chart.drawing.FillableShape) mirrorBg).setFilled(false);
				continue;
			}
			// The base ray is added in reverse (end before start) so that the outline closes
			// without crossing itself.
			xs[idx] = baseEndX;
			ys[idx] = baseEndY;
			++idx;
			xs[idx] = baseStartX;
			ys[idx] = baseStartY;
			// Each vertex is also converted to pixels, and setPoints receives both the value-space
			// and the pixel arrays.
			double[] sxs = new double[xs.length];
			double[] sys = new double[ys.length];
			for (int k = 0; k < xs.length; ++k) {
				sxs[k] = coordinates.toPixelX(getStickMode(), xs[k]);
				sys[k] = coordinates.toPixelY(getValueMode(), ys[k]);
			}
			java.awt.Color col = (java.awt.Color) this.getProperties().getProperty(rayName("Ray Color", i)).getValue();
			// The fill colour follows the ray's line colour, set both on the shape and on its
			// "Fill Color" property.
			mirrorBg.setPoints(xs, ys, sxs, sys);
			((CVS.chart.drawing.FillableShape) mirrorBg).setFillColor(col);
			mirrorBg.getProperties().getProperty("Fill Color").setValue(col);
			((CVS.chart.drawing.FillableShape) mirrorBg).setFilled(true);
		}
	}

	// Fills the area between each visible ray and the next visible one towards the median
	private void updateDirectFills() {
		// Mirrors updateMirrorFills, using the direct rays and extensions and the "Ray Background"
		// polygons; the lookups, checks and vertex order are the same.
		CVS.charts.primitives.Coordinates coordinates = this.getScale();
		for (int i = 9; i >= 1; --i) {
			CVS.chart.drawing.LineShape ray = (CVS.chart.drawing.LineShape) this.getPrimitive(rayName("Ray", i));
			CVS.chart.drawing.LineShape ext = (CVS.chart.drawing.LineShape) this.getPrimitive(rayName("Ray Extend", i));
			CVS.chart.drawing.FilledPolygon directBg = (CVS.chart.drawing.FilledPolygon) this.getPrimitive(rayName("Ray Background", i));
			boolean vis = (Boolean) this.getProperties().getProperty(rayName("Ray Visibility", i)).getValue();
			boolean fill = (Boolean) this.getProperties().getProperty("Fill Background").getValue();
			if (!vis || !fill) {
				((CVS.chart.drawing.FillableShape) directBg).setFilled(false);
				continue;
			}
			CVS.chart.drawing.LineShape baseRay = null;
			CVS.chart.drawing.LineShape baseExt = null;
			int baseVis = 0;
			// The base search stops at the nearest visible lower-numbered direct ray, or at the
			// median ray when j reaches 0.
			for (int j = i - 1; j >= 0; --j) {
				if (j == 0) {
					baseRay = (CVS.chart.drawing.LineShape) this.getPrimitive("Median Line Ray");
					baseExt = (CVS.chart.drawing.LineShape) this.getPrimitive("Median Line Ray Extend");
					break;
				}
				if ((Boolean) this.getProperties().getProperty(rayName("Ray Visibility", j)).getValue()) {
					baseRay = (CVS.chart.drawing.LineShape) this.getPrimitive(rayName("Ray", j));
					baseExt = (CVS.chart.drawing.LineShape) this.getPrimitive(rayName("Ray Extend", j));
					break;
				}
			}
			if (baseRay == null) {
				((CVS.chart.drawing.FillableShape) directBg).setFilled(false);
				continue;
			}
			if (!this.isRayLongEnough(ray, baseRay)) {
				((CVS.chart.drawing.FillableShape) directBg).setFilled(false);
				continue;
			}
			// The outline is built from the ray's start and its extension's end, so it spans out
			// to the clip edge rather than only to the projected ray end.
			double startX = ray.getStartX();
			double startY = ray.getStartY();
			double endX = ext.getEndX();
			double endY = ext.getEndY();
			double baseStartX = baseRay.getStartX();
			double baseStartY = baseRay.getStartY();
			double baseEndX = baseExt.getEndX();
			double baseEndY = baseExt.getEndY();
			if (Double.isNaN(startX) || Double.isNaN(startY) || Double.isNaN(baseStartX) || Double.isNaN(baseStartY) || Double.isNaN(endX) || Double.isNaN(endY) || Double.isNaN(baseEndX) || Double.isNaN(baseEndY)) {
				((CVS.chart.drawing.FillableShape) directBg).setFilled(false);
				continue;
			}
			// The same angular corner search as for mirrors; the corners are measured from Ray 1's
			// start, which is the shared fan origin.
			double[][] inters = this.computeIntersections(endX, endY, baseEndX, baseEndY);
			int extra = inters.length;
			double[] xs = new double[4 + extra];
			double[] ys = new double[4 + extra];
			int idx = 0;
			xs[idx] = startX;
			ys[idx] = startY;
			++idx;
			xs[idx] = endX;
			ys[idx] = endY;
			++idx;
			boolean bad = false;
			for (int k = 0; k < extra; ++k) {
				if (Double.isNaN(inters[k][0]) || Double.isNaN(inters[k][1])) {
					bad = true;
					break;
				}
				xs[idx] = inters[k][0];
				ys[idx] = inters[k][1];
				++idx;
			}
			if (bad) {
				((CVS.chart.drawing.FillableShape) directBg).setFilled(false);
				continue;
			}
			xs[idx] = baseEndX;
			ys[idx] = baseEndY;
			++idx;
			xs[idx] = baseStartX;
			ys[idx] = baseStartY;
			double[] sxs = new double[xs.length];
			double[] sys = new double[ys.length];
			for (int k = 0; k < xs.length; ++k) {
				sxs[k] = coordinates.toPixelX(getStickMode(), xs[k]);
				sys[k] = coordinates.toPixelY(getValueMode(), ys[k]);
			}
			java.awt.Color col = (java.awt.Color) this.getProperties().getProperty(rayName("Ray Color", i)).getValue();
			// Stores the vertices and colours the polygon with ray i's colour, so each band takes
			// the colour of its outer ray.
			directBg.setPoints(xs, ys, sxs, sys);
			((CVS.chart.drawing.FillableShape) directBg).setFillColor(col);
			directBg.getProperties().getProperty("Fill Color").setValue(col);
			((CVS.chart.drawing.FillableShape) directBg).setFilled(true);
		}
	}
	
	/**
	 * Tests whether the fan origin, converted to whole pixels, lies inside the stored clip
	 * rectangle.
	 */
	private boolean isRayInsideClip() {
		CVS.chart.drawing.LineShape ray1 = (CVS.chart.drawing.LineShape) getPrimitive(rayName("Ray", 1));
		int x = toScreenX(ray1.getStartX());
		int y = toScreenY(ray1.getStartY());
		return clipBounds.contains(x, y);
	}
	
	/**
	 * Rounds to the nearest pixel, so an x that falls between pixels lands on the closer one.
	 */
	private int toScreenX(double v) {
		return (int) Math.round(getScale().toPixelX(getStickMode(), v));
	}

	private int toScreenY(double v) {
		return (int) Math.round(getScale().toPixelY(getValueMode(), v));
	}

	// Returns the clip corners lying angularly between the two ray ends, as seen from the fan origin, sorted by angle
	private double[][] computeIntersections(double x1, double y1, double x2, double y2) {
		// When the origin lies outside the clip no corners are inserted, and the polygon becomes
		// the four points of the two rays.
		if (!isRayInsideClip()) {
			return new double[0][];
		}
		// All rays share one start, so Ray 1's start serves as the centre for the angle
		// measurements.
		CVS.chart.drawing.LineShape ray1 = (CVS.chart.drawing.LineShape) this.getPrimitive(rayName("Ray", 1));
		double sx = ray1.getStartX();
		double sy = ray1.getStartY();
		// In these fallback cases the two ends themselves are returned, so they appear twice in
		// the polygon without changing its area.
		if (Double.isNaN(sx) || Double.isNaN(sy)) {
			return new double[][]{{x1, y1}, {x2, y2}};
		}
		double EPS = 1e-6;
		double a1 = Math.atan2(y1 - sy, x1 - sx);
		double a2 = Math.atan2(y2 - sy, x2 - sx);
		// The sweep is normalised into (-π, π], so it always takes the shorter way between the two
		// ends. For example, angles 170° and -170° give a sweep of +20°, not -340°.
		double sweep = a2 - a1;
		while (sweep <= -Math.PI) {
			sweep += 2 * Math.PI;
		}
		while (sweep > Math.PI) {
			sweep -= 2 * Math.PI;
		}
		// When the two ends lie on practically the same angle there is no wedge to follow, so the
		// ends are returned.
		if (Math.abs(sweep) < 1e-7) {
			return new double[][]{{x1, y1}, {x2, y2}};
		}
		// The sign of the sweep sets the direction in which each corner's angular offset is
		// measured from the first end.
		boolean cw = sweep > 0;
		double absSweep = Math.abs(sweep);
		double[][] corners = this.getClipCorners();
		List pix = new ArrayList(2);
		List ang = new ArrayList(2);
		for (double[] c : corners) {
			// A corner that coincides with either end, within 1e-6, is skipped so it is not added
			// twice.
			if (Math.abs(c[0] - x1) < 1e-6 && Math.abs(c[1] - y1) < 1e-6 || Math.abs(c[0] - x2) < 1e-6 && Math.abs(c[1] - y2) < 1e-6) continue;
			double ap = Math.atan2(c[1] - sy, c[0] - sx);
			double delta;
			// The offset is brought into [0, 2π). For example, with a1 = 0 and a sweep of +π/2, a
			// corner at π/4 gives π/4 and is kept, while a corner at -π/4 gives 7π/4 and is
			// dropped.
			if (cw) {
				for (delta = ap - a1; delta < 0.0; delta += 2 * Math.PI) {
				}
				while (delta >= 2 * Math.PI) {
					delta -= 2 * Math.PI;
				}
			} else {
				for (delta = a1 - ap; delta < 0.0; delta += 2 * Math.PI) {
				}
				while (delta >= 2 * Math.PI) {
					delta -= 2 * Math.PI;
				}
			}
			// Only corners strictly inside the wedge are kept, with a 1e-6 margin at both ends.
			if (!(delta > 1.0E-6) || !(delta < absSweep - 1e-6)) continue;
			pix.add(c);
			ang.add(Double.valueOf(delta));
		}
		// An exchange sort by angular offset orders the kept corners from the first end toward the
		// second. At most four corners take part.
		for (int i = 0; i + 1 < pix.size(); ++i) {
			for (int j = i + 1; j < pix.size(); ++j) {
				if (!(((Double) ang.get(i)).doubleValue() > ((Double) ang.get(j)).doubleValue())) continue;
				double[] tp = (double[]) pix.get(i);
				pix.set(i, (double[]) pix.get(j));
				pix.set(j, tp);
				double ta = ((Double) ang.get(i)).doubleValue();
				ang.set(i, (Double) ang.get(j));
				ang.set(j, Double.valueOf(ta));
			}
		}
		// When no corner lies inside the wedge, the ends are returned rather than an empty array.
		if (pix.isEmpty()) {
			return new double[][]{{x1, y1}, {x2, y2}};
		}
		double[][] out = new double[pix.size()][2];
		for (int i = 0; i < pix.size(); ++i) {
			out[i][0] = ((double[]) pix.get(i))[0];
			out[i][1] = ((double[]) pix.get(i))[1];
		}
		return out;
	}
	
	/**
	 * Converts the stored pixel clip rectangle to value space. The top pixel row gives maxY and
	 * the bottom row gives minY.
	 */
	private double[][] getClipCorners() {
		CVS.charts.primitives.Coordinates coordinates = this.getScale();
		double minX = coordinates.toScaledValue(this.getStickMode(), this.clipBounds.x);
		double maxX = coordinates.toScaledValue(this.getStickMode(), this.clipBounds.x + this.clipBounds.width);
		double maxY = coordinates.toPercent(this.getValueMode(), this.clipBounds.y);
		double minY = coordinates.toPercent(this.getValueMode(), this.clipBounds.y + this.clipBounds.height);
		// Corners are listed top-left, top-right, bottom-right, bottom-left in value space.
		return new double[][]{{minX, maxY}, {maxX, maxY}, {maxX, minY}, {minX, minY}};
	}

	/**
	 * Measures from ray1's start to the midpoint of the two rays' ends, not their extensions. For
	 * example, start (0,0) with ends (1,1) and (3,1) gives a midpoint of (2,1), a distance of
	 * about 2.24, and so true.
	 */
	private boolean isRayLongEnough(CVS.chart.drawing.LineShape ray1, CVS.chart.drawing.LineShape ray2) {
		double startX = ray1.getStartX();
		double startY = ray1.getStartY();
		double endX1 = ray1.getEndX();
		double endY1 = ray1.getEndY();
		double endX2 = ray2.getEndX();
		double endY2 = ray2.getEndY();
		if (Double.isNaN(startX) || Double.isNaN(startY) || Double.isNaN(endX1) || Double.isNaN(endY1) || Double.isNaN(endX2) || Double.isNaN(endY2)) {
			return false;
		}
		double midX = 0.5 * (endX1 + endX2);
		double midY = 0.5 * (endY1 + endY2);
		double dist = Math.hypot(midX - startX, midY - startY);
		// Any NaN coordinate has already returned false, so a ray that is not yet laid out never
		// counts as long enough.
		return dist >= 2.0;
	}

	/**
	 * Sets both ends of a line in value space, in one place for every caller.
	 */
	private void setLine(CVS.chart.drawing.LineShape line, double sx, double sy, double ex, double ey) {
		line.setStartX(sx);
		line.setStartY(sy);
		line.setEndX(ex);
		line.setEndY(ey);
	}

	/**
	 * Opens a rays settings panel that edits this tool's property container directly.
	 */
	@Override
	protected CVS.chart.settings.PrimitivePropertiesDialog createEditor() {
		return new CVS.chart.settings.RaysSettingsPanel(Messages.getMessage("Charts", "Pitchfan Properties"), getProperties());
	}

	/**
	 * Reacts to property edits by pushing them onto the shapes they govern and invalidating the
	 * bounds; names it does not handle go to the base class.
	 */
	@Override
	protected void onPropertyChanged(CVS.properties.Property prop) {
		String name = prop.getName();
		// Transparency is copied to all eighteen background polygons. Afterwards its name matches
		// none of the branches below, so it also reaches super.onPropertyChanged.
		if (name.equals("Background Transparency")) {
			Integer transparency = (Integer) prop.getValue();
			for (int i = 1; i <= 9; ++i) {
				((CVS.chart.drawing.FilledPolygon) this.getPrimitive(rayName("Ray Background", i))).getProperties().getProperty(name).setValue(transparency);
				((CVS.chart.drawing.FilledPolygon) this.getPrimitive(rayName("Ray Mirror Background", i))).getProperties().getProperty(name).setValue(transparency);
			}
		}
		int index;
		// Names such as "Ray Style 4" carry the ray number after the last space. A name whose
		// suffix is not a number gives -1 and is ignored.
		if (name.startsWith("Ray Style")) {
			index = PitchfanTool.parseRayIndex(name);
			if (index != -1) {
				((CVS.chart.drawing.LineShape) this.getPrimitive(rayName("Ray", index))).getProperties().setProperty(this.toLineProperty(name), prop);
				((CVS.chart.drawing.LineShape) this.getPrimitive(rayName("Ray Extend", index))).getProperties().setProperty(this.toLineProperty(name), prop);
				((CVS.chart.drawing.LineShape) this.getPrimitive(rayName("Ray Mirror", index))).getProperties().setProperty(this.toLineProperty(name), prop);
				((CVS.chart.drawing.LineShape) this.getPrimitive(rayName("Ray Extend Mirror", index))).getProperties().setProperty(this.toLineProperty(name), prop);
				this.invalidateBounds();
			}
		} else if (name.startsWith("Ray Weight")) {
			index = PitchfanTool.parseRayIndex(name);
			if (index != -1) {
				((CVS.chart.drawing.LineShape) this.getPrimitive(rayName("Ray", index))).getProperties().setProperty(this.toLineProperty(name), prop);
				((CVS.chart.drawing.LineShape) this.getPrimitive(rayName("Ray Extend", index))).getProperties().setProperty(this.toLineProperty(name), prop);
				((CVS.chart.drawing.LineShape) this.getPrimitive(rayName("Ray Mirror", index))).getProperties().setProperty(this.toLineProperty(name), prop);
				((CVS.chart.drawing.LineShape) this.getPrimitive(rayName("Ray Extend Mirror", index))).getProperties().setProperty(this.toLineProperty(name), prop);
				this.invalidateBounds();
			}
		} else if (name.startsWith("Ray Color")) {
			index = PitchfanTool.parseRayIndex(name);
			if (index != -1) {
				((CVS.chart.drawing.LineShape) this.getPrimitive(rayName("Ray", index))).getProperties().setProperty(this.toLineProperty(name), prop);
				((CVS.chart.drawing.LineShape) this.getPrimitive(rayName("Ray Extend", index))).getProperties().setProperty(this.toLineProperty(name), prop);
				((CVS.chart.drawing.LineShape) this.getPrimitive(rayName("Ray Mirror", index))).getProperties().setProperty(this.toLineProperty(name), prop);
				((CVS.chart.drawing.LineShape) this.getPrimitive(rayName("Ray Extend Mirror", index))).getProperties().setProperty(this.toLineProperty(name), prop);
				this.invalidateBounds();
			}
		} else if (name.startsWith("Ray Visibility")) {
			index = PitchfanTool.parseRayIndex(name);
			if (index != -1) {
				boolean visible = (Boolean) prop.getValue();
				CVS.chart.drawing.LineShape ray = (CVS.chart.drawing.LineShape) this.getPrimitive(rayName("Ray", index));
				CVS.chart.drawing.LineShape mirrorRay = (CVS.chart.drawing.LineShape) this.getPrimitive(rayName("Ray Mirror", index));
				CVS.chart.drawing.LineShape ext = (CVS.chart.drawing.LineShape) this.getPrimitive(rayName("Ray Extend", index));
				CVS.chart.drawing.LineShape mirrorExt = (CVS.chart.drawing.LineShape) this.getPrimitive(rayName("Ray Extend Mirror", index));
				ray.setVisible(visible);
				ext.setVisible(visible);
				mirrorRay.setVisible(visible);
				mirrorExt.setVisible(visible);
				this.invalidateBounds();
			}
		} else if (name.equals("Fill Background")) {
			this.invalidateBounds();
		} else if (!"Median Line Color".equals(name) && !"Median Line Weight".equals(name) && !"Median Line Style".equals(name)) {
			super.onPropertyChanged(prop);
		} else {
			((CVS.chart.drawing.LineShape) this.getPrimitive("Median Line")).getProperties().setProperty(this.toLineProperty(name), prop);
			((CVS.chart.drawing.LineShape) this.getPrimitive("Median Line Ray")).getProperties().setProperty(this.toLineProperty(name), prop);
			((CVS.chart.drawing.LineShape) this.getPrimitive("Median Line Ray Extend")).getProperties().setProperty(this.toLineProperty(name), prop);
			this.invalidateBounds();
		}
	}

	/**
	 * Maps the per-ray and median colour, weight and style names to the generic line keys, e.g.
	 * "Ray Color 9" to "Line Color". Any other name is returned unchanged.
	 */
	private String toLineProperty(String propertyName) {
		for (int i = 1; i <= 9; ++i) {
			if (propertyName.equals(rayName("Ray Color", i))) return "Line Color";
			if (propertyName.equals(rayName("Ray Weight", i))) return "Line Weight";
			if (propertyName.equals(rayName("Ray Style", i))) return "Line Style";
		}
		if (propertyName.equals("Median Line Color")) return "Line Color";
		if (propertyName.equals("Median Line Weight")) return "Line Weight";
		if (propertyName.equals("Median Line Style")) return "Line Style";
		return propertyName;
	}

	/**
	 * The per-pass order matters. The points and rays are laid out first, then the clip is stored,
	 * then extensions are clipped from the rays, then fills are built from the extensions and the
	 * clip, and only then does the base class compute the bounds.
	 */
	@Override
	public void updateBounds(Graphics g) {
		this.updatePointLayout();
		Rectangle r = g.getClipBounds();
		// Widens the graphics clip by 2 pixels on every side, e.g. (0,0,100,50) becomes
		// (-2,-2,104,54).
		int margin = 2;
		this.clipBounds = new java.awt.Rectangle(r.x - margin, r.y - margin, r.width + 2 * margin, r.height + 2 * margin);
		this.updateExtensions(this.clipBounds);
		this.updateDirectFills();
		this.updateMirrorFills();
		super.updateBounds(g);
	}

	/**
	 * Always reports the tool as not interactive.
	 */
	@Override
	public boolean isInteractive() {
		return false;
	}
	
	/**
	 * Reads the integer after the last space, e.g. "Ray Color 7" gives 7. Any failure, such as
	 * "Fill Background", is swallowed and gives -1.
	 */
	public static int parseRayIndex(String propertyName) {
		int index = -1;
		try {
			// Without a space, lastIndexOf returns -1 and the whole name is parsed.
			index = Integer.parseInt(propertyName.substring(propertyName.lastIndexOf(" ") + 1));
		} catch (Throwable throwable) {
		}
		return index;
	}

	/**
	 * Records the grab position in value space, which dragPrimitive needs as its first reference
	 * point.
	 */
	@Override
	protected void beginPrimitiveDrag(CVS.chart.drawing.ChartElement primitive, int x, int y) {
		CVS.charts.primitives.Coordinates coordinates = getScale();
		this.lastX2 = coordinates.toScaledValue(getStickMode(), x);
		this.lastY2 = coordinates.toPercent(getValueMode(), y);
	}

	/**
	 * Moves the whole shape by the pointer change since the previous event, then makes the current
	 * position the new reference. For example, going from (100,50) to (103,48) calls moveBy(3,-2).
	 */
	@Override
	protected void dragPrimitive(CVS.chart.drawing.ChartElement primitive, int x, int y) {
		CVS.charts.primitives.Coordinates coordinates = getScale();
		double x2 = coordinates.toScaledValue(getStickMode(), x);
		double y2 = coordinates.toPercent(getValueMode(), y);
		double deltaX = x2 - this.lastX2;
		double deltaY = y2 - this.lastY2;
		// Each event moves only by the step since the previous one, so the steps add up to the
		// total pointer travel.
		this.moveBy(deltaX, deltaY);
		this.invalidateBounds();
		this.lastX2 = x2;
		this.lastY2 = y2;
	}

	/**
	 * Resets the reference to NaN, so a new drag needs beginPrimitiveDrag again to set a real
	 * origin.
	 */
	@Override
	protected void clearDragOrigin(CVS.chart.drawing.ChartElement primitive, int x, int y) {
		this.lastX2 = Double.NaN;
		this.lastY2 = Double.NaN;
	}
}
