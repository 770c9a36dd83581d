/*
 * Returns the cosine of the first argument evaluated for the item.
 */
package CVS.chart;

class CosFunction extends FunctionEvaluator {
    @Override
    public double apply(Object item) {
        return Math.cos(evaluate(0, item));
    }
}
