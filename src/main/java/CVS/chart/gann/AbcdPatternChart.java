/*
 * Draws an ABCD chart pattern: four points A–D, three legs joining them in order, two
 * Interrupted-style diagonals (AC and BD), and a letter label at each point. While the mode is 2,
 * the mouse handlers place the points one at a time, and the step field decides which point and
 * which lines follow the cursor. Placing the last point switches the mode to 1. After that,
 * updatePointLayout rebuilds every line from the points and pushes each label away from the
 * points' average position. updatePrimitiveLayout does the reverse and copies line endpoints back
 * into the points. Edits to the pattern-level properties are passed on to the lines and labels
 * through onPropertyChanged.
 */
package CVS.chart.gann;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.chart.drawing.LineShape;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.drawing.TextLabel;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.chart.settings.TextStylePanel;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.i18n.Messages;
import CVS.properties.Alignment;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * The methods here find each part by the name given in createPrimitives and createPoints, and cast
 * it to LineShape or TextLabel, so those names and types must stay in step everywhere.
 */
public class AbcdPatternChart extends AbstractPrimitive {
	/**
	 * Drawing stage used only while the mode is 2. At 0 no point is placed yet; at 1, 2 and 3 the
	 * cursor drives B, C and D in turn. It reaches 4 only when handleMouseDragEnd finishes D.
	 */
	private int step = 0;

	public AbcdPatternChart(String name, ChartContainer parent) {
		super(name, parent);
	}

	@Override
	protected void applyColor(PropertyContainer primProps, Color color) {
		// White when the given color counts as dark, red otherwise; only the pattern's Line Color
		// is set, and the label Text Color is left unchanged.
		Color c = Color.WHITE;
		if (!ColorUtil.isDark(color)) {
			c = Color.RED;
		}
		primProps.getProperty("Line Color").setValue(c);
	}

	@Override
	protected void createPrimitives() {
		// These names are the keys later passed to getPrimitive, and each later cast expects a
		// LineShape or TextLabel under its name, so renaming one here means renaming it at every
		// lookup.
		addPrimitive(new LineShape(this, "Line_1", getStickMode(),
				getValueMode()));
		addPrimitive(new LineShape(this, "Line_2", getStickMode(),
				getValueMode()));
		addPrimitive(new LineShape(this, "Line_3", getStickMode(),
				getValueMode()));
		LineShape ac_connectingLine = new LineShape(this,
				"AC connecting line", getStickMode(), getValueMode());
		// The diagonals get Interrupted style at weight 1 before they are added; onPropertyChanged
		// later passes Line Style only to Line_1..Line_3, so these two keep this style while still
		// taking color and weight changes.
		ac_connectingLine.getProperties().getProperty("Line Style")
				.setValue("Interrupted");
		ac_connectingLine.getProperties().getProperty("Line Weight").setValue(1);
		LineShape bd_connectingLine = new LineShape(this,
				"BD connecting line", getStickMode(), getValueMode());
		bd_connectingLine.getProperties().getProperty("Line Style")
				.setValue("Interrupted");
		bd_connectingLine.getProperties().getProperty("Line Weight").setValue(1);
		addPrimitive(ac_connectingLine);
		addPrimitive(bd_connectingLine);
		TextLabel a_label = new TextLabel(this, "A Text 0", getStickMode(),
				getValueMode());
		TextLabel b_label = new TextLabel(this, "B Text 1", getStickMode(),
				getValueMode());
		TextLabel c_label = new TextLabel(this, "C Text 2", getStickMode(),
				getValueMode());
		TextLabel d_label = new TextLabel(this, "D Text 3", getStickMode(),
				getValueMode());
		// The letters are set once here; after this only the font, color, position and alignment
		// of the labels change.
		a_label.setText("A");
		b_label.setText("B");
		c_label.setText("C");
		d_label.setText("D");
		addPrimitive(a_label);
		addPrimitive(b_label);
		addPrimitive(c_label);
		addPrimitive(d_label);
	}

	/**
	 * Point_0 to Point_3 stand for A to D; updatePointLayout builds each line from these points,
	 * and the drawing handlers fill them in that order.
	 */
	@Override
	protected void createPoints() {
		// p0
		addPoint(new SensitivePoint(this, "Point_0", getStickMode(),
				getValueMode()));
		// p1
		addPoint(new SensitivePoint(this, "Point_1", getStickMode(),
				getValueMode()));
		// p2
		addPoint(new SensitivePoint(this, "Point_2", getStickMode(),
				getValueMode()));
		// p3
		addPoint(new SensitivePoint(this, "Point_3", getStickMode(),
				getValueMode()));
	}

