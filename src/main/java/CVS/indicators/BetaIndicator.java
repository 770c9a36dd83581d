/*
 * Plots the least-squares slope of a chosen price over the last Length bars. recalculate stores
 * the chart's accessor and creates the four price readers. computeComponentValue then asks the
 * accessor for the window of bars and reads each one through BetaPriceSource. That adapter calls
 * back into selectedPrice, which caches the chosen price per bar under "VS1". Until recalculate
 * has found a chart, every value is NaN.
 */
package CVS.indicators;

import CVS.candle.pattern.BarFirstValue;
import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;
import CVS.chart.AbstractChart;
import CVS.chart.SeriesAccessor;
import CVS.chart.IndicatorGroup;
import CVS.chart.AbstractIndicator;
import CVS.collections.ObjectListView;
import CVS.properties.PropertyFactory;

import java.awt.Color;
import java.util.Vector;

public class BetaIndicator extends AbstractIndicator{

	private HighPrice highSource;
	private LowPrice lowSource;
	private ClosePrice closeSource;
	private BarFirstValue openSource;
	private SeriesAccessor dataSet;
	private BetaPriceSource priceSource;

	public BetaIndicator(){
		super();
		priceSource =  new BetaPriceSource(this);
		setCategory(IndicatorGroup.WAVES);
		setType("BETA");
		setDescription("Beta");
		addComponent("BETA","Lines");
		PropertyFactory pf = PropertyFactory.getInstance();
		Vector v = new Vector(3);
		v.addElement("Close");
		v.addElement("Open");
		v.addElement("High");
		v.addElement("Low");
		// The four choices must match the strings compared in selectedPrice, or nothing is read.
		addProperty(pf.stringProperty("Price","Close",v.elements()));
		addProperty(pf.intProperty("Length",14,1,10000));
	    addNamePart("Price");
	    addNamePart("Length");
	    setComponentProperty("BETA","Line Color",Color.LIGHT_GRAY);
	    setComponentProperty("BETA","Line Width",1);
	    setComponentProperty("BETA","Line Style","Continuous");
	}
	@Override
	protected void recalculate() {
		AbstractChart chart = getDataSet();
	    if(chart == null) return;
	    dataSet = chart.getStartTime();
	    highSource = new HighPrice();
	    lowSource = new LowPrice();
	    closeSource = new ClosePrice();
	    openSource = new BarFirstValue();
	}
	@Override
	protected double computeComponentValue(String componentName,
			Object fn_param) {
		double result = Double.NaN;
		// dataSet stays null until recalculate runs with a chart.
		if (dataSet == null) return Double.NaN;
		Integer lengthObj = (Integer) getProperty("Length").getValue();
	    int length = lengthObj.intValue();
	    ObjectListView points = dataSet.toScreenPoint(fn_param,length);
	    // A window shorter than Length, as at the start of the series, gives NaN instead of a
	    // slope over too few bars.
	    if(points.size() < lengthObj.intValue()) {
	      return Double.NaN;
	    }
	    // least-squares slope of the price over the bar index
	    double sumX = 0.0D;
	    double sumY = 0.0D;
	    double sumXX = 0.0D;
	    double sumXY = 0.0D;
	    // The index i is x and the price is y. For prices 1, 2, 3 with Length 3 the sums are Σx 3,
	    // Σy 6, Σxx 5 and Σxy 8, giving (24 − 18) / (15 − 9) = 1. Null entries add nothing to the
	    // sums.
	    for(int i = 0;i < points.size();i++) {
	      Object item = points.get(i);
	      if(item != null) {
	        double price = priceSource.value(item);
	        // A single missing price makes the whole slope NaN.
	        if(Double.isNaN(price)) {
	          return Double.NaN;
	        }
	        sumX += i;
	        sumY += price;
	        sumXX += i * i;
	        sumXY += i * price;
	      }
	    }
	    // With Length 1 and one bar, both numerator and denominator are 0, so the double division
	    // yields NaN.
	    return (length * sumXY - sumX * sumY) / (length * sumXX - Math.pow(sumX,2));
	}
	final double selectedPrice(Object param){
		double result = getValue(param,"VS1");
	    // A source string outside the four choices leaves NaN, which is stored like any other
	    // value.
	    if(Double.isNaN(result)) {
	      String source = (String)getProperty("Price").getValue();
	      if(source.equals("High")) {
	        result = highSource.value(param);
	      }
	      else if(source.equals("Low")) {
	        result = lowSource.value(param);
	      }
	      else if(source.equals("Close")) {
	        result = closeSource.value(param);
	      }
	      else if(source.equals("Open")) {
	        result = openSource.value(param);
	      }
	      putValue(param,"VS1",result);
	    }
	    return result;
	}

}
