/*
 * Runs one end-to-end check of a stop-loss/profitable-exit OCO bracket attached to a partly
 * filled, repriced sell limit order, where three fills happen while the connection is down.
 * execute walks a fixed chain of helpers inherited from OcoBracketScenario: it loads the account,
 * contract and price snapshot, places and part-fills the entry, reprices it, then builds and
 * attaches the bracket. It then fills the entry, disconnects, fills the entry and both exit
 * orders, reconnects and verifies. Each helper signals failure with null or false and the chain
 * stops there, so every later step can rely on the objects the earlier ones returned.
 */
package CVS.attachscenarios;

import CVS.dom.connection.CVSOrder;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderType;
import CVS.order.algo.OcoStopLossOrProfitableExit;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.order.Side;

public class DisconnectReconnectFillScenario extends OcoBracketScenario {

    /**
     * The name passed to super and the appended lines are the human-readable script of the run;
     * execute never reads them, and its quantities and tick offsets are separate locals, so a
     * change to either side has to be copied to the other by hand.
     */
    public DisconnectReconnectFillScenario() {
        super("LMT - L - attach to replaced partial filled order, then fill order, disconnect, fill order, fill placed, fill stop loss, reconnect");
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
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // A fixed symbol is only the fallback; when the registry holds a primary contract, its
        // name is used instead.
        String symbol = "ECL1-";
        Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        if (primary != null) {
            symbol = primary.getName();
        }
        // Side is fixed to SELL, so every side == Side.BUY test below takes its SELL arm; the BUY
        // arms only come into play if this value is changed.
        Side side = Side.SELL;
        int orderQty = 20;
        int fillQty = 2;
        int orderFillQty = 3;
        int fillOneQty = 1;
        int placedFillQty = 2;
        int stopFillQty = 10;
        int orderTicks = 100;
        int replaceTicks = 105;
        int stopTicks = 120;
        int profitTicks = 100;
        // Expected values for the three checks, derived from the fills: 20 − 2 = 18 is what the
        // bracket covers at attach, 3 + 1 = 4 entry fills after attach, 2 + 10 = 12 exit fills,
        // and 18 − 12 = 6 left open at the end.
        int unplaced1 = 18;
        int placed1 = 0;
        int entryFilled1 = 0;
        int exitFilled1 = 0;
        int stopQty1 = 18;
        int stopAddend1 = 18;
        int stopQty2 = 18;
        int placed2 = 3;
        int entryFilled2 = 0;
        int exitFilled2 = 3;
        int unplaced2 = 15;
        int stopAddend2 = 18;
        int stopQty3 = 18;
        int entryFilled3 = 4;
        int exitFilled3 = 12;
        int placed3 = 0;
        int unplaced3 = 6;
        int stopAddend3 = 6;
        // Any failed step returns before succeed, so "passed" is set only after the
        // post-reconnect check.
        if (loadAccount(controller, logger) == null) {
            return;
        }
        Contract contract = loadContract(symbol, controller, logger);
        if (contract == null) {
            return;
        }
        PriceSnapshot snapshot = loadRange(side, contract, controller, logger);
        if (snapshot == null) {
            return;
        }
        // For SELL the limit is ask + 100 ticks; with ask 50.00 and tick size 0.01 that is 50.00 +
        // 1.00 = 51.00.
        double limit = side == Side.BUY ? snapshot.getBid() - contract.getTickSize() * orderTicks : snapshot.getAsk() + contract.getTickSize() * orderTicks;
        CVSOrder entryOrder = placeOrder(side, orderQty, contract, limit, controller, logger);
        if (entryOrder == null) {
            return;
        }
        CVSOrder filledOrder = fillOrder(entryOrder, fillQty, controller, logger);
        if (filledOrder == null) {
            return;
        }
        // The new price comes from the same snapshot, 105 ticks out, so only the price of the
        // order with 2 already filled changes; the returned order is the one the bracket attaches
        // to and that all later entry fills use.
        double replaceLimit = side == Side.BUY ? snapshot.getBid() - contract.getTickSize() * replaceTicks : snapshot.getAsk() + contract.getTickSize() * replaceTicks;
        CVSOrder replacedOrder = replaceOrderPrice(filledOrder, replaceLimit, controller, logger);
        if (replacedOrder == null) {
            return;
        }
        // For SELL the stop sits above the market at bid + 120 ticks and the profit target below
        // at bid − 100 ticks, both from the snapshot taken at the start rather than a fresh quote.
        double stopPrice = side == Side.BUY ? snapshot.getAsk() - contract.getTickSize() * stopTicks : snapshot.getBid() + contract.getTickSize() * stopTicks;
        double profitPrice = side == Side.BUY ? snapshot.getAsk() + contract.getTickSize() * profitTicks : snapshot.getBid() - contract.getTickSize() * profitTicks;
        OcoStopLossOrProfitableExit oco = createStopDescriptor(replacedOrder, stopPrice, profitPrice);
        if (oco == null) {
            return;
        }
        OrderContingency contingency = attachContingency(oco, replacedOrder, controller, logger);
        if (contingency == null) {
            return;
        }
        // The first check runs straight after attach with no pause, since nothing has filled since
        // the bracket was built.
        if (!verifyEntryAndExit(contingency, unplaced1, placed1, entryFilled1, exitFilled1 + stopAddend1, stopQty1, controller, logger)) {
            return;
        }
        // Fills act on replacedOrder, the order the bracket is attached to, not on the original
        // entryOrder.
        CVSOrder orderToFill = fillOrder(replacedOrder, orderFillQty, controller, logger);
        if (orderToFill == null) {
            return;
        }
        // The pause sits between the fill and the check that reads the bracket's counts.
        pause();
        if (!verifyEntryAndExit(contingency, stopQty2, placed2, entryFilled2, exitFilled2 + stopAddend2, unplaced2, controller, logger)) {
            return;
        }
        // Both exit members and their first orders are looked up while still connected, because
        // the fills made during the disconnect act directly on these order handles.
        OrderContingency profitableExit = fetchMember(contingency, OrderType.PROFITABLE_EXIT, controller, logger);
        if (profitableExit == null) {
            return;
        }
        CVSOrder profitOrder = waitForFirstOrder(profitableExit, controller, logger);
        if (profitOrder == null) {
            return;
        }
        OrderContingency stopExit = fetchMember(contingency, OrderType.STOP_LOSS_EXIT, controller, logger);
        if (stopExit == null) {
            return;
        }
        CVSOrder stopOrder = waitForFirstOrder(stopExit, controller, logger);
        if (stopOrder == null) {
            return;
        }
        // From here until reconnect, any failed step reconnects before it returns.
        if (!disconnect(controller, logger)) {
            return;
        }
        pause();
        // Three fills while disconnected, each followed by a pause: +1 on the entry, +2 on the
        // profitable exit and +10 on the stop loss.
        CVSOrder orderFilled = fillOrder(orderToFill, fillOneQty, controller, logger);
        if (orderFilled == null) {
            reconnect(controller, logger);
            return;
        }
        pause();
        CVSOrder placedFilled = fillOrder(profitOrder, placedFillQty, controller, logger);
        if (placedFilled == null) {
            reconnect(controller, logger);
            return;
        }
        pause();
        CVSOrder stopFilled = fillOrder(stopOrder, stopFillQty, controller, logger);
        if (stopFilled == null) {
            reconnect(controller, logger);
            return;
        }
        pause();
        if (!reconnect(controller, logger)) {
            return;
        }
        // Three pauses separate the reconnect from the final check, which has to see the fills
        // made while the connection was down.
        pause();
        pause();
        pause();
        // Expected after reconnect: 3 + 1 = 4 entry fills, 2 + 10 = 12 exit fills and 18 − 12 = 6
        // still open.
        if (!verifyEntryAndExit(contingency, stopQty3, entryFilled3, exitFilled3, placed3 + stopAddend3, unplaced3, controller, logger)) {
            return;
        }
        succeed("passed");
    }
}
