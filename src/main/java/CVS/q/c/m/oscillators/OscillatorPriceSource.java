package CVS.q.c.m.oscillators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Feeds the owner's chosen price (the Price property) to both of its moving averages.
 */
class OscillatorPriceSource implements ValueFunction {
    final Oscillator owner;

    OscillatorPriceSource(Oscillator owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public double value(Object pos) {
        return owner.selectPrice(pos);
    }
}
