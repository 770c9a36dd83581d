package CVS.chart.drawing;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.chart.InteractionMode;
import CVS.charts.primitives.Coordinates;
import CVS.chart.gann.AbstractPrimitive;
import CVS.collections.ObjectList;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.Map;

/**
 * This element draws a simple text label
 *
 */
public class TextBox extends ChartElement {

	private Color fillColor;    //fill color of the text box
	private Color borderColor;    //border color of the text box
	private int borderWidth;    //border width of the text box
	private Stroke borderStroke;    //border stroke of the text box
	private Color textColor;    //text color
	private Font font;    //current displaying font
	private ObjectList lines;    //text lines
	/**
	 * Anchor corner of the box. updateBounds grows the box to the right and toward smaller y from
	 * this point.
	 */
	private PrimitivePoint location = new PrimitivePoint(getCoordinates());    //text box location
	/**
	 * Set only by updateSize, which setText calls. It includes 7 px of padding on each side.
	 */
	private int textWidth;        //width of the text box
	private int textHeight;        //height of the text box
	/**
	 * Must be refreshed every time font is replaced, because updateSize and drawElement measure
	 * with it rather than with the Graphics font.
	 */
	private FontMetrics fontMetrics;    //font metrics of the current font
	private boolean visible;

	/**
	 * @param parent parent primitive
	 */
	public TextBox(AbstractPrimitive parent, String name, String x_type, String y_type) {
		super(parent, name, x_type, y_type);
		//initialize border stroke
		borderStroke = new BasicStroke(1.f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
		//set default background color
		fillColor = Color.WHITE;
		//set default border color
		borderColor = Color.BLACK;
		//set default border width
		borderWidth = 1;
		//set default text color
		textColor = Color.BLACK;

		// 12 pt plain matches the "Font Size" default of 12 and the "Font Bold" default of false
		// in createProperties, so keep them in step.
		font = FontFactory.deriveFontBySize(
				FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN),
				12.f);
		//get current font metrics
		fontMetrics = FallbackFont.getMetrics(font);
		//initialize the line list
		lines = new ObjectList(1);
		visible = true;
	}

	/**
	 * @see ChartElement#release()
	 */
	@Override
	public void release() {
		// Makes a second release call return early, so the line list is released only once.
		if (isReleased2()) { //skip if already released
			return;
		}
		lines.release();
		super.release();
	}

