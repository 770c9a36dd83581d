/*
 * Runs a scripted test that creates a trailing-limit sell contingency for 5, saves it to XML,
 * replaces the working order's quantity with 3, then loads the saved XML. The loaded contingency
 * must report 3 on entry and exit with nothing filled, so the check covers a quantity change made
 * after the snapshot was taken. Each helper returns null or false on failure, and execute then
 * stops without calling succeed.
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

public class ReplaceQuantityScenario extends TrailingLimit {

    public ReplaceQuantityScenario() {
        super("J - save, replace placed order with qty, load");
        addStep("Create: Sell 5 @ASK + 100 ticks");
        addStep("Save");
        addStep("Replace:  Sell 5 @ASK + 100");
        addStep("   with:  Sell 3 @ASK + 100");
        addStep("Load");
        addStep("Verify: Sell 3");
        addStep("Verify: Entry 0 / 3 filled");
        addStep("Verify: Exit 0 / 3 filled");
    }

    @Override
    protected void execute(ContingencyController ctx, TestLogger log) {
        // The fixed name applies only when the registry returns no primary contract.
        String contractName = "ECL1-";
        Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        if (primary != null) {
            contractName = primary.getName();
        }

        Side side = Side.SELL;
        int qty = 5;
        int replaceQty = 3;
        int priceOffsetTicks = 100;
        int expectedEntryQty = 5;
        int expectedExitQty = 5;
        int expectedEntryFilled = 0;
        int expectedExitFilled = 0;
        int postLoadEntryQty = 3;
        int postLoadExitQty = 3;
        int postLoadExitFilled = 0;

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

        // Sell trigger: ask + tick size × offset, for example 100.00 + 0.01 × 100 = 101.00; the
        // limit comes from the last price.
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

        // This check runs before saving, so the saved XML comes from a contingency already showing
        // 5 entry and 5 exit.
        if (!verifyEntryAndExitPlaced(oc, expectedEntryQty, expectedEntryFilled, expectedExitQty, expectedExitFilled, ctx, log)) {
            return;
        }

        // Fetched before the save, so the replace below targets the order that was working at save
        // time.
        CVSOrder entryOrder = waitForFirstOrder(oc, ctx, log);
        if (entryOrder == null) {
            return;
        }

        XmlNode savedOc = saveContingency(oc, ctx, log);
        if (savedOc == null) {
            return;
        }

        pause();
        pause();

        // The replace comes after the save, so to pass, the loaded contingency must pick up the
        // new quantity of 3 from the working order rather than the 5 in the XML.
        CVSOrder entryReplaced = replaceOrderQty(entryOrder, replaceQty, ctx, log);
        if (entryReplaced == null) {
            return;
        }

        pause();
        pause();

        OrderContingency loadedOc = loadContingency(savedOc, ctx, log);
        if (loadedOc == null) {
            return;
        }

        pause();

        // Entry filled is passed as a literal 0, the same value expectedEntryFilled holds.
        if (!verifyEntryAndExitPlaced(loadedOc, postLoadEntryQty, 0, postLoadExitQty, postLoadExitFilled, ctx, log)) {
            return;
        }

        succeed("passed");

        pause();
        prices.cancelAll();
        pause();
        pause();
    }
}
