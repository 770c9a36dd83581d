/*
 * Presents LineOscillator.computeOscillator as a ValueFunction, so the Length average behind LOSC
 * reads the cached OSC value of each bar.
 */
package CVS.q.c.m.oscillators;

import CVS.chart.ValueFunction;

import java.util.Objects;

public class LineOscillatorLengthSource implements ValueFunction {

    final LineOscillator owner;

    public LineOscillatorLengthSource(LineOscillator owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public double value(Object pos) {
        return owner.computeOscillator(pos);
    }
}
