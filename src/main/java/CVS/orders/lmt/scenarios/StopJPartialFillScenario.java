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
import CVS.xml.XmlNode;

/**
 * Scenario J: Attach, save, replace placed qty, partial fill placed, replace placed qty, load.
 *
 * 1. Place SELL STOP order (Sell 3 @BID - 100 ticks)
 * 2. Attach stop-loss (Buy 3 @ASK + 120 ticks)
 * 3. Verify: Entry 0 filled, Exit 0 filled, 0 placed, 3 unplaced
 * 4. Fill entry order (3)
 * 5. Verify: Entry 3 filled, Exit 0 filled, 3 placed
 * 6. Replace placed order price (ASK + 120 -> ASK + 115)
 * 7. Verify: Entry 3 filled, Exit 0 filled, 3 placed
 * 8. Save contingency
 * 9. Replace placed order qty (3 -> 6)
 * 10. Partial fill placed (+4)
 * 11. Replace placed order qty (2 -> 1)
 * 12. Load saved contingency
 * 13. Verify: Entry 3 filled, Exit 4 filled, 1 placed
 * 14. Fill placed (+1)
 * 15. Verify: Entry 3 filled, Exit 5 filled, state COMPLETE_FILLED
 */
public class StopJPartialFillScenario extends StopLossScenario
{
    /**
     * These log lines describe the plan that execute() runs, step for step; keep the two in line
     * when changing quantities or distances.
     */
    public StopJPartialFillScenario()
    {
        super( "STOP - J - attach to order, save, cxlr placed order qty, partial fill placed, cxlr placed order qty, load" );
        appendLog("Order: Sell 3 STOP @BID - 100 ticks");
        appendLog("Attach: Buy 3 STOP @ASK + 120 ticks");
        appendLog("Verify: Buy 3 STOP unplaced");
        appendLog("Verify: Entry 0 / 3 filled");
        appendLog("Verify: Exit 0 / 3 filled");
        appendLog("Fill Order: +3");
        appendLog("Verify: Buy 3 STOP");
        appendLog("Verify: Entry 3 / 3 filled");
        appendLog("Verify: Exit 0 / 3 filled");
        appendLog("Replace: Buy 3 STOP @ASK + 120");
        appendLog("   with: Buy 3 STOP @ASK + 115");
        appendLog("Verify: Buy 3 STOP");
        appendLog("Verify: Entry 3 / 3 filled");
        appendLog("Verify: Exit 0 / 3 filled");
        appendLog("Save");
        appendLog("Replace: Buy 3 STOP @ASK + 115");
        appendLog("   with: Buy 6 STOP @ASK + 115");
        appendLog("Partial Fill Placed: +4");
        appendLog("Replace: Buy 2 STOP @ASK + 115");
        appendLog("   with: Buy 1 STOP @ASK + 115");
        appendLog("Load");
        appendLog("Verify: Buy 1 STOP");
        appendLog("Verify: Entry 3 / 3 filled");
        appendLog("Verify: Exit 4 / 5 filled");
        appendLog("Fill Placed: +1");
        appendLog("Verify: Entry 3 / 3 filled");
        appendLog("Verify: Exit 5 / 5 filled");
        appendLog("Status: COMPLETE_FILLED");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger testLogger)
    {
        // Test plan parameters
        String contractName = "ECL1-";
        final Side side = Side.SELL;              // SELL STOP orders
        final int originalQty = 3;
        final int firstFill = 3;
        final int fillBeforeSave = 4;             // Partial fill of the placed order
        final int entryDistance = 100;
        final int exitDistance = 120;
        final int replaceDistance = 115;
        final int replaceBeforeSave = 6;
        final int replaceAfterSave = 1;
        final int afterSaveFill = 1;

        // Expected values: entry filled, exit filled, placed, unplaced
        int attachedQty = 3;
        // attachedQty stays 3 in every check, even though the exit is later raised to 6.
        int expectedEntryQtyA = 0;
        int expectedExitQtyA = 0;
        int expectedPlacedA = 0;
        int expectedUnplacedA = 3;

        int expectedEntryQtyB = 3;
        int expectedExitQtyB = 0;
        int expectedPlacedB = 3;
        int expectedUnplacedB = 0;

        int expectedEntryQtyC = 3;
        int expectedExitQtyC = 4;
        // The placed exit was raised to 6 and 4 filled. The 2 left were cut to 1, so 1 is placed.
        int expectedPlacedC = 1;
        int expectedUnplacedC = 0;

        int expectedEntryQtyD = 3;
        // Exit fills of 4 + 1 = 5 exceed the 3 attached. This is expected, since the placed
        // quantity was raised after the save.
        int expectedExitQtyD = 5;
        int expectedPlacedD = 0;
        int expectedUnplacedD = 0;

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
        if( (range = loadRange( side, contract, controller, testLogger )) == null )
            return;

        // Get entry price: 100 ticks from BID for SELL STOP
        double entryPrice = (side == Side.BUY) ? range.getDisplayAsk() + (contract.getTickSize() * entryDistance)
                : range.getDisplayBid() - (contract.getTickSize() * entryDistance);

        // =====================================================================
        // STEP 1: Place SELL STOP order
        // =====================================================================
        CVSOrder entryOrder;
        if( (entryOrder = placeOrder(side, originalQty, contract, entryPrice, OrderType.STOP,
                                    controller, testLogger)) == null )
            return;

        // Keeps the entry order for the load step, which binds the saved contingency to it.
        CVSOrder attachmentOrder = entryOrder;

        // Get exit price at 120 ticks away from ASK
        double exitPrice = (side == Side.BUY) ? range.getDisplayBid() - (contract.getTickSize() * exitDistance)
                : range.getDisplayAsk() + (contract.getTickSize() * exitDistance);

        // =====================================================================
        // STEP 2: Attach exit STOP-LOSS order
        // =====================================================================
        StopLossExitDescriptor descriptor = createStopDescriptor(entryOrder, exitPrice);
        if( descriptor == null )
            return;

        OrderContingency contingency;
        // Offset runs from BID - 100 to ASK + 120. With bid 100.00, ask 100.01 and tick 0.01 that
        // is 321 ticks.
        if( (contingency = attachContingency(descriptor, entryOrder, controller, testLogger)) == null )
            return;

        // Verify A: Entry 0/3, Exit 0/3
        if( !verifyEntryAndExit( contingency, attachedQty, expectedEntryQtyA, expectedExitQtyA,
                                expectedPlacedA, expectedUnplacedA, controller, testLogger ) )
            return;

        // =====================================================================
        // STEP 3: Fill entry order
        // =====================================================================
        if( fillOrder(entryOrder, firstFill, controller, testLogger) == null )
            return;

        pause();

        // Verify B
        if( !verifyEntryAndExit( contingency, attachedQty, expectedEntryQtyB, expectedExitQtyB,
                                expectedPlacedB, expectedUnplacedB, controller, testLogger ) )
            return;

        // =====================================================================
        // STEP 4: Get placed exit order and replace its price (ASK + 120 → ASK + 115)
        // =====================================================================
        CVSOrder placedOrder;
        // The exit order exists only after the entry fill above; this fetches the contingency's
        // first placed order.
        if( (placedOrder = waitForFirstOrder(contingency, controller, testLogger)) == null )
            return;

        double replacePrice = (side == Side.BUY) ? range.getDisplayBid() - (contract.getTickSize() * replaceDistance)
                : range.getDisplayAsk() + (contract.getTickSize() * replaceDistance);

        if( (placedOrder = replaceOrderPrice(placedOrder, replacePrice, controller, testLogger)) == null )
            return;

        pause();

        // Verify B again - quantities unchanged
        if( !verifyEntryAndExit( contingency, attachedQty, expectedEntryQtyB, expectedExitQtyB,
                                expectedPlacedB, expectedUnplacedB, controller, testLogger ) )
            return;

        // =====================================================================
        // STEP 5: Save contingency
        // =====================================================================
        XmlNode savedContingency;
        // The snapshot holds 3 placed at ASK + 115 with no exit fill; the raise, partial fill and
        // cut below happen only on the live order.
        if( (savedContingency = saveContingency(contingency, controller, testLogger)) == null )
            return;

        pause();

        // =====================================================================
        // STEP 6: Replace placed order QTY (3 → 6)
        // =====================================================================
        if( (placedOrder = replaceOrderQty(placedOrder, replaceBeforeSave, controller, testLogger)) == null )
            return;

        pause();

        // =====================================================================
        // STEP 7: Partial fill placed (+4) BEFORE loading
        // =====================================================================
        if( (placedOrder = fillOrder(placedOrder, fillBeforeSave, controller, testLogger)) == null )
            return;

        // The fill returns the order that the next replace works on: 6 - 4 = 2 remaining before
        // the cut to 1.
        pause();

        // =====================================================================
        // STEP 8: Replace placed order QTY (2 → 1) BEFORE loading
        // =====================================================================
        if( replaceOrderQty(placedOrder, replaceAfterSave, controller, testLogger) == null )
            return;

        // The order returned by the last replace is not kept; after the load the placed order is
        // fetched again from the loaded contingency.
        pause();

        // Load saved contingency
        OrderContingency loadedContingency;
        // Loading binds the snapshot to the original entry order, which is fully filled by now.
        if( (loadedContingency = loadContingencyForOrder(savedContingency, attachmentOrder, controller, testLogger)) == null )
            return;

        // Gives the loaded contingency time to settle before its counts are read.
        pause();

        // Verify C
        if( !verifyEntryAndExit( loadedContingency, attachedQty, expectedEntryQtyC, expectedExitQtyC,
                                expectedPlacedC, expectedUnplacedC, controller, testLogger ) )
            return;

        // =====================================================================
        // STEP 9: Fill placed contract (+1)
        // =====================================================================
        if( (placedOrder = waitForFirstOrder(loadedContingency, controller, testLogger)) == null )
            return;

        // Fills the last placed contract on the order taken from loadedContingency, not on the
        // reference held from before the load.
        if( fillOrder(placedOrder, afterSaveFill, controller, testLogger) == null )
            return;

        pause();

        // Verify D - everything complete
        if( !verifyEntryAndExit( loadedContingency, attachedQty, expectedEntryQtyD, expectedExitQtyD,
                                expectedPlacedD, expectedUnplacedD, controller, testLogger ) )
            return;

        if( !verifyStatus( loadedContingency, OrderState2.COMPLETE_FILLED, controller, testLogger ) )
            return;

        succeed("passed");
    }
}
