/*
 * Scenario that sells 12 at 50 ticks above the ask, fills 2 of them, attaches a timed bracket exit
 * to the filled order and checks the contingency's quantities. It then walks every working
 * paper-mode order for the account and contract and requires each one that the contingency classes
 * as an exit to pass verifyManual. Each step that yields null or false ends the run without
 * calling succeed, so reaching succeed means every check passed.
 */
package app.lmt.scenarios;

import CVS.collections.ObjectListView;
import CVS.orderentry.OrderEntryAPI;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.ContingencyRole;
import CVS.contingency.OrderContingency;
import CVS.order.algo.OcoTimedBracketExit;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.order.TradingMode;

public class ManualOrderVerification extends BracketExitScenario {

    public ManualOrderVerification() {
        super("LMT - O - Manual/Automatic orders verification");
        // These lines only describe the plan in the log; the values execute actually uses are its
        // local constants.
        appendLog("Order: Sell 12 @ASK + 50 ticks");
        appendLog("Fill: +2");
        appendLog("Attach: Stop Loss @Ask + 70 ticks, Profitable @BID - 50 ticks, Timed Exit @MKT - 60 sec");
        appendLog("Verify: Buy 20 unplaced (10 + 10)");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Buy 10 STOP");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Verify if the order is manual: isManual = true");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger log) {
        // Fallback contract name, replaced by the registry's primary contract name whenever one is
        // set.
        String chartDefault = "ECL1-";
        Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
        if (primaryContract != null) {
            chartDefault = primaryContract.getName();
        }

        // The side drives every price choice below: a SELL entry is priced off the ask, and its
        // exit prices off the bid.
        Side side = Side.SELL;
        int entryOrderQuantity = 12;
        int entryOrderFillQuantity = 2;
        int entryOrderOffsetTicks = 50;

        int exitStopLossOffsetTicks = 70;
        int exitProfitableOffsetTicks = 50;
        int exitTimedOffsetSec = 60;

        // 12 ordered minus 2 filled leaves 10, the expected total on the buy side.
        final int finalBuyOrdersQuantity = entryOrderQuantity - entryOrderFillQuantity;
        int expectedEntryFilledQuantity = 0;
        int expectedExitFilledQuantity = 0;
        int finalBuyPlacedOrdersQuantity = 0;
        int finalBuyStopOrdersQuantity = 10;
        // The placed and stop counts are summed when passed on, so the check expects 0 + 10 = 10
        // placed and 20 unplaced.
        int finalBuyUnplacedOrdersQuantity = 20;

        // Get the Current AccountDescription
        AccountDescription account = loadAccount(controller, log);
        if (account == null) {
            return;
        }
        // Get the Current Contract
        Contract contract = loadContract(chartDefault, controller, log);
        if (contract == null) {
            return;
        }
        // Get the min and max prices for the contract
        PriceSnapshot minMax = loadRange(side, contract, controller, log);
        if (minMax == null) {
            return;
        }
        // Create the entry order
        CVSOrder entryOrder = placeOrder(
                side,
                entryOrderQuantity,
                contract,
                (side == Side.BUY) ?
                        minMax.getDisplayBid() - contract.getTickSize() * entryOrderOffsetTicks :
                        minMax.getDisplayAsk() + contract.getTickSize() * entryOrderOffsetTicks,
                controller, log
        );
        // For a SELL the limit price is the ask plus 50 ticks; with ask 100.00 and tick 0.01 that
        // is 100.50.
        if (entryOrder == null) {
            return;
        }
        // Fill the entry order
        CVSOrder filledEntryOrder = fillOrder(entryOrder, entryOrderFillQuantity, controller, log);
        // pause runs before the null check, so it still happens when the fill step failed.
        pause();
        if (filledEntryOrder == null) {
            return;
        }
        // Create the bracket exit descriptor with some defaults
        OcoTimedBracketExit bracketExit = createStandardDescriptor(
                filledEntryOrder,
                (side == Side.BUY) ?
                        minMax.getDisplayAsk() - contract.getTickSize() * exitStopLossOffsetTicks :
                        minMax.getDisplayBid() + contract.getTickSize() * exitStopLossOffsetTicks,
                (side == Side.BUY) ?
                        minMax.getDisplayAsk() + contract.getTickSize() * exitProfitableOffsetTicks :
                        minMax.getDisplayBid() - contract.getTickSize() * exitProfitableOffsetTicks,
                exitTimedOffsetSec
        );
        // With bid 99.99, ask 100.00 and tick 0.01, the stop price is 100.69 and the profit price
        // 99.49. createStandardDescriptor turns these into offsets of 19 and 101 ticks from the
        // 100.50 entry.
        if (bracketExit == null) {
            return;
        }
        // Create the contingency with the descriptor and the filled entry order
        OrderContingency contingency = attachContingency(
                bracketExit,
                filledEntryOrder,
                controller, log
        );
        if (contingency == null) {
            return;
        }
        // Verify the contingency's orders statuses
        if (!verifyEntryAndExit(
                contingency,
                finalBuyOrdersQuantity,
                expectedEntryFilledQuantity,
                expectedExitFilledQuantity,
                finalBuyPlacedOrdersQuantity + finalBuyStopOrdersQuantity,
                finalBuyUnplacedOrdersQuantity,
                controller, log)
        ) {
            return;
        }
        // Fetch all orders for the contract
        ObjectListView allOrders = OrderEntryAPI.getInstance().getWorkingOrdersForContract(
                account,
                TradingMode.PAPER,
                contract
        );
        // The query covers the PAPER trading mode only, so working orders in any other mode are
        // not examined.
        if (allOrders == null) {
            return;
        }
        // For each order perform a check if it is an automated/manual order
        CVSOrder order;
        // The view is iterated as raw objects and each element is cast to CVSOrder.
        for (Object o : (Iterable<?>) allOrders) {
            // An element of another type would throw ClassCastException at this cast.
            order = (CVSOrder) o;
            // A null element ends the run at once without succeeding, rather than being skipped.
            if (order == null) {
                return;
            }
            // Working orders outside this contingency are classified too, and only the EXIT role
            // gets past the filter below.
            ContingencyRole orderRole = contingency.orderRelation(order);
            // Perform the check only for exit orders
            if (orderRole != ContingencyRole.EXIT) {
                continue;
            }
            // Check if the order is manual
            if (!verifyManual(order, log)) {
                // The first exit order that fails verifyManual ends the run. If no exit order
                // turns up at all, the loop completes and the scenario still succeeds.
                return;
            }
        }

        // Success
        succeed("passed");
    }

}
