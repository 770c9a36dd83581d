/*
 * Runs a stop-loss scenario that attaches a reversed stop exit to a SELL STOP entry after the
 * entry has been partly filled and repriced. It then alternates entry fills and exit fills until
 * every exit contract is filled. The constructor records the plan as log lines, and execute drives
 * the controller through helpers inherited from the base classes. At each step it acts on the
 * order object returned by the step before. Every step is guarded, so the first failing load,
 * fill, replace or verify ends the run early, and succeed is reached only after the final status
 * check.
 */
package CVS.orders.lmt.scenarios;

import CVS.contract.Contract;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.order.algo.StopLossExitDescriptor;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;

/**
 * Scenario H: Attach reversed stop-loss to a replaced partially filled order, then fill and deplete.
 *
 * 1. Place SELL STOP order for 20 contracts @ BID - 50 ticks
 * 2. Fill 2 contracts
 * 3. Replace order price (@ BID - 30 ticks)
 * 4. Attach reversed stop-loss (@ ASK + 20 ticks)
 * 5. Verify: 36 unplaced, 0 placed, Entry 0 filled, Exit 0 filled
 * 6. Fill order +5, verify: 26 unplaced, 10 placed, Entry 5, Exit 0
 * 7. Fill placed +2, verify: 26 unplaced, 8 placed, Entry 5, Exit 2
 * 8. Fill order +10, verify: 6 unplaced, 28 placed, Entry 15, Exit 2
 * 9. Fill placed +14, verify: 6 unplaced, 14 placed, Entry 15, Exit 16
 * 10. Fill order +3, verify: 0 unplaced, 20 placed, Entry 18, Exit 16
 * 11. Fill placed +20, verify: 0 unplaced, 0 placed, Entry 18, Exit 36
 * 12. Verify state COMPLETE_FILLED
 */
public class StopHReversedAttachScenario extends StopLossScenario
{
    /**
     * The log text is written out by hand and is not derived from the constants in execute, so
     * changing a quantity or distance there means editing the matching lines here too.
     */
    public StopHReversedAttachScenario()
    {
        // The base constructor pairs this description with the name "Stop Loss Exit" used by all
        // stop-loss scenarios.
        super( "STOP - H - attach reversed to a replaced partial filled order, then fill order and placed until depleted" );
        appendLog( "Order: Sell 20 @BID - 50 ticks" );
        appendLog( "Fill Order: +2" );
        appendLog( "Replace: @BID - 30 ticks" );
        appendLog( "Attach: @ASK + 20 ticks REVERSED" );
        appendLog( "Verify: Buy 36 STOP unplaced" );
        appendLog( "Verify: Buy 0 STOP placed" );
        appendLog( "Verify: Entry 0 filled" );
        appendLog( "Verify: Exit 0 filled" );
        appendLog( "Fill Order: +5" );
        appendLog( "Verify: Buy 26 STOP unplaced" );
        appendLog( "Verify: Buy 10 STOP placed" );
        appendLog( "Verify: Entry 5 filled" );
        appendLog( "Verify: Exit 0 filled" );
        appendLog( "Fill Placed: +2" );
        appendLog( "Verify: Buy 26 STOP unplaced" );
        appendLog( "Verify: Buy 8 STOP placed" );
        appendLog( "Verify: Entry 5 filled" );
        appendLog( "Verify: Exit 2 filled" );
        appendLog( "Fill Order: +10" );
        appendLog( "Verify: Buy 6 STOP unplaced" );
        appendLog( "Verify: Buy 28 STOP placed" );
        appendLog( "Verify: Entry 15 filled" );
        appendLog( "Verify: Exit 2 filled" );
        appendLog( "Fill Placed: +14" );
        appendLog( "Verify: Buy 6 STOP unplaced" );
        appendLog( "Verify: Buy 14 STOP placed" );
        appendLog( "Verify: Entry 15 filled" );
        appendLog( "Verify: Exit 16 filled" );
        appendLog( "Fill Order: +3" );
        appendLog( "Verify: Buy 0 STOP unplaced" );
        appendLog( "Verify: Buy 20 STOP placed" );
        appendLog( "Verify: Entry 18 filled" );
        appendLog( "Verify: Exit 16 filled" );
        appendLog( "Fill Placed: +20" );
        appendLog( "Verify: Buy 0 STOP unplaced" );
        appendLog( "Verify: Buy 0 STOP placed" );
        appendLog( "Verify: Entry 18 filled" );
        appendLog( "Verify: Exit 36 filled" );
        appendLog( "Verify: COMPLETED" );
    }

