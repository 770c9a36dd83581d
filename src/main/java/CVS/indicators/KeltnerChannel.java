/*
 * Draws a channel of three lines. The Middle Band is an exponential moving average over EMA Length
 * points of the values from emaSourceAdapter. The Upper and Lower Bands add and subtract ATR
 * Multiplier times an EMA of the true range over ATR Length points. recalculate creates the close
 * and true-range readers and both EmaIndicator series over the chart's start-time series.
 * computeComponentValue reads the properties on each call and combines the two averages, while
 * computeSource1 and computeSource2 memoise close and true range per point under VS1 and VS2.
 */
package CVS.indicators;

import CVS.chart.AbstractIndicator;
import CVS.chart.AbstractChart;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.properties.PropertyFactory;

import java.awt.Color;

public class KeltnerChannel extends AbstractIndicator {
    private CVS.candle.pattern.ClosePrice       closePrice;
    private CVS.candle.pattern.TrueRangeIndicator   trueRangeSource;
    private CVS.indicators2.EmaIndicator  emaValues;
    private CVS.indicators2.EmaIndicator  atrValues;
    private KeltnerEmaSource        emaSourceAdapter = new KeltnerEmaSource(this);
    private KeltnerAtrSource        atrSourceAdapter = new KeltnerAtrSource(this);

    public KeltnerChannel() {
        setShowAll(true);
        setCategory(IndicatorGroup.CHANNELS);
        setType("KC");
        setDescription("Keltner Channel");

        addComponent("Upper Band", "Lines");
        addComponent("Middle Band", "Lines");
        addComponent("Lower Band", "Lines");

        PropertyFactory propertyFactory = PropertyFactory.getInstance();
        addProperty(propertyFactory.intProperty("EMA Length", 20, 1, 10000));
        addProperty(propertyFactory.intProperty("ATR Length", 10, 1, 10000));
        // The multiplier runs from 0.0 to 10.0; at 0.0 both outer bands collapse onto the middle
        // band.
        addProperty(propertyFactory.doubleProperty("ATR Multiplier", 2.0, 0.0, 10.0));
        addNamePart("EMA Length");
        addNamePart("ATR Length");
        addNamePart("ATR Multiplier");

        setComponentProperty("Upper Band", "Line Color", Color.RED);
        setComponentProperty("Upper Band", "Line Width", Integer.valueOf(1));
        setComponentProperty("Upper Band", "Line Style", "Continuous");

        setComponentProperty("Middle Band", "Line Color", Color.BLUE);
        setComponentProperty("Middle Band", "Line Width", Integer.valueOf(1));
        setComponentProperty("Middle Band", "Line Style", "Continuous");

        setComponentProperty("Lower Band", "Line Color", Color.RED);
        setComponentProperty("Lower Band", "Line Width", Integer.valueOf(1));
        setComponentProperty("Lower Band", "Line Style", "Continuous");

    }

	@Override
    protected void recalculate() {
        AbstractChart chart = getChart();
        if (chart == null)
            return;
        SeriesAccessor timeSeries = chart.getStartTime();

        closePrice = new CVS.candle.pattern.ClosePrice();
        trueRangeSource = new CVS.candle.pattern.TrueRangeIndicator(timeSeries);
        emaValues = new CVS.indicators2.EmaIndicator(emaSourceAdapter, timeSeries);
        // The ATR series is built over the true-range reader itself. compute is later handed
        // atrSourceAdapter, which reaches the same true range through the VS2 cache.
        atrValues = new CVS.indicators2.EmaIndicator(trueRangeSource, timeSeries);
    }

	@Override
    protected double computeComponentValue(String component, Object point) {
        Integer emaLength = (Integer) getProperty("EMA Length").getValue();
        // The EMA is computed first for every component because all three bands are centred on it.
        double actualEmaLen = emaValues.compute(point, emaSourceAdapter, emaLength);

        // Middle Band returns before the ATR properties are read or the ATR series is computed.
        if (component.equals("Middle Band"))
            return actualEmaLen;

        Integer atrLength = (Integer) getProperty("ATR Length").getValue();
        Double atrMultiplier = (Double) getProperty("ATR Multiplier").getValue();
        double actualAtrLen = atrValues.compute(point, atrSourceAdapter, atrLength);

        // Example: an EMA of 100, an ATR of 1.5 and a multiplier of 2.0 give an Upper Band of 103
        // and a Lower Band of 97.
        if (component.equals("Upper Band"))
            return actualEmaLen + (atrMultiplier.doubleValue() * actualAtrLen);

        else if (component.equals("Lower Band"))
            return actualEmaLen - (atrMultiplier.doubleValue() * actualAtrLen);
        else
            return Double.NaN;

    }

    final double computeSource1(Object point) {
        // Close is cached per point under VS1; a NaN entry counts as missing and is read again.
        double result = getValue(point, "VS1");
        if (Double.isNaN(result)) {
            result = closePrice.value(point);
            putValue(point, "VS1", result);
        }
        return result;
    }

    final double computeSource2(Object point) {
        // Called through KeltnerAtrSource. It caches true range under VS2 so repeated ATR passes
        // over the same point reuse the stored value.
        double result = getValue(point, "VS2");
        if (Double.isNaN(result)) {
            result = trueRangeSource.value(point);
            putValue(point, "VS2", result);
        }
        return result;
    }
}
