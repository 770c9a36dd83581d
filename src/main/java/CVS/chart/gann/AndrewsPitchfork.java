/*
 * Draws an Andrews pitchfork from four points: a handle, up and down points joined by a base line,
 * and a middle point on the ray from the handle through the base center. In placement mode 2,
 * three flags track the stage, and each press fixes one point while mouse moves preview it:
 * handle, up, down, then middle. After the fourth press the mode becomes 1. Points are stored in
 * chart values from toScaledValue and toPercent, but projection and distance keeping are computed
 * in pixels through Coordinates and converted back. updatePointLayout derives the four lines from
 * the points, updatePrimitiveLayout reads the points back from the lines, and label calls are
 * forwarded to all four LabeledLine primitives.
 */
package CVS.chart.gann;

import CVS.chart.CharMapper;
import CVS.chart.InteractionMode;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.chart.drawing.ChartElement;
import CVS.chart.drawing.HandledPoint;
import CVS.chart.drawing.LabeledLine;
import CVS.chart.drawing.LineShape;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.order.tooltip.TooltipSettings;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.util.Vector;

/**
 * Andrews Pitchfork
 */
public class AndrewsPitchfork extends MultiPointTool
{
	/**
	 * Set by the second press in placement mode; while it is false after the handle is placed,
	 * mouse moves drag the up point.
	 */
	private boolean middleDone;
	/**
	 * Set by the third press; from then on, moves steer the middle point until the fourth press
	 * ends placement.
	 */
	private boolean downDone;
	/**
	 * Set by the first press in placement mode once the handle is placed; before that, moves only
	 * invalidate bounds.
	 */
	private boolean handleDone;

	public AndrewsPitchfork(String stickValue, ChartContainer scale)
	{
		super(stickValue,scale);
		// All three flags start false, so placement begins with the handle.
		middleDone = downDone = handleDone = false;
	}

	@Override
	protected void createPrimitives()
	{
		// These names are the keys that every getPrimitive lookup in this class uses, so a rename
		// must change each lookup.
		addPrimitive(new LabeledLine(this,"Base Line", getStickMode(), getValueMode()));
		addPrimitive(new LabeledLine(this,"Middle Line", getStickMode(), getValueMode()));
		addPrimitive(new LabeledLine(this,"Up Line", getStickMode(), getValueMode()));
		addPrimitive(new LabeledLine(this,"Down Line", getStickMode(), getValueMode()));
	}

	@Override
	protected void createPoints()
	{
		// Handle, up and down are HandledPoint instances, which dragPrimitive casts and checks;
		// the middle point is only a SensitivePoint and is never cast.
		addPoint(new HandledPoint(this, "Handle Point", getStickMode(), getValueMode()));
		addPoint(new SensitivePoint(this,"Middle Point", getStickMode(), getValueMode()));
		addPoint(new HandledPoint(this, "Up Point", getStickMode(), getValueMode()));
		addPoint(new HandledPoint(this, "Down Point", getStickMode(), getValueMode()));
	}

	/**
	 * Places the handle point at the given value coordinates.
	 */
	private void placeHandle(double x, double y)
	{
		SensitivePoint handle = getPoint("Handle Point");
		handle.setX(x);
		handle.setY(y);
	}

	/**
	 * Places the up point and stretches the middle line from the handle to it.
	 */
	private void placeUpPoint(double x, double y)
	{
		// At this stage the middle line runs from the handle to the cursor-driven up point as a
		// preview, since no base line exists yet.
		LineShape middle = (LineShape)getPrimitive("Middle Line");
		SensitivePoint ha = getPoint("Handle Point");
		SensitivePoint hb = getPoint("Up Point");
		hb.setX(x);
		hb.setY(y);
		middle.setStartX(ha.getX());
		middle.setStartY(ha.getY());
		middle.setEndX(hb.getX());
		middle.setEndY(hb.getY());
	}