	@Override
	protected void visitProperties(PropertyVisitor visitor) {
		super.visitProperties(visitor);
		// Each property gets the shared property handler before it is visited, so an edit reaches
		// onPropertyChanged; the property names must match the strings tested there exactly.
		PropertyFactory pf = PropertyFactory.getInstance();

		// -- Line Color --
		Property lineClr = pf.colorProperty("Line Color", Color.WHITE);
		lineClr.addChangeListener(getPropertyHandler());
		visitor.visit(lineClr);

		// -- Line weight
		Property lineWeight = pf.intProperty("Line Weight", 1, 1, 5);
		lineWeight.addChangeListener(getPropertyHandler());
		visitor.visit(lineWeight);

		// -- Line Style --
		Vector lineStyleList = new Vector(2);
		lineStyleList.addElement(Messages.getMessage("Charts", "Continuous"));
		lineStyleList.addElement(Messages.getMessage("Charts", "Interrupted"));
		// The allowed values are texts looked up through Messages under the Charts group, while
		// the default is passed as a plain string.
		Property lineStyle = pf.stringProperty("Line Style", "Continuous",
				lineStyleList.elements());
		lineStyle.addChangeListener(getPropertyHandler());
		visitor.visit(lineStyle);

		// -- Text Color --
		Property textClr = pf.colorProperty("Text Color", Color.ORANGE);
		textClr.addChangeListener(getPropertyHandler());
		visitor.visit(textClr);

		// -- Font Size --
		Property fontSize = pf.intProperty("Font Size", 12, 9, 36);
		fontSize.addChangeListener(getPropertyHandler());
		visitor.visit(fontSize);

		// -- Bold --
		Property isBold = pf.boolProperty("Font Bold", false);
		isBold.addChangeListener(getPropertyHandler());
		visitor.visit(isBold);

	}

	@Override
	public boolean handleMouseDragStart(int x, int y) {
		// mode 2: the pattern is being drawn point by point
		if (getMode() != 2) {
			return super.handleMouseDragStart(x, y);
		}
		// Pixel x is converted with the stick mode and pixel y to a percent with the value mode;
		// points and line ends are stored in these units, not in pixels.
		Coordinates s = getScale();
		double xval = s.toScaledValue(getStickMode(), x);
		double yval = s.toPercent(getValueMode(), y);
		// At step 0 the press places A. Line_1 collapses onto A because its start and end both
		// take the press values, and the bounds begin as a single pixel at the press.
		if (step == 0) {
			SensitivePoint p0 = getPoint("Point_0");
			p0.setX(xval);
			p0.setY(yval);
			LineShape ab_connectingLine = (LineShape) getPrimitive("Line_1");
			setLineEndpoints(ab_connectingLine, p0.getX(), p0.getY(), xval, yval);
			// Set the boundaries for the entire pattern
			setBoundsFromCorners(x, y, x, y);
			setCursorType(Cursor.CROSSHAIR_CURSOR);
			
		} else if (step == 1) {
			SensitivePoint p1 = getPoint("Point_1");
			LineShape bc_connectingLine = (LineShape) getPrimitive("Line_2");
			setLineEndpoints(bc_connectingLine, p1.getX(), p1.getY(), xval, yval);
		} else if (step == 2) {
			SensitivePoint p0 = getPoint("Point_0");
			SensitivePoint p2 = getPoint("Point_2");
			LineShape cd_connectingLine = (LineShape) getPrimitive("Line_3");
			setLineEndpoints(cd_connectingLine, p2.getX(), p2.getY(), xval, yval);
			LineShape ac_connectingLine = (LineShape) getPrimitive("AC connecting line");
			setLineEndpoints(ac_connectingLine, p0.getX(), p0.getY(), p2.getX(), p2.getY());
		} else if (step == 3) {
			SensitivePoint p1 = getPoint("Point_1");
			SensitivePoint p3 = getPoint("Point_3");
			LineShape bd_connectingLine = (LineShape) getPrimitive("BD connecting line");
			setLineEndpoints(bd_connectingLine, p1.getX(), p1.getY(), p3.getX(), p3.getY());
			setMode((byte) 1);
			setCursorType(Cursor.DEFAULT_CURSOR);
			invalidateBounds();
			return true;
		}
		// Every branch except step 3 reaches this point and advances step by one.
		invalidateBounds();
		step++;
		return true;
	}

