/*
 * Scripts a bracket-exit case where the source sell order keeps filling around a disconnect that
 * ends before the timed exit activates. It places 12, fills 2, replaces, attaches, checks, fills 5
 * and checks again, then goes offline and fills 2 more. After reconnecting it checks a third time,
 * waits for the timed exit and expects everything filled. Checkpoint groups A, B and C hold the
 * expected figures for each verifyEntryAndExit call, and a null or false from any helper ends the
 * run before succeed.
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
 * Test M: Replaced partial filled order, attach, partial fill, disconnect, partial fill, reconnect before activation.
 */
public class ReplacedPartialDisconnectReconnectBefore extends BracketExitScenario {

    /**
     * The log text is for the report only; execute does not read it, so the two must be kept in
     * step by hand.
     */
    public ReplacedPartialDisconnectReconnectBefore() {
        super("LMT - M - attach to replaced partial filled order, partial fill source, disconnect, partial fill source, reconnect before activation");
        appendLog("Order: Sell 12 @ASK + 50 ticks");
        appendLog("Fill: +2");
        appendLog("Attach: Stop Loss @Ask + 70 ticks, Profitable @BID - 50 ticks, Timed Exit @MKT - 10 sec");
        appendLog("Verify: Buy 20 unplaced (10 + 10)");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Buy 10 STOP");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill Order: +5");
        appendLog("Verify: Buy 15 unplaced (5 + 10)");
        appendLog("Verify: Buy 5 placed");
        appendLog("Verify: Buy 10 STOP");
        appendLog("Verify: Entry 5 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Disconnect");
        appendLog("Fill Order: +2");
        appendLog("Reconnect");
        appendLog("Verify: Buy 13 unplaced (3 + 10)");
        appendLog("Verify: Buy 5 placed");
        appendLog("Verify: Buy 10 STOP");
        appendLog("Verify: Entry 7 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Wait: 8 seconds");
        appendLog("Timed filled: +7");
        appendLog("Verify: Entry 7 filled");
        appendLog("Verify: Exit 7 filled");
        appendLog("Status: COMPLETE FILLED");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        String contractName = "ECL1-";
        Contract p = OrderSlotRegistry.getInstance().getPrimary();
        if(p!=null) contractName = p.getName();
        // The side selects the ask or bid branch of every price formula below; with SELL the entry
        // and replace prices go above the ask.
        Side side = Side.SELL;
        int orderQty = 12;
        int firstFillQty = 2;
        int secondFillQty = 5;
        // Despite its name, this quantity is filled while the connection is down, between
        // disconnect and reconnect.
        int afterReconnectFillQty = 2;
        int entryTicks = 50;
        int replaceTicks = 55;
        int stopLossTicks = 70;
        int takeProfitTicks = 50;
        int timedExitQty = 10;
        int waitSeconds = 2;
        int waitLongSeconds = 8;

        // The 2 lots filled before attaching never count toward entry filled: expectations go 0,
        // then 5 after the +5 fill, then 7 after the +2.
        int verifyUnplacedA = 20;
        int verifyPlacedA = 0;
        int verifyEntryFilledA = 0;
        int verifyExitFilledA = 0;
        int verifyExitQtyA = 10;
        int verifyStopA = 10;

        int verifyUnplacedB = 15;
        int verifyPlacedB = 5;
        int verifyEntryFilledB = 5;
        int verifyExitFilledB = 0;
        int verifyExitQtyB = 10;
        int verifyStopB = 10;

        // Group C passes placed plus stop as 7 + 10 = 17 to the combined argument.
        int verifyUnplacedC = 13;
        int verifyPlacedC = 7;
        int verifyEntryFilledC = 7;
        int verifyExitFilledC = 0;
        int verifyExitQtyC = 10;
        int verifyStopC = 10;

        int expectedEntryFilled = 7;
        int expectedExitFilled = 7;

        if (loadAccount(controller, logger) == null) return;
        Contract contract = loadContract(contractName, controller, logger);
        if (contract == null) return;
        PriceSnapshot snapshot = loadRange(side, contract, controller, logger);
        if (snapshot == null) return;

        // The entry uses the same formula as the other scenarios: an ask of 70.00 and a tick of
        // 0.01 give 70.50, and the replace then moves the order to 70.55.
        double entryPrice = side == Side.BUY
                            ? snapshot.getDisplayBid() - contract.getTickSize() * entryTicks
                            : snapshot.getDisplayAsk() + contract.getTickSize() * entryTicks;
        CVSOrder sell = placeOrder(side, orderQty, contract, entryPrice, controller, logger);
        if (sell == null) return;
        sell = fillOrder(sell, firstFillQty, controller, logger);
        if (sell == null) return;
        double replacePrice = side == Side.BUY
                              ? snapshot.getDisplayBid() - contract.getTickSize() * replaceTicks
                              : snapshot.getDisplayAsk() + contract.getTickSize() * replaceTicks;
        sell = replaceOrderPrice(sell, replacePrice, controller, logger);
        if (sell == null) return;

        // For a sell the stop is above the bid and the target below it; for example, a bid of
        // 69.99 and a tick of 0.01 give 70.69 and 69.49.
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

        if (!verifyEntryAndExit(contingency, verifyExitQtyA, verifyEntryFilledA, verifyExitFilledA, verifyPlacedA + verifyStopA, verifyUnplacedA, controller, logger)) return;

        sell = fillOrder(sell, secondFillQty, controller, logger);
        if (sell == null) return;

        pause();
        if (!verifyEntryAndExit(contingency, verifyExitQtyB, verifyEntryFilledB, verifyExitFilledB, verifyPlacedB + verifyStopB, verifyUnplacedB, controller, logger)) return;

        waitSeconds(waitSeconds, controller, logger);
        if (!disconnect(controller, logger)) return;

        sell = fillOrder(sell, afterReconnectFillQty, controller, logger);
        // A failed offline fill still reconnects before returning, so the connection is not left
        // down.
        if (sell == null) {
            reconnect(controller, logger);
            return;
        }

        if (!reconnect(controller, logger)) return;
        // Checkpoint C runs right after reconnect, before any long wait, so it expects the offline
        // fill but no timed-exit fill yet: entry filled 7, exit filled 0.
        if (!verifyEntryAndExit(contingency, verifyExitQtyC, verifyEntryFilledC, verifyExitFilledC, verifyPlacedC + verifyStopC, verifyUnplacedC, controller, logger)) return;
        // The eight-second wait plus a pause precede the final checks, which require exit filled
        // to equal entry filled at 7.
        waitSeconds(waitLongSeconds, controller, logger);
        pause();

        if (!verifyEntryFilled(contingency, expectedEntryFilled, controller, logger)) return;
        if (!verifyExitFilled(contingency, expectedExitFilled, controller, logger)) return;
        // COMPLETE_FILLED is checked last, after both fill counts match.
        if (!verifyStatus(contingency, OrderState2.COMPLETE_FILLED, controller, logger)) return;

        // Reached only when every step above passed.
        succeed("passed");
    }
}
