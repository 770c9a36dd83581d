/*
 * Runs a scripted check of a sell limit order that is partly filled, repriced and given a bracket
 * built by createReversedDescriptor. It then alternates fills on the entry, profitable-exit and
 * stop orders until every count reaches zero. The expected counts are twice the 18 remaining
 * contracts: a stop of 36 at attach, and placed equal to twice the entry filled. Each step uses a
 * helper from OcoBracketScenario whose null or false result ends the run before succeed. After the
 * eighth count check, a final status check requires the bracket to be complete.
 */
package CVS.attachscenarios;

import CVS.contingency.OrderType;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.order.algo.OcoStopLossOrProfitableExit;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.order.Side;
import CVS.contract.Contract;

public class LmtReversedAttachScenarioO extends OcoBracketScenario {

    /**
     * The log lines restate every fill and expected count used in execute, and nothing links them
     * to the constants. Edit both together.
     */
    public LmtReversedAttachScenarioO() {
        super("LMT - O - attach reversed to a replaced partial filled order, then fill source, placed and stop orders until depleted");
        appendLog("Order: Sell 20 @ASK + 100 ticks");
        appendLog("Fill: +2");
        appendLog("Replace: @ASK + 105 ticks");
        appendLog("Attach: Stop Loss @Ask + 120 ticks REVERSED, Profitable @BID - 100 ticks REVERSED");
        appendLog("Verify: Buy 36 unplaced");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Buy 36 STOP");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill Order: +5");
        appendLog("Verify: Buy 26 unplaced");
        appendLog("Verify: Buy 10 placed");
        appendLog("Verify: Buy 36 STOP");
        appendLog("Verify: Entry 5 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill Profitable: +2");
        appendLog("Verify: Buy 26 unplaced");
        appendLog("Verify: Buy 8 placed");
        appendLog("Verify: Buy 34 STOP");
        appendLog("Verify: Entry 5 filled");
        appendLog("Verify: Exit 2 filled");
        appendLog("Fill Stop: +10");
        appendLog("Verify: Buy 24 unplaced");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Buy 24 STOP");
        appendLog("Verify: Entry 5 filled");
        appendLog("Verify: Exit 12 filled");
        appendLog("Fill Order: +10");
        appendLog("Verify: Buy 6 unplaced");
        appendLog("Verify: Buy 18 placed");
        appendLog("Verify: Buy 24 STOP");
        appendLog("Verify: Entry 15 filled");
        appendLog("Verify: Exit 12 filled");
        appendLog("Fill Stop: +15");
        appendLog("Verify: Buy 6 unplaced");
        appendLog("Verify: Buy 3 placed");
        appendLog("Verify: Buy 9 STOP");
        appendLog("Verify: Entry 15 filled");
        appendLog("Verify: Exit 27 filled");
        appendLog("Fill Profitable: +3");
        appendLog("Verify: Buy 6 unplaced");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Buy 6 STOP");
        appendLog("Verify: Entry 15 filled");
        appendLog("Verify: Exit 30 filled");
        appendLog("Fill Order: +3");
        appendLog("Verify: Buy 0 unplaced");
        appendLog("Verify: Buy 6 placed");
        appendLog("Verify: Buy 6 STOP");
        appendLog("Verify: Entry 18 filled");
        appendLog("Verify: Exit 30 filled");
        appendLog("Fill Stop: +6");
        appendLog("Verify: Buy 0 unplaced");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Buy 0 STOP");
        appendLog("Verify: Entry 18 filled");
        appendLog("Verify: Exit 36 filled");
        appendLog("Verify: COMPLETED");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // This name is used only when the registry returns no primary contract. Otherwise the
        // primary contract's name is used.
        String defaultName = "ECL1-";
        Contract defaultContract = OrderSlotRegistry.getInstance().getPrimary();
        if (defaultContract != null) {
            defaultName = defaultContract.getName();
        }

