/*
 * Attaches a profitable exit to a 20-lot sell STOP order right after a 2-lot partial fill and
 * checks the contingency's five quantities once. Prices come from one range snapshot, the exit
 * attaches directly to the partially filled order rather than to a position, and every checked
 * helper result that is null or false returns before succeed.
 */
package CVS.q.u.J.a.a.position;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.algo.ProfitableExit;

public class StopScenarioA extends ProfitableExitScenario {
    public StopScenarioA() {
        super("STOP - A - attach to partial filled order");
        addStep("Order: Sell 20 @BID - 50 ticks STOP");
        addStep("Fill: +2");
        addStep("Attach: @BID - 100 ticks");
        addStep("Verify: Buy 0 unplaced");
        addStep("Verify: Buy 18 placed");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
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
        final int qty = 20;
        final int fillQty1 = 2;
        final int stopTicks = 50;
        final int ticks = 100;
        final int verifyQty1 = 18;
        final int verifyQty2 = 0;
        final int verifyQty3 = 0;
        final int verifyQty4 = 18;
        final int verifyQty5 = 0;
        if (loadAccount(controller, logger) == null) return;
        final Contract contract1 = loadContract(contractName, controller, logger);
        if (contract1 == null) return;
        final PriceSnapshot pr = loadRange(orderSide, contract1, controller, logger);
        if (pr == null) return;
        // For SELL the stop is below the bid: bid 70.00 and tick 0.01 give 70.00 - 0.50 = 69.50.
        final CVSOrder order1 = placeOrder(orderSide, qty, contract1, (orderSide == Side.BUY ? pr.getDisplayAsk() + contract1.getTickSize() * stopTicks : pr.getDisplayBid() - contract1.getTickSize() * stopTicks), OrderType.STOP, controller, logger);
        if (order1 == null) return;
        final CVSOrder order2 = fillOrder(order1, fillQty1, controller, logger);
        if (order2 == null) return;
        // For SELL the exit is at bid - 100 ticks, 69.00 with the same numbers.
        final ProfitableExit ocoFilter = createStandardDescriptor(order2, (orderSide == Side.BUY ? pr.getDisplayAsk() + contract1.getTickSize() * ticks : pr.getDisplayBid() - contract1.getTickSize() * ticks));
        if (ocoFilter == null) return;
        // order2, the order returned by the 2-lot fill, is the target, so the contingency covers
        // the still-working order.
        final OrderContingency order3 = attachContingency(ocoFilter, order2, controller, logger);
        if (order3 == null) return;
        // Expects 18, 0, 0, 18 and 0, where 18 is the 20 ordered less the 2 filled.
        if (!verifyEntryAndExit(order3, verifyQty1, verifyQty2, verifyQty3, verifyQty4, verifyQty5, controller, logger)) return;
        succeed("passed");
    }
}
