/*
 * Draws a box between a start and a stop point from four border lines, with a horizontal date
 * arrow across its middle height and a vertical price arrow across its middle width, and fills an
 * information text with the price distance, bar count, time range and, optionally, volume. The
 * points' bars and prices are mirrored in the Start Bar, Stop Bar, Start Price and Stop Price
 * properties, and editing those properties moves the points. The adjustingBars flag is raised
 * whenever the tool itself writes the bar properties, so onPropertyChanged does not feed them back
 * into the points. updateBounds syncs these properties, then calls updatePointLayout to place
 * every primitive.
 */
package CVS.chart.gann;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.chart.AbstractChart;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.charts.primitives.CoordinatesOffset;
import CVS.chart.drawing.ChartElement;
import CVS.chart.drawing.LineShape;
import CVS.chart.drawing.PathLine;
import CVS.chart.drawing.ProximityLine;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.drawing.TextBox;
import CVS.chart.settings.FullSettingsTab;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;
import CVS.util.StringBuilderPool;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Objects;

public class DateAndPriceRangeTool extends RangeTool {
	/**
	 * Null until Font Size or Font Bold changes, then rebuilt only when the size or boldness
	 * differs.
	 */
	private Font labelFont;

	/**
	 * True only around the tool's own setStartBar and setStopBar calls; while set, bar property
	 * changes skip the branches that move the points and fall through to the superclass.
	 */
	private boolean adjustingBars = false; // used to avoid recursion
	
	
	public DateAndPriceRangeTool(String chartName, ChartContainer container) {
		super(chartName, container);
	}


	@Override
	protected void createPrimitives() {
		super.createPrimitives();

		// Each line is registered both by name and in drawing order.
		LineShape line = new LineShape(this, "Line Top", getStickMode(), getValueMode());
		addPrimitive(line);
		addOrderedPrimitive(line);

		line = new LineShape(this, "Line Bottom", getStickMode(), getValueMode());
		addPrimitive(line);
		addOrderedPrimitive(line);

		line = new LineShape(this, "Line Left", getStickMode(), getValueMode());
		addPrimitive(line);
		addOrderedPrimitive(line);

		line = new LineShape(this, "Line Right", getStickMode(), getValueMode());
		addPrimitive(line);
		addOrderedPrimitive(line);

		ProximityLine line2 = new ProximityLine(this, "Date Arrow",
				getStickMode(), getValueMode());
		addPrimitive(line2);
		addOrderedPrimitive(line2);

		line2 = new ProximityLine(this, "Price Arrow", getStickMode(),
				getValueMode());
		addPrimitive(line2);
		addOrderedPrimitive(line2);
	}

	
	@Override
	public PrimitivePropertiesDialog createEditor() {
		return new FullSettingsTab(
				Messages.getMessage("Properties", "id_date_and_price_range_properties"), 
				getProperties());
	}
	
	
	@Override
	public void updateBounds(Graphics g) {
		Coordinates coords = getScale();
		SensitivePoint pt1 = getPoint("Start Point");
		SensitivePoint pt2 = getPoint("Stop Point");

		// With fixed positioning the bar and price properties are first taken from the points'
		// ratio coordinates converted through the scale.
		if (getPositioningSettings().isFixedPosition()) {
			// update bar and price info from layout

			double startBar = coords.pixelToValue(pt1.getXRatio());
			double stopBar = coords.pixelToValue(pt2.getXRatio());
			double startPrice = coords.ratioToValue(pt1.getYRatio());
			double stopPrice = coords.ratioToValue(pt2.getYRatio());

			adjustingBars = true;
			// The int cast truncates, so a bar value of 12.7 is stored as 12.
			setStartBar((int) startBar);
			setStopBar((int) stopBar);
			adjustingBars = false;

			formatPrice(startPrice);
			formatMonetaryValue(stopPrice);
		}

		formatPrice(pt1.getY());
		formatMonetaryValue(pt2.getY());

		// The flag keeps these writes from moving the points they were read from.
		adjustingBars = true;
		setStartBar((int) pt1.getX());
		setStopBar((int) pt2.getX());
		adjustingBars = false;

		// Layout follows the property sync, then the information text, and only then does the
		// superclass measure the bounds.
		updatePointLayout();
		updateInfoText2();
		super.updateBounds(g);
	}


