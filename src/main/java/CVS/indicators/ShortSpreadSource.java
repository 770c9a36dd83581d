package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Gives the spread averaged by the short average, owner.computeShortSpread, as a ValueFunction. The owner must be non-null.
 */
class ShortSpreadSource implements ValueFunction {
	final UpDownVolumeStudy owner;

	ShortSpreadSource(UpDownVolumeStudy owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public double value(Object point) {
		return owner.computeShortSpread(point);
	}
}
