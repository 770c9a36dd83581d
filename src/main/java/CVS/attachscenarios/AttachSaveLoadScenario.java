/*
 * Checks that an OCO stop-loss/profitable-exit bracket attached to an open one-lot short position
 * survives a save to XML and a load back. execute runs a fixed chain: account, contract, price
 * snapshot, entry order, fill, bracket descriptor, position lookup, attach, verify, save, load,
 * verify again. Each step returns null or false on failure, and execute then returns at once, so
 * succeed is reached only when every step passes. Nothing alters the orders between save and load,
 * so the same expected counts are checked on both sides of the round trip.
 */
package CVS.attachscenarios;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.contingency.OrderContingency;
import CVS.order.algo.OcoStopLossOrProfitableExit;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.xml.XmlNode;

/**
 * POS-C: attach to a position, save, load.
 */
public class AttachSaveLoadScenario extends OcoBracketScenario {
    public AttachSaveLoadScenario() {
        super("POS - C - attach to a position, save, load");
        appendLog("Order: Sell 1 @ASK + 100 ticks");
        appendLog("Fill: +1");
        appendLog("Attach: Stop Loss @Ask + 120 ticks, Profitable @BID - 100 ticks");
        appendLog("Verify: Buy 1 STOP");
        appendLog("Verify: Buy 1 placed");
        appendLog("Verify: Entry 1 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Save");
        appendLog("Load");
        appendLog("Verify: Buy 1 STOP");
        appendLog("Verify: Buy 1 placed");
        appendLog("Verify: Entry 1 filled");
        appendLog("Verify: Exit 0 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // This name is used only when the registry has no primary contract.
        String contractName = "ECL1-";
        Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        if (primary != null) {
            contractName = primary.getName();
        }

        // Every price below picks its bid/ask base and its sign from this value, so switching to
        // BUY mirrors the entry and the bracket.
        Side side = Side.SELL;
        int orderQty = 1;
        int fillQty = 1;
        int entryTicks = 100;
        int stopTicks = 120;
        int profitTicks = 100;
        int entryFilled = 0;
        int expectedQty = 1;
        int entryWorkingQty = 0;
        int placedQty = 1;
        int exitFilled = 0;
        int stopQty = 1;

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

        // A SELL entry rests above the market. With ask 50.00 and tick 0.01 it is 50.00 + 0.01 *
        // 100 = 51.00.
        CVSOrder entryOrder = placeOrder(side, orderQty, contract, side == Side.BUY
            ? prices.getBid() - contract.getTickSize() * entryTicks
            : prices.getAsk() + contract.getTickSize() * entryTicks, controller, logger);
        if (entryOrder == null) {
            return;
        }
        CVSOrder filledOrder = fillOrder(entryOrder, fillQty, controller, logger);
        if (filledOrder == null) {
            return;
        }
        // For a short, the stop sits above the bid and the profit target below it. With bid 49.99
        // and tick 0.01, the stop is 49.99 + 1.20 = 51.19 and the profit is 49.99 - 1.00 = 48.99.
        OcoStopLossOrProfitableExit bracket = createStopDescriptor(filledOrder,
            side == Side.BUY
                ? prices.getAsk() - contract.getTickSize() * stopTicks
                : prices.getBid() + contract.getTickSize() * stopTicks,
            side == Side.BUY
                ? prices.getAsk() + contract.getTickSize() * profitTicks
                : prices.getBid() - contract.getTickSize() * profitTicks);
        if (bracket == null) {
            return;
        }

        pause();

        ObjectList positions = fetchPositions(filledOrder, controller, logger);
        if (positions == null) {
            return;
        }

        // The bracket is attached to the first entry of the position list, cast to FilledOrder,
        // rather than to the entry order.
        OrderContingency contingency = attachContingency(bracket, (FilledOrder) positions.first(), controller, logger);
        if (contingency == null) {
            return;
        }
        // The placed and stop quantities go in as one summed argument, here 1 + 1 = 2.
        if (!verifyEntryAndExit(contingency, entryFilled, expectedQty, entryWorkingQty, placedQty + stopQty, exitFilled, controller, logger)) {
            return;
        }

        XmlNode saved = saveContingency(contingency, controller, logger);
        if (saved == null) {
            return;
        }
        pause();

        // The saved XML is loaded against the filled entry order, and the loaded contingency must
        // then match the pre-save expectations exactly.
        OrderContingency loaded = loadContingencyForOrder(saved, filledOrder, controller, logger);
        if (loaded == null) {
            return;
        }
        pause();
        if (!verifyEntryAndExit(loaded, entryFilled, expectedQty, entryWorkingQty, placedQty + stopQty, exitFilled, controller, logger)) {
            return;
        }
        succeed("passed");
    }
}
