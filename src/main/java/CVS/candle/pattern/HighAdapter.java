/*
 * Adapts HeikinAshiBars.computeHigh to ValueFunction; the owner must be non-null, and each value
 * call reads through the owner's cache.
 */
package CVS.candle.pattern;

import CVS.chart.ValueFunction;

import java.util.Objects;

class HighAdapter implements ValueFunction {

    final HeikinAshiBars owner;

    HighAdapter(HeikinAshiBars r) {
        Objects.requireNonNull(r);
		owner=r;
    }

    @Override
    public double value(Object pt) {
        return this.owner.computeHigh(pt);
    }

}
