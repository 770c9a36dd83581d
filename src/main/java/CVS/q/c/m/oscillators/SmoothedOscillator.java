/*
 * Plots a smoothed oscillator: the difference between a fast and a slow exponential moving average
 * of a chosen price, with a flat zero line. Each length property n becomes an average length of
 * 2n-1 before use. The constructor declares the plots and properties, and initialize builds the
 * price sources and averages once a chart exists. computeSmoothed does the math per time and
 * caches it under VS2, while selectPrice reads the chosen price and caches it under VS1.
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

public class SmoothedOscillator extends AbstractIndicator {
	private ClosePrice closeSource;
	private LowPrice lowSource;
	private HighPrice highSource;
	private BarFirstValue openSource;
	private MedianPrice hlMidSource;
	private TypicalPrice hlcMidSource;
	private OhlcAverage hlcoMidSource;
	private EmaIndicator slowMa;
	private EmaIndicator fastMa;
	/**
	 * Built with this indicator and passed to both averages, both as their input and in each
	 * compute call.
	 */
	private LegQuote sourceHelper = new LegQuote(this);
	
	public SmoothedOscillator() {
		setOverlay(false);
		setGroup(IndicatorGroup.OSCILLATORS);
		setShortName("SOSC");
		setDescription("Smoothed Oscillator");
		
		addPlot("SOSC", "Lines");
		addDerivedComponent("Zero Line", "Lines");
		setComponentValue("Zero Line", 0.0);
		
		PropertyFactory pf = PropertyFactory.getInstance();
		
		Vector options = new Vector(7);
		options.addElement("Close");
		options.addElement("Open");
		options.addElement("High");
		options.addElement("Low");
		options.addElement("HL MidPoint");
		options.addElement("HLC MidPoint");
		options.addElement("HLCO MidPoint");
		
		addProperty(pf.stringProperty("Price", "Close", options.elements()));
		addProperty(pf.intProperty("Fast Length", 5, 1, 10000));
		addProperty(pf.intProperty("Slow Length", 10, 1, 10000));
		
		addNamePart("Price");
		addNamePart("Fast Length");
		addNamePart("Slow Length");
		
		setComponentProperty("SOSC", "Line Color", Color.WHITE);
		setComponentProperty("SOSC", "Line Width", 1);
		setComponentProperty("SOSC", "Line Style", "Continuous");

		setComponentProperty("Zero Line", "Line Color", Color.GRAY);
		setComponentProperty("Zero Line", "Line Width", 1);
		setComponentProperty("Zero Line", "Line Style", "Interrupted");
	}
	
	protected void initialize() {
		AbstractChart ch = getChart();
		
		// Without a chart, no sources or averages are created.
		if(ch == null)
			return;
			
		SeriesAccessor sa = ch.getStartTime();
		
		closeSource = new ClosePrice();
		lowSource = new LowPrice();
		highSource = new HighPrice();
		openSource = new BarFirstValue();
		hlMidSource = new MedianPrice();
		hlcMidSource = new TypicalPrice();
		hlcoMidSource = new OhlcAverage();
		
		slowMa = new EmaIndicator(sourceHelper, sa);
		fastMa = new EmaIndicator(sourceHelper, sa);
		
	}
	
	/**
	 * The line name is not consulted; every call returns the smoothed difference for that time.
	 */
	protected double computeComponentValue(String line, Object time) {
		double v = Double.NaN;
			
		v = computeSmoothed(time);
		
		return v;
	}
	
	final double selectPrice(Object time) {
		double v = getCachedValue(time, "VS1");
		
		if(Double.isNaN(v)) {
			String p = (String)getProperty("Price").getValue();
			
			// An unmatched Price text leaves v as NaN, which is cached as is.
			if(p.equals("High"))
				v = highSource.value(time);
			else if(p.equals("Low"))
				v = lowSource.value(time);
			else if(p.equals("Open"))
				v = openSource.value(time);
			else if(p.equals("Close"))
				v = closeSource.value(time);
			else if(p.equals("HL MidPoint"))
				v = hlMidSource.value(time);
			else if(p.equals("HLC MidPoint"))
				v = hlcMidSource.value(time);
			else if(p.equals("HLCO MidPoint"))
				v = hlcoMidSource.value(time);
	
			setCachedValue(time, "VS1", v);
		}
		
		return v;
	}
	
	private double computeSmoothed(Object time) {
		double v = getCachedValue(time, "VS2");
		
		// NaN marks an uncomputed time, so times that compute to NaN are recomputed on each call.
		if(Double.isNaN(v)) {
			// Lengths are read on each computation, so changes affect only times not yet cached.
			Integer fastLen = (Integer)getProperty("Fast Length").getValue();
			Integer slowLen = (Integer)getProperty("Slow Length").getValue();
			
			// With the defaults 5 and 10, the averages use lengths 9 and 19; the allowed range of
			// 1 to 10000 maps to 1 to 19999.
			double fastEma = fastMa.compute(time, sourceHelper, 2 * fastLen.intValue() - 1);
			double slowEma = slowMa.compute(time, sourceHelper, 2 * slowLen.intValue() - 1);
		
			// The result is a difference in price units, not a ratio: 101.5 and 100.0 give 1.5.
			v = fastEma - slowEma;
		
			setCachedValue(time, "VS2", v);
		}
		
		return v;
	}
}
