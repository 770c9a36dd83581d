/*
 * Returns a price bar's tradeCount, not its volume field.
 */
package CVS.chart;

class VolumeFunction extends FunctionEvaluator {
    @Override
    public double apply(Object item) {
        PriceBar point = (PriceBar)item;
        return point.tradeCount;
    }
}
