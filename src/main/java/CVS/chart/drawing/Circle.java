package CVS.chart.drawing;

import CVS.charts.primitives.Coordinates;
import CVS.chart.gann.AbstractPrimitive;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Stroke;
import java.util.Vector;

/**
 * A two-point circle: a center point and a radius handle.
 *
 */

public class Circle extends StyledElement {

	/**
	 * Center of the circle. The radius is its on-screen distance to endLocation: a center at (100,
	 * 100) and a handle at (103, 104) give radius 5.
	 */
	private PrimitivePoint startLocation = new PrimitivePoint(getCoordinates());    //center point
	private PrimitivePoint endLocation = new PrimitivePoint(getCoordinates());    //radius handle
	private Stroke drawStroke = null;
	private Color fillColor = null;
	private Color lineColor = null;
	private int lineWeight = 1;
	private boolean fillBackground = false;
	private int transparency;
	private Stroke highlightStroke = null;

	/**
	 * @param parent parent primitive
	 * @param name   primitive name
	 * @param xType  x-coordinate positioning scheme
	 * @param yType  y-coordinate positioning scheme.
	 */
	public Circle(final AbstractPrimitive parent, final String name, final String xType,
				  final String yType) {
		super(parent, name, xType, yType);
		// Must stay after super(...). The field initializers run between super() and this line, so
		// any values set during super() are reset to null, 1 or false before this call fills them
		// from the properties.
		applyStyleProperties();
	}

	/**
	 * @see ChartElement#release()
	 */
	@Override
	public void release() {
		// Names must match createProperties character for character.
		getProperties().getProperty("Circle Fill Color").removeChangeListener(getListener());
		getProperties().getProperty("Fill Backgound").removeChangeListener(getListener());
		getProperties().getProperty("Circle Line Color").removeChangeListener(getListener());
		getProperties().getProperty("Cirlce Line Style").removeChangeListener(getListener());
		getProperties().getProperty("Circle Line Wieght").removeChangeListener(getListener());
		getProperties().getProperty("Background Transparency").removeChangeListener(getListener());
		super.release();
	}
	
	/**
	 * Loads resource properties.
	 */
	@Override
	protected void addProperties(final PropertyVisitor visitor) {
		//get the reference to the property factory instance
		PropertyFactory pFactory = PropertyFactory.getInstance();

		Property temp = pFactory.colorProperty("Circle Fill Color", Color.WHITE);
		temp.addChangeListener(getListener());
		visitor.visit(temp);

		temp = pFactory.boolProperty("Fill Backgound", false);
		temp.addChangeListener(getListener());
		visitor.visit(temp);

		// Range 0 to 100, default 100.
		temp = pFactory.intProperty("Background Transparency",
									   100, 0, 100);
		temp.addChangeListener(getListener());
		visitor.visit(temp);

		temp = pFactory.colorProperty("Circle Line Color", Color.BLACK);
		temp.addChangeListener(getListener());
		visitor.visit(temp);

		//create the style options
		Vector styleOptions = new Vector(2);
		styleOptions.addElement(Messages.getMessage("Charts", "Continuous"));
		styleOptions.addElement(Messages.getMessage("Charts", "Interrupted"));
		temp = pFactory.stringProperty("Cirlce Line Style", "Continuous",
										styleOptions.elements());
		temp.addChangeListener(getListener());
		visitor.visit(temp);

		// Range 1 to 5, default 1, matching the lineWeight field default.
		temp = pFactory.intProperty("Circle Line Wieght", 1, 1, 5);
		temp.addChangeListener(getListener());
		visitor.visit(temp);
	}

	@Override
	public void onPropertyChanged(final Property property) {
		// Any property change rebuilds the colors, the flags and both strokes.
		applyStyleProperties();
	}

	/**
	 * Applies property values to stroke, color and name properties.
	 */
	private void applyStyleProperties() {
		// For the "Interrupted" style, dashes are three times the weight long with gaps of one
		// weight, so weight 2 gives 6 on and 2 off. The highlight stroke is 2 wider with the same
		// dash. Any other style text gives a solid line.
		PropertyContainer properties = getProperties();
		//get line weight. 
		lineWeight = (Integer) properties.getProperty("Circle Line Wieght").getValue();
		//get line style
		String lStyle = (String) properties.getProperty("Cirlce Line Style").getValue();
		//get the fill color
		this.fillColor = (Color) properties.getProperty("Circle Fill Color").getValue();
		//get the line color
		this.lineColor = (Color) properties.getProperty("Circle Line Color").getValue();
		// Unboxing assumes each property holds a non-null value of the cast type.
		fillBackground = (Boolean) properties.getProperty("Fill Backgound").getValue();
		//get the transparency property
		transparency = (Integer) properties.getProperty("Background Transparency").getValue();
		//check the line style
		if (lStyle.equals(Messages.getMessage("Charts", "Interrupted"))) {
			//define dash vector
			float[] dash = {lineWeight * 3, lineWeight};
			//set new stroke
			this.drawStroke = new BasicStroke((float) lineWeight, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_BEVEL, (float) lineWeight, dash, 0.f);
			//set the wider highlight stroke
			this.highlightStroke = new BasicStroke((float) lineWeight + 2, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_BEVEL, (float) lineWeight, dash, 0.f);
		} else { //line style is steady
			//set new stroke
			this.drawStroke = new BasicStroke((float) lineWeight, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_BEVEL);
			//set the wider highlight stroke
			this.highlightStroke = new BasicStroke((float) lineWeight + 2, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_BEVEL);
		}
	}

