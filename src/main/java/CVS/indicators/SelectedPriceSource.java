/*
 * Adapts MacdXoverIndicator to ValueFunction, returning the cached user-selected price for each
 * time as input to its fast and slow EMAs.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

public class SelectedPriceSource implements ValueFunction
{
	final MacdXoverIndicator indicator;

	public SelectedPriceSource(MacdXoverIndicator macdXoverIndicator)
	{
		indicator = Objects.requireNonNull(macdXoverIndicator);
	}

	@Override
	public double value(Object time)
	{
		return indicator.selectedPrice(time);
	}
}
