/*
 * Runs one scenario against the paper-trading setup. It places a SELL entry order, fills it
 * completely, and attaches a stop-loss/profit bracket to the resulting position. It checks the
 * entry and exit counts, disconnects, reconnects, and then checks the same counts on the same
 * contingency object again. Each helper result is checked in order, and the first null or false
 * ends execute without calling succeed.
 */
package CVS.attachscenarios;

import CVS.contingency.OrderContingency;
import CVS.order.algo.OcoStopLossOrProfitableExit;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.order.Side;

/**
 * POS - B: attach to a position, disconnect, reconnect.
 */
public class AttachReconnectTest extends OcoBracketScenario {
    public AttachReconnectTest() {
        super("POS - B - attach to a position, disconnect, reconnect");

        addStep("Order: Sell 1 @ASK + 100 ticks");
        addStep("Fill: +1");
        addStep("Attach: Stop Loss @Ask + 120 ticks, Profitable @BID - 100 ticks");
        addStep("Verify: Buy 1 STOP");
        addStep("Verify: Buy 1 placed");
        addStep("Verify: Entry 1 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Disconnect");
        addStep("Reconnect");
        addStep("Verify: Buy 1 STOP");
        addStep("Verify: Buy 1 placed");
        addStep("Verify: Entry 1 filled");
        addStep("Verify: Exit 0 filled");
    }

    @Override
    protected void execute(ContingencyController cc, TestLogger log) {
        // The name "ECL1-" is used only when the registry has no primary contract; otherwise the
        // primary contract's name is looked up.
        String ric = "ECL1-";
        Contract contract = OrderSlotRegistry.getInstance().getPrimary();
        if (contract != null) ric = contract.getName();
        Side side = Side.SELL;
        // order quantity
        int orderQty = 1;
        // quantity of the fill
        int orderQtyAfterFill = 1;
        // ticks
        int ticksDistance = 100;
        // ticks
        int stopLossTicks = 120;
        // ticks
        int profitableTicks = 100;

        // expected state after attach
        int entryQty = 0;
        int entryFilled = 1;
        int exitFilled = 0;
        int exitPlaced = 1;
        int exitUnplaced = 0;
        int exitStopOrders = 1;

        if (loadAccount(cc, log) == null) return;
        Contract c = loadContract(ric, cc, log);
        if (c == null) return;
        PriceSnapshot ps = loadRange(side, c, cc, log);
        if (ps == null) return;
        // Side is SELL, so the limit price is displayAsk + tickSize * 100; with an ask of 50.00
        // and a tick of 0.01 that gives 51.00.
        CVSOrder o = placeOrder(side, orderQty, c, (side == Side.BUY) ? ps.getDisplayBid() - c.getTickSize() * ticksDistance : ps.getDisplayAsk() + c.getTickSize() * ticksDistance, cc, log);
        if (o == null) return;
        o = fillOrder(o, orderQtyAfterFill, cc, log);
        if (o == null) return;
        // end of order creation

        OcoStopLossOrProfitableExit p = createStopDescriptor(o, (side == Side.BUY) ? ps.getDisplayAsk() - c.getTickSize() * stopLossTicks : ps.getDisplayBid() + c.getTickSize() * stopLossTicks, (side == Side.BUY) ? ps.getDisplayAsk() + c.getTickSize() * profitableTicks : ps.getDisplayBid() - c.getTickSize() * profitableTicks);
        // For SELL, the descriptor above sets the stop at displayBid + 120 ticks and the profit
        // target at displayBid - 100 ticks; with a bid of 49.99 and a tick of 0.01 these are 51.19
        // and 48.99.
        if (p == null) return;
        pause();
        ObjectList op = fetchPositions(o, cc, log);
        if (op == null) return;
        // The bracket is attached to the first entry of the position list, not to the order
        // itself. The cast throws ClassCastException if that entry is not a FilledOrder.
        OrderContingency ix = attachContingency(p, (FilledOrder) op.first(), cc, log);
        if (ix == null) return;
        // The entry is fully filled, so 0 remains and 1 is filled. The placed argument is
        // exitPlaced + exitStopOrders = 2, with no exits filled or unplaced.
        if (!verifyEntryAndExit(ix, entryQty, entryFilled, exitFilled, exitPlaced + exitStopOrders, exitUnplaced, cc, log)) return;

        if (!disconnect(cc, log)) return;
        pause();
        if (!reconnect(cc, log)) return;
        pause();
        // The contingency obtained before the disconnect is checked again with identical
        // expectations, so the counts must survive the reconnect unchanged.
        if (!verifyEntryAndExit(ix, entryQty, entryFilled, exitFilled, exitPlaced + exitStopOrders, exitUnplaced, cc, log)) return;
        succeed("passed");
    }
}
