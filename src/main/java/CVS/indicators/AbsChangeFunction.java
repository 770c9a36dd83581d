package CVS.indicators;

import CVS.gui.chart.ValueProvider;

import java.util.Objects;

/**
 * Adapter that lets the smoother read the absolute price change as a ValueProvider.
 */
public class AbsChangeFunction implements ValueProvider
{
	@Override
	public double value(Object address) { return owner.absPriceChange(address); }

	public AbsChangeFunction(TrsiIndicator owner)
	{
		this.owner=Objects.requireNonNull(owner);
	}
	
	final TrsiIndicator owner;
}
