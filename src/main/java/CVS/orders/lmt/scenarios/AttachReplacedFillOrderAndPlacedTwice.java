/*
 * Runs a stop-loss scenario on a resting limit sell of 20. It fills 2, replaces the limit price,
 * and attaches a stop exit to the replaced order. It then alternates fills: entry +3, exit +2,
 * entry +2, exit +3. After each stage it verifies the contingency's total, entry filled and exit
 * counts. Each stage takes its input from an earlier stage's result, and any null, false or short
 * fill count returns before succeed, so a pass means every check in the sequence held.
 */
package CVS.orders.lmt.scenarios;

import CVS.order.Side;
import CVS.contract.Contract;
import CVS.contingency.OrderContingency;
import CVS.order.algo.StopLossExitDescriptor;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.TestLogger;

public class AttachReplacedFillOrderAndPlacedTwice extends StopLossScenario {

    public AttachReplacedFillOrderAndPlacedTwice() {
        // execute does not read these texts; its constants carry the actual quantities and
        // offsets, so both have to be kept in step by hand.
        super("LMT - F - attach to replaced partial filled order, then fill order and placed two times");
        addStep("Order: Sell 20 @ASK + 100 ticks");
        addStep("Fill: +2");
        addStep("Replace: @ASK + 105 ticks");
        addStep("Attach: @ASK + 120 ticks");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 0 / 18 filled");
        addStep("Verify: Exit 0 / 18 filled");
        addStep("Fill Order: +3");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 3 / 18 filled");
        addStep("Verify: Exit 0 / 18 filled");
        addStep("Fill Placed: +2");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 3 / 18 filled");
        addStep("Verify: Exit 2 / 18 filled");
        addStep("Fill Order: +2");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 5 / 18 filled");
        addStep("Verify: Exit 2 / 18 filled");
        addStep("Fill Placed: +3");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 5 / 18 filled");
        addStep("Verify: Exit 5 / 18 filled");
    }

