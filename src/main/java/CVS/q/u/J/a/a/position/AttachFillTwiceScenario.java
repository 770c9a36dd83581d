package CVS.q.u.J.a.a.position;

import CVS.contingency.OrderContingency;
import CVS.order.algo.ProfitableExit;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.order.Side;

/**
 * Scenario F: like scenario E, then fills the order and the placed exit orders
 * a second time and verifies the counters after each fill.
 *
 * Steps:
 *   1. Sell 20, fill +2
 *   2. Replace the order and attach an exit
 *   3. Verify baseline counters
 *   4. Fill the order (+3), pause, verify
 *   5. Fill placed exit (+2), pause, verify
 *   6. Fill the order again (+2), pause, verify
 *   7. Fill placed exit (+3), pause, verify
 */
public class AttachFillTwiceScenario extends ProfitableExitScenario {
    /**
     * The step labels only describe the run; the checked values are the constants in execute, so
     * keep the two in step.
     */
    public AttachFillTwiceScenario() {
        super("LMT - F - attach to replaced partial filled order, then fill order and placed two times");

        addStep("Order: Sell 20 @ASK + 100 ticks");
        addStep("Fill Order: +2");
        addStep("Replace: @ASK + 105 ticks");
        addStep("Attach: @BID - 100 ticks");
        addStep("Verify: Buy 18 unplaced");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Fill Order: +3");
        addStep("Verify: Buy 15 unplaced");
        addStep("Verify: Buy 3 placed");
        addStep("Verify: Entry 3 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Fill Placed: +2");
        addStep("Verify: Buy 15 unplaced");
        addStep("Verify: Buy 1 placed");
        addStep("Verify: Entry 3 filled");
        addStep("Verify: Exit 2 filled");
        addStep("Fill Order: +2");
        addStep("Verify: Buy 13 unplaced");
        addStep("Verify: Buy 3 placed");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 2 filled");
        addStep("Fill Placed: +3");
        addStep("Verify: Buy 13 unplaced");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 5 filled");
    }

    /**
     * Runs five fill-and-verify stages in order. A null, false or short result from any helper
     * ends the run without succeed.
     */
    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // --- Configuration ---
        String symbol = "ECL1-";
        // The primary contract from the registry replaces the fallback symbol when one is set.
        Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        if (primary != null) symbol = primary.getName();

        Side side = Side.SELL;
        int orderSize = 20;
        int partialFillSize = 2;
        int secondFillSize = 3;          // partial follow-up
        int placedFillSize1 = 2;         // first placed-order fill
        int thirdFillSize = 2;           // second follow-up order fill
        int placedFillSize2 = 3;         // clears the placed exit

        int initialExitTicks = 100;
        int modifiedExitTicks = 105;

        // Expected after attach: exit quantity, entry filled, exit filled, placed, unplaced
        int expectedExitQty1 = 18;
        // The exit quantity is 20 - 2 = 18 for every stage. The fill before attach is not counted
        // as entry filled.
        int expectedEntryFilled1 = 0;
        int expectedExitFilled1 = 0;
        int expectedPlaced1 = 0;
        int expectedUnplaced1 = 18;

        // Expected after the second order fill
        int expectedExitQty2 = 18;
        // After the +3 fill, placed is 3 and unplaced is 15.
        int expectedEntryFilled2 = 3;
        int expectedExitFilled2 = 0;
        int expectedPlaced2 = 3;
        int expectedUnplaced2 = 15;

        // Expected after the first placed fill
        int expectedExitQty3 = 18;
        // After the +2 placed fill, placed is 1, exit filled is 2 and unplaced stays 15.
        int expectedEntryFilled3 = 3;
        int expectedExitFilled3 = 2;
        int expectedPlaced3 = 1;
        int expectedUnplaced3 = 15;

        // Expected after the third order fill
        int expectedExitQty4 = 18;
        // After the +2 order fill, entry filled is 3 + 2 = 5, placed is 1 + 2 = 3 and unplaced is
        // 15 - 2 = 13.
        int expectedEntryFilled4 = 5;
        int expectedExitFilled4 = 2;
        int expectedPlaced4 = 3;
        int expectedUnplaced4 = 13;

        // Expected after the second placed fill
        int expectedExitQty5 = 18;
        // After the +3 placed fill, placed is 0 and exit filled is 2 + 3 = 5. The totals still
        // hold: 13 + 0 + 5 = 18, and entry filled 5 = placed + exit filled.
        int expectedEntryFilled5 = 5;
        int expectedExitFilled5 = 5;
        int expectedPlaced5 = 0;
        int expectedUnplaced5 = 13;

