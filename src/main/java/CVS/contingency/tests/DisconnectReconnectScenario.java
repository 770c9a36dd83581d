/*
 * Drives a best-ask sell contingency through an ask move, a dropped connection and a partial fill
 * made while disconnected, then checks the remainder once the connection is back. execute runs as
 * one straight sequence: load the account, contract and prices, create the contingency, and check
 * each working child order against the latest ask minus one tick. Entry and exit counts are
 * compared through verifyEntryAndExitPlaced at each stage. A null or false from any helper ends
 * the run early without reaching succeed. The pause calls between steps give the contingency time
 * to react to each market or connection change.
 */
package CVS.contingency.tests;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contract.Contract;
import CVS.contract.PriceTicks;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.AutoBestAskOrder;
import CVS.orderentry2.AccountDescription;

/**
 * Scenario: F - create the contingency, then move ask, disconnect,
 * partial fill placed, reconnect.
 *
 * <ol>
 *   <li>Create: Sell 5 @ASK - 1 tick</li>
 *   <li>Verify: Order placed at ASK - 1 tick</li>
 *   <li>Move ask: -2 ticks</li>
 *   <li>Verify: Sell 5 order @ 1 tick below latest best ask</li>
 *   <li>Verify: Entry 0 / 5 filled</li>
 *   <li>Verify: Exit 0 / 5 filled</li>
 *   <li>Disconnect</li>
 *   <li>Partial fill placed: +2</li>
 *   <li>Reconnect</li>
 *   <li>Verify: Sell 3 order @ 1 tick below latest best ask</li>
 *   <li>Verify: Entry 0 / 5 filled</li>
 *   <li>Verify: Exit 2 / 5 filled</li>
 * </ol>
 */
public class DisconnectReconnectScenario extends BestAskTestBase {

    /**
     * Hands the scenario title to BestAskTestBase and records the planned steps with appendLog,
     * one entry per step listed in the class header, before anything runs.
     */
    public DisconnectReconnectScenario() {
        super("F - create the contingency, then move ask, disconnect, partial fill placed, reconnect");
        
        appendLog("Create: Sell 5 @ASK - 1 tick");
        appendLog("Verify: Order placed at ASK - 1 tick");
        appendLog("Move ask: -2 ticks");
        appendLog("Verify: Sell 5 order @ 1 tick below latest best ask");
        appendLog("Verify: Entry 0 / 5 filled");
        appendLog("Verify: Exit 0 / 5 filled");
        appendLog("Disconnect");
        appendLog("Partial fill placed: +2");
        appendLog("Reconnect");
        appendLog("Verify: Sell 3 order @ 1 tick below latest best ask");
        appendLog("Verify: Entry 0 / 5 filled");
        appendLog("Verify: Exit 2 / 5 filled");
    }

