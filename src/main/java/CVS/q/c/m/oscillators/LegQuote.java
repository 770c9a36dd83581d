package CVS.q.c.m.oscillators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Feeds the owner's chosen price (the Price property) to its fast and slow EMAs.
 */
class LegQuote implements ValueFunction {
    final SmoothedOscillator owner;

    LegQuote(SmoothedOscillator owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public double value(Object time) {
        return owner.selectPrice(time);
    }
}
