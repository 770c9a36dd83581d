/*
 * Places a SELL entry order 100 ticks above the ask and fills it completely. It then attaches a
 * stop-loss/profit bracket to the position found for that order and checks the entry and exit
 * counts once. The first helper that returns null or false ends execute early, so succeed is
 * reached only after every step has passed.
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
 * POS - A: attach contingency to an already-filled position.
 */
public class AttachToPositionTest extends OcoBracketScenario {
    public AttachToPositionTest() {
        super("POS - A - attach to a position");

        addStep("Order: Sell 1 @ASK + 100 ticks");
        addStep("Fill: +1");
        addStep("Attach: Stop Loss @Ask + 120 ticks, Profitable @BID - 100 ticks");
        addStep("Verify: Buy 1 STOP");
        addStep("Verify: Buy 1 placed");
        addStep("Verify: Entry 1 filled");
        addStep("Verify: Exit 0 filled");
    }

    @Override
    protected void execute(ContingencyController cc, TestLogger log) {
        // The name "ECL1-" is used only when the registry has no primary contract.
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
        // For SELL the price is displayAsk + 100 ticks; with an ask of 50.00 and a tick of 0.01
        // that is 51.00.
        CVSOrder o = placeOrder(side, orderQty, c, (side == Side.BUY) ? ps.getDisplayBid() - c.getTickSize() * ticksDistance : ps.getDisplayAsk() + c.getTickSize() * ticksDistance, cc, log);
        if (o == null) return;
        o = fillOrder(o, orderQtyAfterFill, cc, log);
        if (o == null) return;
        // end order creation

        OcoStopLossOrProfitableExit p = createStopDescriptor(o, (side == Side.BUY) ? ps.getDisplayAsk() - c.getTickSize() * stopLossTicks : ps.getDisplayBid() + c.getTickSize() * stopLossTicks, (side == Side.BUY) ? ps.getDisplayAsk() + c.getTickSize() * profitableTicks : ps.getDisplayBid() - c.getTickSize() * profitableTicks);
        // For SELL, the descriptor above uses displayBid + 120 ticks for the stop and displayBid -
        // 100 ticks for the profit target.
        if (p == null) return;
        pause();
        ObjectList op = fetchPositions(o, cc, log);
        if (op == null) return;
        // The bracket goes onto the first element of the position list, cast to FilledOrder,
        // rather than onto the working order.
        OrderContingency ix = attachContingency(p, (FilledOrder) op.first(), cc, log);
        if (ix == null) return;

        // The expected values are 0 entry remaining, 1 filled, 0 exits filled, 1 + 1 = 2 placed
        // and 0 unplaced.
        if (!verifyEntryAndExit(ix, entryQty, entryFilled, exitFilled, exitPlaced + exitStopOrders, exitUnplaced, cc, log)) return;
        succeed("passed");
    }
}
