/*
 * Returns (high + low + last) / 3; for example, 12, 9 and 12 give 11.
 */
package CVS.chart;

class TypicalPriceFunction extends FunctionEvaluator {
    @Override
    public double apply(Object item) {
        PriceBar point = (PriceBar)item;
        return (point.high + point.low + point.last) / 3D;
    }
}
