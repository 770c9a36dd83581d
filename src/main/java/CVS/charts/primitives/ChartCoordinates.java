package CVS.charts.primitives;

import CVS.LifecycleObject;
import CVS.contract.Money;
import CVS.contract.PriceCodec;
import CVS.chart.PriceBar;
import CVS.chart.currency.CurrencyManager;
import CVS.chart.currency.ValueFormatter;
import CVS.q.c.timezone.ZoneConverter;
import CVS.quotes.PriceConverter;
import CVS.util.DoubleStrings;
import CVS.util.MathUtil;

import java.awt.Rectangle;

/**
 * Represents the actual conversion values used to translate (convert) the different coordinate systems
 * [Price/Date | Relative Value | Percentage]
 *
 */
public class ChartCoordinates extends LifecycleObject implements Coordinates {

	/**
	 * Start of the horizontal range, shifted by the coordinates offset.
	 */
	private double absoluteStart ; 

	/**
	 * End of the horizontal range, shifted by the coordinates offset.
	 */
	private double absoluteEnd ;

	/**
	 * The grid's minimum value on the scale: the value that appears at the very bottom.
	 */
	private double minValue ;

	/**
	 * The grid's maximum value on the scale: the value that appears at the very top.
	 */
	private double maxValue  ;

	/**
	 * The plot bounds in pixels and the horizontal mapping between bar values and pixels:
	 * one bar takes (startPadding + endPadding) pixels, shifted by offsetPixels.
	 */
	private int left, top, width, height, startPadding, endPadding, offsetPixels ;  
	
	/**
	 * Size of one value unit, used to round values when no unit character is set.
	 */
	private double unitSize ;

	/**
	 * Unit character used when formatting values.
	 */
	private char scaleUnit;

	/**
	 * The format of the values labels.
	 */
	private Money labelFormat;
	
	private ZoneConverter transformer;

	private ValueFormatter labelProvider;
	
	/**
	 * Offset between the stored bar indices and the chart's bar indices.
	 */
	private CoordinatesOffset offset;
	
	/**
	 * A new instance has no range, since all four range values are NaN, so hasRange() is false.
	 * Its paddings are zero, so the x conversions that divide by the bar width give infinite or
	 * NaN results until setPadding is called.
	 */
	public ChartCoordinates(CoordinatesOffset offset) {
		super();
		this.offset = offset;
		
		absoluteStart = Double.NaN;
		absoluteEnd = Double.NaN;
		minValue = Double.NaN;
		maxValue = Double.NaN;
		left = 0;
		top = 0;
		width = 0;
		height = 0;
		startPadding = 0;
		endPadding = 0;
		offsetPixels = 0;
		scaleUnit = ' ';
		// The unit size starts as the size PriceCodec gives for the blank unit character.
		unitSize = PriceCodec.getUnit(scaleUnit);
		labelFormat = new Money();
		
	}
	
	/**
	 * Releases used instances.
	 */
	@Override
	public void release() {
	
		// Releasing twice is harmless; the second call returns here.
		if (isReleased2()) {
			return;
		}
		offset = null;
		transformer = null;
		super.release();
	}

	/**
	 * Set the conversion offsets.
	 */
	public void setPadding( int startPadding, int endPadding, int offsetPixels ) {
		
			this.startPadding = startPadding ;
			this.endPadding = endPadding ; 
			this.offsetPixels = offsetPixels;
	}
	
	
	
	public int getEndPadding() {
		
		return endPadding;
	}
	
	public int getStartPadding() {
		
		return startPadding;
	}
	
	public int getOffsetPixels() {
		
		return offsetPixels;
	}
	
	/**
	 * 
	 * Set the range values, shifted by the coordinates offset.
	 * 
	 * @param min Index of the first bar in the chart.
	 * @param max Index of the last bar on the chart.
	 * 
	 */
	public void setAbsoluteRange(double min, double max) {

		// After release the offset is null and the call is ignored, so the previous range stays.
		// Example: min 0, max 99, offset 3 gives start 3 and end 102.
		if(offset != null){
			
			absoluteStart =  min + offset.getOffset();  
			absoluteEnd =  max + offset.getOffset();  
		}
	}
	

	/**
	 * 
	 * Set the min and max values of the grid's scale (Y-axis).
	 * 
	 * @param minValue
	 * @param maxValue
	 */
	public void setRange(double minValue, double maxValue) {
		
		this.minValue = minValue ;
		this.maxValue = maxValue ; 
	}
	
	public double getMinValue() {
		
		return minValue;
	}
	
