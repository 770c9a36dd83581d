/*
 * Checks that exit orders generated by a profitable-exit contingency attached to an open position
 * pass verifyManual. A sell order is placed and filled, the contingency is attached to the first
 * entry of the position list fetched for that fill, and after the quantity check the account's
 * paper working orders for the contract are scanned. Only orders that the contingency's
 * orderRelation classifies as EXIT go through verifyManual. A null result or a failed check at any
 * step returns before succeed.
 */
package CVS.q.u.J.a.a.position;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.ContingencyRole;
import CVS.contingency.OrderContingency;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.order.algo.ProfitableExit;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;

public class PositionManualVerificationScenario extends ProfitableExitScenario {
    public PositionManualVerificationScenario() {
        super("POS - F - Manual/Automatic orders verification");
        addStep("Order: Sell 1 @ASK + 100 ticks");
        addStep("Fill: +1");
        addStep("Attach: @BID - 100 ticks");
        addStep("Verify: Buy 1 unplaced");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Entry 1 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Verify if the order is manual: isManual = true");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // Fallback name, used only when the registry has no primary contract.
        String contractName = "ECL1-";
        final Contract contract = OrderSlotRegistry.getInstance().getPrimary();
        if (contract != null) {
            contractName = contract.getName();
        }
        final Side orderSide = Side.SELL;
        final int qty = 1;
        final int fillQty = 1;
        // One distance serves both sides: the sell is placed at ask + 100 ticks and the exit at
        // bid - 100 ticks.
        final int ticks = 100;
        final int verifyQty1 = 0;
        final int verifyQty2 = 1;
        final int verifyQty3 = 0;
        final int verifyQty4 = 1;
        final int verifyQty5 = 0;
        // The account is kept because the working-order lookup at the end needs it.
        final AccountDescription account = loadAccount(controller, logger);
        if (account == null) return;
        final Contract contract1 = loadContract(contractName, controller, logger);
        if (contract1 == null) return;
        final PriceSnapshot pr = loadRange(orderSide, contract1, controller, logger);
        if (pr == null) return;
        // For SELL: ask 70.01 and tick 0.01 give 70.01 + 0.01 * 100 = 71.01.
        final CVSOrder order1 = placeOrder(orderSide, qty, contract1, (orderSide == Side.BUY ? pr.getDisplayBid() - contract1.getTickSize() * ticks : pr.getDisplayAsk() + contract1.getTickSize() * ticks), controller, logger);
        if (order1 == null) return;
        final CVSOrder order2 = fillOrder(order1, fillQty, controller, logger);
        if (order2 == null) return;
        // For SELL the exit price is bid - 100 ticks, so with bid 70.00 and tick 0.01 it is 69.00.
        final ProfitableExit ocoFilter = createStandardDescriptor(order2, (orderSide == Side.BUY ? pr.getDisplayAsk() + contract1.getTickSize() * ticks : pr.getDisplayBid() - contract1.getTickSize() * ticks));
        if (ocoFilter == null) return;
        pause();
        // The contingency is attached to the position fetched after the fill rather than to
        // order2, and the cast requires the list's first element to be a FilledOrder.
        final ObjectList openPositions = fetchPositions(order2, controller, logger);
        if (openPositions == null) return;
        final OrderContingency order3 = attachContingency(ocoFilter, ((FilledOrder) openPositions.first()), controller, logger);
        if (order3 == null) return;
        if (!verifyEntryAndExit(order3, verifyQty1, verifyQty2, verifyQty3, verifyQty4, verifyQty5, controller, logger)) return;
        // Working orders are read in PAPER mode for this account and contract only.
        final ObjectListView orders = OrderEntryAPI.getInstance().getWorkingOrdersForContract(account, TradingMode.PAPER, contract1);
        if (orders == null) return;
        // A null entry ends the scan and the run without succeed.
        for (final CVSOrder order5 : (Iterable<CVSOrder>) orders) {
            if (order5 == null) return;
            // Orders with any role other than EXIT are skipped.
            if (order3.orderRelation(order5) == ContingencyRole.EXIT) {
                if (!verifyManual(order5, logger)) return;
            }
        }
        succeed("passed");
    }
}
