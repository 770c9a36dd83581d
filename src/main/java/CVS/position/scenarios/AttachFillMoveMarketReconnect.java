/*
 * Runs the same sell limit trailing-stop scenario as the plain market-move case, but splits the
 * market movement around two disconnect and reconnect cycles. The order is placed, partly filled,
 * and given a contingency, then filled again, and the entry and exit counts are checked at each
 * stage. The market is moved 6 ticks away, the connection is dropped and restored, and it is moved
 * 6 more ticks away and 6 ticks back. After a second disconnect and reconnect the market returns
 * the last 6 ticks. The final check expects the counts from before any movement. Every helper
 * failure returns early without succeed.
 */
package CVS.position.scenarios;

import CVS.order.Side;
import CVS.contract.Contract;
import CVS.contingency.OrderContingency;
import CVS.order.algo.TrailingStopExitOrder;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;

/**
 * Scenario LMT - G: attach to partial filled order, then fill order, then move market, disconnect, reconnect.
 */
public class AttachFillMoveMarketReconnect extends TrailingStopTestBase {

    public AttachFillMoveMarketReconnect() {
        super("LMT - G - attach to partial filled order, then fill order, then move market, disconnect, reconnect");

        addStep("Order: Sell 20 @ASK + 100 ticks");
        addStep("Fill Order: +2");
        addStep("Attach: @ASK + 170 ticks");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 0 / 18 filled");
        addStep("Verify: Exit 0 / 18 filled");
        addStep("Fill Order: +3");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 3 / 18 filled");
        addStep("Verify: Exit 0 / 18 filled");
        addStep("Move market away: -6 ticks");
        addStep("Disconnect");
        addStep("Reconnect");
        addStep("Move market away: -6 ticks");
        addStep("Move market closer: +6 ticks");
        addStep("Disconnect");
        addStep("Reconnect");
        addStep("Move market closer: +6 ticks");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 3 / 18 filled");
        addStep("Verify: Exit 0 / 18 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        String contractName = "ECL1-";
        Contract main = OrderSlotRegistry.getInstance().getPrimary();
        if (main != null) {
            contractName = main.getName();
        }
        Side side = Side.SELL;
        int qty = 20;
        int firstFillQty = 2;
        int secondFillQty = 3;
        int entryK = 100;
        int stopK = 170;

        // 18 is the order's 20 minus the 2 filled before attaching. Entry fills start at 0 and
        // become 3 after the second fill, while the exit stays at 18 with nothing filled.
        int expectedOpenQty1 = 18;
        int expectedEntryFilled1 = 0;
        int expectedExitQty1 = 18;
        int expectedExitFilled1 = 0;
        int expectedOpenQty2 = 18;
        int expectedEntryFilled2 = 3;
        int expectedExitQty2 = 18;
        int expectedExitFilled2 = 0;

        if (loadAccount(controller, logger) == null) {
            return;
        }
        Contract contract = loadContract(contractName, controller, logger);
        if (contract == null) {
            return;
        }
        PricesController pc = loadPricesController(side, contract, controller, logger);
        if (pc == null) {
            return;
        }
        pc.sendPending();

        PriceSnapshot snap = pc.createSnapshot();
        if (snap == null) {
            return;
        }

        // With SELL fixed, the entry is ask + 100 ticks and the stop is bid + 170 ticks. For
        // example, with ask 50.00, bid 49.99 and tick 0.01, these give 51.00 and 51.69.
        double entryPrice;
        if (side == Side.BUY) {
            entryPrice = snap.getDisplayBid() - (contract.getTickSize() * entryK);
        } else {
            entryPrice = snap.getDisplayAsk() + (contract.getTickSize() * entryK);
        }
        CVSOrder order = placeOrder(side, qty, contract, entryPrice, controller, logger);
        if (order == null) {
            return;
        }
        CVSOrder filled = fillOrder(order, firstFillQty, controller, logger);
        if (filled == null) {
            return;
        }

        double stopPrice;
        if (side == Side.BUY) {
            stopPrice = snap.getDisplayAsk() - (contract.getTickSize() * stopK);
        } else {
            stopPrice = snap.getDisplayBid() + (contract.getTickSize() * stopK);
        }
        // The descriptor takes the snapshot's last price together with the stop price, and is
        // attached to the partly filled order.
        TrailingStopExitOrder stop = createStandardDescriptor(filled, stopPrice, snap.getLast());
        if (stop == null) {
            return;
        }
        OrderContingency contingency = attachContingency(stop, filled, controller, logger);
        if (contingency == null) {
            return;
        }

        if (!verifyEntryAndExitPlaced(contingency, expectedOpenQty1, expectedEntryFilled1,
            expectedExitQty1, expectedExitFilled1, controller, logger)) {
            return;
        }

        if (fillOrder(filled, secondFillQty, controller, logger) == null) {
            return;
        }
        // Unlike the sibling scenarios, no pause comes between the second fill and this check.
        if (!verifyEntryAndExitPlaced(contingency, expectedOpenQty2, expectedEntryFilled2,
            expectedExitQty2, expectedExitFilled2, controller, logger)) {
            return;
        }

        logger.log("Market: mkt = " + pc.createSnapshot().getLast() + " start moving:");
        logger.indentIn();
        // Three steps of -2 ticks move the market 6 ticks away before the first disconnect.
        for (int i = 0; i < 3; i++) {
            pc.adjustPrices(-2);
            pause();
            pause();
            logger.log("Market moved away 2 ticks. mkt = " + pc.createSnapshot().getLast() + ". Order replaced - following the market.");
        }
        pause();
        // The indent is closed before disconnecting, so the connection messages are logged at the
        // outer level and each movement block is bracketed by its own indentIn and indentOut.
        logger.indentOut();

        // disconnect and reconnect return false on failure, which ends the scenario. A pause
        // separates them and follows the reconnect before prices move again.
        if (!disconnect(controller, logger)) {
            return;
        }
        pause();
        if (!reconnect(controller, logger)) {
            return;
        }
        pause();

        logger.indentIn();
        pause();
        // After the first reconnect the market goes 6 more ticks away, 12 in total, then 6 back,
        // so it sits 6 ticks from the start when the second disconnect happens.
        for (int i = 0; i < 3; i++) {
            pc.adjustPrices(-2);
            pause();
            pause();
            logger.log("Market moved away 2 ticks. mkt = " + pc.createSnapshot().getLast() + ". Order replaced - following the market.");
        }
        for (int i = 0; i < 3; i++) {
            pc.adjustPrices(2);
            pause();
            pause();
            logger.log("Market moved closer 2 ticks. mkt = " + pc.createSnapshot().getLast() + ". Order is waiting.");
        }
        pause();
        logger.indentOut();

        if (!disconnect(controller, logger)) {
            return;
        }
        pause();
        if (!reconnect(controller, logger)) {
            return;
        }
        pause();

        logger.indentIn();
        // These three +2 steps return the market to its starting price, so the final check runs at
        // the original level.
        for (int i = 0; i < 3; i++) {
            pc.adjustPrices(2);
            pause();
            pause();
            logger.log("Market moved closer 2 ticks. mkt = " + pc.createSnapshot().getLast() + ". Order is waiting.");
        }
        logger.indentOut();
        logger.log("Market: mkt = " + pc.createSnapshot().getLast() + " stop moving.");

        pause();
        // The same expected counts as after the second fill: two reconnects and a net-zero market
        // path must leave entry 3 of 18 and exit 0 of 18.
        if (!verifyEntryAndExitPlaced(contingency, expectedOpenQty2, expectedEntryFilled2,
            expectedExitQty2, expectedExitFilled2, controller, logger)) {
            return;
        }

        succeed("passed");

        pause();
        pc.cancelAll();
        pause();
        pause();
    }
}
