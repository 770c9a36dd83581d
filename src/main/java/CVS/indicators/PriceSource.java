/*
 * Adapts MacdIndicator to ValueFunction, returning its close price at each time so the fast and
 * slow EMAs can read it.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

public class PriceSource implements ValueFunction
{
	final MacdIndicator indicator;

	public PriceSource(MacdIndicator macdIndicator)
	{
		indicator = Objects.requireNonNull(macdIndicator);
	}

	@Override
	public double value(Object time)
	{
		return indicator.closePriceValue(time);
	}
}
