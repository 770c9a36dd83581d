/*
 * Runs a scenario on a live contract: a 20-lot sell limit above the ask is partly filled by 2,
 * repriced, and given a split profitable-exit contingency. Another 3 then fill on the order, and 2
 * of the contingency's placed orders are filled. execute is a single ordered sequence of inherited
 * helpers. Each returned order or contingency feeds the next call, and three verifications read
 * the contingency after attaching, after the order fill and after the placed fill. Any null
 * result, mismatched placed-fill count or failed check ends the run before succeed.
 */
package CVS.order.lmt.attach;

import CVS.contract.Contract;
import CVS.order.Side;
import CVS.contingency.OrderContingency;
import CVS.order.algo.SplitProfitableExitDescriptor;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;

public class LmtAttachFillPlaced extends SplitProfitableExit {
    /**
     * The appended lines describe the plan and expected counts as text only. execute checks its
     * own constants, so change both together.
     */
    public LmtAttachFillPlaced() {
        super("LMT - E - attach to replaced partial filled order, then fill order, fill placed");
        appendLog("Order: Sell 20 @ASK + 100 ticks");
        appendLog("Fill Order: +2");
        appendLog("Replace: @ASK + 105 ticks");
        appendLog("Attach: @BID - 100 ticks, @BID - 120 ticks");
        appendLog("Verify: Buy 18 unplaced (6 + 12)");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill Order: +3");
        appendLog("Verify: Buy 15 unplaced (5 + 10)");
        appendLog("Verify: Buy 3 placed (1 + 2)");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill Placed: +2");
        appendLog("Verify: Buy 15 unplaced (5 + 10)");
        appendLog("Verify: Buy 1 placed (0 + 1)");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 2 filled (1 + 1)");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // The literal symbol is a fallback used only when the registry reports no primary
        // contract.
        String sym = "ECL1-";
        final Contract pc = OrderSlotRegistry.getInstance().getPrimary();
        if (pc != null) {
            sym = pc.getName();
        }

        // Side is fixed to SELL, so only the SELL arms of the price ternaries run.
        final Side side = Side.SELL;
        final int initialOrderQty = 20;
        final int initialFillQty = 2;
        final int secondFillQty = 3;
        final int placedFillQty = 2;
        final int initialReverseTicks = 100;
        final int replaceOffset = 105;
        final int lowerOffset = 100;
        final int upperOffset = 120;

        // First verification expectations
        final int expectedBuyQty1 = 18;
        // With expectedBuyQty1, the state right after attaching: 18 buys (20 ordered minus 2
        // filled), all unplaced, none placed or filled.
        final int expectedPlacedQty1 = 0;
        final int expectedExitFillQty1 = 0;
        final int expectedEntryFillQty1 = 0;
        final int expectedUnplacedQty1 = 18;

        // Second verification expectations
        final int expectedBuyQty2 = 18;
        // After the 3-lot order fill, 3 buys are placed and counted as entry fills, leaving 18 - 3
        // = 15 unplaced.
        final int expectedPlacedQty2 = 3;
        final int expectedExitFillQty2 = 0;
        final int expectedEntryFillQty2 = 3;
        final int expectedUnplacedQty2 = 15;

        // Third verification expectations
        final int expectedBuyQty3 = 18;
        final int expectedPlacedQty3 = 3;
        // Exit fills of 2 match placedFillQty. Unplaced stays 15, since filling placed orders does
        // not place more.
        final int expectedExitFillQty3 = 2;
        final int expectedEntryFillQty3 = 1;
        final int expectedUnplacedQty3 = 15;

        // Each setup helper returns null on failure, and the run stops there.
        if (loadAccount(controller, logger) == null) {
            return;
        }

        final Contract contract = loadContract(sym, controller, logger);
        if (contract == null) {
            return;
        }

        final PriceSnapshot range = loadRange(side, contract, controller, logger);
        if (range == null) {
            return;
        }

        // Example for SELL with ask 50.00 and tick 0.01: 50.00 + 0.01 * 100 = 51.00.
        double initialPrice = side == Side.BUY
                ? range.getDisplayBid() - contract.getTickSize() * initialReverseTicks
                : range.getDisplayAsk() + contract.getTickSize() * initialReverseTicks;

        final CVSOrder originOrder = placeOrder(side, initialOrderQty, contract, initialPrice, controller, logger);
        if (originOrder == null) {
            return;
        }

        final CVSOrder firstPartialFill = fillOrder(originOrder, initialFillQty, controller, logger);
        if (firstPartialFill == null) {
            return;
        }

        // Moves the resting order 5 ticks further out, to 51.05 with the numbers above.
        double replacePrice = side == Side.BUY
                ? range.getDisplayBid() - contract.getTickSize() * replaceOffset
                : range.getDisplayAsk() + contract.getTickSize() * replaceOffset;

        final CVSOrder replacedFillOrder = replaceOrderPrice(firstPartialFill, replacePrice, controller, logger);
        if (replacedFillOrder == null) {
            return;
        }

        // For SELL with bid 49.99 and tick 0.01 the entry base is 48.99 and the exit base 48.79,
        // 20 ticks further from the market.
        double entryBasePrice = side == Side.BUY
                ? range.getDisplayAsk() + contract.getTickSize() * lowerOffset
                : range.getDisplayBid() - contract.getTickSize() * lowerOffset;
        double exitBasePrice = side == Side.BUY
                ? range.getDisplayAsk() + contract.getTickSize() * upperOffset
                : range.getDisplayBid() - contract.getTickSize() * upperOffset;

        // Uses the order returned by the replace, so it must come after that step.
        final SplitProfitableExitDescriptor profitableExit = createStandardDescriptor(replacedFillOrder,
                entryBasePrice, exitBasePrice);
        if (profitableExit == null) {
            return;
        }

        final OrderContingency originalContingency = attachContingency(profitableExit, replacedFillOrder, controller, logger);
        if (originalContingency == null) {
            return;
        }

        // Argument order is buy, placed, exit-filled, entry-filled, unplaced, with exit ahead of
        // entry.
        if (!verifyEntryAndExit(originalContingency, expectedBuyQty1, expectedPlacedQty1,
                expectedExitFillQty1, expectedEntryFillQty1, expectedUnplacedQty1, controller, logger)) {
            return;
        }

        // The fill goes to the replaced order that carries the contingency.
        final CVSOrder secondFillResult = fillOrder(replacedFillOrder, secondFillQty, controller, logger);
        if (secondFillResult == null) {
            return;
        }

        // The pause separates the fill from the check that reads its effect.
        pause();

        if (!verifyEntryAndExit(originalContingency, expectedBuyQty2, expectedPlacedQty2,
                expectedExitFillQty2, expectedEntryFillQty2, expectedUnplacedQty2, controller, logger)) {
            return;
        }

        // A second pause comes before the placed orders are filled.
        pause();

        // Fill placed orders
        if (fillPlacedOrders(originalContingency, placedFillQty, controller, logger) != placedFillQty) {
            return;
        }

        pause();

        if (!verifyEntryAndExit(originalContingency, expectedBuyQty3, expectedPlacedQty3,
                expectedExitFillQty3, expectedEntryFillQty3, expectedUnplacedQty3, controller, logger)) {
            return;
        }

        // Reached only when all three verifications and every step before them succeed.
        succeed("passed");
    }
}
