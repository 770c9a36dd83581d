/*
 * Presents KasePeakOscillator.getPeakValue as a ValueFunction, the input that the oscillator's
 * Length average and standard deviation read bar by bar.
 */
package CVS.q.c.m.oscillators;

import CVS.chart.ValueFunction;

import java.util.Objects;

class KasePeakLineSource implements ValueFunction {
    final KasePeakOscillator owner;

    KasePeakLineSource(KasePeakOscillator owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public double value(Object pos) {
        return (owner.getPeakValue(pos));
    }
}
