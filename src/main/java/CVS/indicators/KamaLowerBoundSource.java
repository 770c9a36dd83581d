/*
 * Exposes KaufmanAmaBinaryWave's lower bound for each point as a ValueFunction, which computeWave
 * uses to test rises of the adaptive average.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

public class KamaLowerBoundSource implements ValueFunction {
    final KaufmanAmaBinaryWave owner;

    public KamaLowerBoundSource(KaufmanAmaBinaryWave container) {
        Objects.requireNonNull(container);
        owner = container;
    }

    @Override
    public double value(Object x) {
        return owner.lowerBoundValue(x);
    }
}
