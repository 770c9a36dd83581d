/*
 * Runs a scripted test that saves a trailing-limit sell contingency for 5, fills its working order
 * completely after the save, then loads the saved XML. The loaded contingency must show nothing
 * left on entry or exit, 5 filled on the exit and the COMPLETE_FILLED state. Each helper returns
 * null or false on failure, and execute then returns without calling succeed.
 */
package app.scenarios.replace;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.TriggerOrder;
import CVS.orderentry2.AccountDescription;
import CVS.xml.XmlNode;

public class SaveFillLoadScenario extends TrailingLimit {

    public SaveFillLoadScenario() {
        super("I - save, completely fill the placed order, load");
        addStep("Create: Sell 5 @ASK + 100 ticks");
        addStep("Save");
        addStep("Fill placed: +5");
        addStep("Load");
        addStep("Verify: Exit 5 filled");
        addStep("Status: COMPLETE_FILLED");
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
        int priceOffsetTicks = 100;
        int expectedEntryQty = 5;
        int expectedExitQty = 5;
        int expectedExitFilled = 0;
        int expectedEntryFilled = 0;
        // A full fill of 5 leaves 5 - 5 = 0 on both sides, with all 5 filled on the exit.
        int finalEntryQty = 0;
        int finalExitQty = 0;
        int finalExitFilled = 5;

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

        // Sell trigger: ask + tick × offset, for example 100.00 + 0.01 × 100 = 101.00; the limit
        // comes from the snapshot's last price.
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

        if (!verifyEntryAndExitPlaced(oc, expectedEntryQty, expectedEntryFilled, expectedExitQty, expectedExitFilled, ctx, log)) {
            return;
        }

        CVSOrder entryOrder = waitForFirstOrder(oc, ctx, log);
        if (entryOrder == null) {
            return;
        }

        // The snapshot is saved while nothing is filled, so the fill that follows is absent from
        // the XML.
        XmlNode savedOc = saveContingency(oc, ctx, log);
        if (savedOc == null) {
            return;
        }

        pause();
        pause();

        // Filling with qty fills the whole order. Unlike the partial-fill scenarios, the result is
        // checked before the pauses.
        CVSOrder entryFilled = fillOrder(entryOrder, qty, ctx, log);
        if (entryFilled == null) {
            return;
        }

        pause();
        pause();

        OrderContingency loadedOc = loadContingency(savedOc, ctx, log);
        if (loadedOc == null) {
            return;
        }

        pause();

        // The quantities are checked before the state, so a mismatch in counts stops the run
        // before verifyStatus is called.
        if (!verifyEntryAndExitPlaced(loadedOc, finalEntryQty, expectedEntryFilled, finalExitQty, finalExitFilled, ctx, log)) {
            return;
        }

        if (!verifyStatus(loadedOc, OrderState2.COMPLETE_FILLED, ctx, log)) {
            return;
        }

        // Success is recorded only after both checks; the cancel afterwards runs only on this
        // path.
        succeed("passed");

        pause();
        prices.cancelAll();
        pause();
        pause();
    }
}
