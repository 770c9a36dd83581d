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
 * Scenario I: the contingency is saved, the order is filled once more, and the
 * saved contingency is then loaded for the latest order. The loaded copy is
 * verified, its placed exit orders are filled and it is verified again.
 *
 * Steps:
 *   1. Sell 20, fill +2
 *   2. Replace the order and attach an exit
 *   3. Verify baseline counters
 *   4. Fill the order (+3), pause, verify
 *   5. Save the contingency
 *   6. Fill the order again (+1), pause
 *   7. Load the saved contingency for the latest order
 *   8. Verify the loaded contingency
 *   9. Fill placed exit (+2), pause, verify the loaded contingency
 */
public class AttachSaveFillLoadFillPlacedScenario extends ProfitableExitScenario {
    /**
     * The +1 order fill happens between Save and Load, so the values after Load differ from the
     * values that were saved.
     */
    public AttachSaveFillLoadFillPlacedScenario() {
        super("LMT - I - attach to replaced partial filled order, then fill order, save, fill order, load, fill placed");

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
        addStep("Fill Order: +1");
        addStep("Load");
        addStep("Verify: Buy 14 unplaced");
        addStep("Verify: Buy 4 placed");
        addStep("Verify: Entry 4 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Fill Placed: +2");
        addStep("Verify: Buy 14 unplaced");
        addStep("Verify: Buy 2 placed");
        addStep("Verify: Entry 4 filled");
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
        // The primary contract from the registry replaces the fallback symbol when one is set.
        Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        if (primary != null) symbol = primary.getName();

        Side side = Side.SELL;
        int orderSize = 20;
        int partialFillSize = 2;
        int secondFillSize = 3;          // partial follow-up
        // This fill happens after the save, so the saved node does not contain it.
        int thirdFillSize = 1;           // order fill after the contingency was saved
        int placedFillSize = 2;          // placed exit fill on loaded contingency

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
        // The saved node holds these values: entry filled 3, placed 3, unplaced 15.
        int expectedEntryFilled2 = 3;
        int expectedExitFilled2 = 0;
        int expectedPlaced2 = 3;
        int expectedUnplaced2 = 15;

        // Expected on the loaded contingency
        int expectedExitQty3 = 18;
        // The loaded copy must also show the fill made after the save. Entry filled is 3 + 1 = 4,
        // placed is 4 and unplaced is 18 - 4 = 14.
        int expectedEntryFilled3 = 4;
        int expectedExitFilled3 = 0;
        int expectedPlaced3 = 4;
        int expectedUnplaced3 = 14;

        // Expected after the placed fill on the loaded contingency
        int expectedExitQty4 = 18;
        // After the +2 placed fill, placed is 4 - 2 = 2 and exit filled is 2. Unplaced stays 14,
        // and entry filled 4 = placed + exit filled.
        int expectedEntryFilled4 = 4;
        int expectedExitFilled4 = 2;
        int expectedPlaced4 = 2;
        int expectedUnplaced4 = 14;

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
        // fulfilledOrder is the order the third fill is made on.
        if (fulfilledOrder == null) return;

        pause();

        // --- Step 8: Verify live contingency stage 2 ---
        if (!verifyEntryAndExit(contingency,
                expectedExitQty2, expectedEntryFilled2, expectedExitFilled2, expectedPlaced2, expectedUnplaced2,
                controller, logger)) return;

        // --- Step 9: Save the live contingency ---
        XmlNode savedNode = saveContingency(contingency, controller, logger);
        // The save comes before the third fill, so the node holds the stage-2 counters.
        if (savedNode == null) return;
        pause();

        // --- Step 10: Fill the order again ---
        CVSOrder fulfilledOrder2 = fillOrder(fulfilledOrder, thirdFillSize, controller, logger);
        // fulfilledOrder2 is the order the saved node is loaded for.
        if (fulfilledOrder2 == null) return;

        pause();

        // --- Step 11: Load a second copy from the saved node onto the most recent order ---
        OrderContingency loadedContingency = loadContingencyForOrder(savedNode, fulfilledOrder2, controller, logger);
        // The stage-3 values expect entry filled 4 here, one more than the node saved. The extra
        // fill can only come from fulfilledOrder2.
        if (loadedContingency == null) return;

        // --- Step 12: Verify loaded contingency stage 3 ---
        if (!verifyEntryAndExit(loadedContingency,
                expectedExitQty3, expectedEntryFilled3, expectedExitFilled3, expectedPlaced3, expectedUnplaced3,
                controller, logger)) return;

        // --- Step 13: Fill the placed exit orders ---
        int placedFilled = fillPlacedOrders(loadedContingency, placedFillSize, controller, logger);
        // Exactly 2 of the 4 placed exits on the loaded copy must be filled. Any other count ends
        // the run.
        if (placedFilled != placedFillSize) return;
        // The stage-4 verify reads counters that this fill changes, and it runs only after this
        // pause.
        pause();

        // --- Step 14: Verify loaded contingency stage 4 ---
        if (!verifyEntryAndExit(loadedContingency,
                expectedExitQty4, expectedEntryFilled4, expectedExitFilled4, expectedPlaced4, expectedUnplaced4,
                controller, logger)) return;

        // --- Done ---
        succeed("passed");
    }
}
