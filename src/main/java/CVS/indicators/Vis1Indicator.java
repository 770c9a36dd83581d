/*
 * Marks buy and sell bars from crossings of the price with five-bar fractal levels. recalculate
 * builds the high and low series and a CachedSeries over signalSource. isBuy and isSell read that
 * cache, which calls signalValue through Vis1SignalSource. signalValue uses crossedAbove, which
 * reads the fractal levels through the two fractal adapters. Fractal and signal values are also
 * stored per point under "F1", "F2" and "SIGNAL". reset clears the signal cache and onDataPoint
 * trims it, both under this object's lock, which isBuy and isSell also hold.
 */
package CVS.indicators;

import CVS.chart.AbstractIndicator2;
import CVS.chart.IndicatorGroup;
import CVS.chart.PriceBar;
import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;
import CVS.indicators2.CachedSeries;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;
import CVS.collections.ObjectListView;

import java.awt.Color;

/**
 *	Marker indicator which signals a buy when the high crosses above the
 *	upper fractal and a sell when the lower fractal crosses above the low.
 */
public class Vis1Indicator extends AbstractIndicator2 
{
	/*******************************************
	|  instance variables
	*******************************************/
	private HighPrice	highSeries;
	private LowPrice	lowSeries;
	
	/**
	 * Null until recalculate runs, so isBuy and isSell must not be called before it.
	 */
	private CachedSeries	tradeSignal;
	/**
	 * The three adapters expose the package methods below as ValueFunction so crossedAbove and
	 * CachedSeries can call them.
	 */
	private Vis1UpperFractalSource	upperFractalSource = new Vis1UpperFractalSource(this);
	private Vis1LowerFractalSource	lowerFractalSource = new Vis1LowerFractalSource(this);
	private Vis1SignalSource		signalSource = new Vis1SignalSource(this);


	/*******************************************
	|  The constructor should set the category
	|  and the type
	*******************************************/
	public Vis1Indicator()
	{
		super();
		
		this.setCategory(IndicatorGroup.MARKERS);
		this.setType("ASV1");
		this.setDescription("markerStudy 1");
		
		this.addComponent("ASV1", "Trades");

		this.setComponentProperty("ASV1", "Buy Color", Color.BLUE);
		this.setComponentProperty("ASV1", "Sell Color", Color.RED);
		this.setComponentProperty("ASV1", "Current Color", Color.YELLOW);
	}


	@Override
	protected void recalculate()
	{
		super.recalculate();
		
		this.highSeries = new HighPrice();
		this.lowSeries = new LowPrice();
		this.tradeSignal = new CachedSeries(this.signalSource, this.getDataSeries());
	}