	/**
	 * Places the down point, draws the base line and points the middle line at its center.
	 */
	private void placeDownPoint(double x, double y)
	{
		LineShape base = (LineShape)getPrimitive("Base Line");
		LineShape middle = (LineShape)getPrimitive("Middle Line");
		SensitivePoint ha = getPoint("Handle Point");
		SensitivePoint hb = getPoint("Up Point");
		SensitivePoint hc = getPoint("Down Point");
		hc.setX(x);
		hc.setY(y);
		base.setStartX(hb.getX());
		base.setStartY(hb.getY());
		base.setEndX(hc.getX());
		base.setEndY(hc.getY());
 		// middle center point
        double xx = (hb.getX()+ hc.getX())/2;
        double yy = (hb.getY()+ hc.getY())/2;
		// The middle line aims at the base center, a plain average in value units; up at (10, 40)
		// and down at (20, 20) give (15, 30).
		middle.setStartX(ha.getX());
		middle.setStartY(ha.getY());
		middle.setEndX( xx );
		middle.setEndY( yy );
	}

	/**
	 * Moves the middle point along the line from the handle through the center of the base line,
	 * never closer to the handle than that center.
	 */
	private void adjustMiddlePoint( double x, double y, int xx, int yy)
	{
		SensitivePoint ha = getPoint("Handle Point");
		SensitivePoint hb = getPoint("Up Point");
		SensitivePoint hc = getPoint("Down Point");
		SensitivePoint hd = getPoint("Middle Point");
	 	Coordinates scale = getScale();
		String sas = getStickMode();
		String vas = getValueMode();
		// middle center point
		double aim_x, aim_y, xp, yp;
		// The center is computed in value units, but the projection below works in pixels because
		// the two axes use different units.
		double X = (hb.getX()+ hc.getX())/2;
		double Y = (hb.getY()+ hc.getY())/2;
		// end point pixel
		double k1 = scale.toPixelX(sas, X);
		double b1 = scale.toPixelY(vas, Y);
		// start point pixel
		double k2 = scale.toPixelX(sas, ha.getX());
		double b2 = scale.toPixelY(vas, ha.getY());
		// weight
		double k0 = Math.abs(k1 - k2);
		double b0 = Math.abs(b1 - b2);
		// If the handle and center fall on the same pixel there is no direction, so the middle
		// point simply follows the cursor.
		if( Double.compare(Math.abs(k0) , Math.abs(b0)) ==0
			&& Double.compare(Math.abs(k0) , 0) == 0) {
			hd.setX( x );
			hd.setY( y );
		} else if( Double.compare(Math.abs(k0) , Math.abs(b0)) < 0) {
			// mostly vertical: keep y, solve x on the line
			k0 = (k1 - k2) / (b1 - b2);
            // For lines steeper than 45 degrees in pixels, x = k0*y + b0 avoids a huge slope;
            // handle pixel (100, 300) and center (120, 100) give k0 = 20 / -200 = -0.1 and b0 =
            // 120 + 10 = 130, so cursor pixel y 50 gives x 125.
            b0 = k1  - k0 * b1;
			xp = k0 * yy + b0;
			aim_x = scale.toScaledValue( sas, xp );
			aim_y = y;
			hd.setX( aim_x );
			hd.setY( aim_y );
		} else {
			// mostly horizontal: keep x, solve y on the line
 		 	k0 = (b1-b2)/(k1-k2);
 		 	// Flatter lines use y = k0*x + b0 with the cursor's pixel x, and the cursor's value x
 		 	// is kept.
 		 	b0 = b1 - k0*k1;
			xp = x;
			yp = k0 * xx + b0;
			aim_x = x;
			aim_y = scale.toPercent( vas, yp);
			hd.setX( aim_x );
			hd.setY( aim_y );
		}
		// Each axis is clamped on its own. A coordinate on the other side of the handle from the
		// center, or nearer the handle than the center, snaps to the center; with handle x 10 and
		// center x 20, a middle x of 15 or 5 becomes 20, while 30 stays.
		boolean targetx = true;
		if( ((Double.compare(X, ha.getX()) >= 0 && Double.compare( hd.getX(), ha.getX()) >=0)
			|| (Double.compare(X, ha.getX()) <=0 && Double.compare( hd.getX(), ha.getX()) <= 0))
			&& Double.compare( Math.abs(hd.getX() - ha.getX()), Math.abs( X - ha.getX())) >=0 ) {
			targetx = false;
		}
		if( targetx ) {
			hd.setX( X );
		}
		boolean targety = true;
		if( ((Double.compare(Y, ha.getY()) >= 0 && Double.compare( hd.getY(), ha.getY()) >=0)
			|| (Double.compare(Y, ha.getY()) <=0 && Double.compare( hd.getY(), ha.getY()) <=0))
			&& Double.compare( Math.abs(hd.getY() - ha.getY()), Math.abs( Y - ha.getY())) >= 0 ) {
			targety = false;
		}
		if( targety ) {
			hd.setY( Y );
		}
		// Rebuilds all four lines so the tines follow the new middle point.
		updatePointLayout();
	}