	public double getMaxValue() {
		
		return maxValue;
	}

	/**
	 * Sets the values format (unit character, unit size and formatter).
	 * A NaN unit size is derived from the unit character.
	 */
	public void setUnit(char c, double d, Money m){

		scaleUnit = c;
		labelFormat = m;
		unitSize = d;
		
		// A NaN size means "derive it from the unit character"; any other value, zero included, is
		// kept as given.
		if(Double.isNaN(d)) {
			
			unitSize = PriceCodec.getUnit(c);
		}
	}
	
	@Override
	public char getUnit(){
		
		return scaleUnit;
	}

	@Override
	public double getUnitSize(){

		return unitSize;
	}

	@Override
	public Money getFormatter(){

		return labelFormat;
	}
	
	/**
	 * Define the bounds for the grid (plot area) - where the scale is mapped onto.
	 */
	public void setBounds(int x, int y, int width, int height) {
		
		left = x ;
		top = y ; 
		this.width = width ;
		this.height = height ;
	}


	public Rectangle getPlotBounds() {

		return new Rectangle( left, top, width, height ); 
	}
	
	/**
	 * Converts a pixel x coordinate to a bar value.
	 * 
	 * @param crd
	 *            "absolute" to add the range start, otherwise the value stays relative
	 * 
	 * @return the bar value for the pixel
	 */
	@Override
	public double toScaledValue(String crd, double val) {

		if (Double.isNaN(val)) {
			
			return Double.NaN;
		}
		
		double result;
		// Example: left 10, offsetPixels 4, paddings 3 and 3 (one bar is 6 pixels). Pixel 70 gives
		// (70 - 14) / 6 = 9.33 bars from the range start.
		val -= ( left + offsetPixels );

		val /= ( startPadding + endPadding );

		result = val;

		// A null crd throws a NullPointerException; any string other than "absolute" keeps the
		// value relative.
		if ( crd.equals("absolute") ) {// Absolute coordinates
			
			result += absoluteStart;
		}
		
		return result;
	}
	
	/**
	 * Converts a pixel y coordinate to a value of the scale, or to a percentage
	 * of the plot height.
	 * 
	 * @param crd
	 *            "absolute" for a scale value, otherwise a percentage
	 * 
	 * @return the converted value
	 */
	@Override
	public double toPercent(String crd, double val) {

		if (Double.isNaN(val)) {

			return Double.NaN;
		}
		
		double result = Double.NaN;

		// the top of the plot is maxValue, the bottom is minValue
		if (crd.equals("absolute")){

			// Pixel y grows downward, so the distance is measured from the bottom edge. Example:
			// top 0, height 200, range 10..30, pixel 50 gives 10 + 20 * 150 / 200 = 25. A zero
			// height gives an infinite or NaN result.
			result = minValue + ((maxValue - minValue) * (top + height - val)) / height;
		}
		else {
			
			result = (100.0 * (top + height - val)) / height;
		}
		
		return result;
	}
	

	/**
	 * For this bar value get the x coordinate in pixels.
	 * 
	 * @param crd
	 *            "absolute" if the value includes the range start
	 * 
	 * @return the x coordinate
	 */
	@Override
	public double toPixelX(String crd, double val) {
		
		if(Double.isNaN(val)) {
			
			return Double.NaN;
		}
		
		// Infinities and MAX_VALUE are markers for the right edge, the left edge and the middle.
		// They mirror the 1, 0 and 0.5 ratios of pixelToValue.
		if(val == Double.POSITIVE_INFINITY)
			return left + width;
		
		if(val == Double.NEGATIVE_INFINITY)
			return left;
		
		if(val == Double.MAX_VALUE)
			return left + (width >> 1);

		if (crd.equals("absolute")) {
			
			val = val - absoluteStart;
		}
		
		return (val * (startPadding + endPadding) ) + offsetPixels + left;
	}
	
	/**
	 * For this value get the y coordinate in pixels.
	 * 
	 * @param crd
	 *            the value type ("absolute" for a scale value, otherwise a percentage)
	 * 
	 * @return the y coordinate for the given value
	 */
	@Override
	public double toPixelY( final String crd, double val) {
	
		if(Double.isNaN(val)) {
			
			return Double.NaN;
		}
		
		// Here positive infinity maps to the bottom and negative infinity to the top, matching
		// ratioToPixel for ratios 1 and 0.
		if(val == Double.POSITIVE_INFINITY)
			return top + height;
		
		if(val == Double.NEGATIVE_INFINITY)
			return top;
		
		if(val == Double.MAX_VALUE)
			return top + (height >> 1);
		
		double price = Double.NaN;

		if (crd.equals("absolute")) {

			// Example: top 0, height 200, range 10..30, value 25 gives 200 * (1 - 0.75) = 50.
			price = top + height * (1.0 - (val - minValue) / (maxValue - minValue));
		}
		else {

			price = top + height * (1.0 - val / 100.0);
		}

		// Only y is rounded to a whole pixel; toPixelX returns fractions.
		return Math.round(price); 
	}
	
	
	
