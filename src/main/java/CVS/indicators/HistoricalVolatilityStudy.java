/*
 * Computes historical volatility: the annualized standard deviation of per-item close-to-close
 * returns, in percent. recalculate creates the close-price reader and a simple moving average fed
 * by returnSource. computeComponentValue takes that average as the mean, walks a window of Length
 * items and scales the squared deviations by a factor chosen from the chart's time unit. Returns
 * and volatility are stored per item under VS1 and VOLT and reused while not NaN.
 */
package CVS.indicators;

import CVS.collections.ObjectListView;
import CVS.properties.PropertyFactory;
import CVS.chart.AbstractChart;
import CVS.chart.IndicatorGroup;
import CVS.chart.NamedItem;
import CVS.chart.SeriesAccessor;
import CVS.chart.SeriesDescriptor;
import CVS.chart.AbstractIndicator;
import CVS.indicators2.SimpleMovingAverage;
import CVS.candle.pattern.ClosePrice;

import java.awt.Color;

public class HistoricalVolatilityStudy
        extends AbstractIndicator {
    private ClosePrice closePrice;
    private SimpleMovingAverage volatilityAverage;
    private ReturnSource returnSource = new ReturnSource(this);

    public HistoricalVolatilityStudy() {
        setCategory(IndicatorGroup.VOLATILITIES);
        setType("VOLT");
        setDescription("Historical Volatility");
        addComponent("VOLT", "Lines");

        PropertyFactory pf = PropertyFactory.getInstance();
        addPropertyListener(pf.intProperty("Length", 14, 1, 10000));
        addPropertyListener(pf.boolProperty("Logarithmic", false));
        addNamePart("Length");
        setComponentProperty("VOLT", "Line Color", Color.WHITE);
        setComponentProperty("VOLT", "Line Width", Integer.valueOf(1));
        setComponentProperty("VOLT", "Line Style", "Continuous");
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet = getDataSet();
        if (dataSet == null) return;
        SeriesAccessor timeSeries = dataSet.getStartTime();

        this.closePrice = new ClosePrice();
        this.volatilityAverage = new SimpleMovingAverage(this.returnSource, timeSeries);
    }

    @Override
    protected double computeComponentValue(String component, Object itemKey) {
        double result = 0.0D / 0.0D;
        double annualizationFactor;
        // A stored non-NaN value is reused; a NaN entry leads to a new computation.
        double prev = getValue(itemKey, "VOLT");
        if (Double.isNaN(prev)) {
            int length = ((Integer) getProperty("Length").getValue());

            double meanReturn = this.volatilityAverage.compute(itemKey, this.returnSource, length);

            AbstractChart dataSet = getDataSet();
            if (dataSet == null) return 0.0 / 0.0;

            annualizationFactor = annualizationFactor(dataSet);
            ObjectListView sumOfParts = dataSet.getStartTime().toScreenPoint(itemKey, length);
            // If the window holds fewer than Length items, no estimate is made.
            if (sumOfParts.size() < length) return 0.0 / 0.0;

            // annualized standard deviation of the returns, in percent
            double res = 0.0D;
            for (int bucketIdx = 0; bucketIdx < sumOfParts.size(); ++bucketIdx) {
                Object cur = sumOfParts.get(bucketIdx);

                double value = computeReturn(cur);
                // Items without a return are skipped, but the divisor stays Length.
                if (Double.isNaN(value)) continue;
                res += (value - meanReturn) * (value - meanReturn);
            }
            // E.g. a daily chart, Length 14 and squared deviations summing to 0.0014 give 100 *
            // sqrt(252 * 0.0014 / 14), about 15.9.
            prev = 100.0D * Math.sqrt(annualizationFactor * res / length);
            setValue(itemKey, "VOLT", prev);
        }
        result = prev;
        return result;
    }

    private double annualizationFactor(AbstractChart dataSet) {
        if (dataSet == null) return 0.0 / 0.0;
        SeriesDescriptor ii = dataSet.getSymbolInfo();
        if (ii == null) return 0.0 / 0.0;
        NamedItem sRes = ii.getInstrument();
        if (sRes == null) return 0.0 / 0.0;
        String tc = sRes.getName();
        // Periods per year by time unit; intraday divides 362880 by the chart's range, e.g. a
        // range of 60 gives 6048. Any other unit yields NaN, which makes the volatility NaN.
        if (tc.equals("day")) return 252.0D;
        if (tc.equals("week")) return 52.0D;
        if (tc.equals("month")) return 12.0D;
        if (tc.equals("quarterly")) return 4.0D;
        if (tc.equals("intraday")) {
            return 362880 / sRes.getRange();
        }
        return 0.0 / 0.0;
    }

    final double computeReturn(Object itemKey) {
        double result = 0.0D / 0.0D;
        // NaN outcomes below return early without being stored, so they are recomputed on every
        // call.
        double price = getValue(itemKey, "VS1");
        if (Double.isNaN(price)) {
            AbstractChart dataSet = getDataSet();
            if (dataSet == null) return 0.0 / 0.0;
            double next = this.closePrice.value(itemKey);
            if ((Double.isNaN(next))
                    || (Double.compare(next, 0.0D) == 0))
                return 0.0 / 0.0;
            // The item one step back supplies the prior close; a missing predecessor, or a zero or
            // NaN close, yields NaN, which also keeps the division below away from zero.
            Object prev = dataSet.getStartTime().getRawValue(itemKey, -1);
            if (prev == null) return 0.0 / 0.0;
            double priorClosePrice = this.closePrice.value(prev);
            if ((Double.isNaN(priorClosePrice))
                    || (Double.compare(priorClosePrice, 0.0D) == 0))
                return 0.0 / 0.0;
            Boolean flag = (Boolean) getProperty("Logarithmic").getValue();
            // E.g. closes 100 then 102 give 0.02 as a simple return, or ln(1.02), about 0.0198,
            // when Logarithmic is on.
            if ((flag != null) && (flag.booleanValue())) {
                price = Math.log(next / priorClosePrice);

            } else {
                price = (next - priorClosePrice) / priorClosePrice;
            }
            setValue(itemKey, "VS1", price);
        }
        result = price;
        return result;
    }
}
