/*
 * Draws an envelope around an exponential moving average of a selectable bar price, with a middle
 * EMA and a second EMA of its own length. Upper and lower bands sit half of stdDev × factor ×
 * middle away from the middle. The standard deviation is taken of a per-bar ratio: twice the
 * larger distance from the EMA to the highest high or lowest low over Std Dev Length bars, divided
 * by the EMA. Two adapter sources route the calculators back into priceComponent and
 * deviationComponent, and intermediate values are cached per point under MA, FASTEMA, VS1 or VS2.
 */
package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.indicators2.EmaIndicator;
import CVS.indicators2.StandardDeviation;
import CVS.candle.pattern.BarFirstValue;
import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.HighestHigh;
import CVS.candle.pattern.LowPrice;
import CVS.candle.pattern.LowestLow;
import CVS.candle.pattern.MedianPrice;
import CVS.candle.pattern.OhlcAverage;
import CVS.candle.pattern.TypicalPrice;
import CVS.properties.PropertyFactory;

import java.awt.Color;
import java.util.Vector;

public class ElderAutoEnvelope extends AbstractIndicator {

    //calculator of the highest high price value
	private HighestHigh highestHigh;
    //calculator of the lowest low price value
	private LowestLow lowestLow;
	
    //source of the close price value
	private ClosePrice closeSource;
	private LowPrice lowSource;
	private HighPrice highSource;
	private BarFirstValue openSource;
	private MedianPrice hlMidSource;
	private TypicalPrice hlcMidSource;
	private OhlcAverage hlcoMidSource;

    //source of the EMA line value
	private EmaIndicator emaLine;
    //source of the Fast EMA line value
	private EmaIndicator fastEmaLine;
    //source of the Standard Deviation value
	private StandardDeviation stdDev;

    /**
     * Adapters that let the EMA and standard-deviation calculators read priceComponent and
     * deviationComponent.
     */
    private ElderAutoEnvelopePriceSource priceSource = new ElderAutoEnvelopePriceSource(this);
	private ElderAutoEnvelopeDeviationSource deviationSource = new ElderAutoEnvelopeDeviationSource(this);

	public ElderAutoEnvelope() {
		setShowAll(true);
		setCategory(IndicatorGroup.CHANNELS);
		setType("EAE");
		setDescription("Elder Auto Envelope");
		addComponent("Upper Band", "Lines");
		addComponent("Middle Band", "Lines");
		addComponent("Fast EMA Band", "Lines");
		addComponent("Lower Band", "Lines");
		PropertyFactory t1 = PropertyFactory.getInstance();
		Vector vector = new Vector(8);
		vector.addElement("Close");
		vector.addElement("Open");
		vector.addElement("High");
		vector.addElement("Low");
		vector.addElement("HL MidPoint");
		vector.addElement("HLC MidPoint");
		vector.addElement("HLCO MidPoint");
		addProperty(t1.stringProperty("Price", "Close", vector
				.elements()));
		Vector vector1 = new Vector(7);
		vector1.addElement("Close");
		vector1.addElement("Open");
		vector1.addElement("High");
		vector1.addElement("Low");
		vector1.addElement("HL MidPoint");
		vector1.addElement("HLC MidPoint");
		vector1.addElement("HLCO MidPoint");
		addProperty(t1.intProperty("EMA Length", 22, 1, 10000));
		addProperty(t1.intProperty("Fast EMA Length", 13, 1, 10000));
		// Range 0 to 10000; a factor of 0 puts both outer bands on the middle band.
		addProperty(t1.doubleProperty("Std Dev Factor", 2.7D, 0.0D, 10000D));
		addProperty(t1.intProperty("Std Dev Length", 100, 1, 10000));
		addNamePart("EMA Length");
		addNamePart("Fast EMA Length");
		addNamePart("Std Dev Factor");
		addNamePart("Std Dev Length");
		setComponentProperty("Upper Band", "Line Color", new Color(255, 255, 200));
		setComponentProperty("Upper Band", "Line Width", Integer.valueOf(1));
		setComponentProperty("Upper Band", "Line Style", "Interrupted");
		setComponentProperty("Middle Band", "Line Color", Color.yellow);
		setComponentProperty("Middle Band", "Line Width", Integer.valueOf(1));
		setComponentProperty("Middle Band", "Line Style", "Continuous");
		setComponentProperty("Fast EMA Band", "Line Color", Color.red);
		setComponentProperty("Fast EMA Band", "Line Width", Integer.valueOf(1));
		setComponentProperty("Fast EMA Band", "Line Style", "Continuous");
		setComponentProperty("Lower Band", "Line Color", new Color(255, 255, 200));
		setComponentProperty("Lower Band", "Line Width", Integer.valueOf(1));
		setComponentProperty("Lower Band", "Line Style", "Interrupted");
		addExtraParam("Upper Band", "Line Color", "Lower Band", "Line Color");
		addExtraParam("Upper Band", "Line Width", "Lower Band", "Line Width");
		addExtraParam("Upper Band", "Line Style", "Lower Band", "Line Style");
	}

