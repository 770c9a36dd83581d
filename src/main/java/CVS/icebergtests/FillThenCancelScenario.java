/*
 * Places a buy iceberg of 10 with a first slice of 3 and later slices of 2. It fills the first
 * slice completely, then cancels the second slice and expects the whole iceberg to become DELETED.
 * execute computes two groups of expected parent quantities and builds the descriptor and
 * contingency through IcebergScenario. It then steps through waitForNewOrder, verifyEntryAndExit,
 * recordOrderIds, fillOrder and cancelOrder. A failing helper ends the run before succeed.
 */
package CVS.icebergtests;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.IcebergOrder;
import CVS.orderentry2.AccountDescription;

public class FillThenCancelScenario extends IcebergScenario
{
    //***********************************************************************************************
    public FillThenCancelScenario()
    {
        // The step texts are for display only. The asserted numbers come from the expectations
        // computed in execute.
        super("C - fill first placed order then cancel the second placed order");
        addStep("Placed new Iceberg: Buy 10, initial quantity = 3, incremental quantity = 2;");
        addStep("Verify: Buy 3 placed");
        addStep("Verify: Buy 7 unplaced (2 + 2 + 2 + 1)");
        addStep("Verify: Exit 0 filled");
        addStep("Fill order: +3");
        addStep("Verify: Buy 2 placed");
        addStep("Verify: Buy 5 unplaced (2 + 2 + 1)");
        addStep("Verify: Exit 3 filled");
        addStep("Cancel placed order");
        addStep("Verify: DELETED");
    }

    //***********************************************************************************************
    @Override
    protected void execute(final ContingencyController p_controller, final TestLogger p_logger)
    {
        // Parameters
        String name = "ECL1-";
        // A primary contract from the registry takes precedence over the literal fallback name.
        final Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
        if (primaryContract != null)
            name = primaryContract.getName();
        final Side side = Side.BUY;
        final int totalQuantity = 10;
        final int initialQuantity = 3;
        final int incrementalQuantity = 2;
        final int priceTicksAway = 50;

        // Expectations (1st group)
        final int exitQuantityFilled1 = 0;
        final int quantityFilled1 = 0;
        final int quantityPlaced1 = initialQuantity;
        final int quantityUnplaced1 = totalQuantity - quantityPlaced1;
        // Group 1 total is 0 + 3 + 7 = 10, with nothing filled yet.
        final int totalQuantity1 = exitQuantityFilled1 + quantityPlaced1 + quantityUnplaced1;

        // Expectations (2nd group #1)
        final int exitQuantityFilled2 = 0;
        final int quantityFilled2 = quantityPlaced1;
        final int quantityPlaced2 = incrementalQuantity;
        // Group 2, after the 3 fills: unplaced 10 - 0 - 3 - 2 = 5, total 0 + 2 + 5 = 7. The filled
        // 3 is not part of the total.
        final int quantityUnplaced2 = totalQuantity - exitQuantityFilled2 - quantityFilled2 - quantityPlaced2;
        final int totalQuantity2 = exitQuantityFilled2 + quantityPlaced2 + quantityUnplaced2;

        final AccountDescription account = loadAccount(p_controller, p_logger);
        if (account == null)
            return;
        final Contract contract = loadContract(name, p_controller, p_logger);
        if (contract == null)
            return;
        final PriceSnapshot range = loadRange(side, contract, p_controller, p_logger);
        if (range == null)
            return;
        // The side is fixed to BUY, so the price is the displayed bid minus 50 ticks. With a tick
        // of 0.1 that is bid - 5.0.
        final IcebergOrder descriptor = createIcebergDescriptor(account,
                                                                side,
                                                               contract,
                                                               totalQuantity,
                                                               initialQuantity,
                                                               incrementalQuantity,
                                                               side == Side.BUY ? range.getDisplayBid() - contract.getTickSize() * priceTicksAway: range.getDisplayAsk() + contract.getTickSize() * priceTicksAway);
        if (descriptor == null)
            return;
        final OrderContingency contingency = createContingency(account, descriptor, p_controller, p_logger);
        // The contingency is the parent. The final DELETED check reads its status, not the status
        // of a child order.
        if (contingency == null)
            return;

        // Group 1 (place order)
        final CVSOrder order1 = waitForNewOrder(contingency, p_controller, p_logger);
        // orderIds starts empty, so the wait above accepts the first working order as new.
        if (order1 == null)
            return;
        if (verifyEntryAndExit(contingency, totalQuantity1, exitQuantityFilled1, quantityFilled1, quantityPlaced1, quantityUnplaced1, p_controller, p_logger) == false)
            return;

        // Record orders
        recordOrderIds(contingency, p_controller, p_logger);

        // Fill order
        if (fillOrder(order1, quantityPlaced1, p_controller, p_logger) == null)
            return;

        // Group 2 (place order)
        final CVSOrder order2 = waitForNewOrder(contingency, p_controller, p_logger);
        // order1's id was recorded before the fill, so the order found here is the second slice.
        if (order2 == null)
            return;
        if (verifyEntryAndExit(contingency, totalQuantity2, exitQuantityFilled2, quantityFilled2, quantityPlaced2, quantityUnplaced2, p_controller, p_logger) == false)
            return;

        // Cancel
        if (cancelOrder(order2, p_controller, p_logger) == false)
            return;

        // Verify deleted
        if (verifyStatus(contingency, OrderState2.DELETED, p_controller, p_logger) == false)
            return;
        // Reached only after cancelling the single working slice left the parent DELETED. No
        // further slice is awaited.
        succeed("passed");
    }
}
