/*
 * Adapts MacdIndicator to ValueFunction, giving for each time the cached fast-minus-slow EMA
 * difference, which is the MACD line.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

public class MacdLineSource implements ValueFunction
{
	final MacdIndicator indicator;

	public MacdLineSource(MacdIndicator macdIndicator)
	{
		indicator = Objects.requireNonNull(macdIndicator);
	}

	@Override
	public double value(Object time)
	{
		return indicator.fastMinusSlow(time);
	}
}
