/*
 * Plots the difference between a fast and a slow exponential moving average of a per-bar source,
 * with a fixed zero line. recalculate builds both EMAs over the VolumeSource held in a field, plus
 * the weighted-average helper that computeAdlTerm uses with the Divisor property. Results are
 * cached per bar under named keys, so repeated paints reuse them.
 */
package CVS.q.c.m.oscillators;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.indicators2.EmaIndicator;
import CVS.candle.pattern.WeightedAverageIndicator;
import CVS.properties.PropertyFactory;

import java.awt.Color;

// start Chaikin Oscillator
public class ChaikinOscillator extends AbstractIndicator
{
	private EmaIndicator fastEma, slowEma;
    private WeightedAverageIndicator adlSource;
    
    public ChaikinOscillator()
	{
		super();
		
		setOverlay(false);
		setGroup(IndicatorGroup.OSCILLATORS);
		
		setShortName("CO");
		setLongName("Chaikin Oscillator");
		
		addComponent("Chaikin Oscillator", "Lines");
		
		addDerivedComponent("Zero Line", "Lines");
		setComponentValue("Zero Line", 0.0);			
		
		PropertyFactory propertyFactory = PropertyFactory.getInstance();
		
		addProperty(propertyFactory.intProperty("First EMA days", 3, 1, 10000));
		addProperty(propertyFactory.intProperty("Second EMA days", 10, 1, 10000));
		// Divisor defaults to 1000 and is read only by computeAdlTerm.
		addProperty(propertyFactory.intProperty("Divisor", 1000, 1, 200000));
		
		addNamePart("First EMA days");
		addNamePart("Second EMA days");	
		addNamePart("Divisor");

		setComponentProperty("Chaikin Oscillator", "Line Color", Color.RED);
		setComponentProperty("Chaikin Oscillator", "Line Width", Integer.valueOf(1));
		setComponentProperty("Chaikin Oscillator", "Line Style", "Continuous");

		setComponentProperty("Zero Line", "Line Color", Color.LIGHT_GRAY);
		setComponentProperty("Zero Line", "Line Width", Integer.valueOf(1));
		setComponentProperty("Zero Line", "Line Style", "Interrupted");

	}

  /**
   * Created when the field is initialized, before recalculate hands it to both averages.
   */
  private VolumeSource volumeSource = new VolumeSource(this);
  
  protected @Override double computeComponentValue(String chartCaption, Object data)
  {
	double result = Double.NaN;
	// Both lengths are read on every call, whatever the caption; only the oscillator caption
	// produces a value, and any other caption gives NaN.
	Integer fastDays = (Integer) getProperty("First EMA days").getValue();
	Integer slowDays = (Integer) getProperty("Second EMA days").getValue();

    if(chartCaption.equals("Chaikin Oscillator"))
    {
    	result = computeOscillator(data, fastDays.intValue(), slowDays.intValue());
    }
    
    return result;
  }

  protected @Override void recalculate()
  {
	AbstractChart chart = getChart();
	
	if(chart == null)
	{
		return;
	}
				
	SeriesAccessor dataSource = chart.getStartTime();
	
	adlSource = new WeightedAverageIndicator(dataSource);
    // Both EMAs read the same volume source; they differ only in the days passed to compute.
    fastEma = new EmaIndicator(volumeSource, dataSource);
    slowEma = new EmaIndicator(volumeSource, dataSource);
  }

  private double computeOscillator(Object data, int fastDays, int slowDays)
  {
    // A cached value is reused; NaN means this bar has not been computed yet.
    double result = getCachedValue(data, "Chaikin Oscillator");

    try
	{
	    if(Double.isNaN(result))
	    {
			Double fastVal = fastEma.compute(data, volumeSource, fastDays);
			Double slowVal = slowEma.compute(data, volumeSource, slowDays);
		    
		    // Fast minus slow: a fast value of 1250 and a slow value of 1000 give 250.
		    result = fastVal - slowVal;
	    }
	    
	    setCachedValue(data, "Chaikin Oscillator", result);
	}
	catch(Exception e)
	{
		// Ignored; the value computed so far is returned.
	}
	    
    // If an EMA throws, the value held before the failure is returned and nothing is cached.
    return result;
  }
  

  double computeAdlTerm(Object data)
  {
    // Cached under its own key VS1, so it does not collide with the oscillator's cache entry.
    double result = getCachedValue(data, "VS1");
    
    if(!Double.isNaN(result))
      return result;
    
    Integer divisor = (Integer) getProperty("Divisor").getValue();
    
    // The weighted average for this bar is requested with 1 and the Divisor property as its last
    // two arguments.
    result = adlSource.weightedAverage(data, 1, divisor.intValue());
    setCachedValue(data, "VS1", result);
    
    return result;
  }
}
