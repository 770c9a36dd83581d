package CVS.chart.drawing;

import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.chart.InteractionMode;
import CVS.charts.primitives.CharItem;
import CVS.charts.primitives.ChartModule;
import CVS.charts.primitives.Coordinates;
import CVS.charts.primitives.TextLabel;
import CVS.chart.gann.AbstractPrimitive;
import app.chart.popup.ChartColors;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

/**
 * Callout box holding rows of text items, with an optional pointer running from the box edge to an
 * anchor point.
 */
public class CalloutShape extends ChartElement {

	// User settings
	private PrimitivePoint bounds = new PrimitivePoint(getCoordinates());
	/**
	 * Must be set through setAnchor before draw, drawContent or hitTest run; both paint methods
	 * read it without a null check.
	 */
	private SensitivePoint anchor = null;
	/**
	 * Stored by reference from setElements; rows holds the same items split into lines.
	 */
	private Vector elements = new Vector();                               // ChartModule list
	private Vector rows = new Vector(1);                                  // ItemRow list
	private Insets padding = new Insets(5, 5, 5, 5);

	// Un-changeable
	private int arrowLength = 12;
	/**
	 * Half-angle of the arrow head in radians (π/6, 30°).
	 */
	private double arrowAngle = 0.5235987755982988;

	// Cached structures
	private Stroke boxStroke = makeBoxStroke(0);
	/**
	 * Field initializers run after the superclass constructor, so the stroke properties must
	 * already be readable by then.
	 */
	private Stroke pointerStroke = makePointerStroke(0);
	private Line2D pointerLine = new Line2D.Double();
	private GeneralPath arrowPath = new GeneralPath();
	private Rectangle2D boxRect = new Rectangle2D.Double();

