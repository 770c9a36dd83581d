/*
 * Colors price bars by the Elder impulse rule. A bar is Rising when both an EMA of the chosen
 * price and the MACD histogram went up from the previous bar, Falling when both went down, and
 * Equilibrium otherwise. ElderPriceSource feeds selectedPrice into the price EMAs, and
 * ElderMacdSource feeds fastSlowDiff, the MACD line, into the signal EMA. The price, MACD line,
 * signal and histogram are each cached per bar through getValue/putValue, where NaN means not yet
 * computed. recalculate creates every reader and EMA, so it must run with a chart before any color
 * is computed.
 */
package CVS.indicators;

import CVS.candle.pattern.BarFirstValue;
import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;
import CVS.candle.pattern.MedianPrice;
import CVS.candle.pattern.OhlcAverage;
import CVS.candle.pattern.TypicalPrice;
import CVS.chart.AbstractChart;
import CVS.chart.ColorBarStudy;
import CVS.chart.SeriesAccessor;
import CVS.chart.DataSetProvider;
import CVS.chart.IndicatorGroup;
import CVS.chart.PlotItem;
import CVS.chart.PriceBar;
import CVS.indicators2.EmaIndicator;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;

import java.awt.Color;
import java.util.Vector;

public class ElderImpulseColorBar extends ColorBarStudy {
	
	private ClosePrice closeSource;
	private LowPrice lowSource;
	private HighPrice highSource;
	private BarFirstValue openSource;
	private MedianPrice hlMidSource;
	private TypicalPrice hlcMidSource;
	private OhlcAverage hlcoMidSource;
	/**
	 * emaOfPrice and previousEma both average the price, one at the current bar and one at the
	 * previous bar. fastEma and slowEma build the MACD line, and signalEma smooths that line.
	 */
	private EmaIndicator emaOfPrice;
	private EmaIndicator previousEma;
	private EmaIndicator signalEma;
	private EmaIndicator slowEma;
	private EmaIndicator fastEma;
	private String impulseKey;
	private String macdKey;
	private ElderPriceSource priceSource;
	private ElderMacdSource macdSource;

	public ElderImpulseColorBar(){
		super();
		priceSource = new ElderPriceSource(this);
		macdSource  = new ElderMacdSource(this);
		setShowAll(true);
		setCategory(IndicatorGroup.CUSTOM);
		setType("CB_EIS");
		setDescription("Color Bar Elder Impulse System");
		addComponent("CB_EIS","color bar dataview");
		PropertyFactory pf = PropertyFactory.getInstance();
	    Vector v = new Vector(7);
	    v.addElement("Close");
	    v.addElement("Open");
	    v.addElement("High");
	    v.addElement("Low");
	    v.addElement("HL MidPoint");
	    v.addElement("HLC MidPoint");
	    v.addElement("HLCO MidPoint");
	    Vector movingAverages = new Vector(7);
	    movingAverages.addElement("Price");
	    movingAverages.addElement("EMA");
	    movingAverages.addElement("SMA");
	    movingAverages.addElement("SHMA");
	    movingAverages.addElement("TMA");
	    movingAverages.addElement("WMA");
	    // Defaults are 13 for the impulse EMA and 12/26/9 for the MACD fast, slow and signal
	    // lengths, each limited to 1..10000.
	    addProperty(pf.stringProperty("Price","Close",v.elements()));
	    addProperty(pf.intProperty("EMA Length",13,1,10000));
	    addProperty(pf.intProperty("Fast Length",12,1,10000));
	    addProperty(pf.intProperty("Slow Length",26,1,10000));
	    addProperty(pf.intProperty("MACD Length",9,1,10000));
	    addNamePart("Price");
	    addNamePart("EMA Length");
	    addNamePart("Fast Length");
	    addNamePart("Slow Length");
	    addNamePart("MACD Length");
	    addNamePart("Rising");
	    addNamePart("Falling");
	    addNamePart("Equilibrium");
	    setSelectable("CB_EIS",false);
		
	}