	/**
	 * Updates the bounds of this primitive
	 *
	 * @param graphics reference to the current graphics context
	 */
	@Override
	public void drawShape(final Graphics graphics) {
		//get the center x-coordinate
		int x1 = (int) getChart().toAxisX(startLocation.getX(), startLocation.getXRatio());
		//get the center y-coordinate
		int y1 = (int) getChart().toAxisY(startLocation.getY(), startLocation.getYRatio());
		//get the radius handle x-coordinate
		int x2 = (int) getChart().toAxisX(endLocation.getX(), endLocation.getXRatio());
		//get the radius handle y-coordinate
		int y2 = (int) getChart().toAxisY(endLocation.getY(), endLocation.getYRatio());
		//get the distance between the two points
		int radius = (int) Math.hypot(x2 - x1, y2 - y1);
		//set the fill bounds from the center and the radius
		setFrameFromCenter(x1, y1, x1 + radius, y1 + radius);
		//set the enclosing bounds of the circle
		setBounds(x1 - radius, y1 - radius, x1 + radius, y1 + radius);
	}

	/**
	 * Moves the element to the new location
	 *
	 * @param dx x-axis transition
	 * @param dy y-axis transition
	 */
	@Override
	public void translate(final double dx, final double dy) {
		// Both points move by the same amount, so the radius stays the same.
		startLocation.setX(startLocation.getX() + dx);
		startLocation.setY(startLocation.getY() + dy);
		endLocation.setX(endLocation.getX() + dx);
		endLocation.setY(endLocation.getY() + dy);
	}

	/**
	 * @return center x-coordinate
	 */
	public double getX() {
		return startLocation.getX();
	}

	/**
	 * @return center y-coordinate
	 */
	public double getY() {
		return startLocation.getY();
	}

	/**
	 * @param x new center x-coordinate
	 */
	public void setX(final double x) {
		// Moves only the center, so the radius changes with the distance to the handle.
		startLocation.setX(x);
	}

	/**
	 * @param y new center y-coordinate
	 */
	public void setY(final double y) {
		startLocation.setY(y);
	}

	/**
	 * @return ending point x-coordinate
	 */
	public double getEndX() {
		return endLocation.getX();
	}

	/**
	 * @return ending point absolute y-coordinate
	 */
	public double getEndY() {
		return endLocation.getY();
	}

	/**
	 * Changes the x-coordinate of the radius handle
	 *
	 * @param endX absolute value of the ending point
	 */
	public void setEndX(final double endX) {
		// Moving the handle changes the radius, not the center.
		this.endLocation.setX(endX);
	}

	/**
	 * Changes the y-coordinate of the radius handle
	 *
	 * @param endY absolute value of the ending point
	 */
	public void setEndY(final double endY) {
		this.endLocation.setY(endY);
	}

	/**
	 * @return outline color
	 */
	@Override
	protected Color getOutlineColor() {
		return lineColor;
	}

	/**
	 * @return outline stroke
	 */
	@Override
	protected Stroke getNormalStroke() {
		return this.drawStroke;
	}

	/**
	 * @return highlighted outline stroke
	 */
	@Override
	protected Stroke getSelectedStroke() {
		return this.highlightStroke;
	}

	/**
	 * @return <code>true</code> if the outlined surface should be filled in
	 */
	@Override
	protected boolean isFilled() {
		return fillBackground;
	}

	/**
	 * @return outlined surface background color
	 */
	@Override
	protected Color getFillColor() {
		return fillColor;
	}

	/**
	 * @return current line weight for the line style
	 */
	@Override
	protected int getLineWeight() {
		return lineWeight;
	}

	/**
	 * @see ChartElement#toScreenCoords()
	 */
	@Override
	public void toScreenCoords() {
		// All ratios are read before any setXWithoutRatio call. Each point then gets the absolute
		// values of its own ratios.
		double x1Ratio = startLocation.getXRatio();
		double y1Ratio = startLocation.getYRatio();
		double x2Ratio = endLocation.getXRatio();
		double y2Ratio = endLocation.getYRatio();
		//get the reference to the parent coordinates
		Coordinates coords = getCoordinates();
		//get absolute x1
		double x1 = coords.pixelToValue(x1Ratio);
		//get absolute y1
		double y1 = coords.ratioToValue(y1Ratio);
		//get absolute x2
		double x2 = coords.pixelToValue(x2Ratio);
		//get absolute y2
		double y2 = coords.ratioToValue(y2Ratio);
		//set the new absolute coordinate
		startLocation.setXWithoutRatio(x1);
		startLocation.setYWithoutRatio(y1);
		endLocation.setXWithoutRatio(x2);
		endLocation.setYWithoutRatio(y2);
	}

	/**
	 * @see ChartElement#toModelCoords()
	 */
	@Override
	public void toModelCoords() {
		//get the reference to the parent coordinates
		Coordinates coords = getCoordinates();
		//get ratio x value
		double rX1 = coords.valueToWidthRatio(startLocation.getX());
		//get ratio y value
		double rY1 = coords.valueToRatio(startLocation.getY());
		startLocation.setXRatio(rX1);
		//set new y-ratio
		startLocation.setYRatio(rY1);
		//get ratio x value
		double rX2 = coords.valueToWidthRatio(endLocation.getX());
		//get ratio y value
		double rY2 = coords.valueToRatio(endLocation.getY());
		//set new x-ratio
		endLocation.setXRatio(rX2);
		//set new y-ratio
		endLocation.setYRatio(rY2);
	}

	@Override
	protected int getOpacity() {
		// 0 to 100, taken from "Background Transparency".
		return this.transparency;
	}
}
