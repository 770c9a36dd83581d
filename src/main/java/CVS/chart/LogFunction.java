/*
 * Returns the natural log of the first argument evaluated for the item.
 */
package CVS.chart;

class LogFunction extends FunctionEvaluator {
    @Override
    public double apply(Object item) {
        return Math.log(evaluate(0, item));
    }
}
