package CVS.volatility;

/**
 * Formats the option theta of a pricing result for the tester's "Theta" table.
 */
class ThetaView extends FairValueView {

	ThetaView(PricingTesterDialog dialog) {
		super(dialog);
	}

	@Override
	protected double getValue(PricingResult result, TrendDirection direction, TickOffset offset) {
		return result.getTheta(direction, offset);
	}
}
