/*
 * Checks that an OCO stop-loss/profitable-exit bracket attached to a partly filled, repriced sell
 * limit order ends up DELETED once that order is cancelled. The constructor records readable step
 * labels, and execute performs the steps in the same order through OcoBracketScenario helpers. Any
 * null or false helper result returns at once, so succeed is reached only when every step passes.
 */
package CVS.attachscenarios;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.OcoStopLossOrProfitableExit;

public class LmtAttachCancelScenario extends OcoBracketScenario {

	public LmtAttachCancelScenario() {
        super("LMT - C - attach to replaced partial filled order, then cancel order");
        addStep("Order: Sell 20 @ASK + 100 ticks");
        addStep("Fill: +2");
        addStep("Replace: @ASK + 105 ticks");
        addStep("Attach: Stop Loss @Ask + 120 ticks, Profitable @BID - 100 ticks");
        addStep("Verify: Buy 18" + " unplaced");
        addStep("Verify: Buy 0" + " placed");
        addStep("Verify: Buy 18" + " STOP");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Cancel");
        addStep("Verify: DELETED");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
    	// Fallback name, used only when the registry reports no primary contract.
    	String contractName = "ECL1-";
		Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
		if (primaryContract != null)
			contractName = primaryContract.getName();

        // Side is fixed at SELL, so each ternary below takes its second branch.
        Side side = Side.SELL;
        int orderQty = 20;
        int fillQty = 2;
        int profitableBidOffset = 100;
        int replaceOffset = 105;
        int entryAskOffset = 120;
        int stopLossBidOffset = 100;
        int expectedUnplacedQty1 = 18;
        int expectedPlacedQty1 = 0;
        int expectedEntryFilledQty1 = 0;
        int expectedExitFilledQty1 = 0;
        int expectedStopLossQty1 = 18;
		int expectedProfitableQty1 = 18;
   
        if (loadAccount(controller, logger) == null) return;

        Contract localPrimaryContract = loadContract(contractName, controller, logger);
        if (localPrimaryContract == null) return;

        PriceSnapshot snapshot = loadRange(side, localPrimaryContract, controller, logger);
        if (snapshot == null) return;

		// The limit price is the ask plus 100 ticks: with an ask of 80.00 and a tick size of 0.01
		// this gives 81.00.
		CVSOrder placedOrder = placeOrder(side, orderQty, localPrimaryContract, (side == Side.BUY ? snapshot.getDisplayBid() - profitableBidOffset * localPrimaryContract.getTickSize() : snapshot.getDisplayAsk() + profitableBidOffset * localPrimaryContract.getTickSize()), controller, logger);
        if (placedOrder == null) return;

        CVSOrder partialFilledOrder = fillOrder(placedOrder, fillQty, controller, logger);
        if (partialFilledOrder == null) return;

		// The same snapshot is reused, so the new price is 105 ticks above the ask read at the
		// start (81.05 in the example above), not above a fresh quote.
		CVSOrder replacedOrder = replaceOrderPrice(partialFilledOrder, (side == Side.BUY ? snapshot.getDisplayBid() - replaceOffset * localPrimaryContract.getTickSize() : snapshot.getDisplayAsk() + replaceOffset * localPrimaryContract.getTickSize()), controller, logger);
		if (replacedOrder == null) return;

		// On a SELL both bracket prices come from the bid: with a bid of 79.99 and a 0.01 tick
		// they are 81.19 (bid plus 120 ticks) and 78.99 (bid minus 100 ticks).
		OcoStopLossOrProfitableExit order = createStopDescriptor(replacedOrder, (side == Side.BUY ? snapshot.getDisplayAsk() - entryAskOffset * localPrimaryContract.getTickSize() : snapshot.getDisplayBid() + entryAskOffset * localPrimaryContract.getTickSize()), (side == Side.BUY ? snapshot.getDisplayAsk() + stopLossBidOffset * localPrimaryContract.getTickSize() : snapshot.getDisplayBid() - stopLossBidOffset * localPrimaryContract.getTickSize()));
		if (order == null) return;

        OrderContingency contingency = attachContingency(order, replacedOrder, controller, logger);
        if (contingency == null) return;

        // The fifth argument is a sum, here 0 + 18 = 18; the 18 unplaced equals the 20 ordered
        // minus the 2 filled.
        if (!verifyEntryAndExit(contingency, expectedUnplacedQty1, expectedPlacedQty1, expectedEntryFilledQty1, expectedExitFilledQty1 + expectedProfitableQty1, expectedStopLossQty1, controller, logger))
            return;

        // Cancels the replaced order, the one the bracket was attached to, not the original
        // placedOrder.
        if (!cancelOrder(replacedOrder, controller, logger))
            return;

        if (!verifyStatus(contingency, OrderState2.DELETED, controller, logger))
            return;

        succeed("passed");
	}
}
