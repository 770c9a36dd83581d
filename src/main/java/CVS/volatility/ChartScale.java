/*
 * Maps strikes to horizontal pixels and volatilities to vertical pixels for the owning chart, with
 * zoom and pan on the strike axis only. setValueBounds fixes the full strike range, zoomLevel
 * shrinks the visible width in 1% steps, and panCenter holds the visible range's left edge. Every
 * change goes through clampAndRecompute, which also asks the owner to recompute the vertical range
 * from the strikes now in view. All bounds start as NaN, and the mapping methods return 0, NaN or
 * the range minimum until they are set.
 */
package CVS.volatility;

import java.util.Objects;

class ChartScale {

	final VolatilityChartPanel owner;

	public ChartScale(VolatilityChartPanel owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
		panCenter = Double.NaN;
		visibleMax = Double.NaN;
		visibleMin = Double.NaN;
		maxValue = Double.NaN;
		minValue = Double.NaN;
		dataMax = Double.NaN;
		dataMin = Double.NaN;
	}

	private int pixelLeft;
	private int pixelTop;
	private int pixelWidth;
	private int pixelHeight;

	private double minValue;
	private double maxValue;

	private double dataMin;
	private double dataMax;

	/**
	 * Runs from 0, where the whole range is visible, to 99, where 1% of it is.
	 */
	private int zoomLevel;
	private double visibleMin;
	private double visibleMax;

	private double panCenter;

	public void setPixelBounds(int left, int top, int width, int height)
	{
		pixelLeft = left;
		pixelTop = top;
		pixelWidth = width;
		pixelHeight = height;
	}

	public void setValueBounds(double min, double max)
	{
		minValue = min;
		maxValue = max;
		clampAndRecompute();
	}

	public void setDataRange(double min, double max)
	{
		dataMin = min;
		dataMax = max;
	}

	public void zoom(int direction)
	{
		double oldWidth = getVisibleMax() - getVisibleMin();
		double newWidth;
		double oldCenter = panCenter;

		zoomLevel += direction;
		if (zoomLevel < 0)
			zoomLevel = 0;
		else if (zoomLevel > 99)
			zoomLevel = 99;

		// Example: strikes 100..200 and a zoom from 0 to 1 with the left edge at 100 give an old
		// width of 100 and a new width of 99, so the left edge moves to 100.5 and the view becomes
		// 100.5..199.5.
		clampAndRecompute();
		newWidth = getVisibleMax() - getVisibleMin();

		// Shift the start so the zoom stays centred on the visible range
		panCenter = oldCenter + (oldWidth - newWidth)/2.0;
		clampAndRecompute();
	}

	public void panByPixels(double oldCenter, int offsetPixels)
	{
		// Starts from the given oldCenter, not the current edge, and shifts by the same fraction
		// of the visible width as offsetPixels is of pixelWidth: a width of 90 over 450 pixels
		// with an offset of 50 moves the edge by 10.
		panCenter = oldCenter + (getVisibleMax() - getVisibleMin()) * offsetPixels / pixelWidth;
		clampAndRecompute();
	}

	public double getDataMin() {
		return dataMin;
	}

	public double getDataMax() {
		return dataMax;
	}

	public double getVisibleMin() {
		return visibleMin;
	}

	public double getVisibleMax() {
		return visibleMax;
	}

	public double getPanCenter() {
		return panCenter;
	}

	private void clampAndRecompute()
	{
		double visibleWidth = (maxValue - minValue) * (100-zoomLevel)/100.0;
		// Double.compare ranks NaN above every number, so an unset left edge is first set to
		// maxValue - visibleWidth; the upper clamp runs before the lower one, so the minimum wins
		// if both apply.
		if (Double.compare(panCenter, maxValue - visibleWidth) > 0)
			panCenter = maxValue - visibleWidth;
		if (Double.compare(panCenter, minValue) < 0)
			panCenter = minValue;
		visibleMin = panCenter;
		visibleMax = visibleMin + visibleWidth;

		owner.updateScaleRange();
	}

	public int getPixelLeft() {
		return pixelLeft;
	}

	public int getPixelTop() {
		return pixelTop;
	}

	public int getPixelWidth() {
		return pixelWidth;
	}

	public int getPixelHeight() {
		return pixelHeight;
	}

	public int valueToPixelX(double value)
	{
		double min = getVisibleMin();
		double max = getVisibleMax();
		if (Double.isNaN(min) || Double.isNaN(max) || Double.compare(min, max) == 0)
			return 0;
		return pixelLeft + (int) Math.round(pixelWidth * (value - min)/(max - min));
	}

	public double pixelToValue(int x)
	{
		double min = getVisibleMin();
		double max = getVisibleMax();
		if (Double.isNaN(min) || Double.isNaN(max))
			return Double.NaN;
		if (Double.compare(min,max) == 0 || pixelWidth == 0)
			return min;
		if (x <= pixelLeft)
			return min;
		if (x >= pixelLeft+pixelWidth)
			return max;
		return min + (max-min)*(x-pixelLeft)/pixelWidth;
	}

	public int valueToPixelY(double value)
	{
		if (Double.isNaN(dataMin) || Double.isNaN(dataMax) || Double.compare(dataMin, dataMax)==0)
			return 0;
		// Screen y grows downward, so dataMax maps to pixelTop and dataMin to pixelTop +
		// pixelHeight.
		return pixelTop + pixelHeight - (int) Math.round(pixelHeight * (value - dataMin)/(dataMax - dataMin));
	}

	public double pixelToDataY(int y)
	{
		if (Double.isNaN(dataMin) || Double.isNaN(dataMax))
			return Double.NaN;
		if (Double.compare(dataMin, dataMax) == 0 || pixelHeight == 0)
			return dataMin;
		if (y <= pixelTop)
			return dataMax;
		if (y >= pixelTop+pixelHeight)
			return dataMin;
		return dataMax - (dataMax-dataMin)*(y-pixelTop)/pixelHeight;
	}

}