	@Override
	protected void recalculate() {
		// With no chart nothing is built, and computeComponentValue would then fail on a null
		// stdDev.
		AbstractChart chart = getDataSet();
		if (chart == null) {
			return;
		}
		SeriesAccessor obj = chart.getStartTime();
		highestHigh = new HighestHigh(obj);
		lowestLow = new LowestLow(obj);
		highSource = new HighPrice();
		lowSource = new LowPrice();
		closeSource = new ClosePrice();
		openSource = new BarFirstValue();
		hlMidSource = new MedianPrice();
		hlcMidSource = new TypicalPrice();
		hlcoMidSource = new OhlcAverage();
		// Both EMAs read the same price source; only the length passed at compute time separates
		// them.
		emaLine = new EmaIndicator(priceSource, obj);
		fastEmaLine = new EmaIndicator(priceSource, obj);
		stdDev = new StandardDeviation(deviationSource, obj);
	}

	@Override
	protected double computeComponentValue(String s, Object obj) {
		double res = 0.0D / 0.0D;
		double v1 = 0.0D / 0.0D;
		Double factor = (Double) getProperty("Std Dev Factor")
				.getValue();
		Integer stdDevLength = (Integer) getProperty("Std Dev Length")
				.getValue();
		double d2 = factor.doubleValue();
		int len = stdDevLength.intValue();
		double fastEma = fastEmaValue(obj);
		double ma = emaValue(obj);
		// Example: ma 100, stdDev 0.01 and factor 2.7 give v1 2.7, so Upper is 101.35 and Lower is
		// 98.65.
		v1 = stdDev.stdDev(obj, deviationSource, len) * d2 * ma;
		// An undefined middle EMA makes every component NaN, the fast EMA included.
		if (Double.isNaN(ma)) {
			return res;
		}
		if (s.equals("Upper Band")) {
			res = ma + v1 / 2D;
		} else if (s.equals("Middle Band")) {
			res = ma;
		} else if (s.equals("Fast EMA Band")) {
			res = fastEma;
		} else if (s.equals("Lower Band")) {
			res = ma - v1 / 2D;
		}
		return res;
	}

	/**
	 * Returns the middle EMA over EMA Length, cached under MA; deviationComponent reuses this same
	 * cache.
	 */
	private double emaValue(Object obj) {
		double res = getValue(obj, "MA");
		if (Double.isNaN(res)) {
			Integer length = (Integer) getProperty("EMA Length")
					.getValue();
			res = emaLine.compute(obj, priceSource, length);
			putValue(obj, "MA", res);
		}
		return res;
	}

	/**
	 * Same pattern as emaValue, using FASTEMA and Fast EMA Length, default 13.
	 */
	private double fastEmaValue(Object obj) {
		double res = getValue(obj, "FASTEMA");
		if (Double.isNaN(res)) {
			Integer length = (Integer) getProperty("Fast EMA Length")
					.getValue();
			res = fastEmaLine.compute(obj, priceSource, length);
			putValue(obj, "FASTEMA", res);
		}
		return res;
	}

	/**
	 * An unknown Price name leaves NaN, which is stored but retried on the next call, since NaN
	 * marks an empty slot.
	 */
	final double priceComponent(Object obj) {
		double res = 0.0D / 0.0D;
		res = getValue(obj, "VS1");
		if (Double.isNaN(res)) {
			String s = (String) getProperty("Price").getValue();
			if (s.equals("High")) {
				res = highSource.value(obj);
			} else if (s.equals("Low")) {
				res = lowSource.value(obj);
			} else if (s.equals("Open")) {
				res = openSource.value(obj);
			} else if (s.equals("Close")) {
				res = closeSource.value(obj);
			} else if (s.equals("HL MidPoint")) {
				res = hlMidSource.value(obj);
			} else if (s.equals("HLC MidPoint")) {
				res = hlcMidSource.value(obj);
			} else if (s.equals("HLCO MidPoint")) {
				res = hlcoMidSource.value(obj);
			}
			putValue(obj, "VS1", res);
		}
		return res;
	}

	/**
	 * Example: EMA 100, highest high 104 and lowest low 97 give max(4, 3) = 4 and a ratio of 0.08.
	 * An EMA of 0 makes the ratio infinite or NaN.
	 */
	final double deviationComponent(Object obj) {
		double res = 0.0D / 0.0D;
		double ema = 0.0D / 0.0D;
		res = getValue(obj, "VS2");
		if (Double.isNaN(res)) {
			ema = emaValue(obj);
			Integer stdDevLength = (Integer) getProperty(
					"Std Dev Length").getValue();
			int len = stdDevLength.intValue();
			double hh = highestHigh.getHighest(obj, len);
			double ll = lowestLow.getLowest(obj, len);
			double diff = Math.max(Math.abs(hh - ema), Math.abs(ll - ema));
			res = 2D * diff / ema;
			putValue(obj, "VS2", res);
		}
		return res;
	}
}
