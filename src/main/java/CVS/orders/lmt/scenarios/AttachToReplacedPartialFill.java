/*
 * Runs a stop-loss scenario that attaches a stop exit after a partly filled limit sell has been
 * price-replaced. A sell of 20 is placed and filled by 2. Its limit is moved 105 ticks from the
 * snapshot ask, and the contingency is attached to the replaced order. A single check expects 18
 * on the exit with nothing filled on either leg. Every helper result is checked, and a null or
 * false returns before succeed.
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

public class AttachToReplacedPartialFill extends StopLossScenario {

    public AttachToReplacedPartialFill() {
        // execute does not consult these step texts, so they and the constants in execute must be
        // edited together.
        super("LMT - B - attach to replaced partial filled order");
        addStep("Order: Sell 20 @ASK + 100 ticks");
        addStep("Fill: +2");
        addStep("Replace: @ASK + 105 ticks");
        addStep("Attach: @ASK + 120 ticks");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 0 / 18 filled");
        addStep("Verify: Exit 0 / 18 filled");
    }

    @Override
    protected void execute(ContingencyController ctrl, TestLogger log) {
        final String symbol;
        Contract roleContract = OrderSlotRegistry.getInstance().getPrimary();
        // The symbol comes from the primary contract in the registry, or from the fixed fallback
        // name if none is set.
        symbol = roleContract != null ? roleContract.getName() : "ECL1-";
        final Side side = Side.SELL;
        final int qty = 20;
        final int fillQty = 2;
        final int holeTicks = 100;
        final int replaceTicks = 105;
        final int attachTicks = 120;
        // The exit is expected to cover 20 - 2 = 18, with entry and exit filled both at 0 right
        // after attaching.
        final int expectedQty = qty - fillQty;
        final int expectedEntryFilled = 0;
        final int expectedExitQty = expectedQty;
        final int expectedExitFilled = 0;

        if (loadAccount(ctrl, log) == null) return;

        Contract contract = loadContract(symbol, ctrl, log);
        if (contract == null) return;

        PriceSnapshot range = loadRange(side, contract, ctrl, log);
        if (range == null) return;

        // For SELL, an ask of 50.00 with a tick of 0.01 gives 50.00 + 100 × 0.01 = 51.00.
        double originalPrice = side == Side.BUY
                ? range.getDisplayBid() - (holeTicks * contract.getTickSize())
                : range.getDisplayAsk() + (holeTicks * contract.getTickSize());

        CVSOrder entryOrder = placeOrder(side, qty, contract, originalPrice, ctrl, log);
        if (entryOrder == null) return;

        CVSOrder filledOrder = fillOrder(entryOrder, fillQty, ctrl, log);
        if (filledOrder == null) return;

        // The replace uses the same snapshot as the original price: 51.05 in the same example.
        double replaceLimit = side == Side.BUY
                ? range.getDisplayBid() - (replaceTicks * contract.getTickSize())
                : range.getDisplayAsk() + (replaceTicks * contract.getTickSize());

        CVSOrder replacedOrder = replaceOrderPrice(filledOrder, replaceLimit, ctrl, log);
        if (replacedOrder == null) return;

        // The SELL stop is the display bid plus 120 ticks, so 49.99 gives 51.19.
        double stopPrice = side == Side.BUY
                ? range.getDisplayAsk() - (attachTicks * contract.getTickSize())
                : range.getDisplayBid() + (attachTicks * contract.getTickSize());

        // The descriptor uses the order returned by the first fill, while the attachment uses the
        // order returned by the replace.
        StopLossExitDescriptor desc = createStopDescriptor(filledOrder, stopPrice);
        if (desc == null) return;

        OrderContingency c = attachContingency(desc, replacedOrder, ctrl, log);
        if (c == null) return;

        if (!verifyEntryAndExitPlaced(c, expectedQty,
                expectedEntryFilled, expectedExitQty, expectedExitFilled,
                ctrl, log)) return;

        succeed("passed");
    }

}
