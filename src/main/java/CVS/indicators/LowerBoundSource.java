/*
 * Adapts MacdIndicator2 to the ValueFunction interface, returning its calcEmaDifference value for
 * each point.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

public class LowerBoundSource implements ValueFunction {
    final MacdIndicator2 host;

    public LowerBoundSource(MacdIndicator2 x) {
        Objects.requireNonNull(x);
        host = x;
    }

    @Override
    public double value(Object x) {
        return host.calcEmaDifference(x);
    }
}
