package CVS.q.c.m.oscillators;

import CVS.chart.study.ValueProvider;

import java.util.Objects;

/**
 * Exposes the owner's smoothed KPO, the value the KPO line shows and the peak bands follow.
 */
class KasePeakOscillatorSource implements ValueProvider {
    final KasePeakOscillator owner;

    KasePeakOscillatorSource(KasePeakOscillator owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public double getValue(Object pos) {
        return owner.getSmoothedKpo(pos);
    }
}
