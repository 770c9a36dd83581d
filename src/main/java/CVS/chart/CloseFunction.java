/*
 * Returns a price bar's last value; the item must be a PriceBar.
 */
package CVS.chart;

class CloseFunction extends FunctionEvaluator {
    @Override
    public double apply(Object item) {
        PriceBar point = (PriceBar)item;
        return point.last;
    }
}
