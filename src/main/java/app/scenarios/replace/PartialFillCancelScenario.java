/*
 * Runs a scripted test that places a trailing-limit sell contingency for 5, moves the simulated
 * market 4 ticks down, partially fills the working order with 2, then moves 4 more ticks down and
 * checks that the quantities still hold. Expected counts are checked three times. Before the fill
 * it expects 5 entry and 5 exit with nothing filled. After the fill it expects 3 remaining entry,
 * 3 exit and 2 exit filled, and the same again after the second move. Each step's helper returns
 * null or false on failure, and execute then returns without calling succeed.
 */
package app.scenarios.replace;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.TriggerOrder;
import CVS.orderentry2.AccountDescription;

public class PartialFillCancelScenario extends TrailingLimit {

    public PartialFillCancelScenario() {
        super("F - move market, create partial fill, then move market to trigger cxlr");
        addStep("Create: Sell 5 @ASK + 100 ticks");
        addStep("Move market away: -4 ticks");
        addStep("Partial fill: +2");
        addStep("Verify: Sell 3");
        addStep("Verify: Exit 2 filled");
        addStep("Move market away: -4 ticks");
        addStep("Verify: Sell 3");
        addStep("Verify: Exit 2 filled");
    }

    @Override
    protected void execute(ContingencyController ctx, TestLogger log) {
        String contractName = "ECL1-";
        Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        if (primary != null) {
            contractName = primary.getName();
        }

        Side side = Side.SELL;
        int qty = 5;
        // Filling 2 of 5 leaves 5 - 2 = 3 on the entry and exit sides with 2 filled on the exit,
        // which is where the remaining values come from.
        int fillQty = 2;
        int priceOffsetTicks = 100;
        int expectedEntryQty = 5;
        int expectedEntryFilled = 0;
        int expectedExitQty = 5;
        int expectedExitFilled = 0;
        int remainingEntryQty = 3;
        int remainingExitQty = 3;
        int remainingExitFilled = 2;

        AccountDescription account = loadAccount(ctx, log);
        if (account == null) {
            return;
        }

        Contract contract = loadContract(contractName, ctx, log);
        if (contract == null) {
            return;
        }

        PricesController prices = loadPricesController(side, contract, ctx, log);
        if (prices == null) {
            return;
        }

        prices.sendPending();

        PriceSnapshot ctxSnapshot = prices.createSnapshot();
        if (ctxSnapshot == null) {
            return;
        }

        // Sell side: an ask of 100.00 plus 0.01 × 100 ticks gives a trigger of 101.00; the limit
        // is taken from the last price.
        double triggerPrice;
        if (side == Side.BUY) {
            triggerPrice = ctxSnapshot.getDisplayBid() - contract.getTickSize() * priceOffsetTicks;
        } else {
            triggerPrice = ctxSnapshot.getDisplayAsk() + contract.getTickSize() * priceOffsetTicks;
        }
        double limitPrice = ctxSnapshot.getLast();

        TriggerOrder trailingLimit = createTrailingLimit(account, side, qty, contract, triggerPrice, limitPrice);
        if (trailingLimit == null) {
            return;
        }

        OrderContingency oc = createContingency(account, trailingLimit, ctx, log);
        if (oc == null) {
            return;
        }

        pause();

        int midTicks = -2;

        log.log("Market: mkt = " + prices.createSnapshot().getLast() + " start moving:");
        log.indentIn();

        // Two moves of -2 ticks each put the market 4 ticks below where it started.
        for (int i = 0; i < 2; i++) {
            prices.adjustPrices(midTicks);
            pause();
            pause();
            log.log("Market moved away 2 ticks. mkt = " + prices.createSnapshot().getLast() + ". Order replaced - following the market.");
        }

        log.indentOut();
        log.log("Market: mkt = " + prices.createSnapshot().getLast() + " stop moving.");

        pause();
        pause();

        if (!verifyEntryAndExitPlaced(oc, expectedEntryQty, expectedEntryFilled, expectedExitQty, expectedExitFilled, ctx, log)) {
            return;
        }

        // The first order is looked up only after the first verification, so the fill is applied
        // to the order working after the moves.
        CVSOrder entryOrder = waitForFirstOrder(oc, ctx, log);
        if (entryOrder == null) {
            return;
        }

        // The fill result is checked only after the two pauses, so the wait happens even when the
        // fill returned null.
        CVSOrder entryFired = fillOrder(entryOrder, fillQty, ctx, log);

        pause();
        pause();

        if (entryFired == null) {
            return;
        }

        // The order is looked up again after the fill, but only its presence is checked; the
        // quantities are read from the contingency.
        CVSOrder exitOrder = waitForFirstOrder(oc, ctx, log);
        if (exitOrder == null) {
            return;
        }

        // The entry filled count is passed as 0 directly; the 2 filled units are expected on the
        // exit side.
        if (!verifyEntryAndExitPlaced(oc, remainingEntryQty, 0, remainingExitQty, remainingExitFilled, ctx, log)) {
            return;
        }

        log.log("Market: mkt = " + prices.createSnapshot().getLast() + " start moving:");
        log.indentIn();

        // A second 4-tick move down, after the fill, must leave the remaining and filled counts
        // unchanged.
        for (int i = 0; i < 2; i++) {
            prices.adjustPrices(midTicks);
            pause();
            pause();
            log.log("Market moved away 2 ticks. mkt = " + prices.createSnapshot().getLast() + ". Order replaced - following the market.");
        }

        log.indentOut();
        log.log("Market: mkt = " + prices.createSnapshot().getLast() + " stop moving.");

        pause();
        pause();

        if (!verifyEntryAndExitPlaced(oc, remainingEntryQty, 0, remainingExitQty, remainingExitFilled, ctx, log)) {
            return;
        }

        succeed("passed");

        pause();
        prices.cancelAll();
        pause();
        pause();
    }
}
