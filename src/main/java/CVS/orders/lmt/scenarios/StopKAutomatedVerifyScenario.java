/*
 * Runs a stop-loss scenario that attaches a standard STOP exit to a partly filled SELL STOP entry.
 * After each of two entry fills, it checks that the exit order the contingency places is flagged
 * as automated. The constructor writes the plan as log lines, and execute walks the controller
 * through five checkpoints, alternating entry fills with fills of the placed exits. It returns
 * early on the first failed helper call. Unlike the reversed scenario, each entry contract filled
 * moves exactly one exit contract from unplaced to placed.
 */
package CVS.orders.lmt.scenarios;

import CVS.contract.Contract;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.contingency.OrderContingency;
import CVS.order.algo.StopLossExitDescriptor;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;

/**
 * Scenario K: Manual/Automatic orders verification.
 *
 * Verifies that the exit orders placed by the contingency are marked as automated.
 *
 * 1. Place SELL STOP order (Sell 20 @BID - 50 ticks)
 * 2. Fill entry order (+2)
 * 3. Attach exit STOP-LOSS (@ASK + 20 ticks)
 * 4. Verify: Exit 18 unplaced, 0 placed
 * 5. Fill entry order (+3)
 * 6. Verify: Exit 15 unplaced, 3 placed, isAutomated = true
 * 7. Fill placed exit (+2)
 * 8. Verify: Exit 15 unplaced, 1 placed
 * 9. Fill entry order (+2)
 * 10. Verify: Exit 13 unplaced, 3 placed, isAutomated = true
 * 11. Fill placed exit (+3)
 * 12. Verify: Exit 13 unplaced, 0 placed
 */
public class StopKAutomatedVerifyScenario extends StopLossScenario
{
    /**
     * The log lines are plain text kept in step with the constants in execute by hand; nothing
     * ties them together.
     */
    public StopKAutomatedVerifyScenario()
    {
        super( "STOP - K - Manual/Automatic orders verification" );
        appendLog("Order: Sell 20 @BID - 50 ticks");
        appendLog("Fill Order: +2");
        appendLog("Attach: @ASK + 20 ticks");
        appendLog("Verify: Buy 18 STOP unplaced");
        appendLog("Verify: Buy 0 STOP placed");
        appendLog("Verify: Entry 0 / 18 filled");
        appendLog("Verify: Exit 0 / 18 filled");
        appendLog("Fill Order: +3");
        appendLog("Verify: Buy 15 STOP unplaced");
        appendLog("Verify: Buy 3 STOP placed");
        appendLog("Verify: Entry 3 / 18 filled");
        appendLog("Verify: Exit 0 / 18 filled");
        appendLog("Verify if the order is automated: isAutomated = true");
        appendLog("Fill Placed: +2");
        appendLog("Verify: Buy 15 STOP unplaced");
        appendLog("Verify: Buy 1 STOP placed");
        appendLog("Verify: Entry 3 / 18 filled");
        appendLog("Verify: Exit 2 / 18 filled");
        appendLog("Fill Order: +2");
        appendLog("Verify: Buy 13 STOP unplaced");
        appendLog("Verify: Buy 3 STOP placed");
        appendLog("Verify: Entry 5 / 18 filled");
        appendLog("Verify: Exit 2 / 18 filled");
        appendLog("Verify if the order is automated: isAutomated = true");
        appendLog("Fill Placed: +3");
        appendLog("Verify: Buy 13 STOP unplaced");
        appendLog("Verify: Buy 0 STOP placed");
        appendLog("Verify: Entry 5 / 18 filled");
        appendLog("Verify: Exit 5 / 18 filled");
    }

