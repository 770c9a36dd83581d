/*
 * Runs the same setup as the other scenarios in this package: a 20-lot sell limit above the ask, a
 * fill of 2, a price replace, and a split profitable-exit contingency attached to the replaced
 * order. It then alternates order fills and fills of the contingency's placed orders, checking
 * five snapshots of the contingency's counts. execute is one straight sequence in which each
 * step's returned order or contingency feeds the next, and the verifications depend on the fills
 * before them. A null result, a short or excess placed-fill count, or a failed check ends the run
 * without calling succeed.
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

public class LmtAttachFillOrderAndPlacedTwice extends SplitProfitableExit {
    /**
     * The appended lines describe the intended steps and counts only as text. execute verifies
     * against its own constants, so keep both in step when editing.
     */
    public LmtAttachFillOrderAndPlacedTwice() {
        super("LMT - F - attach to replaced partial filled order, then fill order and placed two times");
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
        appendLog("Fill Order: +2");
        appendLog("Verify: Buy 13 unplaced (5 + 8)");
        appendLog("Verify: Buy 3 placed (0 + 3)");
        appendLog("Verify: Entry 5 filled");
        appendLog("Verify: Exit 2 filled (1 + 1)");
        appendLog("Fill Placed: +3");
        appendLog("Verify: Buy 13 unplaced (5 + 8)");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Entry 5 filled");
        appendLog("Verify: Exit 5 filled (1 + 4)");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // The literal symbol is used only when the registry has no primary contract.
        String sym = "ECL1-";
        final Contract pc = OrderSlotRegistry.getInstance().getPrimary();
        if (pc != null) {
            sym = pc.getName();
        }

        // Side is fixed to SELL, so the BUY arms of the price ternaries never run here.
        final Side side = Side.SELL;
        final int initialOrderQty = 20;
        final int firstProfitFillQty = 2;
        final int secondProfitFillQty = 3;
        final int firstPlacedFillQty = 2;
        final int thirdProfitFillQty = 2;
        final int secondPlacedFillQty = 3;
        final int initialReverseTicks = 100;
        final int replaceOffset = 105;
        final int lowerOffset = 100;
        final int upperOffset = 120;

        // Expected values after each operation
        final int expectedBuyQty1 = 18;
        // With expectedBuyQty1, the state right after attaching: 18 buys (20 - 2 filled), all
        // unplaced and nothing placed or filled.
        final int expectedPlacedQty1 = 0;
        final int expectedExitFillQty1 = 0;
        final int expectedEntryFillQty1 = 0;
        final int expectedUnplacedQty1 = 18;

        final int expectedBuyQty2 = 18;
        // After the 3-lot order fill, 3 buys are placed and counted as entry fills, and 18 - 3 =
        // 15 stay unplaced.
        final int expectedPlacedQty2 = 3;
        final int expectedExitFillQty2 = 0;
        final int expectedEntryFillQty2 = 3;
        final int expectedUnplacedQty2 = 15;

        final int expectedBuyQty3 = 18;
        final int expectedPlacedQty3 = 3;
        // Exit fills of 2 match the 2 placed buys filled in the first placed fill. Unplaced stays
        // 15 because filling placed orders places nothing new.
        final int expectedExitFillQty3 = 2;
        final int expectedEntryFillQty3 = 1;
        final int expectedUnplacedQty3 = 15;

        final int expectedBuyQty4 = 18;
        // The 2-lot order fill adds to the placed count, 3 + 2 = 5, and leaves 18 - 5 = 13
        // unplaced.
        final int expectedPlacedQty4 = 5;
        final int expectedExitFillQty4 = 2;
        final int expectedEntryFillQty4 = 3;
        final int expectedUnplacedQty4 = 13;

        final int expectedBuyQty5 = 18;
        final int expectedPlacedQty5 = 5;
        // Exit fills reach 2 + 3 = 5 after the second placed fill, while placed and unplaced keep
        // their fourth-state values. The buy total stays 18 in every snapshot.
        final int expectedExitFillQty5 = 5;
        final int expectedEntryFillQty5 = 0;
        final int expectedUnplacedQty5 = 13;

        // Each setup helper signals failure with null, and the run stops there.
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
        double initPrice = side == Side.BUY
                ? range.getDisplayBid() - contract.getTickSize() * initialReverseTicks
                : range.getDisplayAsk() + contract.getTickSize() * initialReverseTicks;

        final CVSOrder originOrder = placeOrder(side, initialOrderQty, contract, initPrice, controller, logger);
        if (originOrder == null) {
            return;
        }

        final CVSOrder firstPartialFill = fillOrder(originOrder, firstProfitFillQty, controller, logger);
        if (firstPartialFill == null) {
            return;
        }

        // Moves the resting order 5 ticks further out, 51.05 with the numbers above.
        double replacePrice = side == Side.BUY
                ? range.getDisplayBid() - contract.getTickSize() * replaceOffset
                : range.getDisplayAsk() + contract.getTickSize() * replaceOffset;

        final CVSOrder replacedFillOrder = replaceOrderPrice(firstPartialFill, replacePrice, controller, logger);
        if (replacedFillOrder == null) {
            return;
        }

        // For SELL with bid 49.99 and tick 0.01 the entry reference is 48.99 and the exit
        // reference 48.79, 20 ticks further away.
        double entryRefPrice = side == Side.BUY
                ? range.getDisplayAsk() + contract.getTickSize() * lowerOffset
                : range.getDisplayBid() - contract.getTickSize() * lowerOffset;
        double exitRefPrice = side == Side.BUY
                ? range.getDisplayAsk() + contract.getTickSize() * upperOffset
                : range.getDisplayBid() - contract.getTickSize() * upperOffset;

        // Built from the order returned by the replace, so it has to follow that step.
        final SplitProfitableExitDescriptor profitableExit = createStandardDescriptor(replacedFillOrder,
                entryRefPrice, exitRefPrice);
        if (profitableExit == null) {
            return;
        }

        // The contingency attaches to the replaced order, and every later check and placed fill
        // goes through this one contingency object.
        final OrderContingency originalContingency = attachContingency(profitableExit, replacedFillOrder, controller, logger);
        if (originalContingency == null) {
            return;
        }

        // Verify first state
        if (!verifyEntryAndExit(originalContingency, expectedBuyQty1, expectedPlacedQty1,
                expectedExitFillQty1, expectedEntryFillQty1, expectedUnplacedQty1, controller, logger)) {
            return;
        }

        // Second fill
        final CVSOrder secondFillResult = fillOrder(replacedFillOrder, secondProfitFillQty, controller, logger);
        if (secondFillResult == null) {
            return;
        }

        pause();
        // Two pauses separate this fill from the check that reads its effect.
        pause();

        // Verify second state
        if (!verifyEntryAndExit(originalContingency, expectedBuyQty2, expectedPlacedQty2,
                expectedExitFillQty2, expectedEntryFillQty2, expectedUnplacedQty2, controller, logger)) {
            return;
        }

        // First placed fill
        if (fillPlacedOrders(originalContingency, firstPlacedFillQty, controller, logger) != firstPlacedFillQty) {
            return;
        }

        pause();
        pause();

        // Verify third state
        if (!verifyEntryAndExit(originalContingency, expectedBuyQty3, expectedPlacedQty3,
                expectedExitFillQty3, expectedEntryFillQty3, expectedUnplacedQty3, controller, logger)) {
            return;
        }

        // Third order fill
        if (fillOrder(secondFillResult, thirdProfitFillQty, controller, logger) == null) {
            return;
        }

        pause();
        pause();

        // Verify fourth state
        if (!verifyEntryAndExit(originalContingency, expectedBuyQty4, expectedPlacedQty4,
                expectedExitFillQty4, expectedEntryFillQty4, expectedUnplacedQty4, controller, logger)) {
            return;
        }

        // These pauses run after the fourth check passes and before the next placed fill, so the
        // placed-fill step starts later.
        pause();
        pause();

        // Second placed fill
        if (fillPlacedOrders(originalContingency, secondPlacedFillQty, controller, logger) != secondPlacedFillQty) {
            return;
        }

        pause();
        pause();
        // Three pauses, one more than elsewhere, come before the final snapshot.
        pause();

        // Verify final state
        if (!verifyEntryAndExit(originalContingency, expectedBuyQty5, expectedPlacedQty5,
                expectedExitFillQty5, expectedEntryFillQty5, expectedUnplacedQty5, controller, logger)) {
            return;
        }

        // Reached only after all five verifications and every fill step succeed.
        succeed("passed");
    }
}
