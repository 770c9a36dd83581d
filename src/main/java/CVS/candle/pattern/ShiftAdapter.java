/*
 * Exposes ShiftedEvaluator.valueAt as a ValueFunction, so the moving average reads the stochastic
 * value at the current shift.
 */
package CVS.candle.pattern;

import CVS.chart.ValueFunction;

import java.util.Objects;

class ShiftAdapter implements ValueFunction {

    final ShiftedEvaluator owner;

    ShiftAdapter(ShiftedEvaluator e) {
        Objects.requireNonNull(e);
		owner=e;
    }

    @Override
    public double value(Object pt) {
        return this.owner.valueAt(pt);
    }

}
