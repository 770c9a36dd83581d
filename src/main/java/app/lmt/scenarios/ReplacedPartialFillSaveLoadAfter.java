/*
 * Scripts a save and load check on a bracket exit attached to a replaced, partly filled sell
 * order. It places 12, fills 2, replaces, attaches, checks and waits, then saves the contingency
 * to an XML node. It fills 5 more of the source, waits 8 seconds, rebuilds the contingency from
 * that node and expects it DELETED. The variable contingency is reassigned to the loaded object,
 * so the last check reads the loaded object instead of the attached one. Any null or false helper
 * result ends the run before succeed.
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
import CVS.xml.XmlNode;

/**
 * Test K: Replaced partial filled order, attach, save, partial fill, load after activation.
 */
public class ReplacedPartialFillSaveLoadAfter extends BracketExitScenario {

    public ReplacedPartialFillSaveLoadAfter() {
        super("LMT - K - attach to replaced partial filled order, save, partial fill source, load after activation");
        appendLog("Order: Sell 12 @ASK + 50 ticks");
        appendLog("Fill: +2");
        appendLog("Attach: Stop Loss @Ask + 70 ticks, Profitable @BID - 50 ticks, Timed Exit @MKT - 10 sec");
        appendLog("Verify: Buy 20 unplaced (10 + 10)");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Buy 10 STOP");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Wait: 2 seconds");
        appendLog("Save");
        appendLog("Fill: +5");
        appendLog("Wait: 8 seconds");
        appendLog("Load");
        appendLog("Verify: DELETED");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // Used only when the registry returns no primary contract.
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
        int timedExitQtyA = 10;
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

        // The sell entry is the ask plus 50 ticks, for example 70.00 + 0.01 × 50 = 70.50; the
        // replace below uses 55 ticks, giving 70.55.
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

        // The sell stop is 70 ticks above the bid and the target 50 below, for example 70.69 and
        // 69.49 from a bid of 69.99.
        double stopLossPrice = side == Side.BUY
                               ? snapshot.getDisplayAsk() - contract.getTickSize() * stopLossTicks
                               : snapshot.getDisplayBid() + contract.getTickSize() * stopLossTicks;
        double takeProfitPrice = side == Side.BUY
                                 ? snapshot.getDisplayAsk() + contract.getTickSize() * takeProfitTicks
                                 : snapshot.getDisplayBid() - contract.getTickSize() * takeProfitTicks;
        OcoTimedBracketExit descriptor = createStandardDescriptor(sell, stopLossPrice, takeProfitPrice, timedExitQtyA);
        if (descriptor == null) return;
        OrderContingency contingency = attachContingency(descriptor, sell, controller, logger);
        if (contingency == null) return;

        // The combined placed-plus-stop argument is 0 + 10 = 10.
        if (!verifyEntryAndExit(contingency, verifyExitQtyA, verifyEntryFilledA, verifyExitFilledA, verifyPlacedA + verifyStopA, verifyUnplacedA, controller, logger)) return;

        waitSeconds(waitSecondsA, controller, logger);
        // The save comes after checkpoint A and before the second fill, so it is taken while entry
        // filled was last checked at 0.
        XmlNode snapshotNode = saveContingency(contingency, controller, logger);
        if (snapshotNode == null) return;

        pause();
        sell = fillOrder(sell, secondFillQty, controller, logger);
        pause();
        // Unlike the disconnect scenarios, nothing needs restoring on a failed fill, so it just
        // returns.
        if (sell == null) return;

        waitSeconds(waitSecondsB, controller, logger);
        // loadContingency takes only the node, not the order; the result replaces contingency, and
        // a null ends the run.
        contingency = loadContingency(snapshotNode, controller, logger);
        if (contingency == null) return;
        // Per the log, loading after the timed activation window should yield DELETED; no fill
        // counts are checked.
        if (!verifyStatus(contingency, OrderState2.DELETED, controller, logger)) return;

        succeed("passed");
    }
}
