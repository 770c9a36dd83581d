/*
 * Runs a scripted test that saves a trailing-limit sell contingency for 5, then changes its
 * working order after the save and finally loads the saved XML. The change replaces the order with
 * quantity 7 and fills 1. The loaded contingency is expected to show the post-save state, 6 on
 * entry and exit with 1 exit filled, so the check covers how loading reconciles a snapshot with
 * later order changes. Any helper that returns null or false ends execute without calling succeed.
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

public class ReplacePartialFillScenario extends TrailingLimit {

    public ReplacePartialFillScenario() {
        super("K - save, replace placed order with qty, partial fill replaced, load");
        addStep("Create: Sell 5 @ASK + 100 ticks");
        addStep("Save");
        addStep("Replace:  Sell 5 @ASK + 100");
        addStep("   with:  Sell 7 @ASK + 100");
        addStep("Partial fill: +1");
        addStep("Load");
        addStep("Verify: Sell 6");
        addStep("Verify: Entry 0 / 7 filled");
        addStep("Verify: Exit 1 / 7 filled");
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
        // Replacing 5 with 7 and filling 1 gives 7 - 1 = 6, the post-change entry and exit
        // quantities, with 1 filled on the exit.
        int replaceQty = 7;
        int fillQty = 1;
        int priceOffsetTicks = 100;
        int expectedEntryQty = 5;
        int expectedExitQty = 5;
        int expectedEntryFilled = 0;
        int expectedExitFilled = 0;
        int postEntryQty = 6;
        int postExitQty = 6;
        int postExitFilled = 1;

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

        double triggerPrice;
        // Sell side: trigger = ask + tick × 100, for example 100.00 + 0.01 × 100 = 101.00; the
        // limit is the last price.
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

        if (!verifyEntryAndExitPlaced(oc, expectedEntryQty, expectedEntryFilled, expectedExitQty, expectedExitFilled, ctx, log)) {
            return;
        }

        CVSOrder entryOrder = waitForFirstOrder(oc, ctx, log);
        if (entryOrder == null) {
            return;
        }

        // The save happens before the replace and the fill, so the XML holds only the original
        // quantity of 5.
        XmlNode savedOc = saveContingency(oc, ctx, log);
        if (savedOc == null) {
            return;
        }

        pause();
        pause();

        CVSOrder entryReplaced = replaceOrderQty(entryOrder, replaceQty, ctx, log);
        if (entryReplaced == null) {
            return;
        }

        pause();
        pause();

        // The fill goes to the order returned by the replace, not the original entryOrder. Its
        // result is checked only after the pauses.
        CVSOrder entryFilled = fillOrder(entryReplaced, fillQty, ctx, log);

        pause();
        pause();

        if (entryFilled == null) {
            return;
        }

        OrderContingency loadedOc = loadContingency(savedOc, ctx, log);
        if (loadedOc == null) {
            return;
        }

        pause();

        // Entry filled is expected to stay 0, reusing expectedEntryFilled, while the single filled
        // unit shows on the exit.
        if (!verifyEntryAndExitPlaced(loadedOc, postEntryQty, expectedEntryFilled, postExitQty, postExitFilled, ctx, log)) {
            return;
        }

        succeed("passed");

        pause();
        prices.cancelAll();
        pause();
        pause();
    }
}
