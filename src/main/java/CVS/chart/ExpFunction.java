/*
 * Returns e raised to the first argument evaluated for the item.
 */
package CVS.chart;

class ExpFunction extends FunctionEvaluator {
    @Override
    public double apply(Object item) {
        return Math.exp(evaluate(0, item));
    }
}
