/*
 * Returns the tangent of the first argument evaluated for the item.
 */
package CVS.chart;

class TanFunction extends FunctionEvaluator {
    @Override
    public double apply(Object item) {
        return Math.tan(evaluate(0, item));
    }
}
