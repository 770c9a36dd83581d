/*
 * Computes a 14-period Relative Strength Index from closing prices. Separate average-gain and
 * average-loss calculators supply the two inputs. Fixed reference lines are drawn at 70 and 30.
 */
package CVS.indicators;

import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorGroup;
import CVS.indicators2.AverageGain;
import CVS.indicators2.AverageLoss;
import CVS.candle.pattern.ClosePrice;

import java.awt.Color;

public class ItiRsi extends AbstractIndicator {
    private ClosePrice rsiData;
    private AverageGain gainAverage;
    private AverageLoss lossAverage;

    public ItiRsi() {
        super();
        setCategory(IndicatorGroup.OSCILLATORS);

        setType("ITIRSI");
        setDescription("ITI - Relative Strength Index");

        addComponent("RSI", "Lines");
        // The two reference lines are derived components whose constant values are set below. Only
        // RSI is computed per bar.
        addDerivedComponent("Over Bought", "Lines");
        addDerivedComponent("Over Sold", "Lines");

        setComponentValue("Over Bought", 70.0);
        setComponentValue("Over Sold", 30.0);

        setComponentProperty("RSI", "Line Color", Color.BLUE);
        setComponentProperty("RSI", "Line Width", Integer.valueOf(2));
        setComponentProperty("RSI", "Line Style", "Continuous");

        setComponentProperty("Over Bought", "Line Color", new Color(0, 102, 0));
        setComponentProperty("Over Bought", "Line Width", Integer.valueOf(1));
        setComponentProperty("Over Bought", "Line Style", "Interrupted");

        setComponentProperty("Over Sold", "Line Color", new Color(204, 0, 0));
        setComponentProperty("Over Sold", "Line Width", Integer.valueOf(1));
        setComponentProperty("Over Sold", "Line Style", "Interrupted");
    }

    @Override
    protected void recalculate() {
        // Both averages share one close-price source and read the current price series. They are
        // recreated on every recalculation.
        rsiData = new ClosePrice();
        gainAverage = new AverageGain(rsiData, getPriceSeries());
        lossAverage = new AverageLoss(rsiData, getPriceSeries());
    }

    @Override
    protected double computeComponentValue(String name, Object d) {
        // Any other component name gets NaN; the reference lines keep their fixed values instead.
        if (!name.equals("RSI")) {
            return Double.NaN;
        }
        if (getPriceSeries() == null) {
            return Double.NaN;
        }
        // The period is fixed here and is not exposed as a property.
        int period = 14;
        double sum1 = gainAverage.compute(d, rsiData, period);
        double sum2 = lossAverage.compute(d, rsiData, period);
        // A zero average loss yields an infinite relative strength with a positive average gain,
        // else 0
        double relativeStrength = ((Double.compare(sum2, 0) != 0) ? (sum1 / sum2)
                : (sum1 > 0 ? Double.POSITIVE_INFINITY : 0));
        // With average gain 2 and average loss 1, RS is 2 and RSI is 100 - 100/3, about 66.7. A
        // zero loss gives RSI 100 with a positive gain, else RS 0 and RSI 0.
        double rv = 100 - 100 / (1 + relativeStrength);

        return rv;
    }
}