    /**
     * Every expected price is recomputed from a fresh ask snapshot rather than fixed numbers, so
     * the checks hold whatever the ask is when the run starts.
     */
    @Override
    protected void execute(ContingencyController controller, TestLogger log) {
        // Fallback name, used only when OrderSlotRegistry has no primary contract.
        String instrument = "LBR1-";
        Contract contract = OrderSlotRegistry.getInstance().getPrimary();
        if (contract != null) {
            instrument = contract.getName();
        }
        Side side = Side.SELL;
        int orderSize = 5;
        int fillSize = 2;
        // Bounds for the best-ask order's price range: 30 ticks below and 30 ticks above the
        // starting ask.
        int minShiftTicks = 30;
        int maxShiftTicks = 30;
        int profitTicks = 1;
        int jumpTicks = 2;
        // Expected counts before the fill: size 5 with nothing filled, on both entry and exit.
        int initialEntrySize = orderSize;
        int initialEntryFilled = 0;
        int initialExitSize = orderSize;
        int initialExitFilled = 0;
        // Expected counts after reconnect: the 2-lot fill leaves 5 - 2 = 3 to work, and the exit
        // shows those 2 as filled.
        int restoredEntrySize = 3;
        int restoredEntryFilled = 0;
        int restoredExitSize = 3;
        int restoredExitFilled = 2;

        AccountDescription accountDescription = loadAccount(controller, log);
        if (accountDescription == null) {
            return;
        }
        Contract testContract = loadContract(instrument, controller, log);
        if (testContract == null) {
            return;
        }
        PricesController pricesCtrl = loadPricesController(side, testContract, controller, log);
        if (pricesCtrl == null) {
            return;
        }
        // Pending prices are sent before the first snapshot, so the ask read below already
        // includes them.
        pricesCtrl.sendPending();
        PriceSnapshot snapshot = pricesCtrl.createSnapshot();
        if (snapshot == null) {
            return;
        }
        // The starting ask, read from another snapshot, is the reference for the range limits and
        // for the first expected price.
        double marketAsk = pricesCtrl.createSnapshot().getAsk();
        log.log("Market: current ask = " + marketAsk);
        // Example with a tick of 0.01 and an ask of 100.00: negativeLimit is 99.70 and
        // positiveLimit is 100.30, each rounded onto the contract's tick grid.
        double negativeLimit = PriceTicks.roundToTick(
                testContract,
                PriceTicks.subtractTicks(testContract, marketAsk, minShiftTicks));
        double positiveLimit = PriceTicks.roundToTick(
                testContract,
                PriceTicks.addTicks(testContract, marketAsk, maxShiftTicks));

        AutoBestAskOrder baseOrder = createBestAskDescriptor(accountDescription,
                orderSize,
                testContract,
                snapshot.getAsk(),
                negativeLimit,
                positiveLimit,
                profitTicks);
        if (baseOrder == null) {
            return;
        }
        OrderContingency contingency = createContingency(accountDescription, baseOrder, controller, log);
        if (contingency == null) {
            return;
        }

        // Two pauses give the contingency time to place its first child order before that order is
        // looked up.
        pause();
        pause();

        CVSOrder firstChildOrder = waitForFirstOrder(contingency, controller, log);
        if (firstChildOrder == null) {
            return;
        }
        double firstPrice = firstChildOrder.getPrice();
        log.log("Order placed at: " + firstPrice);

        // The expected first price is the starting ask minus profitTicks, e.g. 100.00 - 1 tick =
        // 99.99, and the match is judged by the contract's compareValues.
        double expectedFirstPrice = PriceTicks.subtractTicks(testContract, marketAsk, profitTicks);
        if (testContract.compareValues(firstPrice, expectedFirstPrice) == 0) {
            log.log("Verify: Order placed at ASK - 1 tick: TRUE");
        } else {
            log.log("Verify: Order placed at ASK - 1 tick: FALSE");
            return;
        }

        if (!verifyEntryAndExitPlaced(contingency, initialEntrySize, initialEntryFilled, initialExitSize,
                initialExitFilled, controller, log)) {
            return;
        }

        log.log("Market: ask = " + pricesCtrl.createSnapshot().getAsk() + " start moving:");
        log.indentIn();
        // moveBy = profitTicks + jumpTicks = 1 + 2 = 3, passed negated to adjustAsk and logged as
        // ticks, so the ask is lowered beneath the resting sell price.
        int moveBy = profitTicks + jumpTicks;
        pricesCtrl.adjustAsk(-moveBy);
        pause();
        pause();
        log.log("Ask moved in " + moveBy + " ticks. ask = " + pricesCtrl.createSnapshot().getAsk() +
                ". Order replaced - create new best ask.");
        log.indentOut();
        log.log("Market: ask = " + pricesCtrl.createSnapshot().getAsk() + " stop moving.");
        pause();
        pause();
        // The ask is read after the pauses, and that value sets the expected price of the order
        // that replaces the first one.
        double currentAsk = pricesCtrl.createSnapshot().getAsk();

        CVSOrder activeOrder = waitForFirstOrder(contingency, controller, log);
        if (activeOrder == null) {
            return;
        }
        double activeOrderPrice = activeOrder.getPrice();
        log.log("Order placed at: " + activeOrderPrice);
        double expectedShiftedPrice = PriceTicks.subtractTicks(testContract, currentAsk, profitTicks);
        if (testContract.compareValues(activeOrderPrice, expectedShiftedPrice) == 0) {
            log.log("Verify: Order placed at ASK - 1 tick: TRUE");
        } else {
            log.log("Verify: Order placed at ASK - 1 tick: FALSE");
            return;
        }

        // The move should only reprice the order, so the counts must still equal the initial 5 / 0
        // on entry and 5 / 0 on exit.
        if (!verifyEntryAndExitPlaced(contingency, initialEntrySize, initialEntryFilled, initialExitSize,
                initialExitFilled, controller, log)) {
            return;
        }

        // Disconnecting before the fill makes the 2-lot fill on activeOrder happen while the
        // contingency has no connection.
        if (!disconnect(controller, log)) {
            return;
        }
        pause();

        // If the fill fails, reconnect is still called before returning, so the run does not end
        // with the connection down.
        if (fillOrder(activeOrder, fillSize, controller, log) == null) {
            reconnect(controller, log);
            return;
        }

        if (!reconnect(controller, log)) {
            return;
        }
        pause();
        // The ask is re-read after reconnect because the remaining order is expected at one tick
        // below the ask at that point.
        double marketAfterReconnect = pricesCtrl.createSnapshot().getAsk();

        CVSOrder secondOrder = waitForFirstOrder(contingency, controller, log);
        if (secondOrder == null) {
            return;
        }
        double secondOrderPrice = secondOrder.getPrice();
        double expectedPostReconnect = PriceTicks.subtractTicks(testContract, marketAfterReconnect, profitTicks);
        if (testContract.compareValues(secondOrderPrice, expectedPostReconnect) == 0) {
            log.log("Verify: Order placed at ASK - 1 tick: TRUE");
        } else {
            log.log("Verify: Order placed at ASK - 1 tick: FALSE");
            return;
        }

        // Entry 3 / 0 and exit 3 / 2 show that the fill made during the disconnect was picked up
        // after reconnect.
        if (!verifyEntryAndExitPlaced(contingency, restoredEntrySize, restoredEntryFilled, restoredExitSize,
                restoredExitFilled, controller, log)) {
            return;
        }

        // cleanup
        succeed("passed");
        // Cleanup follows succeed; every early return above skips it, including cancelAll on the
        // prices controller.
        pause();
        pricesCtrl.cancelAll();
        pause();
        pause();
    }
}
