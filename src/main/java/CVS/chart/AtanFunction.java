/*
 * Returns the arc tangent of the first argument evaluated for the item.
 */
package CVS.chart;

class AtanFunction extends FunctionEvaluator {
    @Override
    public double apply(Object item) {
        return Math.atan(evaluate(0, item));
    }
}
