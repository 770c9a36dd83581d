/*
 * Returns the arc sine of the first argument evaluated for the item.
 */
package CVS.chart;

class AsinFunction extends FunctionEvaluator {
    @Override
    public double apply(Object item) {
        return Math.asin(evaluate(0, item));
    }
}
