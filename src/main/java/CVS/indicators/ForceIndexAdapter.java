package CVS.indicators;

import CVS.client.chart.ValueProvider;

import java.util.Objects;

/**
 * Lets the moving averages read the indicator's per-bar force values as a ValueProvider.
 */
class ForceIndexAdapter implements ValueProvider
{
	final ElderForceIndexIndicator indicator;

	/**
	 * Constructor.
	 */
	ForceIndexAdapter(ElderForceIndexIndicator indicator)
	{
		Objects.requireNonNull(indicator);
		this.indicator = indicator;
	}

	@Override
	public double evaluate(Object rawValue)
	{
		return indicator.forceIndexValue(rawValue);
	}
}
