package CVS.forwardcurve;

import CVS.LifecycleObject;

/**
 *	Provides transformation functions for charts axes,
 *	converting time/value to pixel and vice-versa.
 */
class AxisMapping extends LifecycleObject implements ValueMapper
{
	/**
	 *	Time axis starting pixel.
	 */
	private int timeStartPixel;

	/**
	 *	Pricing axis starting pixel.
	 */
	private int valueStartPixel;

	/**
	 *	Pixel width of the time axis.
	 */
	private int timeWidth;

	/**
	 *	Pixel height of the pricing axis.
	 */
	private int valueHeight;

	/**
	 *	Provides the time and value bounds of the view.
	 */
	private ViewRange range;

	/**
	 *	Creates a new set of reference parameters for a particular view.
	 */
	public AxisMapping(ViewRange newRange)
	{
		// All bounds start at 0. Until setBounds is called, every conversion returns its "no
		// position" value.
		range = newRange;
		valueHeight = 0;
		timeWidth = 0;
		valueStartPixel = 0;
		timeStartPixel = 0;
	}

	/* (non-Javadoc)
	 * @see CVS.LifecycleObject#release()
	 */
	@Override
	public void release()
	{
		if (isReleased())
		{
			return;
		}

		range = null;
		super.release();
	}

	/**
	 *	Modifies dimension bounds for both axes.
	 *
	 *	@param timeStart	Pixel starting position for time axis.
	 *	@param valueStart	Pixel starting position for value axis.
	 *	@param width		Pixel width of the time axis.
	 *	@param height		Pixel height of the value axis.
	 */
	public void setBounds(int timeStart, int valueStart, int width, int height)
	{
		timeStartPixel = timeStart;
		valueStartPixel = valueStart;
		timeWidth = width;
		valueHeight = height;
	}

	/* (non-Javadoc)
	 * @see ValueMapper#pixelToTime(int)
	 */
	@Override
	public long pixelToTime(int pixel)
	{
		// The "no position" values map to each other: Integer.MAX_VALUE as a pixel, Long.MAX_VALUE
		// as a time, NaN as a value.
		if (pixel == Integer.MAX_VALUE)
		{
			return Long.MAX_VALUE;
		}

		long timeStart = range.getMinTime();

		long timeEnd = range.getMaxTime();


		// An empty time range or a zero-width axis has no scale, so the result is "no position".
		if(timeStart == timeEnd)
		{
			return Long.MAX_VALUE;
		}

		int pixelStart = timeStartPixel;
		int pixelEnd = timeStartPixel + timeWidth;

		if (pixelStart == pixelEnd)
		{
			return Long.MAX_VALUE;
		}

		// Linear mapping. With times 0..1000 and pixels 100..300, pixel 200 gives 0 + 1000*100/200
		// = 500.
		return timeStart +
				((timeEnd - timeStart)*(pixel-pixelStart))/(pixelEnd-pixelStart);
	}

	/* (non-Javadoc)
	 * @see ValueMapper#timeToPixel(long)
	 */
	@Override
	public int timeToPixel(long time)
	{
		if (time == Long.MAX_VALUE)
		{
			return Integer.MAX_VALUE;
		}

		long timeStart = range.getMinTime();
		long timeEnd = range.getMaxTime();

		if (timeStart == timeEnd)
		{
			return Integer.MAX_VALUE;
		}

		int pixelStart = timeStartPixel;
		int pixelEnd = timeStartPixel + timeWidth;

		if (pixelStart == pixelEnd)
		{
			return Integer.MAX_VALUE;
		}

		// The product is computed in long and then cast. Integer division truncates toward zero.
		return pixelStart +
				(int)((pixelEnd - pixelStart) * (time-timeStart) / (timeEnd - timeStart));
	}

	/* (non-Javadoc)
	 * @see ValueMapper#pixelToValue(int)
	 */
	@Override
	public double pixelToValue(int pixel)
	{
		if (pixel == Integer.MAX_VALUE)
		{
			return Double.NaN;
		}

		double valueMin = range.getMinValue();
		double valueMax = range.getMaxValue();

		if (Double.compare(valueMin,valueMax) == 0)
		{
			return Double.NaN;
		}

		int pixelStart = valueStartPixel;
		int pixelEnd = valueStartPixel + valueHeight;

		if (pixelStart == pixelEnd)
		{
			return Double.NaN;
		}

		// The value axis is inverted: pixelEnd maps to valueMin. With pixels 0..100 and values
		// 10..20, pixel 25 gives 10 + 75*10/100 = 17.5.
		return valueMin +
				(pixelEnd - pixel)*(valueMax - valueMin)/(pixelEnd - pixelStart);
	}

	/* (non-Javadoc)
	 * @see ValueMapper#valueToPixel(double)
	 */
	@Override
	public int valueToPixel(double value)
	{
		// Double.compare treats NaN as equal to itself, so this check catches NaN.
		if (Double.compare(value, Double.NaN) == 0)
		{
			return Integer.MAX_VALUE;
		}

		double valueMin = range.getMinValue();
		double valueMax = range.getMaxValue();

		if (Double.compare(valueMin,valueMax) == 0)
		{
			return Integer.MAX_VALUE;
		}

		int pixelStart = valueStartPixel;
		int pixelEnd = valueStartPixel + valueHeight;

		if (pixelStart == pixelEnd)
		{
			return Integer.MAX_VALUE;
		}

		// This is the rounded inverse of pixelToValue. With pixels 0..100 and values 10..20, value
		// 15 gives 100 - 50 = 50.
		return pixelEnd -
				(int)Math.round((pixelEnd - pixelStart)*(value-valueMin)/(valueMax-valueMin));
	}
}
