/*
 * Shared base for the trailing stop exit scenarios, building the TrailingStopExitOrder descriptors
 * that the tests attach. Both builders convert an exit price into a whole number of ticks from the
 * base order's price and set the same fixed trailing, stop-offset and breakeven values plus a
 * chase-trigger market price. The reversed builder also sets the REVERSE_STOP limit type. Any
 * Throwable is reported and the descriptor is still returned, so callers always receive a non-null
 * object.
 */
package CVS.position.scenarios;

import CVS.order.OrderType;
import CVS.contingency.OrderEntryType;
import CVS.contingency.OrderParameter;
import CVS.order.algo.TrailingStopExitOrder;
import CVS.dom.connection.CVSOrder;
import app.trading.contingency.OrderContingencyTest;
import CVS.util.ErrorReporter;

public class TrailingStopTestBase extends OrderContingencyTest
{
	/**
	 * The first argument to the parent constructor is the same fixed string for every subclass;
	 * only the test name varies.
	 */
	public TrailingStopTestBase(String name)
	{
		super("Trailing Stop Exit", name);
	}
	
/*standard descriptor*/
	
	protected TrailingStopExitOrder createStandardDescriptor(CVSOrder baseOrder, double newExitPrice, double triggerMktPrice)
	{
		TrailingStopExitOrder result = new TrailingStopExitOrder();
		try
		{
			// Math.round absorbs floating-point error before the cast. For a base price of 51.00,
			// an exit of 51.20 and a tick of 0.01, the quotient is about 20 and becomes 20. An
			// exit below the base price gives a negative offset.
			int ticksAway = (int)Math.round((newExitPrice - baseOrder.getPrice()) / baseOrder.getContract().getTickSize());
			result.setField(OrderParameter.OFFSET, ticksAway);
			// These fixed values are shared by every scenario: trailing trigger 1, stop offset 2
			// and breakeven 2.
			result.setField(OrderParameter.TRAILING_TRIGGER, 1);
			result.setField(OrderParameter.STOP_OFFSET, 2);
			result.setField(OrderParameter.BREAKEVEN_VALUE, 2);
			result.setField(OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE, triggerMktPrice);
			result.setOrderType(OrderType.STOP);
		}
		catch (Throwable x)
		{
			ErrorReporter.report(x, getClass(), "CONT - create standard descriptor");
		}
		// The result is never null, even when a field setter threw; such a descriptor may be only
		// partly configured, and callers' null checks do not detect it.
		return result;
	}
	
	protected TrailingStopExitOrder createReversedDescriptor(CVSOrder baseOrder, double newExitPrice, double triggerMktPrice)
	{
		// Built the same way as the standard descriptor, with one additional setting at the end.
		TrailingStopExitOrder result = new TrailingStopExitOrder();
		try
		{
			// Same rounding as the standard builder: (exit - base price) / tick size, rounded to a
			// whole tick count.
			int ticksAway = (int)Math.round((newExitPrice - baseOrder.getPrice()) / baseOrder.getContract().getTickSize());
			result.setField(OrderParameter.OFFSET, ticksAway);
			result.setField(OrderParameter.TRAILING_TRIGGER, 1);
			result.setField(OrderParameter.STOP_OFFSET, 2);
			result.setField(OrderParameter.BREAKEVEN_VALUE, 2);
			result.setField(OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE, triggerMktPrice);
			result.setOrderType(OrderType.STOP);
			// This call is the only difference from the standard descriptor; if an earlier setter
			// throws, it is skipped.
			result.setLimitType(OrderEntryType.REVERSE_STOP);
		}
		catch (Throwable x)
		{
			ErrorReporter.report(x, getClass(), "CONT - create reversed descriptor");
		}
		return result;
	}
}