        // --- Step 1: Load account ---
        if (loadAccount(controller, logger) == null) return;

        // --- Step 2: Load contract ---
        Contract contract = loadContract(symbol, controller, logger);
        if (contract == null) return;

        // --- Step 3: Load market ranges ---
        PriceSnapshot snap = loadRange(side, contract, controller, logger);
        if (snap == null) return;

        // --- Step 4: Place the entry order and partially fill it ---
        double entryPrice = (side == Side.BUY)
                ? snap.getDisplayBid() - contract.getTickSize() * initialExitTicks
                : snap.getDisplayAsk() + contract.getTickSize() * initialExitTicks;
        // For a sell the entry price is ask + 100 ticks. With an ask of 50.00 and a tick of 0.01
        // that gives 51.00.
        CVSOrder entryOrder = placeOrder(side, orderSize, contract, entryPrice, controller, logger);
        if (entryOrder == null) return;

        CVSOrder filledOrder = fillOrder(entryOrder, partialFillSize, controller, logger);
        if (filledOrder == null) return;

        // --- Step 5: Replace the order ---
        double replacePrice = (side == Side.BUY)
                ? snap.getDisplayBid() - contract.getTickSize() * modifiedExitTicks
                : snap.getDisplayAsk() + contract.getTickSize() * modifiedExitTicks;
        CVSOrder replacedOrder = replaceOrderPrice(filledOrder, replacePrice, controller, logger);
        if (replacedOrder == null) return;

        // --- Step 6: Create the exit descriptor on the opposite side and attach it ---
        double attachPrice = (side == Side.BUY)
                ? snap.getDisplayAsk() + contract.getTickSize() * initialExitTicks
                : snap.getDisplayBid() - contract.getTickSize() * initialExitTicks;
        ProfitableExit desc = createStandardDescriptor(replacedOrder, attachPrice);
        if (desc == null) return;

        OrderContingency contingency = attachContingency(desc, replacedOrder, controller, logger);
        if (contingency == null) return;

        // --- Step 7: Verify baseline ---
        if (!verifyEntryAndExit(contingency,
                expectedExitQty1, expectedEntryFilled1, expectedExitFilled1, expectedPlaced1, expectedUnplaced1,
                controller, logger)) return;

        // --- Step 8: Fill the order again (+3) ---
        CVSOrder afterSecondFill = fillOrder(replacedOrder, secondFillSize, controller, logger);
        // afterSecondFill is kept because the step-12 order fill is made on it, not on
        // replacedOrder.
        if (afterSecondFill == null) return;
        pause();

        // --- Step 9: Verify second order fill ---
        if (!verifyEntryAndExit(contingency,
                expectedExitQty2, expectedEntryFilled2, expectedExitFilled2, expectedPlaced2, expectedUnplaced2,
                controller, logger)) return;

        // --- Step 10: Fill placed exit orders ---
        int filledPlaced1 = fillPlacedOrders(contingency, placedFillSize1, controller, logger);
        // Exactly 2 placed exits must be filled. Any other count ends the run.
        if (filledPlaced1 != placedFillSize1) return;
        pause();

        // --- Step 11: Verify first placed fill ---
        if (!verifyEntryAndExit(contingency,
                expectedExitQty3, expectedEntryFilled3, expectedExitFilled3, expectedPlaced3, expectedUnplaced3,
                controller, logger)) return;

        // --- Step 12: Fill the order again (+2) ---
        if (fillOrder(afterSecondFill, thirdFillSize, controller, logger) == null) return;
        // The stage-4 verify reads counters that this fill changes, and it runs only after this
        // pause.
        pause();

        // --- Step 13: Verify third order fill ---
        if (!verifyEntryAndExit(contingency,
                expectedExitQty4, expectedEntryFilled4, expectedExitFilled4, expectedPlaced4, expectedUnplaced4,
                controller, logger)) return;

        // --- Step 14: Fill placed exit orders again ---
        int filledPlaced2 = fillPlacedOrders(contingency, placedFillSize2, controller, logger);
        // placedFillSize2 equals the 3 placed at stage 4, so a full count empties the placed
        // exits.
        if (filledPlaced2 != placedFillSize2) return;
        pause();

        // --- Step 15: Verify second placed fill ---
        if (!verifyEntryAndExit(contingency,
                expectedExitQty5, expectedEntryFilled5, expectedExitFilled5, expectedPlaced5, expectedUnplaced5,
                controller, logger)) return;

        // --- Done ---
        succeed("passed");
    }
}
