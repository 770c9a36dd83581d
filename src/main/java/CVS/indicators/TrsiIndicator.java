/*
 * Computes the Triangular RSI as 50 times one plus the ratio of smoothed signed close-to-close
 * changes to smoothed absolute changes, beside Over Bought and Over Sold lines whose levels follow
 * their properties. priceChange caches the signed change under VS1 and absPriceChange caches its
 * absolute value under VS2, and adapters let the HalfPeriodAverage read both. recalculate builds
 * the close series and smoother and must run first.
 */
package CVS.indicators;

import CVS.chart.AbstractIndicator;
import CVS.candle.pattern.ClosePrice;
import CVS.chart.AbstractChart;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.indicators2.HalfPeriodAverage;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;

import java.awt.Color;

public class TrsiIndicator extends AbstractIndicator 
{
	public TrsiIndicator()
	{
		setCategory(IndicatorGroup.OSCILLATORS);
		setType("TRSI");
		setDescription("Triangular Relative Strength Index");
		
		// Components
		addComponent("TRSI", "Lines");
		
		addDerivedComponent("Over Bought", "Lines");
		addDerivedComponent("Over Sold", "Lines");
		
		// These starting levels match the defaults of the two level properties below.
		setComponentValue("Over Bought", 70.0);
		setComponentValue("Over Sold", 30.0);
		
		// Properties
		PropertyFactory propertyFactory = PropertyFactory.getInstance();
		addProperty(propertyFactory.intProperty("Length", 14, 1, 10000));
		// The ranges keep Over Bought at 50 or above and Over Sold at 50 or below.
		addProperty(propertyFactory.intProperty("Over Bought Property", 70, 50, 100));
		
		// Over Sold 
		addProperty(propertyFactory.intProperty("Over Sold Property", 30, 0, 50));
		addNamePart("Length");
		addNamePart("Over Bought Property");
		addNamePart("Over Sold Property");
		
		// set up an initial look for this indicator
		setComponentProperty("TRSI", "Line Color", Color.WHITE);
		setComponentProperty("TRSI", "Line Width", Integer.valueOf(1));
		setComponentProperty("TRSI", "Line Style", "Continuous");
		setComponentProperty("Over Bought", "Line Color", Color.RED);
		setComponentProperty("Over Bought", "Line Width", Integer.valueOf(1));
		setComponentProperty("Over Bought", "Line Style", "Interrupted");
		setComponentProperty("Over Sold", "Line Color", Color.CYAN);
		setComponentProperty("Over Sold", "Line Width", Integer.valueOf(1));
		setComponentProperty("Over Sold", "Line Style", "Interrupted");
	}

	private PriceChangeFunction changeFunction = new PriceChangeFunction(this);
	private AbsChangeFunction absChangeFunction = new AbsChangeFunction(this);
	
	@Override
	protected double computeComponentValue(String ignore, Object address) 
	{
		double trsi=Double.NaN;
		
		Integer x=(Integer)this.getProperty("Length").getValue();
		// Both sums use the same smoother and Length, so their ratio compares net movement with
		// total movement.
		double sumX=this.smoother.compute(address, changeFunction, x);
		if (Double.isNaN(sumX)) return Double.NaN;
		
		double sumA=this.smoother.compute(address, absChangeFunction, x);
		// A zero absolute sum, as on flat closes, would divide by zero, so the bar gets NaN.
		if (Double.isNaN(sumA) || Double.compare(sumA, 0.0)==0)return Double.NaN;
		
		// For example sumX 0.6 and sumA 1.0 give 50 times 1.6, which is 80.
		trsi=50.0*(sumX/sumA+1.0);
		return trsi;
	}

	
		
	private ClosePrice closeSeries;
	private HalfPeriodAverage smoother;
	
	@Override
	protected void recalculate() 
	{		
		AbstractChart ds=getDataSet();
		if(ds==null)return;
		
		SeriesAccessor plotModel=ds.getStartTime();
		this.closeSeries=new ClosePrice();
		this.smoother=new HalfPeriodAverage(changeFunction, plotModel);
	}
	
	final double priceChange(Object address)
	{
		double pc =Double.NaN;
		double value=getValue(address, "VS1");
		if(Double.isNaN(value))
		{
			AbstractChart ds=getDataSet();
			// Without a data set the NaN is returned uncached, so a later call tries again.
			if(ds==null)return Double.NaN;
		
			SeriesAccessor plotModel=ds.getStartTime();
			Object prev=plotModel.getRawValue(address, -1);
			// With no previous bar, the first bar has no change.
			if(prev==null){
				value= 0.0;
			} else {
				value=this.closeSeries.value(address)-this.closeSeries.value(prev);
			}
			putValue(address, "VS1", value);
		}
		return value;
	}
	
	final double absPriceChange(Object address)
	{
		// Cached separately from the signed change.
		double pc =Double.NaN;
		double value=getValue(address, "VS2");
		if(Double.isNaN(value))
		{ 
			// Going through priceChange also fills the VS1 cache when it was empty.
			value=Math.abs(priceChange(address));
			putValue(address, "VS2", value);
		}
		return value;
	}
	
	@Override
	protected void onPropertyChanged(Property property)
	{
		// Changing a level property moves only its reference line; every other property goes to
		// the superclass handling.
		if (property.getName().equals("Over Bought Property"))
		{
			setComponentValue("Over Bought", ((Integer)getProperty("Over Bought Property").getValue()).intValue());
		}
		else if (property.getName().equals("Over Sold Property"))
		{
			setComponentValue("Over Sold", ((Integer)getProperty("Over Sold Property").getValue()).intValue());
		}
		else 
		{
			super.onPropertyChanged(property);
		}
	}
}
