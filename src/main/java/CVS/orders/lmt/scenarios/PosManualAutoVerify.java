/*
 * Checks that the exit order created by attaching a stop to a 1-lot sold position reports as
 * manual. It places and fills a 1-lot SELL entry, builds a stop descriptor, attaches it to the
 * first position record and checks the entry and exit counts. It then scans the contract's
 * PAPER-mode working orders and runs verifyManual on each order the contingency relates as EXIT.
 * Any null or false result from a helper returns before succeed.
 */
package CVS.orders.lmt.scenarios;

import CVS.orderentry.OrderEntryAPI;
import CVS.contingency.ContingencyRole;
import CVS.contingency.OrderContingency;
import CVS.order.algo.StopLossExitDescriptor;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.contract.Contract;

/**
 * Scenario POS-G: Verify attached exit order is manual.
 */
public class PosManualAutoVerify extends StopLossScenario {

    /**
     * Creates the scenario.
     */
    public PosManualAutoVerify() {
        super("POS - G - Manual/Automatic orders verification");
        addStep("Order: Sell 1 @ASK + 100 ticks");
        addStep("Fill: +1");
        addStep("Attach: @ASK + 120 ticks");
        addStep("Verify: Buy 1 STOP");
        addStep("Verify: Entry 1 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Verify if the order is manual: isManual = true");
    }

    /**
     * Unlike the save-and-load scenarios, only one count check runs here, and it comes straight
     * after the attach with no pause.
     */
    @Override
    /** Runs the scenario steps. */
    protected void execute(ContingencyController controller, TestLogger logger) {
        // The literal symbol is used only if OrderSlotRegistry has no primary contract.
        String symbolName = "ECL1-";
        Contract slotContract = OrderSlotRegistry.getInstance().getPrimary();
        if (slotContract != null) {
            symbolName = slotContract.getName();
        }
        final Side side = Side.SELL;
        final int entryQty = 1;
        final int fillQty = 1;
        final int entryTicks = 100;
        final int stopTicks = 120;

        // These five counts are passed to verifyEntryAndExit as they stand, in the order 0, 1, 0,
        // 1, 0, with no subtraction.
        final int verifyExitUnplacedExpected = 0;
        final int verifyEntryFilledExpected = 1;
        final int verifyExitFilledExpected = 0;
        final int verifyExitPlacedExpected = 1;
        final int verifyExitTotalExpected = 0;

        // account is needed later for the working-order query, and a null result ends the run
        // here.
        AccountDescription account = loadAccount(controller, logger);
        if (account == null) {
            return;
        }

        Contract contract = loadContract(symbolName, controller, logger);
        if (contract == null) {
            return;
        }

        PriceSnapshot prices = loadRange(side, contract, controller, logger);
        if (prices == null) {
            return;
        }

        // Example for SELL: ask 50.00 and tick 0.01 give 50.00 + 0.01 * 100 = 51.00.
        double entryPrice = side == Side.BUY
                ? prices.getDisplayBid() - (contract.getTickSize() * entryTicks)
                : prices.getDisplayAsk() + (contract.getTickSize() * entryTicks);

        CVSOrder entryOrder = placeOrder(side, entryQty, contract, entryPrice, controller, logger);
        if (entryOrder == null) {
            return;
        }

        CVSOrder entryFilled = fillOrder(entryOrder, fillQty, controller, logger);
        if (entryFilled == null) {
            return;
        }

        // The SELL stop is measured from the bid: bid 49.99 gives 49.99 + 0.01 * 120 = 51.19.
        double stopPrice = side == Side.BUY
                ? prices.getDisplayAsk() - (contract.getTickSize() * stopTicks)
                : prices.getDisplayBid() + (contract.getTickSize() * stopTicks);

        StopLossExitDescriptor stopDescriptor = createStopDescriptor(entryFilled, stopPrice);
        if (stopDescriptor == null) {
            return;
        }

        pause();

        ObjectList orderHistory = fetchPositions(entryFilled, controller, logger);
        if (orderHistory == null) {
            return;
        }

        // A first history element that is not a FilledOrder throws ClassCastException.
        FilledOrder orderForAttach = (FilledOrder) orderHistory.first();

        OrderContingency contingency = attachContingency(stopDescriptor, orderForAttach, controller, logger);
        if (contingency == null) {
            return;
        }

        if (verifyEntryAndExit(contingency, verifyExitUnplacedExpected, verifyEntryFilledExpected,
                verifyExitFilledExpected, verifyExitPlacedExpected, verifyExitTotalExpected, controller, logger) == false) {
            return;
        }

        // Queries working orders through OrderEntryAPI in PAPER mode for the account and contract
        // resolved earlier; a null view ends the run without succeed.
        ObjectListView workingOrders = OrderEntryAPI.getInstance()
                .getWorkingOrdersForContract(account, TradingMode.PAPER, contract);
        if (workingOrders == null) {
            return;
        }

        // Orders the contingency does not relate as EXIT are skipped. A null element ends the run,
        // and if no EXIT order is found the loop finishes and the run still passes.
        for (Object obj : workingOrders) {
            CVSOrder workingOrder = (CVSOrder) obj;
            if (workingOrder == null) {
                return;
            }
            if (contingency.orderRelation(workingOrder) == ContingencyRole.EXIT) {
                if (verifyManual(workingOrder, logger) == false) {
                    return;
                }
            }
        }

        succeed("passed");
    }
}