	/**
	 * Re-defines the drawing layout according to the locations of the two
	 * anchor points.
	 * 
	 */
	@Override
	public void updatePointLayout() {
		SensitivePoint pt1 = getPoint("Start Point");
		SensitivePoint pt2 = getPoint("Stop Point");

		// Top and bottom run at the two points' y values and left and right at their x values, so
		// the box is the same whichever corner each point sits at.
		LineShape line1 = (LineShape) getPrimitive("Line Top");
		LineShape line2 = (LineShape) getPrimitive("Line Bottom");
		LineShape line3 = (LineShape) getPrimitive("Line Left");
		LineShape line4 = (LineShape) getPrimitive("Line Right");
		PathLine pl1 = (PathLine) getPrimitive("Date Arrow");
		PathLine pl2 = (PathLine) getPrimitive("Price Arrow");

		// create a rectangle from the two points:
		line1.setStartX(pt1.getX());
		line1.setStartY(pt1.getY());
		line1.setEndX(pt2.getX());
		line1.setEndY(pt1.getY());

		line2.setStartX(pt1.getX());
		line2.setStartY(pt2.getY());
		line2.setEndX(pt2.getX());
		line2.setEndY(pt2.getY());

		line3.setStartX(pt1.getX());
		line3.setStartY(pt1.getY());
		line3.setEndX(pt1.getX());
		line3.setEndY(pt2.getY());

		line4.setStartX(pt2.getX());
		line4.setStartY(pt1.getY());
		line4.setEndX(pt2.getX());
		line4.setEndY(pt2.getY());

		/*
		 * date arrow: -the middle of price amplitude -width to match the start
		 * & stop anchor x coordinates
		 */
		double y1 = pt1.getY();
		double y2 = pt2.getY();

		// Example: y1 100 and y2 40 give yTop 40, yBottom 100 and halfH 70; the arrow runs from
		// the start point's x to the stop point's x.
		double yBottom = (y1 > y2) ? y1 : y2;
		double yTop = (y1 < y2) ? y1 : y2;

		double halfH = yTop + (yBottom - yTop) / 2;

		pl1.setStartX(pt1.getX());
		pl1.setStartY(halfH);
		pl1.setEndX(pt2.getX());
		pl1.setEndY(halfH);

		/*
		 * price arrow: -along the left side -height to match the start & stop
		 * anchor y coordinates
		 */

		double x1 = pt1.getX();
		double x2 = pt2.getX();

		double xBottom = (x1 > x2) ? x1 : x2;
		double xTop = (x1 < x2) ? x1 : x2;

		// The price arrow sits at the midpoint of the two x values: x1 20 and x2 10 give halfW 15,
		// and it runs from the start point's y to the stop point's y.
		double halfW = xTop + (xBottom - xTop) / 2;

		pl2.setStartX(halfW);
		pl2.setStartY(pt1.getY());
		pl2.setEndX(halfW);
		pl2.setEndY(pt2.getY());

		updateInfoText2();

		updateInfoText();

		updateBackgroundArea();
	}