	/**
	 * Responds to property changes.
	 */
	@Override
	public void onPropertyChanged(Property property) {
		if (property == null) {
			return;
		}

		// Case labels must match the names used in createProperties exactly. Any other name is
		// ignored.
		switch (property.getName()) {
			case "Text Color":
				textColor = (Color) property.getValue();
				break;
			case "Font Size": {
				// Unboxing assumes an Integer value. The property limits it to 9..36.
				int val = (Integer) property.getValue();
				// The font is derived again and its metrics fetched only when the size actually
				// changes.
				if (val != font.getSize()) {
					font = FontFactory.deriveFontBySize(font, (float) val);
					fontMetrics = FallbackFont.getMetrics(font);
					updateSize();
				}
			}
			break;
			case "Font Bold": {
				boolean val = (Boolean) property.getValue();
				if (val != font.isBold()) {
					font = FontFactory.deriveFontByStyle(font, val ?
							FontStyle.STYLE_BOLD : FontStyle.STYLE_PLAIN);
					fontMetrics = FallbackFont.getMetrics(font);
					updateSize();
				}
			}
			break;
			case "Border Weight": {
				int val = (Integer) property.getValue();
				// borderWidth also insets the fill in drawElement, so it is updated together with
				// the stroke.
				if (val != borderWidth) {
					borderStroke = new BasicStroke(val,
							BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
					borderWidth = val;
				}
			}
			break;
			case "Fill Color":
				fillColor = (Color) property.getValue();
				break;
			case "Border Color":
				borderColor = (Color) property.getValue();
				break;
		}
	}

	@Override
	protected void addProperties(final PropertyVisitor visitor) {
		//get the reference to the property factory instance
		PropertyFactory pFactory = PropertyFactory.getInstance();

		Property temp = pFactory.colorProperty("Text Color", Color.BLACK);
		temp.addChangeListener(getListener());
		visitor.visit(temp);

		// Range 9 to 36 points, default 12.
		temp = pFactory.intProperty("Font Size", 12, 9, 36);
		temp.addChangeListener(getListener());
		visitor.visit(temp);

		temp = pFactory.boolProperty("Font Bold", false);
		temp.addChangeListener(getListener());
		visitor.visit(temp);

		// Range 1 to 5, default 1, matching the constructor's borderWidth.
		temp = pFactory.intProperty("Border Weight", 1, 1, 5);
		temp.addChangeListener(getListener());
		visitor.visit(temp);

		temp = pFactory.colorProperty("Fill Color", Color.WHITE);
		temp.addChangeListener(getListener());
		visitor.visit(temp);

		temp = pFactory.colorProperty("Border Color", Color.BLACK);
		temp.addChangeListener(getListener());
		visitor.visit(temp);
	}

	/**
	 * Updates the bounds of the element to the default control point location
	 *
	 * @param graphics graphics context
	 */
	@Override
	public void drawShape(final Graphics graphics) {
		//get the parent reference
		AbstractPrimitive parent = getChart();
		//get absolute x-coordinate
		int x = (int) parent.toAxisX(location.getX(), location.getXRatio());
		//get absolute y-coordinate
		int y = (int) parent.toAxisY(location.getY(), location.getYRatio());

		// With anchor (100, 200), textWidth 114 and textHeight 45, the corners are (100, 200) and
		// (214, 155).
		setBounds(x, y, x + textWidth, y - textHeight);
	}

	/**
	 * Checks if the given point is on the element's boundary
	 *
	 * @param aX x-coordinate
	 * @param aY y-coordinate
	 * @return true if the given point lies on the element's boundary
	 */
	@Override
	public boolean hitTest(final int aX, final int aY) {
		// Any point inside the rectangle counts, not only the border. Visibility is not checked
		// here.
		return getBounds().contains(aX, aY);
	}

	/**
	 * Draws a simple text label
	 *
	 * @see ChartElement#draw(Graphics,InteractionMode,Color)
	 */
	@Override
	public void draw(final Graphics graphics, final InteractionMode mode,
							final Color chartBackground) {
		//don't draw anything if the label is not visible
		if (!isVisible()) {
			return;
		}

		//get the bounds of the label
		Rectangle bounds = getBounds();
		//cast the graphics to the native Graphics2D implementation
		Graphics2D g2 = (Graphics2D) graphics;
		//get current stroke
		Stroke old = g2.getStroke();
		//set border stroke
		g2.setStroke(borderStroke);
		//check if the border color equals to the current background color
		if (borderColor.equals(chartBackground)) {
			// Writes back to the field, so the contrasted color is kept for later draws even if
			// the background changes.
			borderColor = ColorUtil.contrastingColor(borderColor);
		}
		//set evaluated border color
		g2.setPaint(borderColor);
		//draw the border rectangle
		g2.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
		//restore the old stroke
		g2.setStroke(old);
		//check if the background color equals to the current background color
		if (fillColor.equals(chartBackground)) {
			// The fill starts borderWidth inside the top and left edges. With bounds x=100, width
			// 114 and borderWidth 2, the fill runs from x=102 to x=214.
			fillColor = ColorUtil.contrastingColor(fillColor);
		}
		//set current background color
		g2.setPaint(fillColor);
		//fill the rectangle for the text
		g2.fillRect(bounds.x + borderWidth, bounds.y + borderWidth,
				bounds.width - borderWidth, bounds.height - borderWidth);
		//check if the text color equals to the current background color
		if (textColor.equals(fillColor)) {
			// Compared with the fill, not the chart background, so this must run after the fill
			// color has been settled above.
			textColor = ColorUtil.contrastingColor(textColor);
		}
		//set text color
		g2.setPaint(textColor);
		//set text font
		g2.setFont(font);
		//get the reference to hints cache
		RenderingHintsCache hintsCache = RenderingHintsCache.getInstance();
		//get current rendering hints
		Map oldHints = hintsCache.getHints(g2);
		//set desktop rendering hints
		hintsCache.setHints(g2, hintsCache.getDesktopHints());
		//define the x-coordinate of the text
		int x = bounds.x;
		//define the y-coordinate of the text
		int y = bounds.y + fontMetrics.getAscent() + 7;
		//iterate through lines
		String line;
		// The first baseline sits one ascent plus 7 px below the top, and each later line goes
		// ascent + 7 lower, centred in the box. Ascent 12 and bounds.y 155 give baselines 174 and
		// 193. Null entries are skipped without advancing y.
		for (int i = 0; i < lines.size(); i++) {
			line = (String) lines.get(i);
			if (line != null) {
				g2.drawString(line, x + bounds.width / 2 -
						fontMetrics.stringWidth(line) / 2, y);
				y += 7 + fontMetrics.getAscent();
			}

		}

		//restore the old rendering hints
		hintsCache.setHints(g2, oldHints);
	}

	/**
	 * @return x-coordinate of the location
	 */
	public double getX() {
		return location.getX();
	}

	/**
	 * @return y-coordinate of the location
	 */
	public double getY() {
		return location.getY();
	}

	/**
	 * @return width of the text box
	 */
	public int getTextWidth() {
		return textWidth;
	}

	/**
	 * @return height of the text box
	 */
	public int getTextHeight() {
		return textHeight;
	}

	/**
	 * @param aX new x-coordinate of the location
	 */
	public void setX(final double aX) {
		location.setX(aX);
	}

	/**
	 * @param aY new y-coordinate of the location
	 */
	public void setY(final double aY) {
		location.setY(aY);
	}

	/**
	 * Changes position anchoring to the given coordinate positioning scheme
	 *
	 * @param newXType new x positioning scheme
	 * @param newYType new y positioning scheme
	 */
	@Override
	public void setUnits(final String newXType, final String newYType) {
		//get the coordinates reference
		Coordinates coords = getCoordinates();
		//check if the x-positioning has changed
		if (!getXMode().equals(newXType)) {
			//check if the new positioning is absolute
			if (newXType.equals("absolute")) {
				//convert x-coord to absolute
				location.setX(coords.relativeToAbsolute(location.getX()));
			} else {
				//convert x-coord to relative value
				location.setX(coords.absoluteToRelative(location.getX()));
			}
		}
		//check if the y-positioning has changed
		if (!getYMode().equals(newYType)) {
			//check if the new positioning is absolute
			if (newYType.equals("absolute")) {
				//convert y-coord to absolute
				location.setY(coords.percentToValue(location.getY()));
			} else {
				//convert y-coord to relative value
				location.setY(coords.valueToPercent(location.getY()));
			}
		}
		//set new positioning types
		super.setUnits(newXType, newYType);
	}

	/**
	 * Moves the location by the given distance
	 */
	@Override
	public void translate(final double dx, final double dy) {
		// Only the stored location moves. The bounds follow on the next updateBounds call.
		location.setX(location.getX() + dx);
		location.setY(location.getY() + dy);
	}

	/**
	 * Sets the displayed text, one line per newline-separated part
	 */
	public void setText(final String aText) {
		//check if the text is null
		if (aText == null) {
			// A null text keeps the current lines. String.split drops trailing empty parts, so
			// "a\n" yields a single line.
			return;
		}
		//clear the lines list
		lines.clear();
		//parse text lines
		String[] temp = aText.split("\n");
		//copy the lines to the lines list
		lines.addAll(temp);
		//update size
		updateSize();
	}

	/**
	 * Update text size and text label size
	 */
	private void updateSize() {
		//the width of the longest string in lines list
		int maxWidth = 0;
		//the total text height
		int textHeight = this.lines.size() * fontMetrics.getAscent();
		//string of text line
		String line;
		// Height is lines times ascent, plus 7 for each non-null line after the first, plus 14
		// padding. Width is the widest line plus 14. Two lines with ascent 12 give 24 + 7 + 14 =
		// 45.
		for (int i = 0; i < this.lines.size(); i++) {
			line = (String) lines.get(i);
			//check if the string is null
			if (line != null) {
				maxWidth = Math.max(maxWidth, fontMetrics.stringWidth(line));
				if (i > 0) {
					textHeight += 7;
				}
			}
		}
		//compute the width of the text box
		this.textWidth = maxWidth + 14;
		//compute the height of the text box
		this.textHeight = textHeight + 14;
	}

	/**
	 * @param font new text display font
	 */
	public void setFont(final Font font) {
		//check if the font is null
		if (font == null) {
			// Only size and bold are taken from the given font; its family and italic style are
			// not used. Changes go through the "Font Size" and "Font Bold" properties, not the
			// font field.
			return;
		}
		//check if the font sizes are different
		if (font.getSize() != this.font.getSize()) {
			//set new size value
			getProperties().getProperty("Font Size").setValue(
					Integer.valueOf(font.getSize()));
		}
		//check if the font styles are different
		if (font.isBold() != this.font.isBold()) {
			//set new style value
			getProperties().getProperty("Font Bold").setValue(
					Boolean.valueOf(font.isBold()));
		}
	}

	/**
	 * @return <code>true</code> if the label is visible
	 */
	boolean isVisible() {
		// Package-private, and checked by drawElement.
		return visible;
	}

	/**
	 * @param visible <code>true</code> if you want the label to be visible
	 */
	public void setVisible(final boolean visible) {
		this.visible = visible;
	}

	/**
	 * @see ChartElement#toScreenCoords()
	 */
	@Override
	public void toScreenCoords() {
		//get the coordinates reference
		Coordinates coords = this.getCoordinates();
		//convert relative value to absolute
		double x = coords.pixelToValue(location.getXRatio());
		//convert relative value to absolute
		double y = coords.ratioToValue(location.getYRatio());
		//set the new absolute x-coordinate
		location.setXWithoutRatio(x);
		//set the new absolute y-coordinate
		location.setYWithoutRatio(y);
	}

	/**
	 * @see ChartElement#toModelCoords()
	 */
	@Override
	public void toModelCoords() {
		//get the coordinates reference
		Coordinates coords = getCoordinates();
		//convert absolute value to ratio
		double x = coords.valueToWidthRatio(location.getX());
		//convert absolute value to ratio
		double y = coords.valueToRatio(location.getY());
		//set new x-ratio value
		location.setXRatio(x);
		//set new y-ratio value
		location.setYRatio(y);
	}
}
