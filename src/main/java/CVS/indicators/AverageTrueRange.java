package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.indicators2.EmaIndicator;
import CVS.candle.pattern.TrueRangeIndicator;
import CVS.properties.PropertyFactory;

import java.awt.Color;

/**
 *	The average true range indicator, smoothed with the Wilder average.
 */
public class AverageTrueRange extends AbstractIndicator
{
	private TrueRangeIndicator	trueRangeSeries;
	private EmaIndicator	wilderSmoothing;
	private TrueRangeSource2	trueRangeSource = new TrueRangeSource2(this);
	
	public AverageTrueRange()
	{
		this.setShowAll(false);
		this.setCategory(IndicatorGroup.AVERAGES);
		this.setType("ATR");
		this.setDescription("Average True Range");
		this.addComponent("ATR", "Lines");
		this.addPropertyListener
				(PropertyFactory.getInstance().intProperty("Length", 10, 1, 10000));
		this.addNamePart("Length");
		this.setComponentProperty("ATR", "Line Color", Color.GREEN);
		this.setComponentProperty("ATR", "Line Width", 1);
		this.setComponentProperty("ATR", "Line Style", "Continuous");		
	}
		
	@Override
	protected void recalculate()
	{
		AbstractChart adapter = this.getDataSet();
		if (adapter == null)
			return;
		SeriesAccessor	date = adapter.getStartTime();
		
		this.trueRangeSeries = new TrueRangeIndicator(date);		
		// Built on the chart's start-time accessor. Without a data set the previous series are
		// kept.
		this.wilderSmoothing = new EmaIndicator(this.trueRangeSeries, date);
	}

	
	/***********************************************
	|  need to override this method in AbstractIndicator.
	|  The true range source is smoothed over the
	|  Length period.
	***********************************************/
	@Override
	protected double computeComponentValue(String compName, Object screenPoint)
	{
		double	double_return = Double.NaN;
		Integer	period = (Integer)this.getProperty("Length").getValue();
		
		//
		// need to calculate the WilderSmoothing
		// average of the True Range.
		//
		return this.wilderSmoothing.compute
				(screenPoint, this.trueRangeSource, period);
		
	}


	/***********************************************
	|  caches the true range value in this screenPoint
	**********************************************/
	final double trueRange(Object screenPoint)
	{
		// Cached per point under "VS1". A NaN result is stored too and still reads as not
		// computed.
		double	double_return = this.getValue(screenPoint, "VS1");
		
		if (Double.isNaN(double_return))
		{
			double_return = this.trueRangeSeries.value(screenPoint);
			this.putValue(screenPoint, "VS1", double_return);
		}
		
		return	double_return;
		
	}

}