	@Override
	public boolean handleMouseDragStart(int x, int y)
	{
		// Mode 2 is the placement mode handled here; any other mode uses the inherited behavior.
		if (getMode() != 2) {
			return super.handleMouseDragStart(x, y);
		}

		String sas = getStickMode();
		String vas = getValueMode();
		Coordinates scale = getScale();

		// The press is converted once into chart values, while x and y stay in pixels for the
		// projection in adjustMiddlePoint.
		double k = scale.toScaledValue(sas, x);
		double b = scale.toPercent(vas, y);

		if (!handleDone ) {
			placeHandle(k, b);
			if (handleDone = true) {
				adjustMiddlePoint( k , b, x, y);
				// The crosshair stays for the remaining placement presses until the fourth press
				// restores the default cursor.
				setCursorType( Cursor.CROSSHAIR_CURSOR );
			}
		} else if (!middleDone ) {
			placeUpPoint(k, b);
			if (middleDone = true) invalidateBounds();
		} else if (!downDone ) {
			placeDownPoint(k,b);
			if (downDone = true) invalidateBounds();
		} else {
			// The fourth press fixes the middle point. updatePrimitiveLayout then reads the points
			// back from the lines that adjustMiddlePoint just rebuilt, and mode 1 ends placement.
			adjustMiddlePoint(k, b, x, y);
			updatePrimitiveLayout();
			invalidateBounds();
			// end manual
			setMode( (byte) 1 );
			setCursorType( Cursor.DEFAULT_CURSOR );
		}
		return true;
	}

	@Override
	public boolean handleMouseMoved(int x, int y)
	{
		if (getMode() != 2) {
			return super.handleMouseMoved(x, y);
		}

		String sas = getStickMode();
		String vas = getValueMode();
		Coordinates scale = getScale();

		double k = scale.toScaledValue(sas, x);
		double b = scale.toPercent(vas, y);

		// Moves between presses preview the current stage; before the handle is placed nothing
		// moves, but bounds are still invalidated.
		if (handleDone && !middleDone ) {
			placeUpPoint(k, b);
		} else if (handleDone && middleDone && !downDone ) {
			placeDownPoint(k, b);
		} else if (handleDone && middleDone && downDone ) {
			adjustMiddlePoint(k, b, x,y);
		}
		invalidateBounds();
		return true;
	}

