/*
 * Runs a stop-loss scenario on a limit sell of 20. The order is filled by 2 and a stop exit is
 * attached to the partly filled order, with no replace step. The only check expects the exit to
 * cover the 18 still open, with 0 filled on both legs. Any null or false helper result returns
 * before succeed.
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

public class AttachToPartialFill extends StopLossScenario {

    public AttachToPartialFill() {
        // These step texts are not read by execute, so the constants below must be changed to
        // match any edit here.
        super("LMT - A - attach to partial filled order");
        addStep("Order: Sell 20 @ASK + 100 ticks");
        addStep("Fill Order: +2");
        addStep("Attach: @ASK + 120 ticks");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 0 / 18 filled");
        addStep("Verify: Exit 0 / 18 filled");
    }

    @Override
    protected void execute(ContingencyController ctrl, TestLogger log) {
        final String symbol;
        Contract roleContract = OrderSlotRegistry.getInstance().getPrimary();
        // The symbol is taken from the registry's primary contract, with the fixed fallback name
        // used when none is set.
        symbol = roleContract != null ? roleContract.getName() : "ECL1-";
        final Side side = Side.SELL;
        final int qty = 20;
        final int fillQty = 2;
        final int holeTicks = 100;
        final int attachTicks = 120;
        // 20 - 2 = 18 is the expected exit size, with the 2 already filled not counted as entry
        // filled.
        final int expectedQty = qty - fillQty;
        final int expectedEntryFilled = 0;
        final int expectedExitQty = expectedQty;
        final int expectedExitFilled = 0;

        if (loadAccount(ctrl, log) == null) return;

        Contract contract = loadContract(symbol, ctrl, log);
        if (contract == null) return;

        PriceSnapshot range = loadRange(side, contract, ctrl, log);
        if (range == null) return;

        // SELL selects the ask branch, so an ask of 50.00 with a 0.01 tick gives 51.00.
        double orderPrice = side == Side.BUY
                ? range.getDisplayBid() - (holeTicks * contract.getTickSize())
                : range.getDisplayAsk() + (holeTicks * contract.getTickSize());

        CVSOrder entryOrder = placeOrder(side, qty, contract, orderPrice, ctrl, log);
        if (entryOrder == null) return;

        CVSOrder filledOrder = fillOrder(entryOrder, fillQty, ctrl, log);
        if (filledOrder == null) return;

        // The SELL stop adds 120 ticks to the display bid, so 49.99 gives 51.19.
        double stopPrice = side == Side.BUY
                ? range.getDisplayAsk() - (attachTicks * contract.getTickSize())
                : range.getDisplayBid() + (attachTicks * contract.getTickSize());

        StopLossExitDescriptor desc = createStopDescriptor(filledOrder, stopPrice);
        if (desc == null) return;

        // With no replace, the same filled order serves both the descriptor and the attachment.
        OrderContingency c = attachContingency(desc, filledOrder, ctrl, log);
        if (c == null) return;

        if (!verifyEntryAndExitPlaced(c, expectedQty,
                expectedEntryFilled, expectedExitQty, expectedExitFilled,
                ctrl, log)) return;

        succeed("passed");
    }

}