	private void updateInfoText2() {
		// The borrowed builder goes back to the pool on both exits, including the early return
		// when no chart is attached.
		StringBuilder sb = StringBuilderPool.borrow();

		SensitivePoint pt1 = getPoint("Start Point");
		SensitivePoint pt2 = getPoint("Stop Point");

		int barStart = (int) toRatioX(pt1.getX(), pt1.getXRatio());
		int barStop = (int) toRatioX(pt2.getX(), pt2.getXRatio());

		// barTop is the larger bar index and barBottom the smaller, so the bar count below is
		// never negative.
		int barTop = (barStart > barStop) ? barStart : barStop;
		int barBottom = (barStart < barStop) ? barStart : barStop;

		CoordinatesOffset co = getScale().getCoordinatesOffset();
		AbstractChart ch = (co != null) ? co.getChart() : null;

		if (ch == null) {
			StringBuilderPool.recycle(sb);
			return;
		}

		// Upper limit for bar lookups is the last loaded bar index plus the pending points count
		// minus one; e.g. 500 bars and 11 pending points give 499 + 10 = 509.
		int trueStop = ch.getStartTime().size() - 1;
		int futureBarsCnt = ch.getStartTime().getStyle().getPendingPoints().size() - 1;

				
		// Stop value minus start value, each resolved through toRatioY, so the distance is
		// negative when the stop value is smaller; the scaled price amount is rounded to a whole
		// number.
		double dist = toRatioY(pt2.getY(), pt2.getYRatio())
				- toRatioY(pt1.getY(), pt1.getYRatio());
		sb.append(buildTooltipText(dist,
				(int) Math.round(scaleToPrice(dist))));

		sb.append("\n");
		// The bar count is taken before clamping, so bars beyond the loaded range still count.
		sb.append(Messages.getMessage("Charts", "id_bars"))
				.append(": ").append(String.valueOf(barTop - barBottom));

		// Clamped so getDataAt is only asked for indices up to the limit; e.g. barTop 520 becomes
		// 509.
		if (barTop > trueStop + futureBarsCnt)
			barTop = trueStop + futureBarsCnt;
		if (barBottom > trueStop + futureBarsCnt)
			barBottom = trueStop + futureBarsCnt;

		String rangeText = formatTimeRange(getDataAt(barTop),
				getDataAt(barBottom));
		// The time range and volume lines are only added when their builders return text.
		if (!Objects.isNull(rangeText)) {
			sb.append("\n");
			sb.append(rangeText);
		}

		// Show Volume is declared in visitProperties and its value must be a Boolean for this
		// cast.
		boolean showVolume = ((Boolean) getProperties().getProperty("Show Volume").getValue()).booleanValue();
		if (showVolume) {
			String volText = buildVolumeLabel(barBottom, barTop);
			if (!Objects.isNull(volText)) {
				sb.append("\n");
				sb.append(volText);
			}
		}

		String text = sb.toString();
		StringBuilderPool.recycle(sb);

		((TextBox) getPrimitive("Information Text")).setText(text);
	}



	/**
	 * Does not connect the given points.
	 */
	@Override
	protected void connectPoints(SensitivePoint start, SensitivePoint stop) {

	}



	/**
	 * Sets the line color according to the given color.
	 */
	@Override
	protected void applyColor(PropertyContainer factory, Color color) {
		// White lines for a dark color, an adjusted blue for a light one.
		Color gray = Color.white;

		if (!ColorUtil.isDark(color))
			gray = ColorUtil.chooseAdjustedColor(Color.blue);

		factory.getProperty("Line Color").setValue(gray);
	}

	/**
	 * Applies the primitive label font to the information text box.
	 * 
	 */
	private void applyLabelFont() {
		// Does nothing until a font has been derived from the font properties.
		if (labelFont == null)
			return;

		TextBox tb = (TextBox) getPrimitive("Information Text");
		tb.setFont(labelFont);
	}

	/**
	 * Sets the referencing point for subsequent drag operations.
	 * 
	 */
	@Override
	protected void beginPrimitiveDrag(ChartElement elem, int x, int y) {
		Coordinates coords = getScale();

		// The drag reference is a whole bar and a price rounded through roundToStep, matching what
		// dragPrimitive compares against.
		anchorValue = Math.round(coords.toScaledValue(getStickMode(), x));
		anchorPosition = coords.toPercent(getValueMode(), y);

		anchorPosition = roundToStep(anchorPosition);
	}

	/**
	 * Translates the whole primitive based on the displacement value.
	 * 
	 */
	@Override
	protected void dragPrimitive(ChartElement elem, int x, int y) {
		Coordinates coords = getScale();
		double v = Math.round(coords.toScaledValue(getStickMode(), x));
		double p = coords.toPercent(getValueMode(), y);

		p = roundToStep(p);

		// Deltas are measured from the previous event and the anchors move forward afterwards, so
		// repeated calls add up to the full cursor travel.
		double dv = v - anchorValue;
		double dp = p - anchorPosition;

		moveBy(dv, dp);

		adjustingBars = true;
		// startBarIndex adds the bar offset, so subtracting it again stores the plain Start Bar
		// plus the bar shift; e.g. Start Bar 30 and dv 4 store 34. The flag stops
		// onPropertyChanged from setting the point x from these values.
		setStartBar(startBarIndex() - getBarOffset() + (int) dv);
		setStopBar(stopBarIndex() - getBarOffset() + (int) dv);
		adjustingBars = false;

		anchorValue = v;
		anchorPosition = p;
	}