	/**
	 * Writes both ends of a line; callers pass values that are already converted to axis units.
	 */
	private void setLineEndpoints(LineShape ln, double startXval, double startYval,
			double endXval, double endYval) {
		ln.setStartX(startXval);
		ln.setStartY(startYval);
		ln.setEndX(endXval);
		ln.setEndY(endYval);
	}

	@Override
	public boolean handleMouseDragEnd(int x, int y) {
		if (getMode() != 2) {
			return super.handleMouseDragEnd(x, y);
		}
		// On release, the cursor becomes the point of the current step (B, C or D) and its leg is
		// set. At step 0 no branch matches, so the release only advances step.
		Coordinates s = getScale();
		double xval = s.toScaledValue(getStickMode(), x);
		double yval = s.toPercent(getValueMode(), y);
		if (step == 1) {
			SensitivePoint p0 = getPoint("Point_0");
			SensitivePoint p1 = getPoint("Point_1");
			p1.setX(xval);
			p1.setY(yval);
			LineShape ab_connectingLine = (LineShape) getPrimitive("Line_1");
			setLineEndpoints(ab_connectingLine, p0.getX(), p0.getY(), p1.getX(), p1.getY());
			// stay on this step while the end point is still at the start point
			if ((Math.abs(ab_connectingLine.getStartX() - xval) < 5)
					&& (Math.abs(ab_connectingLine.getStartY() - yval) < 5)) {
				// The leg start and the release are compared in axis units against 5 on each axis.
				// For a start of (100, 40) and a release at (103, 42), both gaps are under 5, so
				// the method returns here with step unchanged, although B has already been
				// written.
				return true;
			}
		} else if (step == 2) {
			SensitivePoint p0 = getPoint("Point_0");
			SensitivePoint p1 = getPoint("Point_1");
			SensitivePoint p2 = getPoint("Point_2");
			p2.setX(xval);
			p2.setY(yval);
			LineShape bc_connectingLine = (LineShape) getPrimitive("Line_2");
			setLineEndpoints(bc_connectingLine, p1.getX(), p1.getY(), p2.getX(), p2.getY());
			// stay on this step while the end point is still at the start point
			if ((Math.abs(bc_connectingLine.getStartX() - xval) < 5)
					&& (Math.abs(bc_connectingLine.getStartY() - yval) < 5)) {
				return true;
			}
			// AC is refreshed only after C has passed the gap check.
			LineShape ac_connectingLine = (LineShape) getPrimitive("AC connecting line");
			setLineEndpoints(ac_connectingLine, p0.getX(), p0.getY(), p2.getX(), p2.getY());
		} else if (step == 3) {
			SensitivePoint p1 = getPoint("Point_1");
			SensitivePoint p2 = getPoint("Point_2");
			SensitivePoint p3 = getPoint("Point_3");
			p3.setX(xval);
			p3.setY(yval);
			LineShape cd_connectingLine = (LineShape) getPrimitive("Line_3");
			setLineEndpoints(cd_connectingLine, p2.getX(), p2.getY(), p3.getX(), p3.getY());
			if ((Math.abs(cd_connectingLine.getStartX() - xval) < 5)
					&& (Math.abs(cd_connectingLine.getStartY() - yval) < 5)) {
				return true;
			}
			// Once D passes the check, BD is drawn, the mode returns to 1, and step is advanced to
			// 4 inside this branch, so the shared increment below is skipped.
			LineShape bd_connectingLine = (LineShape) getPrimitive("BD connecting line");
			setLineEndpoints(bd_connectingLine, p1.getX(), p1.getY(), p3.getX(), p3.getY());
			setMode((byte) 1);
			setCursorType(Cursor.DEFAULT_CURSOR);
			++step;
			invalidateBounds();
			return true;
		}
		++step;
		invalidateBounds();
		return true;
	}

