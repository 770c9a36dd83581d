/*
 * Returns a price bar's low; the item must be a PriceBar.
 */
package CVS.chart;

class LowFunction extends FunctionEvaluator {
    @Override
    public double apply(Object item) {
        PriceBar point = (PriceBar)item;
        return point.low;
    }
}
