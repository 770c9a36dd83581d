/*
 * Draws two lines, High PS and Low PS, from a HighestValue and a LowestValue calculator over the
 * chart's start-time series. The Sessions count runs from 1 to 20, default 3. Values are cached
 * per key and component name through getValue and putValue.
 */
package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.SeriesAccessor;
import CVS.chart.IndicatorGroup;
import CVS.candle.pattern.HighestValue;
import CVS.candle.pattern.LowestValue;
import CVS.properties.PropertyFactory;
import CVS.util.ErrorReporter;

import java.awt.Color;

public class HighLowPreviousSettlement extends AbstractIndicator
{
	
	private HighestValue highPsCalc;
	private LowestValue lowPsCalc;
	
	public HighLowPreviousSettlement()
	{
		setShowAll(true);
		setCategory(IndicatorGroup.CHANNELS);
		setType("HLPS");
		setDescription("High/Low Previous Settlement");
		addComponent("High PS", "Lines");
		addComponent("Low PS", "Lines");
		PropertyFactory factory = PropertyFactory.getInstance();
		addProperty(factory.intProperty("Sessions", 3, 1, 20));
		addNamePart("Sessions");
		// Color Settings:
		setComponentProperty("High PS", "Line Color", new Color(0, 50, 154));
		setComponentProperty("High PS", "Line Width", (Integer) 1);
		setComponentProperty("High PS", "Line Style", "Continuous");
		setComponentProperty("Low PS", "Line Color", Color.RED);
		setComponentProperty("Low PS", "Line Width", (Integer) 1);
		setComponentProperty("Low PS", "Line Style", "Continuous");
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
		highPsCalc = new HighestValue(seriesToWatch);
		lowPsCalc = new LowestValue(seriesToWatch);
	}

	@Override
	protected double computeComponentValue(String componentName, Object key)
	{
		double value = Double.NaN;
		try
		{
			Integer length = (Integer) getProperty("Sessions").getValue();
			value = getValue(key, componentName);
			// NaN means not yet cached. A result that is itself NaN is stored as NaN, so it is
			// computed again on the next call.
			if (Double.isNaN(value))
			{
				if (componentName.equals("High PS"))
				{
								value = highPsCalc.highestValue(key, length.intValue());
				}
				else if (componentName.equals("Low PS"))
				{
					value = lowPsCalc.lowestValue(key, length.intValue());
				}
			}
			// Runs on cache hits too, writing back the same value. An unknown component name
			// stores NaN.
			putValue(key, componentName, value);
		} catch (Throwable t)
		{
			// Any failure is reported, and the method returns whatever value was held, which is
			// NaN if the lookup or computation threw first.
			ErrorReporter.report(t, getClass(), "HLPS - compute Values for the components");
		}
		return value;
	}
}