	@Override
	public boolean handleMouseDragMove(int x, int y) {
		if (getMode() != 2) {
			return super.handleMouseDragMove(x, y);
		}

		// Drag preview: the point of the current step follows the cursor, together with the leg
		// ending at it and the diagonal ending at it (AC for C, BD for D); at step 0 only the
		// bounds are invalidated. This handler never changes step.
		Coordinates s = getScale();
		double xval = s.toScaledValue(getStickMode(), x);
		double yval = s.toPercent(getValueMode(), y);
		if (step == 1) {
			SensitivePoint p0 = getPoint("Point_0");
			SensitivePoint p1 = getPoint("Point_1");
			p1.setX(xval);
			p1.setY(yval);
			LineShape ab_connectingLine = (LineShape) getPrimitive("Line_1");
			setLineEndpoints(ab_connectingLine, p0.getX(), p0.getY(), p1.getX(), p1.getY());
		} else if(step ==2) {
			SensitivePoint p1 = getPoint("Point_1");
			SensitivePoint p0 = getPoint("Point_0");
			SensitivePoint p2 = getPoint("Point_2");
			p2.setX(xval);
			p2.setY(yval);
			LineShape bc_connectingLine = (LineShape) getPrimitive("Line_2");
			setLineEndpoints(bc_connectingLine, p1.getX(), p1.getY(), p2.getX(), p2.getY());
			LineShape ac_connectingLine = (LineShape) getPrimitive("AC connecting line");
			setLineEndpoints(ac_connectingLine, p0.getX(), p0.getY(), p2.getX(), p2.getY());
		} else if(step == 3) {
			SensitivePoint p2 = getPoint("Point_2");
			SensitivePoint p1 = getPoint("Point_1");
			SensitivePoint p3 = getPoint("Point_3");
			p3.setX(xval);
			p3.setY(yval);
			LineShape cd_connectingLine = (LineShape) getPrimitive("Line_3");
			setLineEndpoints(cd_connectingLine, p2.getX(), p2.getY(), p3.getX(), p3.getY());
			LineShape bd_connectingLine = (LineShape) getPrimitive("BD connecting line");
			setLineEndpoints(bd_connectingLine, p1.getX(), p1.getY(), p3.getX(), p3.getY());
		}

		invalidateBounds();
		return true;
	}

	@Override
	public boolean handleMouseMoved(int x, int y) {
		if (getMode() != 2) {
			return super.handleMouseMoved(x, y);
		}

		// Same per-step update as handleMouseDragMove, so the point being placed follows the
		// cursor whether or not a button is held; step is not changed here either.
		Coordinates s = getScale();
		double xval = s.toScaledValue(getStickMode(), x);
		double yval = s.toPercent(getValueMode(), y);
		if (step == 1) {
			SensitivePoint p0 = getPoint("Point_0");
			SensitivePoint p1 = getPoint("Point_1");
			p1.setX(xval);
			p1.setY(yval);
			LineShape ab_connectingLine = (LineShape) getPrimitive("Line_1");
			setLineEndpoints(ab_connectingLine, p0.getX(), p0.getY(), p1.getX(), p1.getY());
		} else if(step ==2) {
			SensitivePoint p1 = getPoint("Point_1");
			SensitivePoint p0 = getPoint("Point_0");
			SensitivePoint p2 = getPoint("Point_2");
			p2.setX(xval);
			p2.setY(yval);
			LineShape bc_connectingLine = (LineShape) getPrimitive("Line_2");
			setLineEndpoints(bc_connectingLine, p1.getX(), p1.getY(), p2.getX(), p2.getY());
			LineShape ac_connectingLine = (LineShape) getPrimitive("AC connecting line");
			setLineEndpoints(ac_connectingLine, p0.getX(), p0.getY(), p2.getX(), p2.getY());
		} else if(step == 3) {
			SensitivePoint p2 = getPoint("Point_2");
			SensitivePoint p1 = getPoint("Point_1");
			SensitivePoint p3 = getPoint("Point_3");
			p3.setX(xval);
			p3.setY(yval);
			LineShape cd_connectingLine = (LineShape) getPrimitive("Line_3");
			setLineEndpoints(cd_connectingLine, p2.getX(), p2.getY(), p3.getX(), p3.getY());
			LineShape bd_connectingLine = (LineShape) getPrimitive("BD connecting line");
			setLineEndpoints(bd_connectingLine, p1.getX(), p1.getY(), p3.getX(), p3.getY());
		}

		invalidateBounds();
		return true;
	}

	@Override
	protected PrimitivePropertiesDialog createEditor() {
		// The editor opens with a title from Messages and works on this primitive's own property
		// container.
		return new TextStylePanel(Messages.getMessage("Charts",
				"ABCD Pattern Properties"), getProperties());
	}

