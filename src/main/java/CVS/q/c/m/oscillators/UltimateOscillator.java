/*
 * Computes an Ultimate Oscillator line from three periods. For each period it takes the ratio of
 * summed buying pressure to summed true range, then combines the three ratios with weights 4, 2
 * and 1 and scales the result to a percentage. recalculate captures the chart's series and the
 * close, low and high extractors; computeComponentValue reads the three period properties and
 * hands them to computeWeighted, which calls computeRatio once per period.
 */
package CVS.q.c.m.oscillators;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorGroup;
import CVS.chart.PriceBar;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;
import CVS.collections.ObjectListView;
import CVS.properties.PropertyFactory;

import java.awt.Color;

/**
 * Ultimate Oscillator technical indicator.
 */
public class UltimateOscillator extends AbstractIndicator
{
	private ClosePrice closeSource;
	private LowPrice lowSource;
	private HighPrice highSource;
	/**
	 * Null until recalculate runs with a chart; computeComponentValue checks it before any use.
	 */
	private SeriesAccessor dataSource = null;

	public UltimateOscillator()
	{
		super();
		setGroup(IndicatorGroup.OSCILLATORS);
		
		setShortName("ULTOSC");
		setLongName("Ultimate Oscillator");

		addComponent("UO", "Lines");
		setComponentProperty("UO", "Line Color", Color.RED);
		setComponentProperty("UO", "Line Width", Integer.valueOf(1));
		setComponentProperty("UO", "Line Style", "Continuous");

		PropertyFactory propertyFactory = PropertyFactory.getInstance();

		// The periods default to 7, 14 and 28 bars, each bounded to 1 through 10000.
		addProperty(propertyFactory.intProperty("PERIOD_1", 7, 1, 10000));
		addProperty(propertyFactory.intProperty("PERIOD_2", 14, 1, 10000));
		addProperty(propertyFactory.intProperty("PERIOD_3", 28, 1, 10000));
		addNamePart("PERIOD_1");
		addNamePart("PERIOD_2");
		addNamePart("PERIOD_3");
	}

	@Override
	protected void recalculate()
	{
		AbstractChart chart = this.getChart();
		
		if(chart == null)
		{
			return;
		}

		dataSource = chart.getStartTime();
		closeSource = new ClosePrice();
		lowSource =  new LowPrice();
		highSource = new HighPrice();
	}

	  @Override
	  protected double computeComponentValue(String subItem, Object data)
	  {
		     // Returns NaN until recalculate has set the data source.
		     if(dataSource == null)
		    	 return Double.NaN;
	    
		    // The same computation serves every sub-item, since UO is the only component added.
		    return computeWeighted(data,
		                           ((Integer) getProperty("PERIOD_1").getValue()).intValue(),
		                           ((Integer) getProperty("PERIOD_2").getValue()).intValue(),
		                           ((Integer) getProperty("PERIOD_3").getValue()).intValue());
	  }

	  private double computeWeighted(Object data, 
	                                 int p1, int p2, int p3)
	  {
	    double ultosc = Double.NaN;
	    double uo1 = computeRatio(data, p1);
	    double uo2 = computeRatio(data, p2);
	    double uo3 = computeRatio(data, p3);        
	    // Weighted mean scaled by 100: ratios of 0.6, 0.5 and 0.4 give (2.4 + 1.0 + 0.4) / 7 ×
	    // 100, about 54.29.
	    ultosc = 4 * uo1 + 2 * uo2 + uo3;
	    ultosc = ultosc / (4 + 2 + 1);
	    ultosc = ultosc * 100;
	    
	    return ultosc;
	  }

	 private double computeRatio(Object data, int period)
	  {
		    double result = Double.NaN;
		    
		    double prevLow   = 0.0;
		    double prevClose = 0.0;
		    double curLow    = 0.0;
		    double curClose  = 0.0;
		    double curHigh   = 0.0;
		    
			double curStartTerm = 0.0;
			double denomIndx    = 0.0;

			// The bars for this period and data point, as returned by the series.
			ObjectListView points = dataSource.toScreenPoint(data, period);  

			// Not enough bars for this period.
			if(points.size() < period)
			{
				return Double.NaN;
			}

		    for(int i = 0; i < points.size(); i++)
		    {
		    	PriceBar prevBar = (PriceBar)points.get(i - 1);  //GET PRIOR BAR.
		    	PriceBar curBar  = (PriceBar)points.get(i);      //CURRENT BAR.

		        if((curBar == null) || (prevBar == null))
		          return Double.NaN;
		        
		        // The true low is the lower of this bar's low and the prior close; the true high
		        // is the higher of this bar's high and the prior close.
		        prevLow = lowSource.value(curBar);
		        prevClose = closeSource.value(prevBar);
		        prevLow = Math.min(prevLow, prevClose);       //**[current low compared to previous CLOSE].
		        
		        curHigh = highSource.value(curBar);
		        curClose = closeSource.value(prevBar);
		        curHigh = Math.max(curHigh, curClose);       //**[current high compared to previous CLOSE].
		        
		        // Buying pressure adds close minus true low, and the denominator adds true high
		        // minus true low: a bar with high 12, low 9 and close 11 after a prior close of 10
		        // adds 2 and 3.
		        curStartTerm += closeSource.value(curBar) - prevLow;
		        denomIndx += curHigh - prevLow;
		    }
		    
		    result = curStartTerm / denomIndx;
		    
		    return result;
	  }
}
