/*
 * Computes normalized ATR, which is an EMA of the true range over Length bars, divided by the
 * close and scaled to percent. recalculate builds the true-range reader, the close reader and the
 * EmaIndicator over the chart's start time. The EMA is given trueRangeSource, an adapter
 * constructed with this indicator, and trueRange memoizes each bar's value under VS1.
 */
package CVS.indicators;

import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.TrueRangeIndicator;
import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.indicators2.EmaIndicator;
import CVS.properties.PropertyFactory;

import java.awt.Color;

public class NormalizedAverageTrueRangeIndicator extends AbstractIndicator
{
	private TrueRangeIndicator trueRange;
	private ClosePrice closePrice;
	private EmaIndicator averageTrueRange;
	private TrueRangeSource trueRangeSource = new TrueRangeSource(this);

	public NormalizedAverageTrueRangeIndicator()
	{
		setShowAll(false);
		setCategory(IndicatorGroup.AVERAGES);
		setType("NATR");
		setDescription("Normalized Average True Range");
		addComponent("NATR", "Lines");
		PropertyFactory f = PropertyFactory.getInstance();
		addPropertyListener(f.intProperty("Length", 10, 1, 10000));
		addNamePart("Length");
		setComponentProperty("NATR", "Line Color", Color.CYAN);
		setComponentProperty("NATR", "Line Width", Integer.valueOf(1));
		setComponentProperty("NATR", "Line Style", "Continuous");
	}

	@Override
	protected void recalculate()
	{
		AbstractChart dataSet = getDataSet();
		if (dataSet == null) return;
		SeriesAccessor start = dataSet.getStartTime();
		trueRange = new TrueRangeIndicator(start);
		closePrice = new ClosePrice();
		averageTrueRange = new EmaIndicator(trueRange, start);
	}

	@Override
	protected double computeComponentValue(String componentName, Object time)
	{
		double v = Double.NaN;
		Integer length = (Integer) getProperty("Length").getValue();
		// Example: an average true range of 2.5 and a close of 125 give 2.0. A zero close gives an
		// infinite or NaN result.
		double trAvg = averageTrueRange.compute(time, trueRangeSource, length);
		double price = closePrice.value(time);
		return trAvg / price * 100;
	}

	final double trueRange(Object time)
	{
		// A NaN true range is stored as well, but it still counts as a miss and is recomputed on
		// the next call.
		double v = getValue(time, "VS1");
		if (Double.isNaN(v))
		{
			v = trueRange.value(time);
			putValue(time, "VS1", v);
		}
		return v;
	}
}
