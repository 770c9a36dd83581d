package CVS.q.u.J.a.a.position;

import CVS.order.Side;
import CVS.contract.Contract;
import CVS.contingency.OrderContingency;
import CVS.order.algo.ProfitableExit;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.collections.ObjectList;

import static CVS.order.Side.BUY;
import static CVS.order.Side.SELL;

/**
 * Places and fills an order, attaches a limit exit to the resulting position, verifies it,
 * then disconnects, reconnects and verifies the entry and exit quantities again.
 *
 * <p>Log sequence:
 * 1. Order: Sell 1 @ASK + 100 ticks
 * 2. Fill: +1
 * 3. Attach: @BID - 100 ticks
 * 4. Verify: Buy 1 unplaced
 * 5. Verify: Buy 0 placed
 * 6. Verify: Entry 1 filled
 * 7. Verify: Exit 0 filled
 * 8. Disconnect
 * 9. Reconnect
 * 10. Verify: Buy 1 unplaced
 * 11. Verify: Buy 0 placed
 * 12. Verify: Entry 1 filled
 * 13. Verify: Exit 0 filled
 */
public class PosAttachReconnectScenario extends ProfitableExitScenario {

	//*******************************************************************************************
	// Public Constructor

	public PosAttachReconnectScenario() {
		// The name passed to the superclass identifies this scenario. The appendLog lines record
		// the intended steps in execution order.
		super("POS - B - attach to a position, disconnect, reconnect");
		
		appendLog("Order: Sell 1 @ASK + 100 ticks");
		appendLog("Fill: +1");
		appendLog("Attach: @BID - 100 ticks");
		appendLog("Verify: Buy 1 unplaced");
		appendLog("Verify: Buy 0 placed");
		appendLog("Verify: Entry 1 filled");
		appendLog("Verify: Exit 0 filled");
		appendLog("Disconnect");
		appendLog("Reconnect");
		appendLog("Verify: Buy 1 unplaced");
		appendLog("Verify: Buy 0 placed");
		appendLog("Verify: Entry 1 filled");
		appendLog("Verify: Exit 0 filled");
	}
	//*******************************************************************************************
	// Protected Methods

	@Override
	protected void execute(ContingencyController controller, TestLogger logger) {

		//---------------------------------------------------------------------------------------
		// load data

		// initialise variables
		String symbol = "ECL1-";
		// The fallback symbol is used only when the registry has no primary contract. Every later
		// step that is checked returns early on null or false.
		Contract primary = OrderSlotRegistry.getInstance().getPrimary();
		if (primary != null) symbol = primary.getName();
		Side side = SELL;
		int orderQty = 1;
		int fillQty = 1;
		int orderPriceOffsetTicks = 100;
		int expectedReversalUnplaced = 0;
		int expectedReversalPlaced = 1;
		int expectedEntryFilled = 0;
		int expectedExitFilled = 1;
		// The same expected values serve both checks, so the state after reconnect is expected to
		// match the state before the disconnect.
		int expectedReversalTotal = 0;

		// load account
		if (loadAccount(controller, logger) == null) return;

		// load contract
		Contract contract = loadContract(symbol, controller, logger);
		if (contract == null) return;

		// load range
		PriceSnapshot ps = loadRange(side, contract, controller, logger);
		if (ps == null) return;

		//---------------------------------------------------------------------------------------
		// place order, fill, attach, check results
		
		// place order
		double targetOrderPrice = side==BUY ? ps.getDisplayBid()-(contract.getTickSize()*orderPriceOffsetTicks) : ps.getDisplayAsk()+(contract.getTickSize()*orderPriceOffsetTicks);
		// The sell of 1 is priced at the ask plus 100 ticks. For example, 100.00 + 0.25 * 100 =
		// 125.00.
		CVSOrder order = placeOrder(side, orderQty, contract, targetOrderPrice, controller, logger);
		if (order == null) return;
		
		// fill order
		order = fillOrder(order, fillQty, controller, logger);
		if (order == null) return;
		
		// create contingency parameters
		double targetPrice = side==BUY ? ps.getDisplayAsk()+(contract.getTickSize()*orderPriceOffsetTicks) : ps.getDisplayBid()-(contract.getTickSize()*orderPriceOffsetTicks);
		// For a sell, the exit is priced at the bid less 100 ticks. For example, 99.75 - 25.00 =
		// 74.75.
		ProfitableExit descriptor = createStandardDescriptor(order, targetPrice);
		if (descriptor == null) return;
		pause();
		
		// attach contingency
		ObjectList positions = fetchPositions(order, controller, logger);
		if (positions == null) return;
		// The contingency is attached to the first position found for the filled order, and only
		// the list is checked for null.
		OrderContingency c = attachContingency(descriptor, (FilledOrder) positions.first(), controller, logger);
		if (c == null) return;
		
		// check results
		if (!verifyEntryAndExit(c, 
				expectedReversalUnplaced, expectedReversalPlaced, 
				expectedEntryFilled, expectedExitFilled, 
				expectedReversalTotal, controller, logger)) return;
		
		//---------------------------------------------------------------------------------------
		// disconnect, reconnect, verify
		
		// disconnect
		if (!disconnect(controller, logger)) return;
		
		// reconnect
		pause();
		// The check after reconnect runs on the same object c.
		if (!reconnect(controller, logger)) return;
		pause();
		
		// verify survives reconnect
		if (!verifyEntryAndExit(c, 
				expectedReversalUnplaced, expectedReversalPlaced, 
				expectedEntryFilled, expectedExitFilled, 
				expectedReversalTotal, controller, logger)) return;

		// success
		succeed("passed");
	}
}
