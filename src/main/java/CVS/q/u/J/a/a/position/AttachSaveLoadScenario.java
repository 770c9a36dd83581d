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
 * Scenario G: like scenario D, then saves the contingency, loads it again for
 * the filled order and verifies that the loaded contingency shows the same values.
 *
 * Steps:
 *   1. Sell 20, fill +2
 *   2. Replace the order and attach an exit
 *   3. Verify baseline counters
 *   4. Fill the order (+3), pause, verify
 *   5. Save the contingency
 *   6. Load it for the filled order
 *   7. Verify the loaded contingency
 */
public class AttachSaveLoadScenario extends ProfitableExitScenario {
    /**
     * The step labels only describe the run; the checked values are the constants in execute, so
     * keep the two in step.
     */
    public AttachSaveLoadScenario() {
        super("LMT - G - attach to replaced partial filled order, then fill order, save, load");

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
    }

    /**
     * Runs the scenario in order. A null or false result from any helper ends the run without
     * succeed.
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

        int initialExitTicks = 100;
        int modifiedExitTicks = 105;

        // Expected after attach: exit quantity, entry filled, exit filled, placed, unplaced
        int expectedExitQty1 = 18;
        // The exit quantity is 20 - 2 = 18. The fill before attach is not counted as entry filled.
        int expectedEntryFilled1 = 0;
        int expectedExitFilled1 = 0;
        int expectedPlaced1 = 0;
        int expectedUnplaced1 = 18;

        // Expected after the second fill, on the live and on the loaded contingency
        int expectedExitQty2 = 18;
        // These values are checked twice, on the live contingency and on the loaded one. Placed 3
        // + unplaced 15 = 18.
        int expectedEntryFilled2 = 3;
        int expectedExitFilled2 = 0;
        int expectedPlaced2 = 3;
        int expectedUnplaced2 = 15;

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

        // --- Step 9: Save the live contingency ---
        XmlNode savedNode = saveContingency(contingency, controller, logger);
        // Saving happens only after the stage-2 verify has passed, so the node holds the stage-2
        // counters.
        if (savedNode == null) return;
        pause();

        // --- Step 10: Load a second copy from the saved node ---
        OrderContingency loadedContingency = loadContingencyForOrder(savedNode, fulfilledOrder, controller, logger);
        // The loaded copy is checked against the same stage-2 values as the live one. Save and
        // load must therefore carry every counter over unchanged.
        if (loadedContingency == null) return;

        // --- Step 11: Verify loaded contingency ---
        if (!verifyEntryAndExit(loadedContingency,
                expectedExitQty2, expectedEntryFilled2, expectedExitFilled2, expectedPlaced2, expectedUnplaced2,
                controller, logger)) return;

        // --- Done ---
        succeed("passed");
    }
}
