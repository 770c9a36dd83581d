/*
 * Checks that an OCO bracket on a filled three-lot short position, saved and then modified,
 * reloads as fully exited. After the save, both exit orders are cut to one lot, moved five ticks
 * closer to the market, and the profitable exit is filled. execute runs each step in a fixed
 * order, and it returns at the first null or false result, so succeed is reached only after every
 * step passes. The stop and profit orders are taken from the attached contingency before the save,
 * and later replaces chain through the references each call returns.
 */
package CVS.attachscenarios;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contingency.OrderType;
import CVS.order.algo.OcoStopLossOrProfitableExit;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.xml.XmlNode;

/**
 * POS-D: attach to a position, save, replace stop/profitable qty and price, fill profitable, load.
 */
public class ReplaceStopProfitableScenario extends OcoBracketScenario {
    public ReplaceStopProfitableScenario() {
        super("POS - D - attach to position, save, replace the stop and profitable's qty and price, then fill profitable, load");
        appendLog("Position: Sold 3 @ASK + 100 ticks");
        appendLog("Attach: OCO Stop Loss @ASK + 120 ticks / Profitable Exit @BID - 100 ticks");
        appendLog("Verify: Buy 3 placed");
        appendLog("Verify: Buy 3 STOP");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Save");
        appendLog("Replace: Buy 3 @BID + 100");
        appendLog("   with: Buy 1 @BID + 100");
        appendLog("Replace: Buy 3 @ASK + 120 STOP");
        appendLog("   with: Buy 1 @ASK + 120 STOP");
        appendLog("Replace: Buy 1 @BID + 100");
        appendLog("   with: Buy 1 @BID + 95");
        appendLog("Replace: Buy 1 @ASK + 120 STOP");
        appendLog("   with: Buy 1 @ASK + 115 STOP");
        appendLog("Fill profitable: +1");
        appendLog("Load");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Buy 0 STOP");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 1 filled");
        appendLog("Status: COMPLETE_FILLED");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        String contractName = "ECL1-";
        Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        if (primary != null) {
            contractName = primary.getName();
        }

        Side side = Side.SELL;
        int orderQty = 3;
        // Both exits are cut from 3 to 1 lot before their prices change.
        int replaceQty = 1;
        int entryTicks = 100;
        int profitTicks = 100;
        int stopTicks = 120;
        // 95 and 115 ticks move both exits five ticks nearer the bid. With bid 49.99 and tick
        // 0.01, the profit goes from 48.99 to 49.04 and the stop from 51.19 to 51.14.
        int newProfitTicks = 95;
        int newStopTicks = 115;
        int profitFillQty = 1;

        // expected after attach
        int entryFilled = 0;
        int expectedQty = 3;
        int placedQty = 3;
        int stopQty = 3;
        int exitFilled = 0;

        // expected after load
        int loadedEntryFilled = 0;
        int loadedQty = 3;
        int loadedPlacedQty = 0;
        int loadedStopQty = 0;
        // After the 1-lot profitable fill, nothing is left placed or on stop and one exit has
        // filled.
        int loadedExitFilled = 1;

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

        CVSOrder entryOrder = placeOrder(side, orderQty, contract, side == Side.BUY
            ? prices.getBid() - contract.getTickSize() * entryTicks
            : prices.getAsk() + contract.getTickSize() * entryTicks, controller, logger);
        if (entryOrder == null) {
            return;
        }
        CVSOrder filledOrder = fillOrder(entryOrder, orderQty, controller, logger);
        if (filledOrder == null) {
            return;
        }
        pause();
        // The stop is the bid plus 120 ticks and the profit is the bid minus 100 ticks, putting
        // the stop above and the target below the short position.
        OcoStopLossOrProfitableExit bracket = createStopDescriptor(filledOrder,
            side == Side.BUY ? prices.getAsk() - contract.getTickSize() * stopTicks : prices.getBid() + contract.getTickSize() * stopTicks,
            side == Side.BUY ? prices.getAsk() + contract.getTickSize() * profitTicks : prices.getBid() - contract.getTickSize() * profitTicks);
        if (bracket == null) {
            return;
        }

        pause();

        ObjectList positions = fetchPositions(filledOrder, controller, logger);
        if (positions == null) {
            return;
        }

        // The bracket is attached to the first entry of the position list, which the cast assumes
        // is a FilledOrder.
        OrderContingency contingency = attachContingency(bracket, (FilledOrder) positions.first(), controller, logger);
        if (contingency == null) {
            return;
        }
        pause();

        // The placed and stop quantities are passed summed: 3 + 3 = 6.
        if (!verifyEntryAndExitPlaced(contingency, entryFilled, expectedQty, placedQty + stopQty, exitFilled, controller, logger)) {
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
        OrderContingency profitExit = fetchMember(contingency, OrderType.PROFITABLE_EXIT, controller, logger);
        if (profitExit == null) {
            return;
        }
        CVSOrder profitOrder = waitForFirstOrder(profitExit, controller, logger);
        if (profitOrder == null) {
            return;
        }
        // The save happens after the exit orders are captured and before any change, so the XML
        // holds the original 3-lot exits.
        XmlNode saved = saveContingency(contingency, controller, logger);
        if (saved == null) {
            return;
        }
        pause();

        // Quantity is replaced before price on both orders, and each price replace takes the
        // reference returned by the quantity replace.
        CVSOrder replacedProfit = replaceOrderQty(profitOrder, replaceQty, controller, logger);
        if (replacedProfit == null) {
            return;
        }
        pause();
        CVSOrder replacedStop = replaceOrderQty(stopOrder, replaceQty, controller, logger);
        if (replacedStop == null) {
            return;
        }
        pause();
        // For a short, the new profit price is the bid minus 95 ticks.
        replacedProfit = replaceOrderPrice(replacedProfit, side == Side.BUY
            ? prices.getAsk() + contract.getTickSize() * newProfitTicks
            : prices.getBid() - contract.getTickSize() * newProfitTicks, controller, logger);
        if (replacedProfit == null) {
            return;
        }
        pause();
        // The stop's price replace result is not kept, since only the profitable order is used
        // after this.
        if (replaceOrderPrice(replacedStop, side == Side.BUY
            ? prices.getAsk() - contract.getTickSize() * newStopTicks
            : prices.getBid() + contract.getTickSize() * newStopTicks, controller, logger) == null) {
            return;
        }
        pause();
        // Only the profitable exit is filled, with the 1 lot left after the quantity cut.
        if (fillOrder(replacedProfit, profitFillQty, controller, logger) == null) {
            return;
        }
        pause();

        // The saved XML is loaded against the position, after the fill has already happened.
        OrderContingency loaded = loadContingencyForAccount(saved, (FilledOrder) positions.first(), controller, logger);
        if (loaded == null) {
            return;
        }
        // 0 + 0 = 0 placed lots are expected, with one exit counted as filled.
        if (!verifyEntryAndExitPlaced(loaded, loadedEntryFilled, loadedQty, loadedPlacedQty + loadedStopQty, loadedExitFilled, controller, logger)) {
            return;
        }
        // The loaded contingency must report COMPLETE_FILLED.
        if (!verifyStatus(loaded, OrderState2.COMPLETE_FILLED, controller, logger)) {
            return;
        }
        succeed("passed");
    }
}
