/*
 * Returns a price bar's first value; the item must be a PriceBar.
 */
package CVS.chart;

class OpenFunction extends FunctionEvaluator {
    @Override
    public double apply(Object item) {
        PriceBar point = (PriceBar)item;
        return point.first;
    }
}
