/*
 * Scripts a bracket-exit case where the fill during the disconnect lands on an exit order instead
 * of the source. It places a 12-lot sell, fills 2, replaces, attaches, checks, fills 3 of the
 * source and checks again. It then looks up the profitable and stop-loss members and waits for
 * each to have a working order. While offline it fills 2 of the profit exit, then reconnects and
 * checks the reduced exit figures. After a wait it expects the timed exit to finish the position.
 * A null or false from any helper ends the run before succeed.
 */
package app.lmt.scenarios;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contingency.OrderType;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.OcoTimedBracketExit;

/**
 * Test L: Replaced partial filled order, attach, partial fill order, disconnect, partial fill placed, reconnect, activate timed.
 */
public class ReplacedPartialDisconnectTimedExit extends BracketExitScenario {

    public ReplacedPartialDisconnectTimedExit() {
        super("LMT - L - attach to replaced partial filled order, partial fill source, disconnect, partial placed, reconnect, activate timed");
        appendLog("Order: Sell 12 @ASK + 50 ticks");
        appendLog("Fill: +2");
        appendLog("Attach: Stop Loss @Ask + 70 ticks, Profitable @BID - 50 ticks, Timed Exit @MKT - 10 sec");
        appendLog("Verify: Buy 20 unplaced (10 + 10)");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Buy 10 STOP");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill Order: +3");
        appendLog("Verify: Buy 17 unplaced (7 + 10)");
        appendLog("Verify: Buy 3 placed");
        appendLog("Verify: Buy 10 STOP");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Wait: 2 seconds");
        appendLog("Disconnect");
        appendLog("Fill Placed: +2");
        appendLog("Reconnect");
        appendLog("Verify: Buy 15 unplaced (7 + 8)");
        appendLog("Verify: Buy 1 placed");
        appendLog("Verify: Buy 8 STOP");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 2 filled");
        appendLog("Wait: 8 seconds");
        appendLog("Timed filled: +1");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 3 filled");
        appendLog("Status: COMPLETE FILLED");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        String contractName = "ECL1-";
        Contract p = OrderSlotRegistry.getInstance().getPrimary();
        if(p!=null) contractName = p.getName();
        // SELL picks the ask-based entry and replace prices and the bid-based exit prices below.
        Side side = Side.SELL;
        int orderQty = 12;
        int firstFillQty = 2;
        int partialFillQty = 3;
        int entryTicks = 50;
        int replaceTicks = 55;
        int stopLossTicks = 70;
        int takeProfitTicks = 50;
        int timedExitQty = 10;
        int waitSeconds = 2;
        // The long wait here is 7 seconds, passed as is to waitSeconds and followed by a pause.
        int waitLongSeconds = 7;

        int verifyUnplacedA = 20;
        int verifyPlacedA = 0;
        int verifyEntryFilledA = 0;
        int verifyExitFilledA = 0;
        int verifyExitQtyA = 10;
        int verifyStopA = 10;

        // After the +3 source fill, entry filled is 3 and the placed side is 3, so 3 + 10 = 13 is
        // passed as the combined count.
        int verifyUnplacedB = 17;
        int verifyPlacedB = 3;
        int verifyEntryFilledB = 3;
        int verifyExitFilledB = 0;
        int verifyExitQtyB = 10;
        int verifyStopB = 10;

        // Group C follows from filling 2 of the 3 placed profit-exit lots: placed 3 − 2 = 1, stop
        // 10 − 2 = 8, exit filled 2, entry unchanged at 3.
        int verifyUnplacedC = 15;
        int verifyPlacedC = 1;
        int verifyEntryFilledC = 3;
        int verifyExitFilledC = 2;
        int verifyExitQtyC = 10;
        int verifyStopC = 8;

        // Exit filled should reach entry filled, 3, once the timed exit supplies the last 1 lot.
        int expectedEntryFilled = 3;
        int expectedExitFilled = 3;

        if (loadAccount(controller, logger) == null) return;
        Contract contract = loadContract(contractName, controller, logger);
        if (contract == null) return;
        PriceSnapshot snapshot = loadRange(side, contract, controller, logger);
        if (snapshot == null) return;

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

        // For a sell the stop is stopLossTicks above the bid and the target takeProfitTicks below
        // it; for example, a bid of 69.99 and a tick of 0.01 give 70.69 and 69.49.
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

        sell = fillOrder(sell, partialFillQty, controller, logger);
        if (sell == null) return;

        pause();
        if (!verifyEntryAndExit(contingency, verifyExitQtyB, verifyEntryFilledB, verifyExitFilledB, verifyPlacedB + verifyStopB, verifyUnplacedB, controller, logger)) return;

        // Both exit members are fetched by type after checkpoint B; the profit member's first
        // order is kept for the offline fill.
        OrderContingency profitExit = fetchMember(contingency, OrderType.PROFITABLE_EXIT, controller, logger);
        if (profitExit == null) return;
        CVSOrder profit = waitForFirstOrder(profitExit, controller, logger);
        if (profit == null) return;
        // The stop-loss order only has to exist, so the disconnect happens with both legs holding
        // an order; its reference is not kept.
        OrderContingency stopExit = fetchMember(contingency, OrderType.STOP_LOSS_EXIT, controller, logger);
        if (stopExit == null) return;
        if (waitForFirstOrder(stopExit, controller, logger) == null) return;

        waitSeconds(waitSeconds, controller, logger);
        if (!disconnect(controller, logger)) return;

        // fill the placed profitable exit while disconnected
        if (fillOrder(profit, firstFillQty, controller, logger) == null) {
            // The offline fill on the profit order reuses firstFillQty, 2 lots; if it fails,
            // reconnect still runs before returning.
            reconnect(controller, logger);
            return;
        }
        pause();

        if (!reconnect(controller, logger)) return;
        // The combined argument here is 1 + 8 = 9, reflecting the 2 lots the offline fill took
        // from both the placed and stop counts.
        if (!verifyEntryAndExit(contingency, verifyExitQtyC, verifyEntryFilledC, verifyExitFilledC, verifyPlacedC + verifyStopC, verifyUnplacedC, controller, logger)) return;

        waitSeconds(waitLongSeconds, controller, logger);
        pause();

        // Entry filled stays 3 because no source fill happens after checkpoint B.
        if (!verifyEntryFilled(contingency, expectedEntryFilled, controller, logger)) return;
        if (!verifyExitFilled(contingency, expectedExitFilled, controller, logger)) return;
        if (!verifyStatus(contingency, OrderState2.COMPLETE_FILLED, controller, logger)) return;

        // Reached only when all checks passed.
        succeed("passed");
    }
}