	/**
	 * Builds the properties visitor tree.
	 * 
	 */
	@Override
	protected void visitProperties(PropertyVisitor v) {
		super.visitProperties(v);

		PropertyFactory factInstance = PropertyFactory.getInstance();

		// Line Top's properties become the tool's own line settings, which lets onPropertyChanged
		// recognize a line property by looking its name up on Line Top.
		copyPropertiesFrom(v, getPrimitive("Line Top").getProperties());

		Property prop = factInstance.priceProperty("Start Price",
				getDecimalSeparator(), getPriceStep(), 0.0);
		prop.addChangeListener(getPropertyHandler());
		v.visit(prop);

		prop = factInstance.priceProperty("Stop Price", getDecimalSeparator(),
				getPriceStep(), 0.0);
		prop.addChangeListener(getPropertyHandler());
		v.visit(prop);

		prop = factInstance.boolProperty("Show Volume", true);
		prop.addChangeListener(getPropertyHandler());
		v.visit(prop);

		// Bar properties accept values from 0 up to Integer.MAX_VALUE.
		prop = factInstance.intProperty("Start Bar", 0, 0, Integer.MAX_VALUE);
		prop.addChangeListener(getPropertyHandler());
		v.visit(prop);

		prop = factInstance.intProperty("Stop Bar", 0, 0, Integer.MAX_VALUE);
		prop.addChangeListener(getPropertyHandler());
		v.visit(prop);

		prop = factInstance.boolProperty("Show Border", true);
		prop.addChangeListener(getPropertyHandler());
		v.visit(prop);
	}