    /**
     * Steps run in a fixed order because each checkpoint depends on the quantities left by the one
     * before. A null result, a false verification or a short fill count makes the method return
     * without calling succeed.
     */
    @Override
    protected void execute(ContingencyController controller, TestLogger testLogger)
    {
        // Test plan parameters
        String contractName = "ECL1-";
        final Side side = Side.SELL;
        // With 20 contracts ordered and 2 filled before the attach, 18 remain on the entry; that
        // is the attachedQty passed to every verification.
        final int originalQty = 20;
        final int firstFill = 2;
        final int entryDistance = 50;
        final int replaceDistance = 30;
        final int attachDistance = 20;
        final int secondFill = 5;
        final int placedFill1 = 2;
        final int batchFill1 = 10;
        final int placedFill2 = 14;
        final int batchFill2 = 3;
        final int placedFill3 = 20;

        // Expected values: entry filled, exit filled, placed, unplaced
        int attachedQty = 18;
        // Each group is one checkpoint, A to G. Because the exit is reversed, its total is twice
        // the attached 18, and placed plus unplaced plus exit filled stays 36 at every checkpoint:
        // B is 10 + 26 + 0 and E is 14 + 6 + 16.
        int expectedEntryQtyA = 0;
        int expectedExitQtyA = 0;
        int expectedPlacedA = 0;
        int expectedUnplacedA = 36;

        // Entry filled counts only fills after the attach, so the 5 here excludes the first 2.
        // Each entry contract filled moves 2 exit contracts from unplaced to placed, so 5 gives 10
        // placed and 36 - 10 = 26 unplaced.
        int expectedEntryQtyB = 5;
        int expectedExitQtyB = 0;
        int expectedPlacedB = 10;
        int expectedUnplacedB = 26;

        int expectedEntryQtyC = 5;
        int expectedExitQtyC = 2;
        int expectedPlacedC = 8;
        int expectedUnplacedC = 26;

        // D follows C after 10 more entry contracts: entry 5 + 10 = 15, placed 8 + 20 = 28,
        // unplaced 26 - 20 = 6.
        int expectedEntryQtyD = 15;
        int expectedExitQtyD = 2;
        int expectedPlacedD = 28;
        int expectedUnplacedD = 6;

        int expectedEntryQtyE = 15;
        int expectedExitQtyE = 16;
        int expectedPlacedE = 14;
        int expectedUnplacedE = 6;

        // F completes the entry: 15 + 3 = 18 reaches the attached quantity, and the last 6
        // unplaced move over, giving 14 + 6 = 20 placed and none unplaced.
        int expectedEntryQtyF = 18;
        int expectedExitQtyF = 16;
        int expectedPlacedF = 20;
        int expectedUnplacedF = 0;

        int expectedEntryQtyG = 18;
        int expectedExitQtyG = 36;
        int expectedPlacedG = 0;
        int expectedUnplacedG = 0;

        // Get contract name from primary DOM if available
        Contract primeContract = OrderSlotRegistry.getInstance().getPrimary();
        if (primeContract != null)
            contractName = primeContract.getName();

        // Load account
        if( loadAccount(controller, testLogger) == null )
            return;

        // Load contract
        Contract contract;
        if( (contract = loadContract( contractName, controller, testLogger )) == null )
            return;

        // Load price range
        PriceSnapshot range;
        // The snapshot supplies the displayed bid and ask that every price in this run is offset
        // from, so all prices come from one set of quotes.
        if( (range = loadRange( side, contract, controller, testLogger )) == null )
            return;

        // Get entry price (50 ticks from BID for SELL)
        double entryPrice = (side == Side.BUY) ? range.getDisplayAsk() + (contract.getTickSize() * entryDistance)
                : range.getDisplayBid() - (contract.getTickSize() * entryDistance);

        // Place entry order
        CVSOrder entryOrder;
        // For SELL the price is the bid minus 50 ticks; with a bid of 70.00 and a tick of 0.01 the
        // stop sits at 69.50.
        if( (entryOrder = placeOrder(side, originalQty, contract, entryPrice, OrderType.STOP,
                                    controller, testLogger)) == null )
            return;

        // Fill first batch
        CVSOrder partialOrder;
        // This fill happens before any contingency exists, so checkpoint A still expects 0 entry
        // filled; it only shrinks the quantity the stop later covers.
        if( (partialOrder = fillOrder(entryOrder, firstFill, controller, testLogger)) == null )
            return;

        // Replace order price
        double replacePrice = (side == Side.BUY) ? range.getDisplayAsk() + (contract.getTickSize() * replaceDistance)
                : range.getDisplayBid() - (contract.getTickSize() * replaceDistance);

        CVSOrder unplacedOrder;
        // The replace moves the stop to bid minus 30 ticks, 69.70 in the example above, and the
        // order it returns is the one the contingency is attached to.
        if( (unplacedOrder = replaceOrderPrice(partialOrder, replacePrice, controller, testLogger)) == null )
            return;

        // Attach reversed stop-loss
        StopLossExitDescriptor descriptor = createReversedStopDescriptor(unplacedOrder,
                (side == Side.BUY) ? range.getDisplayBid() - (contract.getTickSize() * attachDistance)
                                  : range.getDisplayAsk() + (contract.getTickSize() * attachDistance));

        if( descriptor == null )
            return;

        // Attach contingency
        OrderContingency contingency;
        // The descriptor turns ask plus 20 ticks into a tick offset from the attached order's
        // price. With ask 70.01 the stop is 70.21, and if that order reports the replaced 69.70,
        // the offset is round(0.51 / 0.01) = 51. Checkpoint A follows with no pause, since nothing
        // has filled since the attach.
        if( (contingency = attachContingency(descriptor, unplacedOrder, controller, testLogger)) == null )
            return;

        // Verify A
        if( !verifyEntryAndExit( contingency, attachedQty, expectedEntryQtyA, expectedExitQtyA, expectedPlacedA, expectedUnplacedA,
                                controller, testLogger ) )
            return;

        // Fill second batch
        CVSOrder filledOrder;
        // Fills go to the order returned by the replace, not to the original entry reference.
        if( (filledOrder = fillOrder(unplacedOrder, secondFill, controller, testLogger)) == null )
            return;

        // Like the pauses after placed fills, this one waits before the next checkpoint reads the
        // contingency's quantities.
        pause();

        // Verify B
        if( !verifyEntryAndExit( contingency, attachedQty, expectedEntryQtyB, expectedExitQtyB, expectedPlacedB, expectedUnplacedB,
                                controller, testLogger ) )
            return;

        // Fill placed exit orders
        if( fillPlacedOrders(contingency, placedFill1, controller, testLogger) != placedFill1 )
            return;

        // Pause to wait for fill-placed
        pause();

        // Verify C
        if( !verifyEntryAndExit( contingency, attachedQty, expectedEntryQtyC, expectedExitQtyC, expectedPlacedC, expectedUnplacedC,
                                controller, testLogger ) )
            return;

        // Fill batch 1
        CVSOrder batchOrder;
        // The order returned here is carried into the last entry fill of 3.
        if( (batchOrder = fillOrder(filledOrder, batchFill1, controller, testLogger)) == null )
            return;

        pause();

        // Verify D
        if( !verifyEntryAndExit( contingency, attachedQty, expectedEntryQtyD, expectedExitQtyD, expectedPlacedD, expectedUnplacedD,
                                controller, testLogger ) )
            return;

        // Fill placed exit orders
        if( fillPlacedOrders(contingency, placedFill2, controller, testLogger) != placedFill2 )
            return;

        // Pause to wait for fill-placed
        pause();

        // Verify E
        if( !verifyEntryAndExit( contingency, attachedQty, expectedEntryQtyE, expectedExitQtyE, expectedPlacedE, expectedUnplacedE,
                                controller, testLogger ) )
            return;

        // Fill batch 2
        if( fillOrder(batchOrder, batchFill2, controller, testLogger) == null )
            return;

        // After this fill every attached contract has filled on the entry, so checkpoint F expects
        // nothing unplaced.
        pause();

        // Verify F
        if( !verifyEntryAndExit( contingency, attachedQty, expectedEntryQtyF, expectedExitQtyF, expectedPlacedF, expectedUnplacedF,
                                controller, testLogger ) )
            return;

        // Fill placed exit orders
        if( fillPlacedOrders(contingency, placedFill3, controller, testLogger) != placedFill3 )
            return;

        // Pause to wait for fill-placed
        pause();

        // Verify G
        if( !verifyEntryAndExit( contingency, attachedQty, expectedEntryQtyG, expectedExitQtyG, expectedPlacedG, expectedUnplacedG,
                                controller, testLogger ) )
            return;

        // COMPLETE_FILLED is checked only after checkpoint G shows all 36 exits filled and none
        // placed or unplaced.
        if( !verifyStatus( contingency, OrderState2.COMPLETE_FILLED, controller, testLogger ) )
            return;

        succeed("passed");
    }
}
