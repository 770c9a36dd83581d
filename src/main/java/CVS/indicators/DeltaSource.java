/*
 * Adapts a MacdIndicator2 to the ValueFunction interface, returning its getClose value for each
 * point.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

public class DeltaSource implements ValueFunction {
    final MacdIndicator2 host;

    public DeltaSource(MacdIndicator2 touch) {
        Objects.requireNonNull(touch);
        host = touch;
    }

    @Override
    public double value(Object x) {
        return host.getClose(x);
    }
}