	@Override
	protected void beginPointDrag(SensitivePoint point, int x, int y)
	{
		String sas = getStickMode();
		String vas = getValueMode();
	 	Coordinates scale = getScale();
		double k, k0, k1;
		double b, b0, b1;
		double r, d0;
		k = scale.toScaledValue(sas, x);
		b = scale.toPercent(vas, y);
		double xx, yy, xx0, yy0, xx1, yy1;
        // Dragging the middle point projects it onto the handle-to-center line, as during
        // placement. Dragging any other point keeps the middle point's pixel distance beyond the
        // base center.
        if ( point.getIdStr().equals("Middle Point") ) {
			// move the point of D
			adjustMiddlePoint(k,b, x ,y);
		} else {
			// compute radius
			// point value to pixel
			SensitivePoint ha = getPoint("Handle Point");
			SensitivePoint hb = getPoint("Up Point");
			SensitivePoint hc = getPoint("Down Point");
			SensitivePoint hd = getPoint("Middle Point");
			xx = scale.toPixelX(sas, hb.getX());
			yy = scale.toPixelY(vas, hb.getY());
			k1 = scale.toPixelX(sas, hc.getX());
			b1 = scale.toPixelY(vas, hc.getY());
			k0 = scale.toPixelX(sas, ha.getX());
			b0 = scale.toPixelY(vas, ha.getY());
			k0 = scale.toPixelX(sas, hd.getX());
			b0 = scale.toPixelY(vas, hd.getY());
			// get d to center point distance
			xx = (xx + k1)/2;
			yy = (yy + b1)/2;
			// r is measured before the dragged point moves, from the middle point's pixel position
			// to the old base center.
			r = Math.sqrt( (k0 - xx) * (k0 - xx) + (b0 - yy) * (b0 - yy) );
			// The dragged point moves to the cursor before the center and handle are read again,
			// so the values below use its new position.
			point.setX(k);
			point.setY(b);
			// get current center
			xx0 = scale.toPixelX(sas, hb.getX());
			yy0 = scale.toPixelY(vas, hb.getY());
			k1 = scale.toPixelX(sas, hc.getX());
			b1 = scale.toPixelY(vas, hc.getY());
			xx1 = scale.toPixelX(sas, ha.getX());
			yy1 = scale.toPixelY(vas, ha.getY());
			// adjust d, but keep r.
			xx0 = (xx0 + k1)/2;
			yy0 = (yy0 + b1)/2;
			d0 = Math.sqrt( (xx0 - xx1) * (xx0 - xx1) + (yy0 - yy1) * (yy0 - yy1) );
 			// The new middle point is the new center plus the unit vector from handle to center
 			// times r, so it stays r pixels beyond the center on that ray; r 50, center (200, 200)
 			// and handle (200, 300) give d0 100 and (200, 150).
 			k0 = xx0 + (xx0-xx1) * r / d0;
 			b0 = yy0 + (yy0-yy1) * r / d0;
			hd.setX(scale.toScaledValue(sas, k0));
			hd.setY(scale.toPercent(vas, b0));
			updatePointLayout();
		}
	}

	@Override
	protected void dragPrimitive(ChartElement l, int x, int y)
	{
		// no dragging while one of the handled points is active
		HandledPoint ha = (HandledPoint)getPoint("Handle Point");
		// While any of the three handled points has active handles, the whole tool is not moved,
		// so a point drag does not also shift the figure.
		if (ha.isHandlesActive()) return;
		ha = (HandledPoint)getPoint("Up Point");
		if (ha.isHandlesActive()) return;
		ha = (HandledPoint)getPoint("Down Point");
		if (ha.isHandlesActive()) return;
		super.dragPrimitive(l , x, y);
	}

