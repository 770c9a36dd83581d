/*
 * Checks that a saved exit contingency, reloaded after more fills, reflects fills made after the
 * save. A sell 20-lot limit order is part-filled by 2, repriced, given an exit contingency and
 * filled by 3. The group's first exit order is captured, and the contingency is saved to an
 * XmlNode. The entry is then filled by 1 and the exit by 2. The saved node is loaded against the
 * latest entry order, and the counts are checked on that newly loaded contingency. Any null or
 * false helper result ends execute without calling succeed.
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
import CVS.xml.XmlNode;

public class AttachFillSaveLoad extends ProfitableExitScenario {

	public AttachFillSaveLoad() {
		super("LMT - J - attach to replaced partial filled order, then fill order, save, fill order, fill placed, load");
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
		appendLog("Save");
		appendLog("Fill Order: +1");
		appendLog("Fill Placed: +2");
		appendLog("Load");
		appendLog("Verify: Buy 14 unplaced");
		appendLog("Verify: Buy 2 placed");
		appendLog("Verify: Entry 4 filled");
		appendLog("Verify: Exit 2 filled");
	}

	@Override
	protected void execute(ContingencyController controller, TestLogger logger) {
		
		// Models
		String contractName = "ECL1-";

		Contract contract = OrderSlotRegistry.getInstance().getPrimary();
		if (contract != null)
			contractName = contract.getName();
		Side orderSide = Side.SELL;
		// The fills are 2 and 3 on the entry before the save, then 1 on the entry and 2 on the
		// first exit after it.
		int orderQty = 20;
		int order1Fill = 2;
		int order2Fill = 3;
		int order3Fill = 1;
		int order4Fill = 2;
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
		// 18 - 3 = 15 unplaced after the second entry fill.
		int postOrder2FillCheckUnplaced = postOrder2FillCheckTotal - postOrder2FillCheckPlaced;
		
		int postSaveAndFillCheckTotal = 18;
		// Placed 4 matches the entry fills after attaching: 3 + 1.
		int postSaveAndFillCheckPlaced = 4;
		// Exit filled 2 is the fill made on the first exit order after the save.
		int postSaveAndFillCheckFilledExit = 2;
		int postSaveAndFillCheckFilledEntry = 2;
		// 18 - 4 = 14 unplaced.
		int postSaveAndFillCheckUnplaced = postSaveAndFillCheckTotal - postSaveAndFillCheckPlaced;
		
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
		
		// 11. Wait for first exit order, then save
		CVSOrder firstOrder = this.waitForFirstOrder(orderGroup, controller, logger);
		if (firstOrder == null) {
			return;
		}
		// savedEntry holds the contingency as it stood before the last two fills, and step 13
		// loads it back.
		XmlNode savedEntry = saveContingency(orderGroup, controller, logger);
		if (savedEntry == null) {
			return;
		}
		pause();
		
		// 12. Fill remaining order and first exit order
		CVSOrder order5 = fillOrder(order4, order3Fill, controller, logger);
		if (order5 == null) {
			return;
		}
		
		pause();
		// Unlike the disconnect scenarios, the captured exit order is filled directly, without
		// replaceTopOrder.
		CVSOrder order6 = fillOrder(firstOrder, order4Fill, controller, logger);
		if (order6 == null) {
			return;
		}
		pause();
		
		// 13. Re-load saved contingency
		OrderContingency orderContingency2 = loadContingencyForOrder(savedEntry, order5, controller, logger);
		if (orderContingency2 == null) {
			return;
		}
		
		// 14. Verify entry and exit counts after load
		if (!verifyEntryAndExit(orderContingency2, postSaveAndFillCheckTotal, postSaveAndFillCheckPlaced, postSaveAndFillCheckFilledExit, postSaveAndFillCheckFilledEntry, postSaveAndFillCheckUnplaced, controller, logger)) {
			return;
		}	
		
		this.succeed("passed");
	}

}
