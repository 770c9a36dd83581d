/*
 * Checks that a best-ask sell contingency, saved to XML and then loaded again after its working
 * order was fully filled, reports the fill and reaches COMPLETE_FILLED. execute runs linearly:
 * account, contract and price setup, creation, a check that the working order sits one tick under
 * the latest ask, then an ask move and a recheck. After that comes the save, a fill of all 5 lots,
 * and the load. The XmlNode is taken while nothing is filled and the fill comes afterwards, so the
 * reloaded counts must reflect a fill made after the save. A null or false from any helper stops
 * the run before succeed.
 */
package CVS.contingency.tests;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contract.Contract;
import CVS.contract.PriceTicks;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.AutoBestAskOrder;
import CVS.orderentry2.AccountDescription;
import CVS.xml.XmlNode;

/**
 * Scenario: H - create the contingency, then move ask, save, fill placed, load.
 *
 * <ol>
 *   <li>Create: Sell 5 @ASK - 1 tick</li>
 *   <li>Verify: Order placed at ASK - 1 tick</li>
 *   <li>Move ask: -2 ticks</li>
 *   <li>Verify: Sell 5 order @ 1 tick below latest best ask</li>
 *   <li>Verify: Entry 0 / 5 filled</li>
 *   <li>Verify: Exit 0 / 5 filled</li>
 *   <li>Save</li>
 *   <li>Fill placed: +5</li>
 *   <li>Load</li>
 *   <li>Verify: Entry 0 / 5 filled</li>
 *   <li>Verify: Exit 5 / 5 filled</li>
 *   <li>Verify: COMPLETE FILLED</li>
 * </ol>
 */
public class SaveFillLoadScenario extends BestAskTestBase {

    /**
     * Passes the scenario title to BestAskTestBase and records each planned step from the class
     * header with appendLog.
     */
    public SaveFillLoadScenario() {
        super("H - create the contingency, then move ask, save, fill placed, load");
        
        appendLog("Create: Sell 5 @ASK - 1 tick");
        appendLog("Verify: Order placed at ASK - 1 tick");
        appendLog("Move ask: -2 ticks");
        appendLog("Verify: Sell 5 order @ 1 tick below latest best ask");
        appendLog("Verify: Entry 0 / 5 filled");
        appendLog("Verify: Exit 0 / 5 filled");
        appendLog("Save");
        appendLog("Fill placed: +5");
        appendLog("Load");
        appendLog("Verify: Entry 0 / 5 filled");
        appendLog("Verify: Exit 5 / 5 filled");
        appendLog("Verify: COMPLETE FILLED");
    }

    /**
     * Expected prices come from fresh ask snapshots, so the run does not depend on a fixed
     * starting price.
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
        // The price range allowed to the best-ask order is the starting ask plus or minus 30
        // ticks.
        int minShiftTicks = 30;
        int maxShiftTicks = 30;
        int profitTicks = 1;
        int jumpTicks = 2;
        // Before the fill, entry and exit each expect size 5 with 0 filled.
        int initialEntrySize = orderSize;
        int initialEntryFilled = 0;
        int initialExitSize = orderSize;
        int initialExitFilled = 0;
        // After a complete fill nothing remains to work, so both sizes are 0 and the exit shows
        // all orderSize = 5 filled.
        int restoredEntrySize = 0;
        int restoredEntryFilled = 0;
        int restoredExitSize = 0;
        int restoredExitFilled = orderSize;

        AccountDescription account = loadAccount(controller, log);
        if (account == null) {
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
        // Pending prices are sent first, so the snapshot and the ask below include them.
        pricesCtrl.sendPending();
        PriceSnapshot snapshot = pricesCtrl.createSnapshot();
        if (snapshot == null) {
            return;
        }
        double marketAsk = pricesCtrl.createSnapshot().getAsk();
        log.log("Market: current ask = " + marketAsk);
        // Example with a tick of 0.01 and an ask of 100.00: the limits are 99.70 and 100.30 after
        // rounding to the tick grid.
        double negativeLimit = PriceTicks.roundToTick(
                testContract,
                PriceTicks.subtractTicks(testContract, marketAsk, minShiftTicks));
        double positiveLimit = PriceTicks.roundToTick(
                testContract,
                PriceTicks.addTicks(testContract, marketAsk, maxShiftTicks));

        AutoBestAskOrder baseOrder = createBestAskDescriptor(account,
                orderSize,
                testContract,
                snapshot.getAsk(),
                negativeLimit,
                positiveLimit,
                profitTicks);
        if (baseOrder == null) {
            return;
        }
        OrderContingency contingency = createContingency(account, baseOrder, controller, log);
        if (contingency == null) {
            return;
        }

        // Two pauses let the contingency place its first child order before waitForFirstOrder
        // looks for it.
        pause();
        pause();

        CVSOrder firstChildOrder = waitForFirstOrder(contingency, controller, log);
        if (firstChildOrder == null) {
            return;
        }
        double firstPrice = firstChildOrder.getPrice();
        log.log("Order placed at: " + firstPrice);

        // First expected price: starting ask minus profitTicks, e.g. 100.00 - 0.01 = 99.99,
        // compared with the contract's compareValues.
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
        // moveBy = 1 + 2 = 3, negated, so adjustAsk lowers the ask, which the log reports as a
        // move in ticks.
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
        // The ask after the move sets the expected price of the replacement order.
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

        // The reprice must leave the counts unchanged at 5 / 0 on both sides.
        if (!verifyEntryAndExitPlaced(contingency, initialEntrySize, initialEntryFilled, initialExitSize,
                initialExitFilled, controller, log)) {
            return;
        }

        // The save captures the contingency while 0 of 5 are filled, and this XmlNode is the only
        // input given to loadContingency below.
        XmlNode saved = saveContingency(contingency, controller, log);
        if (saved == null) {
            return;
        }
        pause();

        // All orderSize = 5 lots of activeOrder are filled after the save, so this fill is not
        // part of the state that was saved.
        if (fillOrder(activeOrder, orderSize, controller, log) == null) {
            return;
        }

        // From here on the checks inspect restored, not the original contingency.
        OrderContingency restored = loadContingency(saved, controller, log);
        if (restored == null) {
            return;
        }

        pause();

        // There is no working-order price check here: with 0 left on both sides, no order is
        // expected to be repriced.
        if (!verifyEntryAndExitPlaced(restored, restoredEntrySize, restoredEntryFilled, restoredExitSize,
                restoredExitFilled, controller, log)) {
            return;
        }

        // The restored contingency must also report COMPLETE_FILLED, not just the right counts.
        if (!verifyStatus(restored, OrderState2.COMPLETE_FILLED, controller, log)) {
            return;
        }

        // cleanup
        succeed("passed");
        // Cleanup after succeed; any early return above skips cancelAll.
        pause();
        pricesCtrl.cancelAll();
        pause();
        pause();
    }
}
