/*
 * Adapts SlowStochastics to the ValueFunction interface, returning its cached %K for each point so
 * the %D average can read it.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

class SlowKSource implements ValueFunction {
    final SlowStochastics stochastic;

    SlowKSource(SlowStochastics stoc) {
        Objects.requireNonNull(stoc);
        stochastic = stoc;
    }

    @Override
    public double value(Object point) {
        return stochastic.smoothedK(point);
    }
}
