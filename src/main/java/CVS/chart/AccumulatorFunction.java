/*
 * Evaluates an accumulator indicator at a window end, from the unevaluated first argument and the
 * integer value of the second.
 */
package CVS.chart;

import CVS.indicators2.AccumulatorIndicator;

class AccumulatorFunction extends FunctionEvaluator {
    final AccumulatorIndicator function;

    AccumulatorFunction(AccumulatorIndicator function) {
        super();
        this.function = function;
    }

    @Override
    public double apply(Object windowEnd) {
        return function.compute(windowEnd, getArgument(0), evaluateInt(1, windowEnd));
    }
}
