/*
 * Plots the Percentage Price Oscillator: the gap between a fast and a slow exponential moving
 * average of a chosen price, divided by the slow average, with a flat zero line. The constructor
 * declares the plots, the price choice and two lengths. initialize builds the price sources and
 * both averages once a chart exists. computeComponentValue then asks the averages for each time
 * and caches the result, and selectPrice turns the Price property into one bar value, also cached
 * per time.
 */
package CVS.q.c.m.oscillators;

import CVS.candle.pattern.BarFirstValue;
import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;
import CVS.candle.pattern.MedianPrice;
import CVS.candle.pattern.OhlcAverage;
import CVS.candle.pattern.TypicalPrice;
import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.indicators2.EmaIndicator;
import CVS.properties.PropertyFactory;

import java.awt.Color;
import java.util.Vector;

public class PpoOscillator extends AbstractIndicator {
	private static String zeroLine = "Zero Line";
	private static String price = "Price";
	private static String high = "High";
	private static String open = "Open";
	private static String low = "Low";
	private static String close = "Close";
	private static String hlMidPoint = "HL MidPoint";
	private static String hlcMidPoint = "HLC MidPoint";
	private static String hlcoMidPoint = "HLCO MidPoint";
	
	private HighPrice highSource;
	private LowPrice lowSource;
	private ClosePrice closeSource;
	private BarFirstValue openSource;
	private MedianPrice hlMidSource;
	private TypicalPrice hlcMidSource;
	private OhlcAverage hlcoMidSource;
	private EmaIndicator slowMa;
	private EmaIndicator fastMa;
	/**
	 * Built with this indicator and handed to both averages, both as their input and in each
	 * compute call.
	 */
	private AlgoDescriptor sourceHelper = new AlgoDescriptor(this);
	
	public PpoOscillator() {
		setGroup(IndicatorGroup.OSCILLATORS);
		setShortName("PPO");
		setDescription("Percentage Price Oscillator");
		
		addPlot("PPO", "Lines");
		addDerivedComponent(zeroLine, "Lines");
		setComponentValue(zeroLine, 0.0);
		
		PropertyFactory pf = PropertyFactory.getInstance();
		
		Vector options = new Vector(7);
		options.addElement(close);
		options.addElement(open);
		options.addElement(high);
		options.addElement(low);
		options.addElement(hlMidPoint);
		options.addElement(hlcMidPoint);
		options.addElement(hlcoMidPoint);
		
		addProperty(pf.stringProperty(price, close, options.elements()));
		addProperty(pf.intProperty("Fast Length", 12, 1, 10000));
		addProperty(pf.intProperty("Slow Length", 26, 1, 10000));
		
		addNamePart(price);
		addNamePart("Fast Length");
		addNamePart("Slow Length");
		
		setComponentProperty("PPO", "Line Color", new Color(150, 150, 255));
		setComponentProperty("PPO", "Line Width", 1);
		setComponentProperty("PPO", "Line Style", "Continuous");

		setComponentProperty(zeroLine, "Line Color", Color.GRAY);
		setComponentProperty(zeroLine, "Line Width", 1);
		setComponentProperty(zeroLine, "Line Style", "Interrupted");
	}
	
	protected void initialize() {
		AbstractChart ch = getChart();
		
		// Without a chart, the sources and averages are not created.
		if(ch == null)
			return;
			
		SeriesAccessor sa = ch.getStartTime();
		
		highSource = new HighPrice();
		lowSource = new LowPrice();
		closeSource = new ClosePrice();
		openSource = new BarFirstValue();
		hlMidSource = new MedianPrice();
		hlcMidSource = new TypicalPrice();
		hlcoMidSource = new OhlcAverage();
		
		slowMa = new EmaIndicator(sourceHelper, sa);
		fastMa = new EmaIndicator(sourceHelper, sa);
		
	}
	
	/**
	 * plotName is not consulted; every call yields the PPO value for that time.
	 */
	protected double computeComponentValue(String plotName, Object time) {
		double v = getCachedValue(time, "PPO");
		
		// NaN marks a time not yet computed, so a result that is NaN is recomputed on every call.
		if(Double.isNaN(v)) {
			AbstractChart ch = getChart();
		
			if(ch == null)
				return Double.NaN;

			// Property values are read on each computation, so a changed length applies only to
			// times not already cached.
			Integer fastLen = (Integer)getProperty("Fast Length").getValue();
			Integer slowLen = (Integer)getProperty("Slow Length").getValue();
			
			double fastEma = fastMa.compute(time, sourceHelper, fastLen);
			double slowEma = slowMa.compute(time, sourceHelper, slowLen);
			
			// The ratio is a fraction, not a percent: a fast value of 105 and a slow value of 100
			// give 0.05.
			v = (fastEma - slowEma) / slowEma;
			
			setCachedValue(time, "PPO", v);
		}
		
		return v;
	}
	
	/**
	 * Final and package-private, and cached per time under VS1, a key separate from the PPO cache
	 * key.
	 */
	final double selectPrice(Object time) {
		double v = Double.NaN;
		v = getCachedValue(time, "VS1");
		
		if(Double.isNaN(v)) {
			String p = (String)getProperty(price).getValue();
			
			// A Price text that matches none of the options leaves v as NaN, and NaN is what gets
			// cached.
			if(p.equals(high))
				v = highSource.value(time);
			else if(p.equals(low))
				v = lowSource.value(time);
			else if(p.equals(open))
				v = openSource.value(time);
			else if(p.equals(close))
				v = closeSource.value(time);
			else if(p.equals(hlMidPoint))
				v = hlMidSource.value(time);
			else if(p.equals(hlcMidPoint))
				v = hlcMidSource.value(time);
			else if(p.equals(hlcoMidPoint))
				v = hlcoMidSource.value(time);

			setCachedValue(time, "VS1", v);
		}
		
		return v;
	}
}
