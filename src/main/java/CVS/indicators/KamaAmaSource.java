/*
 * Exposes KaufmanAmaBinaryWave's cached adaptive moving average as a ValueFunction, so calculators
 * can read it for each point.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

public class KamaAmaSource implements ValueFunction {
    final KaufmanAmaBinaryWave owner;

    public KamaAmaSource(KaufmanAmaBinaryWave container) {
        Objects.requireNonNull(container);
        owner = container;
    }

    @Override
    public double value(Object x) {
        return owner.computeAma(x);
    }
}
