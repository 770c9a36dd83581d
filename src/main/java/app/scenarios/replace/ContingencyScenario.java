/*
 * Runs a scripted test that places a trailing-limit sell contingency 100 ticks above the ask,
 * walks the simulated market down and back up, saves the contingency to XML and loads it, then
 * checks the loaded copy's entry and exit quantities. The constructor registers the title and step
 * descriptions with the TrailingLimit base, and execute performs the steps in order. Each helper
 * inherited from that base returns null or false when its step fails, and execute then returns at
 * once without calling succeed. Prices are driven through one PricesController, which is also the
 * object that calls cancelAll at the end.
 */
package app.scenarios.replace;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.order.algo.TriggerOrder;
import CVS.orderentry2.AccountDescription;
import CVS.xml.XmlNode;

public class ContingencyScenario extends TrailingLimit {

    public ContingencyScenario() {
        super("E - create the contingency, then move market, save, load");
        addStep("Create: Sell 5 @ASK + 100 ticks");
        addStep("Move market away: -10 ticks");
        addStep("Move market closer: +10 ticks");
        addStep("Save");
        addStep("Load");
        addStep("Verify: Buy 5");
        addStep("Verify: Entry 0 / 5 filled");
        addStep("Verify: Exit 0 / 5 filled");
    }

    @Override
    protected void execute(ContingencyController ctx, TestLogger log) {
        // The fixed name is used only when the registry has no primary contract; otherwise the
        // primary contract's name wins.
        String contractName = "ECL1-";
        Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        if (primary != null) {
            contractName = primary.getName();
        }

        Side side = Side.SELL;
        int qty = 5;
        int priceOffsetTicks = 100;
        int expectedEntryQty = 5;
        int expectedEntryFilled = 0;
        int expectedExitQty = 5;
        int expectedExitFilled = 0;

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

        // Pending prices are sent before the snapshot is taken, so the snapshot reads the prices
        // the controller has just published.
        prices.sendPending();

        PriceSnapshot ctxSnapshot = prices.createSnapshot();
        if (ctxSnapshot == null) {
            return;
        }

        // The trigger sits priceOffsetTicks away from the touch on the far side. For a sell with
        // ask 100.00 and tick size 0.01 this is 100.00 + 0.01 × 100 = 101.00. The limit is the
        // last traded price from the same snapshot.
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

        // Five moves of -2 ticks take the market 10 ticks down. Five moves of +2 ticks then bring
        // it back to where it started, matching the step list.
        int midTicks = -2;
        int reverseTicks = 2;

        log.log("Market: mkt = " + prices.createSnapshot().getLast() + " start moving:");
        log.indentIn();

        for (int i = 0; i < 5; i++) {
            prices.adjustPrices(midTicks);
            pause();
            pause();
            log.log("Market moved away 2 ticks. mkt = " + prices.createSnapshot().getLast() + ". Order replaced - following the market.");
        }

        for (int i = 0; i < 5; i++) {
            prices.adjustPrices(reverseTicks);
            pause();
            pause();
            log.log("Market moved closer 2 ticks. mkt = " + prices.createSnapshot().getLast() + ". Order is waiting.");
        }

        log.indentOut();
        log.log("Market: mkt = " + prices.createSnapshot().getLast() + " stop moving.");

        pause();
        pause();

        // The loaded contingency, not the original, is the one verified, so the expected counts
        // check what survived the XML round trip.
        XmlNode savedOc = saveContingency(oc, ctx, log);
        if (savedOc == null) {
            return;
        }

        pause();

        OrderContingency loadedOc = loadContingency(savedOc, ctx, log);
        if (loadedOc == null) {
            return;
        }

        pause();

        if (!verifyEntryAndExitPlaced(loadedOc, expectedEntryQty, expectedEntryFilled, expectedExitQty, expectedExitFilled, ctx, log)) {
            return;
        }

        // Reached only when every check passed; the cancel after it clears the orders the run
        // placed.
        succeed("passed");

        pause();
        prices.cancelAll();
        pause();
        pause();
    }
}