	/**
	 * Called when a property has changed.
	 * 
	 */
	@Override
	protected void onPropertyChanged(Property prop) {
		PropertyContainer lineTop = getPrimitive("Line Top").getProperties();
		PropertyContainer lineBottom = getPrimitive("Line Bottom")
				.getProperties();

		PropertyContainer lineLeft = getPrimitive("Line Left")
				.getProperties();

		PropertyContainer lineRight = getPrimitive("Line Right")
				.getProperties();

		PropertyContainer priceArrow = getPrimitive("Price Arrow")
				.getProperties();

		PropertyContainer dateArrow = getPrimitive("Date Arrow")
				.getProperties();

		PropertyContainer fill = getPrimitive("Background Area").getProperties();

		PropertyContainer attr = getProperties();

		/*
		 * handle property changes for contained primitives
		 */
		String name = prop.getName();

		// Branch order matters: any name Line Top knows is handed to all four borders and both
		// arrows and never reaches the later branches.
		if (lineTop.getProperty(prop.getName()) != null) {
			lineTop.setProperty(prop.getName(), prop);
			lineBottom.setProperty(prop.getName(), prop);
			lineLeft.setProperty(prop.getName(), prop);
			lineRight.setProperty(prop.getName(), prop);
			priceArrow.setProperty(prop.getName(), prop);
			dateArrow.setProperty(prop.getName(), prop);
		} else if (name.equals("Font Size") || name.equals("Font Bold")) {
			/*
			 * handle font change
			 */

			int size = ((Integer) attr.getProperty("Font Size").getValue())
					.intValue();
			boolean bold = ((Boolean) attr.getProperty("Font Bold").getValue())
					.booleanValue();

			// Rebuilds the font only when the size or boldness actually differs, e.g. Font Size
			// going from 12 to 14 with bold unchanged.
			if (labelFont == null || labelFont.getSize() != size
					|| labelFont.isBold() != bold) {
				labelFont = FontFactory.deriveFontBySize(FontFactory
						.getDefaultFontByStyle(bold ? FontStyle.STYLE_BOLD : FontStyle.STYLE_PLAIN),
						size * 1.0F);
				applyLabelFont();
			}

		} else if (name.equals("Text Background Color"))
			applyTextColors();
		else if (fill.getProperty(prop.getName()) != null)
			fill.setProperty(prop.getName(), prop);
		else if (name.equals("Start Price")) {
			// Price edits set the point's y directly; the next layout pass redraws from it.
			SensitivePoint pt = getPoint("Start Point");
			pt.setY(((Double) prop.getValue()).doubleValue());
		} else if (name.equals("Stop Price")) {
			SensitivePoint pt = getPoint("Stop Point");
			pt.setY(((Double) prop.getValue()).doubleValue());
		} else if (name.equals("Start Bar") && !adjustingBars) {
			// Bar edits from outside move the point and request new bounds; writes the tool makes
			// itself with adjustingBars set fall through to the superclass instead.
			int bar = ((Integer) prop.getValue()).intValue();
			SensitivePoint pt = getPoint("Start Point");
			pt.setX(bar);

			invalidateBounds();
		} else if (name.equals("Stop Bar") && !adjustingBars) {
			int bar = ((Integer) prop.getValue()).intValue();
			SensitivePoint pt = getPoint("Stop Point");
			pt.setX(bar);

			invalidateBounds();
		} else if (name.equals("Show Volume")) {
			// Rebuilds both texts at once so the volume line appears or disappears immediately.
			updateInfoText2();
			updateInfoText();
		} else if (prop.getName().equals("Show Border")) {
			// Show Border hides or shows only the four border lines; both arrows stay visible.
			LineShape line1 = (LineShape) getPrimitive("Line Top");
			LineShape line2 = (LineShape) getPrimitive("Line Bottom");
			LineShape line3 = (LineShape) getPrimitive("Line Left");
			LineShape line4 = (LineShape) getPrimitive("Line Right");
			Boolean v = (Boolean) prop.getValue();
			line1.setVisible(v.booleanValue());
			line2.setVisible(v.booleanValue());
			line3.setVisible(v.booleanValue());
			line4.setVisible(v.booleanValue());
		} else
			super.onPropertyChanged(prop);
	}

	/**
	 * Returns an integer representing the start reference bar.
	 * 
	 * @return int
	 */
	protected int startBarIndex() {
		// The stored property value shifted by getBarOffset; setStartBar writes the unshifted
		// value.
		return ((Integer) getProperties().getProperty("Start Bar")
				.getValue()).intValue()
				+ getBarOffset();
	}

	/**
	 * Returns an integer representing the stop reference bar.
	 * 
	 * @return int
	 */
	protected int stopBarIndex() {
		return ((Integer) getProperties().getProperty("Stop Bar").getValue())
				.intValue()
				+ getBarOffset();
	}

	/**
	 * Sets the start reference bar index to the given value.
	 */
	protected void setStartBar(int b) {
		getProperties().getProperty("Start Bar").setValue(Integer.valueOf(b));
	}

	/**
	 * Sets the stop reference bar index to the given value.
	 */
	protected void setStopBar(int b) {
		getProperties().getProperty("Stop Bar").setValue(Integer.valueOf(b));
	}

	/**
	 * Stores the given value as the start price.
	 */
	protected void formatPrice(double price) {
		PropertyContainer attr = getProperties();

		Property p = attr.getProperty("Start Price");
		p.setValue(Double.valueOf(price));
	}

	/**
	 * Stores the given value as the stop price.
	 */
	protected void formatMonetaryValue(double value) {
		PropertyContainer attr = getProperties();

		Property p = attr.getProperty("Stop Price");
		p.setValue(Double.valueOf(value));
	}

	/**
	 * Returns <code>true</code> if using integer prices, <code>false</code>
	 * otherwise.
	 * 
	 * @return boolean
	 */
	@Override
	protected boolean isIntegerPrices() {
		// Prices are treated as integers exactly when the tool moves with the chart.
		return getPositioningSettings().isMoveWithChart();
	}

	@Override
	protected boolean isRoundingEnabled() {
		// Rounding is always enabled for this tool.
		return true;
	}

}
