/*
 * Returns the plain average of high, low, last and first; for example, 12, 8, 11 and 9 give 10.
 */
package CVS.chart;

class WeightedClosePriceFunction extends FunctionEvaluator {
    @Override
    public double apply(Object item) {
        PriceBar point = (PriceBar)item;
        return (point.high + point.low + point.last + point.first) / 4D;
    }
}
