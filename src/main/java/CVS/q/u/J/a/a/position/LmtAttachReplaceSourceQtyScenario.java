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
import CVS.xml.XmlNode;

import static CVS.order.Side.BUY;
import static CVS.order.Side.SELL;

/**
 * Places an order, attaches a limit exit to it, partially fills the order, verifies, saves the
 * contingency, replaces the source order's quantity, loads the contingency and verifies it.
 *
 * <p>
 * Log sequence:
 * 1. Order: Sell 5 @ASK + 100 ticks
 * 2. Attach: Buy 5 @BID + 120 ticks
 * 3. Verify: Buy 5 unplaced
 * 4. Verify: Entry 0 / 5 filled
 * 5. Verify: Exit 0 / 5 filled
 * 6. Fill order: +2
 * 7. Verify: Buy 3 unplaced
 * 8. Verify: Buy 2
 * 9. Verify: Entry 2 / 5 filled
 * 10. Verify: Exit 0 / 5 filled
 * 11. Save
 * 12. Replace: Sell 5 @BID + 110
 * 13. 		with: Sell 3 @BID + 110
 * 14. Load
 * 15. Verify: Entry 2 / 3 filled
 * 16. Verify: Exit 0 / 3 filled
 */
public class LmtAttachReplaceSourceQtyScenario extends ProfitableExitScenario {

	//*******************************************************************************************
	// Public Constructor

	public LmtAttachReplaceSourceQtyScenario() {
		// The name passed to the superclass identifies this scenario. The appendLog lines record
		// the intended steps in execution order.
		super("LMT - V - attach to order, save, replace source qty, load");
		
		appendLog("Order: Sell 5 @ASK + 100 ticks");
		appendLog("Attach: Buy 5 @BID + 120 ticks");
		appendLog("Verify: Buy 5 unplaced");
		appendLog("Verify: Entry 0 / 5 filled");
		appendLog("Verify: Exit 0 / 5 filled");
		appendLog("Fill order: +2");
		appendLog("Verify: Buy 3 unplaced");
		appendLog("Verify: Buy 2");
		appendLog("Verify: Entry 2 / 5 filled");
		appendLog("Verify: Exit 0 / 5 filled");
		appendLog("Save");
		appendLog("Replace: Sell 5 @BID + 110");
		appendLog("   with: Sell 3 @BID + 110");
		appendLog("Load");
		appendLog("Verify: Entry 2 / 3 filled");
		appendLog("Verify: Exit 0 / 3 filled");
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
		// step returns early on null or false, so succeed is reached only when all steps pass.
		Contract primary = OrderSlotRegistry.getInstance().getPrimary();
		if (primary != null) symbol = primary.getName();
		Side side = SELL;
		int orderQty = 5;
		int orderPriceOffsetTicks = 100;
		int contingencyPriceOffsetTicks = 120;
		int newQuantity = 3;
		int filledQty = 2;
		// Each letter from A to C holds the values for one verifyEntryAndExit call, passed as
		// unplaced, placed, entry filled, exit filled and total.
		int expectedReversalUnplacedA = 5;
		int expectedReversalPlacedA = 0;
		int expectedReversalTotalA = 5;
		int expectedExitFilledA = 0;
		int expectedEntryFilledA = 0;
		int expectedReversalUnplacedB = 5;
		int expectedReversalPlacedB = 2;
		int expectedReversalTotalB = 3;
		int expectedExitFilledB = 2;
		int expectedEntryFilledB = 0;
		int expectedReversalUnplacedC = 3;
		int expectedReversalPlacedC = 2;
		int expectedReversalTotalC = 1;
		int expectedExitFilledC = 2;
		int expectedEntryFilledC = 0;
		
		
		// load account
		if (loadAccount(controller, logger) == null) return;

		// load contract
		Contract contract = loadContract(symbol, controller, logger);
		if (contract == null) return;

		// load range
		PriceSnapshot ps = loadRange(side, contract, controller, logger);
		if (ps == null) return;

		//---------------------------------------------------------------------------------------
		// place order, attach to order, save, replace order qty, reload
		
		// place order
		double targetOrderPrice = side==BUY ? ps.getDisplayBid()-(contract.getTickSize()*orderPriceOffsetTicks) : ps.getDisplayAsk()+(contract.getTickSize()*orderPriceOffsetTicks);
		// The sell of 5 is priced at the ask plus 100 ticks. For example, 100.00 + 0.25 * 100 =
		// 125.00.
		CVSOrder order = placeOrder(side, orderQty, contract, targetOrderPrice, controller, logger);
		if (order == null) return;
		
		// attach contingency
		double targetPrice = side==BUY ? ps.getDisplayAsk()+(contract.getTickSize()*contingencyPriceOffsetTicks) : ps.getDisplayBid()-(contract.getTickSize()*contingencyPriceOffsetTicks);
		// For a sell, the exit is priced at the bid less 120 ticks. For example, 99.75 - 0.25 *
		// 120 = 69.75.
		ProfitableExit descriptor = createStandardDescriptor(order, targetPrice);
		if (descriptor == null) return;
		pause();
		OrderContingency c = attachContingency(descriptor, order, controller, logger);
		if (c == null) return;
		pause();
		if (!verifyEntryAndExit(c, 
				expectedReversalUnplacedA, expectedReversalPlacedA, 
				expectedEntryFilledA, expectedExitFilledA, 
				expectedReversalTotalA, controller, logger)) return;
		
		// fill order
		order = fillOrder(order, filledQty, controller, logger);
		// order now holds the object returned by fillOrder, and its filled quantity of 2 is read
		// later when the source quantity is replaced.
		if (order == null) return;
		pause();
		if (!verifyEntryAndExit(c, 
				expectedReversalUnplacedB, expectedReversalPlacedB, 
				expectedEntryFilledB, expectedExitFilledB, 
				expectedReversalTotalB, controller, logger)) return;
		
		// wait for reversal order placement
		if (waitForFirstOrder(c, controller, logger) == null) return;
		
		// save contingency
		XmlNode node = saveContingency(c, controller, logger);
		// The save follows the wait for the first exit order. That wait's result is used only to
		// decide whether to stop.
		if (node == null) return;
		
		// replace source order quantity
		pause();
		// The quantity passed is newQuantity less what is already filled: 3 - 2 = 1. This replace
		// comes after the save, which was taken while the order stood at 5.
		if (replaceOrderQty(order, newQuantity-order.getFilledQty(), controller, logger) == null) return;
		
		// reload contingency
		pause();
		// c is replaced by the contingency loaded from the node and the replaced order, so the
		// final check runs on the rebuilt object.
		c = loadContingencyForOrder(node, order, controller, logger);
		if (c == null) return;
		
		// check results
		pause();
		if (!verifyEntryAndExit(c, 
				expectedReversalUnplacedC, expectedReversalPlacedC, 
				expectedEntryFilledC, expectedExitFilledC, 
				expectedReversalTotalC, controller, logger)) return;
		
		//---------------------------------------------------------------------------------------

		// success
		succeed("passed");
	}
}
