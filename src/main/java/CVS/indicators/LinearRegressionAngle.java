/*
 * Plots one line, LRA, whose value at each point comes from a RegressionAngleIndicator run over
 * Length points of one price chosen by the Price property. Length defaults to 14 and is bounded to
 * 2..10000. recalculate creates the four price readers and the regression series over the chart's
 * start-time series. computeComponentValue passes the current length to that series together with
 * the source adapter. computePriceSource supplies the chosen price and caches it per point under
 * VS1.
 */
package CVS.indicators;

import CVS.chart.AbstractIndicator;
import CVS.chart.AbstractChart;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.properties.PropertyFactory;

import java.awt.Color;
import java.util.Vector;

public class LinearRegressionAngle extends AbstractIndicator {
    private CVS.candle.pattern.HighPrice           highPrice;
    private CVS.candle.pattern.LowPrice            lowPrice;
    private CVS.candle.pattern.ClosePrice          closePrice;
    private CVS.candle.pattern.BarFirstValue       openPrice;
    private CVS.indicators2.RegressionAngleIndicator      regressionSeries;
    private LinearRegressionAngleSource regressionSourceAdapter = new LinearRegressionAngleSource(this);

    public LinearRegressionAngle() {
        setCategory(IndicatorGroup.WAVES);
        setType("LRA");
        setDescription("Linear Regression Angle");
        addComponent("LRA", "Lines");

        PropertyFactory propertyFactory = PropertyFactory.getInstance();

        // The Vector grows past its initial capacity to hold all four options. Each string must
        // match a branch in computePriceSource.
        Vector priceFieldOptions = new Vector(3);
        priceFieldOptions.addElement("Close");
        priceFieldOptions.addElement("Open");
        priceFieldOptions.addElement("High");
        priceFieldOptions.addElement("Low");
        addProperty(propertyFactory.stringProperty("Price", "Close", priceFieldOptions.elements()));
        // The minimum of 2 keeps at least two points in every regression window.
        addProperty(propertyFactory.intProperty("Length", 14, 2, 10000));
        addNamePart("Price");
        addNamePart("Length");

        setComponentProperty("LRA", "Line Color", Color.MAGENTA);
        setComponentProperty("LRA", "Line Width", Integer.valueOf(1));
        setComponentProperty("LRA", "Line Style", "Continuous");
    }

    @Override
    protected void recalculate() {
        AbstractChart chart = getChart();
        if (chart == null)
            return;
        SeriesAccessor timeSeries = chart.getStartTime();
        highPrice = new CVS.candle.pattern.HighPrice();
        lowPrice = new CVS.candle.pattern.LowPrice();
        closePrice = new CVS.candle.pattern.ClosePrice();
        openPrice = new CVS.candle.pattern.BarFirstValue();
        regressionSeries = new CVS.indicators2.RegressionAngleIndicator(regressionSourceAdapter, timeSeries);
    }

    @Override
    protected double computeComponentValue(String component, Object point) {

        double result = Double.NaN;

        Integer length = (Integer) getProperty("Length").getValue();
        // The component name is not consulted, so every component would receive this same
        // regression value; LRA is the only one added.
        result = regressionSeries.compute(point, regressionSourceAdapter, length);
        return result;
    }

    final double computePriceSource(Object point) {
        double result = getValue(point, "VS1");
        if (Double.isNaN(result)) {
            // A Price value matching no branch leaves the NaN read from the cache, and storing
            // that NaN means the lookup is repeated on the next call.
            String priceType = (String) getProperty("Price").getValue();
            if (priceType.equals("High")) {
                result = highPrice.value(point);
            } else if (priceType.equals("Low")) {
                result = lowPrice.value(point);
            } else if (priceType.equals("Close")) {
                result = closePrice.value(point);
            } else if (priceType.equals("Open")) {
                result = openPrice.value(point);
            }
            putValue(point, "VS1", result);
        }
        return result;
    }
}
