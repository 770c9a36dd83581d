/*
 * Adapts HeikinAshiBars.computeLow to ValueFunction; the owner must be non-null, and each value
 * call reads through the owner's cache.
 */
package CVS.candle.pattern;

import CVS.chart.ValueFunction;

import java.util.Objects;

class LowAdapter implements ValueFunction {

    final HeikinAshiBars owner;

    LowAdapter(HeikinAshiBars h) {
        Objects.requireNonNull(h);
		owner=h;
    }

    @Override
    public double value(Object pt) {
        return this.owner.computeLow(pt);
    }

}
