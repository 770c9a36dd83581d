package CVS.volatility;

import CVS.contract.PriceCodec;

import java.util.Objects;

/**
 * Formats the option prices of a pricing result for the tester's "Fair" table. The greek views
 * extend it and format their own grid with the same price symbol, '4' until one is set.
 */
class FairValueView implements ValueFormatter {

	private char priceSymbol = '4';

	FairValueView(PricingTesterDialog dialog) {
		Objects.requireNonNull(dialog);
	}

	public void setPriceSymbol(char priceSymbol) {
		this.priceSymbol = priceSymbol;
	}

	/**
	 * The value of this view's grid at the given barrier and tick offset.
	 */
	protected double getValue(PricingResult result, TrendDirection direction, TickOffset offset) {
		return result.getPrice(direction, offset);
	}

	@Override
	public String formatValue(PricingResult indicator, TrendDirection direction, TickOffset offset) {
		// A missing result shows as N/A, like a NaN value.
		if (indicator == null)
			return PriceCodec.formatValue(priceSymbol, Double.NaN);
		return PriceCodec.formatValue(priceSymbol, getValue(indicator, direction, offset));
	}
}
