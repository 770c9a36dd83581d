/*
 * Plots the weighted close of each bar, (2 × close + high + low) / 4, as a single line; for high
 * 10, low 6 and close 8 the value is (8 + 8 + 6 + 10) / 4 = 8. recalculate creates the high, low
 * and close readers and must run with a chart attached before any value is read. Each result is
 * cached per point under VS1.
 */
package CVS.indicators;

import CVS.chart.IndicatorGroup;
import CVS.chart.AbstractIndicator;
import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;

import java.awt.Color;

public class WeightedClose extends AbstractIndicator
{
    private HighPrice highSource;
    private LowPrice lowSource;
    private ClosePrice closeSource;

    public WeightedClose()
    {
        setShowAll(true);

        setCategory(IndicatorGroup.AVERAGES);
        setType("WTCL");
        setDescription("Weighted Close");

        addComponent("WTCL", "Lines");

        setComponentProperty("WTCL", "Line Color", Color.WHITE);

        setComponentProperty("WTCL", "Line Width", Integer.valueOf(2));

        setComponentProperty("WTCL", "Line Style", "Continuous");
    }

    @Override
    protected void recalculate()
    {
        if (getChart() == null)
            return;

        highSource = new HighPrice();
        lowSource = new LowPrice();
        closeSource = new ClosePrice();
    }

    @Override
    protected double computeComponentValue(String componentName, Object pointer)
    {
        double ret = Double.NaN;
        // Every component name gets the same value, since WTCL is the only component.
        ret = computeWeightedClose(pointer);
        return ret;
    }

    private double computeWeightedClose(Object pointer)
    {
        double ret = getValue(pointer, "VS1");

        if (Double.isNaN(ret))
        {
            double h = highSource.value(pointer);
            // A NaN high, low or close returns NaN at once without caching, so that point is tried
            // again on the next call.
            if (Double.isNaN(h))
                return Double.NaN;

            double l = lowSource.value(pointer);
            if (Double.isNaN(l))
                return Double.NaN;

            double c = closeSource.value(pointer);
            if (Double.isNaN(c))
                return Double.NaN;

            ret = (c + c + l + h) / 4.0D;
            setValue(pointer, "VS1", ret);
        }
        return ret;
    }
}
