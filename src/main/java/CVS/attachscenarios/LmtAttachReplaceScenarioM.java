/*
 * Runs one scripted check of a sell limit order that is partly filled, repriced and then given a
 * stop-loss and profitable-exit bracket, and compares the bracket's counts against fixed expected
 * values at four checkpoints. The constructor records the script as log lines. execute then drives
 * each step through helpers inherited from OcoBracketScenario, which return null or false on
 * failure; either result ends the run early without calling succeed. The entry order handle is
 * reassigned after every fill or replace, so later steps act on the latest returned order. Between
 * the second and third checkpoints the connection is dropped, and fills are applied to the entry,
 * profitable-exit and stop orders before reconnecting.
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

public class LmtAttachReplaceScenarioM extends OcoBracketScenario {

    /**
     * The description and log lines repeat the numbers used in execute by hand. Changing a
     * quantity or tick offset there means editing this text too, because nothing derives it from
     * the constants.
     */
    public LmtAttachReplaceScenarioM() {
        super("LMT - M - attach to replaced partial filled order, then fill order, disconnect, fill order, " +
                "fill placed, fill stop loss, reconnect, fill order");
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
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // This fallback name is used only when the registry has no primary contract. Otherwise the
        // primary contract's own name is what loadContract looks up.
        String defaultName = "ECL1-";
        Contract defaultContract = OrderSlotRegistry.getInstance().getPrimary();
        if (defaultContract != null) {
            defaultName = defaultContract.getName();
        }

        // All quantities are contracts of the entry order. The 20 ordered minus the 2 filled
        // before the reprice leaves the 18 that every checkpoint expects as the bracket quantity.
        Side side = Side.SELL;
        int orderQuantity = 20;
        int fillBeforeReplacement = 2;
        int fillAfterReplacement = 3;
        int fillEntryAfterDisconnect = 1;
        int fillExitAfterDisconnect = 2;
        int fillStopAfterDisconnect = 10;
        int fillRemainderAfterReconnect = 10;
        int originalTickOffset = 100;
        int replaceTickOffset = 105;
        int stopExitTickOffset = 120;
        int profitableExitTickOffset = 100;
        // expected state per check: quantity, entry filled, exit filled, placed, unplaced, stop
        int quantityAfterAttach = 18;
        // Across all four checkpoints the constants keep three relations. Stop equals 18 minus
        // exit filled. Placed equals entry filled minus exit filled, floored at 0. Unplaced equals
        // stop minus placed. At attach this gives stop 18 - 0 = 18, placed 0 and unplaced 18.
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
        // After reconnect, entry is 3 + 1 = 4 and exit is 2 + 10 = 12, so stop is 18 - 12 = 6.
        // Placed is 4 - 12, floored to 0, and unplaced is 6 - 0 = 6.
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

        // Each loader returns null on failure and the run stops there. The account result is only
        // checked, not kept.
        if (loadAccount(controller, logger) == null) return;
        Contract contract = loadContract(defaultName, controller, logger);
        if (contract == null) return;
        PriceSnapshot prices = loadRange(side, contract, controller, logger);
        if (prices == null) return;

        // With side SELL the limit price is the displayed ask plus 100 ticks. For example, an ask
        // of 50.00 with a tick of 0.25 gives 75.00.
        CVSOrder order = placeOrder(side, orderQuantity, contract,
                side == Side.BUY
                        ? prices.getDisplayBid() - (contract.getTickSize() * originalTickOffset)
                        : prices.getDisplayAsk() + (contract.getTickSize() * originalTickOffset), controller, logger);
        if (order == null) return;

        // This partial fill of 2 happens before the reprice, so the bracket is later attached to
        // an order with 18 still open.
        order = fillOrder(order, fillBeforeReplacement, controller, logger);
        if (order == null) return;

        // The reprice uses the same snapshot loaded earlier, not a fresh quote: ask plus 105
        // ticks, or 76.25 in the example above. The returned order replaces the handle.
        order = replaceOrderPrice(order,
                side == Side.BUY
                        ? prices.getDisplayBid() - (contract.getTickSize() * replaceTickOffset)
                        : prices.getDisplayAsk() + (contract.getTickSize() * replaceTickOffset), controller, logger);
        if (order == null) return;

        // For SELL the stop is the displayed bid plus 120 ticks and the profitable exit is the bid
        // minus 100 ticks. Both are based on the bid, not the ask the entry used; a bid of 49.75
        // with a tick of 0.25 gives 79.75 and 24.75.
        OcoStopLossOrProfitableExit descriptor = createStopDescriptor(order,
                side == Side.BUY
                        ? prices.getDisplayAsk() - (contract.getTickSize() * stopExitTickOffset)
                        : prices.getDisplayBid() + (contract.getTickSize() * stopExitTickOffset),
                side == Side.BUY
                        ? prices.getDisplayAsk() + (contract.getTickSize() * profitableExitTickOffset)
                        : prices.getDisplayBid() - (contract.getTickSize() * profitableExitTickOffset));
        if (descriptor == null) return;

        OrderContingency chart = attachContingency(descriptor, order, controller, logger);
        if (chart == null) return;
        // The fourth count argument is placed and stop summed (0 + 18 = 18), so the check receives
        // them as one combined figure.
        if (!verifyEntryAndExit(chart, quantityAfterAttach, entryAfterAttach, exitAfterAttach,
                placedAfterAttach + stopAfterAttach, unplacedAfterAttach, controller, logger)) return;

        order = fillOrder(order, fillAfterReplacement, controller, logger);
        if (order == null) return;
        // The pause gives the bracket time to react to the fill before its counts are compared.
        // The check right after attach has no pause.
        pause();
        if (!verifyEntryAndExit(chart, quantityAfterFill, entryAfterFill, exitAfterFill,
                placedAfterFill + stopAfterFill, unplacedAfterFill, controller, logger)) return;

        // Handles to the profitable-exit and stop-loss orders are taken while still connected,
        // because the disconnected steps below fill those order objects directly.
        OrderContingency exitHandler = fetchMember(chart, OrderType.PROFITABLE_EXIT, controller, logger);
        if (exitHandler == null) return;
        CVSOrder placedOrder = waitForFirstOrder(exitHandler, controller, logger);
        if (placedOrder == null) return;
        OrderContingency stopHandler = fetchMember(chart, OrderType.STOP_LOSS_EXIT, controller, logger);
        if (stopHandler == null) return;
        CVSOrder stopOrder = waitForFirstOrder(stopHandler, controller, logger);
        if (stopOrder == null) return;

        // From here until reconnect, every failing step calls reconnect before returning, so the
        // run does not end with the connection left down.
        if (!disconnect(controller, logger)) return;
        pause();

        // These fills are made while disconnected: entry +1 (4 in total), then profitable exit +2
        // and stop +10, giving 12 exit contracts for the bracket to account for after
        // reconnecting.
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

        // Three pauses, against one after each ordinary fill, give the bracket longer to absorb
        // the fills made while disconnected before the next check.
        pause();
        pause();
        pause();

        if (!verifyEntryAndExit(chart, quantityAfterReconnect, entryAfterReconnect, exitAfterReconnect,
                placedAfterReconnect + stopAfterReconnect, unplacedAfterReconnect, controller, logger)) return;

        // A further entry fill of 10 brings entry to 14. With 12 exited, that leaves 14 - 12 = 2
        // placed and 6 - 2 = 4 unplaced, while the stop stays at 6.
        order = fillOrder(order, fillRemainderAfterReconnect, controller, logger);
        if (order == null) return;
        pause();

        if (!verifyEntryAndExit(chart, quantityAfterRefill, entryAfterRefill, exitAfterRefill,
                placedAfterRefill + stopAfterRefill, unplacedAfterRefill, controller, logger)) return;

        // Reached only when every step and check above returned a usable result.
        succeed("passed");
    }
}
