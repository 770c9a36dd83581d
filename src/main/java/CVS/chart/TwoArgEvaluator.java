/*
 * Evaluates a window indicator at each item from two plot arguments: the first is passed as a
 * value function and the second is truncated to an int. Any throwable gives NaN.
 */
package CVS.chart;

import CVS.indicators2.WindowIndicator;

class TwoArgEvaluator
extends FunctionEvaluator {
    private WindowIndicator function;

    public TwoArgEvaluator(WindowIndicator windowIndicator) {
        this.function = windowIndicator;
    }

    @Override
    public double computeValue(Object object) {
        try {
            return this.function.compute(object, this.getArgument(0), this.evaluateInt(1, object));
        }
        catch (Throwable throwable) {
            return Double.NaN;
        }
    }
}
