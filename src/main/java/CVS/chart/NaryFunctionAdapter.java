/*
 * Computes a correlation at a window end between the first two unevaluated arguments, using the
 * integer value of the third.
 */
package CVS.chart;

import CVS.indicators2.Correlation;

class NaryFunctionAdapter extends FunctionEvaluator {
    final Correlation function;

    NaryFunctionAdapter(Correlation function) {
        super();
        this.function = function;
    }

    @Override
    public double apply(Object windowEnd) {
        return function.correlation(windowEnd, getArgument(0), getArgument(1), evaluateInt(2, windowEnd));
    }
}
