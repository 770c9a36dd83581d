package CVS.volatility;

/**
 * Formats the option vega of a pricing result for the tester's "Vega" table.
 */
class VegaView extends FairValueView {

	VegaView(PricingTesterDialog dialog) {
		super(dialog);
	}

	@Override
	protected double getValue(PricingResult result, TrendDirection direction, TickOffset offset) {
		return result.getVega(direction, offset);
	}
}
