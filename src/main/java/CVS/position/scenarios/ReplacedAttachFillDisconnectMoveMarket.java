/*
 * Runs a sell limit trailing-stop scenario where the entry order is re-priced after its first
 * partial fill and the stop is attached to the re-priced order. After a second fill is checked,
 * the connection is dropped and a third fill is applied while disconnected. The connection is then
 * restored, and the market moves 5 ticks away and back. The final check expects the fill made
 * during the disconnect to appear in the entry count. Each helper's null or false result ends the
 * scenario early, with one extra reconnect when the disconnected fill fails.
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
 * Scenario LMT - I: attach to replaced partial filled order, then fill order, disconnect, fill order, reconnect, then move market.
 */
public class ReplacedAttachFillDisconnectMoveMarket extends TrailingStopTestBase {

    public ReplacedAttachFillDisconnectMoveMarket() {
        super("LMT - I - attach to replaced partial filled order, then fill order, disconnect, fill order, reconnect, then move market");
        addStep("Order: Sell 20 @ASK + 100 ticks");
        addStep("Fill: +2");
        addStep("Replace: @ASK + 105 ticks");
        addStep("Attach: @ASK + 170 ticks");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 0 / 18 filled");
        addStep("Verify: Exit 0 / 18 filled");
        addStep("Fill Order: +3");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 3 / 18 filled");
        addStep("Verify: Exit 0 / 18 filled");
        addStep("Disconnect");
        addStep("Fill Order: +1");
        addStep("Reconnect");
        addStep("Move market away: -5 ticks");
        addStep("Move market closer: +5 ticks");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 4 / 18 filled");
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
        int thirdFillQty = 1;
        int entryK = 100;
        int replaceK = 105;
        int stopK = 170;

        // Exit quantity stays 18, which is 20 minus the 2 filled before attaching. Entry fills go
        // 0, then 3 after the second fill, then 4 after the third fill of 1.
        int expectedOpenQty1 = 18;
        int expectedEntryFilled1 = 0;
        int expectedExitQty1 = 18;
        int expectedExitFilled1 = 0;
        int expectedOpenQty2 = 18;
        int expectedEntryFilled2 = 3;
        int expectedExitQty2 = 18;
        int expectedExitFilled2 = 0;
        int expectedOpenQty3 = 18;
        int expectedEntryFilled3 = 4;
        int expectedExitQty3 = 18;
        int expectedExitFilled3 = 0;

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

        // With SELL fixed, the entry is ask + 100 ticks and the replacement price is ask + 105
        // ticks. With ask 50.00 and tick 0.01, these are 51.00 and 51.05.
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

        double displayPrice;
        if (side == Side.BUY) {
            displayPrice = snap.getDisplayBid() - (contract.getTickSize() * replaceK);
        } else {
            displayPrice = snap.getDisplayAsk() + (contract.getTickSize() * replaceK);
        }
        // The replaced order returned here is the one the contingency is attached to and the one
        // that receives the second fill.
        CVSOrder replaced = replaceOrderPrice(filled, displayPrice, controller, logger);
        if (replaced == null) {
            return;
        }

        // With bid 49.99 and tick 0.01, the stop is 49.99 + 1.70 = 51.69. It still comes from the
        // snapshot taken before the order was placed, not from the replacement price.
        double stopPrice;
        if (side == Side.BUY) {
            stopPrice = snap.getDisplayAsk() - (contract.getTickSize() * stopK);
        } else {
            stopPrice = snap.getDisplayBid() + (contract.getTickSize() * stopK);
        }
        TrailingStopExitOrder stop = createStandardDescriptor(filled, stopPrice, snap.getLast());
        if (stop == null) {
            return;
        }
        OrderContingency contingency = attachContingency(stop, replaced, controller, logger);
        if (contingency == null) {
            return;
        }

        if (!verifyEntryAndExitPlaced(contingency, expectedOpenQty1, expectedEntryFilled1,
            expectedExitQty1, expectedExitFilled1, controller, logger)) {
            return;
        }

        // refreshed is reused for the third fill, so each fill is applied to the order returned by
        // the previous step.
        CVSOrder refreshed = fillOrder(replaced, secondFillQty, controller, logger);
        if (refreshed == null) {
            return;
        }

        pause();
        if (!verifyEntryAndExitPlaced(contingency, expectedOpenQty2, expectedEntryFilled2,
            expectedExitQty2, expectedExitFilled2, controller, logger)) {
            return;
        }

        // From here until reconnect succeeds, the scenario runs with the connection down.
        if (!disconnect(controller, logger)) {
            return;
        }
        pause();

        // If the fill fails while disconnected, reconnect is called before returning, so the
        // scenario does not end with the connection down. Its result is ignored because the
        // scenario is ending anyway.
        refreshed = fillOrder(refreshed, thirdFillQty, controller, logger);
        if (refreshed == null) {
            reconnect(controller, logger);
            return;
        }
        pause();

        // The pause after reconnect comes before the market starts moving.
        if (!reconnect(controller, logger)) {
            return;
        }
        pause();

        logger.log("Market: mkt = " + pc.createSnapshot().getLast() + " start moving:");
        logger.indentIn();
        // Moves are 1 tick per step here: five down and five up give a 5-tick round trip that ends
        // at the starting price.
        for (int i = 0; i < 5; i++) {
            pc.adjustPrices(-1);
            pause();
            pause();
            logger.log("Market moved away 1 tick. mkt = " + pc.createSnapshot().getLast() + ". Order replaced - following the market.");
        }
        for (int i = 0; i < 5; i++) {
            pc.adjustPrices(1);
            pause();
            pause();
            logger.log("Market moved closer 1 tick. mkt = " + pc.createSnapshot().getLast() + ". Order is waiting.");
        }
        logger.indentOut();
        logger.log("Market: mkt = " + pc.createSnapshot().getLast() + " stop moving.");

        pause();
        // The third set of expectations requires the fill made while disconnected to be counted:
        // entry 4 of 18, exit still 0 of 18.
        if (!verifyEntryAndExitPlaced(contingency, expectedOpenQty3, expectedEntryFilled3,
            expectedExitQty3, expectedExitFilled3, controller, logger)) {
            return;
        }

        succeed("passed");

        pause();
        pc.cancelAll();
        pause();
        pause();
    }
}
