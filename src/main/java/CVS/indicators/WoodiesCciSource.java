package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Value provider for the studies of the "Woodies CCI" indicator: the price chosen by its "Price"
 * property.
 */
class WoodiesCciSource implements ValueFunction {
	final WoodiesCci owner;

	WoodiesCciSource(WoodiesCci owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public double value(Object bar) {
		return owner.selectedPrice(bar);
	}
}
