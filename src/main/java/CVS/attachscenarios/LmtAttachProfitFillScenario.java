/*
 * Checks an OCO stop-loss/profitable-exit bracket on a partly filled, repriced sell limit order
 * through two later fills: 5 more lots on the order itself, then 3 lots on the order placed by the
 * bracket's profitable-exit member. execute verifies expected quantities after attaching and after
 * each fill. To reach the exit order it first fetches the PROFITABLE_EXIT member contingency and
 * waits for its first order. Any null or false helper result ends the run before succeed.
 */
package CVS.attachscenarios;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderType;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.OcoStopLossOrProfitableExit;

public class LmtAttachProfitFillScenario extends OcoBracketScenario {

	public LmtAttachProfitFillScenario() {
        super("LMT - F - attach to replaced partial filled order, then fill order, fill profitable");
        addStep("Order: Sell 20 @ASK + 100 ticks");
        addStep("Fill: +2");
        addStep("Replace: @ASK + 105 ticks");
        addStep("Attach: Stop Loss @Ask + 120 ticks, Profitable @BID - 100 ticks");
        addStep("Verify: Buy 18" + " unplaced");
        addStep("Verify: Buy 0" + " placed");
        addStep("Verify: Buy 18" + " STOP");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Fill Order: +5");
        addStep("Verify: Buy 13" + " unplaced");
        addStep("Verify: Buy 5" + " placed");
        addStep("Verify: Buy 18" + " STOP");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Fill Profitable: +3");
        addStep("Verify: Buy 13" + " unplaced");
        addStep("Verify: Buy 2" + " placed");
        addStep("Verify: Buy 15" + " STOP");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 3 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        String contractName = "ECL1-";
        Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
        if (primaryContract != null)
            contractName = primaryContract.getName();

        Side side = Side.SELL;
        int orderQty = 20;
        int fillQty = 2;
        // Second fill on the entry order: 2 + 5 = 7 of the 20 are filled, leaving 13.
        int fillQty2ndTrick = 5;
        // Lots filled on the order placed by the profitable-exit member.
        int fillQtyProfitable = 3;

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

        // After the 5-lot fill: 5 placed and 13 stop-loss, which is 18 minus 5.
        int expectedUnplacedQty2 = 18;
        int expectedPlacedQty2 = 5;
        int expectedEntryFilledQty2 = 0;
        int expectedExitFilledQty2 = 5;
        int expectedStopLossQty2 = 13;
        int expectedProfitableQty2 = 18;
        
        // After the 3-lot exit fill: 3 entry filled and 15 profitable (18 minus 3), so the fifth
        // argument becomes 2 + 15 = 17.
        int expectedUnplacedQty3 = 18;
        int expectedPlacedQty3 = 5;
        int expectedEntryFilledQty3 = 3;
        int expectedExitFilledQty3 = 2;
        int expectedStopLossQty3 = 13;
        int expectedProfitableQty3 = 15;
   
        if (loadAccount(controller, logger) == null) return;

        Contract localPrimaryContract = loadContract(contractName, controller, logger);
        if (localPrimaryContract == null) return;

        PriceSnapshot snapshot = loadRange(side, localPrimaryContract, controller, logger);
        if (snapshot == null) return;

		// SELL branch: the ask plus 100 ticks, e.g. 81.00 for an ask of 80.00 and a 0.01 tick.
		CVSOrder placedOrder = placeOrder(side, orderQty, localPrimaryContract, (side == Side.BUY ? snapshot.getDisplayBid() - profitableBidOffset * localPrimaryContract.getTickSize() : snapshot.getDisplayAsk() + profitableBidOffset * localPrimaryContract.getTickSize()), controller, logger);
        if (placedOrder == null) return;

        CVSOrder filledOrder = fillOrder(placedOrder, fillQty, controller, logger);
        if (filledOrder == null) return;
        
		CVSOrder replacedOrder = replaceOrderPrice(filledOrder, (side == Side.BUY ? snapshot.getDisplayBid() - replaceOffset * localPrimaryContract.getTickSize() : snapshot.getDisplayAsk() + replaceOffset * localPrimaryContract.getTickSize()), controller, logger);
		if (replacedOrder == null) return;

		// The bid plus 120 ticks and the bid minus 100 ticks, from the same snapshot as the order
		// prices.
		OcoStopLossOrProfitableExit order = createStopDescriptor(replacedOrder, (side == Side.BUY ? snapshot.getDisplayAsk() - entryAskOffset * localPrimaryContract.getTickSize() : snapshot.getDisplayBid() + entryAskOffset * localPrimaryContract.getTickSize()), (side == Side.BUY ? snapshot.getDisplayAsk() + stopLossBidOffset * localPrimaryContract.getTickSize() : snapshot.getDisplayBid() - stopLossBidOffset * localPrimaryContract.getTickSize()));
		if (order == null) return;

        OrderContingency contingency = attachContingency(order, replacedOrder, controller, logger);
        if (contingency == null) return;

        if (!verifyEntryAndExit(contingency, expectedUnplacedQty1, expectedPlacedQty1, expectedEntryFilledQty1, expectedExitFilledQty1 + expectedProfitableQty1, expectedStopLossQty1, controller, logger))
            return;

        // Fills the replaced order, which carries the attached contingency.
        if (fillOrder(replacedOrder, fillQty2ndTrick, controller, logger) == null)
            return;

        pause();

        if (!verifyEntryAndExit(contingency, expectedUnplacedQty2, expectedPlacedQty2, expectedEntryFilledQty2, expectedExitFilledQty2 + expectedProfitableQty2, expectedStopLossQty2, controller, logger))
            return;
        
      	// The member is looked up only after the 5-lot entry fill, at a point where the expected
      	// values above list 5 placed.
      	OrderContingency profit = fetchMember(contingency, OrderType.PROFITABLE_EXIT, controller, logger);
        if (profit == null) {
            // error fetching profit contingency, so return
            return;
        }

        CVSOrder profitableOrder = waitForFirstOrder(profit, controller, logger);
        if (profitableOrder == null) {
            // error fetching order from profitable contingency, so return
            return;
        }

        // The 3 lots are filled on this exit order, not on the entry order.
        if (fillOrder(profitableOrder, fillQtyProfitable, controller, logger) == null)
            return;

        pause();

        // After pause(), compares the bracket against the third expected set.
        if (!verifyEntryAndExit(contingency, expectedUnplacedQty3, expectedPlacedQty3, expectedEntryFilledQty3, expectedExitFilledQty3 + expectedProfitableQty3, expectedStopLossQty3, controller, logger))
            return;

        succeed("passed");
    }
}
