/*
 * Evaluates the highest indicator at a window end, from the unevaluated first argument and the
 * integer second argument.
 */
package CVS.chart;

import CVS.indicators2.HighestIndicator;

class HighestFunction extends FunctionEvaluator {
    final HighestIndicator function;

    HighestFunction(HighestIndicator function) {
        super();
        this.function = function;
    }

    @Override
    public double apply(Object windowEnd) {
        return function.compute(windowEnd, getArgument(0), evaluateInt(1, windowEnd));
    }
}