    /**
     * Each checkpoint depends on the quantities left by the one before, so steps cannot be
     * reordered without recomputing the expected values.
     */
    @Override
    protected void execute(ContingencyController controller, TestLogger testLogger)
    {
        // Test plan parameters
        String contractName = "ECL1-";
        final Side side = Side.SELL;
        // 20 ordered minus the 2 filled before the attach gives the 18 the contingency covers.
        final int originalQty = 20;
        final int firstFill = 2;
        final int secondFill = 3;
        final int thirdFill = 2;
        final int fourthFill = 2;
        // The first, second and fourth fills go to the entry; the third and fifth fill placed
        // exits, which leaves 18 - 3 - 2 = 13 exits unplaced at the end.
        final int fifthFill = 3;
        final int entryDistance = 50;
        final int exitDistance = 20;

        // Expected values: entry filled, exit filled, placed, unplaced
        int attachedQty = 18;
        // Placed plus unplaced plus exit filled stays 18 at every checkpoint, for example C is 1 +
        // 15 + 2 and E is 0 + 13 + 5.
        int expectedEntryQtyA = 0;
        int expectedExitQtyA = 0;
        int expectedPlacedA = 0;
        int expectedUnplacedA = 18;

        // The 3 entry contracts filled after the attach move 3 exits to placed, leaving 18 - 3 =
        // 15 unplaced.
        int expectedEntryQtyB = 3;
        int expectedExitQtyB = 0;
        int expectedPlacedB = 3;
        int expectedUnplacedB = 15;

        int expectedEntryQtyC = 3;
        int expectedExitQtyC = 2;
        int expectedPlacedC = 1;
        int expectedUnplacedC = 15;

        // D adds 2 entry fills: entry 3 + 2 = 5, placed 1 + 2 = 3, unplaced 15 - 2 = 13.
        int expectedEntryQtyD = 5;
        int expectedExitQtyD = 2;
        int expectedPlacedD = 3;
        int expectedUnplacedD = 13;

        int expectedEntryQtyE = 5;
        int expectedExitQtyE = 5;
        int expectedPlacedE = 0;
        int expectedUnplacedE = 13;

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

        // Get entry price: 50 ticks from BID for SELL
        double entryPrice = (side == Side.BUY)
                ? range.getDisplayAsk() + (contract.getTickSize() * entryDistance)
                : range.getDisplayBid() - (contract.getTickSize() * entryDistance);

        // =====================================================================
        // STEP 1: Place SELL order
        // =====================================================================
        CVSOrder entryOrder;
        // The SELL entry sits at the bid minus 50 ticks, 69.50 with a 70.00 bid and a 0.01 tick.
        if( (entryOrder = placeOrder(side, originalQty, contract, entryPrice, OrderType.STOP,
                                    controller, testLogger)) == null )
            return;

        // =====================================================================
        // STEP 2: Fill entry order (+2)
        // =====================================================================
        CVSOrder firstEntryOrder;
        // This fill precedes the attach, so its 2 contracts are not counted in entry filled at any
        // checkpoint.
        if( (firstEntryOrder = fillOrder(entryOrder, firstFill, controller, testLogger)) == null )
        {
            return;
        }

        // =====================================================================
        // STEP 3: Attach exit STOP-LOSS
        // =====================================================================
        double exitPrice = (side == Side.BUY)
                ? range.getDisplayBid() - (contract.getTickSize() * exitDistance)
                : range.getDisplayAsk() + (contract.getTickSize() * exitDistance);

        // The offset is measured from the attached order's price. With bid 70.00, ask 70.01 and
        // tick 0.01, the exit is 70.21, and if the order reports 69.50 the offset is round(0.71 /
        // 0.01) = 71. The rounding also absorbs floating-point error in the division.
        StopLossExitDescriptor descriptor = createStopDescriptor(firstEntryOrder, exitPrice);
        if( descriptor == null ) return;

        OrderContingency contingency;
        // The contingency is attached to the order returned by the pre-attach fill, which is also
        // the reference used for the next entry fill.
        if( (contingency = attachContingency(descriptor, firstEntryOrder, controller, testLogger)) == null )
            return;

        // =====================================================================
        // STEP 4: Verify A: 0 entry, 18 unplaced, 0 placed
        // =====================================================================
        if( !verifyEntryAndExit( contingency, attachedQty, expectedEntryQtyA, expectedExitQtyA,
                                expectedPlacedA, expectedUnplacedA, controller, testLogger ) )
            return;

        // =====================================================================
        // STEP 5: Fill entry order (+3)
        // =====================================================================
        CVSOrder secondEntryOrder;
        // The returned order is kept for the entry fill in step 8.
        if( (secondEntryOrder = fillOrder(firstEntryOrder, secondFill, controller, testLogger)) == null )
            return;

        pause();

        // Verify B
        if( !verifyEntryAndExit( contingency, attachedQty, expectedEntryQtyB, expectedExitQtyB,
                                expectedPlacedB, expectedUnplacedB, controller, testLogger ) )
            return;

        // =====================================================================
        // STEP 6: Get first placed order and verify it's automated
        // =====================================================================
        CVSOrder placedOrder1;
        // The placed exit is fetched from the contingency, not from any order reference held here.
        if( (placedOrder1 = waitForFirstOrder(contingency, controller, testLogger)) == null )
            return;

        // A failed check stops the scenario before any placed exit is filled.
        if( !verifyAutomated( placedOrder1, testLogger ) )
            return;

        pause();
        pause();

        // =====================================================================
        // STEP 7: Fill placed exit (+2)
        // =====================================================================
        if( fillPlacedOrders(contingency, thirdFill, controller, testLogger) != thirdFill )
            return;

        pause();

        // Verify C
        if( !verifyEntryAndExit( contingency, attachedQty, expectedEntryQtyC, expectedExitQtyC,
                                expectedPlacedC, expectedUnplacedC, controller, testLogger ) )
            return;

        // =====================================================================
        // STEP 8: Fill entry order (+2)
        // =====================================================================
        if( fillOrder(secondEntryOrder, fourthFill, controller, testLogger) == null )
            return;

        pause();

        // Verify D
        if( !verifyEntryAndExit( contingency, attachedQty, expectedEntryQtyD, expectedExitQtyD,
                                expectedPlacedD, expectedUnplacedD, controller, testLogger ) )
            return;

        // =====================================================================
        // STEP 9: Get second placed order and verify it's automated
        // =====================================================================
        CVSOrder placedOrder2;
        // After the fill of 2 in step 8, the contingency holds 3 placed exit contracts again, and
        // the first order it now reports is checked in turn.
        if( (placedOrder2 = waitForFirstOrder(contingency, controller, testLogger)) == null )
            return;

        if( !verifyAutomated( placedOrder2, testLogger ) )
            return;

        pause();
        pause();

        // =====================================================================
        // STEP 10: Fill placed exits (+3)
        // =====================================================================
        if( fillPlacedOrders(contingency, fifthFill, controller, testLogger) != fifthFill )
            return;

        // Checkpoint E expects no placed exits, because the 1 left at C plus the 2 placed at D are
        // the 3 filled here.
        pause();

        // Verify E
        if( !verifyEntryAndExit( contingency, attachedQty, expectedEntryQtyE, expectedExitQtyE,
                                expectedPlacedE, expectedUnplacedE, controller, testLogger ) )
            return;

        // No status check follows, since 13 attached contracts are still unplaced when the
        // scenario passes.
        succeed("passed");
    }
}
