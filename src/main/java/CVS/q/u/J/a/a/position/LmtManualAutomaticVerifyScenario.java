package CVS.q.u.J.a.a.position;

import CVS.order.Side;
import CVS.contract.Contract;
import CVS.contingency.OrderContingency;
import CVS.order.algo.ProfitableExit;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;

import static CVS.order.Side.BUY;
import static CVS.order.Side.SELL;

/**
 * Places an order, fills part of it, attaches a limit exit, verifies, fills more of the order,
 * verifies again, waits for the exit order and checks that it is an automated order.
 *
 * <p>
 * Log sequence:
 * 1. Order: Sell 20 @ASK + 100 ticks
 * 2. Fill Order: +2
 * 3. Attach: @BID - 100 ticks
 * 4. Verify: Buy 18 unplaced
 * 5. Verify: Buy 0 placed
 * 6. Verify: Entry 0 filled
 * 7. Verify: Exit 0 filled
 * 8. Fill Order: +3
 * 9. Verify: Buy 15 unplaced
 * 10. Verify: Buy 3 placed
 * 11. Verify: Entry 3 filled
 * 12. Verify: Exit 0 filled
 * 13. Verify if the order is automated: isAutomated = true
 */
public class LmtManualAutomaticVerifyScenario extends ProfitableExitScenario {

	//*******************************************************************************************
	// Public Constructor

	public LmtManualAutomaticVerifyScenario() {
		// The name passed to the superclass identifies this scenario. The appendLog lines record
		// the intended steps in execution order.
		super("LMT - W - Manual/Automatic orders verification");

		appendLog("Order: Sell 20 @ASK + 100 ticks");
		appendLog("Fill Order: +2");
		appendLog("Attach: @BID - 100 ticks");
		appendLog("Verify: Buy 18 unplaced");
		appendLog("Verify: Buy 0 placed");
		appendLog("Verify: Entry 0 filled");
		appendLog("Verify: Exit 0 filled");
		appendLog("Fill Order: +3");
		appendLog("Verify: Buy 15 unplaced");
		appendLog("Verify: Buy 3 placed");
		appendLog("Verify: Entry 3 filled");
		appendLog("Verify: Exit 0 filled");
		appendLog("Verify if the order is automated: isAutomated = true");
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
		// step returns early on null or false, so succeed runs only when all steps pass.
		Contract primary = OrderSlotRegistry.getInstance().getPrimary();
		if (primary != null) symbol = primary.getName();
		Side side = SELL;
		int orderQty = 20;
		int fillQtyA = 2;
		int fillQtyB = 3;
		int orderPriceOffsetTicks = 100;
		int expectedReversalUnplacedA = 18;
		int expectedReversalPlacedA = 0;
		int expectedEntryFilledA = 0;
		int expectedExitFilledA = 0;
		// 20 - 2 = 18, the quantity still unfilled when the contingency is attached.
		int expectedReversalTotalA = orderQty-fillQtyA;
		int expectedReversalUnplacedB = 18;
		int expectedReversalPlacedB = 3;
		int expectedEntryFilledB = 0;
		int expectedExitFilledB = 3;
		int expectedReversalTotalB = 15;
		
		// load account
		if (loadAccount(controller, logger) == null) return;

		// load contract
		Contract contract = loadContract(symbol, controller, logger);
		if (contract == null) return;

		// load range
		PriceSnapshot ps = loadRange(side, contract, controller, logger);
		if (ps == null) return;

		//---------------------------------------------------------------------------------------
		// place order, fill, attach, check, fill, get reversal order, verify automated
		
		// place order
		double targetOrderPrice = side==BUY ? ps.getDisplayBid()-(contract.getTickSize()*orderPriceOffsetTicks) : ps.getDisplayAsk()+(contract.getTickSize()*orderPriceOffsetTicks);
		// The sell of 20 is priced at the ask plus 100 ticks. For example, 100.00 + 0.25 * 100 =
		// 125.00.
		CVSOrder order = placeOrder(side, orderQty, contract, targetOrderPrice, controller, logger);
		if (order == null) return;
		
		// fill order
		order = fillOrder(order, fillQtyA, controller, logger);
		// The first fill of 2 happens before attaching, so the contingency is attached to an order
		// that is already partly filled.
		if (order == null) return;
		
		// attach contingency
		double targetPrice = side==BUY ? ps.getDisplayAsk()+(contract.getTickSize()*orderPriceOffsetTicks) : ps.getDisplayBid()-(contract.getTickSize()*orderPriceOffsetTicks);
		// The exit reuses the order's 100-tick offset on the other side of the market, the bid
		// less 100 ticks for a sell. For example, 99.75 - 25.00 = 74.75.
		ProfitableExit descriptor = createStandardDescriptor(order, targetPrice);
		if (descriptor == null) return;
		OrderContingency c = attachContingency(descriptor, order, controller, logger);
		if (c == null) return;
		
		// check entry
		if (!verifyEntryAndExit(c, 
				expectedReversalUnplacedA, expectedReversalPlacedA, 
				expectedEntryFilledA, expectedExitFilledA, 
				expectedReversalTotalA, controller, logger)) return;
		
		// fill order
		if (fillOrder(order, fillQtyB, controller, logger) == null) return;
		// The second fill's return value is only checked for null. order still refers to the
		// object from the first fill.
		pause();
		
		// check entry and exit
		if (!verifyEntryAndExit(c, 
				expectedReversalUnplacedB, expectedReversalPlacedB,
				expectedEntryFilledB, expectedExitFilledB,
				expectedReversalTotalB, controller, logger)) return;	
		
		// get reversal order
		order = waitForFirstOrder(c, controller, logger);
		// order now refers to the contingency's first order rather than the source order, so
		// verifyAutomated checks the exit order.
		if (order == null) return;
		
		// verify automated
		if (!verifyAutomated(order, logger)) return;
		
		//---------------------------------------------------------------------------------------

		// success
		succeed("passed");
	}
}
