/*
 * Runs the same partly filled, repriced sell order with a stop-loss and profitable-exit bracket
 * through a disconnect and reconnect, then adds a fifth checkpoint after filling the newly placed
 * profitable exit. The constructor stores the script as log lines, and execute follows it step by
 * step with helpers from OcoBracketScenario. Each helper returns null or false on failure, which
 * ends the run before succeed. The entry, profitable-exit and stop order handles are kept in
 * locals and reassigned after each fill. The exit handler obtained before the disconnect is reused
 * at the end to find the order placed after the last entry fill.
 */
package CVS.attachscenarios;

import CVS.contingency.OrderType;
import CVS.contingency.OrderContingency;
import CVS.order.algo.OcoStopLossOrProfitableExit;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.order.Side;
import CVS.contract.Contract;

public class LmtAttachReplaceScenarioN extends OcoBracketScenario {

    /**
     * The log text mirrors the constants in execute by hand, including the final placed fill of 2
     * and the resulting counts, so both must change together.
     */
    public LmtAttachReplaceScenarioN() {
        super("LMT - N - attach to replaced partial filled order, then fill order, disconnect, fill order, " +
                "fill placed, fill stop loss, reconnect, fill order, fill placed");
        appendLog("Order: Sell 20 @ASK + 100 ticks");
        appendLog("Fill: +2");
        appendLog("Replace: @ASK + 105 ticks");
        appendLog("Attach: Stop Loss @Ask + 120 ticks, Profitable @BID - 100 ticks");
        appendLog("Verify: Buy 18 unplaced");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Buy 18 STOP");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill Order: +3");
        appendLog("Verify: Buy 15 unplaced");
        appendLog("Verify: Buy 3 placed");
        appendLog("Verify: Buy 18 STOP");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Disconnect");
        appendLog("Fill Order: +1");
        appendLog("Fill Placed: +2");
        appendLog("Fill Stop Loss: +10");
        appendLog("Reconnect");
        appendLog("Verify: Buy 6 unplaced");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Buy 6 STOP");
        appendLog("Verify: Entry 4 filled");
        appendLog("Verify: Exit 12 filled");
        appendLog("Fill Order: +10");
        appendLog("Verify: Buy 4 unplaced");
        appendLog("Verify: Buy 2 placed");
        appendLog("Verify: Buy 6 STOP");
        appendLog("Verify: Entry 14 filled");
        appendLog("Verify: Exit 12 filled");
        appendLog("Fill Placed: +2");
        appendLog("Verify: Buy 4 unplaced");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Buy 4 STOP");
        appendLog("Verify: Entry 14 filled");
        appendLog("Verify: Exit 14 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // This name is used only if the registry reports no primary contract; otherwise that
        // contract's name is loaded.
        String defaultName = "ECL1-";
        Contract defaultContract = OrderSlotRegistry.getInstance().getPrimary();
        if (defaultContract != null) {
            defaultName = defaultContract.getName();
        }

        // The order quantity is 20 and 2 are filled before the reprice, so each checkpoint expects
        // 20 - 2 = 18 as the bracket quantity.
        Side side = Side.SELL;
        int orderQuantity = 20;
        int fillBeforeReplacement = 2;
        int fillAfterReplacement = 3;
        int fillEntryAfterDisconnect = 1;
        int fillExitAfterDisconnect = 2;
        int fillStopAfterDisconnect = 10;
        int fillRemainderAfterReconnect = 10;
        // This is the fill applied to the profitable-exit order found after the refill. It is the
        // one step this scenario adds over the disconnect sequence.
        int fillPlacedAfterRefill = 2;
        int originalTickOffset = 100;
        int replaceTickOffset = 105;
        int stopExitTickOffset = 120;
        int profitableExitTickOffset = 100;
        // expected state per check: quantity, entry filled, exit filled, placed, unplaced, stop
        int quantityAfterAttach = 18;
        // At every checkpoint the expected values keep these relations. Stop equals 18 minus exit
        // filled. Placed equals entry minus exit, floored at 0. Unplaced equals stop minus placed.
        // For example, at attach: 18, 0 and 18.
        int entryAfterAttach = 0;
        int exitAfterAttach = 0;
        int placedAfterAttach = 0;
        int unplacedAfterAttach = 18;
        int stopAfterAttach = 18;
        int quantityAfterFill = 18;
        int entryAfterFill = 3;
        int exitAfterFill = 0;
        int placedAfterFill = 3;
        int unplacedAfterFill = 15;
        int stopAfterFill = 18;
        // After reconnect, entry is 3 + 1 = 4 and exit is 2 + 10 = 12. That gives a stop of 6,
        // placed of 0 (since 4 - 12 floors to 0) and unplaced of 6.
        int quantityAfterReconnect = 18;
        int entryAfterReconnect = 4;
        int exitAfterReconnect = 12;
        int placedAfterReconnect = 0;
        int unplacedAfterReconnect = 6;
        int stopAfterReconnect = 6;
        int quantityAfterRefill = 18;
        int entryAfterRefill = 14;
        int exitAfterRefill = 12;
        int placedAfterRefill = 2;
        int unplacedAfterRefill = 4;
        int stopAfterRefill = 6;
        // After the final placed fill, exit becomes 12 + 2 = 14. Stop is 18 - 14 = 4, placed is 14
        // - 14 = 0, and unplaced is 4 - 0 = 4.
        int quantityAfterSecondFill = 18;
        int entryAfterSecondFill = 14;
        int exitAfterSecondFill = 14;
        int placedAfterSecondFill = 0;
        int unplacedAfterSecondFill = 4;
        int stopAfterSecondFill = 4;

        // A null from any loader stops the run. The account value is checked but never stored.
        if (loadAccount(controller, logger) == null) return;
        Contract c = loadContract(defaultName, controller, logger);
        if (c == null) return;
        PriceSnapshot range = loadRange(side, c, controller, logger);
        if (range == null) return;

        // For SELL the entry limit is the displayed ask plus 100 ticks. With an ask of 50.00 and a
        // tick of 0.25 that is 75.00.
        CVSOrder order = placeOrder(side, orderQuantity, c,
                side == Side.BUY
                        ? range.getDisplayBid() - (c.getTickSize() * originalTickOffset)
                        : range.getDisplayAsk() + (c.getTickSize() * originalTickOffset), controller, logger);
        if (order == null) return;

        // Two contracts are filled before the reprice, so the bracket attaches to an order with 18
        // remaining.
        order = fillOrder(order, fillBeforeReplacement, controller, logger);
        if (order == null) return;

        // The reprice reuses the earlier snapshot, giving ask plus 105 ticks (76.25 in the same
        // example). The returned order replaces the handle.
        order = replaceOrderPrice(order,
                side == Side.BUY
                        ? range.getDisplayBid() - (c.getTickSize() * replaceTickOffset)
                        : range.getDisplayAsk() + (c.getTickSize() * replaceTickOffset), controller, logger);
        if (order == null) return;

        // For SELL the stop is the bid plus 120 ticks and the profitable exit is the bid minus 100
        // ticks. With a bid of 49.75 and a tick of 0.25, these are 79.75 and 24.75.
        OcoStopLossOrProfitableExit descriptor = createStopDescriptor(order,
                side == Side.BUY
                        ? range.getDisplayAsk() - (c.getTickSize() * stopExitTickOffset)
                        : range.getDisplayBid() + (c.getTickSize() * stopExitTickOffset),
                side == Side.BUY
                        ? range.getDisplayAsk() + (c.getTickSize() * profitableExitTickOffset)
                        : range.getDisplayBid() - (c.getTickSize() * profitableExitTickOffset));
        if (descriptor == null) return;

        OrderContingency chart = attachContingency(descriptor, order, controller, logger);
        if (chart == null) return;
        // Placed and stop are passed as a single summed argument, here 0 + 18 = 18.
        if (!verifyEntryAndExit(chart, quantityAfterAttach, entryAfterAttach, exitAfterAttach,
                placedAfterAttach + stopAfterAttach, unplacedAfterAttach, controller, logger)) return;

        order = fillOrder(order, fillAfterReplacement, controller, logger);
        if (order == null) return;
        // The pause lets the bracket respond to the entry fill before its counts are read.
        pause();
        if (!verifyEntryAndExit(chart, quantityAfterFill, entryAfterFill, exitAfterFill,
                placedAfterFill + stopAfterFill, unplacedAfterFill, controller, logger)) return;

        // Both exit handles and their first orders are taken before disconnecting, because the
        // fills made while disconnected act on these exact objects.
        OrderContingency exitHandler = fetchMember(chart, OrderType.PROFITABLE_EXIT, controller, logger);
        if (exitHandler == null) return;
        CVSOrder placedOrder = waitForFirstOrder(exitHandler, controller, logger);
        if (placedOrder == null) return;
        OrderContingency stopHandler = fetchMember(chart, OrderType.STOP_LOSS_EXIT, controller, logger);
        if (stopHandler == null) return;
        CVSOrder stopOrder = waitForFirstOrder(stopHandler, controller, logger);
        if (stopOrder == null) return;

        // Until reconnect succeeds, each failure path reconnects before returning so the
        // connection is not left down.
        if (!disconnect(controller, logger)) return;
        pause();

        // The disconnected fills are entry +1, profitable exit +2 and stop +10. That makes entry 4
        // and exit 12 by the time the bracket is checked again.
        order = fillOrder(order, fillEntryAfterDisconnect, controller, logger);
        if (order == null) {
            reconnect(controller, logger);
            return;
        }
        pause();

        placedOrder = fillOrder(placedOrder, fillExitAfterDisconnect, controller, logger);
        if (placedOrder == null) {
            reconnect(controller, logger);
            return;
        }
        pause();

        stopOrder = fillOrder(stopOrder, fillStopAfterDisconnect, controller, logger);
        if (stopOrder == null) {
            reconnect(controller, logger);
            return;
        }
        pause();

        if (!reconnect(controller, logger)) return;

        // Three pauses give more time than the single pause after each ordinary fill for the
        // bracket to catch up after reconnecting.
        pause();
        pause();
        pause();

        if (!verifyEntryAndExit(chart, quantityAfterReconnect, entryAfterReconnect, exitAfterReconnect,
                placedAfterReconnect + stopAfterReconnect, unplacedAfterReconnect, controller, logger)) return;

        // An entry fill of 10 brings entry to 14. With exit at 12, that yields 2 placed and 4
        // unplaced under a stop of 6.
        order = fillOrder(order, fillRemainderAfterReconnect, controller, logger);
        if (order == null) return;
        pause();

        if (!verifyEntryAndExit(chart, quantityAfterRefill, entryAfterRefill, exitAfterRefill,
                placedAfterRefill + stopAfterRefill, unplacedAfterRefill, controller, logger)) return;

        // The exit handler is asked for its first order again rather than reusing placedOrder,
        // which was already filled for 2 while disconnected.
        CVSOrder nextPlacedOrder = waitForFirstOrder(exitHandler, controller, logger);
        if (nextPlacedOrder == null) return;
        // Filling this order for 2 raises the exit total to 14, matching the entry total, so
        // placed drops back to 0.
        nextPlacedOrder = fillOrder(nextPlacedOrder, fillPlacedAfterRefill, controller, logger);
        if (nextPlacedOrder == null) return;
        pause();

        if (!verifyEntryAndExit(chart, quantityAfterSecondFill, entryAfterSecondFill, exitAfterSecondFill,
                placedAfterSecondFill + stopAfterSecondFill, unplacedAfterSecondFill, controller, logger)) return;

        // Reached only after all five checkpoints have passed.
        succeed("passed");
    }
}