        // The order quantity is 20, and the first fill of 2 happens before the reprice, leaving 18
        // for the bracket at every checkpoint.
        Side side = Side.SELL;
        int orderQuantity = 20;
        int initialTickOffset = 100;
        int replaceTickOffset = 105;
        int reversedStopTickOffset = 120;
        int reversedProfitableTickOffset = 100;
        // The fills after the reprice run entry 5, profit 2, stop 10, entry 10, stop 15, profit 3,
        // entry 3, stop 6. The entry fills total 5 + 10 + 3 = 18 and the exit fills total 2 + 10 +
        // 15 + 3 + 6 = 36, which exactly depletes both sides.
        int firstFill = 2;
        int entryFill = 5;
        int profitableExitFill = 2;
        int stopExitFill = 10;
        int secondEntryFill = 10;
        int secondStopExitFill = 15;
        int secondProfitableExitFill = 3;
        int thirdEntryFill = 3;
        int thirdStopExitFill = 6;
        // expected state per check: quantity, entry filled, exit filled, placed, unplaced, stop
        int quantityAfterAttach = 18;
        // Every checkpoint keeps these relations. Stop equals 36 minus exit. Placed equals 2 ×
        // entry minus exit, floored at 0. Unplaced equals stop minus placed. At attach this gives
        // 36, 0 and 36.
        int entryAfterAttach = 0;
        int exitAfterAttach = 0;
        int placedAfterAttach = 0;
        int unplacedAfterAttach = 36;
        int stopAfterAttach = 36;
        // After the first entry fill of 5, placed is 2 × 5 - 0 = 10 and unplaced is 36 - 10 = 26.
        int quantityAfterEntryFill = 18;
        int entryAfterEntryFill = 5;
        int exitAfterEntryFill = 0;
        int placedAfterEntryFill = 10;
        int unplacedAfterEntryFill = 26;
        int stopAfterEntryFill = 36;
        int quantityAfterProfitableFill = 18;
        int entryAfterProfitableFill = 5;
        int exitAfterProfitableFill = 2;
        int placedAfterProfitableFill = 8;
        int unplacedAfterProfitableFill = 26;
        int stopAfterProfitableFill = 34;
        // After the stop fill, exit is 2 + 10 = 12. That exceeds 2 × 5 = 10, so placed floors to
        // 0, while the stop is 36 - 12 = 24.
        int quantityAfterStopFill = 18;
        int entryAfterStopFill = 5;
        int exitAfterStopFill = 12;
        int placedAfterStopFill = 0;
        int unplacedAfterStopFill = 24;
        int stopAfterStopFill = 24;
        int quantityAfterSecondEntryFill = 18;
        int entryAfterSecondEntryFill = 15;
        int exitAfterSecondEntryFill = 12;
        int placedAfterSecondEntryFill = 18;
        int unplacedAfterSecondEntryFill = 6;
        int stopAfterSecondEntryFill = 24;
        // After the second stop fill, exit is 12 + 15 = 27. Stop is 36 - 27 = 9, placed is 30 - 27
        // = 3, and unplaced is 9 - 3 = 6.
        int quantityAfterSecondStopFill = 18;
        int entryAfterSecondStopFill = 15;
        int exitAfterSecondStopFill = 27;
        int placedAfterSecondStopFill = 3;
        int unplacedAfterSecondStopFill = 6;
        int stopAfterSecondStopFill = 9;
        int quantityAfterSecondProfitableFill = 18;
        int entryAfterSecondProfitableFill = 15;
        int exitAfterSecondProfitableFill = 30;
        int placedAfterSecondProfitableFill = 0;
        int unplacedAfterSecondProfitableFill = 6;
        int stopAfterSecondProfitableFill = 6;
        int quantityAfterThirdEntryFill = 18;
        int entryAfterThirdEntryFill = 18;
        int exitAfterThirdEntryFill = 30;
        int placedAfterThirdEntryFill = 6;
        int unplacedAfterThirdEntryFill = 0;
        int stopAfterThirdEntryFill = 6;
        // The final checkpoint expects every count at 0, with entry 18 and exit 36. This is the
        // state in which the status is then checked for completion.
        int quantityAfterThirdStopFill = 18;
        int entryAfterThirdStopFill = 18;
        int exitAfterThirdStopFill = 36;
        int placedAfterThirdStopFill = 0;
        int unplacedAfterThirdStopFill = 0;
        int stopAfterThirdStopFill = 0;