	// Selection settings
	private Stroke selectedBoxStroke = makeBoxStroke(2);
	/**
	 * Selected strokes are two units wider than the normal ones.
	 */
	private Stroke selectedPointerStroke = makePointerStroke(2);

/**
 * Creates a new shape
 * @param primitive A parent primitive
 * @param key A storage key
 * @param xMode An X coordinates system ("absolute" or "relative")
 * @param yMode An Y coordinates system ("absolute" or "relative")
 */
public CalloutShape(AbstractPrimitive primitive, String key, String xMode, String yMode) {
	super(primitive, key, xMode, yMode);
}

/**
 * Releases all acquired resources
 */
@Override
public void release() {
	// Makes a second release a no-op.
	if (isReleased2())
		return;

	// Detaches the refresher added to these four properties in declareOptions.
	getProperties().getProperty("Draw Weight").removeChangeListener(getListener());
	getProperties().getProperty("Draw Style").removeChangeListener(getListener());
	getProperties().getProperty("Pointer Weight").removeChangeListener(getListener());
	getProperties().getProperty("Pointer Head").removeChangeListener(getListener());

	super.release();
}

/**
 * Refreshes primitive layout after property update.
 * @param property A changed property
 */
@Override
public void onPropertyChanged(Property property) {
	// Stroke options rebuild both the normal and the selected cached stroke; a head change only
	// needs a new layout.
	if (property.getName().equals("Draw Weight") || property.getName().equals("Draw Style")) {
		boxStroke = makeBoxStroke(0);
		selectedBoxStroke = makeBoxStroke(2);
	}
	else if (property.getName().equals("Pointer Weight")) {
		pointerStroke = makePointerStroke(0);
		selectedPointerStroke = makePointerStroke(2);
	}
	else if (property.getName().equals("Pointer Head")) {
		refresh();
	}
}

/**
 * Creates a list of available options.
 * @param visitor A property visitor
 */
@Override
protected void addProperties(PropertyVisitor visitor) {
	// Every TextLabel property is copied, so the callout text offers the same options as a plain
	// label.
	PropertyFactory factory = PropertyFactory.getInstance();

	// Text options
	TextLabel specimen = new TextLabel();
	PropertyContainer specimenProperties = specimen.getProperties();
	Enumeration iter = specimenProperties.propertyNames();
	while (iter.hasMoreElements()) {
		Property property = specimenProperties.getProperty((String) iter.nextElement());
		visitor.visit(factory.copyProperty(property));
	}

	// General options
	visitor.visit(factory.boolProperty("Draw Box", true));
	visitor.visit(factory.colorProperty("Draw Color", Color.DARK_GRAY));
	Property drawWeight = factory.intProperty("Draw Weight", 1, 1, 3);
	drawWeight.addChangeListener(getListener());
	visitor.visit(drawWeight);
	Vector drawStyleValues = new Vector(2);
	drawStyleValues.addElement(Messages.getMessage("Charts", "Continuous"));
	drawStyleValues.addElement(Messages.getMessage("Charts", "Interrupted"));
	Property drawStyle = factory.stringProperty("Draw Style", "Interrupted", drawStyleValues.elements());
	drawStyle.addChangeListener(getListener());
	visitor.visit(drawStyle);
	visitor.visit(factory.boolProperty("Fill Box", true));
	visitor.visit(factory.colorProperty("Fill Color", Color.GRAY));
	visitor.visit(factory.boolProperty("Draw Pointer", true));
	visitor.visit(factory.colorProperty("Pointer Color", Color.YELLOW));
	Property pointerWeight = factory.intProperty("Pointer Weight", 1, 1, 3);
	pointerWeight.addChangeListener(getListener());
	visitor.visit(pointerWeight);
	visitor.visit(factory.boolProperty("Draw Head", true));
	Vector pointerHeadValues = new Vector(2);
	pointerHeadValues.addElement(Messages.getMessage("Charts", "Normal Head"));
	pointerHeadValues.addElement(Messages.getMessage("Charts", "Arrow Head"));
	Property pointerHead = factory.stringProperty("Pointer Head", "Normal Head", pointerHeadValues.elements());
	pointerHead.addChangeListener(getListener());
	visitor.visit(pointerHead);
}

/**
 * Lays out the primitive before painting.
 * @param g A graphic context
 */
@Override
public void drawShape(Graphics g) {
	// Computes box, pointer, arrow head, frame and row positions; drawContent paints from these
	// cached values.
	AbstractPrimitive primitive = getChart();

	// (x, y) is the bottom-left corner of the box.
	double x = primitive.toAxisX(bounds.getX(), bounds.getXRatio());
	double y = primitive.toAxisY(bounds.getY(), bounds.getYRatio());

	layoutRows(g, x, y);

	// Anchor is truncated to whole pixels for the edge search.
	int ax = (int) primitive.toAxisX(anchor.getX(), anchor.getXRatio());
	int ay = (int) primitive.toAxisY(anchor.getY(), anchor.getYRatio());

	Point pointerAnchor = findPointerAnchor(ax, ay, (int) boxRect.getX(), (int) boxRect.getY(), (int) boxRect.getWidth(), (int) boxRect.getHeight());

	// With no edge crossing (anchor at the box center), the pointer collapses onto the anchor so
	// the frame and row positions are still laid out.
	if (pointerAnchor == null) {
		pointerAnchor = new Point(ax, ay);
	}

	int pointerX2 = pointerAnchor.x;
	int pointerY2 = pointerAnchor.y;

	// Arrow bounds
	double x1 = boxRect.getCenterX();
	double y1 = boxRect.getCenterY();
	// L is the distance from the box center to the anchor; (nx, ny) is the unit direction from
	// center toward anchor.
	double L = Math.sqrt((ax - x1) * (ax - x1) + (ay - y1) * (ay - y1));
	double nx = L > 0 ? (ax - x1) / L : 0;
	double ny = L > 0 ? (ay - y1) / L : 0;
	// Base corners Q1 and Q2 sit arrowLength·cos(arrowAngle) back from the tip and
	// arrowLength·sin(arrowAngle) to either side. With arrowLength 12 and L 100: P1 ≈ 89.6, P2 =
	// 6, d ≈ 89.8.
	double P1 = L - arrowLength * Math.cos(arrowAngle);
	double P2 = arrowLength * Math.sin(arrowAngle);
	double d = Math.sqrt(P1 * P1 + P2 * P2);
	double cos_b = P1 / d;
	double sin_b = P2 / d;
	// Rotating the direction by +b and -b gives the two base corners, each at distance d from the
	// center.
	double Q1x = x1 + d * (nx * cos_b - ny * sin_b);
	double Q1y = y1 + d * (ny * cos_b + nx * sin_b);
	double Q2x = x1 + d * (nx * cos_b + ny * sin_b);
	double Q2y = y1 + d * (ny * cos_b - nx * sin_b);

	// Draw arrow head
	PropertyContainer properties = getProperties();
	String pointerHead;
	// When the property is missing, "dummyValue" matches no head name and the open-head branch is
	// taken.
	try {
		pointerHead = (String) properties.getProperty("Pointer Head").getValue();
	}
	catch (NullPointerException e) {
		pointerHead = "dummyValue";
	}
	// Normal head is a closed triangle that drawContent fills; the other style is an open
	// two-segment path.
	if (pointerHead.equals(Messages.getMessage("Charts", "Normal Head"))) {
		arrowPath.reset();
		arrowPath.moveTo(ax, ay);
		arrowPath.lineTo((int) Q1x, (int) Q1y);
		arrowPath.lineTo((int) Q2x, (int) Q2y);
		arrowPath.closePath();
	}
	else {
		arrowPath.reset();
		arrowPath.moveTo((int) Q1x, (int) Q1y);
		arrowPath.lineTo(ax, ay);
		arrowPath.lineTo((int) Q2x, (int) Q2y);
	}

	// Draw line
	double pointerX1 = ax;
	double pointerY1 = ay;
	boolean drawHead = ((Boolean) properties.getProperty("Draw Head").getValue()).booleanValue();
	// With a head, the line starts at the middle of the head base so it does not run past the tip.
	if (drawHead) {
		pointerX1 = (Q1x + Q2x) / 2;
		pointerY1 = (Q1y + Q2y) / 2;
	}
	pointerLine.setLine((int) pointerX1, (int) pointerY1, pointerX2, pointerY2);

	// Shape frame bounds
	double left, right;
	double top, bottom;
	// Frame encloses both the box and the anchor. The box spans y - height to y, since y is its
	// bottom edge.
	if (ax < x) {
		left = ax;
		right = x + boxRect.getWidth();
	}
	else {
		left = x;
		right = Math.max(ax, x + boxRect.getWidth());
	}
	if (ay > y) {
		top = y - boxRect.getHeight();
		bottom = ay;
	}
	else {
		top = Math.min(ay, y - boxRect.getHeight());
		bottom = y;
	}
	setBounds((int) left, (int) top, (int) right, (int) bottom);

	// Position boxes
	int childX = (int) primitive.toAxisX(bounds.getX(), bounds.getXRatio()) + padding.left;
	int childY = (int) primitive.toAxisY(bounds.getY(), bounds.getYRatio()) - padding.bottom;
	// For each row the cursor drops by its descent to reach the baseline, then by its ascent to
	// reach the next row. Bottom 200, padding 5, descent 3, ascent 10: baseline 192, next row
	// starts at 182.
	for (int i = rows.size() - 1; i >= 0; --i) {
		ItemRow row = (ItemRow) rows.elementAt(i);
		childY -= row.getDescent();
		row.setPosition(childX, childY);
		childY -= row.getAscent();
	}
}

/**
 * Layout primitive
 * @param g A graphic context
 */
private void layoutRows(Graphics g, double x, double y) {
	double maximalWidth = 0;
	double totalHeight = 0;
	for (int i = 0; i < rows.size(); ++i) {
		ItemRow row = (ItemRow) rows.elementAt(i);
		row.measure(g);
		if (maximalWidth < row.getWidth()) {
			maximalWidth = row.getWidth();
		}
		totalHeight += row.getAscent() + row.getDescent();
	}
	maximalWidth += padding.left + padding.right;
	totalHeight += padding.top + padding.bottom;

	boxRect.setRect(x, y - totalHeight, maximalWidth, totalHeight);
}

/**
 * Tests whether a specified point belongs to the shape frame
 * @param x An X coordinate of point
 * @param y An Y coordinate of point
 * @return true if this shape frame contains the specified point
 */
@Override
public boolean hitTest(int x, int y) {
	// Box and arrow-head areas always count. The pointer line counts only when drawn, tested
	// against a 2×2 square around the point.
	boolean result = boxRect.contains(x, y) || arrowPath.contains(x, y);

	if (!result && ((Boolean) getProperties().getProperty("Draw Pointer").getValue()).booleanValue()) {
		result = pointerLine.intersects(x - 1, y - 1, 2, 2);
	}

	// Hover state is updated as a side effect of every test.
	setHovered(result);
	return result;
}

/**
 * Draws the floating frame
 * @param g A graphics context
 * @param mode A paint mode
 * @param bg A background color
 */
@Override
public void render(Graphics g, InteractionMode mode, Color bg) {
	// Draw content
	draw(g, mode, bg);

	// Draw frame
	int left = (int) boxRect.getX();
	// Draws small corner marks around boxRect after the content. Each mark pairs a light and a
	// shadow line, with c = 3 as the arm length.
	int top = (int) boxRect.getY();
	int right = (int) (boxRect.getWidth() + boxRect.getX());
	int bottom = (int) (boxRect.getHeight() + boxRect.getY());
	int c = 3;
	Color cLight = Color.white;
	Color cShadow = Color.gray;
	// Light or shadow color equal to the background is replaced by its contrast so the marks stay
	// visible.
	if (cLight.equals(bg)) {
		cLight = ColorUtil.contrast(cLight);
	}
	if (cShadow.equals(bg)) {
		cShadow = ColorUtil.contrast(cShadow);
	}

	// Selection mode paints every mark in the foreground color.
	if (mode == InteractionMode.SELECTION) {
		g.setColor(ChartColors.FOREGROUND);
	}
	else {
		g.setColor(cLight);
	}
	g.drawLine(left - 1, top + c, left - 1, top - 1);
	g.drawLine(left - 1, top - 1, left + c, top - 1);
	if (mode == InteractionMode.SELECTION) {
		g.setColor(ChartColors.FOREGROUND);
	}
	else {
		g.setColor(cShadow);
	}
	g.drawLine(left, top + c, left, top);
	g.drawLine(left, top, left + c, top);
	g.drawLine(left + c, top, left + c, top);
	if (mode == InteractionMode.SELECTION) {
		g.setColor(ChartColors.FOREGROUND);
	}
	else {
		g.setColor(cLight);
	}
	g.drawLine(right - c, top, right - c, top - 1);
	g.drawLine(right - c, top - 1, right + 1, top - 1);
	g.drawLine(right, top + 1, right, top + c);
	if (mode == InteractionMode.SELECTION) {
		g.setColor(ChartColors.FOREGROUND);
	}
	else {
		g.setColor(cShadow);
	}
	g.drawLine(right + 1, top + c, right + 1, top);
	g.drawLine(right + 1, top, right - c + 1, top);
	if (mode == InteractionMode.SELECTION) {
		g.setColor(ChartColors.FOREGROUND);
	}
	else {
		g.setColor(cLight);
	}
	g.drawLine(right - c, bottom + 1, right - c, bottom);
	g.drawLine(right - c, bottom, right, bottom);
	g.drawLine(right, bottom, right, bottom - c);
	g.drawLine(right, bottom - c, right + 1, bottom - c);
	if (mode == InteractionMode.SELECTION) {
		g.setColor(ChartColors.FOREGROUND);
	}
	else {
		g.setColor(cShadow);
	}
	g.drawLine(right + 1, bottom - c + 1, right + 1, bottom + 1);
	g.drawLine(right + 1, bottom + 1, right - c + 1, bottom + 1);
	if (mode == InteractionMode.SELECTION) {
		g.setColor(ChartColors.FOREGROUND);
	}
	else {
		g.setColor(cLight);
	}
	g.drawLine(left - 1, bottom + 1, left - 1, bottom - c);
	g.drawLine(left - 1, bottom - c, left, bottom - c);
	g.drawLine(left + 1, bottom, left + c, bottom);
	if (mode == InteractionMode.SELECTION) {
		g.setColor(ChartColors.FOREGROUND);
	}
	else {
		g.setColor(cShadow);
	}
	g.drawLine(left, bottom - c + 1, left, bottom + 1);
	g.drawLine(left, bottom + 1, left + c, bottom + 1);
}

/**
 * Draws the shape
 * @param g A graphics context
 * @param mode A paint mode
 * @param bg A background color
 */
@Override
public void draw(Graphics g, InteractionMode mode, Color bg) {
	// Stroke and rendering hints are restored at the end; the current color is not.
	Graphics2D g2d = (Graphics2D) g;
	Stroke oldStroke = g2d.getStroke();

	AbstractPrimitive primitive = getChart();

	int ax = (int) primitive.toAxisX(anchor.getX(), anchor.getXRatio());
	int ay = (int) primitive.toAxisY(anchor.getY(), anchor.getYRatio());

	PropertyContainer properties = getProperties();

	// Pointer is painted only when the anchor lies outside the box. It comes before the fill,
	// which covers any stroke overlapping the box.
	if (!boxRect.contains(ax, ay)) {
		// Draw pointer
		if (((Boolean) properties.getProperty("Draw Pointer").getValue()).booleanValue()) {
			if (isHighlighted()) {
				g2d.setStroke(selectedPointerStroke);
			}
			else {
				g2d.setStroke(pointerStroke);
			}

			Color pointerColor = (Color) properties.getProperty("Pointer Color").getValue();
			if (pointerColor.equals(bg)) {
				pointerColor = ColorUtil.contrast(pointerColor);
			}
			if (mode == InteractionMode.SELECTION) {
				g2d.setColor(ChartColors.FOREGROUND);
			}
			else {
				g2d.setColor(pointerColor);
			}
			boolean drawHead = ((Boolean) properties.getProperty("Draw Head").getValue()).booleanValue();
			if (drawHead) {
				String pointerHead = (String) properties.getProperty("Pointer Head").getValue();
				// Only the normal head is filled; both head styles get an outline.
				if (pointerHead.equals(Messages.getMessage("Charts", "Normal Head"))) {
					g2d.fill(arrowPath);
				}
				g2d.draw(arrowPath);
			}
			g2d.draw(pointerLine);
		}
	}

	// Fill box
	if (((Boolean) properties.getProperty("Fill Box").getValue()).booleanValue()) {
		Color fillColor = (Color) properties.getProperty("Fill Color").getValue();
		// Selection mode fills with the background color and strokes with the foreground color.
		if (mode == InteractionMode.SELECTION) {
			g2d.setColor(ChartColors.BACKGROUND);
		}
		else {
			g2d.setPaint(fillColor);
		}
		g2d.fill(boxRect);
	}

	// Draw box
	if (((Boolean) properties.getProperty("Draw Box").getValue()).booleanValue()) {
		if (isHighlighted()) {
			g2d.setStroke(selectedBoxStroke);
		}
		else {
			g2d.setStroke(boxStroke);
		}

		Color drawColor = (Color) properties.getProperty("Draw Color").getValue();
		if (drawColor.equals(bg)) {
			drawColor = ColorUtil.contrast(drawColor);
		}
		if (mode == InteractionMode.SELECTION) {
			g2d.setColor(ChartColors.FOREGROUND);
		}
		else {
			g2d.setColor(drawColor);
		}
		g2d.draw(boxRect);
	}

	// Text settings
	RenderingHintsCache hints = RenderingHintsCache.getInstance();
	// Text is drawn with desktop hints; the caller's hints are put back afterwards.
	Map oldRenderingHints = hints.getHints(g2d);
	hints.setHints(g2d, hints.getDesktopHints());

	// Draw boxes
	for (int i = rows.size() - 1; i >= 0; --i) {
		ItemRow row = (ItemRow) rows.elementAt(i);
		row.draw(g, mode);
	}

	hints.setHints(g2d, oldRenderingHints);
	g2d.setStroke(oldStroke);
}

/**
 * Calculates an appropriate pointer location: the intersection of the line from the
 * base point to the frame center with the frame edges that lies closest to the base point.
 * @param px A basepoint X coordinate
 * @param py A basepoint Y coordinate
 * @param left A left edge
 * @param top A top edge
 * @param width A frame width
 * @param height A frame height
 * @return An adjusted pointer anchor
 */
private Point findPointerAnchor(int px, int py , int left, int top, int width, int height) {
	// Intersects the center-anchor line with all four edges and keeps the hit nearest the anchor.
	// The strict comparison keeps the earlier edge on ties, in the order top, bottom, left, right.
	Point result = null;
	double distance = Double.MAX_VALUE;

	// Main line for calculating pointer slope
	int x = left + (width >> 1);
	int y = top + (height >> 1);
	Point pA = new Point(px, py);

	// Check upper edge
	Point pB = intersectHorizontal(px, py, x, y, left, left + width, top);
	if (pB != null) {
		distance = distance(pA, pB);
		result = pB;
	}

	// Check bottom edge
	pB = intersectHorizontal(px, py, x, y, left, left + width, top + height);
	if (pB != null) {
		double afterwardsDistance = distance(pA, pB);
		if (afterwardsDistance < distance) {
			distance = afterwardsDistance;
			result = pB;
		}
	}

	// Check left edge
	pB = intersectVertical(px, py, x, y, left, top, top + height);
	if (pB != null) {
		double afterwardsDistance = distance(pA, pB);
		if (afterwardsDistance < distance) {
			distance = afterwardsDistance;
			result = pB;
		}
	}

	// Check right edge
	pB = intersectVertical(px, py, x, y, left + width, top, top + height);
	if (pB != null) {
		double afterwardsDistance = distance(pA, pB);
		if (afterwardsDistance < distance) {
			distance = afterwardsDistance;
			result = pB;
		}
	}

	return result;
}

/**
 *  Calculates an Euclidean distance between two points
 * @param p1 First point
 * @param p2 Second point
 * @return A distance between first and second point
 */
private double distance(Point p1, Point p2) {
	return Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
}

/**
 * Attempts to find an intersection point between shape
 * pointer line and edge expressed as horizontal line.
 * @param px Basepoint X coordinate
 * @param py Basepoint Y coordinate
 * @param qx Frame middle X coordinate
 * @param qy Frame middle Y coordinate
 * @param left A left edge
 * @param right A right edge
 * @param y An edge Y coordinate
 * @return An intersection point or null if there are no intersection
 */
private Point intersectHorizontal(int px, int py, int qx, int qy, int left, int right, int y) {
	// Treats the center-anchor line as unbounded, then accepts the hit only within [left, right].
	int ax, ay;

	if (py != qy) {
		ay = y;
		// Integer division truncates toward zero. p=(0,0), q=(10,20), edge y=5: ax = 10·5/20 = 2,
		// not 2.5.
		ax = px + (qx - px) * (ay - py) / (qy - py);
		if (ax >= Math.min(left, right) && ax <= Math.max(left, right)) {
			return new Point(ax, ay);
		}
	}
	else if (py == y) { // Both points are on the horizontal edge line
		ay = y;
		ax = left;
		return new Point(ax, ay);
	}

	return null;
}

/**
 * Attempts to find an intersection point between shape
 * pointer line and edge expressed as vertical line.
 * @param px Basepoint X coordinate
 * @param py Basepoint Y coordinate
 * @param qx Frame middle X coordinate
 * @param qy Frame middle Y coordinate
 * @param x An edge X coordinate
 * @param top A top edge
 * @param bottom A bottom edge
 * @return An intersection point or null if there are no intersection
 */
private Point intersectVertical(int px, int py, int qx, int qy, int x, int top, int bottom) {
	int ax, ay;

	if (px != qx) {
		ax = x;
		// Same truncating division as intersectHorizontal, with the axes swapped.
		ay = py + (qy - py) * (ax - px) / (qx - px);
		if (ay >= Math.min(top, bottom) && ay <= Math.max(top, bottom)) {
			return new Point(ax, ay);
		}
	}
	else if (px == x) { // Both points are on the vertical edge line
		ax = x;
		ay = top;
		return new Point(ax, ay);
	}

	return null;
}

/**
 * Makes a shape stroke
 * @param sp A stroke parameter
 * @return A shape stroke
 */
private Stroke makeBoxStroke(final int sp) {
	PropertyContainer properties = getProperties();
	Integer weight = (Integer) properties.getProperty("Draw Weight").getValue();
	BasicStroke result;
	String style = (String) properties.getProperty("Draw Style").getValue();
	if (style.equals(Messages.getMessage("Charts", "Interrupted"))) {
		// Dash is weight·3 on and weight off (weight 2 → 6 on, 2 off). The dash and miter limit
		// use the base weight, not weight + sp.
		float[] dash = {(float) weight.intValue() * 3, weight.intValue()};
		result = new BasicStroke(weight.intValue() + sp, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, weight.intValue(), dash, 0);
	}
	else {
		result = new BasicStroke(weight.intValue() + sp, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
	}
	return result;
}

/**
 * Makes a pointer stroke
 * @param sp A stroke parameter
 * @return A pointer stroke
 */
private Stroke makePointerStroke(final int sp) {
	PropertyContainer properties = getProperties();
	Integer weight = (Integer) properties.getProperty("Pointer Weight").getValue();
	return new BasicStroke(weight.intValue() + sp, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
}

/**
 * Sets coordinate X
 * @param x A coordinate X
 */
public void setX(double x) {
	bounds.setX(x);
}

/**
 * Sets coordinate Y
 * @param y A coordinate Y
 */
public void setY(double y) {
	bounds.setY(y);
}

/**
 * Returns an absolute/relative coordiante X
 * @return A coordinate X
 */
public double getX() {
	return bounds.getX();
}

/**
 * Returns an absolute/relative coordiante Y
 * @return A coordinate Y
 */
public double getY() {
	return bounds.getY();
}

/**
 * Returns a relative coordinate X
 * @return A relative coordinate X
 */
public double getWidth() {
	// Returns the X ratio of the position, not a box width.
	return bounds.getXRatio();
}

/**
 * Returns a relative coordinate Y
 * @return A relative coordinate Y
 */
public double getHeight() {
	// Returns the Y ratio of the position, not a box height.
	return bounds.getYRatio();
}

/**
 * Sets shape boundaries
 * @param x An X coordinate of left edge
 * @param xRatio An X width
 * @param y An Y coordinate of top edge
 * @param yRatio An Y height
 */
public void setBounds(double x, double xRatio, double y, double yRatio) {
	// Pixel values and ratios are stored separately here, without recomputing one from the other.
	bounds.setXWithoutRatio(x);
	bounds.setXRatio(xRatio);
	bounds.setYWithoutRatio(y);
	bounds.setYRatio(yRatio);
}

/**
 * Sets a base point
 * @param anchor A base point
 */
public void setAnchor(SensitivePoint anchor) {
	this.anchor = anchor;
}

/**
 * Applies a position mode
 * @param xMode An X mode
 * @param yMode An Y mode
 */
@Override
public void setUnits(final String xMode, final String yMode) {
	Coordinates coordinates = getCoordinates();
	// Converts only an axis whose mode differs from the current one; the superclass call comes
	// after the conversion.
	if (getXMode().equals(xMode) == false) {
		double value;
		if (xMode.equals("absolute")) {
			value = coordinates.relativeToAbsolute(bounds.getX());
			bounds.setX(value);
		}
		else {
			value = coordinates.absoluteToRelative(bounds.getX());
			bounds.setX(value);
		}
	}
	if (getYMode().equals(yMode) == false) {
		double value;
		if (yMode.equals("absolute")) {
			value = coordinates.percentToValue(bounds.getY());
			bounds.setY(value);
		}
		else {
			value = coordinates.valueToPercent(bounds.getY());
			bounds.setY(value);
		}
	}
	super.setUnits(xMode, yMode);
}

/**
 * Moves a primitive
 * @param dx An X delta
 * @param dy An Y delta
 */
@Override
public void translate(double dx, double dy) {
	// Only the box moves; the anchor keeps its position.
	bounds.setX(bounds.getX() + dx);
	bounds.setY(bounds.getY() + dy);
}

/***************************************************************
 * Shape content methods
 **************************************************************/

/**
 * Sets shape elements
 * @param elements ChartModule elements
 */
public void setElements(final Vector elements) {
	this.elements = elements;

	// Split on rows
	rows.clear();
	ItemRow row = new ItemRow();
	for (int i = 0; i < elements.size(); ++i) {
		ChartModule element = (ChartModule) elements.elementAt(i);
		row.addItem(element);
		// Split on line feed
		if (element instanceof CharItem && ((CharItem) element).getChar() == '\n') {
			rows.addElement(row);
			row = new ItemRow();
		}
	}
	if (row.getItemCount() > 0) {
		rows.addElement(row);
	}

	refresh();
}

/**
 * Returns shape elements
 * @return Vector with all elements
 */
public Vector getElements() {
	return elements;
}

/**
 * Converts coordinates system to pixels
 */
@Override
public void toScreenCoords() {
	Coordinates coordinates = getCoordinates();

	// Rebuilds pixel values from the stored ratios; toDataUnits does the reverse.
	double x = coordinates.pixelToValue(bounds.getXRatio());
	double y = coordinates.ratioToValue(bounds.getYRatio());

	bounds.setXWithoutRatio(x);
	bounds.setYWithoutRatio(y);
}

/**
 * Converts coordinates system to data units
 */
@Override
public void toModelCoords() {
	Coordinates coordinates = getCoordinates();

	double xRatio = coordinates.valueToWidthRatio(bounds.getX());
	double yRatio = coordinates.valueToRatio(bounds.getY());

	bounds.setXRatio(xRatio);
	bounds.setYRatio(yRatio);
}

} //End of class
