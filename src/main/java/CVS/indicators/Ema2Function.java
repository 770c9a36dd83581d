/*
 * Exposes TrixIndicator's cached second EMA stage as a ValueFunction, so EmaIndicator can smooth
 * it a third time.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

class Ema2Function implements ValueFunction
{
	@Override
	public double value(Object address) { return owner.ema2(address); }

	Ema2Function(TrixIndicator owner)
	{
		this.owner=Objects.requireNonNull(owner);
	}
	
	final TrixIndicator owner;
	
}
