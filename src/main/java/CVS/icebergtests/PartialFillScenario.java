/*
 * Places a buy iceberg of 10 with a first slice of 1 and increments of 4, and fills the second and
 * third slices in two parts each. The expectations show that a partial fill shrinks the placed
 * quantity while unplaced stays unchanged, and the next slice appears only once the slice is fully
 * filled. execute keeps five groups of expected values, several as literals, and calls
 * verifyEntryAndExit on the parent after each fill. The order returned by fillOrder becomes the
 * handle for the next fill on the same slice. recordOrderIds runs after each first partial fill so
 * the later wait skips the partly filled order.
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

public class PartialFillScenario extends IcebergScenario
{
    //***********************************************************************************************
    public PartialFillScenario()
    {
        // The step texts are for display only. The checked numbers are the values set in execute.
        super("D - create partial fills on the placed orders of the Iceberg");
        addStep("Placed new Iceberg: Buy 10, initial quantity = 1, incremental quantity = 4;");
        addStep("Verify: Buy 1 placed");
        addStep("Verify: Buy 9 unplaced (4 + 4 + 1)");
        addStep("Verify: Exit 0 filled");
        addStep("Fill order: +1");
        addStep("Verify: Buy 4 placed");
        addStep("Verify: Buy 5 unplaced (4 + 1)");
        addStep("Verify: Exit 1 filled");
        addStep("Partial fill order: +2");
        addStep("Verify: Buy 2 placed");
        addStep("Verify: Buy 5 unplaced (4 + 1)");
        addStep("Verify: Exit 3 filled");
        addStep("Partial fill order: +2");
        addStep("Verify: Buy 4 placed");
        addStep("Verify: Buy 1 unplaced");
        addStep("Verify: Exit 5 filled");
        addStep("Partial fill order: +1");
        addStep("Verify: Buy 3 placed");
        addStep("Verify: Buy 1 unplaced");
        addStep("Verify: Exit 6 filled");
        addStep("Partial fill order: +3");
        addStep("Verify: Buy 1 placed");
        addStep("Verify: Buy 0 unplaced");
        addStep("Verify: Exit 9 filled");
        addStep("Fill order: +1");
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
        // A primary contract from the registry takes precedence over the literal fallback name.
        final Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
        if (primaryContract != null)
            name = primaryContract.getName();
        final Side side = Side.BUY;
        final int totalQuantity = 10;
        final int initialQuantity = 1;
        final int incrementQuantity = 4;
        final int placePriceTicksAway = 50;

        // Expectations (1st group) - place first order
        final int exitQuantityFilled1 = 0;
        final int quantityFilled1 = 0;
        final int quantityPlaced1 = initialQuantity;
        final int quantityUnplaced1 = totalQuantity - quantityPlaced1;
        // Group 1: placed 1, unplaced 10 - 1 = 9, total 0 + 1 + 9 = 10.
        final int totalQuantity1 = exitQuantityFilled1 + quantityPlaced1 + quantityUnplaced1;

        // Expectations (2nd group #1) - next child order
        final int exitQuantityFilled2 = 0;
        final int quantityFilled2 = quantityPlaced1;
        final int quantityPlaced2 = incrementQuantity;
        // Group 2, after the first slice fills: unplaced 10 - (0 + 1 + 4) = 5, total 0 + 4 + 5 =
        // 9.
        final int quantityUnplaced2 = (totalQuantity - (exitQuantityFilled2 + quantityFilled2 + quantityPlaced2));
        final int totalQuantity2 = exitQuantityFilled2 + quantityPlaced2 + quantityUnplaced2;

        // Expectations (3rd group) - two partial fills of 2 shs, then the next child order
        final int exitQuantityFilled3 = 0;
        // These literals follow the fills: 1 + 2 = 3 after the first partial fill, then 3 + 2 = 5
        // once the second slice is done.
        final int quantityFilled3 = 3;
        final int quantityFilled3b = 5;
        final int quantityPartialPlace3a = 2; // Partial fill 2 shs
        // Of the second slice's 4, 4 - 2 = 2 are still working after the first partial fill.
        final int quantityPlaced3pp = quantityPlaced2 - quantityPartialPlace3a;
        final int quantityPlaced3b = 4;
        final int quantityUnplaced3 = 5;
        final int quantityUnplaced3b = 1;
        // 0 + 2 + 5 = 7. Unplaced is still 5 because a partial fill does not bring out the next
        // slice.
        final int totalQuantity3 = exitQuantityFilled3 + quantityPlaced3pp + quantityUnplaced3;
        // After the second slice completes, the third slice has placed 4 and unplaced 1, so the
        // total is 0 + 4 + 1 = 5.
        final int totalQuantity3b = exitQuantityFilled3 + quantityPlaced3b + quantityUnplaced3b;

        // Expectations (4th group) - partial fills of 1 and 3 shs, then the last child order
        final int exitQuantityFilled4 = 0;
        // Filled reaches 5 + 1 = 6 after the partial fill of 1, then 6 + 3 = 9 after the fill of
        // 3.
        final int quantityFilled4 = 6;
        final int quantityFilled4b = 9;
        final int quantityPartialPlace4 = 1; // Partial fill 1 shs
        final int quantityPartialPlace4b = 3; // Partial fill 3 shs
        // Of the third slice's 4, 4 - 1 = 3 remain working after the partial fill.
        final int quantityPlaced4 = quantityPlaced3b - quantityPartialPlace4;
        final int quantityPlaced4b = 1;
        final int quantityUnplaced4 = 1;
        final int quantityUnplaced4b = 0;
        // 0 + 3 + 1 = 4 while the third slice is partly filled. The next line gives 0 + 1 + 0 = 1
        // for the last slice.
        final int totalQuantity4 = exitQuantityFilled4 + quantityPlaced4 + quantityUnplaced4;
        final int totalQuantity4b = exitQuantityFilled4 + quantityPlaced4b + quantityUnplaced4b;

        // Expectations (5th group) - fully filled
        final int exitQuantityFilled5 = 0;
        // All 10 filled, so nothing is placed or unplaced and the expected total is 0.
        final int quantityFilled5 = 10;
        final int quantityPlaced5 = 0;
        final int quantityUnplaced5 = 0;
        final int totalQuantity5 = exitQuantityFilled5 + quantityPlaced5 + quantityUnplaced5;

        // Each load step yields null on failure, and execute then returns without succeed.
        final AccountDescription accountDescription = loadAccount(p_controller, p_logger);
        if (accountDescription == null)
            return;
        final Contract contract = loadContract(name, p_controller, p_logger);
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

        // Place order #1
        final CVSOrder order1 = waitForNewOrder(contingency, p_controller, p_logger);
        // orderIds is empty at the first wait, so the single working order is taken as the first
        // slice.
        if (order1 == null)
            return;
        if (verifyEntryAndExit(contingency, totalQuantity1, exitQuantityFilled1, quantityFilled1, quantityPlaced1, quantityUnplaced1, p_controller, p_logger) == false)
            return;

        // Record orders
        recordOrderIds(contingency, p_controller, p_logger);

        // Full fill order #1
        if (fillOrder(order1, quantityPlaced1, p_controller, p_logger) == null)
            return;

        // Place order #2
        final CVSOrder order2 = waitForNewOrder(contingency, p_controller, p_logger);
        // order1's id was recorded before its fill, so this is the second slice of 4.
        if (order2 == null)
            return;
        if (verifyEntryAndExit(contingency, totalQuantity2, exitQuantityFilled2, quantityFilled2, quantityPlaced2, quantityUnplaced2, p_controller, p_logger) == false)
            return;

        // Partial fill with fill quantity of 2 shs
        final CVSOrder order3 = fillOrder(order2, quantityPartialPlace3a, p_controller, p_logger);
        // The order returned by this partial fill is the handle used for the remaining 2 of the
        // same slice.
        if (order3 == null)
            return;

        // Verify partial fill with 2 shs
        if (verifyEntryAndExit(contingency, totalQuantity3, exitQuantityFilled3, quantityFilled3, quantityPlaced3pp, quantityUnplaced2, p_controller, p_logger) == false)
            return;

        // Record orders
        recordOrderIds(contingency, p_controller, p_logger);

        // Partial fill with fill quantity of 2 shs
        if (fillOrder(order3, quantityPartialPlace3a, p_controller, p_logger) == null)
            return;

        // Place order #3
        final CVSOrder order4 = waitForNewOrder(contingency, p_controller, p_logger);
        // order2's id was recorded after its partial fill, so the wait returns the third slice
        // rather than order2.
        if (order4 == null)
            return;
        // Group 3b: filled 5, placed 4, unplaced 1.
        if (verifyEntryAndExit(contingency, totalQuantity3b, exitQuantityFilled3, quantityFilled3b, quantityPlaced3b, quantityUnplaced3b, p_controller, p_logger) == false)
            return;

        // Partial fill of 1 share
        final CVSOrder order5 = fillOrder(order4, quantityPartialPlace4, p_controller, p_logger);
        // The partial fill of 1 returns the handle for the remaining 3 of the third slice.
        if (order5 == null)
            return;

        // Verify partial fill with 1 share
        if (verifyEntryAndExit(contingency, totalQuantity4, exitQuantityFilled4, quantityFilled4, quantityPlaced4, quantityUnplaced4, p_controller, p_logger) == false)
            return;

        // Record orders
        recordOrderIds(contingency, p_controller, p_logger);

        // Partial fill of 3 shs
        if (fillOrder(order5, quantityPartialPlace4b, p_controller, p_logger) == null)
            return;

        // Place order #4
        final CVSOrder order6 = waitForNewOrder(contingency, p_controller, p_logger);
        // Ids recorded after the partial fill of 1 keep the third slice out, so this is the last
        // slice of 1.
        if (order6 == null)
            return;
        // Expects filled 9, placed 1 and unplaced 0 before the final fill.
        if (verifyEntryAndExit(contingency, totalQuantity4b, exitQuantityFilled4, quantityFilled4b, quantityPlaced4b, quantityUnplaced4b, p_controller, p_logger) == false)
            return;

        // Full fill the order we just got
        if (fillOrder(order6, quantityPlaced4b, p_controller, p_logger) == null)
            return;

        // Verify fully filled
        if (verifyEntryAndExit(contingency, totalQuantity5, exitQuantityFilled5, quantityFilled5, quantityPlaced5, quantityUnplaced5, p_controller, p_logger) == false)
            return;
        // Status is checked only after the quantities show all 10 filled.
        if (verifyStatus(contingency, OrderState2.COMPLETED, p_controller, p_logger) == false)
            return;
        // Reached only when every earlier helper call succeeded.
        succeed("passed");
    }
}
