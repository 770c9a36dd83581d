/*
 * Returns a price bar's high; the item must be a PriceBar.
 */
package CVS.chart;

class HighFunction extends FunctionEvaluator {
    @Override
    public double apply(Object item) {
        PriceBar point = (PriceBar)item;
        return point.high;
    }
}
