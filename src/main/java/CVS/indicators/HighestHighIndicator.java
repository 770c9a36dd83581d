/*
 * Places arrow markers at bars whose high equals the HighestHigh value for the Length setting
 * (default 18), drawn in a dark red point colour.
 */
package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.ArrowMarkerItem;
import CVS.chart.SeriesAccessor;
import CVS.chart.IndicatorGroup;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.HighestHigh;
import CVS.properties.PropertyFactory;

import java.awt.Color;

public class HighestHighIndicator extends ArrowMarkerItem
{

	private HighestHigh highestHighCalc;
	private HighPrice currentHighCalc;
	
	public HighestHighIndicator()
	{
		setCategory(IndicatorGroup.MARKERS);
		setType("HH");
		setDescription("Highest High");
		setArrowType((byte) 0);
		PropertyFactory factory = PropertyFactory.getInstance();
		addProperty(factory.intProperty("Length", 18, 1, 10000));
		addNamePart("Length");
		// ** override default
		setProperty("Point Color", new Color(204, 0, 0));
	}

	@Override
	protected void initialize()
	{
		AbstractChart chart = getChart();
		if (chart == null)
			return;
		SeriesAccessor seriesToWatch = chart.getStartTime();
		highestHighCalc = new HighestHigh(seriesToWatch);
		currentHighCalc = new HighPrice();
	}

	/**
	 * The doubles are compared with ==, so a NaN on either side yields false and no marker. This
	 * also relies on initialize having created both calculators.
	 */
	@Override
	protected boolean isValid(Object key)
	{
		boolean ret = false;
		Integer length = (Integer) getProperty("Length").getValue();
		// ** valid only where the bar's high is the highest high over the length
		if (highestHighCalc.getHighest(key, length.intValue()) == currentHighCalc.value(key))
			ret = true;
		return ret;
	}
	
}