	@Override
	public void updatePointLayout()
	{
		LineShape middle = (LineShape)getPrimitive("Middle Line");
		LineShape base   = (LineShape)getPrimitive("Base Line");
		LineShape up 	 = (LineShape)getPrimitive("Up Line");
		LineShape down 	 = (LineShape)getPrimitive("Down Line");
		SensitivePoint 	ha = getPoint("Handle Point");
		SensitivePoint 	hb = getPoint("Up Point");
		SensitivePoint 	hc = getPoint("Down Point");
		SensitivePoint  hd = getPoint("Middle Point");

		middle.setStartX(ha.getX());
		middle.setStartY(ha.getY());
		middle.setEndX(hd.getX());
		middle.setEndY(hd.getY());

		base.setStartX(hb.getX());
		base.setStartY(hb.getY());
		base.setEndX(hc.getX());
		base.setEndY(hc.getY());

 		double x = ( hb.getX()+ hc.getX() )/2;
 		double y = ( hb.getY()+ hc.getY() )/2;

		// Each tine is the center-to-middle segment shifted to its base end, so it runs parallel
		// to the middle line. With up (0, 10), down (0, 0) and middle (20, 5), the center is (0,
		// 5), the up line ends at (20, 10) and the down line at (20, 0).
		double x1 = hd.getX() + hb.getX() - x;
		double y1 = hd.getY() + hb.getY() - y;

		up.setStartX(hb.getX());
		up.setStartY(hb.getY());
		up.setEndX(x1);
		up.setEndY(y1);

 		// Recomputed with the same formula, so x and y keep the center from above.
 		x = (hb.getX() + hc.getX())/2;
 		y = (hb.getY() + hc.getY())/2;

		double x2 = hd.getX() + hc.getX() - x;
		double y2 = hd.getY() + hc.getY() - y;

		down.setStartX(hc.getX());
		down.setStartY(hc.getY());
		down.setEndX(x2);
		down.setEndY(y2);
	}

	@Override
	public void updatePrimitiveLayout()
	{
		LineShape base = (LineShape)getPrimitive("Base Line");
		LineShape middle = (LineShape)getPrimitive("Middle Line");

		// Inverse of updatePointLayout: points are read back from the ends of the base and middle
		// lines, so they follow when the lines are moved; the tine lines are not read.
		SensitivePoint hb = getPoint("Up Point");
		hb.setX(base.getStartX());
		hb.setY(base.getStartY());
		SensitivePoint hc = getPoint("Down Point");
		hc.setX(base.getEndX());
		hc.setY(base.getEndY());
		SensitivePoint hd = getPoint("Middle Point");
		hd.setX(middle.getEndX());
		hd.setY(middle.getEndY());
		SensitivePoint ha = getPoint("Handle Point");
		ha.setX(middle.getStartX());
		ha.setY(middle.getStartY());
	}

	@Override
	public PrimitivePropertiesDialog createEditor()
	{
		// The dialog edits the tool's property container returned by getProperties.
		PrimitivePropertiesDialog editor = new PrimitivePropertiesDialog(Messages.getMessage("Charts", "Andrews Pitchfork Properties"), getProperties()); //$NON-NLS-1$ //$NON-NLS-2$
		return editor;
	}

	@Override
	protected void visitProperties(PropertyVisitor visitor)
	{
		super.visitProperties(visitor);

		// line props
		PropertyFactory pfactory = PropertyFactory.getInstance();
		// Each of the three line properties gets the tool's property handler as its change
		// listener.
		Property color = pfactory.colorProperty("Line Color", Color.white);
		color.addChangeListener(getPropertyHandler());
		visitor.visit(color);
		// line weight
		Property weight = pfactory.intProperty("Line Weight", 1, 1, 5);
		weight.addChangeListener(getPropertyHandler());
		visitor.visit(weight);

		Vector v = new Vector(2);
		v.addElement(Messages.getMessage("Charts", "Continuous")); //$NON-NLS-1$ //$NON-NLS-2$
		v.addElement(Messages.getMessage("Charts", "Interrupted")); //$NON-NLS-1$ //$NON-NLS-2$
		// The choices shown are localized, but the default passed is the plain "Continuous"
		// string.
		Property st = pfactory.stringProperty("Line Style", "Continuous", v.elements());
 		st.addChangeListener(getPropertyHandler());
		visitor.visit(st);
	}