	@Override
	public void updatePrimitiveLayout() {
		// Reads only the three legs; the AC and BD diagonals play no part in setting the points.
		LineShape ab = (LineShape) getPrimitive("Line_1");
		LineShape bc = (LineShape) getPrimitive("Line_2");
		LineShape cd = (LineShape) getPrimitive("Line_3");

		// update start point
		SensitivePoint p0 = getPoint("Point_0");
		p0.setX(ab.getStartX());
		p0.setY(ab.getStartY());

		// update end point of start line / start point of 2nd line
		SensitivePoint p1 = getPoint("Point_1");
		p1.setX(ab.getEndX());
		p1.setY(ab.getEndY());
		// B is written twice, first from Line_1's end and then from Line_2's start, so when those
		// ends differ Line_2 wins; C works the same way, with Line_3 winning.
		p1 = getPoint("Point_1");
		p1.setX(bc.getStartX());
		p1.setY(bc.getStartY());

		// update end point of 2nd line / start point of 3rd line
		SensitivePoint p2 = getPoint("Point_2");
		p2.setX(bc.getEndX());
		p2.setY(bc.getEndY());
		p2 = getPoint("Point_2");
		p2.setX(cd.getStartX());
		p2.setY(cd.getStartY());

		// update end point of 3rd line
		SensitivePoint p3 = getPoint("Point_3");
		p3.setX(cd.getEndX());
		p3.setY(cd.getEndY());
	}

	@Override
	public void updatePointLayout() {
		// While the pattern is being drawn, only update the parts whose points are set
		if (getMode() == 2) {
			resetHover();
			return;
		}

		// Outside drawing, all five lines and four labels are rebuilt from the points with no NaN
		// checks.
		SensitivePoint p0 = getPoint("Point_0");
		SensitivePoint p1 = getPoint("Point_1");
		SensitivePoint p2 = getPoint("Point_2");
		SensitivePoint p3 = getPoint("Point_3");
		LineShape ab = (LineShape) getPrimitive("Line_1");
		LineShape bc = (LineShape) getPrimitive("Line_2");
		LineShape ac = (LineShape) getPrimitive("AC connecting line");
		LineShape cd = (LineShape) getPrimitive("Line_3");
		LineShape bd = (LineShape) getPrimitive("BD connecting line");
		
		// Each point is converted to ratio space with its own stored ratio, so the center is
		// averaged in one common space; positionText then turns that center into pixels.
		double x0Ratio = toRatioX(p0.getX(), p0.getXRatio());
		double y0Ratio = toRatioY(p0.getY(), p0.getYRatio());
		double x1Ratio = toRatioX(p1.getX(), p1.getXRatio());
		double y1Ratio = toRatioY(p1.getY(), p1.getYRatio());
		double x2Ratio = toRatioX(p2.getX(), p2.getXRatio());
		double y2Ratio = toRatioY(p2.getY(), p2.getYRatio());
		double x3Ratio = toRatioX(p3.getX(), p3.getXRatio());
		double y3Ratio = toRatioY(p3.getY(), p3.getYRatio());
		
		//Calculate the center of all the points by finding average
		// of all x ratio values and dividing by the number of points
		// and doing the same for y ratio values
		double xRatioCenter = (x0Ratio + x1Ratio + x2Ratio + x3Ratio) / 4;
		// For x ratios of 0.1, 0.3, 0.5 and 0.7, the center x is 1.6 / 4 = 0.4.
		double yRatioCenter = (y0Ratio + y1Ratio + y2Ratio + y3Ratio) / 4;

		// update ab
		ab.setStartX(p0.getX());
		ab.setStartY(p0.getY());
		ab.setEndX(p1.getX());
		ab.setEndY(p1.getY());

		// - for bc
		bc.setStartX(p1.getX());
		bc.setStartY(p1.getY());
		bc.setEndX(p2.getX());
		bc.setEndY(p2.getY());

		// update ac
		ac.setStartX(p0.getX());
		ac.setStartY(p0.getY());
		ac.setEndX(p2.getX());
		ac.setEndY(p2.getY());

		// update cd
		cd.setStartX(p2.getX());
		cd.setStartY(p2.getY());
		cd.setEndX(p3.getX());
		cd.setEndY(p3.getY());
		
		// BD, like AC above, skips one point and joins B directly to D.
		bd.setStartX(p1.getX());
		bd.setStartY(p1.getY());
		bd.setEndX(p3.getX());
		bd.setEndY(p3.getY());
		
		// Labels are placed after the lines, each pushed away from the shared center computed
		// above.
		positionText((TextLabel) getPrimitive("A Text 0"), p0, xRatioCenter, yRatioCenter);
		positionText((TextLabel) getPrimitive("B Text 1"), p1, xRatioCenter, yRatioCenter);
		positionText((TextLabel) getPrimitive("C Text 2"), p2, xRatioCenter, yRatioCenter);
		positionText((TextLabel) getPrimitive("D Text 3"), p3, xRatioCenter, yRatioCenter);
	}

