package CVS.q.c.m.oscillators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Feeds the owner's chosen price (the Price property) to its fast and slow averages.
 */
class LineOscillatorPriceSource implements ValueFunction {
    final LineOscillator owner;

    LineOscillatorPriceSource(LineOscillator owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public double value(Object pos) {
        return owner.selectPrice(pos);
    }
}
