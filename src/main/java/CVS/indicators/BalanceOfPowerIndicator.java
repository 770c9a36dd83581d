/*
 * Plots a balance-of-power line as a simple moving average of a per-bar DifferenceRatio value,
 * beside a derived zero line fixed at 0. The moving average reads its input through
 * BalanceOfPowerSource, which calls back into computeBalance. Data therefore flows from the
 * chart's series accessor through DifferenceRatio, the adapter and the SMA, and the smoothed
 * result is cached per bar. recalculate must have run with a chart before any value is computed,
 * because it creates both helpers.
 */
package CVS.indicators;

import CVS.candle.pattern.DifferenceRatio;
import CVS.chart.AbstractChart;
import CVS.chart.SeriesAccessor;
import CVS.chart.IndicatorGroup;
import CVS.chart.AbstractIndicator;
import CVS.indicators2.SimpleMovingAverage;
import CVS.properties.PropertyFactory;

import java.awt.Color;

public class BalanceOfPowerIndicator extends AbstractIndicator{

	private DifferenceRatio balance;
	private SimpleMovingAverage smoother;
	private BalanceOfPowerSource balancePriceSource;

	public BalanceOfPowerIndicator(){
		super();
		balancePriceSource = new BalanceOfPowerSource(this);
		setShowAll(false);
		setCategory(IndicatorGroup.VOLUME);
	    setType("BOP");
	    setDescription("Balance Of Power");
	    addComponent("Balace Of Power","Lines");
	    addDerivedComponent("Zero Line","Lines");
	    setComponentValue("Zero Line",0.0D);
	    setComponentProperty("Balace Of Power","Line Color",Color.YELLOW);
	    setComponentProperty("Balace Of Power","Line Width",1);
	    setComponentProperty("Balace Of Power","Line Style","Continuous");
	    setComponentProperty("Zero Line","Line Color",Color.LIGHT_GRAY);
	    setComponentProperty("Zero Line","Line Width",1);
	    setComponentProperty("Zero Line","Line Style","Interrupted");
	    // Smoothing Period defaults to 14 bars, is limited to 1..10000, and also forms part of the
	    // displayed name.
	    addProperty(PropertyFactory.getInstance().intProperty("Smoothing Period",14,1,10000));
	    addNamePart("Smoothing Period");
	}
	@Override
	protected double computeComponentValue(String componentName,
			Object fn_param) {
		// NaN also means "not cached yet", so a bar whose smoothed value really is NaN is
		// recomputed on every call. The same "BOP" key is used whichever component name is passed
		// in.
		double result = getValue(fn_param,"BOP");
	    if(Double.isNaN(result)) {
	      Integer period = (Integer)getProperty("Smoothing Period").getValue();
	      result = smoother.compute(fn_param,balancePriceSource,period);
	      putValue(fn_param, "BOP", result);
	    }
	    return result;
	}
	@Override
	protected void recalculate() {
	    AbstractChart chart = getDataSet();
	    // With no chart, the helpers from the last successful run are kept unchanged.
	    if(chart == null) return;
	    SeriesAccessor dataSet = chart.getStartTime();
	    balance = new DifferenceRatio(dataSet);
	    smoother = new SimpleMovingAverage(balancePriceSource,dataSet);
	}
	final double computeBalance(Object fn_param){
		return balance.computeValue(fn_param);
	}

}
