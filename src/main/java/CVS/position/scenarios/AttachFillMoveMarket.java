/*
 * Runs a trailing-stop exit scenario on a sell limit entry order. The order is placed far from the
 * market and partly filled, a trailing stop contingency is attached, and the entry and exit counts
 * are checked after each event. The constructor lists the readable steps, and execute performs
 * them in the same order with helpers inherited from TrailingStopTestBase. Execution stops at the
 * first helper that returns null or false, so succeed is reached only when every step passes. One
 * price snapshot sets both the entry and stop prices, and the market is then moved ten ticks away
 * and back.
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
 * Scenario LMT - F: attach to partial filled order, then fill order, then move market.
 */
public class AttachFillMoveMarket extends TrailingStopTestBase {

    public AttachFillMoveMarket() {
        super("LMT - F - attach to partial filled order, then fill order, then move market");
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
        addStep("Move market away: -10 ticks");
        addStep("Move market closer: +10 ticks");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 3 / 18 filled");
        addStep("Verify: Exit 0 / 18 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // Used only when the registry has no primary contract; otherwise the primary contract's
        // name replaces it.
        String contractName = "ECL1-";
        Contract main = OrderSlotRegistry.getInstance().getPrimary();
        if (main != null) {
            contractName = main.getName();
        }
        Side side = Side.SELL;
        int qty = 20;
        int firstFillQty = 2;
        int secondFillQty = 3;
        // Offsets are counted in ticks and become prices when multiplied by the contract's tick
        // size.
        int entryK = 100;
        int stopK = 170;
        // Each expected value comes from the quantities above: 20 ordered minus the 2 filled
        // before attaching leaves 18 open and 18 on the exit. Entry fills count only from the
        // attach, so 0 at first and 3 after the second fill.
        int expectedOpenQty1 = 18;
        int expectedEntryFilled1 = 0;
        int expectedExitQty1 = 18;
        int expectedExitFilled1 = 0;
        int expectedOpenQty2 = 18;
        int expectedEntryFilled2 = 3;
        int expectedExitQty2 = 18;
        int expectedExitFilled2 = 0;

        // Each load helper signals failure with null, and the scenario then returns without
        // calling succeed.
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

        // Side is fixed to SELL, so only the else branch runs: with ask 50.00 and tick 0.01, entry
        // is 50.00 + 0.01 × 100 = 51.00.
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
        // The partly filled order returned here, not the original, is the one the stop is built
        // from and attached to.
        CVSOrder filled = fillOrder(order, firstFillQty, controller, logger);
        if (filled == null) {
            return;
        }

        // With bid 49.99 and tick 0.01 the stop is 49.99 + 1.70 = 51.69, above the 51.00 entry.
        // Both prices use the snapshot taken before the order was placed.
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
        OrderContingency contingency = attachContingency(stop, filled, controller, logger);
        if (contingency == null) {
            return;
        }

        if (!verifyEntryAndExitPlaced(contingency, expectedOpenQty1, expectedEntryFilled1,
            expectedExitQty1, expectedExitFilled1, controller, logger)) {
            return;
        }

        // The second fill of 3 goes to the same partly filled order. The next check expects the
        // exit quantity to stay 18 while entry fills rise to 3.
        if (fillOrder(filled, secondFillQty, controller, logger) == null) {
            return;
        }

        pause();
        if (!verifyEntryAndExitPlaced(contingency, expectedOpenQty2, expectedEntryFilled2,
            expectedExitQty2, expectedExitFilled2, controller, logger)) {
            return;
        }
        pause();

        // Five steps of -2 ticks take the market 10 ticks away, then five steps of +2 bring it
        // back to the start. Each step gets two pauses before the last price is logged.
        logger.log("Market: mkt = " + pc.createSnapshot().getLast() + " start moving:");
        logger.indentIn();
        for (int i = 0; i < 5; i++) {
            pc.adjustPrices(-2);
            pause();
            pause();
            logger.log("Market moved away 2 ticks. mkt = " + pc.createSnapshot().getLast() + ". Order replaced - following the market.");
        }
        for (int i = 0; i < 5; i++) {
            pc.adjustPrices(2);
            pause();
            pause();
            logger.log("Market moved closer 2 ticks. mkt = " + pc.createSnapshot().getLast() + ". Order is waiting.");
        }
        logger.indentOut();
        logger.log("Market: mkt = " + pc.createSnapshot().getLast() + " stop moving.");

        pause();
        pause();
        // Reuses the second set of expectations, so the market round trip must leave quantities
        // and fill counts unchanged.
        if (!verifyEntryAndExitPlaced(contingency, expectedOpenQty2, expectedEntryFilled2,
            expectedExitQty2, expectedExitFilled2, controller, logger)) {
            return;
        }

        succeed("passed");

        // cancelAll is reached only on the passing path, after succeed.
        pause();
        pc.cancelAll();
        pause();
        pause();
    }
}
