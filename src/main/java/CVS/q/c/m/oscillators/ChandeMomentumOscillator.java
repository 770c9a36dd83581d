/*
 * Plots the ratio computed by UpDownRatio over a configurable Length, with a fixed zero line.
 * recalculate rebuilds the ratio helper from the chart's series, and computeComponentValue
 * evaluates it per bar for the oscillator caption only.
 */
package CVS.q.c.m.oscillators;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.UpDownRatio;
import CVS.properties.PropertyFactory;

import java.awt.Color;

//start ChandeMomentumOscillator*****************************************************************************************
public class ChandeMomentumOscillator extends AbstractIndicator
{
	  private UpDownRatio momentumSource;

public ChandeMomentumOscillator()
{
	super();
	
	setOverlay(false);
	setGroup(IndicatorGroup.OSCILLATORS);
	
	setShortName("CMO");
	setLongName("Chade Momentum Oscillator");
	
	// The caption text "Chade Momentum Oscillator" is compared in computeComponentValue, so every use must
	// match exactly.
	addComponent("Chade Momentum Oscillator", "Lines");
	
	addDerivedComponent("Zero Line", "Lines");
	setComponentValue("Zero Line", 0.0);
	
	setComponentProperty("Chade Momentum Oscillator", "Line Color", Color.ORANGE);
	setComponentProperty("Chade Momentum Oscillator", "Line Width", Integer.valueOf(1));
	setComponentProperty("Chade Momentum Oscillator", "Line Style", "Continuous");
	
	setComponentProperty("Zero Line", "Line Color", Color.LIGHT_GRAY);
	setComponentProperty("Zero Line", "Line Width", Integer.valueOf(1));
	setComponentProperty("Zero Line", "Line Style", "Interrupted");
	
	PropertyFactory propertyFactory = PropertyFactory.getInstance();	
	// Length defaults to 21 bars and is bounded to 1 through 10000.
	addProperty(propertyFactory.intProperty("Length", 21, 1, 10000));
	
	addNamePart("Length");
}

protected @Override void recalculate()
{
	AbstractChart chart = this.getChart();
	
	// Without a chart, the previous helper is kept.
	if(chart == null)
	{
		return;
	}
	
	SeriesAccessor dataSource = chart.getStartTime();
	
	momentumSource = new UpDownRatio(dataSource);
}

protected @Override double computeComponentValue(String chartCaption, Object data)
{
    // The result starts at 0.0, so a caption other than the oscillator's yields 0.0 rather than
    // NaN.
    double result = 0.0;
    
    Integer length  = (Integer) getProperty("Length").getValue();
    
    //Chande Momentum Oscillator!
    if(chartCaption.equals("Chade Momentum Oscillator"))
    {
    	// The ratio is returned as computed; no scaling is applied here.
    	result = momentumSource.computeRatio(data, length.intValue()); 
    }
      
    return result;
}  
}
