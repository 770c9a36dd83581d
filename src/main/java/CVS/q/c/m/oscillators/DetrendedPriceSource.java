package CVS.q.c.m.oscillators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Feeds the owner's chosen price to the average that the detrended value is taken against.
 */
class DetrendedPriceSource implements ValueFunction {
    final DetrendedPriceOscillator owner;

    DetrendedPriceSource(DetrendedPriceOscillator owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public double value(Object pos) {
        return owner.computePrice(pos);
    }
}
