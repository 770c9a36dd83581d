package CVS.charts.primitives;

import CVS.contract.Money;
import CVS.chart.PriceBar;

import java.awt.Rectangle;

/**
 * In ChartCoordinates, the type "absolute" selects scale or bar values; any other string selects
 * percentages or relative bar values.
 */
public interface Coordinates {

	/**
	 * Pixel x coordinate to bar value.
	 */
	public double toScaledValue(String type, double pixel);
	
	/**
	 * Pixel y coordinate to a scale value or a percentage.
	 */
	public double toPercent( String type, double price );
	

	/**
	 * Bar value to pixel x coordinate.
	 */
	public double toPixelX( String type, double value );
	
	
	/**
	 * Return pixel value according to the current mapping
	 */
	public double toPixelY( String type, double price );
	
	/**
	 * Absolute bar value to a value relative to the range start.
	 */
	public double absoluteToRelative( double absoluteValue );
	
	/**
	 * Show price percentage value according to the current mapping 
	 */
	public double valueToPercent( double value );
	
	
	/**
	 * Relative bar value to an absolute one.
	 */
	public double relativeToAbsolute( double value );
	
	
	/**
	 * Show actual price for an arbitrary price percentage value
	 */
	public double percentToValue( double percent );
	
	/**
	 * Format the value according to the selected value unit.
	 */
	public String format( double value );
	
	public char getUnit();
	
	public double getUnitSize();
	
	public Money getFormatter();

	public Rectangle getBounds();
	
	/**
	 * 
	 * Return the bar with the specified index
	 */
	public PriceBar getBar(int index);
	
	public CoordinatesOffset getCoordinatesOffset();
	
	/**
	 * In ChartCoordinates, the value is a span of bars divided by the width of the bar range.
	 */
	public double toRatio( double value );
	
	/**
	 * 
	 * @see CVS.modules.charts.primitives.ChartCoordinates
	 * 
	 * */
	
	public double valueToWidthRatio(double value);
	
	/**
	 * In ChartCoordinates, this takes a ratio of the width, not pixels; 0, 1 and 0.5 return the
	 * edge markers.
	 */
	public double pixelToValue(double pixels);
	
	
	public double ratioToPixels(double ratio);
	
    /**
     * Infinities and MAX_VALUE act as top, bottom and middle markers in ChartCoordinates.
     */
    public double valueToRatio(double val);
    
    public double ratioToValue(double ratio);
    
    public double ratioToPixel(double ratio);
    
	public boolean hasRange();
	
	public long convertTime(long input);
	
	public boolean hasLabelProvider();
	
	public String formatWithScaleUnit(double val);
	
	public String formatWithUnit(double val, char unit);
	
}
