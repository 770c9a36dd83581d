/*
 * Computes the Awesome Oscillator as a fast minus a slow simple moving average of each bar's
 * median price, and colors each stick by whether the value rose or fell from the prior bar.
 * recalculate builds the price sources and both averages. The averages read medians through an
 * AwesomeMedianProvider that calls back into getMedianPrice and its per-bar cache. setDataSet
 * decides whether one-tick charts force a single color before the base class takes the chart, and
 * createComponentRenderer supplies the AwesomeBarView whose color properties computeBarColor
 * reads.
 */
package CVS.q.c.m.oscillators;

import CVS.chart.AbstractChart;
import CVS.chart.ChartDescriptor;
import CVS.chart.ColorBarStudy;
import CVS.chart.DataSetProvider;
import CVS.chart.IndicatorGroup;
import CVS.chart.PlotItem;
import CVS.chart.PriceBar;
import CVS.chart.SeriesAccessor;
import CVS.chart.SpreadDescriptor;
import CVS.indicators2.SimpleMovingAverage;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.util.ErrorReporter;

import java.awt.Color;

/**
 * An indicator that measures the simple moving average of a specified security's middle price over a 
 * default period of 34 days subtracted from a default period of 5 days. 
 */
public class AwesomeOscillator extends ColorBarStudy
{
	private LowPrice lowSource;
	private HighPrice highSource;
	private SimpleMovingAverage slowAverage, fastAverage;
	/**
	 * True for one-tick charts, where every stick uses the up color.
	 */
	private boolean onlyOneColor;
	/**
	 * Built at field initialization with this object as owner, so it exists before recalculate
	 * passes it to both averages.
	 */
	private AwesomeMedianProvider medianProvider = new AwesomeMedianProvider(this);
	
	/*----------------------------------------------------------------------------------------------------
	 * Ctor
	 *---------------------------------------------------------------------------------------------------*/
		
	/**
	 * Creates a new object.
	 */
	public AwesomeOscillator()
	{
		setGroup(IndicatorGroup.OSCILLATORS);

		setShortName("AO");
		setLongName("Awesome Oscillator");
		setSeparatePane(true);
	
		addComponent("AO", "color bar dataview");
		
		addDerivedComponent("Zero Line", "Lines");
		// The zero line is a fixed parameter value and is not computed in computeComponentValue.
		setComponentValue("Zero Line", 0.0);
		
		PropertyFactory propertyFactory = PropertyFactory.getInstance();
		
		addProperty(propertyFactory.intProperty("Fast Length", 5, 1, 10000));
		addProperty(propertyFactory.intProperty("Slow Length", 34, 1, 10000));
		
		addNamePart("Fast Length");
		addNamePart("Slow Length");
		
		setComponentProperty("AO", "Stick Color", Color.GREEN);
		setComponentProperty("AO", "Stick Level", Double.valueOf(0.0));
		
		setComponentProperty("Zero Line", "Line Color", Color.GRAY);
		setComponentProperty("Zero Line", "Line Width", Integer.valueOf(1));
		setComponentProperty("Zero Line", "Line Style", "Interrupted");
	}

	/*----------------------------------------------------------------------------------------------------
	 * Overriden
	 *---------------------------------------------------------------------------------------------------*/
						
	protected @Override void recalculate()
	{
		AbstractChart chart = getChart();
		
		// Without a chart, the averages keep their previous state.
		if(chart == null)
		{
			return;
		}

		SeriesAccessor dataSource = chart.getStartTime();
		
		highSource = new HighPrice();
		lowSource =  new LowPrice();
		
		// Both averages read the same median provider; they differ only in the length passed to
		// compute.
		slowAverage          = new SimpleMovingAverage(medianProvider, dataSource);
		fastAverage          = new SimpleMovingAverage(medianProvider, dataSource);
	}
	
	protected @Override double computeComponentValue(String chartCaption, Object data)
	{
		double value = Double.NaN;
		
		if(chartCaption.equals("AO"))
		{
		   value = computeOscillator(data);
		}
		
		return value;
	}
		
