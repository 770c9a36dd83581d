package CVS.orders.lmt.scenarios;

import CVS.scalein.OrderSide;
import CVS.contract.Contract;
import CVS.contingency.OrderContingency;
import CVS.orders.management.contingency.OrderStatus;
import CVS.orders.management.contingency.descriptor.StopDescriptor;
import CVS.orders.management.model.entities.Order;
import CVS.contingencies.ContingencyController;
import CVS.orders.management.testing.framework.PriceRange;
import CVS.orders.management.testing.framework.TestEnvironment;
import CVS.contingencies.TestLogger;

/**
 * Scenario C: B, then the entry order is cancelled and the contingency must end up DELETED.
 */
public class AttachReplacedThenCancel extends StopLossScenario {

    public AttachReplacedThenCancel() {
        super("LMT - C - attach to replaced partial filled order, then cancel order");
        addStep("Order: Sell 20 @ASK + 100 ticks");
        addStep("Fill: +2");
        addStep("Replace: @ASK + 105 ticks");
        addStep("Attach: @ASK + 120 ticks");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 0 / 18 filled");
        addStep("Verify: Exit 0 / 18 filled");
        addStep("Cancel");
        addStep("Verify: DELETED");
    }

    @Override
    protected void execute(ContingencyController ctrl, TestLogger log) {
        final String symbol;
        Contract roleContract = TestEnvironment.getInstance().getRoleContract();
        // Falls back to the fixed symbol when the environment gives no role contract.
        symbol = roleContract != null ? roleContract.getSymbol() : "ECL1-";
        final OrderSide side = OrderSide.SELL;
        final int qty = 20;
        final int fillQty = 2;
        final int holeTicks = 100;
        final int replaceTicks = 105;
        final int attachTicks = 120;
        final int expectedQty = qty - fillQty;
        final int expectedEntryFilled = 0;
        final int expectedExitQty = expectedQty;
        final int expectedExitFilled = 0;

        if (loadAccount(ctrl, log) == null) return;

        Contract contract = loadContract(symbol, ctrl, log);
        if (contract == null) return;

        PriceRange range = loadRange(side, contract, ctrl, log);
        if (range == null) return;

        double originalPrice = side == OrderSide.BUY
                ? range.getLow() - (holeTicks * contract.getTickSize())
                : range.getHigh() + (holeTicks * contract.getTickSize());

        Order entryOrder = placeOrder(side, qty, contract, originalPrice, ctrl, log);
        if (entryOrder == null) return;

        Order filledOrder = fillOrder(entryOrder, fillQty, ctrl, log);
        if (filledOrder == null) return;

        // For SELL the new limit is 105 ticks above the range high, 5 ticks further out than the
        // original.
        double replaceLimit = side == OrderSide.BUY
                ? range.getLow() - (replaceTicks * contract.getTickSize())
                : range.getHigh() + (replaceTicks * contract.getTickSize());

        Order replacedOrder = replaceOrderPrice(filledOrder, replaceLimit, ctrl, log);
        if (replacedOrder == null) return;

        double stopPrice = side == OrderSide.BUY
                ? range.getHigh() - (attachTicks * contract.getTickSize())
                : range.getLow() + (attachTicks * contract.getTickSize());

        // The descriptor takes filledOrder; the attach below targets replacedOrder.
        StopDescriptor desc = createStopDescriptor(filledOrder, stopPrice);
        if (desc == null) return;

        OrderContingency c = attachContingency(desc, replacedOrder, ctrl, log);
        if (c == null) return;

        // The placed check has to pass first, so the cancel acts on a contingency whose exit stop
        // is already in place.
        if (!verifyEntryAndExitPlaced(c, expectedQty,
                expectedEntryFilled, expectedExitQty, expectedExitFilled,
                ctrl, log)) return;

        // Cancels replacedOrder, the order the contingency is attached to.
        if (!cancelOrder(replacedOrder, ctrl, log)) return;

        // The contingency itself, not the order, has to reach DELETED after the cancel.
        if (!verifyStatus(c, OrderStatus.DELETED, ctrl, log)) return;

        succeed("passed");
    }

}
