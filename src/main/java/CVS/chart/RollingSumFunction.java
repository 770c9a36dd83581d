/*
 * Computes a rolling sum at a window end from the unevaluated first argument and the integer
 * second argument.
 */
package CVS.chart;

import CVS.indicators2.RollingSum;

class RollingSumFunction extends FunctionEvaluator {
    final RollingSum function;

    RollingSumFunction(RollingSum function) {
        super();
        this.function = function;
    }

    @Override
    public double apply(Object windowEnd) {
        return function.rollingSum(windowEnd, getArgument(0), evaluateInt(1, windowEnd));
    }
}
