package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Adapter that lets the smoother read the absolute price change as a ValueFunction.
 */
public class AbsChangeFunction implements ValueFunction
{
	@Override
	public double value(Object address) { return owner.absPriceChange(address); }

	public AbsChangeFunction(TrsiIndicator owner)
	{
		this.owner=Objects.requireNonNull(owner);
	}
	
	final TrsiIndicator owner;
}
