/*
 * Marks buy and sell bars from the slope of an adaptive moving average of the close. recalculate
 * builds the close series, the average and a CachedSeries over signalSource. isBuy and isSell read
 * that cache, which calls signalValue. signalValue compares the average at a point with the
 * average one bar earlier. Averages and signals are also stored per point under "AMA" and
 * "SIGNAL". reset and onDataPoint clear or trim the cache under the same lock that isBuy and
 * isSell hold.
 */
package CVS.indicators;

import CVS.chart.AbstractIndicator2;
import CVS.chart.IndicatorGroup;
import CVS.chart.PriceBar;
import CVS.chart.SeriesAccessor;
import CVS.indicators2.AdaptiveAverageIndicator;
import CVS.indicators2.CachedSeries;
import CVS.candle.pattern.ClosePrice;
import CVS.collections.ObjectListView;

import java.awt.Color;

/**
 *	Marker indicator which signals a buy when the adaptive moving average
 *	of the close turns up and a sell when it turns down.
 */
public class Vis2Indicator extends AbstractIndicator2
{
	/*******************************************
	|  instance variables
	*******************************************/
	private ClosePrice	closeSeries;
	private AdaptiveAverageIndicator	adaptiveAverage;
	
	/**
	 * Null until recalculate runs, so isBuy and isSell must not be called before it.
	 */
	private CachedSeries	tradeSignal;
	private Vis2AmaSource	amaSource = new Vis2AmaSource(this);
	private Vis2SignalSource	signalSource = new Vis2SignalSource(this);


	/*******************************************
	|  The constructor should set the category
	|  and the type
	*******************************************/
	public Vis2Indicator()
	{
		super();
		
		this.setCategory(IndicatorGroup.MARKERS);
		this.setType("ASV2");
		this.setDescription("markerStudy 2");
			
		this.addComponent("ASV2", "Trades");

		this.setComponentProperty("ASV2", "Buy Color", Color.BLUE);
		this.setComponentProperty("ASV2", "Sell Color", Color.RED);
		this.setComponentProperty("ASV2", "Current Color", Color.YELLOW);
	}


	@Override
	protected void recalculate()
	{
		super.recalculate();
		
		//
		// create the close series and the adaptive average indicator
		//
		this.closeSeries = new ClosePrice();
		// Built after the close series it averages.
		this.adaptiveAverage = new AdaptiveAverageIndicator(this.closeSeries, this.getDataSeries());
		this.tradeSignal = new CachedSeries(this.signalSource, this.getDataSeries());
	}

	final double adaptiveMovingAverage(Object screenPoint)
	{
		// Served from the per-point cache when present.
		double	double_return = this.getValue(screenPoint, "AMA");
		
		if (Double.isNaN(double_return))
		{
			//
			// calculate and store this data
			//
			double_return = this.adaptiveAverage.computeAdaptive(
					screenPoint, this.closeSeries, 4, 2, 30);
			
			this.putValue(screenPoint, "AMA", double_return);
		}
				
		return double_return;
	}

	/***********************************************
	|  need to override this method to keep track 
	|  of a trade signal.
	***********************************************/
	@Override
	public synchronized boolean isBuy(Object screenPoint)
	{
		return this.tradeSignal.cachedValue(screenPoint, this.signalSource) == 1.0;
	}

	@Override
	public synchronized boolean isSell(Object screenPoint)
	{
		return this.tradeSignal.cachedValue(screenPoint, this.signalSource) == -1.0;
	}
	

	/***********************************************
	|  fetch the value for the current point from
	|  the supplied screen point.
	***********************************************/
	final double signalValue(Object screenPoint)
	{
		double	double_return = this.getValue(screenPoint, "SIGNAL");
					
		if (Double.isNaN(double_return))
		{
			SeriesAccessor	dataAtSeries = this.getDataSeries();
			// Without data, or with fewer than two points, NaN is returned and nothing is stored.
			if (dataAtSeries == null)
				return Double.NaN;
	
			ObjectListView screenPoints = dataAtSeries.toScreenPoint(screenPoint, 2);
			if (screenPoints.size() < 2)
				return Double.NaN;
	
			Object	pointBefore = screenPoints.get(0);
			Object	pointNow = screenPoints.get(1);
			
			double	amaNow = this.amaSource.value(pointNow);
			double	amaBefore = this.amaSource.value(pointBefore);
			
			// Any bar whose average is above the previous bar's is a buy, not only the first bar
			// of a rise. For example 101.2 after 100.9 gives 1.0; equal values give NaN.
			if (amaNow > amaBefore)
				double_return = 1.0;
			else if (amaNow < amaBefore)
				double_return = -1.0;
			else
				double_return = Double.NaN;
				
			//
			// store this data
			//
			this.putValue(screenPoint, "SIGNAL", double_return);
		}
				
		return double_return;
	}


	@Override
	public void reset()
	{
		super.reset();

		// Locks the same object as the synchronized isBuy and isSell, so clearing never
		// interleaves with a read.
		synchronized (this)
		{
			if (this.tradeSignal != null)
				this.tradeSignal.clear();
		}
	}


	@Override
	public void onDataPoint(PriceBar bar)
	{
		int index = bar.index;

		synchronized (this)
		{
			// The cache is trimmed to the incoming bar's index before the base class handles the
			// bar.
			if (this.tradeSignal != null)
				this.tradeSignal.trimTo(index);
		}
		super.onDataPoint(bar);
	}


	@Override
	public void refresh(Object screenPoint)
	{
		super.refresh(screenPoint);
	}

}
