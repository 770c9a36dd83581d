package CVS.q.c.m.oscillators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Exposes the owner's smoothed KPO, the value the KPO line shows and the peak bands follow.
 */
class KasePeakOscillatorSource implements ValueFunction {
    final KasePeakOscillator owner;

    KasePeakOscillatorSource(KasePeakOscillator owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public double value(Object pos) {
        return owner.getSmoothedKpo(pos);
    }
}
