package CVS.indicators;

import CVS.client.chart.ValueProvider;

import java.util.Objects;

/**
 * Exposes priceValue as a ValueProvider so the fast and slow EMAs read the chosen price.
 */
public class MacdPriceAdapter implements ValueProvider
{
	final ElderMacdHistogramIndicator indicator;

	/**
	 * Constructor.
	 */
	public MacdPriceAdapter(ElderMacdHistogramIndicator indicator)
	{
		Objects.requireNonNull(indicator);
		this.indicator = indicator;
	}

	@Override
	public double evaluate(Object rawValue)
	{
		return indicator.priceValue(rawValue);
	}
}