	/**
	 * Updates the lines and labels while the pattern is being drawn, skipping
	 * those whose points are not set yet.
	 * */
	private void resetHover() {
		SensitivePoint p0 = getPoint("Point_0");
		SensitivePoint p1 = getPoint("Point_1");
		SensitivePoint p2 = getPoint("Point_2");
		SensitivePoint p3 = getPoint("Point_3");
		LineShape ab = (LineShape) getPrimitive("Line_1");
		LineShape bc = (LineShape) getPrimitive("Line_2");
		LineShape ac = (LineShape) getPrimitive("AC connecting line");
		LineShape cd = (LineShape) getPrimitive("Line_3");
		LineShape bd = (LineShape) getPrimitive("BD connecting line");

		double x0Ratio = toRatioX(p0.getX(), p0.getXRatio());
		double y0Ratio = toRatioY(p0.getY(), p0.getYRatio());
		double x1Ratio = toRatioX(p1.getX(), p1.getXRatio());
		double y1Ratio = toRatioY(p1.getY(), p1.getYRatio());
		double x2Ratio = toRatioX(p2.getX(), p2.getXRatio());
		double y2Ratio = toRatioY(p2.getY(), p2.getYRatio());
		double x3Ratio = toRatioX(p3.getX(), p3.getXRatio());
		double y3Ratio = toRatioY(p3.getY(), p3.getYRatio());
		
		// Calculate the center of all the points by finding average
		// of all x ratio values and dividing by the number of points
		// and doing the same for y ratio values
		double xRatioCenter = (x0Ratio + x1Ratio + x2Ratio + x3Ratio) / 4;
		double yRatioCenter = (y0Ratio + y1Ratio + y2Ratio + y3Ratio) / 4;
		
		
		// Change the pattern and it's text bubbles only if current x,y positions
		// in axis values are not NaN 
		
		if(!Double.isNaN(p0.getX()) && !Double.isNaN(p1.getX())) {
			// Reset the pattern lines
			ab.setStartX(p0.getX());
			ab.setStartY(p0.getY());
			ab.setEndX(p1.getX());
			ab.setEndY(p1.getY());
		}
		// Each line here, like AB above, is rebuilt only when both of its end points have a
		// numeric X; Y is not tested, and a skipped line keeps its previous ends.
		if(!Double.isNaN(p1.getX()) && !Double.isNaN(p2.getX())) {
			bc.setStartX(p1.getX());
			bc.setStartY(p1.getY());
			bc.setEndX(p2.getX());
			bc.setEndY(p2.getY());
		}
		if(!Double.isNaN(p0.getX()) && !Double.isNaN(p2.getX())) {
			ac.setStartX(p0.getX());
			ac.setStartY(p0.getY());
			ac.setEndX(p2.getX());
			ac.setEndY(p2.getY());
		}
		if(!Double.isNaN(p2.getX()) && !Double.isNaN(p3.getX())) {
			cd.setStartX(p2.getX());
			cd.setStartY(p2.getY());
			cd.setEndX(p3.getX());
			cd.setEndY(p3.getY());
		}
		if(!Double.isNaN(p1.getX()) && !Double.isNaN(p3.getX())) {
			bd.setStartX(p1.getX());
			bd.setStartY(p1.getY());
			bd.setEndX(p3.getX());
			bd.setEndY(p3.getY());
		}
		
		// A label moves only when its own point has a numeric X.
		if(!Double.isNaN(p0.getX()))
			positionText((TextLabel) getPrimitive("A Text 0"), p0, xRatioCenter, yRatioCenter);
		if(!Double.isNaN(p1.getX()))
			positionText((TextLabel) getPrimitive("B Text 1"), p1, xRatioCenter, yRatioCenter);
		if(!Double.isNaN(p2.getX()))
			positionText((TextLabel) getPrimitive("C Text 2"), p2, xRatioCenter, yRatioCenter);
		if(!Double.isNaN(p3.getX()))
			positionText((TextLabel) getPrimitive("D Text 3"), p3, xRatioCenter, yRatioCenter);

	}
	