	@Override
	public double absoluteToRelative(double val) {

		if (Double.isNaN(val)) {

			return Double.NaN;
		}

		// Infinities pass through unchanged so the edge markers survive the conversion.
		if (Double.isInfinite(val)) {

			return val;
		}

		return val - absoluteStart;
	}

	@Override
	public double valueToPercent(double valueToConvert) {

		if (Double.isNaN(valueToConvert) == true) {
			
			return Double.NaN;
		}

		if (Double.isInfinite(valueToConvert) == true) {
			
			return valueToConvert;
		}

		// Equal min and max values give an infinite or NaN percentage.
		double result = 100.0 * (valueToConvert - minValue) / (maxValue - minValue);
		return result;
	}
	
	@Override
	public double relativeToAbsolute(double val) {
		
		if (Double.isNaN(val)) {
			
			return Double.NaN;
		}

		if (Double.isInfinite(val)) {
			
			return val;
		}
		
		return val + absoluteStart;
	}
	
	@Override
	public double percentToValue(double val) {
		
		if (Double.isNaN(val)) {
			
			return Double.NaN;
		}

		if (Double.isInfinite(val)) {
			
			return val;
		}
		
		return minValue + ( ( maxValue - minValue ) * val / 100.0 );
	}
	
	/**
	 * Formats values with the current scale unit.
	 */
	@Override
	public String format(final double val) {
	
		return formatWithScaleUnit(val);
	}

	/**
 	 * The bounds of the chart in pixels
 	 */
	@Override
    public Rectangle getBounds() {

    	return getPlotBounds();
    }

	
	/**
	 * Return the bar in the specified index.
	 * Shortcut to the CoordinatesOffset method.
	 */
	@Override
	public PriceBar getBar(int index) {
	
		// After release the offset is null, so this throws a NullPointerException.
		return offset.getBarAt(index);
	}

	@Override
	public CoordinatesOffset getCoordinatesOffset() {
		
		return this.offset;
	}
	
	
	@Override
	public double valueToRatio(double value) {
		
		if (Double.isNaN(value)) {
			
			return Double.NaN;
		}
		
		if (Double.compare(value, Double.NEGATIVE_INFINITY) == 0) {
			
			return 0;
		}
		
		if (Double.compare(value, Double.POSITIVE_INFINITY) == 0) {

			return 1.0;
		}
		
		if (Double.compare(value, Double.MAX_VALUE) == 0) {
			
			return 0.5;
		}
		
		// The ratio is inverted so that 0 is the top of the plot (maxValue) and 1 is the bottom
		// (minValue).
		double result = (value - minValue) / (maxValue - minValue);
		
		return 1.0 - result;
	}
	
	
	@Override
	public double ratioToValue(double ratio) {
		
		// NaN and the markers are not special-cased here. Ratio 0 gives maxValue and ratio 1 gives
		// minValue.
		double pixels = top + ratio * height;
		
		double value = minValue + ( maxValue - minValue ) * ( (top + height) - pixels) / height;
		
		return value;
	}

	@Override
	public double ratioToPixel(double ratio) {
		if (Double.isNaN(ratio)) {

			return Double.NaN;
		}
		// Exact 0, 1 and 0.5 short-circuit. For 0.5 the integer halving rounds odd heights down:
		// height 201 gives top + 100, not top + 100.5.
		if (Double.compare(ratio, 0.0) == 0) {

			return top;
		}
		if (Double.compare(ratio, 1.0) == 0) {

			return top + height;
		}
		if (Double.compare(ratio, 0.5) == 0) {

			return top + (height >> 1);
		}

		return top + ratio * height;
	}
	
	
	@Override
	public double valueToWidthRatio(double val) {
	
		if (Double.isNaN(val)) {
			
			// invalid input
			return Double.NaN;
		}
		
		if (Double.compare(val, Double.NEGATIVE_INFINITY) == 0) {
			
			return 0;
		}
		
		if (Double.compare(val, Double.POSITIVE_INFINITY) == 0) {

			return 1.0;
		}
		
		if (Double.compare(val, Double.MAX_VALUE) == 0) {
			
			return 0.5;
		}
		
		// 1. first step: value to pixel
		double result = (val - absoluteStart);
		// The pixel includes left, so the ratio is taken against x = 0 rather than the plot's left
		// edge. pixelToValue applies the same steps in reverse.
		result *= (startPadding + endPadding);
		result += offsetPixels;
		result += left;
		
		// 2. second step: pixel to a ratio of the width
		double ratio = result / width;
		
		return ratio;
		
	}
	