	@Override
	protected void recalculate() {
		// The superclass initialisation runs before the null-chart check, so it happens even when
		// there is no chart.
		super.recalculate();//Super Class Perform Initialisation
		AbstractChart chart = getDataSet();
		if (chart == null) return;
		SeriesAccessor dataSet = chart.getStartTime();
		highSource = new HighPrice();
		lowSource = new LowPrice();
		closeSource = new ClosePrice();
		openSource = new BarFirstValue();
		hlMidSource = new MedianPrice();
		hlcMidSource = new TypicalPrice();
		hlcoMidSource = new OhlcAverage();
		emaOfPrice = new EmaIndicator(priceSource,dataSet);
		previousEma = new EmaIndicator(priceSource,dataSet);
		signalEma = new EmaIndicator(macdSource,dataSet);
		slowEma = new EmaIndicator(priceSource,dataSet);
		fastEma = new EmaIndicator(priceSource,dataSet);
	}
	@Override
	public void dispose() {
		// Returning early on a repeated call means the superclass is disposed only once.
		if(isDisposed()){
			return;
		}
		super.dispose();
	}
	@Override
	protected double computeComponentValue(String componentName, Object c) {
		// The plotted value is just the bar's own last field; this study's output is the bar
		// color, not a new line.
		return ((PriceBar)c).last;
	}
	final double selectedPrice(Object c){
		double result = Double.NaN;
		double value = getValue(c,"VS1");
		if (Double.isNaN(value)){
			// These seven strings match the Price choices; any other string caches NaN.
			String source = (String) getProperty("Price").getValue();
			if (source.equals("High")){
				value = highSource.value(c);
			}else if (source.equals("Low")){
				value = lowSource.value(c);
			}else if(source.equals("Open")){
				value = openSource.value(c);
			}else if(source.equals("Close")){
				value = closeSource.value(c);
			}else if(source.equals("HL MidPoint")){
				value = hlMidSource.value(c);
			}else if(source.equals("HLC MidPoint")){
				value = hlcMidSource.value(c);
			}else if (source.equals("HLCO MidPoint")){
				value = hlcoMidSource.value(c);
			}
			putValue(c,"VS1",value);
		}
		return value;
	}
	final double fastSlowDiff(Object c){
		double value = getValue(c,"VS2");
		if (Double.isNaN(value)){
			Integer fast_length = (Integer)getProperty("Fast Length").getValue();
			Integer slow_length = (Integer)getProperty("Slow Length").getValue();
			// This is the MACD line. For example, a fast EMA of 105.2 minus a slow EMA of 104.7
			// gives 0.5 for this bar.
			value = fastEma.compute(c,priceSource,fast_length) - slowEma.compute(c,priceSource,slow_length);
			putValue(c,"VS2",value);
		}
		return value;
	}
	private double macdLine(Object c){
		return macdSource.value(c);
	}
	private double signalLine(Object c){
		double value = getValue(c,macdKey);
		if (Double.isNaN(value)){
			Integer macdLength = (Integer)getProperty("MACD Length").getValue();
			value = signalEma.compute(c,macdSource,macdLength);
			putValue(c,macdKey,value);
		}
		return value;
	}
	private double histogram(Object c){
		double value = getValue(c,impulseKey);
		if (Double.isNaN(value)){
			// The histogram is the MACD line minus its signal; for example, 0.5 − 0.3 = 0.2.
			value = macdLine(c) - signalLine(c);
			putValue(c,impulseKey,value);
		}
		return value;
	}
	@Override
	protected Color computeBarColor(String componentName, Object c) {
		if (isColorBarEnabled()){
			if ((PriceBar)c == null) return null;
			// bar before the current one
			Object previous = dataSet.getSeries().getRawValue(c, -1);
			Integer emaLength = (Integer)getProperty("EMA Length").getValue();
			// Both EMA calls use the same length, so the comparison measures the EMA's one-bar
			// change.
			double emaValue = emaOfPrice.compute(c,priceSource,emaLength);
			double previousEmaValue = previousEma.compute(previous,priceSource,emaLength);
			double histNow = histogram(c);
			double histPrev = histogram(previous);
			// The three colors are read from component 0's properties, which ElderImpulseColorView
			// declares under these exact names.
			PropertyContainer componentProps = getComponentProperties(0);
			// The comparisons are strict, so equal values or any NaN fall through to Equilibrium.
			// EMA 101 vs 100 with histogram 0.2 vs 0.1 gives Rising, while a rising EMA with a
			// falling histogram gives Equilibrium.
			if(emaValue > previousEmaValue && histNow > histPrev){
				return (Color)componentProps.getProperty("Rising").getValue();
			}else if(emaValue < previousEmaValue && histNow < histPrev){
				return (Color)componentProps.getProperty("Falling").getValue();
			}
			return (Color)componentProps.getProperty("Equilibrium").getValue();
		}
		return null;
	}

	@Override
	protected boolean isColoredComponent(String componentName) {
		// Only the CB_EIS component is tinted.
		return componentName.equals("CB_EIS");
	}
	@Override
	protected PlotItem createComponentRenderer(String componentName,
			String rendererType, DataSetProvider svp) {
		// This type string must match the one passed to addComponent in the constructor; otherwise
		// the superclass renderer is used.
		if (rendererType.equals("color bar dataview")){
			return new ElderImpulseColorView(this,"color bar dataview",svp);
		}else {
			return super.createComponentRenderer(componentName, rendererType, svp);
		}
	}

}