	/**
	 * Positions a text label next to its point, on the side facing away from
	 * the center of the pattern.
	 * @param tb the text label to be positioned
	 * @param point the point whose coordinates will be used to find the text label's new position
	 * @param xRatioCenter x value of center from which points lie
	 * @param yRatioCenter y value of center from which points lie
	 * */
	public void positionText(TextLabel tb, SensitivePoint point, double xRatioCenter, double yRatioCenter) {
		// The offset depends on the label's current pixel bounds, so it grows with font size and
		// text length.
		Rectangle r = tb.getBounds();
		int w = r.width;
		int h = r.height;
		Coordinates s = getScale();
		int x = (int) toAxisX(point.getX(), point.getXRatio());  // Find the point in the context of axis coordinates where it lies
		int y = (int) toAxisY(point.getY(), point.getYRatio());
		
		int centerX = (int) s.toPixelX(getStickMode(), xRatioCenter);
		int centerY = (int) s.toPixelY(getValueMode(), yRatioCenter);
		
		// The signs of these differences show which side of the center the point lies on, in pixel
		// space.
		int x_dir = x - centerX;  
		int y_dir = y - centerY;  
		
		// Offset the label away from the center: rightward by half the width when
		// the point is right of the center, leftward otherwise; downward by the
		// height when the point is below the center, upward by half of it otherwise.
		int x_offset = (x_dir >= 0 ? w / 2 : -w / 2);
		int y_offset = (y_dir >= 0 ? h : -h / 2);
		
		Alignment align;
		// A point level with the center (x_dir of 0) counts as right of it here, matching the
		// offset above.
		if(x_dir>= 0) {
			align = Alignment.LEFT;
		} else {
			align = Alignment.RIGHT;
		}
		
		// Example: a 40×14 label at point (200, 80) with the center at (150, 100). x_dir is 50,
		// giving +20 and LEFT; y_dir is -20, giving -7; the anchor ends at (220, 73). Integer
		// division means a width of 41 also gives 20.
		x += x_offset;
		y += y_offset;
	
		// Convert x,y back to values in the context of the axis
		double xVal = s.toScaledValue(getStickMode(), x);
		double yVal = s.toPercent(getValueMode(), y);
		
		tb.setX(xVal);
		tb.setY(yVal);
		tb.setAlignment(align);
	}

	@Override
	protected void beginPointDrag(SensitivePoint pt, int x, int y) {
		// The grabbed point jumps to the press position and the layout is rebuilt at once; in mode
		// 2 updatePointLayout routes this through resetHover.
		Coordinates s = getScale();

		double x_ = s.toScaledValue(getStickMode(), x);
		double y_ = s.toPercent(getValueMode(), y);
		pt.setX(x_);
		pt.setY(y_);
		updatePointLayout();
	}

