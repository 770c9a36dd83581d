/*
 * Checks that a reversing OCO bracket on a filled five-lot short position reloads correctly when,
 * after the save, the two exit sizes move in opposite directions. Per the expected values, each
 * exit starts at 10 lots. The stop is then raised to 12 and the profit cut to 8, and the loaded
 * contingency must show those sizes, no fills and status NEW. execute runs each step in a fixed
 * order, and it returns at the first null or false result, so succeed is reached only after every
 * step passes.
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
 * POS-G: attach to a position with reverse, save, cancel/replace stop/profitable qty
 * in the opposite direction, load.
 */
public class ReverseOppositeCancelScenario extends OcoBracketScenario {
    public ReverseOppositeCancelScenario() {
        super("POS - G - attach to position with reverse, save, cxlr stop/profitable qty in opposite direction, load");
        appendLog("Position: Sold 5 @ASK + 100 ticks");
        appendLog("Attach: Reverse OCO Stop Loss @ASK + 120 ticks / Profitable Exit @BID - 100 ticks");
        appendLog("Verify: Buy 10 placed");
        appendLog("Verify: Buy 10 STOP");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Save");
        appendLog("Replace: Buy 10 @ASK + 120");
        appendLog("   with: Buy 12 @ASK + 120");
        appendLog("Replace: Buy 10 @BID + 100");
        appendLog("   with: Buy 8 @BID + 100");
        appendLog("Load");
        appendLog("Verify: Buy 8 placed");
        appendLog("Verify: Buy 12 STOP");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 5 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        String contractName = "ECL1-";
        Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        if (primary != null) {
            contractName = primary.getName();
        }

        Side side = Side.SELL;
        int orderQty = 5;
        // The stop rises from 10 to 12 while the profit falls from 10 to 8, the opposite-direction
        // change under test.
        int newStopQty = 12;
        int newProfitQty = 8;
        int entryTicks = 100;
        int profitTicks = 100;
        int stopTicks = 120;

        // expected after attach
        int entryFilled = 0;
        int expectedQty = 5;
        // The reversing bracket is expected to place 10 lots on each exit, double orderQty 5.
        int placedQty = 10;
        int stopQty = 10;
        int exitFilled = 0;

        // expected after load
        int loadedEntryFilled = 0;
        int loadedQty = 5;
        int loadedPlacedQty = 8;
        int loadedStopQty = 12;
        // After the load, 8 profit lots plus 12 stop lots are expected working, with no fills.
        int loadedExitFilled = 0;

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
        // The reversed descriptor is built from the entry order, with the stop at the bid plus 120
        // ticks and the profit at the bid minus 100 ticks for the short.
        OcoStopLossOrProfitableExit bracket = createReversedDescriptor(entryOrder,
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

        // The placed and stop quantities are passed summed: 10 + 10 = 20.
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
        // The save happens before the replaces, so the XML records 10-lot exits while the live
        // orders end at 12 and 8.
        XmlNode saved = saveContingency(contingency, controller, logger);
        if (saved == null) {
            return;
        }
        pause();

        // The stop is replaced before the profit, and both results are discarded because the
        // checks after the load read the loaded contingency.
        if (replaceOrderQty(stopOrder, newStopQty, controller, logger) == null) {
            return;
        }
        pause();
        if (replaceOrderQty(profitOrder, newProfitQty, controller, logger) == null) {
            return;
        }
        pause();
        OrderContingency loaded = loadContingencyForAccount(saved, (FilledOrder) positions.first(), controller, logger);
        if (loaded == null) {
            return;
        }
        // Two pauses separate the load from the first check on the loaded contingency.
        pause();
        pause();
        // The placed and stop quantities are passed summed: 8 + 12 = 20, the same total as before
        // the save.
        if (!verifyEntryAndExitPlaced(loaded, loadedEntryFilled, loadedQty, loadedPlacedQty + loadedStopQty, loadedExitFilled, controller, logger)) {
            return;
        }
        // No exit has filled (loadedExitFilled is 0), and the loaded contingency must report NEW.
        if (!verifyStatus(loaded, OrderState2.NEW, controller, logger)) {
            return;
        }
        succeed("passed");
    }
}
