/*
 * Adapts TripleExponentialMovingAverage to ValueFunction, sending each price request to the
 * owner's getPrice method and its per-candle cache.
 */
package CVS.indicators.movingaverage;

import CVS.chart.ValueFunction;

import java.util.Objects;

class TripleSource implements ValueFunction {

    final TripleExponentialMovingAverage owner;

    TripleSource(TripleExponentialMovingAverage owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public double value(Object dataCandle) {
        return owner.getPrice(dataCandle);
    }

}
