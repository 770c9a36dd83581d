package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Gives the price averaged by the middle line, owner.computeSource1, as a ValueFunction. The owner must be non-null.
 */
class KeltnerEmaSource implements ValueFunction {
	final KeltnerChannel owner;

	KeltnerEmaSource(KeltnerChannel owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public double value(Object point) {
		return owner.computeSource1(point);
	}
}
