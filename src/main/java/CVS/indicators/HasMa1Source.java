package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Gives the first moving average of one price of a Heiken Ashi Smoothed indicator (its "MA1_"
 * values) as a ValueFunction.
 */
class HasMa1Source implements ValueFunction
{
	final FormulaField owner;
	private String component;

	HasMa1Source(FormulaField owner, String component)
	{
		this.owner = Objects.requireNonNull(owner);
		this.component = component;
	}

	@Override
	public double value(Object key)
	{
		return owner.computeMa1Value(component, key);
	}
}
