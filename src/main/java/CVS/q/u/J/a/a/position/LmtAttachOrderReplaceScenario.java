package CVS.q.u.J.a.a.position;

import CVS.order.Side;
import CVS.contract.Contract;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.order.algo.ProfitableExit;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.xml.XmlNode;

import static CVS.order.Side.BUY;
import static CVS.order.Side.SELL;
import static CVS.contingency.OrderState2.COMPLETE_FILLED;

/**
 * Places an order, attaches a limit exit to it, fills the order, replaces the exit order's
 * quantity and then its price, saves the contingency, replaces the exit order's quantity,
 * partially fills it, replaces its quantity again, loads the contingency, verifies it, fills
 * the remaining exit quantity and checks that the contingency is complete.
 *
 * <p>
 * Log sequence:
 * 1. Order: Sell 3 @ASK + 100 ticks
 * 2. Attach: Buy 3 @BID + 120 ticks
 * 3. Verify: Buy 3 unplaced
 * 4. Verify: Entry 0 / 3 filled
 * 5. Verify: Exit 0 / 3 filled
 * 6. Fill order: +3
 * 7. Verify: Buy 0 unplaced
 * 8. Verify: Buy 3
 * 9. Verify: Entry 3 / 3 filled
 * 10. Verify: Exit 0 / 3 filled
 * 11. Replace: Buy 3 @BID + 120
 * 12. 		with: Buy 2 @BID + 120
 * 13. Verify: Buy 2
 * 14. Verify: Entry 3 / 3 filled
 * 15. Verify: Exit 0 / 2 filled
 * 16. Replace: Buy 2 @BID + 120
 * 17. 		with: Buy 2 @BID + 115
 * 18. Verify: Buy 2
 * 19. Verify: Entry 3 / 3 filled
 * 20. Verify: Exit 0 / 2 filled
 * 21. Save
 * 22. Replace: Buy 2 @BID + 115
 * 23. 		with: Buy 5 @BID + 115
 * 24. Partial Fill Placed: +1
 * 25. Replace: Buy 5 @BID + 115
 * 26. 		with: Buy 1 @BID + 115
 * 27. Load
 * 28. Verify: Buy 1
 * 29. Verify: Entry 3 / 3 filled
 * 30. Verify: Exit 1 / 2 filled
 * 31. Fill Placed: +1
 * 32. Status: COMPLETE_FILLED
 */
public class LmtAttachOrderReplaceScenario extends ProfitableExitScenario {

	//*******************************************************************************************
	// Public Constructor

	public LmtAttachOrderReplaceScenario() {
		// The name passed to the superclass identifies this scenario. The appendLog lines below
		// record the intended steps in the order execute performs them.
		super("LMT - U - attach to order, save, cxlr placed order qty, partial fill placed, cxlr placed order qty, load");
		
		appendLog("Order: Sell 3 @ASK + 100 ticks");
		appendLog("Attach: Buy 3 @BID + 120 ticks");
		appendLog("Verify: Buy 3 unplaced");
		appendLog("Verify: Entry 0 / 3 filled");
		appendLog("Verify: Exit 0 / 3 filled");
		appendLog("Fill order: +3");
		appendLog("Verify: Buy 0 unplaced");
		appendLog("Verify: Buy 3");
		appendLog("Verify: Entry 3 / 3 filled");
		appendLog("Verify: Exit 0 / 3 filled");
		appendLog("Replace: Buy 3 @BID + 120");
		appendLog("   with: Buy 2 @BID + 120");
		appendLog("Verify: Buy 2");
		appendLog("Verify: Entry 3 / 3 filled");
		appendLog("Verify: Exit 0 / 2 filled");
		appendLog("Replace: Buy 2 @BID + 120");
		appendLog("   with: Buy 2 @BID + 115");
		appendLog("Verify: Buy 2");
		appendLog("Verify: Entry 3 / 3 filled");
		appendLog("Verify: Exit 0 / 2 filled");
		appendLog("Save");
		appendLog("Replace: Buy 2 @BID + 115");
		appendLog("   with: Buy 5 @BID + 115");
		appendLog("Partial Fill Placed: +1");
		appendLog("Replace: Buy 5 @BID + 115");
		appendLog("   with: Buy 1 @BID + 115");
		appendLog("Load");
		appendLog("Verify: Buy 1");
		appendLog("Verify: Entry 3 / 3 filled");
		appendLog("Verify: Exit 1 / 2 filled");
		appendLog("Fill Placed: +1");
		appendLog("Status: COMPLETE_FILLED");
	}

