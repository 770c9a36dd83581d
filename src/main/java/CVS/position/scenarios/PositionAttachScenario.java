/*
 * Attaches a trailing-stop exit to an open position instead of to a working order. One sell lot is
 * placed far above the ask and filled. The position is fetched, and its first entry is used as the
 * attach target. The market is moved 10 ticks away and back, and verifyEntryAndExit is run once
 * after the attach and once after the moves. A null or false from any helper ends the run before
 * succeed.
 */
package CVS.position.scenarios;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.collections.ObjectList;
import CVS.order.Side;
import CVS.contract.Contract;
import CVS.contingency.OrderContingency;
import CVS.order.algo.TrailingStopExitOrder;

public class PositionAttachScenario extends TrailingStopTestBase {
    public PositionAttachScenario() {
        super("POS - A - attach to a position, then move market");
        addStep("Order: Sell 1 @ASK + 100 ticks");
        addStep("Fill: +1");
        addStep("Attach: @ASK + 170 ticks");
        addStep("Verify: Buy 1 STOP");
        addStep("Verify: Entry 1 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Move market away: -10 ticks");
        addStep("Move market closer: +10 ticks");
        addStep("Verify: Buy 1 STOP");
        addStep("Verify: Entry 1 filled");
        addStep("Verify: Exit 0 filled");
    }

    @Override
    protected void execute(ContingencyController cc, TestLogger lg) {
        String symName = "ECL1-";
        Contract contract = OrderSlotRegistry.getInstance().getPrimary();
        if (contract != null) symName = contract.getName();

        Side side = Side.SELL;
        int entryQty = 1;
        int fillQty = 1;
        int priceOffset = 100;
        int stopTicks = 170;
        // Total values are 0 and open values equal fillQty = 1. The trailing 0 passed with them to
        // verifyEntryAndExit is not named here.
        int verifyTotalWhenPlaced_first = 0;
        int verifyOpenEntryWhenPlaced_first = fillQty;
        int verifyTotalExitWhenPlaced_first = 0;
        int verifyOpenExitWhenPlaced_first = fillQty;
        // verifyTotalWhenPlaced2 is also 0. The second check reuses the other three _first values,
        // so both checks expect the same numbers.
        int verifyTotalWhenPlaced2 = 0;

        // Step 1
        if (loadAccount(cc, lg) == null) return;

        // Step 2
        contract = loadContract(symName, cc, lg);
        if (contract == null) return;

        // Step 3
        PricesController pc = loadPricesController(side, contract, cc, lg);
        if (pc == null) return;
        pc.sendPending();
        PriceSnapshot mktData0 = pc.createSnapshot();
        if (mktData0 == null) return;

        // Step 4
        CVSOrder order0 = placeOrder(side, entryQty, contract, side == Side.BUY ? mktData0.getDisplayBid() - contract.getTickSize() * priceOffset : mktData0.getDisplayAsk() + contract.getTickSize() * priceOffset, cc, lg);
        if (order0 == null) return;

        // Step 5
        CVSOrder order1 = fillOrder(order0, fillQty, cc, lg);
        if (order1 == null) return;

        // Step 6
        TrailingStopExitOrder tso = createStandardDescriptor(order1, side == Side.BUY ? mktData0.getDisplayAsk() - contract.getTickSize() * stopTicks : mktData0.getDisplayBid() + contract.getTickSize() * stopTicks, mktData0.getLast());
        if (tso == null) return;

        // Step 7
        pause();
        // The position lookup is keyed by the filled order1, and a null list ends the run.
        ObjectList filledOrders = fetchPositions(order1, cc, lg);
        if (filledOrders == null) return;
        // first() is cast to FilledOrder, so the list's first element must be of that type.
        OrderContingency ic2 = attachContingency(tso, (FilledOrder) filledOrders.first(), cc, lg);
        if (ic2 == null) return;
        if (!verifyEntryAndExit(ic2, verifyTotalWhenPlaced_first, verifyOpenEntryWhenPlaced_first, verifyTotalExitWhenPlaced_first, verifyOpenExitWhenPlaced_first, 0, cc, lg)) return;
        pause();

        // Step 8
        lg.log("Market: mkt = " + pc.createSnapshot().getLast() + " start moving:");
        lg.indentIn();
        // Five -2 steps move the market 10 ticks away, with two pauses each for the stop to
        // follow.
        for (int i = 0; i < 5; i++) {
            pc.adjustPrices(-2);
            pause();
            pause();
            lg.log("Market moved away 2 ticks. mkt = " + pc.createSnapshot().getLast() + ". Order replaced - following the market.");
        }

        // Step 9
        for (int i = 0; i < 5; i++) {
            pc.adjustPrices(2);
            pause();
            pause();
            lg.log("Market moved closer 2 ticks. mkt = " + pc.createSnapshot().getLast() + ". Order is waiting.");
        }
        lg.indentOut();
        lg.log("Market: mkt = " + pc.createSnapshot().getLast() + " stop moving.");
        pause();

        // Step 10
        if (!verifyEntryAndExit(ic2, verifyTotalWhenPlaced2, verifyOpenEntryWhenPlaced_first, verifyTotalExitWhenPlaced_first, verifyOpenExitWhenPlaced_first, 0, cc, lg)) return;

        succeed("passed");

        pause();
        pc.cancelAll();
        pause();
        pause();
        // SUCCESS
    }
}