	@Override
	protected void onPropertyChanged(Property prop) {
		// Copies a pattern-level value onto the four labels or onto the lines; each property name
		// matches at most one of the checks below.
		String pname = prop.getName();
		if ("Font Bold".equals(pname)) {
			// toggle bold state
			Font f = getTextFont();
			// Compared with the A label's font, which stands for all four because every font
			// change here sets the same font on each label.
			boolean isBoldMode = ((Boolean) prop.getValue()).booleanValue();
			if (isBoldMode != f.isBold()) {
				FontStyle style = (isBoldMode) ? CVS.ComponentsV2.FontStyle.STYLE_BOLD
						: CVS.ComponentsV2.FontStyle.STYLE_PLAIN;
				Font newF = FontFactory.deriveFontByStyle(f, style);
				TextLabel a_label = (TextLabel) getPrimitive("A Text 0");
				TextLabel b_label = (TextLabel) getPrimitive("B Text 1");
				TextLabel c_label = (TextLabel) getPrimitive("C Text 2");
				TextLabel d_label = (TextLabel) getPrimitive("D Text 3");
				a_label.setFont(newF);
				b_label.setFont(newF);
				c_label.setFont(newF);
				d_label.setFont(newF);
				invalidateBounds();
			}
		}
		if ("Font Size".equals(pname)) {
			Font f = getTextFont();
			// The change is skipped when this size is already in use; the family and style come
			// from the A label's current font.
			int size = ((Integer) prop.getValue()).intValue();
			if (f.getSize() != size) {
				Font newF = FontFactory.deriveFontBySize(f, size);
				TextLabel a_label = (TextLabel) getPrimitive("A Text 0");
				TextLabel b_label = (TextLabel) getPrimitive("B Text 1");
				TextLabel c_label = (TextLabel) getPrimitive("C Text 2");
				TextLabel d_label = (TextLabel) getPrimitive("D Text 3");
				a_label.setFont(newF);
				b_label.setFont(newF);
				c_label.setFont(newF);
				d_label.setFont(newF);
				invalidateBounds();
			}
		}
		if ("Text Color".equals(pname)) {
			Object value = prop.getValue();
			TextLabel a_label = (TextLabel) getPrimitive("A Text 0");
			TextLabel b_label = (TextLabel) getPrimitive("B Text 1");
			TextLabel c_label = (TextLabel) getPrimitive("C Text 2");
			TextLabel d_label = (TextLabel) getPrimitive("D Text 3");
			// Text Color is written into each label's own property of the same name, not applied
			// through the font.
			a_label.getProperties().getProperty(pname).setValue(value);
			b_label.getProperties().getProperty(pname).setValue(value);
			c_label.getProperties().getProperty(pname).setValue(value);
			d_label.getProperties().getProperty(pname).setValue(value);
			invalidateBounds();
		}
		// Line Color
		if ("Line Color".equals(pname) || "Line Style".equals(pname)
				|| "Line Weight".equals(pname)) {
			Object value = prop.getValue();
			((LineShape) getPrimitive("Line_1")).getProperties().getProperty(pname)
					.setValue(value);
			((LineShape) getPrimitive("Line_2")).getProperties().getProperty(pname)
					.setValue(value);
			((LineShape) getPrimitive("Line_3")).getProperties().getProperty(pname)
					.setValue(value);
			// Line Style is not passed to AC and BD, so they keep the Interrupted style set in
			// createPrimitives.
			if("Line Color".equals(pname) || "Line Weight".equals(pname)) {
				((LineShape) getPrimitive("AC connecting line")).getProperties().getProperty(pname)
				.setValue(value);
				((LineShape) getPrimitive("BD connecting line")).getProperties().getProperty(pname)
				.setValue(value);
			}
			invalidateBounds();
		} else {
			// Only line properties bypass the superclass; font and text color changes also reach
			// it, after the labels are updated.
			super.onPropertyChanged(prop);
		}
	}

	@Override
	public void updateBounds(Graphics g) {
		// The superclass runs first, then the points re-lay lines and labels, so every bounds
		// update also repositions the labels.
		super.updateBounds(g);
		updatePointLayout();
	}

	@Override
	public boolean isInteractive() {
		return false;
	}

	/**
	 * All four labels share one font through onPropertyChanged and applyFont, so the A label is
	 * read as the representative.
	 */
	private Font getTextFont() {
		TextLabel a_tb = (TextLabel) getPrimitive("A Text 0"); // sample
		return a_tb.getFont();
	}

	@Override
	public void applyFont() {
		Font f = getFont(); // general font ~ preference
		Font tf = getTextFont();
		// Only the family comes from the general font; the labels keep their own size and style.
		if (f.getFamily().equals(tf.getFamily())) {
			return; // no reason to set the font
		}
		// Example: a 12-point bold label font with a general font of another family becomes that
		// family at 12 points, bold, on all four labels.
		Font newF = FontFactory.deriveFontBySizeAndStyle(f,tf.getSize(),CVS.ComponentsV2.FontStyle.fromValue(tf.getStyle()));
		TextLabel a_label = (TextLabel) getPrimitive("A Text 0");
		TextLabel b_label = (TextLabel) getPrimitive("B Text 1");
		TextLabel c_label = (TextLabel) getPrimitive("C Text 2");
		TextLabel d_label = (TextLabel) getPrimitive("D Text 3");
		a_label.setFont(newF);
		b_label.setFont(newF);
		c_label.setFont(newF);
		d_label.setFont(newF);
	}

}
