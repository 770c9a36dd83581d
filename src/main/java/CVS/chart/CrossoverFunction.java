/*
 * Evaluates a crossover signal at a window end from the first two arguments, passed unevaluated.
 */
package CVS.chart;

import CVS.indicators2.CrossoverSignal;

class CrossoverFunction extends FunctionEvaluator {
    final CrossoverSignal function;

    CrossoverFunction(CrossoverSignal function) {
        super();
        this.function = function;
    }

    @Override
    public double apply(Object windowEnd) {
        return function.crossover(windowEnd, getArgument(0), getArgument(1));
    }
}
