/*
 * Computes a single MACDX line from a price type the user picks: close, open, high, low or one of
 * three mid-point blends. Unlike MacdIndicator, its base series is the mean of the fast and slow
 * EMAs rather than their difference. A signal EMA is taken of that mean, and the plotted value is
 * the absolute value of price plus (mean minus signal). Every period is a length property
 * multiplied by Time Ratio. SelectedPriceSource and FastSlowSource feed the price and the mean
 * into the EmaIndicator objects that recalculate builds, and intermediate values are memoized per
 * time under VS1, VS2 and MACDAvg.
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
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.indicators2.EmaIndicator;
import CVS.properties.PropertyFactory;

import java.awt.Color;
import java.util.Vector;

public class MacdXoverIndicator extends AbstractIndicator
{
	private ClosePrice closePrice;
	private LowPrice lowPrice;
	private HighPrice highPrice;
	private BarFirstValue openPrice;
	private MedianPrice hlMidPrice;
	private TypicalPrice hlcMidPrice;
	private OhlcAverage hlcoMidPrice;
	private EmaIndicator signalAverage;
	private EmaIndicator slowAverage;
	private EmaIndicator fastAverage;
	private SelectedPriceSource selectedPriceSource = new SelectedPriceSource(this);
	private FastSlowSource fastSlowSource = new FastSlowSource(this);

	public MacdXoverIndicator()
	{
		setShowAll(true);
		setCategory(IndicatorGroup.OSCILLATORS);
		setType("MACDX");
		setDescription("MACD Xover");
		addComponent("MACDX", "Lines");
		PropertyFactory f = PropertyFactory.getInstance();
		Vector priceTypes = new Vector(7);
		priceTypes.addElement("Close");
		priceTypes.addElement("Open");
		priceTypes.addElement("High");
		priceTypes.addElement("Low");
		priceTypes.addElement("HL MidPoint");
		priceTypes.addElement("HLC MidPoint");
		priceTypes.addElement("HLCO MidPoint");
		addPropertyListener(f.stringProperty("Price", "Close", priceTypes.elements()));
		addPropertyListener(f.intProperty("Fast Length", 12, 1, 10000));
		addPropertyListener(f.intProperty("Slow Length", 26, 1, 10000));
		addPropertyListener(f.intProperty("MACD Length", 9, 1, 10000));
		addPropertyListener(f.intProperty("Time Ratio", 1, 1, 10000));
		addNamePart("Fast Length");
		addNamePart("Slow Length");
		addNamePart("MACD Length");
		addNamePart("Time Ratio");
		setComponentProperty("MACDX", "Line Color", Color.PINK);
		setComponentProperty("MACDX", "Line Width", Integer.valueOf(1));
		setComponentProperty("MACDX", "Line Style", "Interrupted");
	}

	@Override
	protected void recalculate()
	{
		// All seven price readers are built, so selectedPrice can use whichever Price type is set.
		// Without a data set this returns early, and the readers and averages stay null on a first
		// call.
		AbstractChart dataSet = getDataSet();
		if (dataSet == null) return;
		SeriesAccessor start = dataSet.getStartTime();
		highPrice = new HighPrice();
		lowPrice = new LowPrice();
		closePrice = new ClosePrice();
		openPrice = new BarFirstValue();
		hlMidPrice = new MedianPrice();
		hlcMidPrice = new TypicalPrice();
		hlcoMidPrice = new OhlcAverage();
		signalAverage = new EmaIndicator(fastSlowSource, start);
		slowAverage = new EmaIndicator(selectedPriceSource, start);
		fastAverage = new EmaIndicator(selectedPriceSource, start);
	}

	@Override
	protected double computeComponentValue(String componentName, Object time)
	{
		// componentName is not consulted, since MACDX is the only component. Example: a price of
		// 50, a mean of 48.5 and a signal of 48.0 give |50 + 0.5| = 50.5.
		double fastSlowDiff = fastSlowAverage(time) - signalLine(time);
		return Math.abs(selectedPriceSource.value(time) + fastSlowDiff);
	}

	private double fastSlowAverage(Object time)
	{
		return fastSlowSource.value(time);
	}

	private double signalLine(Object time)
	{
		// Cached under MACDAvg even though that is not a component here. The signal period is MACD
		// Length times Time Ratio, so 9 and 2 give an 18-period EMA over fastSlowSource.
		double v = getValue(time, "MACDAvg");
		if (Double.isNaN(v))
		{
			Integer signalLength = (Integer) getProperty("MACD Length").getValue();
			Integer timeRatio = (Integer) getProperty("Time Ratio").getValue();
			int signalPeriod = signalLength.intValue() * timeRatio.intValue();
			v = signalAverage.compute(time, fastSlowSource, signalPeriod);
			putValue(time, "MACDAvg", v);
		}
		return v;
	}

	final double selectedPrice(Object time)
	{
		// Cached under VS1. A Price value matching none of the seven names leaves v as NaN, which
		// is stored but still counts as a miss and is recomputed on every call.
		double v = Double.NaN;
		v = getValue(time, "VS1");
		if (Double.isNaN(v))
		{
			String pricetype = (String) getProperty("Price").getValue();
			if (pricetype.equals("High"))
				v = highPrice.value(time);
			else if (pricetype.equals("Low"))
				v = lowPrice.value(time);
			else if (pricetype.equals("Open"))
				v = openPrice.value(time);
			else if (pricetype.equals("Close"))
				v = closePrice.value(time);
			else if (pricetype.equals("HL MidPoint"))
				v = hlMidPrice.value(time);
			else if (pricetype.equals("HLC MidPoint"))
				v = hlcMidPrice.value(time);
			else if (pricetype.equals("HLCO MidPoint"))
				v = hlcoMidPrice.value(time);
			putValue(time, "VS1", v);
		}
		return v;
	}

	final double computeFastSlowAverage(Object time)
	{
		// Takes the mean of the two EMAs over the selected price, not their difference. Example: a
		// Time Ratio of 2 gives periods 24 and 52, and EMAs of 101 and 99 give 100, cached under
		// VS2.
		double v = getValue(time, "VS2");
		if (Double.isNaN(v))
		{
			Integer fastLength = (Integer) getProperty("Fast Length").getValue();
			Integer slowLength = (Integer) getProperty("Slow Length").getValue();
			Integer timeRatio = (Integer) getProperty("Time Ratio").getValue();
			int fastPeriod = fastLength.intValue() * timeRatio.intValue();
			int slowPeriod = slowLength.intValue() * timeRatio.intValue();
			v = (fastAverage.compute(time, selectedPriceSource, fastPeriod) + slowAverage.compute(time, selectedPriceSource, slowPeriod)) / 2.0;
			putValue(time, "VS2", v);
		}
		return v;
	}
}
