/*
 * Computes momentum as the selected price now minus the selected price Length bars earlier,
 * plotted against a constant Zero Line. recalculate captures the chart's series accessor and
 * builds the seven price readers. computeComponentValue uses the accessor to step back Length bars
 * and uses selectedPrice, memoized under VS1, to read both prices.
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
import CVS.properties.PropertyFactory;
import CVS.chart.SeriesAccessor;

import java.awt.Color;
import java.util.Vector;

public class MomentumIndicator extends AbstractIndicator
{
	private ClosePrice closePrice;
	private LowPrice lowPrice;
	private HighPrice highPrice;
	private BarFirstValue openPrice;
	private MedianPrice hlMidPrice;
	private TypicalPrice hlcMidPrice;
	private OhlcAverage hlcoMidPrice;
	/**
	 * Null until recalculate runs with a data set; computeComponentValue checks it so that it
	 * returns NaN instead of failing.
	 */
	private SeriesAccessor priceData = null;

	public MomentumIndicator()
	{
		setShowAll(false);
		setCategory(IndicatorGroup.OSCILLATORS);
		setType("MOM");
		setDescription("Momentum");
		addComponent("MOM", "Lines");
		addDerivedComponent("Zero Line", "Lines");
		setComponentValue("Zero Line", 0.0);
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
		addPropertyListener(f.intProperty("Length", 12, 1, 10000));
		addNamePart("Price");
		addNamePart("Length");
		setComponentProperty("MOM", "Line Color", new Color(204, 0, 0));
		setComponentProperty("MOM", "Line Width", Integer.valueOf(1));
		setComponentProperty("MOM", "Line Style", "Continuous");
		setComponentProperty("Zero Line", "Line Color", new Color(153, 153, 153));
		setComponentProperty("Zero Line", "Line Width", Integer.valueOf(1));
		setComponentProperty("Zero Line", "Line Style", "Interrupted");
	}

	@Override
	protected void recalculate()
	{
		AbstractChart dataSet = getDataSet();
		if (dataSet == null) return;
		priceData = dataSet.getStartTime();
		highPrice = new HighPrice();
		lowPrice = new LowPrice();
		closePrice = new ClosePrice();
		openPrice = new BarFirstValue();
		hlMidPrice = new MedianPrice();
		hlcMidPrice = new TypicalPrice();
		hlcoMidPrice = new OhlcAverage();
	}

	@Override
	protected double computeComponentValue(String componentName, Object time)
	{
		if (priceData == null) return Double.NaN;
		Integer length = (Integer) getProperty("Length").getValue();
		// The negated Length is passed as the offset to reach the earlier time, and a null result
		// means the series does not reach back that far, giving NaN. Example: with a Length of 12,
		// a close of 105 now and 100 twelve bars earlier gives 5.
		Object prevTime = priceData.getRawValue(time, -length.intValue());
		if (prevTime == null) return Double.NaN;
		double a = selectedPrice(time);
		double b = selectedPrice(prevTime);
		return a - b;
	}

	private double selectedPrice(Object time)
	{
		// Cached under VS1, so each bar's price is read only once even though it serves as the
		// current price for one bar and the earlier price for another. An unrecognised Price value
		// gives NaN, which is recomputed on every call.
		double v = getValue(time, "VS1");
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
}
