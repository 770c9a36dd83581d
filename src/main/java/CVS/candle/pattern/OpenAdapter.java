/*
 * Adapts HeikinAshiBars.computeOpen to ValueFunction; the owner must be non-null, and each value
 * call reads through the owner's cache.
 */
package CVS.candle.pattern;

import CVS.chart.ValueFunction;

import java.util.Objects;

class OpenAdapter implements ValueFunction {

    final HeikinAshiBars owner;

    OpenAdapter(HeikinAshiBars s) {
        Objects.requireNonNull(s);
		owner=s;
    }

    @Override
    public double value(Object pt) {
        return this.owner.computeOpen(pt);
    }

}
