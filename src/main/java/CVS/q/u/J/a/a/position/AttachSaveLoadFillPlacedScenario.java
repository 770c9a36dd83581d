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
import CVS.xml.XmlNode;

/**
 * Scenario H: like scenario G, then fills the placed exit orders of the loaded
 * contingency and verifies its counters.
 *
 * Steps:
 *   1. Sell 20, fill +2
 *   2. Replace the order and attach an exit
 *   3. Verify baseline counters
 *   4. Fill the order (+3), pause, verify
 *   5. Save the contingency
 *   6. Load it for the filled order and verify
 *   7. Fill placed exit (+2), pause, verify the loaded contingency
 */
public class AttachSaveLoadFillPlacedScenario extends ProfitableExitScenario {
    /**
     * The step labels only describe the run; the checked values are the constants in execute, so
     * keep the two in step.
     */
    public AttachSaveLoadFillPlacedScenario() {
        super("LMT - H - attach to replaced partial filled order, then fill order, save, load, fill placed");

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
        addStep("Save");
        addStep("Load");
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
        int secondFillSize = 3;          // partial follow-up
        // This fills 2 of the 3 placed exits on the loaded contingency, not on the live one.
        int placedFillSize = 2;          // applied to the placed exit order

        int initialExitTicks = 100;
        int modifiedExitTicks = 105;

        // Expected after attach: exit quantity, entry filled, exit filled, placed, unplaced
        int expectedExitQty1 = 18;
        // The exit quantity is 20 - 2 = 18. The fill before attach is not counted as entry filled.
        int expectedEntryFilled1 = 0;
        int expectedExitFilled1 = 0;
        int expectedPlaced1 = 0;
        int expectedUnplaced1 = 18;

        // Expected after the second fill, also on the loaded copy
        int expectedExitQty2 = 18;
        // These values are checked on the live contingency and again right after loading, with
        // placed 3 + unplaced 15 = 18.
        int expectedEntryFilled2 = 3;
        int expectedExitFilled2 = 0;
        int expectedPlaced2 = 3;
        int expectedUnplaced2 = 15;

        // Expected after filling the placed exit
        int expectedExitQty3 = 18;
        // After the placed fill, placed is 3 - 2 = 1 and exit filled is 2. Unplaced stays 15 and
        // entry filled stays 3.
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

        if (!verifyEntryAndExit(contingency,
                expectedExitQty1, expectedEntryFilled1, expectedExitFilled1, expectedPlaced1, expectedUnplaced1,
                controller, logger)) return;

        // --- Step 7: Fill the replaced order again ---
        CVSOrder fulfilledOrder = fillOrder(replacedOrder, secondFillSize, controller, logger);
        // fulfilledOrder is kept because the saved contingency is later loaded for it.
        if (fulfilledOrder == null) return;

        pause();

        // --- Step 8: Verify live contingency stage 2 ---
        if (!verifyEntryAndExit(contingency,
                expectedExitQty2, expectedEntryFilled2, expectedExitFilled2, expectedPlaced2, expectedUnplaced2,
                controller, logger)) return;

        // --- Step 9: Save and load the contingency ---
        XmlNode savedNode = saveContingency(contingency, controller, logger);
        if (savedNode == null) return;
        pause();

        // The node was saved after the stage-2 verify, so the loaded copy must start from the
        // stage-2 counters.
        OrderContingency loadedContingency = loadContingencyForOrder(savedNode, fulfilledOrder, controller, logger);
        if (loadedContingency == null) return;

        // This check passes only if save and load carried all five values over unchanged.
        if (!verifyEntryAndExit(loadedContingency,
                expectedExitQty2, expectedEntryFilled2, expectedExitFilled2, expectedPlaced2, expectedUnplaced2,
                controller, logger)) return;

        // --- Step 10: Fill the placed exit orders ---
        int placedFilled = fillPlacedOrders(loadedContingency, placedFillSize, controller, logger);
        // Fills go to the placed exits of loadedContingency. Any count other than exactly 2 ends
        // the run.
        if (placedFilled != placedFillSize) return;
        // The stage-3 verify on the loaded copy reads counters that this fill changes.
        pause();

        // --- Step 11: Verify loaded contingency stage 3 ---
        if (!verifyEntryAndExit(loadedContingency,
                expectedExitQty3, expectedEntryFilled3, expectedExitFilled3, expectedPlaced3, expectedUnplaced3,
                controller, logger)) return;

        // --- Done ---
        succeed("passed");
    }
}
