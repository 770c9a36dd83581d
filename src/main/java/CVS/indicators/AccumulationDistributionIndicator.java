/*
 * Draws one line, "AD", whose value at each bar key comes from a WeightedAverageIndicator over the
 * chart's start-time series, using the user's Period and Divisor settings. initialize must run
 * with a chart attached before any value is asked for.
 */
package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.SeriesAccessor;
import CVS.chart.IndicatorGroup;
import CVS.candle.pattern.WeightedAverageIndicator;
import CVS.properties.PropertyFactory;

import java.awt.Color;

public class AccumulationDistributionIndicator extends AbstractIndicator
{

	private WeightedAverageIndicator adCalc;

	public AccumulationDistributionIndicator()
	{
		setShowAll(false);
		setCategory(IndicatorGroup.VOLUME);
		setType("AD");
		setDescription("Accumulation/Distribution");
		addComponent("AD", "Lines");
		PropertyFactory factory = PropertyFactory.getInstance();
		addProperty(factory.intProperty("Period", 5, 1, 10000));
		addProperty(factory.intProperty("Divisor", 1, 1, 200000));
		addNamePart("Period");
		addNamePart("Divisor");
		// Color Settings:
		setComponentProperty("AD", "Line Color", Color.GREEN);
		setComponentProperty("AD", "Line Width", (Integer) 1);
		setComponentProperty("AD", "Line Style", "Continuous");
	}

	/**
	 * Both settings are read on every call, so an edited Period or Divisor takes effect on the
	 * next computed value. Any component name other than "AD" yields NaN.
	 */
	@Override
	protected double computeComponentValue(String componentName, Object key)
	{
		if (componentName.equals("AD"))
		{
			return adCalc.weightedAverage(key,((Integer) getProperty("Period").getValue()).intValue(),
					((Integer) getProperty("Divisor").getValue()).intValue());
		} else
		{
			return Double.NaN;
		}
	}

	@Override
	protected void initialize()
	{
		AbstractChart chart = getChart();
		if (chart == null)
			return;
		SeriesAccessor seriesToWatch = chart.getStartTime();
		adCalc = new WeightedAverageIndicator(seriesToWatch);
	}
}