	/**
	 * 
	 * <p>
	 * Translates a ratio of the width into a bar value.
	 * <p>
	 *  
	 */
	@Override
	public double pixelToValue(double val) {

		if(Double.isNaN(val)) {
			
			return Double.NaN;
		}
		
		// Only exact 0, 1 and 0.5 become the edge markers. A computed ratio that happens to equal
		// 0.5 therefore returns MAX_VALUE, not a bar value.
		if(Double.compare(val, 0) == 0 ) {
			
			return Double.NEGATIVE_INFINITY;
		}
		
		if(Double.compare(val, 1.0) == 0 ) {
			
			return Double.POSITIVE_INFINITY;
		}
		if(Double.compare(val, 0.5) == 0 ) {
			
			return Double.MAX_VALUE;
		}
		
		double result;
		result = val * width; // the more to the right, the more pixels
		result -= ( left + offsetPixels );
		result /= ( startPadding + endPadding ); // the width of one bar
		result += absoluteStart;
		
		return result;
		
	}
	
	@Override
	public double ratioToPixels(double ratio) {

		if (Double.isNaN(ratio)) {
			
			return Double.NaN;
		}

		// This returns a length in pixels; neither left nor top is added.
		if (Double.compare(ratio, 1.0) == 0) {

			return width;
		}
		
		if (Double.compare(ratio, 0.0) == 0) {

			return 0.0;
		}
		
		if (Double.compare(ratio, 0.5) == 0) {

			return width >> 1;
		}
		
		return width * ratio;

	}
	
	
	/**
	 * For the value given, get its ratio of the horizontal range.
	 * 
	 * @param svalue
	 *            the scaled value
	 * 
	 * @return the ratio
	 */
	@Override
	public double toRatio(final double svalue) {

		// svalue is a span of bars. An unset range gives NaN, and equal start and end give an
		// infinite or NaN result.
		return svalue / ( absoluteEnd - absoluteStart );
	}
	
	/**
	 * @return Whether any of the range values is set.
	 */
	@Override
	public boolean hasRange() {

		// The range counts as set when any single one of the four values is set.
		return !Double.isNaN(minValue) || !Double.isNaN(maxValue) || !Double.isNaN(absoluteStart) || !Double.isNaN(absoluteEnd);
	}
	
	@Override
	public long convertTime(long time) {
		
		// With no converter set, the time is returned unchanged.
		return transformer != null ? transformer.convertTime(time) : time;
	}
	
	@Override
	public String formatWithScaleUnit(double val) {
		
		return formatWithUnit(val, scaleUnit);
	}
		
	@Override
	public String formatWithUnit(double val, char unit) {
		
		// Priority: the label provider, then a non-blank unit through PriceConverter, then plain
		// decimals.
		String result = "" ;
		
		if( hasLabelProvider() ) {
			
   			result = labelProvider.format(val, unit);
   		}
		else if (unit != ' ') {

			// In decimal mode the unit character may be replaced by the one PriceConverter returns
			// for it and the unit size.
			if ((PriceConverter.isDecimal())){
				
				char t = PriceConverter.getDecimalPfi(unit, unitSize);
				if(t != unit) {
				
					unit = t;
				}
			} 
		 
			result = PriceConverter.formatValue(val, unit);
			}
		else {

			// The value is cut toward zero to a multiple of unitSize. Example: size 0.25, 1.3
			// gives about 1.25, and -1.3 gives about -1.25.
			val -= val % unitSize;
			result = DoubleStrings.formatDecimal(val, MathUtil.decimalPlaces(val));
		}

		
		return result;
	}
	
	/**
	 * Whether a usable label provider is set.
	 */
	@Override
	public boolean hasLabelProvider() {
		
		return CurrencyManager.isAvailable(labelProvider);
	}
	
	/**
	 * Sets the converter applied by convertTime().
	 */
	public void setTransformer(ZoneConverter transformer) {
		
		this.transformer = transformer;
	}

	
	public void setLabelProvider(ValueFormatter labelProvider) {
		
		this.labelProvider = labelProvider;
	}

}
