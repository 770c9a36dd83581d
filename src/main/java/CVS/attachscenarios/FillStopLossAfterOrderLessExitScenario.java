/*
 * Runs one end-to-end check of a stop-loss/profitable-exit OCO bracket on a partly filled,
 * repriced sell limit order, where the stop loss fills for more than the entry has filled and a
 * later entry fill stays below that exit total. execute chains helpers from OcoBracketScenario: it
 * loads the account, contract and prices, places, part-fills and reprices the entry, then attaches
 * the bracket. It then fills the entry, fills the stop loss and fills the entry again, with a
 * count check after each stage. A null or false from any helper ends the run before succeed is
 * called.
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

public class FillStopLossAfterOrderLessExitScenario extends OcoBracketScenario {

    /**
     * The constructor text and log lines only describe the run; execute keeps its own quantities
     * as locals, so edits to one must be made to the other as well.
     */
    public FillStopLossAfterOrderLessExitScenario() {
        super("LMT - I - attach to replaced partial filled order, then fill order, fill stop loss > placed, fill order < filled exit");
        appendLog("Order: Sell 20 @ASK + 100 ticks");
        appendLog("Fill: +2");
        appendLog("Replace: @ASK + 105 ticks");
        appendLog("Attach: Stop Loss @Ask + 120 ticks, Profitable @BID - 100 ticks");
        appendLog("Verify: Buy 18 unplaced");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Buy 18 STOP");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill Order: +5");
        appendLog("Verify: Buy 13 unplaced");
        appendLog("Verify: Buy 5 placed");
        appendLog("Verify: Buy 18 STOP");
        appendLog("Verify: Entry 5 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill Stop Loss: +10");
        appendLog("Verify: Buy 8 unplaced");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Buy 8 STOP");
        appendLog("Verify: Entry 5 filled");
        appendLog("Verify: Exit 10 filled");
        appendLog("Fill Order: +3");
        appendLog("Verify: Buy 8 unplaced");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Buy 8 STOP");
        appendLog("Verify: Entry 8 filled");
        appendLog("Verify: Exit 10 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // The registry's primary contract name, when present, replaces the fixed fallback symbol.
        String symbol = "ECL1-";
        Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        if (primary != null) {
            symbol = primary.getName();
        }
        // With side fixed to SELL, every side == Side.BUY test below takes its SELL arm.
        Side side = Side.SELL;
        int orderQty = 20;
        int fillQty = 2;
        int orderFillQty = 5;
        int lastFillQty = 3;
        int stopFillQty = 10;
        int orderTicks = 100;
        int replaceTicks = 105;
        int stopTicks = 120;
        int profitTicks = 100;
        // Expected values, from the fills: 20 − 2 = 18 covered at attach, 5 entry fills, then a
        // stop fill of 10 leaving 18 − 10 = 8, then 5 + 3 = 8 entry fills, still under the 10 exit
        // fills.
        int unplaced1 = 18;
        int placed1 = 0;
        int entryFilled1 = 0;
        int exitFilled1 = 0;
        int stopQty1 = 18;
        int stopAddend1 = 18;
        int stopQty2 = 18;
        int placed2 = 5;
        int entryFilled2 = 0;
        int exitFilled2 = 5;
        int unplaced2 = 13;
        int stopAddend2 = 18;
        int stopQty3 = 18;
        int placed3 = 5;
        int stopFill3 = 10;
        int exitFilled3 = 0;
        int unplaced3 = 8;
        int stopAddend3 = 8;
        int stopQty4 = 18;
        int placed4 = 8;
        int stopFill4 = 10;
        int exitFilled4 = 0;
        int unplaced4 = 8;
        int stopAddend4 = 8;
        // Every step returns early on a null or false result, leaving succeed uncalled, so the run
        // passes only after the fourth check.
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
        // For SELL the limit is ask + 100 ticks, e.g. ask 50.00 with tick 0.01 gives 51.00.
        double limit = side == Side.BUY ? snapshot.getBid() - contract.getTickSize() * orderTicks : snapshot.getAsk() + contract.getTickSize() * orderTicks;
        CVSOrder entryOrder = placeOrder(side, orderQty, contract, limit, controller, logger);
        if (entryOrder == null) {
            return;
        }
        CVSOrder filledOrder = fillOrder(entryOrder, fillQty, controller, logger);
        if (filledOrder == null) {
            return;
        }
        // The replacement price also comes from the original snapshot, at 105 ticks; later entry
        // fills use the returned order.
        double replaceLimit = side == Side.BUY ? snapshot.getBid() - contract.getTickSize() * replaceTicks : snapshot.getAsk() + contract.getTickSize() * replaceTicks;
        CVSOrder replacedOrder = replaceOrderPrice(filledOrder, replaceLimit, controller, logger);
        if (replacedOrder == null) {
            return;
        }
        // For SELL, stop at bid + 120 ticks above the market and profit at bid − 100 ticks below
        // it.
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
        if (!verifyEntryAndExit(contingency, unplaced1, placed1, entryFilled1, exitFilled1 + stopAddend1, stopQty1, controller, logger)) {
            return;
        }
        // Entry fills act on replacedOrder, the order the bracket is attached to.
        CVSOrder orderToFill = fillOrder(replacedOrder, orderFillQty, controller, logger);
        if (orderToFill == null) {
            return;
        }
        pause();
        if (!verifyEntryAndExit(contingency, stopQty2, placed2, entryFilled2, exitFilled2 + stopAddend2, unplaced2, controller, logger)) {
            return;
        }
        // Only the stop-loss member is needed here; its first order is fetched so it can be filled
        // directly.
        OrderContingency stopLossExit = fetchMember(contingency, OrderType.STOP_LOSS_EXIT, controller, logger);
        if (stopLossExit == null) {
            return;
        }
        CVSOrder stopLossOrder = waitForFirstOrder(stopLossExit, controller, logger);
        if (stopLossOrder == null) {
            return;
        }
        // Stop fill of 10 exceeds the 5 entry fills made since attach, which is the condition this
        // scenario exercises.
        CVSOrder stopFilled = fillOrder(stopLossOrder, stopFillQty, controller, logger);
        if (stopFilled == null) {
            return;
        }
        pause();
        if (!verifyEntryAndExit(contingency, stopQty3, placed3, stopFill3, exitFilled3 + stopAddend3, unplaced3, controller, logger)) {
            return;
        }
        // A final entry fill of 3 brings the entry to 5 + 3 = 8 after attach, still below the 10
        // already filled on the stop loss.
        CVSOrder lastFilled = fillOrder(orderToFill, lastFillQty, controller, logger);
        if (lastFilled == null) {
            return;
        }
        pause();
        // The fourth check expects the same 8 remaining as the third, since 8 entry fills do not
        // pass the 10 exit fills.
        if (!verifyEntryAndExit(contingency, stopQty4, placed4, stopFill4, exitFilled4 + stopAddend4, unplaced4, controller, logger)) {
            return;
        }
        succeed("passed");
    }
}
