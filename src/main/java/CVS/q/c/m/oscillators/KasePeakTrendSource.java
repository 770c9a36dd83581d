/*
 * Presents KasePeakOscillator.getTrendValue, the cached true range, as a ValueFunction;
 * computeSlope passes it to the stdDev EMA.
 */
package CVS.q.c.m.oscillators;

import CVS.chart.ValueFunction;

import java.util.Objects;

class KasePeakTrendSource implements ValueFunction {

    final KasePeakOscillator owner;

    KasePeakTrendSource(KasePeakOscillator owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public double value(Object pos) {
        return (owner.getTrendValue(pos));
    }
}
