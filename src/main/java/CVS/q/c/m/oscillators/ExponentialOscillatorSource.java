/*
 * Adapts ExponentialOscillator to ValueFunction so that its EMAs read each bar's price through
 * owner.getCachedPrice; a null owner fails at construction.
 */
package CVS.q.c.m.oscillators;

import CVS.chart.ValueFunction;

import java.util.Objects;

public class ExponentialOscillatorSource implements ValueFunction {

    final ExponentialOscillator owner;

    public ExponentialOscillatorSource(ExponentialOscillator owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public double value(Object pos) {
        return owner.getCachedPrice(pos);
    }
}
