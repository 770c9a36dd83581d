/*
 * Computes the Money Flow Index over a window of Length times from the series accessor. For each
 * consecutive pair, the later bar's typical price times its volume is added to positive flow when
 * the typical price rose and to negative flow when it fell. The result is 100 − 100/(1 +
 * positive/negative). recalculate captures the accessor and the price and volume readers that
 * computeComponentValue needs.
 */
package CVS.indicators;

import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;
import CVS.candle.pattern.VolumeValue;
import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;
import CVS.properties.PropertyFactory;

import java.awt.Color;

/**
 * Money Flow Index indicator.
 */
public class MoneyFlowIndexIndicator extends AbstractIndicator
{
	private VolumeValue volume;
	private ClosePrice closePrice;
	private LowPrice lowPrice;
	private HighPrice highPrice;
	private SeriesAccessor priceData;

	public MoneyFlowIndexIndicator()
	{
		setCategory(IndicatorGroup.WAVES);
		setType("MFI");
		setDescription("Money Flow Index");
		addComponent("MFI", "Lines");
		setComponentProperty("MFI", "Line Color", Color.RED);
		setComponentProperty("MFI", "Line Width", Integer.valueOf(1));
		setComponentProperty("MFI", "Line Style", "Continuous");
		PropertyFactory f = PropertyFactory.getInstance();
		addPropertyListener(f.intProperty("Length", 14, 2, 10000));
		addNamePart("Length");
	}

	@Override
	protected void recalculate()
	{
		AbstractChart dataSet = getDataSet();
		if (dataSet == null) return;
		priceData = dataSet.getStartTime();
		volume = new VolumeValue();
		closePrice = new ClosePrice();
		lowPrice = new LowPrice();
		highPrice = new HighPrice();
	}

	@Override
	protected double computeComponentValue(String componentName, Object time)
	{
		double v = 0.0;
		double p = 0.0;
		double n = 0.0;
		Integer length = (Integer) getProperty("Length").getValue();
		if (priceData == null) return Double.NaN;
		ObjectListView vt = priceData.toScreenPoint(time, length);
		// A window holding fewer than Length times gives NaN. A full window of Length times yields
		// Length − 1 consecutive pairs.
		if (vt.size() < length.intValue()) return Double.NaN;
		for (int i = 1; i < vt.size(); ++i)
		{
			Object t1 = vt.get(i - 1);
			Object t2 = vt.get(i);
			// Pairs with a missing time are skipped, and pairs with equal typical prices add to
			// neither side.
			if (t2 == null || t1 == null) continue;
			double p1 = typicalPrice(t1);
			double p2 = typicalPrice(t2);
			double vt1 = volume.value(t2);
			if (p1 < p2)
				p += p2 * vt1;
			else if (p1 > p2) n += p2 * vt1;
		}
		// Example: positive flow of 3000 and negative flow of 1000 give 100 − 100/4 = 75. With no
		// falling pairs, p/n is infinite and the result is 100, and with no rising or falling
		// pairs, 0/0 yields NaN.
		v = 100.0 - 100.0 / (1.0 + p / n);
		return v;
	}

	private double typicalPrice(Object time)
	{
		double c = closePrice.value(time);
		double l = lowPrice.value(time);
		double h = highPrice.value(time);
		// Example: a high of 12, a low of 9 and a close of 10.5 give 10.5. NaN in any part
		// propagates to the result.
		double v = (h + l + c) / 3.0;
		if (Double.isNaN(v)) return Double.NaN;
		return v;
	}
}
