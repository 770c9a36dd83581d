/*
 * Checks that a split profitable-exit contingency keeps its counts across a save and load. A
 * 20-lot sell limit above the ask is filled by 2, repriced, and given the contingency, then 3 more
 * fill. The contingency is saved to an XML node and loaded back against the order returned by the
 * last fill. The restored contingency must report the same counts the original did just before
 * saving. Every step feeds its result into the next, and a null result or failed check ends the
 * run before succeed.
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
import CVS.xml.XmlNode;

public class LmtAttachSaveLoad extends SplitProfitableExit {
    /**
     * The appended lines state the plan and expected counts as text only. execute verifies against
     * its own constants, so edit both together.
     */
    public LmtAttachSaveLoad() {
        super("LMT - G - attach to replaced partial filled order, then fill order, save, load");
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
        appendLog("Save");
        appendLog("Load");
        appendLog("Verify: Buy 15 unplaced (5 + 10)");
        appendLog("Verify: Buy 3 placed (1 + 2)");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 0 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // The literal symbol is used only when the registry has no primary contract.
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
        final int initialReverseTicks = 100;
        final int replaceOffset = 105;
        final int lowerOffset = 100;
        final int upperOffset = 120;

        // First verification expectations
        final int expectedBuyQty1 = 18;
        // With expectedBuyQty1, the state right after attaching: 18 buys (20 - 2 filled), all
        // unplaced, none placed or filled.
        final int expectedPlacedQty1 = 0;
        final int expectedExitFillQty1 = 0;
        final int expectedEntryFillQty1 = 0;
        final int expectedUnplacedQty1 = 18;

        // Second verification expectations
        final int expectedBuyQty2 = 18;
        // After the 3-lot fill, 3 buys are placed and counted as entry fills, and 18 - 3 = 15 stay
        // unplaced. The same values are checked again after loading.
        final int expectedPlacedQty2 = 3;
        final int expectedExitFillQty2 = 0;
        final int expectedEntryFillQty2 = 3;
        final int expectedUnplacedQty2 = 15;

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

        // Built from the order returned by the replace, so it follows that step.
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

        // The fill targets the replaced order that carries the contingency. Its result is the
        // order the contingency is later loaded against.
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

        // Saving happens only after the second check passes, so the stored node reflects the
        // verified post-fill state.
        final XmlNode savedContingency = saveContingency(originalContingency, controller, logger);
        if (savedContingency == null) {
            return;
        }

        pause();

        // Loading binds the saved node to the order returned by the second fill, not to
        // replacedFillOrder or originOrder.
        final OrderContingency restoredContingency = loadContingencyForOrder(savedContingency, secondFillResult, controller, logger);
        if (restoredContingency == null) {
            return;
        }

        // Reuses the second set of expectations on the restored contingency, so any count that
        // changes across save and load fails the run.
        if (!verifyEntryAndExit(restoredContingency, expectedBuyQty2, expectedPlacedQty2,
                expectedExitFillQty2, expectedEntryFillQty2, expectedUnplacedQty2, controller, logger)) {
            return;
        }

        // Reached only when the original and restored contingencies both pass their checks.
        succeed("passed");
    }
}
