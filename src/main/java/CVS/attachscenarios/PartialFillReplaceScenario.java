/*
 * Checks that an OCO bracket on a filled three-lot short position still reloads correctly after it
 * has been saved and then changed. After the save, both exit orders have their quantity raised,
 * are partly filled, and have their quantity lowered. execute declares three sets of expected
 * values up front: after attach, after load, and after a final stop fill that must leave the
 * contingency COMPLETE_FILLED. Each step returns null or false on failure, and the method returns
 * at that point. The stop and profitable orders are taken from the attached contingency before the
 * save, so every later replace or fill acts on them. After the load, the stop order is looked up
 * again from the loaded contingency.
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
 * POS-E: attach to a position, save, cancel/replace stop/profitable qty, partially fill them,
 * cancel/replace again, load, then fill the remaining stop qty.
 */
public class PartialFillReplaceScenario extends OcoBracketScenario {
    public PartialFillReplaceScenario() {
        super("POS - E - attach to position, save, cxlr stop/profitable qty, partial fill stop/profitable, cxlr stop/profitable qty, load");
        appendLog("Position: Sold 3 @ASK + 100 ticks");
        appendLog("Attach: OCO Stop Loss @ASK + 120 ticks / Profitable Exit @BID - 100 ticks");
        appendLog("Verify: Buy 3 placed");
        appendLog("Verify: Buy 3 STOP");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Save");
        appendLog("Replace: Buy 3 @BID + 100");
        appendLog("   with: Buy 5 @BID + 100");
        appendLog("Replace: Buy 3 @ASK + 120");
        appendLog("   with: Buy 5 @ASK + 120");
        appendLog("Partial fill profitable: +1");
        appendLog("Partial fill stop: +1");
        appendLog("Replace: Buy 4 @BID + 100");
        appendLog("   with: Buy 2 @BID + 100");
        appendLog("Replace: Buy 4 @ASK + 120 STOP");
        appendLog("   with: Buy 2 @ASK + 120 STOP");
        appendLog("Load");
        appendLog("Verify: Buy 1 placed");
        appendLog("Verify: Buy 1 STOP");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 2 filled");
        appendLog("Fill stop: +1");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Buy 0 STOP");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 3 filled");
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
        int partialFillQty = 1;
        // Each exit order goes from 3 up to raisedQty 5, takes a partial fill of 1, and then drops
        // to loweredQty 2.
        int raisedQty = 5;
        int loweredQty = 2;
        int entryTicks = 100;
        int profitTicks = 100;
        int stopTicks = 120;
        int stopFillQty = 1;

        // expected after attach
        int entryFilled = 0;
        int expectedQty = 3;
        int placedQty = 3;
        int stopQty = 3;
        int exitFilled = 0;

        // expected after load
        int loadedEntryFilled = 0;
        int loadedQty = 3;
        int loadedPlacedQty = 1;
        int loadedStopQty = 1;
        // Before the load, one exit filled on each exit order, so 2 of the 3-lot position has
        // exited and 1 lot each is left working.
        int loadedExitFilled = 2;

        // expected after the final stop fill
        int finalEntryFilled = 0;
        int finalQty = 3;
        int finalPlacedQty = 0;
        int finalStopQty = 0;
        // The final stop fill adds 1 to the 2 already filled, giving 3 = finalQty, with no placed
        // or stop quantity left.
        int finalExitFilled = 3;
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
        // The entry is filled for the full orderQty, so the position holds 3 lots before the
        // bracket is built.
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
        // The stop order and the profit order are captured here, before the save, because the
        // replace and fill steps need live order references.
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
        // The save happens before any change, so the XML records 3-lot exits while the live orders
        // drift away from that state before the load.
        XmlNode saved = saveContingency(contingency, controller, logger);
        if (saved == null) {
            return;
        }
        pause();

        // Each replace returns a new order reference, and later steps use that reference instead
        // of the original.
        CVSOrder replacedProfit = replaceOrderQty(profitOrder, raisedQty, controller, logger);
        if (replacedProfit == null) {
            return;
        }
        pause();
        CVSOrder replacedStop = replaceOrderQty(stopOrder, raisedQty, controller, logger);
        if (replacedStop == null) {
            return;
        }
        pause();
        // The reference returned by the fill replaces the old one, so the quantity reduction below
        // applies to the partly filled order.
        replacedProfit = fillOrder(replacedProfit, partialFillQty, controller, logger);
        if (replacedProfit == null) {
            return;
        }
        pause();
        replacedStop = fillOrder(replacedStop, partialFillQty, controller, logger);
        if (replacedStop == null) {
            return;
        }
        pause();
        // The results of both reductions are discarded, because nothing after the load uses these
        // references.
        if (replaceOrderQty(replacedProfit, loweredQty, controller, logger) == null) {
            return;
        }
        pause();
        if (replaceOrderQty(replacedStop, loweredQty, controller, logger) == null) {
            return;
        }
        pause();

        // The saved XML is loaded against the position instead of the entry order.
        OrderContingency loaded = loadContingencyForAccount(saved, (FilledOrder) positions.first(), controller, logger);
        if (loaded == null) {
            return;
        }
        if (!verifyEntryAndExitPlaced(loaded, loadedEntryFilled, loadedQty, loadedPlacedQty + loadedStopQty, loadedExitFilled, controller, logger)) {
            return;
        }
        // The stop order is looked up again from the loaded contingency rather than reusing
        // stopOrder from before the save.
        OrderContingency loadedStopExit = fetchMember(loaded, OrderType.STOP_LOSS_EXIT, controller, logger);
        if (loadedStopExit == null) {
            return;
        }
        CVSOrder loadedStopOrder = waitForFirstOrder(loadedStopExit, controller, logger);
        if (loadedStopOrder == null) {
            return;
        }

        // A fill of 1 matches the single stop lot expected to be working after the load.
        if (fillOrder(loadedStopOrder, stopFillQty, controller, logger) == null) {
            return;
        }
        pause();
        if (!verifyEntryAndExitPlaced(loaded, finalEntryFilled, finalQty, finalPlacedQty + finalStopQty, finalExitFilled, controller, logger)) {
            return;
        }
        // The status check runs only after the exit counts have matched, so a wrong count ends the
        // run first.
        if (!verifyStatus(loaded, OrderState2.COMPLETE_FILLED, controller, logger)) {
            return;
        }
        succeed("passed");
    }
}
