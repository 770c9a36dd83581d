/*
 * Returns the sine of the first argument evaluated for the item.
 */
package CVS.chart;

class SinFunction extends FunctionEvaluator {
    @Override
    public double apply(Object item) {
        return Math.sin(evaluate(0, item));
    }
}
