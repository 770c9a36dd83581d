/*
 * Adapts MacdXoverIndicator to ValueFunction, so each time's value is the indicator's cached mean
 * of its fast and slow EMAs.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

public class FastSlowSource implements ValueFunction
{
	final MacdXoverIndicator indicator;

	public FastSlowSource(MacdXoverIndicator macdXoverIndicator)
	{
		indicator = Objects.requireNonNull(macdXoverIndicator);
	}

	@Override
	public double value(Object time)
	{
		return indicator.computeFastSlowAverage(time);
	}
}
