package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Adapter that lets EmaIndicator pull the first EMA stage as a ValueFunction.
 */
class Ema1Function implements ValueFunction
{
	@Override
	public double value(Object address) { return owner.ema1(address); }

	Ema1Function(TrixIndicator owner)
	{
		this.owner=Objects.requireNonNull(owner);
	}
	
	final TrixIndicator owner;
	
}
