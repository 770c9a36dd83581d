package CVS.q.c.m.oscillators;

import CVS.chart.study.ValueProvider;

import java.util.Objects;

/**
 * Exposes the owner's raw slope value as the input series of its KPO smoothing average.
 */
class KasePeakSmoothingSource implements ValueProvider {
    final KasePeakOscillator owner;

    KasePeakSmoothingSource(KasePeakOscillator owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public double getValue(Object pos) {
        return owner.computeSlope(pos);
    }
}
