/*
 * Runs a scripted test that places a trailing-limit sell contingency for 5, moves the market 4
 * ticks down and partially fills the working order with 2. It then moves another 4 ticks down,
 * saves the contingency to XML, loads it back and moves 4 more ticks down. The original
 * contingency is verified before and after the fill. The loaded one is verified right after
 * loading and again after the last move, each time expecting 3 remaining entry, 3 exit and 2 exit
 * filled. Any helper that returns null or false ends execute without calling succeed, and orders
 * are cancelled only after success.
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
import CVS.xml.XmlNode;

public class PartialFillSaveLoadScenario extends TrailingLimit {

    public PartialFillSaveLoadScenario() {
        super("G - move market, create partial fill, then move market to trigger cxlr, save, load, move market");
        addStep("Create: Sell 5 @ASK + 100 ticks");
        addStep("Move market away: -4 ticks");
        addStep("Partial fill: +2");
        addStep("Verify: Sell 3");
        addStep("Verify: Exit 2 filled");
        addStep("Move market away: -4 ticks");
        addStep("Save");
        addStep("Load");
        addStep("Verify: Sell 3");
        addStep("Verify: Exit 2 filled");
        addStep("Move market away: -4 ticks");
        addStep("Verify: Sell 3");
        addStep("Verify: Exit 2 filled");
    }

    @Override
    protected void execute(ContingencyController ctx, TestLogger log) {
        // The primary contract's name overrides the fixed default when the registry has one.
        String contractName = "ECL1-";
        Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        if (primary != null) {
            contractName = primary.getName();
        }

        Side side = Side.SELL;
        int qty = 5;
        // 5 ordered minus 2 filled gives the remaining quantity of 3 and the exit filled count of
        // 2.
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

        // For the sell side the trigger is ask + tick × offset, for example 100.00 + 0.01 × 100 =
        // 101.00; the limit is the last price.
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

        CVSOrder entryOrder = waitForFirstOrder(oc, ctx, log);
        if (entryOrder == null) {
            return;
        }

        // The fill's result is tested only after both pauses, so those waits happen even when the
        // fill fails.
        CVSOrder entryFired = fillOrder(entryOrder, fillQty, ctx, log);

        pause();
        pause();

        if (entryFired == null) {
            return;
        }

        CVSOrder exitOrder = waitForFirstOrder(oc, ctx, log);
        if (exitOrder == null) {
            return;
        }

        // After the fill, entry filled is expected to stay 0 while the exit side carries the 2
        // filled units.
        if (!verifyEntryAndExitPlaced(oc, remainingEntryQty, 0, remainingExitQty, remainingExitFilled, ctx, log)) {
            return;
        }

        log.log("Market: mkt = " + prices.createSnapshot().getLast() + " start moving:");
        log.indentIn();

        // This loop logs nothing per move. A single line after it reports the market once both -2
        // tick moves are done.
        for (int i = 0; i < 2; i++) {
            prices.adjustPrices(midTicks);
            pause();
            pause();
        }

        log.log("Market moved away 2 ticks. mkt = " + prices.createSnapshot().getLast() + ". Order replaced - following the market.");
        log.indentOut();

        log.log("Market: mkt = " + prices.createSnapshot().getLast() + " stop moving.");

        pause();
        pause();

        // The save comes after the second move, so the XML snapshot is taken from a contingency
        // that already holds the partial fill.
        XmlNode savedOc = saveContingency(oc, ctx, log);
        if (savedOc == null) {
            return;
        }

        pause();
        pause();

        // From here on only the loaded contingency is checked; the original oc is no longer used.
        OrderContingency loadedOc = loadContingency(savedOc, ctx, log);
        if (loadedOc == null) {
            return;
        }

        pause();

        if (!verifyEntryAndExitPlaced(loadedOc, remainingEntryQty, 0, remainingExitQty, remainingExitFilled, ctx, log)) {
            return;
        }

        log.log("Market: mkt = " + prices.createSnapshot().getLast() + " start moving:");
        log.indentIn();

        // A third 4-tick move down checks that the loaded contingency keeps the same counts while
        // the market moves.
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

        if (!verifyEntryAndExitPlaced(loadedOc, remainingEntryQty, 0, remainingExitQty, remainingExitFilled, ctx, log)) {
            return;
        }

        succeed("passed");

        pause();
        prices.cancelAll();
        pause();
        pause();
    }
}
