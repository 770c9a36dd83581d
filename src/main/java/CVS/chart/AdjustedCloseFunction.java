/*
 * Returns a price bar's prevSettlement; the item must be a PriceBar.
 */
package CVS.chart;

class AdjustedCloseFunction extends FunctionEvaluator {
    @Override
    public double apply(Object item) {
        PriceBar point = (PriceBar)item;
        return point.prevSettlement;
    }
}
