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
 * Scenario I: Attach to order, save, replace placed order qty and price, fill placed, load.
 *
 * 1. Place SELL STOP order (Sell 3 @BID - 100 ticks)
 * 2. Attach stop-loss (Buy 3 @ASK + 120 ticks)
 * 3. Verify: Entry 0 filled, Exit 0 filled, 0 placed, 3 unplaced
 * 4. Fill entry order (3)
 * 5. Verify: Entry 3 filled, Exit 0 filled, 3 placed
 * 6. Replace placed order qty (3 -> 2)
 * 7. Verify: Entry 3 filled, Exit 0 filled, 2 placed
 * 8. Replace placed order price (ASK + 120 -> ASK + 115)
 * 9. Verify: Entry 3 filled, Exit 0 filled, 2 placed
 * 10. Save contingency
 * 11. Replace placed order qty (2 -> 1)
 * 12. Replace placed order price (ASK + 115 -> ASK + 110)
 * 13. Fill placed (+1)
 * 14. Load saved contingency
 * 15. Verify: Entry 3 filled, Exit 1 filled, state COMPLETE_FILLED
 */
public class StopIAttachSaveLoadScenario extends StopLossScenario
{
    /**
     * These log lines describe the plan that execute() runs, step for step; keep the two in line
     * when changing quantities or distances.
     */
    public StopIAttachSaveLoadScenario()
    {
        super( "STOP - I - attach to order, save, cxlr placed order qty and price, then fill placed, load" );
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
        appendLog("   with: Buy 2 STOP @ASK + 120");
        appendLog("Verify: Buy 2 STOP");
        appendLog("Verify: Entry 3 / 3 filled");
        appendLog("Verify: Exit 0 / 2 filled");
        appendLog("Replace: Buy 2 STOP @ASK + 120");
        appendLog("   with: Buy 2 STOP @ASK + 115");
        appendLog("Verify: Buy 2 STOP");
        appendLog("Verify: Entry 3 / 3 filled");
        appendLog("Verify: Exit 0 / 2 filled");
        appendLog("Save");
        appendLog("Replace: Buy 2 STOP @ASK + 115");
        appendLog("   with: Buy 1 STOP @ASK + 115");
        appendLog("Replace: Buy 1 STOP @ASK + 115");
        appendLog("   with: Buy 1 STOP @ASK + 110");
        appendLog("Fill Placed: +1");
        appendLog("Load");
        appendLog("Verify: Entry 3 / 3 filled");
        appendLog("Verify: Exit 1 / 1 filled");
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
        final int entryDistance = 100;
        final int exitDistance = 120;
        final int replaceFirst = 2;
        final int beforeSaveDistance = 115;
        final int afterSave0 = 1;
        final int afterSave1Distance = 110;
        final int afterSaveFill = 1;

        // Expected values: entry filled, exit filled, placed, unplaced
        int attachedQty = 3;
        int expectedEntryQtyA = 0;
        int expectedExitQtyA = 0;
        int expectedPlacedA = 0;
        // Nothing is placed until the entry fills, so all 3 exit contracts wait unplaced.
        int expectedUnplacedA = 3;

        int expectedEntryQtyB = 3;
        int expectedExitQtyB = 0;
        int expectedPlacedB = 3;
        int expectedUnplacedB = 0;

        int expectedEntryQtyC = 3;
        int expectedExitQtyC = 0;
        // Cutting the placed exit from 3 to 2 drops placed to 2 without moving anything to
        // unplaced.
        int expectedPlacedC = 2;
        int expectedUnplacedC = 0;

        int expectedEntryQtyD = 3;
        int expectedExitQtyD = 0;
        int expectedPlacedD = 2;
        int expectedUnplacedD = 0;

        int expectedEntryQtyE = 3;
        // Checked on the loaded contingency. The save recorded 2 placed, but the exit was then cut
        // to 1 and filled, and these counts follow that live state: 1 filled, nothing placed.
        int expectedExitQtyE = 1;
        int expectedPlacedE = 0;
        int expectedUnplacedE = 0;

        // Get contract name from primary DOM if available
        Contract primeContract = OrderSlotRegistry.getInstance().getPrimary();
        // "ECL1-" is used only when no primary contract is registered.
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

        // Keeps the entry order for the load step, which binds the saved contingency to it;
        // placedOrder is reassigned separately.
        CVSOrder attachmentOrder = entryOrder;

        // Get exit price: 120 ticks from ASK for SELL STOP
        double exitPrice = (side == Side.BUY) ? range.getDisplayBid() - (contract.getTickSize() * exitDistance)
                : range.getDisplayAsk() + (contract.getTickSize() * exitDistance);

        // =====================================================================
        // STEP 2: Attach exit STOP-LOSS order
        // =====================================================================
        StopLossExitDescriptor descriptor = createStopDescriptor(entryOrder, exitPrice);
        if( descriptor == null )
            return;

        // Attach contingency
        OrderContingency contingency;
        // Offset runs from BID - 100 to ASK + 120. With bid 100.00, ask 100.01 and tick 0.01 that
        // is 98.00 to 101.21, or 321 ticks.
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

        // Gives the contingency time to place the exit for the fill before the counts are checked.
        pause();

        // Verify B
        if( !verifyEntryAndExit( contingency, attachedQty, expectedEntryQtyB, expectedExitQtyB,
                                expectedPlacedB, expectedUnplacedB, controller, testLogger ) )
            return;

        // =====================================================================
        // STEP 4: Get placed exit order and replace its quantity (3 → 2)
        // =====================================================================
        CVSOrder placedOrder;
        // The exit order exists only after the entry fill above; this fetches the contingency's
        // first placed order.
        if( (placedOrder = waitForFirstOrder(contingency, controller, testLogger)) == null )
            return;

        // Each replace returns the order to use next, so placedOrder is overwritten after every
        // one.
        if( (placedOrder = replaceOrderQty(placedOrder, replaceFirst, controller, testLogger)) == null )
            return;

        pause();

        // Verify C
        if( !verifyEntryAndExit( contingency, attachedQty, expectedEntryQtyC, expectedExitQtyC,
                                expectedPlacedC, expectedUnplacedC, controller, testLogger ) )
            return;

        // =====================================================================
        // STEP 5: Replace placed order PRICE (ASK + 120 → ASK + 115)
        // =====================================================================
        double replacePrice = (side == Side.BUY) ? range.getDisplayBid() - (contract.getTickSize() * beforeSaveDistance)
                : range.getDisplayAsk() + (contract.getTickSize() * beforeSaveDistance);

        if( (placedOrder = replaceOrderPrice(placedOrder, replacePrice, controller, testLogger)) == null )
            return;

        pause();

        // Verify D: quantities unchanged, only the price changed
        if( !verifyEntryAndExit( contingency, attachedQty, expectedEntryQtyD, expectedExitQtyD,
                                expectedPlacedD, expectedUnplacedD, controller, testLogger ) )
            return;

        // =====================================================================
        // STEP 6: Save contingency
        // =====================================================================
        XmlNode savedContingency;
        // The snapshot holds 2 placed at ASK + 115 with no exit fill; every step below changes
        // only the live order after it.
        if( (savedContingency = saveContingency(contingency, controller, testLogger)) == null )
            return;

        pause();

        // =====================================================================
        // STEP 7: Replace placed order QTY (2 → 1)
        // =====================================================================
        if( (placedOrder = replaceOrderQty(placedOrder, afterSave0, controller, testLogger)) == null )
            return;

        pause();

        // =====================================================================
        // STEP 8: Replace placed order PRICE (ASK + 115 → ASK + 110)
        // =====================================================================
        replacePrice = (side == Side.BUY) ? range.getDisplayBid() - (contract.getTickSize() * afterSave1Distance)
                : range.getDisplayAsk() + (contract.getTickSize() * afterSave1Distance);

        if( (placedOrder = replaceOrderPrice(placedOrder, replacePrice, controller, testLogger)) == null )
            return;

        pause();

        // =====================================================================
        // STEP 9: Fill placed contract (+1) before loading the saved contingency
        // =====================================================================
        if( fillOrder(placedOrder, afterSaveFill, controller, testLogger) == null )
            return;

        pause();

        // =====================================================================
        // STEP 10: Load saved contingency
        // =====================================================================
        OrderContingency loadedContingency;
        // Loading binds the snapshot to the original entry order, which is fully filled by now.
        if( (loadedContingency = loadContingencyForOrder(savedContingency, attachmentOrder, controller, testLogger)) == null )
            return;

        // Verify E
        if( !verifyEntryAndExit( loadedContingency, attachedQty, expectedEntryQtyE, expectedExitQtyE,
                                expectedPlacedE, expectedUnplacedE, controller, testLogger ) )
            return;

        // COMPLETE_FILLED is expected with only 1 of the first 3 exit contracts filled, because
        // the exit was cut to 1 before its fill.
        if( !verifyStatus( loadedContingency, OrderState2.COMPLETE_FILLED, controller, testLogger ) )
            return;

        succeed("passed");
    }
}
