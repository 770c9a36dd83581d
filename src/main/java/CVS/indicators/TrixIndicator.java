/*
 * Computes TRIX, the one-bar change of a triple exponential average of the log price, scaled by
 * 10000. Each stage feeds the next through a ValueFunction adapter: logPrice caches under VS1,
 * ema1 smooths it into VS2, ema2 smooths that into VS3, and computeComponentValue smooths ema2 a
 * third time at the bar and the one before. One EmaIndicator built in recalculate serves all three
 * smoothings, so recalculate must run before any value is asked for. A cached NaN counts as a
 * miss, so a stage that yields NaN is recomputed on each call.
 */
package CVS.indicators;

import CVS.chart.AbstractIndicator;
import CVS.candle.pattern.BarFirstValue;
import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;
import CVS.candle.pattern.MedianPrice;
import CVS.candle.pattern.OhlcAverage;
import CVS.candle.pattern.TypicalPrice;
import CVS.chart.AbstractChart;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.indicators2.EmaIndicator;
import CVS.properties.PropertyFactory;

import java.awt.Color;
import java.util.Vector;

public class TrixIndicator extends AbstractIndicator 
{

	public TrixIndicator()
	{
		setCategory(IndicatorGroup.OSCILLATORS);
		setType("TRIX");
		setDescription("Triple Exponential Average");
		
		// Components
		//	o Trix Line
		// 	o Zero Line
		addComponent("TRIX", "Lines");
		addDerivedComponent("Zero Line", "Lines");
		setComponentValue("Zero Line", 0.0);
		
		// Properties
		//	o price series
		//	o length
		PropertyFactory propertyFactory = PropertyFactory.getInstance();
		// Each option must match a branch in logPrice exactly; an unmatched string leaves the
		// price NaN.
		Vector priceOptions = new Vector(7);
		priceOptions.addElement("Close");
		priceOptions.addElement("Open");
		priceOptions.addElement("High");
		priceOptions.addElement("Low");
		priceOptions.addElement("HL MidPoint");
		priceOptions.addElement("HLC MidPoint");
		priceOptions.addElement("HLCO MidPoint");
		addProperty(propertyFactory.stringProperty("Price", "Close", priceOptions.elements()));
		// Length, default 9 and bounded 1 to 10000, is the span of all three smoothings.
		addProperty(propertyFactory.intProperty("Length", 9, 1, 10000));
		addNamePart("Price");
		addNamePart("Length");
		
		// set up an initial look for this indicator
		setComponentProperty("TRIX", "Line Color", Color.WHITE);
		setComponentProperty("TRIX", "Line Width", Integer.valueOf(1));
		setComponentProperty("TRIX", "Line Style", "Continuous");
		setComponentProperty("Zero Line", "Line Color", Color.GRAY);
		setComponentProperty("Zero Line", "Line Width", Integer.valueOf(1));
		setComponentProperty("Zero Line", "Line Style", "Interrupted");
	}

	private OhlcAverage ohlcAverage;
	private ClosePrice closePrice;
	private HighPrice highPrice;
	private LowPrice lowPrice;
	private BarFirstValue openPrice;
	private MedianPrice medianPrice;
	private TypicalPrice typicalPrice;
	private EmaIndicator tripleEma;
	
	/**
	 * Field initializers run before the constructor body, so these adapters exist before
	 * recalculate hands logPriceFunction to the EmaIndicator.
	 */
	private LogPriceFunction logPriceFunction = new LogPriceFunction(this);
	private Ema1Function ema1Function = new Ema1Function(this);
	private Ema2Function ema2Function = new Ema2Function(this);
	@Override
	protected void recalculate() 
	{		
		AbstractChart ds=getDataSet();
		if(ds==null)return;
		
		SeriesAccessor plotModel=ds.getStartTime();
		this.highPrice=new HighPrice();
		this.lowPrice=new LowPrice();
		this.closePrice=new ClosePrice();
		this.openPrice=new BarFirstValue();
		this.medianPrice=new MedianPrice();
		this.typicalPrice=new TypicalPrice();
		this.ohlcAverage=new OhlcAverage();
		this.tripleEma=new EmaIndicator(logPriceFunction, plotModel);
	}
	
	// TRIX is the one-bar change of the triple-smoothed log price.
	@Override
	protected double computeComponentValue(String ignore, Object address) 
	{
		SeriesAccessor sa=dataSet.getStartTime();
		Integer len=(Integer)this.getProperty("Length").getValue();
		Object prev=sa.getRawValue(address, -1);
		
		// A bar with no predecessor has no one-bar change, so it gets no value.
		if(prev==null)return Double.NaN;
		
		//Previous bar Trix
		double pTrix=tripleEma.compute(prev,ema2Function,len);
		
		//current bar Trix
		double cTrix=tripleEma.compute(address,ema2Function,len);
		// A smoothed log change of 0.0005, about a 0.05 percent move, plots as 5.
		return (cTrix-pTrix)*10000;
	}
	
	
	final double logPrice(Object address)
	{
		double log =Double.NaN;
		// getValue returns NaN on a miss, so the price is looked up and logged only once per bar.
		double value=getValue(address, "VS1");
		if(Double.isNaN(value))
		{
			String pt=(String)getProperty("Price").getValue();
			if (pt.equals("High")) {
				value=this.highPrice.value(address);
			} else if (pt.equals("Low")) {
				value=this.lowPrice.value(address);
			} else if (pt.equals("Open")) {
				value=this.openPrice.value(address);
			} else if (pt.equals("Close")) {
				value=this.closePrice.value(address);
			} else if (pt.equals("HL MidPoint")) {
				value=this.medianPrice.value(address);
			} else if (pt.equals("HLC MidPoint")) {
				value=this.typicalPrice.value(address);
			} else if (pt.equals("HLCO MidPoint")) {
				value=this.ohlcAverage.value(address);
			}
			// Math.log gives -Infinity for a zero price and NaN for a negative or missing one.
			value=Math.log(value);
			putValue(address, "VS1", value);
		}
		return value;
	}
	
	final double ema1(Object address)
	{
		double value=getValue(address, "VS2");
		if(Double.isNaN(value))
		{
			Integer len=(Integer)this.getProperty("Length").getValue();
			// ema1 smooths the log prices; ema2 below smooths ema1, reading it back through its
			// cache.
			value=this.tripleEma.compute(address, logPriceFunction, len);
			this.putValue(address, "VS2", value);
		}
		return value;
	}
		
	final double ema2(Object address)
	{
		double value=getValue(address, "VS3");
		if(Double.isNaN(value))
		{
			Integer len=(Integer)this.getProperty("Length").getValue();
			value=this.tripleEma.compute(address, ema1Function, len);
			this.putValue(address, "VS3", value);
		}
		return value;
	}
	
}