        // A null from any loader ends the run. The account result is only tested, not kept.
        if (loadAccount(controller, logger) == null) return;
        Contract c = loadContract(defaultName, controller, logger);
        if (c == null) return;
        PriceSnapshot range = loadRange(side, c, controller, logger);
        if (range == null) return;

        // For SELL the entry limit is the displayed ask plus 100 ticks. An ask of 50.00 with a
        // tick of 0.25 gives 75.00.
        CVSOrder order = placeOrder(side, orderQuantity, c,
                side == Side.BUY
                    ? range.getDisplayBid() - (c.getTickSize() * initialTickOffset)
                    : range.getDisplayAsk() + (c.getTickSize() * initialTickOffset), controller, logger);
        if (order == null) return;

        // This fill of 2 takes place before the reprice, leaving 18 open when the bracket is
        // attached.
        order = fillOrder(order, firstFill, controller, logger);
        if (order == null) return;

        // The reprice uses the same snapshot: ask plus 105 ticks, or 76.25 in that example. The
        // returned order becomes the handle.
        order = replaceOrderPrice(order,
                side == Side.BUY
                    ? range.getDisplayBid() - (c.getTickSize() * replaceTickOffset)
                    : range.getDisplayAsk() + (c.getTickSize() * replaceTickOffset), controller, logger);
        if (order == null) return;

        // For SELL the reversed stop is the bid plus 120 ticks and the profitable exit is the bid
        // minus 100 ticks. With a bid of 49.75 and a tick of 0.25, these are 79.75 and 24.75.
        OcoStopLossOrProfitableExit descriptor = createReversedDescriptor(order,
                side == Side.BUY
                        ? range.getDisplayAsk() - (c.getTickSize() * reversedStopTickOffset)
                        : range.getDisplayBid() + (c.getTickSize() * reversedStopTickOffset),
                side == Side.BUY
                        ? range.getDisplayAsk() + (c.getTickSize() * reversedProfitableTickOffset)
                        : range.getDisplayBid() - (c.getTickSize() * reversedProfitableTickOffset));
        if (descriptor == null) return;

        OrderContingency chart = attachContingency(descriptor, order, controller, logger);
        if (chart == null) return;

        // Placed and stop reach the check as one summed argument, here 0 + 36 = 36.
        if (!verifyEntryAndExit(chart, quantityAfterAttach, entryAfterAttach, exitAfterAttach,
                placedAfterAttach + stopAfterAttach, unplacedAfterAttach, controller, logger)) return;

        // An entry fill of 5 should give 10 placed. The pause lets the bracket react before its
        // counts are read.
        order = fillOrder(order, entryFill, controller, logger);
        if (order == null) return;
        pause();
        if (!verifyEntryAndExit(chart, quantityAfterEntryFill, entryAfterEntryFill, exitAfterEntryFill,
                placedAfterEntryFill + stopAfterEntryFill, unplacedAfterEntryFill, controller, logger)) return;

        // The profitable exit is filled while connected, which drops both placed and stop by 2, to
        // 8 and 34.
        OrderContingency exitHandler = fetchMember(chart, OrderType.PROFITABLE_EXIT, controller, logger);
        if (exitHandler == null) return;
        CVSOrder placedOrder = waitForFirstOrder(exitHandler, controller, logger);
        if (placedOrder == null) return;
        placedOrder = fillOrder(placedOrder, profitableExitFill, controller, logger);
        if (placedOrder == null) return;
        pause();
        if (!verifyEntryAndExit(chart, quantityAfterProfitableFill, entryAfterProfitableFill, exitAfterProfitableFill,
                placedAfterProfitableFill + stopAfterProfitableFill, unplacedAfterProfitableFill, controller, logger)) return;

