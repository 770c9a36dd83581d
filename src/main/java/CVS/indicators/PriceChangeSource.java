package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Gives the price change from the previous bar, owner.getPriceChange, as a ValueFunction. The owner must be non-null.
 */
class PriceChangeSource implements ValueFunction {
	final StandardDeviationBands owner;

	PriceChangeSource(StandardDeviationBands owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public double value(Object point) {
		return owner.getPriceChange(point);
	}
}