	/**
	 * Returns true only on the bar where the first series moves from at or below the second to
	 * strictly above it. For example, highs 10 then 12 against a fractal of 11 on both bars give
	 * true. Fewer than two points, or any NaN, gives false.
	 */
	private boolean	crossedAbove(		ValueFunction firstSeries, 
											ValueFunction secondSeries, 
											Object screenPoint)
	{
		SeriesAccessor	dataAtSeries = this.getDataSeries();
		
		if (dataAtSeries == null)
			return false;
		
		// Index 0 is the older point and index 1 is screenPoint.
		ObjectListView list = dataAtSeries.toScreenPoint(screenPoint, 2);
		if (list.size() < 2)
			return false;
		
		Object	pointNow = list.get(1);
		Object	pointBefore = list.get(0);
		
		double firstNow = firstSeries.value(pointNow);
		double firstBefore = firstSeries.value(pointBefore);
		
		double secondNow = secondSeries.value(pointNow);
		double secondBefore = secondSeries.value(pointBefore);
		
		return firstNow > secondNow && firstBefore <= secondBefore;
	}
	
	
	/*******************************************
	|  the middle of five bars is a fractal when
	|  its high beats the two bars on each side;
	|  otherwise the previous bar's fractal is used
	*******************************************/
	final double	upperFractal(Object screenPoint)
	{
		double	double_return = this.getValue(screenPoint, "F1");
		
		if (Double.isNaN(double_return))
		{
			SeriesAccessor	dataAtSeries = this.getDataSeries();
			if (dataAtSeries == null)
				return Double.NaN;
			
			// Five points ending at screenPoint: index 4 is the current bar, 0 the oldest, and
			// index 2 the candidate.
			ObjectListView list = dataAtSeries.toScreenPoint(screenPoint, 5);
			if (list.size() < 5)
				return Double.NaN;
	
			Object	pointNow = list.get(4);
			Object	pointOneBefore = list.get(3);
			Object	pointTwoBefore = list.get(2);
			Object	pointThreeBefore = list.get(1);
			Object	pointFourBefore = list.get(0);

			double	priceNow = this.highSeries.value(pointNow);
			double	priceOneBefore = this.highSeries.value(pointOneBefore);
			double	priceTwoBefore = this.highSeries.value(pointTwoBefore);
			double	priceThreeBefore = this.highSeries.value(pointThreeBefore);
			double	priceFourBefore = this.highSeries.value(pointFourBefore);
			
			// Strict tests, so a tie with any neighbor rules the candidate out. For example, highs
			// 5, 6, 9, 7, 8 make 9 the fractal.
			if (	priceTwoBefore > priceNow &&
					priceTwoBefore > priceOneBefore &&
					priceTwoBefore > priceThreeBefore &&
					priceTwoBefore > priceFourBefore )
				double_return = priceTwoBefore;
			else
				double_return = this.upperFractal(pointOneBefore);
			
			this.putValue(screenPoint, "F1", double_return);
		}
		
		return double_return;
	}

	/*******************************************
	|  same as the upper fractal, using the lows
	*******************************************/
	final double	lowerFractal(Object screenPoint)
	{
		double	double_return = this.getValue(screenPoint, "F2");

		if (Double.isNaN(double_return))
		{
			SeriesAccessor	dataAtSeries = this.getDataSeries();
			if (dataAtSeries == null)
				return Double.NaN;
			
			ObjectListView list = dataAtSeries.toScreenPoint(screenPoint, 5);
			if (list.size() < 5)
				return Double.NaN;
	
			Object	pointNow = list.get(4);
			Object	pointOneBefore = list.get(3);
			Object	pointTwoBefore = list.get(2);
			Object	pointThreeBefore = list.get(1);
			Object	pointFourBefore = list.get(0);

			double	priceNow = this.lowSeries.value(pointNow);
			double	priceOneBefore = this.lowSeries.value(pointOneBefore);
			double	priceTwoBefore = this.lowSeries.value(pointTwoBefore);
			double	priceThreeBefore = this.lowSeries.value(pointThreeBefore);
			double	priceFourBefore = this.lowSeries.value(pointFourBefore);
			
			// Mirror of the upper test: the middle low must be strictly below all four neighbors.
			if (	priceTwoBefore < priceNow &&
					priceTwoBefore < priceOneBefore &&
					priceTwoBefore < priceThreeBefore &&
					priceTwoBefore < priceFourBefore )
				double_return = priceTwoBefore;
			else
				double_return = this.lowerFractal(pointOneBefore);
			
			this.putValue(screenPoint, "F2", double_return);
		}

		return double_return;
	}


	/***********************************************
	*  need to override this method to keep track 
	*  of a trade signal.
	***********************************************/
	@Override
	public synchronized boolean isBuy(Object screenPoint)
	{
		// 1.0 in the cache is a buy and -1.0 a sell.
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
	final double	signalValue(Object screenPoint)
	{
		double	double_return = this.getValue(screenPoint, "SIGNAL");
					
		if (Double.isNaN(double_return))
		{
			// Buy is tested first, so a bar with both crossings is a buy. A sell is the lower
			// fractal rising above the low, meaning the low dropped through it.
			if (this.crossedAbove(this.highSeries, this.upperFractalSource, screenPoint))
				double_return = 1.0;
			else if (this.crossedAbove(this.lowerFractalSource, this.lowSeries, screenPoint))
				double_return = -1.0;
			else
				double_return = Double.NaN;
			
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
		// Adds nothing to the base behavior.
		super.refresh(screenPoint);
	}

}