	@Override
	protected void onPropertyChanged(Property property)
	{
		String name = property.getName();
		// The three line properties are copied onto all four lines so they share one look; any
		// other property goes to the inherited handler.
		if (!name.equals("Line Color")
				&& !name.equals("Line Weight")
				&& !name.equals("Line Style")
		) {
			super.onPropertyChanged(property);
		} else {
			/* set the property values */

			LineShape base = (LineShape) getPrimitive("Base Line");
			base.getProperties().setProperty(canonicalProperty(name), property);
			LineShape middle = (LineShape) getPrimitive("Middle Line");
			middle.getProperties().setProperty(canonicalProperty(name), property);
			LineShape up = (LineShape) getPrimitive("Up Line");
			up.getProperties().setProperty(canonicalProperty(name), property);
			LineShape down = (LineShape) getPrimitive("Down Line");
			down.getProperties().setProperty(canonicalProperty(name), property);

		}
	}

	/**
	 * Maps a tool property name to the line property name.
	 */
	private String canonicalProperty(String name)
	{
		// Every branch returns its input unchanged, so tool and line properties use the same
		// names.
		if (name.equals("Line Color")) {
			return "Line Color";
		} else if (name.equals("Line Weight")) {
			return "Line Weight";
		} else if (name.equals("Line Style")) {
			return "Line Style";
		} else {
			return name;
		}
	}

	@Override
	protected void applyColor(PropertyContainer pc, Color color)
	{
		// A bright input color yields white and any other yields an adjusted blue, which is
		// written to the container's "Line Color".
		Color newColor = Color.white;
		if (!ColorUtil.isBright(color)) {
			newColor = ColorUtil.chooseAdjustedColor(Color.blue);
		}
		pc.getProperty("Line Color").setValue(newColor);
	}

	@Override
	public boolean isInteractive()
	{
		return true;
	}

	@Override
	public void paint(Graphics g, InteractionMode pmode, Color xor_c)
	{
		// Labels are drawn after the inherited paint, so they are painted over it.
		super.paint(g, pmode, xor_c);

		LabeledLine temp = null;
		temp = (LabeledLine)getPrimitive("Base Line");
		temp.drawLabel( g );
		temp = (LabeledLine)getPrimitive("Middle Line");
		temp.drawLabel( g );
		temp = (LabeledLine)getPrimitive("Up Line");
		temp.drawLabel( g );
		temp = (LabeledLine)getPrimitive("Down Line");
		temp.drawLabel( g );
	}

	@Override
	public void render(TooltipSettings settings, CharMapper data)
	{
		LabeledLine temp = null;
		temp = (LabeledLine)getPrimitive("Base Line");
		// Each of the four lines builds its own label from the same settings and data.
		temp.initLabel( settings, data );
		temp = (LabeledLine)getPrimitive("Middle Line");
		temp.initLabel( settings, data );
		temp = (LabeledLine)getPrimitive("Up Line");
		temp.initLabel( settings, data );
		temp = (LabeledLine)getPrimitive("Down Line");
		temp.initLabel( settings, data );
	}

	@Override
	public void resetHover()
	{
		LabeledLine temp = null;
		temp = (LabeledLine)getPrimitive("Base Line");
		// Ending a hover hides the labels of all four lines.
		temp.hideLabel();
		temp = (LabeledLine)getPrimitive("Middle Line");
		temp.hideLabel();
		temp = (LabeledLine)getPrimitive("Up Line");
		temp.hideLabel();
		temp = (LabeledLine)getPrimitive("Down Line");
		temp.hideLabel();
	}

    @Override
    public void refreshLayout()
    {
		LabeledLine temp = null;
		temp = (LabeledLine)getPrimitive("Base Line");
		// A layout refresh disposes only the labels and leaves the line geometry untouched.
		temp.disposeLabel();
		temp = (LabeledLine)getPrimitive("Middle Line");
		temp.disposeLabel();
		temp = (LabeledLine)getPrimitive("Up Line");
		temp.disposeLabel();
		temp = (LabeledLine)getPrimitive("Down Line");
		temp.disposeLabel();
    }

