/*
 * Returns the average of high and low; for example, 12 and 10 give 11.
 */
package CVS.chart;

class MidPriceFunction extends FunctionEvaluator {
    @Override
    public double apply(Object item) {
        PriceBar point = (PriceBar)item;
        return (point.high + point.low) / 2D;
    }
}
