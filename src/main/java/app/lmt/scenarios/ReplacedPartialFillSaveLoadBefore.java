/*
 * Scripts a save and load check where the load happens before the timed exit activates. It places
 * a 12-lot sell, fills 2, replaces, attaches, checks, fills 5 and checks again, then saves to an
 * XML node. It fills 2 more of the source, rebuilds the contingency for that order from the node
 * and checks again. It then waits and expects the timed exit to complete the position. Checkpoint
 * groups A, B and C feed the verifyEntryAndExit calls, and a null or false from any helper ends
 * the run before succeed.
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
 * Test J: Replaced partial filled order, attach, partial fill, save, partial fill, load before activation.
 */
public class ReplacedPartialFillSaveLoadBefore extends BracketExitScenario {

    public ReplacedPartialFillSaveLoadBefore() {
        super("LMT - J - attach to replaced partial filled order, partial fill source, save, partial fill source, load before activation");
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
        appendLog("Save");
        appendLog("Fill Order: +2");
        appendLog("Load");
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
        Side side = Side.SELL;
        int orderQty = 12;
        int firstFillQty = 2;
        int secondFillQty = 5;
        // This is the fill made between save and load, so it happens after the node was taken.
        int fillAfterSaveQty = 2;
        int entryTicks = 50;
        int replaceTicks = 55;
        int stopLossTicks = 70;
        int takeProfitTicks = 50;
        int timedExitQty = 10;
        // Despite their names, both values are wait durations: 2 seconds before saving and 7
        // seconds after loading.
        int timedDelaySecondsA = 2;
        int timedDelaySecondsB = 7;

        // Fills made before attaching are not counted, so entry filled runs 0, 5, 7 across
        // checkpoints A, B and C.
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

        // Group C passes 7 + 10 = 17 as placed plus stop, with 13 unplaced.
        int verifyUnplacedC = 13;
        int verifyPlacedC = 7;
        int verifyEntryFilledC = 7;
        int verifyExitFilledC = 0;
        int verifyExitQtyC = 10;
        int verifyStopC = 10;

        int expectedEntryFilled = 7;
        int expectedExitFilled = 7;


        // Setup stops at the first null among account, contract and snapshot; every price below
        // derives from that one snapshot.
        if (loadAccount(controller, logger) == null) return;
        Contract contract = loadContract(contractName, controller, logger);
        if (contract == null) return;
        PriceSnapshot snapshot = loadRange(side, contract, controller, logger);
        if (snapshot == null) return;

        // The sell entry is above the ask: 70.00 + 0.01 × 50 = 70.50, and 55 ticks for the replace
        // gives 70.55.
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

        // The sell stop is above the bid and the target below it: a bid of 69.99 gives 70.69 and
        // 69.49.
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

        // Checkpoint B follows a pause after the +5 fill; its combined argument is 5 + 10 = 15.
        pause();
        if (!verifyEntryAndExit(contingency, verifyExitQtyB, verifyEntryFilledB, verifyExitFilledB, verifyPlacedB + verifyStopB, verifyUnplacedB, controller, logger)) return;

        waitSeconds(timedDelaySecondsA, controller, logger);
        XmlNode snapshotNode = saveContingency(contingency, controller, logger);
        if (snapshotNode == null) return;

        // The returned order is discarded, so sell keeps the reference from the +5 fill, and that
        // reference is what the load below receives.
        if (fillOrder(sell, fillAfterSaveQty, controller, logger) == null) return;

        // Unlike the plain load, this variant also receives the source order; the rebuilt
        // contingency replaces the attached one for every later check.
        contingency = loadContingencyForOrder(snapshotNode, sell, controller, logger);
        if (contingency == null) return;
        // Checkpoint C expects the +2 fill made after saving to show as entry filled 7, with exit
        // filled still 0.
        if (!verifyEntryAndExit(contingency, verifyExitQtyC, verifyEntryFilledC, verifyExitFilledC, verifyPlacedC + verifyStopC, verifyUnplacedC, controller, logger)) return;

        // After the 7-second wait and a pause, exit filled must equal entry filled, 7, before
        // COMPLETE_FILLED is checked.
        waitSeconds(timedDelaySecondsB, controller, logger);
        pause();

        if (!verifyEntryFilled(contingency, expectedEntryFilled, controller, logger)) return;
        if (!verifyExitFilled(contingency, expectedExitFilled, controller, logger)) return;
        if (!verifyStatus(contingency, OrderState2.COMPLETE_FILLED, controller, logger)) return;

        // Reached only when every step passed.
        succeed("passed");
    }
}
