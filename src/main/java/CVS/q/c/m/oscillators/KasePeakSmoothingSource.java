package CVS.q.c.m.oscillators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Exposes the owner's raw slope value as the input series of its KPO smoothing average.
 */
class KasePeakSmoothingSource implements ValueFunction {
    final KasePeakOscillator owner;

    KasePeakSmoothingSource(KasePeakOscillator owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public double value(Object pos) {
        return owner.computeSlope(pos);
    }
}
