/*
 * Places a buy iceberg of 15 with a first slice of 3 and slices of 5. The 12 left after the first
 * slice split as 5 + 5 + 2, so the last slice is smaller than the increment. execute precomputes
 * five checkpoints of parent quantities and builds the iceberg through the IcebergScenario
 * helpers. For each slice it waits for the new child, verifies the parent, records working ids and
 * fills the child fully. Any failing helper ends execute before succeed.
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

public class LastQuantityNotEqualIncrementScenario extends IcebergScenario
{
    //***********************************************************************************************
    public LastQuantityNotEqualIncrementScenario()
    {
        // The step texts are for display only. The asserted values are computed in execute.
        super("B - last quantity is not equal to the increment quantity");
        addStep("Placed new Iceberg: Buy 15, initial quantity = 3, incremental quantity = 5;");
        addStep("Verify: Buy 3 placed");
        addStep("Verify: Buy 12 unplaced (5 + 5 + 2)");
        addStep("Verify: Exit 0 filled");
        addStep("Fill order: +3");
        addStep("Verify: Buy 5 placed");
        addStep("Verify: Buy 7 unplaced (5 + 2)");
        addStep("Verify: Exit 3 filled");
        addStep("Fill order: +5");
        addStep("Verify: Buy 5 placed");
        addStep("Verify: Buy 2 unplaced");
        addStep("Verify: Exit 8 filled");
        addStep("Fill order: +5");
        addStep("Verify: Buy 2 placed");
        addStep("Verify: Buy 0 unplaced");
        addStep("Verify: Exit 13 filled");
        addStep("Fill order: +2");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Buy 0 unplaced");
        addStep("Verify: Exit 15 filled");
        addStep("Verify: COMPLETED");
    }
    //***********************************************************************************************
    @Override
    protected void execute(final ContingencyController p_controller, final TestLogger p_logger)
    {
        // Parameters
        String contractName = "ECL1-";
        // A primary contract from the registry takes precedence over the literal fallback name.
        final Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
        if (primaryContract != null)
            contractName = primaryContract.getName();
        final Side side = Side.BUY;
        final int totalQuantity = 15;
        final int initialQuantity = 3;
        final int incrementQuantity = 5;
        final int placePriceTicksAway = 50;

        // Expectations (1st group)
        final int exitQuantityFilled1 = 0;
        final int quantityFilled1 = 0;
        final int quantityPlaced1 = initialQuantity;
        final int quantityUnplaced1 = totalQuantity - quantityPlaced1;
        // Group 1: placed 3, unplaced 15 - 3 = 12, total 0 + 3 + 12 = 15.
        final int totalQuantity1 = exitQuantityFilled1 + quantityPlaced1 + quantityUnplaced1;

        // Expectations (2nd group)
        final int exitQuantityFilled2 = 0;
        final int quantityFilled2 = quantityPlaced1;
        final int quantityPlaced2 = incrementQuantity;
        // Group 2, after the 3 fills: unplaced 15 - 0 - 3 - 5 = 7, total 0 + 5 + 7 = 12. Filled
        // quantity is not part of the total.
        final int quantityUnplaced2 = totalQuantity - exitQuantityFilled2 - quantityFilled2 - quantityPlaced2;
        final int totalQuantity2 = exitQuantityFilled2 + quantityPlaced2 + quantityUnplaced2;

        // Expectations (3rd group)
        final int exitQuantityFilled3 = 0;
        final int quantityFilled3 = quantityFilled2 + quantityPlaced2;
        final int quantityPlaced3 = incrementQuantity;
        // Group 3: filled 3 + 5 = 8, unplaced 15 - 8 - 5 = 2, total 0 + 5 + 2 = 7.
        final int quantityUnplaced3 = totalQuantity - quantityFilled3 - quantityPlaced3;
        final int totalQuantity3 = exitQuantityFilled3 + quantityPlaced3 + quantityUnplaced3;

        // Expectations (4th group)
        final int exitQuantityFilled4 = 0;
        final int quantityFilled4 = quantityFilled3 + quantityPlaced3;
        // The last slice is the remainder, 15 - 13 = 2, not a full 5. When the rest divides
        // evenly, as in scenario A, this equals the increment.
        final int quantityPlaced4 = totalQuantity - quantityFilled4;
        final int quantityUnplaced4 = 0;
        final int totalQuantity4 = exitQuantityFilled4 + quantityPlaced4 + quantityUnplaced4;;

        // Expectations (5th group)
        final int exitQuantityFilled5 = 0;
        // After the last fill: filled 13 + 2 = 15, nothing placed or unplaced, total 0.
        final int quantityFilled5 = quantityFilled4 + quantityPlaced4;
        final int quantityPlaced5 = 0;
        final int quantityUnplaced5 = 0;
        final int totalQuantity5 = exitQuantityFilled5 + quantityPlaced5 + quantityUnplaced5;;

        // Each load step yields null on failure, and execute then returns without succeed.
        final AccountDescription accountDescription = loadAccount(p_controller, p_logger);
        if (accountDescription == null)
            return;
        final Contract contract = loadContract(contractName, p_controller, p_logger);
        if (contract == null)
            return;
        final PriceSnapshot loadRange = loadRange(side, contract, p_controller, p_logger);
        if (loadRange == null)
            return;
        // The side is fixed to BUY, so the price is the displayed bid minus 50 ticks, e.g. bid -
        // 0.50 with a tick of 0.01.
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
        final OrderContingency contingency = createContingency(accountDescription, descriptor, p_controller, p_logger);
        if (contingency == null)
            return;

        // Group 1 (place order)
        final CVSOrder order1 = waitForNewOrder(contingency, p_controller, p_logger);
        // orderIds is empty at the first wait, so the first working order counts as new.
        if (order1 == null)
            return;
        if (verifyEntryAndExit(contingency, totalQuantity1, exitQuantityFilled1, quantityFilled1, quantityPlaced1, quantityUnplaced1, p_controller, p_logger) == false)
            return;

        // Record orders
        recordOrderIds(contingency, p_controller, p_logger);

        // Fill order
        if (fillOrder(order1, quantityPlaced1, p_controller, p_logger) == null)
            return;

        // Group 2
        final CVSOrder order2 = waitForNewOrder(contingency, p_controller, p_logger);
        // After order1's id was recorded and it filled, the unrecorded id is the second slice of
        // 5.
        if (order2 == null)
            return;
        if (verifyEntryAndExit(contingency, totalQuantity2, exitQuantityFilled2, quantityFilled2, quantityPlaced2, quantityUnplaced2, p_controller, p_logger) == false)
            return;

        // Record orders
        recordOrderIds(contingency, p_controller, p_logger);

        // Fill order
        if (fillOrder(order2, quantityPlaced2, p_controller, p_logger) == null)
            return;

        // Group 3
        final CVSOrder order3 = waitForNewOrder(contingency, p_controller, p_logger);
        // The third slice of 5 is found because order2's id was recorded before its fill.
        if (order3 == null)
            return;
        if (verifyEntryAndExit(contingency, totalQuantity3, exitQuantityFilled3, quantityFilled3, quantityPlaced3, quantityUnplaced3, p_controller, p_logger) == false)
            return;

        // Record orders
        recordOrderIds(contingency, p_controller, p_logger);

        // Fill order
        if (fillOrder(order3, quantityPlaced3, p_controller, p_logger) == null)
            return;

        // Group 4
        final CVSOrder order4 = waitForNewOrder(contingency, p_controller, p_logger);
        // The final slice of 2. It is filled without recording ids because no later wait runs.
        if (order4 == null)
            return;
        if (verifyEntryAndExit(contingency, totalQuantity4, exitQuantityFilled4, quantityFilled4, quantityPlaced4, quantityUnplaced4, p_controller, p_logger) == false)
            return;

        // Fill order
        if (fillOrder(order4, quantityPlaced4, p_controller, p_logger) == null)
            return;

        // Verify fully filled
        if (verifyEntryAndExit(contingency, totalQuantity5, exitQuantityFilled5, quantityFilled5, quantityPlaced5, quantityUnplaced5, p_controller, p_logger) == false)
            return;
        // Status is checked only after filled 15 and placed and unplaced 0 are confirmed.
        if (verifyStatus(contingency, OrderState2.COMPLETED, p_controller, p_logger) == false)
            return;
        // Reached only when every earlier helper call succeeded.
        succeed("passed");
    }
}
