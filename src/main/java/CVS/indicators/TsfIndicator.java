/*
 * Plots a time series forecast: a LinearRegressionForecast over Length bars of the chosen price.
 * selectPrice picks High, Low, Close or Open per the Price property and caches it under VS1, and a
 * SelectedPriceFunction adapter lets the forecaster read it. recalculate builds the series and the
 * forecaster, so it must run before computeComponentValue.
 */
package CVS.indicators;

import CVS.chart.AbstractIndicator;
import CVS.candle.pattern.BarFirstValue;
import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;
import CVS.chart.AbstractChart;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.indicators2.LinearRegressionForecast;
import CVS.properties.PropertyFactory;

import java.awt.Color;
import java.util.Vector;

/**
 * Indicator to display Time Series Forecasting.
 */
public class TsfIndicator extends AbstractIndicator 
{

	public TsfIndicator() {
		setShowAll(true);
		
		setCategory(IndicatorGroup.AVERAGES);
		setType("TSF");
		setDescription("Time Series Forecast");
		
		// Components
		addComponent("TSF", "Lines");
		
		// Properties
		//	length
		//	price source
		PropertyFactory propertyFactory = PropertyFactory.getInstance();
		Vector priceOptions = new Vector(3);
		priceOptions.addElement("Close");
		priceOptions.addElement("Open");
		priceOptions.addElement("High");
		priceOptions.addElement("Low");
		addProperty(propertyFactory.stringProperty("Price", "Close", priceOptions.elements()));
		// Length defaults to 28 with a floor of 2, the fewest points a line can be fitted through.
		addProperty(propertyFactory.intProperty("Length", 28, 2, 10000));
		addNamePart("Price");
		addNamePart("Length");
		
		// Set up an initial look for this indicator
		setComponentProperty("TSF", "Line Color", Color.MAGENTA);
		setComponentProperty("TSF", "Line Width", Integer.valueOf(1));
		setComponentProperty("TSF", "Line Style", "Continuous");
	}

	private HighPrice highSeries;
	private LowPrice lowSeries;
	private ClosePrice closeSeries;
	private BarFirstValue openSeries;
	private LinearRegressionForecast forecaster;
	
	@Override
	protected void recalculate() 
	{
		AbstractChart ds=getDataSet();
		if(ds==null)return;
		SeriesAccessor accessor=ds.getStartTime();
		this.highSeries=new HighPrice();
		this.lowSeries=new LowPrice();
		this.closeSeries=new ClosePrice();
		this.openSeries=new BarFirstValue();
		// The same adapter is given here and again on each compute call.
		this.forecaster=new LinearRegressionForecast(selectedPriceFunction, accessor);
	}
	
	@Override
	protected double computeComponentValue(String ignore, Object address) 
	{
		double tsf = Double.NaN;
		Integer val=(Integer)this.getProperty("Length").getValue();
		// Length is read on each call, so a new length is passed without rebuilding the
		// forecaster.
		return this.forecaster.compute(address, selectedPriceFunction,val);
	}

	final double selectPrice(Object address)
	{
		double value=getValue(address, "VS1");
		// A NaN from the cache means the price is not stored yet; an option matching no branch
		// stays NaN and is looked up again on each call.
		if(Double.isNaN(value))
		{
			String pt=(String)getProperty("Price").getValue();
			if (pt.equals("High")) {
				value=this.highSeries.value(address);
			} else if (pt.equals("Low")) {
				value=this.lowSeries.value(address);
			} else if (pt.equals("Close")) {
				value=this.closeSeries.value(address);
			} else if (pt.equals("Open")) {
				value = this.openSeries.value(address);
			}
			this.putValue(address, "VS1", value);
		}
		return value;
	}
	
	/**
	 * Field initializers run before any constructor body, so this adapter exists by the time
	 * recalculate passes it on, though it is declared last.
	 */
	private SelectedPriceFunction selectedPriceFunction = new SelectedPriceFunction(this);
	
	
}