    @Override
    protected void execute(ContingencyController ctrl, TestLogger log) {
        final String symbol;
        Contract roleContract = OrderSlotRegistry.getInstance().getPrimary();
        // The registry's primary contract supplies the symbol when present, and the fixed fallback
        // name is used otherwise.
        symbol = roleContract != null ? roleContract.getName() : "ECL1-";
        final Side side = Side.SELL;
        final int qty = 20;
        final int fillQty = 2;
        final int furtherFillQty = 3;
        final int replaceFillQty = 2;
        final int fillPlacedQty = 2;
        final int secondFillPlacedQty = 3;
        final int holeTicks = 100;
        final int replaceTicks = 105;
        final int attachTicks = 120;
        // 20 - 2 = 18 is the expected size of the stop exit at attach time, and it stays 18 in
        // every later check while only the filled counts move.
        final int expectedQty = qty - fillQty;
        final int expectedEntryFilled = 0;
        final int expectedExitQty = expectedQty;
        final int expectedExitFilled = 0;
        final int expectedQtyAfterFurtherFill = expectedQty;
        final int expectedEntryFilledAfterFurtherFill = furtherFillQty;
        final int expectedExitQtyAfterFurtherFill = expectedQty;
        final int expectedExitFilledAfterFurtherFill = 0;
        final int expectedQtyAfterPlaced = expectedQty;
        final int expectedEntryFilledAfterPlaced = furtherFillQty;
        // After the first placed fill the remaining exit quantity is expected to be 18 - 2 = 16,
        // with 2 filled.
        final int expectedExitQtyAfterPlaced = expectedQty - fillPlacedQty;
        final int expectedExitFilledAfterPlaced = fillPlacedQty;
        final int expectedQtyAfterReplaceFill = expectedQty;
        // Entry filled accumulates over both entry fills: 3 + 2 = 5.
        final int expectedEntryFilledAfterReplaceFill = furtherFillQty + replaceFillQty;
        final int expectedExitQtyAfterReplaceFill = expectedQty - fillPlacedQty;
        final int expectedExitFilledAfterReplaceFill = fillPlacedQty;
        final int expectedQtyAfterSecondPlaced = expectedQty;
        final int expectedEntryFilledAfterSecondPlaced = furtherFillQty + replaceFillQty;
        // After both placed fills the exit is expected to show 18 - 2 - 3 = 13 remaining and 2 + 3
        // = 5 filled.
        final int expectedExitQtyAfterSecondPlaced = expectedQty - fillPlacedQty - secondFillPlacedQty;
        final int expectedExitFilledAfterSecondPlaced = fillPlacedQty + secondFillPlacedQty;

        if (loadAccount(ctrl, log) == null) return;

        Contract contract = loadContract(symbol, ctrl, log);
        if (contract == null) return;

        PriceSnapshot range = loadRange(side, contract, ctrl, log);
        if (range == null) return;

        // Side is SELL, so the ask branch applies, and a display ask of 50.00 with a 0.01 tick
        // gives 50.00 + 100 × 0.01 = 51.00.
        double originalPrice = side == Side.BUY
                ? range.getDisplayBid() - (holeTicks * contract.getTickSize())
                : range.getDisplayAsk() + (holeTicks * contract.getTickSize());

        CVSOrder entryOrder = placeOrder(side, qty, contract, originalPrice, ctrl, log);
        if (entryOrder == null) return;

        CVSOrder filledOrder = fillOrder(entryOrder, fillQty, ctrl, log);
        if (filledOrder == null) return;

        // The replace target comes from the same snapshot: 50.00 + 105 × 0.01 = 51.05 in the same
        // example.
        double replaceLimit = side == Side.BUY
                ? range.getDisplayBid() - (replaceTicks * contract.getTickSize())
                : range.getDisplayAsk() + (replaceTicks * contract.getTickSize());

        CVSOrder replacedOrder = replaceOrderPrice(filledOrder, replaceLimit, ctrl, log);
        if (replacedOrder == null) return;

        // For SELL the stop adds 120 ticks to the display bid, so a bid of 49.99 gives 51.19.
        double stopPrice = side == Side.BUY
                ? range.getDisplayAsk() - (attachTicks * contract.getTickSize())
                : range.getDisplayBid() + (attachTicks * contract.getTickSize());

        // The descriptor takes the order returned by the first fill, while attachment targets the
        // order returned by the replace.
        StopLossExitDescriptor desc = createStopDescriptor(filledOrder, stopPrice);
        if (desc == null) return;

        OrderContingency c = attachContingency(desc, replacedOrder, ctrl, log);
        if (c == null) return;

        if (!verifyEntryAndExitPlaced(c, expectedQty,
                expectedEntryFilled, expectedExitQty, expectedExitFilled,
                ctrl, log)) return;

        // This fill result is kept because the second entry fill is applied to it rather than to
        // replacedOrder.
        CVSOrder fillResult = fillOrder(replacedOrder, furtherFillQty, ctrl, log);
        if (fillResult == null) return;
        pause();

        if (!verifyEntryAndExitPlaced(c, expectedQtyAfterFurtherFill,
                expectedEntryFilledAfterFurtherFill, expectedExitQtyAfterFurtherFill,
                expectedExitFilledAfterFurtherFill, ctrl, log)) return;

        // A returned count that differs from the requested 2 stops the run here.
        if (fillPlacedOrders(c, fillPlacedQty, ctrl, log) != fillPlacedQty) return;
        pause();

        if (!verifyEntryAndExitPlaced(c, expectedQtyAfterPlaced,
                expectedEntryFilledAfterPlaced, expectedExitQtyAfterPlaced,
                expectedExitFilledAfterPlaced, ctrl, log)) return;

        // The second entry fill of 2 goes to the order returned by the first further fill.
        if (fillOrder(fillResult, replaceFillQty, ctrl, log) == null) return;
        pause();

        if (!verifyEntryAndExitPlaced(c, expectedQtyAfterReplaceFill,
                expectedEntryFilledAfterReplaceFill, expectedExitQtyAfterReplaceFill,
                expectedExitFilledAfterReplaceFill, ctrl, log)) return;

        // The second placed fill must report exactly 3 filled before the final check runs.
        if (fillPlacedOrders(c, secondFillPlacedQty, ctrl, log) != secondFillPlacedQty) return;
        pause();

        // The final check expects a total of 18, entry 5 filled, and exit 13 remaining with 5
        // filled.
        if (!verifyEntryAndExitPlaced(c, expectedQtyAfterSecondPlaced,
                expectedEntryFilledAfterSecondPlaced, expectedExitQtyAfterSecondPlaced,
                expectedExitFilledAfterSecondPlaced, ctrl, log)) return;

        succeed("passed");
    }

}
