/*
 * Scripts one bracket-exit case against a sell order. It places 12 lots, fills 2, moves the
 * order's price, attaches the stop-loss, profit and timed exit group, and checks the group's
 * starting quantities. It then goes offline, fills 5 more of the source order, waits, reconnects
 * and expects the group to be DELETED. Every inherited helper result is tested for null or false,
 * and any such result returns early without reaching succeed. The constructor's log text only
 * describes the script; execute holds the numbers that are acted on.
 */
package app.lmt.scenarios;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.OcoTimedBracketExit;

/**
 * Test N: Replaced partial filled order, attach, disconnect, partial fill, reconnect after activation.
 */
public class ReplacedDisconnectReconnectAfter extends BracketExitScenario {

    public ReplacedDisconnectReconnectAfter() {
        super("LMT - N - attach to replaced partial filled order, disconnect, partial fill source, reconnect after activation");
        appendLog("Order: Sell 12 @ASK + 50 ticks");
        appendLog("Fill: +2");
        appendLog("Attach: Stop Loss @Ask + 70 ticks, Profitable @BID - 50 ticks, Timed Exit @MKT - 10 sec");
        appendLog("Verify: Buy 20 unplaced (10 + 10)");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Buy 10 STOP");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Wait: 2 seconds");
        appendLog("Disconnect");
        appendLog("Fill: +5");
        appendLog("Wait: 8 seconds");
        appendLog("Reconnect");
        appendLog("Verify: DELETED");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // The fallback name applies only when the registry reports no primary contract.
        String contractName = "ECL1-";
        Contract p = OrderSlotRegistry.getInstance().getPrimary();
        if(p!=null) contractName = p.getName();
        Side side = Side.SELL;
        int orderQty = 12;
        int firstFillQty = 2;
        int secondFillQty = 5;
        int entryTicks = 50;
        int replaceTicks = 55;
        int stopLossTicks = 70;
        int takeProfitTicks = 50;
        int timedExitQty = 10;
        int waitSecondsA = 2;
        int waitSecondsB = 8;

        int verifyUnplacedA = 20;
        int verifyPlacedA = 0;
        int verifyEntryFilledA = 0;
        int verifyExitFilledA = 0;
        int verifyExitQtyA = 10;
        int verifyStopA = 10;

        if (loadAccount(controller, logger) == null) return;
        Contract contract = loadContract(contractName, controller, logger);
        if (contract == null) return;
        PriceSnapshot snapshot = loadRange(side, contract, controller, logger);
        if (snapshot == null) return;

        // For SELL the entry sits entryTicks above the ask: an ask of 70.00 with a tick of 0.01
        // gives 70.00 + 0.01 × 50 = 70.50.
        double entryPrice = side == Side.BUY
                            ? snapshot.getDisplayBid() - contract.getTickSize() * entryTicks
                            : snapshot.getDisplayAsk() + contract.getTickSize() * entryTicks;
        CVSOrder sell = placeOrder(side, orderQty, contract, entryPrice, controller, logger);
        if (sell == null) return;
        sell = fillOrder(sell, firstFillQty, controller, logger);
        if (sell == null) return;
        // The replace moves the same order to 55 ticks above the ask, 70.55 in that example, and
        // the bracket is then attached to the returned replaced order.
        double replacePrice = side == Side.BUY
                              ? snapshot.getDisplayBid() - contract.getTickSize() * replaceTicks
                              : snapshot.getDisplayAsk() + contract.getTickSize() * replaceTicks;
        sell = replaceOrderPrice(sell, replacePrice, controller, logger);
        if (sell == null) return;

        // A sell's stop is above the bid and its profit target below it: a bid of 69.99 gives
        // 69.99 + 0.70 = 70.69 and 69.99 − 0.50 = 69.49.
        double stopLossPrice = side == Side.BUY
                               ? snapshot.getDisplayAsk() - contract.getTickSize() * stopLossTicks
                               : snapshot.getDisplayBid() + contract.getTickSize() * stopLossTicks;
        double takeProfitPrice = side == Side.BUY
                                 ? snapshot.getDisplayAsk() + contract.getTickSize() * takeProfitTicks
                                 : snapshot.getDisplayBid() - contract.getTickSize() * takeProfitTicks;
        OcoTimedBracketExit descriptor = createStandardDescriptor(sell, stopLossPrice, takeProfitPrice, timedExitQty);
        if (descriptor == null) return;
        OrderContingency contingency = attachContingency(descriptor, sell, controller, logger);
        if (contingency == null) return;

        // Arguments run exit quantity, entry filled, exit filled, placed plus stop as one sum (0 +
        // 10 = 10), then unplaced.
        if (!verifyEntryAndExit(contingency, verifyExitQtyA, verifyEntryFilledA, verifyExitFilledA, verifyPlacedA + verifyStopA, verifyUnplacedA, controller, logger)) return;

        waitSeconds(waitSecondsA, controller, logger);
        if (!disconnect(controller, logger)) return;

        pause();
        sell = fillOrder(sell, secondFillQty, controller, logger);
        pause();
        // If the offline fill fails, reconnect still runs before returning, so the run does not
        // end disconnected.
        if (sell == null) {
            reconnect(controller, logger);
            return;
        }

        waitSeconds(waitSecondsB, controller, logger);
        if (!reconnect(controller, logger)) return;

        // The only check after reconnect is the state, since the log expects the group to be
        // removed rather than filled.
        if (!verifyStatus(contingency, OrderState2.DELETED, controller, logger)) return;

        succeed("passed");
    }
}
