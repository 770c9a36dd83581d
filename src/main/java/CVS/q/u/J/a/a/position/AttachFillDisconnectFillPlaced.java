/*
 * Runs a sell-side scenario in which both the entry order and the first exit order are filled
 * while disconnected. The setup matches the other position scenarios: a 20-lot limit order is
 * part-filled by 2, repriced, given an exit contingency and filled by 3 more. The scenario then
 * waits for the group's first exit order, disconnects, fills 1 more of the entry, reprices the
 * exit through replaceTopOrder and fills 3 of it. It checks the counts after reconnecting. A null
 * or false helper result ends the run without calling succeed. After the disconnect, each early
 * return reconnects first.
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

public class AttachFillDisconnectFillPlaced extends ProfitableExitScenario {

	public AttachFillDisconnectFillPlaced() {
		super("LMT - L - attach to replaced partial filled order, then fill order, disconnect, fill order, fill placed, reconnect");
		appendLog("Order: Sell 20 @ASK + 100 ticks");
		appendLog("Fill Order: +2");
		appendLog("Replace: @ASK + 105 ticks");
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
		appendLog("Disconnect");
		appendLog("Fill Order: +1");
		appendLog("Fill Placed: +3");
		appendLog("Reconnect");
		appendLog("Verify: Buy 14 unplaced");
		appendLog("Verify: Buy 1 placed");
		appendLog("Verify: Entry 4 filled");
		appendLog("Verify: Exit 3 filled");
	}

	@Override
	protected void execute(ContingencyController controller, TestLogger logger) {
		
		// Models
		String contractName = "ECL1-";

		Contract contract = OrderSlotRegistry.getInstance().getPrimary();
		if (contract != null)
			contractName = contract.getName();
		Side orderSide = Side.SELL;
		// The fills used are 2, then 3 on the entry, then 1 on the entry and 3 on the first exit
		// while disconnected.
		int orderQty = 20;
		int order1Fill = 2;
		int order2Fill = 3;
		int order3Fill = 1;
		int order4Fill = 3;
		int attachOffset = 100;
		int orderReplaceOffset = 105;

		int postFillAndAttachCheckTotal = 18;
		int postFillAndAttachCheckPlaced = 0;
		int postFillAndAttachCheckFilledExit = 0;
		int postFillAndAttachCheckFilledEntry = 0;
		// 18 - 0 = 18 unplaced right after attaching.
		int postFillAndAttachCheckUnplaced = postFillAndAttachCheckTotal - postFillAndAttachCheckPlaced;
		
		int postOrder2FillCheckTotal = 18;
		int postOrder2FillCheckPlaced = 3;
		int postOrder2FillCheckFilledExit = 0;
		int postOrder2FillCheckFilledEntry = 3;
		// 18 - 3 = 15 unplaced once the second entry fill is in.
		int postOrder2FillCheckUnplaced = postOrder2FillCheckTotal - postOrder2FillCheckPlaced;
		
		int postOrder3FillAndOrder4PartFillCheckTotal = 18;
		// Placed is expected to be 3 + 1 = 4 after reconnecting.
		int postOrder3FillAndOrder4PartFillCheckPlaced = order2Fill + order3Fill;
		// Exit filled equals order4Fill, the 3 lots filled on the first exit order.
		int postOrder3FillAndOrder4PartFillCheckFilledExit = order4Fill;
		// Entry filled is passed as a literal 1, not derived from the fill variables.
		int postOrder3FillAndOrder4PartFillCheckFilledEntry = 1;
		// 18 - 4 = 14 unplaced.
		int postOrder3FillAndOrder4PartFillCheckUnplaced = postOrder3FillAndOrder4PartFillCheckTotal - postOrder3FillAndOrder4PartFillCheckPlaced;
		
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
		CVSOrder order2 = fillOrder(order, order1Fill, controller, logger); 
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
		
		// 9. Fill order again
		CVSOrder order4 = fillOrder(order3, order2Fill, controller, logger);
		if (order4 == null) {
			return;
		}
		pause();
	
		// 10. Ensure first exit order has been placed
		if (!verifyEntryAndExit(orderGroup, postOrder2FillCheckTotal, postOrder2FillCheckPlaced, postOrder2FillCheckFilledExit, postOrder2FillCheckFilledEntry, postOrder2FillCheckUnplaced, controller, logger)) {
			return;
		}
		
		// 11. Wait for first exit order, then disconnect
		CVSOrder firstOrder = this.waitForFirstOrder(orderGroup, controller, logger);
		if (firstOrder == null) {
			return;
		}
		if (!disconnect(controller, logger)) {
			return;
		}
		pause();
		
		// 12. Fill remaining order and first exit order
		CVSOrder order5 = fillOrder(order4, order3Fill, controller, logger);
		if (order5 == null) {
			// The code reconnects before returning so a failure here does not leave the session
			// disconnected.
			reconnect(controller, logger);
			return;
		}
		
		pause();
		// replaceTopOrder takes the exit order captured before the disconnect, and its result is
		// the order that receives the fill of 3.
		CVSOrder firstExitOrder = replaceTopOrder(firstOrder, controller, logger);
		CVSOrder order6 = fillOrder(firstExitOrder, order4Fill, controller, logger);
		// Same reconnect-then-return pattern as the entry fill above.
		if (order6 == null) {
			reconnect(controller, logger);
			return;
		}
		pause();
		
		// 13. Reconnect
		if (!reconnect(controller, logger)) {
			return;
		}
		
		// 14. Verify entry and exit counts after reconnect
		if (!verifyEntryAndExit(orderGroup, postOrder3FillAndOrder4PartFillCheckTotal, postOrder3FillAndOrder4PartFillCheckPlaced, postOrder3FillAndOrder4PartFillCheckFilledExit, postOrder3FillAndOrder4PartFillCheckFilledEntry, postOrder3FillAndOrder4PartFillCheckUnplaced, controller, logger)) {
			return;
		}	
		
		this.succeed("passed");
	}

}