	//Finds the AO or AO difference (subtraction)
	private double computeOscillator(Object data)
	{
	    double result = Double.NaN;
		Integer fastLength = (Integer) getProperty("Fast Length").getValue();
		Integer slowLength = (Integer) getProperty("Slow Length").getValue();

//		    SMA( Median Price, fastLength )
//		      -
//		    SMA( Median Price, slowLength )
		   
		    double a = fastAverage.compute(data, medianProvider, fastLength);
			// Fast average minus slow average: a fast value of 10.5 and a slow value of 10.0 give
			// 0.5.
			double b = slowAverage.compute(data, medianProvider, slowLength);
		    result = a - b;
		   
		    return(result);
	}

	   

	// start AwesomeMedianProvider stuff
  final double getMedianPrice(Object data)
  {
    double result = Double.NaN;
    // A NaN from the cache under key VS means no median has been stored for this bar yet.
    result = getCachedValue(data, "VS");
    
    if(!Double.isNaN(result))
      return result;
    
    // The median is the midpoint of high and low: a high of 12 and a low of 8 give 10, which is
    // then cached.
    result = (highSource.value(data) + lowSource.value(data)) / 2;
    setCachedValue(data, "VS", result);
    
    return result;
  }
	// stop AwesomeMedianProvider stuff

	 
	 
	@Override
	protected Color computeBarColor(String chartCaption, Object data) 
	{
		// Returns a null color when color bars are disabled.
		if(!isColorBarEnabled())
		{
			return null;
		}
		
		// Component 0 is the AO stick view, which declares the Up and Down Bars Color properties.
		PropertyContainer properties = getComponentProperties(0);
		Object data_1 = dataSet.getStartTime().getRawValue(data, -1);
		
		// The first bar has no prior value to compare against and is drawn in the up color.
		if(data_1 == null) 
		{
			return (Color) properties.getProperty("Up Bars Color").getValue();
		}
		
		
		if(onlyOneColor)
		{
		   return (Color) properties.getProperty("Up Bars Color").getValue();
		 }
			
		double ao = computeOscillator(data);
		double ao_1 = computeOscillator(data_1);
		
		if(ao > ao_1)
		{
			return (Color) properties.getProperty("Up Bars Color").getValue();
		}
		else if(ao < ao_1)
		{
			return (Color) properties.getProperty("Down Bars Color").getValue();
		}
		else
		{
			// On an unchanged value, the comparison is repeated one bar back, so a flat run keeps
			// the color of the last rise or fall.
			return computeBarColor(chartCaption, 
				(PriceBar) dataSet.getStartTime().getRawValue(data, -1));
		}
	} // computeBarColor method


	@Override
	protected boolean isColoredComponent(String upperCaseisReallVolume) 
	{
		// Only the AO component gets per-bar colors; the zero line keeps its line color.
		if(upperCaseisReallVolume.equals("AO"))
		{
			return true;
		}
		else
		{
		   return false;
		}
	}

	public @Override void setDataSet(AbstractChart chart)
	{
		// The flag is reset first, so moving away from a one-tick chart restores two colors.
		onlyOneColor = false;

		try
		{
			if(chart != null)
			{
				ChartDescriptor desc = chart.getSymbolInfo().getChartDescriptor();
				
				// Either a one-tick chart descriptor or a one-tick spread descriptor turns on
				// single-color mode.
				if((desc != null) && desc.getCode().equals("tick") && (desc.resolve() == 1))
				{
					onlyOneColor = true;
				}
				
				SpreadDescriptor spreadDescriptor = chart.getSymbolInfo().getSpreadDescriptor();
				
				if(spreadDescriptor != null && 
					spreadDescriptor.getResType().equals("tick") && 
					spreadDescriptor.getResRange() == 1)
				{
					onlyOneColor = true;
				}
				
			}
		
		}
		catch(Throwable e)
		{
			// A lookup failure is reported and two-color mode is kept; the base class still
			// receives the chart.
			ErrorReporter.report(e,  getClass(),"determine if we should only one color to display the AO");
		}
		
		super.setDataSet(chart);
	}

  @Override
	protected PlotItem createComponentRenderer(String secionName, String dataViewName, DataSetProvider provider)
  {
	// This view name must match the one registered for AO in the constructor.
	if(dataViewName.equals("color bar dataview"))
	{
  	  return new AwesomeBarView(this, "color bar dataview", provider);
	}
	
	return super.createComponentRenderer(secionName, dataViewName, provider);
   }
}
