/*
 * Plots Aroon Up minus Aroon Down over a configurable Length in a separate pane, with a fixed zero
 * line. recalculate rebuilds both Aroon helpers from the series the chart returns and must run
 * before values are requested; computeComponentValue then evaluates each bar on demand.
 */
package CVS.q.c.m.oscillators;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.AroonDownIndicator;
import CVS.candle.pattern.AroonUpIndicator;
import CVS.properties.PropertyFactory;

import java.awt.Color;

//start Aroon Oscillator
public class AroonOscillator extends AbstractIndicator
{
	  private AroonUpIndicator aroonUp;
	  private AroonDownIndicator aroonDown;

public AroonOscillator()
{
	super();
	
	setOverlay(false);
	setGroup(IndicatorGroup.OSCILLATORS);
	
	setShortName("AROSC");
	setLongName("Aroon Oscillator");
	
	addComponent("Aroon Oscillator", "Lines");
	
	// The zero line is a derived component whose value is fixed here rather than computed per bar.
	addDerivedComponent("Zero Line", "Lines");
	setComponentValue("Zero Line", 0.0);
	
	setComponentProperty("Aroon Oscillator", "Line Color", Color.CYAN);
	setComponentProperty("Aroon Oscillator", "Line Width", Integer.valueOf(1));
	setComponentProperty("Aroon Oscillator", "Line Style", "Continuous");
	
	setComponentProperty("Zero Line", "Line Color", Color.LIGHT_GRAY);
	setComponentProperty("Zero Line", "Line Width", Integer.valueOf(1));
	setComponentProperty("Zero Line", "Line Style", "Interrupted");
	
	PropertyFactory propertyFactory = PropertyFactory.getInstance();	
	addProperty(propertyFactory.intProperty("Length", 25, 1, 10000));
	
	// Length becomes part of the indicator's displayed name.
	addNamePart("Length");
}

protected @Override void recalculate()
{
	AbstractChart chart = this.getChart();
	
	// With no chart attached, the helpers keep their previous state.
	if(chart == null)
	{
		return;
	}
	
	SeriesAccessor dataSource = chart.getStartTime();
	
    aroonUp   = new AroonUpIndicator(dataSource);
    aroonDown = new AroonDownIndicator(dataSource);
}

protected @Override double computeComponentValue(String chartCaption, Object data)
{
    double result = Double.NaN;
    
    int length  = (Integer) getProperty("Length").getValue();
    
    if(chartCaption.equals("Aroon Oscillator"))
    {
    	// The result is positive when Aroon Up exceeds Aroon Down; for example, 80 minus 40 gives
    	// 40. Any other caption yields NaN.
    	result = aroonUp.computeValue(data, length) - aroonDown.computeValue(data, length);
    }
    	
    return result;
 }  
}
