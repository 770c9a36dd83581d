/*
 * Checks that repricing an entry order a second time, after an exit contingency is attached,
 * places no exit orders. A sell 20-lot limit order is filled by 2 and repriced to 105 ticks out.
 * An exit contingency is attached to the repriced order, and the counts are checked. The order is
 * then repriced to 102 ticks out, and the same zero-placed counts are checked again. Each replace
 * returns the order used by the next step, and any null or false helper result ends execute
 * without calling succeed.
 */
package CVS.q.u.J.a.a.position;

import CVS.contract.Contract;
import CVS.order.Side;
import CVS.contingency.OrderContingency;
import CVS.order.algo.ProfitableExit;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;

public class ReplaceOrderPriceTwice extends ProfitableExitScenario {

	public ReplaceOrderPriceTwice() {
		super("LMT - O - attach to replaced partial filled order, then replace order price");
		appendLog("Order: Sell 20 @ASK + 100 ticks");
		appendLog("Fill: +2");
		appendLog("Replace: @ASK + 105 ticks");
		appendLog("Attach: @BID - 100 ticks");
		appendLog("Verify: Buy 18 unplaced");
		appendLog("Verify: Buy 0 placed");
		appendLog("Verify: Entry 0 filled");
		appendLog("Verify: Exit 0 filled");
		appendLog("Replace: @ASK + 102 ticks");
		appendLog("Verify: Buy 18 unplaced");
		appendLog("Verify: Buy 0 placed");
		appendLog("Verify: Entry 0 filled");
		appendLog("Verify: Exit 0 filled");
	}

	@Override
	protected void execute(ContingencyController controller, TestLogger logger) {
		
		// Models
		String contractName = "ECL1-";

		Contract contract = OrderSlotRegistry.getInstance().getPrimary();
		if (contract != null)
			contractName = contract.getName();
		Side orderSide = Side.SELL;
		// Only one fill of 2 is made, so 18 of the 20 lots remain as the base for the contingency.
		int orderQty = 20;
		int orderFill = 2;
		int attachOffset = 100;
		int orderReplaceOffset = 105;
		int orderReplaceOffset2 = 102;

		int postFillAndAttachCheckTotal = 18;
		int postFillAndAttachCheckPlaced = 0;
		int postFillAndAttachCheckFilledExit = 0;
		int postFillAndAttachCheckFilledEntry = 0;
		// 18 - 0 = 18 unplaced right after attaching.
		int postFillAndAttachCheckUnplaced = postFillAndAttachCheckTotal - postFillAndAttachCheckPlaced;
		
		int postAttachAndSecondReplaceCheckTotal = 18;
		int postAttachAndSecondReplaceCheckPlaced = 0;
		int postAttachAndSecondReplaceCheckFilledExit = 0;
		int postAttachAndSecondReplaceCheckFilledEntry = 0;
		// The expectations after the second replace equal the first: 18 - 0 = 18 unplaced, since
		// no further fill happens.
		int postAttachAndSecondReplaceCheckUnplaced = postAttachAndSecondReplaceCheckTotal - postAttachAndSecondReplaceCheckPlaced;
		
		// 1. Open account
		if (loadAccount(controller, logger) == null) {
			return;
		}
		
		// 2. Open contract
		contract = loadContract(contractName, controller, logger);
		if (contract == null) {
			return;
		}
		
		// 3. Open DOM
		PriceSnapshot snapshot = loadRange(orderSide, contract, controller, logger);
		if (snapshot == null) {
			return;
		}
		
		// 4. Place order
		double orderPrice = orderSide.equals(Side.BUY) ? snapshot.getDisplayBid() - (contract.getTickSize() * attachOffset) : snapshot.getDisplayAsk() + (contract.getTickSize() * attachOffset);
		CVSOrder order = placeOrder(orderSide, orderQty, contract, orderPrice, controller, logger);
		if (order == null) {
			return;
		}
		
		// 5. Fill order
		CVSOrder order2 = fillOrder(order, orderFill, controller, logger); 
		if (order2 == null) {
			return;
		}
		
		// 6. Replace order
		//    - change price
		double orderReplacePrice = orderSide.equals(Side.BUY) ? snapshot.getDisplayBid() - (contract.getTickSize() * orderReplaceOffset) : snapshot.getDisplayAsk() + (contract.getTickSize() * orderReplaceOffset);
		CVSOrder order3 = replaceOrderPrice(order2, orderReplacePrice, controller, logger);
		if (order3 == null) {
			return;
		}
		
		// 7. Add contingency
		ProfitableExit exit = createStandardDescriptor(order3, orderSide.equals(Side.BUY) ? snapshot.getDisplayAsk() + (contract.getTickSize() * attachOffset) : snapshot.getDisplayBid() - (contract.getTickSize() * attachOffset));
		if (exit == null) {
			return;
		}
		OrderContingency orderGroup = attachContingency(exit, order3, controller, logger);
		if (orderGroup == null) {
			return;
		}
		
		// 8. Ensure first exit order hasn't been placed
		if (!verifyEntryAndExit(orderGroup, postFillAndAttachCheckTotal, postFillAndAttachCheckPlaced, postFillAndAttachCheckFilledExit, postFillAndAttachCheckFilledEntry, postFillAndAttachCheckUnplaced, controller, logger)) {
			return;
		}
		
		// 9. Replace order price again
		double orderReplacePrice2 = orderSide.equals(Side.BUY) ? snapshot.getDisplayBid() - (contract.getTickSize() * orderReplaceOffset2) : snapshot.getDisplayAsk() + (contract.getTickSize() * orderReplaceOffset2);
		// order3 is replaced, the order the contingency is attached to, and the result becomes
		// order4.
		CVSOrder order4 = replaceOrderPrice(order3, orderReplacePrice2, controller, logger);
		if (order4 == null) {
			return;
		}
		pause();
	
		// 10. Ensure first exit order still hasn't been placed
		if (!verifyEntryAndExit(orderGroup, postAttachAndSecondReplaceCheckTotal, postAttachAndSecondReplaceCheckPlaced, postAttachAndSecondReplaceCheckFilledExit, postAttachAndSecondReplaceCheckFilledEntry, postAttachAndSecondReplaceCheckUnplaced, controller, logger)) {
			return;
		}
		
		this.succeed("passed");
	}

}
