/*
 * Computes the TD Range Expansion Index for one bar from the highs, lows and closes of the
 * period+8 bars that priceData returns for it, plotted against fixed lines at +45 and -45.
 * recalculate sets up the price series and priceData, so it must run before computeComponentValue
 * reads any value.
 */
package CVS.indicators;

import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;
import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;
import CVS.properties.PropertyFactory;

import java.awt.Color;

public class TdReiIndicator extends AbstractIndicator
{
	public TdReiIndicator()
	{
		setShowAll(false);
		
		setCategory(IndicatorGroup.OSCILLATORS);
		setType("TDREI");
		setDescription("Tom DeMark Range Expansion Index");
		
		// Components
		//	o TD-REI line 
		addComponent("TD REI", "Lines");
		
		// Properties
		//	o period
		PropertyFactory propertyFactory = PropertyFactory.getInstance();
		// Period defaults to 5, bounded 1 to 10000; each computation needs period+8 bars.
		addProperty(propertyFactory.intProperty("Period",5,1, 10000));
		addNamePart("Period");
		
		// Fixed reference lines at +45% and -45%.
		addDerivedComponent("45% Line", "Lines");
		addDerivedComponent("-45% Line", "Lines");
		setComponentValue("45% Line", 45.0);
		setComponentValue("-45% Line", -45.0);
		
		// Set up an initial look for this indicator.
		setComponentProperty("TD REI", "Line Color", Color.BLUE);
		setComponentProperty("TD REI", "Line Width", Integer.valueOf(1));
		setComponentProperty("TD REI", "Line Style", "Continuous");
		
		setComponentProperty("45% Line", "Line Color", Color.RED);
		setComponentProperty("45% Line", "Line Width", Integer.valueOf(1));
		setComponentProperty("45% Line", "Line Style", "Interrupted");
		
		setComponentProperty("-45% Line", "Line Color", Color.RED);
		setComponentProperty("-45% Line", "Line Width", Integer.valueOf(1));
		setComponentProperty("-45% Line", "Line Style", "Interrupted");
	}

	@Override
	protected double computeComponentValue(String component, Object address) 
	{
		double value = Double.NaN;
		
		// Only the main line is computed here; the reference lines keep the values set in the
		// constructor, and any other name gets NaN.
		if (component.equals("TD REI")) 
		{
			// get the length property and compute the TD REI
			int period = ((Integer)getProperty("Period").getValue()).intValue();
			value=calculateTdRei(address,period);
		}	
		return value;
	}

	private HighPrice highSeries;
	private LowPrice lowSeries;
	private ClosePrice closeSeries;
	private SeriesAccessor priceData;
	
	@Override
	protected void recalculate() 
	{		
		AbstractChart ds=getDataSet();
		if(ds==null)return;
		
		highSeries=new HighPrice();
		closeSeries=new ClosePrice();
		lowSeries=new LowPrice();
		priceData=ds.getStartTime();
	}
	
	private double calculateTdRei(Object address, int period) 
	{
		// Step i reads list entries i through i+8, so the last step needs index period+7; the size
		// check below keeps every get in range.
		ObjectListView list=priceData.toScreenPoint(address,period+8);
		
		// Not enough bars for the requested period.
		if(list.size()<period+8)return Double.NaN;

		// Calculate the values using the last period values.
		double sumPosition=0;
		double sumRange=0;
		
		for(int i=0;i<period;i++)
		{
			
			Object add8=list.get(8+i);
			Object add6=list.get(6+i);
			Object add3=list.get(3+i);
			Object add2=list.get(2+i);
			Object add1=list.get(1+i);
			Object add0=list.get(0+i);
			
			double high8=this.highSeries.value(add8);
			double high6=this.highSeries.value(add6);
			double high3=this.highSeries.value(add3);
			double high2=this.highSeries.value(add2);
			
			double low8=this.lowSeries.value(add8);
			double low6=this.lowSeries.value(add6);
			double low3=this.lowSeries.value(add3);
			double low2=this.lowSeries.value(add2);
			
			double close1=this.closeSeries.value(add1);
			double close0=this.closeSeries.value(add0);
			
			// Accumulate when either overlap condition holds.
			if((high8>=low3 || high8>=low2) && (low8<=high3 || low8<=high2)
				|| (high6>=close1 || high6>=close0) && (low6<=close1 || low6<=close0))
			{
				// Since && binds tighter than ||, a step counts when the bar at offset 8 reaches
				// the ranges at offsets 3 or 2, or when the bar at offset 6 spans a close at
				// offset 1 or 0.
				sumPosition+=(high8-high6+low8-low6);
				// Each range term is at least as large as its position term, so the ratio stays
				// within -100 to 100; highs 12 and 10 with lows 9 and 8 add 3 to both and give
				// 100.
				sumRange+=(Math.abs(high8-high6)+Math.abs(low8-low6));
			}
		}//for(i)
		
			// With no qualifying step both sums stay 0, and 0/0 gives NaN, so the bar shows no
			// value.
			double retVal=100 *sumPosition/sumRange;
			if(Double.isInfinite(retVal))return Double.NaN;
		return retVal;
	}


}
