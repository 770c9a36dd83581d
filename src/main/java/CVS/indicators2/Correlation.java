package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;
import CVS.collections.ObjectListView;

/**
 * Computes the statistical correlation between two data series over a given period.
 */
public class Correlation extends IndicatorBase {

    /**
     * Constructs a Correlation indicator.
     *
     * @param x value provider averaged for the first series
     * @param y value provider averaged for the second series
     * @param accessor chart series accessor to access price data
     */
    public Correlation(ValueFunction x, ValueFunction y, SeriesAccessor accessor) {
        // There is no single base input; both providers are passed to each correlation call.
        super(null, accessor);
        // Each average keeps its own instance, so x and y never share one.
        this.firstAverage = new SimpleMovingAverage(x, accessor);
        this.secondAverage = new SimpleMovingAverage(y, accessor);
    }

    /**
     * Calculates the correlation coefficient between the values provided by x and y
     * at the specified index over the given period.
     *
     * @param index  the current data point in the series
     * @param x      value provider for the first data series
     * @param y      value provider for the second data series
     * @param period number of periods to consider in the calculation
     * @return the correlation coefficient, or NaN if not enough data or invalid values
     */
    public double correlation(Object index, ValueFunction x, ValueFunction y, int period) {
        ObjectListView window = accessor.toScreenPoint(index, period);
        // Fewer than period points gives NaN before any averaging.
        if (window.size() < period) {
            return Double.NaN;
        }

        double averageX = firstAverage.compute(index, x, period);
        double averageY = secondAverage.compute(index, y, period);

        if (Double.isNaN(averageX) || Double.isNaN(averageY))
            return Double.NaN;

        double numerator = 0;
        double denominatorX = 0;
        double denominatorY = 0;

        // Accumulates products and squares of deviations from the averages. Null items are
        // skipped.
        for (int i = 0; i < window.size(); i++) {
            Object object = window.get(i);
            if (object == null) continue;

            double firstValue = x.value(object);
            double secondValue = y.value(object);

            numerator += ((firstValue - averageX) * (secondValue - averageY));
            denominatorX += Math.pow((firstValue - averageX), 2);
            denominatorY += Math.pow((secondValue - averageY), 2);
        }

        // Example: x 1, 2, 3 and y 2, 4, 6 give 4 / sqrt(2 * 8) = 1. A constant series makes every
        // term zero, giving 0 / 0, which is NaN.
        return numerator / Math.sqrt(denominatorX * denominatorY);
    }

    private SimpleMovingAverage firstAverage;
    private SimpleMovingAverage secondAverage;
}
