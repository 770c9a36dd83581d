/*
 * Returns the floor of the first argument evaluated for the item.
 */
package CVS.chart;

class FloorFunction extends FunctionEvaluator {
    @Override
    public double apply(Object item) {
        return Math.floor(evaluate(0, item));
    }
}
