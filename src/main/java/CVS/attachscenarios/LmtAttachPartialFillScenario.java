/*
 * Checks an OCO stop-loss/profitable-exit bracket attached to a partly filled, repriced sell limit
 * order when that order then receives a second partial fill. execute places 20, fills 2, reprices,
 * attaches the bracket and verifies, then fills 3 more, pauses and verifies again. Each helper's
 * null or false result ends the run before succeed.
 */
package CVS.attachscenarios;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.OcoStopLossOrProfitableExit;

public class LmtAttachPartialFillScenario extends OcoBracketScenario {

	public LmtAttachPartialFillScenario() {
        super("LMT - D - attach to replaced partial filled order, then partial fill order");
        addStep("Order: Sell 20 @ASK + 100 ticks");
        addStep("Fill: +2");
        addStep("Replace: @ASK + 105 ticks");
        addStep("Attach: Stop Loss @Ask + 120 ticks, Profitable @BID - 100 ticks");
        addStep("Verify: Buy 18" + " unplaced");
        addStep("Verify: Buy 0" + " placed");
        addStep("Verify: Buy 18" + " STOP");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Fill Order: +3");
        addStep("Verify: Buy 15" + " unplaced");
        addStep("Verify: Buy 3" + " placed");
        addStep("Verify: Buy 18" + " STOP");
        addStep("Verify: Entry 3 filled");
        addStep("Verify: Exit 0 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // Default used only if OrderSlotRegistry has no primary contract.
        String contractName = "ECL1-";
        Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
        if (primaryContract != null)
            contractName = primaryContract.getName();

        Side side = Side.SELL;
        int orderQty = 20;
        int fillQty = 2;
        // After this second fill 2 + 3 = 5 of the 20 are filled, leaving 15.
        int fillQty2 = 3;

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

        // Second expected set: the 3 placed matches fillQty2, and the 15 stop-loss is 18 minus
        // those 3.
        int expectedUnplacedQty2 = 18;
        int expectedPlacedQty2 = 3;
        int expectedEntryFilledQty2 = 0;
        int expectedExitFilledQty2 = 3;
        int expectedStopLossQty2 = 15;
        int expectedProfitableQty2 = 18;
   
        if (loadAccount(controller, logger) == null) return;

        Contract localPrimaryContract = loadContract(contractName, controller, logger);
        if (localPrimaryContract == null) return;

        PriceSnapshot snapshot = loadRange(side, localPrimaryContract, controller, logger);
        if (snapshot == null) return;

		// The price is the ask plus 100 ticks for SELL; a BUY would take the bid minus 100 ticks
		// instead.
		CVSOrder placedOrder = placeOrder(side, orderQty, localPrimaryContract, (side == Side.BUY ? snapshot.getDisplayBid() - profitableBidOffset * localPrimaryContract.getTickSize() : snapshot.getDisplayAsk() + profitableBidOffset * localPrimaryContract.getTickSize()), controller, logger);
        if (placedOrder == null) return;

        CVSOrder filledOrder = fillOrder(placedOrder, fillQty, controller, logger);
        if (filledOrder == null) return;
        
		// The new price is 105 ticks from the ask in the snapshot taken at the start, e.g. 81.05
		// for an ask of 80.00 and a 0.01 tick.
		CVSOrder replacedOrder = replaceOrderPrice(filledOrder, (side == Side.BUY ? snapshot.getDisplayBid() - replaceOffset * localPrimaryContract.getTickSize() : snapshot.getDisplayAsk() + replaceOffset * localPrimaryContract.getTickSize()), controller, logger);
		if (replacedOrder == null) return;

		// Both bracket prices are offsets from the bid on a SELL: the bid plus 120 ticks, then the
		// bid minus 100 ticks.
		OcoStopLossOrProfitableExit order = createStopDescriptor(replacedOrder, (side == Side.BUY ? snapshot.getDisplayAsk() - entryAskOffset * localPrimaryContract.getTickSize() : snapshot.getDisplayBid() + entryAskOffset * localPrimaryContract.getTickSize()), (side == Side.BUY ? snapshot.getDisplayAsk() + stopLossBidOffset * localPrimaryContract.getTickSize() : snapshot.getDisplayBid() - stopLossBidOffset * localPrimaryContract.getTickSize()));
		if (order == null) return;

        OrderContingency contingency = attachContingency(order, replacedOrder, controller, logger);
        if (contingency == null) return;

        // The fifth argument is 0 + 18 = 18.
        if (!verifyEntryAndExit(contingency, expectedUnplacedQty1, expectedPlacedQty1, expectedEntryFilledQty1, expectedExitFilledQty1 + expectedProfitableQty1, expectedStopLossQty1, controller, logger))
            return;

        // The second fill goes to replacedOrder, the order carrying the contingency.
        if (fillOrder(replacedOrder, fillQty2, controller, logger) == null)
            return;

        pause();

        // The fifth argument is 3 + 18 = 21, and this check runs only after pause().
        if (!verifyEntryAndExit(contingency, expectedUnplacedQty2, expectedPlacedQty2, expectedEntryFilledQty2, expectedExitFilledQty2 + expectedProfitableQty2, expectedStopLossQty2, controller, logger))
            return;

        // Reached only when both verifications pass.
        succeed("passed");
    }
}
