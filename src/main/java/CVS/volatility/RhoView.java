package CVS.volatility;

/**
 * Formats the option rho of a pricing result for the tester's "Rho" table.
 */
class RhoView extends FairValueView {

	RhoView(PricingTesterDialog dialog) {
		super(dialog);
	}

	@Override
	protected double getValue(PricingResult result, TrendDirection direction, TickOffset offset) {
		return result.getRho(direction, offset);
	}
}
