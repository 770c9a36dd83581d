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
 * Scenario E: like scenario D, then fills the placed exit orders and verifies
 * the attach position values again.
 *
 * Steps:
 *   1. Sell 20, fill +2
 *   2. Replace the order and attach an exit
 *   3. Verify baseline counters
 *   4. Fill the order (+3), pause, verify
 *   5. Fill placed exit (+2), pause, verify
 */
public class AttachFillPlacedScenario extends ProfitableExitScenario {
    /**
     * The step labels only describe the run; the checked values are the constants in execute, so
     * keep the two in step.
     */
    public AttachFillPlacedScenario() {
        super("LMT - E - attach to replaced partial filled order, then fill order, fill placed");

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
    }

    /**
     * Runs the scenario in order. A null, false or short result from any helper ends the run
     * without succeed.
     */
    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // --- Configuration ---
        String symbol = "ECL1-";
        Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        if (primary != null) symbol = primary.getName();

        Side side = Side.SELL;
        int orderSize = 20;
        int partialFillSize = 2;
        int secondFillSize = 3;      // partial follow-up
        // This fills 2 of the 3 exits placed after the +3 order fill, which leaves 1 placed.
        int placedFillSize = 2;      // applied to exit order

        int initialExitTicks = 100;
        int modifiedExitTicks = 105;

        // Expected after attach: exit quantity, entry filled, exit filled, placed, unplaced
        int expectedExitQty1 = 18;
        // The exit quantity is 20 - 2 = 18. The fill before attach is not counted as entry filled.
        int expectedEntryFilled1 = 0;
        int expectedExitFilled1 = 0;
        int expectedPlaced1 = 0;
        int expectedUnplaced1 = 18;

        // Expected after the second order fill
        int expectedExitQty2 = 18;
        // After the +3 fill, placed is 3 and unplaced is 18 - 3 = 15. Unplaced + placed + exit
        // filled always totals 18.
        int expectedEntryFilled2 = 3;
        int expectedExitFilled2 = 0;
        int expectedPlaced2 = 3;
        int expectedUnplaced2 = 15;

        // Expected after filling the placed exit
        int expectedExitQty3 = 18;
        // After the placed fill, placed is 3 - 2 = 1 and exit filled is 2. Unplaced stays 15, and
        // entry filled stays 3, which equals placed + exit filled.
        int expectedEntryFilled3 = 3;
        int expectedExitFilled3 = 2;
        int expectedPlaced3 = 1;
        int expectedUnplaced3 = 15;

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
        if (fillOrder(replacedOrder, secondFillSize, controller, logger) == null) return;
        // The stage-2 verify reads counters that this fill changes, and it runs only after this
        // pause.
        pause();

        // --- Step 9: Verify second fill ---
        if (!verifyEntryAndExit(contingency,
                expectedExitQty2, expectedEntryFilled2, expectedExitFilled2, expectedPlaced2, expectedUnplaced2,
                controller, logger)) return;

        // --- Step 10: Fill placed exit orders ---
        int filledPlaced = fillPlacedOrders(contingency, placedFillSize, controller, logger);
        // fillPlacedOrders reports how many it filled. Any count other than exactly 2 ends the
        // run, including when fewer exits were placed.
        if (filledPlaced != placedFillSize) return;
        pause();

        // --- Step 11: Verify placed fill ---
        if (!verifyEntryAndExit(contingency,
                expectedExitQty3, expectedEntryFilled3, expectedExitFilled3, expectedPlaced3, expectedUnplaced3,
                controller, logger)) return;

        // --- Done ---
        succeed("passed");
    }
}
