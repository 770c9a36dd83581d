/*
 * Runs a scripted test that places a trailing-limit sell contingency 100 ticks above the ask and
 * checks how the orders it fires are flagged as the market moves. The first fired order must pass
 * verifyManual. Then, for each of five 2-tick moves down, the current first order is fetched again
 * and checked with verifyManual or verifyAutomated, depending on whether the ContingencyManager
 * singleton reports itself enabled. After five 2-tick moves back up, the entry and exit quantities
 * are verified. Any helper that returns null or false ends execute without calling succeed.
 */
package app.scenarios.replace;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency2.ContingencyManager;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.TriggerOrder;
import CVS.orderentry2.AccountDescription;

public class ManualOrderScenario extends TrailingLimit {

    public ManualOrderScenario() {
        super("H - Manual/Automatic orders verification");
        addStep("Create: Sell 5 @ASK + 100 ticks");
        addStep("Verify if the order is manual: isManual = true");
        addStep("Move market away: -10 ticks");
        addStep("Verify if the 5 orders are manual, if Allow Interaction is ON: isManual = true");
        addStep("Verify if the 5 orders are automated, if Allow Interaction is OFF: isAutomated = true");
        addStep("Move market closer: +10 ticks");
        addStep("Verify: Buy 5");
        addStep("Verify: Entry 0 / 5 filled");
        addStep("Verify: Exit 0 / 5 filled");
    }

    @Override
    protected void execute(ContingencyController ctx, TestLogger log) {
        // Falls back to the fixed name only when the registry has no primary contract.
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

        prices.sendPending();

        PriceSnapshot ctxSnapshot = prices.createSnapshot();
        if (ctxSnapshot == null) {
            return;
        }

        // Worked example for the sell side: ask 100.00, tick size 0.01 and an offset of 100 give a
        // trigger of 101.00. The limit price is the last traded price from the same snapshot.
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
        pause();

        // This check runs before any market move, so the manual flag is tested on the first order
        // the contingency reports after creation.
        CVSOrder firstOrder = waitForFirstOrder(oc, ctx, log);
        if (firstOrder == null) {
            return;
        }

        if (!verifyManual(firstOrder, log)) {
            return;
        }

        pause();

        int midTicks = -2;
        int reverseTicks = 2;

        log.log("Market: mkt = " + prices.createSnapshot().getLast() + " start moving:");
        log.indentIn();

        for (int i = 0; i < 5; i++) {
            prices.adjustPrices(midTicks);
            pause();
            pause();
            log.log("Market moved away 2 ticks. mkt = " + prices.createSnapshot().getLast() + ". Order replaced - following the market.");
            pause();

            // The order is fetched again after each move, because each move is expected to replace
            // the working order. The check applies to whichever order is first at that moment.
            CVSOrder firedOrder = waitForFirstOrder(oc, ctx, log);
            if (firedOrder == null) {
                return;
            }

            boolean orderOk;
            // The manager's enabled state is read on every iteration, so the expected flag follows
            // that state at the time of each check rather than at the start of the run.
            if (ContingencyManager.getInstance().isEnabled()) {
                orderOk = verifyManual(firedOrder, log);
            } else {
                orderOk = verifyAutomated(firedOrder, log);
            }

            if (!orderOk) {
                return;
            }
        }

        // Five +2 tick moves undo the earlier -10 ticks; no per-order check runs on the way back.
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

        if (!verifyEntryAndExitPlaced(oc, expectedEntryQty, expectedEntryFilled, expectedExitQty, expectedExitFilled, ctx, log)) {
            return;
        }

        // Reached only after all checks passed; cleanup then cancels the run's orders.
        succeed("passed");

        pause();
        prices.cancelAll();
        pause();
        pause();
    }
}