	/**
	 * Each step returns early when its helper yields null or false, so succeed is reached only
	 * after every step and check has gone through.
	 */
	@Override
	protected void execute(ContingencyController controller, TestLogger logger) {

		//---------------------------------------------------------------------------------------
		// load data

		// initialise variables
		String symbol = "ECL1-";
		// The fallback symbol is used only when the registry has no primary contract.
		Contract primary = OrderSlotRegistry.getInstance().getPrimary();
		if (primary != null) symbol = primary.getName();
		Side side = SELL;
		int orderQty = 3;
		int partiallyFilledQty = 1;
		int orderPriceOffsetTicks = 100;
		int contingencyPriceOffsetTicks = 120;
		int newQuantityA = 2;
		int newPriceTicks = 115;
		int newQuantityB = 5;
		int newQuantityC = 1;
		int replacedQuantity = 1;
		// Each letter from A to F holds the values for one verifyEntryAndExit call, in the order
		// the calls run. They are passed as unplaced, placed, entry filled, exit filled and total.
		int expectedReversalUnplacedA = 3;
		int expectedReversalPlacedA = 0;
		int expectedReversalTotalA = 3;
		int expectedExitFilledA = 0;
		int expectedEntryFilledA = 0;
		int expectedReversalUnplacedB = 3;
		int expectedReversalPlacedB = 3;
		int expectedReversalTotalB = 0;
		int expectedExitFilledB = 3;
		int expectedEntryFilledB = 0;
		int expectedReversalUnplacedC = 3;
		int expectedReversalPlacedC = 3;
		int expectedReversalTotalC = 0;
		int expectedExitFilledC = 2;
		int expectedEntryFilledC = 0;
		int expectedReversalUnplacedD = 3;
		int expectedReversalPlacedD = 3;
		int expectedReversalTotalD = 0;
		int expectedExitFilledD = 2;
		int expectedEntryFilledD = 0;
		int expectedReversalUnplacedE = 3;
		int expectedReversalPlacedE = 3;
		int expectedReversalTotalE = 0;
		int expectedExitFilledE = 1;
		int expectedEntryFilledE = 1;
		int expectedReversalUnplacedF = 3;
		int expectedReversalPlacedF = 3;
		int expectedReversalTotalF = 0;
		int expectedExitFilledF = 0;
		int expectedEntryFilledF = 2;
		
		// load account
		if (loadAccount(controller, logger) == null) return;

		// load contract
		Contract contract = loadContract(symbol, controller, logger);
		if (contract == null) return;

		// load range
		PriceSnapshot ps = loadRange(side, contract, controller, logger);
		if (ps == null) return;

		//---------------------------------------------------------------------------------------
		// place order, attach to order, save, cxlr placed order qty, partial fill placed, cxlr placed order qty, load
		
		// place order
		double targetOrderPrice = side==BUY ? ps.getDisplayBid()-(contract.getTickSize()*orderPriceOffsetTicks) : ps.getDisplayAsk()+(contract.getTickSize()*orderPriceOffsetTicks);
		// The sell is priced at the ask plus 100 ticks. With a tick size of 0.25 and an ask of
		// 100.00 this gives 100.00 + 25.00 = 125.00.
		CVSOrder order = placeOrder(side, orderQty, contract, targetOrderPrice, controller, logger);
		if (order == null) return;
		
		// attach to order
		double targetPrice = side==BUY ? ps.getDisplayAsk()+(contract.getTickSize()*contingencyPriceOffsetTicks) : ps.getDisplayBid()-(contract.getTickSize()*contingencyPriceOffsetTicks);
		// For a sell, the exit price is the bid less 120 ticks. With a bid of 99.75 and a tick
		// size of 0.25 this gives 99.75 - 30.00 = 69.75.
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
		order = fillOrder(order, orderQty, controller, logger);
		if (order == null) return;
		pause();
		if (!verifyEntryAndExit(c, 
				expectedReversalUnplacedB, expectedReversalPlacedB, 
				expectedEntryFilledB, expectedExitFilledB, 
				expectedReversalTotalB, controller, logger)) return;
		
		// get first order of contingency
		CVSOrder reversalOrder = waitForFirstOrder(c, controller, logger);
		if (reversalOrder == null) return;

		// replace reversal order quantity
		reversalOrder = replaceOrderQty(reversalOrder, newQuantityA, controller, logger);
		// Each replace and fill hands back the order that later steps act on, which is why
		// reversalOrder is reassigned every time.
		if (reversalOrder == null) return;
		pause();
		if (!verifyEntryAndExit(c, 
				expectedReversalUnplacedC, expectedReversalPlacedC, 
				expectedEntryFilledC, expectedExitFilledC, 
				expectedReversalTotalC, controller, logger)) return;
		
		// replace reversal order price
		targetPrice = side==BUY ? ps.getDisplayAsk()+(contract.getTickSize()*newPriceTicks) : ps.getDisplayBid()-(contract.getTickSize()*newPriceTicks);
		// targetPrice is recomputed from the same snapshot ps, so only the tick offset changes,
		// from 120 to 115. No fresh prices are loaded.
		reversalOrder = replaceOrderPrice(reversalOrder, targetPrice, controller, logger);
		if (reversalOrder == null) return;
		pause();
		if (!verifyEntryAndExit(c, 
				expectedReversalUnplacedD, expectedReversalPlacedD, 
				expectedEntryFilledD, expectedExitFilledD, 
				expectedReversalTotalD, controller, logger)) return;
		
		// save contingency
		XmlNode node = saveContingency(c, controller, logger);
		// The node captures the contingency at this point, with the exit at 2 and nothing filled.
		// The replace to 5, the partial fill of 1 and the replace to 1 below all happen after this
		// node was taken.
		if (node == null) return;
		
		// replace reversal order quantity
		pause();
		reversalOrder = replaceOrderQty(reversalOrder, newQuantityB, controller, logger);
		if (reversalOrder == null) return;
		
		// partially fill reversal order
		pause();
		reversalOrder = fillOrder(reversalOrder, partiallyFilledQty, controller, logger);
		if (reversalOrder == null) return;
		
		// replace reversal order quantity
		pause();
		reversalOrder = replaceOrderQty(reversalOrder, newQuantityC, controller, logger);
		if (reversalOrder == null) return;
		pause();
		
		// load contingency
		OrderContingency loadedContingency = loadContingencyForOrder(node, order, controller, logger);
		// The loaded contingency is built from the earlier node, paired with the source order, and
		// is then checked against the state reached after those later changes.
		if (loadedContingency == null) return;
		pause();
		if (!verifyEntryAndExit(loadedContingency, 
				expectedReversalUnplacedE, expectedReversalPlacedE, 
				expectedEntryFilledE, expectedExitFilledE, 
				expectedReversalTotalE, controller, logger)) return;
		
		// get reversal order from loaded contingency
		reversalOrder = waitForFirstOrder(loadedContingency, controller, logger);
		// The exit order is fetched again from the loaded contingency instead of reusing
		// reversalOrder. The fill of replacedQuantity (1) that follows, plus the earlier partial
		// fill of 1, gives 2, the quantity the exit was cut to before the save.
		if (reversalOrder == null) return;
		
		// fill reversal order
		if (fillOrder(reversalOrder, replacedQuantity, controller, logger) == null) return;
		pause();
		if (!verifyEntryAndExit(loadedContingency, 
				expectedReversalUnplacedF, expectedReversalPlacedF, 
				expectedEntryFilledF, expectedExitFilledF, 
				expectedReversalTotalF, controller, logger)) return;
		// COMPLETE_FILLED is checked only after the quantity check on the loaded contingency has
		// passed.
		if (!verifyStatus(loadedContingency, COMPLETE_FILLED, controller, logger)) return;
		
		//---------------------------------------------------------------------------------------

		// success
		succeed("passed");
	}
}
