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
 * Scenario D: a sell order is partially filled and replaced, an exit is attached
 * to the replaced order, then the order is filled again and the attach position
 * values are verified.
 */
public class AttachFillScenario extends ProfitableExitScenario {
    /**
     * The step labels only describe the run; execute checks its own constants, so a changed number
     * must be changed in both places.
     */
    public AttachFillScenario() {
        super("LMT - D - attach to replaced partial filled order, then fill order");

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
    }

    /**
     * Runs the scenario in order. Any helper that returns null or false ends the run early without
     * calling succeed, so a failed step never reports passed.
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
        int followUpFillSize = 3;

        int initialExitTicks = 100;
        int modifiedExitTicks = 105;

        // Expected after attach: exit quantity, entry filled, exit filled, placed, unplaced
        int expectedExitQty1 = 18;
        // The exit quantity is 18, the order size minus the fill before attach (20 - 2). That
        // earlier fill does not count as entry filled, so entry filled starts at 0.
        int expectedEntryFilled1 = 0;
        int expectedExitFilled1 = 0;
        int expectedPlaced1 = 0;
        int expectedUnplaced1 = 18;

        // Expected after the second order fill
        int expectedExitQty2 = 18;
        // After the +3 fill, entry filled is 3, placed is 3 and unplaced is 18 - 3 = 15. At every
        // stage unplaced + placed + exit filled equals the exit quantity.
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
        // that gives 51.00. initialExitTicks sets this offset as well as the exit offset.
        CVSOrder entryOrder = placeOrder(side, orderSize, contract, entryPrice, controller, logger);
        if (entryOrder == null) return;

        CVSOrder filledOrder = fillOrder(entryOrder, partialFillSize, controller, logger);
        if (filledOrder == null) return;

        // --- Step 5: Replace the order ---
        double replacePrice = (side == Side.BUY)
                ? snap.getDisplayBid() - contract.getTickSize() * modifiedExitTicks
                : snap.getDisplayAsk() + contract.getTickSize() * modifiedExitTicks;
        // The replace moves the price 5 ticks further out, to 105 ticks past the ask. Because it
        // is built from the same snapshot, it ignores any market move since loadRange.
        CVSOrder replacedOrder = replaceOrderPrice(filledOrder, replacePrice, controller, logger);
        if (replacedOrder == null) return;

        // --- Step 6: Create the exit descriptor on the opposite side and attach it ---
        double attachPrice = (side == Side.BUY)
                ? snap.getDisplayAsk() + contract.getTickSize() * initialExitTicks
                : snap.getDisplayBid() - contract.getTickSize() * initialExitTicks;
        // The exit is priced on the other side of the book: bid - 100 ticks for a sell, or ask +
        // 100 ticks for a buy.
        ProfitableExit desc = createStandardDescriptor(replacedOrder, attachPrice);
        if (desc == null) return;

        OrderContingency contingency = attachContingency(desc, replacedOrder, controller, logger);
        if (contingency == null) return;

        if (!verifyEntryAndExit(contingency,
                expectedExitQty1, expectedEntryFilled1, expectedExitFilled1, expectedPlaced1, expectedUnplaced1,
                controller, logger)) return;

        // --- Step 7: Fill the replaced order again ---
        if (fillOrder(replacedOrder, followUpFillSize, controller, logger) == null) return;

        // The stage-2 check reads counters that this fill changes, and it runs only after pause().
        pause();

        // --- Step 8: Verify stage 2 ---
        if (!verifyEntryAndExit(contingency,
                expectedExitQty2, expectedEntryFilled2, expectedExitFilled2, expectedPlaced2, expectedUnplaced2,
                controller, logger)) return;

        // --- Done ---
        succeed("passed");
    }
}
