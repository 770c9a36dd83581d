/*
 * Runs a buy iceberg of 10 with a first slice of 2 and later slices of 3, and drops and restores
 * the connection while the second slice is working. The constructor only lists the readable steps.
 * execute derives expected parent quantities for five checkpoints, builds the iceberg through the
 * IcebergScenario helpers, then cycles through waitForNewOrder, verifyEntryAndExit and fillOrder
 * for each slice. Any helper that reports failure ends execute at once. succeed is reached only
 * when the last check sees all 10 filled and the status COMPLETED.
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

public class DisconnectReconnectScenario extends IcebergScenario
{
    //***********************************************************************************************
    public DisconnectReconnectScenario()
    {
        // The step texts are for display only. execute checks values it computes itself, so
        // editing a step here changes no assertion.
        super("E - trigger a disconnect/reconnect after the second placed order");
        addStep("Placed new Iceberg: Buy 10, initial quantity = 2, incremental quantity = 3;");
        addStep("Verify: Buy 2 placed");
        addStep("Verify: Buy 8 unplaced (3 + 3 + 2)");
        addStep("Verify: Exit 0 filled");
        addStep("Fill order: +2");
        addStep("Verify: Buy 3 placed");
        addStep("Verify: Buy 5 unplaced (3 + 2)");
        addStep("Verify: Exit 2 filled");
        addStep("Disconnect");
        addStep("Reconnect");
        addStep("Fill order: +3");
        addStep("Verify: Buy 3 placed");
        addStep("Verify: Buy 2 unplaced");
        addStep("Verify: Exit 5 filled");
        addStep("Fill order: +3");
        addStep("Verify: Buy 2 placed");
        addStep("Verify: Buy 0 unplaced");
        addStep("Verify: Exit 8 filled");
        addStep("Fill order: +2");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Buy 0 unplaced");
        addStep("Verify: Exit 10 filled");
        addStep("Verify: COMPLETED");
    }

    //***********************************************************************************************
    @Override
    protected void execute(final ContingencyController p_controller, final TestLogger p_logger)
    {
        // Parameters
        String name = "ECL1-";
        // A primary contract from the registry takes precedence. The literal name is used only
        // when no primary is registered.
        final Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
        if (primaryContract != null)
            name = primaryContract.getName();
        final Side side = Side.BUY;
        final int totalQuantity = 10;
        final int initialQuantity = 2;
        final int incrementQuantity = 3;
        // Distance in ticks between the limit price and the displayed market. It is used when the
        // descriptor's price is computed below.
        final int placePriceTicksAway = 50;

        // Expectations (1st group)
        final int exitQuantityFilled1 = 0;
        // exitQuantityFilled stays 0 in every group. The running filled amount is carried in
        // quantityFilled instead.
        final int quantityFilled1 = 0;
        final int quantityPlaced1 = initialQuantity;
        final int quantityUnplaced1 = totalQuantity - quantityPlaced1;
        // A group's total is exit filled plus placed plus unplaced, so it leaves out what has
        // already filled. For group 1 that is 0 + 2 + 8 = 10.
        final int totalQuantity1 = exitQuantityFilled1 + quantityPlaced1 + quantityUnplaced1;

        // Expectations (2nd group)
        final int exitQuantityFilled2 = 0;
        // Group 2, after the first slice of 2 fills: filled 2, placed 3, unplaced 10 - 2 - 3 = 5,
        // total 0 + 3 + 5 = 8.
        final int quantityFilled2 = quantityPlaced1;
        final int quantityPlaced2 = incrementQuantity;
        final int quantityUnplaced2 = totalQuantity - quantityFilled2 - quantityPlaced2 ;
        final int totalQuantity2 = exitQuantityFilled2 + quantityPlaced2 + quantityUnplaced2;

        // Expectations (3rd group)
        final int exitQuantityFilled3 = 0;
        final int quantityFilled3 = quantityFilled2 + quantityPlaced2;
        final int quantityPlaced3 = incrementQuantity;
        // Group 3, after the second slice fills: filled 2 + 3 = 5, placed 3, unplaced 5 - 3 = 2,
        // total 0 + 3 + 2 = 5.
        final int quantityUnplaced3 = quantityUnplaced2 - incrementQuantity;
        final int totalQuantity3 = exitQuantityFilled3 + quantityPlaced3 + quantityUnplaced3;

        // Expectations (4th group)
        final int exitQuantityFilled4 = 0;
        final int quantityFilled4 = quantityFilled3 + quantityPlaced3;
        // The last slice is the remainder, not a full increment: 10 - 8 = 2 placed, nothing
        // unplaced, total 2.
        final int quantityPlaced4 = totalQuantity - quantityFilled4;
        final int quantityUnplaced4 = 0;
        final int totalQuantity4 = exitQuantityFilled4 + quantityPlaced4 + quantityUnplaced4;;

        // Expectations (5th group)
        final int exitQuantityFilled5 = 0;
        // After the last fill: filled 8 + 2 = 10, nothing placed or unplaced, so the expected
        // total is 0.
        final int quantityFilled5 = quantityFilled4 + quantityPlaced4;
        final int quantityPlaced5 = 0;
        final int quantityUnplaced5 = 0;
        final int totalQuantity5 = exitQuantityFilled5 + quantityPlaced5 + quantityUnplaced5;;

        // Each load step yields null on failure, and execute then returns without calling succeed.
        final AccountDescription accountDescription = loadAccount(p_controller, p_logger);
        if (accountDescription == null)
            return;
        final Contract contract = loadContract(name, p_controller, p_logger);
        if (contract == null)
            return;
        final PriceSnapshot loadRange = loadRange(side, contract, p_controller, p_logger);
        if (loadRange == null)
            return;
        // The side is fixed to BUY, so only the bid branch runs. With a tick of 0.25 the price is
        // the displayed bid minus 12.5.
        final IcebergOrder descriptor = createIcebergDescriptor(accountDescription,
                                                                side,
                                                               contract,
                                                               totalQuantity,
                                                               initialQuantity,
                                                               incrementQuantity,
                                                               side == Side.BUY ? loadRange.getDisplayBid() -
                                                               contract.getTickSize() * placePriceTicksAway: loadRange.getDisplayAsk() + contract.getTickSize() * placePriceTicksAway);
        if (descriptor == null)
            return;
        // The contingency is the parent iceberg. Every later verification reads its quantities and
        // status.
        final OrderContingency contingency = createContingency(accountDescription, descriptor, p_controller, p_logger);
        if (contingency == null)
            return;

        // Group 1 (place order)
        final CVSOrder order1 = waitForNewOrder(contingency, p_controller, p_logger);
        // orderIds is still empty at the wait above, so the first working order of the iceberg
        // counts as new.
        if (order1 == null)
            return;
        if (verifyEntryAndExit(contingency, totalQuantity1, exitQuantityFilled1, quantityFilled1, quantityPlaced1, quantityUnplaced1, p_controller, p_logger) == false)
            return;

        // Record orders
        recordOrderIds(contingency, p_controller, p_logger);

        // Fill order #1
        if (fillOrder(order1, quantityPlaced1, p_controller, p_logger) == null)
            return;

        // Group 2 (place order #2)
        final CVSOrder order2 = waitForNewOrder(contingency, p_controller, p_logger);
        // order1's id was recorded before its fill, so the order found here carries a new id: the
        // second slice.
        if (order2 == null)
            return;
        if (verifyEntryAndExit(contingency, totalQuantity2, exitQuantityFilled2, quantityFilled2, quantityPlaced2, quantityUnplaced2, p_controller, p_logger) == false)
            return;

        // Disconnect
        if (disconnect(p_controller, p_logger) == false)
            return;
        // Disconnect and reconnect are each followed by pause before the next step runs.
        pause();
        if (reconnect(p_controller, p_logger) == false)
            return;
        pause();
        // orderIds still holds only order1's id. Without recording again after reconnect, the next
        // wait could return order2 itself if it is still listed as working.
        recordOrderIds(contingency, p_controller, p_logger);

        // Fill order #2
        if (fillOrder(order2, quantityPlaced2, p_controller, p_logger) == null)
            return;
        // The slice that follows order2's fill of 3. Group 3 expects placed 3 and unplaced 2 here.
        final CVSOrder order3 = waitForNewOrder(contingency, p_controller, p_logger);
        if (order3 == null)
            return;
        if (verifyEntryAndExit(contingency, totalQuantity3, exitQuantityFilled3, quantityFilled3, quantityPlaced3, quantityUnplaced3, p_controller, p_logger) == false)
            return;

        // Record orders
        recordOrderIds(contingency, p_controller, p_logger);

        // Fill order #3
        if (fillOrder(order3, quantityPlaced3, p_controller, p_logger) == null)
            return;

        // Move on to order #4
        final CVSOrder order4 = waitForNewOrder(contingency, p_controller, p_logger);
        if (order4 == null)
            return;
        // Group 4 expects the remainder of 2 placed, filled 8 and nothing unplaced. No ids are
        // recorded afterwards because no later wait runs.
        if (verifyEntryAndExit(contingency, totalQuantity4, exitQuantityFilled4, quantityFilled4, quantityPlaced4, quantityUnplaced4, p_controller, p_logger) == false)
            return;

        // Fill order
        if (fillOrder(order4, quantityPlaced4, p_controller, p_logger) == null)
            return;

        // Wrap up
        if (verifyEntryAndExit(contingency, totalQuantity5, exitQuantityFilled5, quantityFilled5, quantityPlaced5, quantityUnplaced5, p_controller, p_logger) == false)
            return;
        // COMPLETED is checked only after the quantities read filled 10, placed 0 and unplaced 0.
        if (verifyStatus(contingency, OrderState2.COMPLETED, p_controller, p_logger) == false)
            return;
        // Reached only when every earlier helper call returned a non-null or true result.
        succeed("passed");
    }
}
