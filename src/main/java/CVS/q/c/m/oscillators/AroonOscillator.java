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
	
	setCombined(false);
	setGroup(IndicatorGroup.OSCILLATORS);
	
	setShortName("AROSC");
	setLongName("Aroon Oscillator");
	
	setParameter("Aroon Oscillator", "Lines");
	
	addInputSection("Zero Line", "Lines");
	setParameter("Zero Line", 0.0);
	
	setParameter("Aroon Oscillator", "Line Color", Color.CYAN);
	setParameter("Aroon Oscillator", "Line Width", Integer.valueOf(1));
	setParameter("Aroon Oscillator", "Line Style", "Continuous");
	
	setParameter("Zero Line", "Line Color", Color.LIGHT_GRAY);
	setParameter("Zero Line", "Line Width", Integer.valueOf(1));
	setParameter("Zero Line", "Line Style", "Interrupted");
	
	PropertyFactory propertyFactory = PropertyFactory.getInstance();	
	// Length defaults to 25 and is limited to the range 1 to 10000.
	addProperty(propertyFactory.intProperty("Length", 25, 1, 10000));
	
	addInputName("Length");
}

protected @Override void onChartReady()
{
	AbstractChart chart = this.getChart();
	
	if(chart == null)
	{
		return;
	}
	
	SeriesAccessor dataSource = chart.getStartTime();
	
    // Both indicators read the chart's series accessor, and they stay null until the chart is
    // ready.
    aroonUp   = new AroonUpIndicator(dataSource);
    aroonDown = new AroonDownIndicator(dataSource);
}

protected @Override double computeValue(String chartCaption, Object data)
{
    double result = Double.NaN;
    
    int length  = (Integer) findProperty("Length").getValue();
    
    if(chartCaption.equals("Aroon Oscillator"))
    {
    	// Aroon up minus Aroon down over the same length. Captions other than "Aroon Oscillator"
    	// yield NaN.
    	result = aroonUp.computeValue(data, length) - aroonDown.computeValue(data, length);
    }
    	
    return result;
 }  
}
