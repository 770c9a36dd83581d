/*
 * Draws a channel of two lines, Highest High and Lowest Low, from HighestHigh and LowestLow
 * calculators over the chart's start-time series. The Sessions length defaults to 5 and goes up to
 * 10000. Values are cached per key and component name through getValue and putValue, and the
 * calculators come from initialize.
 */
package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.SeriesAccessor;
import CVS.chart.IndicatorGroup;
import CVS.candle.pattern.HighestHigh;
import CVS.candle.pattern.LowestLow;
import CVS.properties.PropertyFactory;
import CVS.util.ErrorReporter;

import java.awt.Color;

public class HighestHighLowestLowIndicator extends AbstractIndicator
{
	
	private HighestHigh highestHighCalc;
	private LowestLow lowestLowCalc;
	
	public HighestHighLowestLowIndicator()
	{
		setShowAll(true);
		setCategory(IndicatorGroup.CHANNELS);
		setType("HHLL");
		setDescription("Highest High/Lowest Low Indicator");
		addComponent("Highest High", "Lines");
		addComponent("Lowest Low", "Lines");
		PropertyFactory factory = PropertyFactory.getInstance();
		addProperty(factory.intProperty("Sessions", 5, 1, 10000));
		addNamePart("Sessions");
		// Color Settings:
		setComponentProperty("Highest High", "Line Color", Color.CYAN);
		setComponentProperty("Highest High", "Line Width", (Integer) 1);
		setComponentProperty("Highest High", "Line Style", "Continuous");
		setComponentProperty("Lowest Low", "Line Color", Color.RED);
		setComponentProperty("Lowest Low", "Line Width", (Integer) 1);
		setComponentProperty("Lowest Low", "Line Style", "Continuous");
	}

	@Override
	public void dispose()
	{
		if (isDisposed())
			return;
		super.dispose();
	}

	@Override
	protected void initialize()
	{
		AbstractChart chart = getChart();
		if (chart == null)
			return;
		SeriesAccessor seriesToWatch = chart.getStartTime();
		highestHighCalc = new HighestHigh(seriesToWatch);
		lowestLowCalc = new LowestLow(seriesToWatch);
	}

	@Override
	protected double computeComponentValue(String componentName, Object key)
	{
		double value = Double.NaN;
		try
		{
			Integer length = (Integer) getProperty("Sessions").getValue();
			// A cached value is reused. NaN, whether from a missing entry or a NaN result,
			// triggers a fresh computation.
			value = getValue(key, componentName);
			if (Double.isNaN(value))
			{
				if (componentName.equals("Highest High"))
				{
								value = highestHighCalc.getHighest(key, length.intValue());
				}
				else if (componentName.equals("Lowest Low"))
				{
					value = lowestLowCalc.getLowest(key, length.intValue());
				}
			}
			// Writes back even on a cache hit. Any name other than the two components stores NaN.
			putValue(key, componentName, value);
		} catch (Throwable t)
		{
			// Any exception is reported with the HHLL tag, and the value held so far is returned,
			// which is NaN if nothing was computed.
			ErrorReporter.report(t, getClass(), "HHLL - compute Values for the components");
		}
		return value;
	}
}
