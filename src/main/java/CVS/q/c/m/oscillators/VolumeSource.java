package CVS.q.c.m.oscillators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Feeds the owner's accumulation/distribution term to its fast and slow EMAs.
 */
class VolumeSource implements ValueFunction {
    final ChaikinOscillator owner;

    VolumeSource(ChaikinOscillator owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public double value(Object pos) {
        return owner.computeAdlTerm(pos);
    }
}
