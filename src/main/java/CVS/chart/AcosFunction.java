/*
 * Returns the arc cosine of the first argument evaluated for the item.
 */
package CVS.chart;

class AcosFunction extends FunctionEvaluator {
    @Override
    public double apply(Object item) {
        return Math.acos(evaluate(0, item));
    }
}
