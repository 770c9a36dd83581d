/*
 * Runs a BUY-side OCO bracket scenario in which the entry and the stop exit are each filled for
 * all 3 lots, then checks that every exit lot is filled and the status is COMPLETE_FILLED. After
 * the first count check it fetches the stop order. It fills the entry and the stop while
 * "stop_assure" is registered on the ThreadAffinityGuard singleton. It then keeps re-fetching and
 * re-filling the stop until the stop child's status is no longer NEW. The results of the first two
 * fills are checked only after that loop, and any failing check returns before succeed.
 */
package CVS.attachscenarios;

import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contingency.OrderType;
import CVS.contingency.ThreadAffinityGuard;
import CVS.order.algo.OcoStopLossOrProfitableExit;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.order.Side;
import CVS.contract.Contract;

/**
 * Suspend/resume scenario: fills the source and the stop order, then verifies completion.
 * Test ID: [LMT - U]
 */
public class SuspendResumeScenario extends OcoBracketScenario {

    public SuspendResumeScenario() {
        super("LMT - U - attach to order, suspend, fill source, fill stop, resume");

        appendLog("Order: Buy 3 @ASK + 10 ticks");
        appendLog("Attach: OCO Stop Loss @BID - 100 ticks / Profitable Exit @ASK + 100 ticks");
        appendLog("Verify: Sell 3 STOP");
        appendLog("Verify: Sell 3 unplaced");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Suspend");
        appendLog("Fill stop: +3");
        appendLog("Verify: Sell 0 unplaced");
        appendLog("Verify: Sell 0 placed");
        appendLog("Verify: Sell 0 STOP");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 3 filled");
        appendLog("Resume");
        appendLog("Status: COMPLETE_FILLED");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // This name is used only when the registry has no primary contract.
        String contractName = "ES1-";
        Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        if (primary != null) {
            contractName = primary.getName();
        }
        Side side = Side.BUY;
        int qty = 3;
        // fillAll and fillStop both equal qty, so one successful stop fill is expected to cover
        // every exit lot.
        int fillAll = 3;
        int fillStop = 3;
        int entryOffset = 10;
        int stopOffset = 100;
        int profitOffset = 100;
        // Placed and Stop are summed into one argument: checkpoint 1 passes 0 + 3 = 3 and
        // checkpoint 2 passes 0 + 0 = 0.
        int verifyEntryQty1 = 3;
        int verifyEntryFilled1 = 0;
        int verifyUnplaced1 = 3;
        int verifyPlaced1 = 0;
        int verifyStop1 = 3;
        int verifyExitFilled1 = 0;
        int verifyEntryQty2 = 3;
        int verifyEntryFilled2 = 3;
        int verifyUnplaced2 = 0;
        int verifyPlaced2 = 0;
        int verifyStop2 = 0;
        int verifyExitFilled2 = 3;

        if (loadAccount(controller, logger) == null) {
            return;
        }
        Contract contract = loadContract(contractName, controller, logger);
        if (contract == null) {
            return;
        }
        PriceSnapshot prices = loadRange(side, contract, controller, logger);
        if (prices == null) {
            return;
        }
        // For BUY the entry sits 10 ticks below the bid: a bid of 5000.00 with a tick of 0.25
        // gives 5000.00 - 2.50 = 4997.50.
        double entryPrice = (side == Side.BUY)
                ? prices.getDisplayBid() - (entryOffset * contract.getTickSize())
                : prices.getDisplayAsk() + (entryOffset * contract.getTickSize());
        CVSOrder order = placeOrder(side, qty, contract, entryPrice, controller, logger);
        if (order == null) {
            return;
        }
        double stopPrice = (side == Side.BUY)
                ? prices.getDisplayAsk() - (stopOffset * contract.getTickSize())
                : prices.getDisplayBid() + (stopOffset * contract.getTickSize());
        double profitPrice = (side == Side.BUY)
                ? prices.getDisplayAsk() + (profitOffset * contract.getTickSize())
                : prices.getDisplayBid() - (profitOffset * contract.getTickSize());
        OcoStopLossOrProfitableExit contingency = createStopDescriptor(order, stopPrice, profitPrice);
        if (contingency == null) {
            return;
        }
        pause();
        OrderContingency attached = attachContingency(contingency, order, controller, logger);
        if (attached == null) {
            return;
        }
        pause();
        boolean verified = verifyEntryAndExit(attached, verifyEntryQty1, verifyEntryFilled1, verifyExitFilled1, verifyPlaced1 + verifyStop1, verifyUnplaced1, controller, logger);
        if (!verified) {
            return;
        }
        // The stop handle is taken before the entry is filled, so the first stop fill below uses
        // the order that existed while the entry was still open.
        OrderContingency stopChild = fetchMember(attached, OrderType.STOP_LOSS_EXIT, controller, logger);
        if (stopChild == null) {
            return;
        }
        CVSOrder stopOrder = waitForFirstOrder(stopChild, controller, logger);
        if (stopOrder == null) {
            return;
        }

        CVSOrder entryOrder;
        // "stop_assure" is registered before the entry fill and unregistered only after the stop
        // fill; neither result is checked until after the loop.
        ThreadAffinityGuard.getInstance().register("stop_assure");
        entryOrder = fillOrder(order, fillAll, controller, logger);
        CVSOrder stopFill = fillOrder(stopOrder, fillStop, controller, logger);
        ThreadAffinityGuard.getInstance().unregister("stop_assure");

        // keep re-filling the stop order while its contingency is still NEW
        do {
            // The loop body always runs at least once, so the stop is fetched and filled again
            // even after the first fill; fetching runs under "stop_assure_place" and filling under
            // "stop_assure".
            ThreadAffinityGuard.getInstance().register("stop_assure_place");
            stopOrder = waitForFirstOrder(stopChild, controller, logger);
            ThreadAffinityGuard.getInstance().unregister("stop_assure_place");
            // A null fetch skips the fill for that pass and keeps the previous stopFill, while the
            // loop still repeats as long as the child is NEW.
            if (stopOrder != null) {
                ThreadAffinityGuard.getInstance().register("stop_assure");
                stopFill = fillOrder(stopOrder, fillStop, controller, logger);
                ThreadAffinityGuard.getInstance().unregister("stop_assure");
            }
        } while (stopChild.getStatus() == OrderState2.NEW);

        // stopFill here holds the result of the most recent stop fill, whether it came from the
        // loop or from before it.
        if (!verified || entryOrder == null || stopFill == null) {
            return;
        }
        pause();
        // Expected final counts: entry 3 filled, exit 3 filled, and nothing placed, stopped or
        // unplaced.
        if (!verifyEntryAndExit(attached, verifyEntryQty2, verifyEntryFilled2, verifyExitFilled2, verifyPlaced2 + verifyStop2, verifyUnplaced2, controller, logger)) {
            return;
        }
        if (!verifyStatus(attached, OrderState2.COMPLETE_FILLED, controller, logger)) {
            return;
        }
        succeed("passed");
    }
}
