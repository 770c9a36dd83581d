/*
 * Adapts HeikinAshiBars.computeClose to ValueFunction; the owner must be non-null, and each value
 * call reads through the owner's cache.
 */
package CVS.candle.pattern;

import CVS.chart.ValueFunction;

import java.util.Objects;

class CloseAdapter implements ValueFunction {

    final HeikinAshiBars owner;

    CloseAdapter(HeikinAshiBars s) {
        Objects.requireNonNull(s);
		owner=s;
    }

    @Override
    public double value(Object pt) {
        return this.owner.computeClose(pt);
    }

}
