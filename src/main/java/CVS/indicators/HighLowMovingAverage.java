/*
 * Draws two lines, HMA and LMA, taken from a HighAverage and a LowAverage calculator over the
 * chart's start-time series. Each line has its own length setting, default 10. The calculators are
 * built in initialize, which must run with a chart attached before values are computed.
 */
package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.SeriesAccessor;
import CVS.chart.IndicatorGroup;
import CVS.candle.pattern.HighAverage;
import CVS.candle.pattern.LowAverage;
import CVS.properties.PropertyFactory;

import java.awt.Color;

public class HighLowMovingAverage extends AbstractIndicator
{
	
	private HighAverage hmaCalc;
	private LowAverage lmaCalc;
	
	public HighLowMovingAverage()
	{
		setShowAll(true);
		setCategory(IndicatorGroup.AVERAGES);
		setType("HLMA");
		setDescription("High Low Moving Average");
		addComponent("HMA", "Lines");
		addComponent("LMA", "Lines");
		PropertyFactory factory = PropertyFactory.getInstance();
		addProperty(factory.intProperty("LMA Length", 10, 1, 10000));
		addProperty(factory.intProperty("HMA Length", 10, 1, 10000));
		// The name lists HMA Length before LMA Length, the reverse of the order in which the
		// properties are added.
		addNamePart("HMA Length");
		addNamePart("LMA Length");
		// Color Settings:
		setComponentProperty("HMA", "Line Color", Color.WHITE);
		setComponentProperty("HMA", "Line Width", (Integer) 1);
		setComponentProperty("HMA", "Line Style", "Continuous");
		setComponentProperty("LMA", "Line Color", Color.RED);
		setComponentProperty("LMA", "Line Width", (Integer) 1);
		setComponentProperty("LMA", "Line Style", "Continuous");
	}

	@Override
	protected void initialize()
	{
		AbstractChart chart = getChart();
		if (chart == null)
			return;
		SeriesAccessor seriesToWatch = chart.getStartTime();
		hmaCalc = new HighAverage(seriesToWatch);
		lmaCalc = new LowAverage(seriesToWatch);
	}

	/**
	 * Any name other than "HMA" takes the LMA branch. The length is read fresh on each call, so a
	 * changed setting applies to the next value.
	 */
	@Override
	protected double computeComponentValue(String componentName, Object key)
	{
		double value = Double.NaN;
		if (componentName.equals("HMA"))
		{
			Integer length = (Integer) getProperty("HMA Length").getValue();
			value = hmaCalc.getAverage(key, length.intValue());
		}
		else
		{
			Integer length = (Integer) getProperty("LMA Length").getValue();
			value = lmaCalc.getAverage(key, length.intValue());
		}
		return value;
	}
}