        // The stop fill of 10 takes exit to 12, which is above twice the entry, so placed must
        // read 0.
        OrderContingency stopHandler = fetchMember(chart, OrderType.STOP_LOSS_EXIT, controller, logger);
        if (stopHandler == null) return;
        CVSOrder stopOrder = waitForFirstOrder(stopHandler, controller, logger);
        if (stopOrder == null) return;
        stopOrder = fillOrder(stopOrder, stopExitFill, controller, logger);
        if (stopOrder == null) return;
        pause();
        if (!verifyEntryAndExit(chart, quantityAfterStopFill, entryAfterStopFill, exitAfterStopFill,
                placedAfterStopFill + stopAfterStopFill, unplacedAfterStopFill, controller, logger)) return;

        // The second entry fill of 10 brings entry to 15, so placed is 30 - 12 = 18 and unplaced
        // is 24 - 18 = 6.
        order = fillOrder(order, secondEntryFill, controller, logger);
        if (order == null) return;
        pause();
        if (!verifyEntryAndExit(chart, quantityAfterSecondEntryFill, entryAfterSecondEntryFill, exitAfterSecondEntryFill,
                placedAfterSecondEntryFill + stopAfterSecondEntryFill, unplacedAfterSecondEntryFill, controller, logger)) return;

        // The stop handler's first order is looked up again instead of reusing stopOrder, which
        // was already filled for 10.
        stopOrder = waitForFirstOrder(stopHandler, controller, logger);
        if (stopOrder == null) return;
        // A stop fill of 15 raises exit to 27, leaving a stop of 9 and 3 placed.
        stopOrder = fillOrder(stopOrder, secondStopExitFill, controller, logger);
        if (stopOrder == null) return;
        pause();
        if (!verifyEntryAndExit(chart, quantityAfterSecondStopFill, entryAfterSecondStopFill, exitAfterSecondStopFill,
                placedAfterSecondStopFill + stopAfterSecondStopFill, unplacedAfterSecondStopFill, controller, logger)) return;

        // The profitable exit's first order is fetched afresh. Filling 3 brings exit to 30, which
        // equals 2 × 15, so placed returns to 0.
        placedOrder = waitForFirstOrder(exitHandler, controller, logger);
        if (placedOrder == null) return;
        placedOrder = fillOrder(placedOrder, secondProfitableExitFill, controller, logger);
        if (placedOrder == null) return;
        pause();
        if (!verifyEntryAndExit(chart, quantityAfterSecondProfitableFill, entryAfterSecondProfitableFill, exitAfterSecondProfitableFill,
                placedAfterSecondProfitableFill + stopAfterSecondProfitableFill, unplacedAfterSecondProfitableFill, controller, logger)) return;

        // The last entry fill of 3 completes the entry at 18, so unplaced reaches 0 and placed is
        // 36 - 30 = 6.
        order = fillOrder(order, thirdEntryFill, controller, logger);
        if (order == null) return;
        pause();
        if (!verifyEntryAndExit(chart, quantityAfterThirdEntryFill, entryAfterThirdEntryFill, exitAfterThirdEntryFill,
                placedAfterThirdEntryFill + stopAfterThirdEntryFill, unplacedAfterThirdEntryFill, controller, logger)) return;

        // The stop order is looked up once more before its final fill.
        stopOrder = waitForFirstOrder(stopHandler, controller, logger);
        if (stopOrder == null) return;

        // Filling the last 6 brings exit to 36, which should zero the stop, placed and unplaced
        // counts.
        stopOrder = fillOrder(stopOrder, thirdStopExitFill, controller, logger);
        if (stopOrder == null) return;
        pause();
        if (!verifyEntryAndExit(chart, quantityAfterThirdStopFill, entryAfterThirdStopFill, exitAfterThirdStopFill,
                placedAfterThirdStopFill + stopAfterThirdStopFill, unplacedAfterThirdStopFill, controller, logger)) return;

        // The count check alone does not prove completion, so the bracket's status must also read
        // COMPLETE_FILLED before the scenario passes.
        if (!verifyStatus(chart, OrderState2.COMPLETE_FILLED, controller, logger)) return;

        // Reached only after all eight count checks and the status check have passed.
        succeed("passed");
    }
}
