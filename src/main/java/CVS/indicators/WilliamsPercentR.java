/*
 * Computes Williams %R on a 0 to 100 scale, plus two flat reference lines. recalculate builds
 * highest-high, lowest-low and close sources from the data set. computeComponentValue takes the
 * high and low over "Length" bars and stores the result under "WPR". The Over Bought and Over Sold
 * lines start at 80 and 20 and follow their int properties through onPropertyChanged.
 */
package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.HighestHigh;
import CVS.candle.pattern.LowestLow;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;

import java.awt.Color;

/**
 * The William's %R indicator.  The Over Bought/Sold levels follow
 * the property values.
 */
public class WilliamsPercentR extends AbstractIndicator
{
	private HighestHigh	highestHigh;
	private LowestLow	lowestLow;
	private ClosePrice	closeSource;
	
	public WilliamsPercentR()
	{
		this.setCategory(IndicatorGroup.OSCILLATORS);
		this.setType("WPR");
		this.setDescription("William's %R");
		this.addComponent("WPR", "Lines");
		// These lines carry set values, not computed ones.
		this.addDerivedComponent("Over Bought", "Lines");
		this.addDerivedComponent("Over Sold", "Lines");
		this.setComponentValue("Over Bought", 80.);
		this.setComponentValue("Over Sold", 20.);
		
		PropertyFactory	pf = PropertyFactory.getInstance();
		this.addPropertyListener(pf.intProperty("Length", 14, 1, 10000));
		// Over Bought is limited to 50–100 and Over Sold to 0–50, so the bought line never sits
		// below the sold line.
		this.addPropertyListener(pf.intProperty("Over Bought Property", 80, 50, 100));
		this.addPropertyListener(pf.intProperty("Over Sold Property", 20, 0, 50));
		this.addNamePart("Length");
		this.addNamePart("Over Bought Property");
		this.addNamePart("Over Sold Property");
		this.setComponentProperty("WPR", "Line Color", Color.WHITE);
		this.setComponentProperty("WPR", "Line Width", 1);
		this.setComponentProperty("WPR", "Line Style", "Continuous");
		this.setComponentProperty("Over Bought", "Line Color", Color.RED);
		this.setComponentProperty("Over Bought", "Line Width", 1);
		this.setComponentProperty("Over Bought", "Line Style", "Interrupted");
		this.setComponentProperty("Over Sold", "Line Color", Color.CYAN);
		this.setComponentProperty("Over Sold", "Line Width", 1);
		this.setComponentProperty("Over Sold", "Line Style", "Interrupted");
		
	}
	
	@Override
	protected void recalculate()
	{
		AbstractChart adapter = this.getDataSet();
		if (adapter == null)
			return;
		SeriesAccessor	date = adapter.getStartTime();
		
		this.highestHigh = new HighestHigh(date);
		this.lowestLow = new LowestLow(date);
		// The close source needs no data set, unlike the high and low windows.
		this.closeSource = new ClosePrice();
	}
	
	/***********************************************
	*  override the implementation of this method
	*  in AbstractIndicator.
	***********************************************/
	@Override
	protected double computeComponentValue(String compName, Object screenPoint)
	{
		// The same stored "WPR" value is returned for every component name.
		double	double_return = this.getValue(screenPoint, "WPR");
		
		if (Double.isNaN(double_return))
		{
			Integer	period = (Integer)this.getProperty("Length").getValue();
			double	numerator = this.highestHigh.getHighest
				(screenPoint, period.intValue());
			if (Double.isNaN(numerator))
				return double_return;
			double	denominator = numerator
				- this.lowestLow.getLowest(screenPoint, period.intValue());
			if (Double.isNaN(denominator))
				return double_return;
			// A flat range returns 0 without storing it, avoiding a divide by zero.
			if (Double.compare(denominator, 0) == 0)
				return 0.;
			
			double	close = this.closeSource.value(screenPoint);
			if (Double.isNaN(close))
				return double_return;
			
			// For example a high of 50, low of 40 and close of 48 give 100 - (2/10)*100 = 80; a
			// close at the high gives 100 and at the low gives 0.
			double_return = 100. - (((numerator - close)/denominator) * 100.);
			
			this.putValue(screenPoint, "WPR", double_return);
		}
		
		return double_return;
	}
	
	@Override
	protected void onPropertyChanged(Property property)
	{
		// Level properties move their lines directly; any other change, Length included, goes to
		// the base class.
		if (property.getName().equals("Over Bought Property"))
			this.setComponentValue("Over Bought", 
				((Integer)this.getProperty("Over Bought Property").getValue()).intValue());
		else if (property.getName().equals("Over Sold Property"))
			this.setComponentValue("Over Sold", 
				((Integer)this.getProperty("Over Sold Property").getValue()).intValue());
		else
			super.onPropertyChanged(property);
	}
}
