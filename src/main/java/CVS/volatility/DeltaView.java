package CVS.volatility;

/**
 * Formats the option delta of a pricing result for the tester's "Delta" table.
 */
class DeltaView extends FairValueView {

	DeltaView(PricingTesterDialog dialog) {
		super(dialog);
	}

	@Override
	protected double getValue(PricingResult result, TrendDirection direction, TickOffset offset) {
		return result.getDelta(direction, offset);
	}
}
