/*
 * Runs a paper-trading check that an OCO bracket attached to a filled one-lot short position
 * produces exit orders marked manual. execute calls the helpers inherited from OcoBracketScenario
 * in a fixed chain: account, contract, price range, entry order, fill, bracket descriptor,
 * position lookup, attach and count check. It then scans the contract's working orders. Each
 * helper result is tested before the next call, and a null or false result ends the run early
 * without calling succeed. Only a run that clears every check reports "passed".
 */
package CVS.attachscenarios;

import java.util.Iterator;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.contingency.ContingencyRole;
import CVS.contingency.OrderContingency;
import CVS.order.algo.OcoStopLossOrProfitableExit;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;

public class ManualOrderVerificationScenario extends OcoBracketScenario {
    public ManualOrderVerificationScenario() {
        super("POS - I - Manual/Automatic orders verification");
        addStep("Order: Sell 1 @ASK + 100 ticks");
        addStep("Fill: +1");
        addStep("Attach: Stop Loss @Ask + 120 ticks, Profitable @BID - 100 ticks");
        addStep("Verify: Buy 1 STOP");
        addStep("Verify: Buy 1 placed");
        addStep("Verify: Entry 1 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Verify if 2 orders are manual: isManual = true");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        String contractName = "ECL1-";
        // When the registry holds a primary contract, its name replaces the fixed fallback, so the
        // scenario trades that contract.
        Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        if (primary != null) {
            contractName = primary.getName();
        }
        Side side = Side.SELL;
        int entryQty = 1;
        int fillQty = 1;
        // Offsets are tick counts. Each is multiplied by contract.getTickSize() to turn it into a
        // price distance from the displayed bid or ask.
        int entryOffset = 100;
        int stopOffset = 120;
        int profitOffset = 100;
        int entryFilledExpected = 0;
        int entryPlacedExpected = 1;
        int exitFilledExpected = 0;
        int exitPlacedExpected = 1;
        int stopFilledExpected = 0;
        int stopPlacedExpected = 1;

        AccountDescription account = loadAccount(controller, logger);
        if (account == null) {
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
        // For a SELL the entry is priced above the ask. With an ask of 50.00 and a tick of 0.01,
        // that is 50.00 + 0.01 * 100 = 51.00.
        CVSOrder entryOrder = placeOrder(side, entryQty, contract,
                side == Side.BUY
                ? prices.getDisplayBid() - contract.getTickSize() * entryOffset
                : prices.getDisplayAsk() + contract.getTickSize() * entryOffset,
                controller, logger);
        if (entryOrder == null) {
            return;
        }
        CVSOrder filledEntry = fillOrder(entryOrder, fillQty, controller, logger);
        if (filledEntry == null) {
            return;
        }
        // For the SELL case the stop is bid + 120 ticks and the profit target is bid - 100 ticks.
        // With a bid of 49.99 and a tick of 0.01, they come to 51.19 and 48.99.
        OcoStopLossOrProfitableExit descriptor = createStopDescriptor(filledEntry,
                side == Side.BUY
                ? prices.getDisplayAsk() - contract.getTickSize() * stopOffset
                : prices.getDisplayBid() + contract.getTickSize() * stopOffset,
                side == Side.BUY
                ? prices.getDisplayAsk() + contract.getTickSize() * profitOffset
                : prices.getDisplayBid() - contract.getTickSize() * profitOffset);
        if (descriptor == null) {
            return;
        }
        pause();
        ObjectList positions = fetchPositions(filledEntry, controller, logger);
        if (positions == null) {
            return;
        }
        // The bracket is attached to the first element of the position list fetched from the
        // filled entry. The cast requires that element to be a FilledOrder.
        FilledOrder position = (FilledOrder) positions.first();
        OrderContingency contingency = attachContingency(descriptor, position, controller, logger);
        if (contingency == null) {
            return;
        }
        // The fourth count passed is exitPlacedExpected + stopPlacedExpected = 1 + 1 = 2, one
        // placed order for each leg of the bracket.
        if (!verifyEntryAndExit(contingency, entryFilledExpected, entryPlacedExpected,
                exitFilledExpected, exitPlacedExpected + stopPlacedExpected,
                stopFilledExpected, controller, logger)) {
            return;
        }
        pause();
        ObjectListView workingOrders = OrderEntryAPI.getInstance().getWorkingOrdersForContract(account,
                TradingMode.PAPER, contract);
        if (workingOrders == null) {
            return;
        }
        // A null order ends the scan and the run before succeed is reached.
        Iterator iterator = workingOrders.iterator();
        while (iterator.hasNext()) {
            CVSOrder order = (CVSOrder) iterator.next();
            if (order == null) {
                return;
            }
            // Only orders the contingency classifies as EXIT go through verifyManual. Orders with
            // any other role, including the entry, are skipped without a check.
            ContingencyRole role = contingency.orderRelation(order);
            if (role == ContingencyRole.EXIT) {
                if (!verifyManual(order, logger)) {
                    return;
                }
            }
        }
        succeed("passed");
    }
}
