/*
 * Builds ProfitableExit descriptors for the scenarios by turning the gap between an order's price
 * and a target exit price into a whole-tick offset; the scenarios attach the result. Any failure
 * is reported and the descriptor is still returned, possibly without its offset.
 */
package CVS.q.u.J.a.a.position;

import app.trading.contingency.OrderContingencyTest;
import CVS.contingency.OrderEntryType;
import CVS.contingency.OrderParameter;
import CVS.dom.connection.CVSOrder;
import CVS.order.algo.ProfitableExit;
import CVS.util.ErrorReporter;

/**
 * The base class for profitable exit tick based order scenarios
 */
public class ProfitableExitScenario extends OrderContingencyTest {

	/**
	 * Constructs the scenario
	 */
	public ProfitableExitScenario(String description) {
		super("Profitable Exit", description);
	}

	/**
	 * Creates profitable exit descriptor
	 * 
	 * @return the descriptor
	 */
	protected ProfitableExit createStandardDescriptor(CVSOrder order,
			double exitPrice) {
		ProfitableExit descriptor = new ProfitableExit();
		try {
			// Example: price 75.00, exit 74.00, tick 0.01 gives 1.00 / 0.01 = 100; rounding
			// absorbs float error such as 99.9999. The offset goes negative when the exit is above
			// the order price.
			int offset = (int) Math.round((order.getPrice() - exitPrice)
					/ order.getContract().getTickSize());
			descriptor.setField(OrderParameter.OFFSET, offset);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CONT - create standard descriptor");
		}
		return descriptor;
	}

	/**
	 * Creates profitable exit reversed descriptor
	 * 
	 * @return the descriptor
	 */
	protected ProfitableExit createReversedDescriptor(CVSOrder order,
			double exitPrice) {
		ProfitableExit descriptor = new ProfitableExit();
		try {
			int offset = (int) Math.round((order.getPrice() - exitPrice)
					/ order.getContract().getTickSize());
			descriptor.setField(OrderParameter.OFFSET, offset);
			// Set after the offset, so if the offset throws, the limit type stays unset too.
			descriptor.setLimitType(OrderEntryType.REVERSE_LIMIT);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CONT - create reversed descriptor");
		}
		return descriptor;
	}
}