    @Override
    public void dragTo(int x, double k, double b)
    {
		LabeledLine temp = null;
		temp = (LabeledLine)getPrimitive("Base Line");
		// The same x, k and b are passed to each of the four labels.
		temp.updateLabel(x, k , b);
		temp = (LabeledLine)getPrimitive("Middle Line");
		temp.updateLabel(x, k , b);
		temp = (LabeledLine)getPrimitive("Up Line");
		temp.updateLabel(x, k , b);
		temp = (LabeledLine)getPrimitive("Down Line");
		temp.updateLabel(x, k , b);
    }

	@Override
	public void setSelected(boolean selected)
	{
		LabeledLine temp = null;
		temp = (LabeledLine)getPrimitive("Base Line");
		// Labels are enabled only while the tool is selected.
		temp.setLabelEnabled(selected);
		temp = (LabeledLine)getPrimitive("Middle Line");
		temp.setLabelEnabled(selected);
		temp = (LabeledLine)getPrimitive("Up Line");
		temp.setLabelEnabled(selected);
		temp = (LabeledLine)getPrimitive("Down Line");
		temp.setLabelEnabled(selected);
 	}

	@Override
	public void onPointAdded(HandledPoint point)
	{
	 	Coordinates scale = getScale();
		String sas = getStickMode();
		String vas = getValueMode();
		double k, k0, k1;
		double b, b0, b1;
		double r, d0;
		double xx, yy, xx0, yy0, xx1, yy1;
		// compute radius
		// point value to pixel
		SensitivePoint ha = getPoint("Handle Point");
		SensitivePoint hb = getPoint("Up Point");
		SensitivePoint hc = getPoint("Down Point");
		SensitivePoint hd = getPoint("Middle Point");
		// The same radius-keeping step as a non-middle drag in beginPointDrag, but no point moves
		// first: r is the middle point's pixel distance to the base center, reapplied along the
		// ray from the handle to the center.
		xx = scale.toPixelX(sas, hb.getX());
		yy = scale.toPixelY(vas, hb.getY());
		k = scale.toPixelX(sas, hc.getX());
		b = scale.toPixelY(vas, hc.getY());
		k0 = scale.toPixelX(sas, ha.getX());
		b0 = scale.toPixelY(vas, ha.getY());
		k0 = scale.toPixelX(sas, hd.getX());
		b0 = scale.toPixelY(vas, hd.getY());
		// get d to center point distance
		xx = (xx + k)/2;
		yy = (yy + b)/2;
		r = Math.sqrt( (k0 - xx) * (k0 - xx) + (b0 - yy) * (b0 - yy) );
		// get current center
		xx0 = scale.toPixelX(sas, hb.getX());
		yy0 = scale.toPixelY(vas, hb.getY());
		k1 = scale.toPixelX(sas, hc.getX());
		b1 = scale.toPixelY(vas, hc.getY());
		xx1 = scale.toPixelX(sas, ha.getX());
		yy1 = scale.toPixelY(vas, ha.getY());
		// adjust d, but keep r.
		xx0 = (xx0 + k1)/2;
		yy0 = (yy0 + b1)/2;
		d0 = Math.sqrt( (xx0 - xx1) * (xx0 - xx1) + (yy0 - yy1) * (yy0 - yy1) );
		k0 = xx0 + (xx0-xx1) * r / d0;
		b0 = yy0 + (yy0-yy1) * r / d0;
		k0 = scale.toScaledValue(sas, k0);
		b0 = scale.toPercent(vas, b0);

		// The result is stored in value units, then the lines are rebuilt and bounds invalidated
		// for repaint.
		hd.setX(k0);
		hd.setY(b0);
 		updatePointLayout();
		invalidateBounds();
	}

	@Override
	public void onPointRemoved(HandledPoint point)
	{
		// no-op
	}
}
