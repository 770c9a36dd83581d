/*
 * Computes an adaptive average for each item from four plot arguments. The first argument is
 * passed as a value function; the other three are read at the item and truncated to ints.
 */
package CVS.chart;

import CVS.indicators2.AdaptiveAverageIndicator;

class FourArgEvaluator
extends FunctionEvaluator {
    private AdaptiveAverageIndicator function;

    public FourArgEvaluator(AdaptiveAverageIndicator adaptiveAverageIndicator) {
        this.function = adaptiveAverageIndicator;
    }

    @Override
    public double computeValue(Object object) {
        // Any throwable, including one from argument lookup, gives NaN instead of propagating.
        try {
            return this.function.computeAdaptive(object, this.getArgument(0), this.evaluateInt(1, object), this.evaluateInt(2, object), this.evaluateInt(3, object));
        }
        catch (Throwable throwable) {
            return Double.NaN;
        }
    }
}
