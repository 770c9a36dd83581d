/*
 * Runs a stop-loss scenario against a resting limit sell. It places 20, fills 2, moves the limit
 * price, and attaches a stop exit to the replaced order. It then fills 3 more of the entry and 2
 * of the placed exit, checking the contingency's quantities after each stage. The constructor only
 * records a title and readable steps, while execute calls inherited helpers in a fixed order, each
 * stage taking the object the previous one returned. Every helper result is checked, and a null or
 * false ends execute early, so succeed runs only after all stages and checks pass.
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

public class AttachReplacedFillOrderAndPlaced extends StopLossScenario {

    public AttachReplacedFillOrderAndPlaced() {
        // The step texts are not read by execute, which works from its own constants, so a change
        // to a quantity or tick count has to be made in both places.
        super("LMT - E - attach to replaced partial filled order, then fill order, fill placed");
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
    }

    @Override
    protected void execute(ContingencyController ctrl, TestLogger log) {
        final String symbol;
        // The symbol comes from the registry's primary contract when one is set, otherwise from
        // the fixed fallback name.
        Contract roleContract = OrderSlotRegistry.getInstance().getPrimary();
        symbol = roleContract != null ? roleContract.getName() : "ECL1-";
        final Side side = Side.SELL;
        final int qty = 20;
        final int fillQty = 2;
        final int furtherFillQty = 3;
        final int fillPlacedQty = 2;
        final int holeTicks = 100;
        final int replaceTicks = 105;
        final int attachTicks = 120;
        // 20 - 2 = 18 is the size the stop exit is expected to cover once attached, and the 2
        // filled before attaching are not expected in the entry filled count, which starts at 0.
        final int expectedQty = qty - fillQty;
        final int expectedEntryFilled = 0;
        final int expectedExitQty = expectedQty;
        final int expectedExitFilled = 0;
        final int expectedQtyAfterFill = qty - fillQty;
        // After the further fill of 3 the entry filled count is expected to be 3, while the total
        // stays at 18.
        final int expectedEntryFilledAfter = furtherFillQty;
        final int expectedExitQtyAfterFill = expectedQtyAfterFill;
        final int expectedExitFilledAfterFill = 0;
        final int expectedQtyAfterPlaced = expectedQtyAfterFill;
        final int expectedEntryFilledAfterPlaced = furtherFillQty;
        // Filling 2 of the placed exit leaves an expected exit quantity of 18 - 2 = 16, with 2
        // filled.
        final int expectedExitQtyAfterPlaced = expectedQtyAfterFill - fillPlacedQty;
        final int expectedExitFilledAfterPlaced = fillPlacedQty;

        if (loadAccount(ctrl, log) == null) return;

        Contract contract = loadContract(symbol, ctrl, log);
        if (contract == null) return;

        PriceSnapshot range = loadRange(side, contract, ctrl, log);
        if (range == null) return;

        // With side fixed to SELL the ask branch is taken, so with a display ask of 50.00 and a
        // tick of 0.01 the limit is 50.00 + 100 × 0.01 = 51.00.
        double originalPrice = side == Side.BUY
                ? range.getDisplayBid() - (holeTicks * contract.getTickSize())
                : range.getDisplayAsk() + (holeTicks * contract.getTickSize());

        CVSOrder entryOrder = placeOrder(side, qty, contract, originalPrice, ctrl, log);
        if (entryOrder == null) return;

        CVSOrder filledOrder = fillOrder(entryOrder, fillQty, ctrl, log);
        if (filledOrder == null) return;

        // The replace target uses the same snapshot as the original price, not a new quote, giving
        // 50.00 + 105 × 0.01 = 51.05 in the same example.
        double replaceLimit = side == Side.BUY
                ? range.getDisplayBid() - (replaceTicks * contract.getTickSize())
                : range.getDisplayAsk() + (replaceTicks * contract.getTickSize());

        CVSOrder replacedOrder = replaceOrderPrice(filledOrder, replaceLimit, ctrl, log);
        if (replacedOrder == null) return;

        // For a SELL the stop offset is added to the display bid, so a bid of 49.99 gives 49.99 +
        // 120 × 0.01 = 51.19.
        double stopPrice = side == Side.BUY
                ? range.getDisplayAsk() - (attachTicks * contract.getTickSize())
                : range.getDisplayBid() + (attachTicks * contract.getTickSize());

        // The descriptor is built from the order returned by the first fill, while the contingency
        // below is attached to the order returned by the replace.
        StopLossExitDescriptor desc = createStopDescriptor(filledOrder, stopPrice);
        if (desc == null) return;

        OrderContingency c = attachContingency(desc, replacedOrder, ctrl, log);
        if (c == null) return;

        if (!verifyEntryAndExitPlaced(c, expectedQty,
                expectedEntryFilled, expectedExitQty, expectedExitFilled,
                ctrl, log)) return;

        // The further fill goes to replacedOrder, and its returned order is not kept because later
        // stages read only the contingency.
        if (fillOrder(replacedOrder, furtherFillQty, ctrl, log) == null) return;
        // The pause comes between the fill and the check that reads its effect on the contingency.
        pause();

        if (!verifyEntryAndExitPlaced(c, expectedQtyAfterFill,
                expectedEntryFilledAfter, expectedExitQtyAfterFill,
                expectedExitFilledAfterFill, ctrl, log)) return;

        // fillPlacedOrders returns a count, and any value other than the requested 2 ends the run
        // before the final check.
        if (fillPlacedOrders(c, fillPlacedQty, ctrl, log) != fillPlacedQty) return;
        pause();

        if (!verifyEntryAndExitPlaced(c, expectedQtyAfterPlaced,
                expectedEntryFilledAfterPlaced, expectedExitQtyAfterPlaced,
                expectedExitFilledAfterPlaced, ctrl, log)) return;

        succeed("passed");
    }

}
