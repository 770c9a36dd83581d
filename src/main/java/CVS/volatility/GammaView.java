package CVS.volatility;

/**
 * Formats the option gamma of a pricing result for the tester's "Gamma" table.
 */
class GammaView extends FairValueView {

	GammaView(PricingTesterDialog dialog) {
		super(dialog);
	}

	@Override
	protected double getValue(PricingResult result, TrendDirection direction, TickOffset offset) {
		return result.getGamma(direction, offset);
	}
}
