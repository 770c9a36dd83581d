/*
 * Runs a reversed split profitable exit on a sell order until both sides are used up. The order is
 * placed at ask + 100 ticks, filled by 2 and repriced to ask + 105 ticks, and then a reversed
 * descriptor with bid-based entry and exit prices is attached. Parent fills of +5, +10 and +3 then
 * alternate with fills of the contingency's placed orders of +2, +14 and +20, with a pause and a
 * count check after each. Parent fills total 2 + 5 + 10 + 3 = 20, the full order, and the run ends
 * by requiring the contingency to reach OrderState2.COMPLETE_FILLED. A null or false result, or a
 * placed-fill count other than the one asked for, returns before succeed.
 */
package CVS.order.lmt.attach;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.SplitProfitableExitDescriptor;

/**
 * --- Test LMT-S ---
 * Order: Sell 20 @ASK + 100 ticks
 *          --- fill order +2 ---
 *          --- replace price +105 ticks ---
 *          Attach REVERSED Override: @BID - 100 ticks, @BID - 120 ticks
 *          --- fill order +5 ---
 *          --- fill placed +2 ---
 *          --- fill order +10 ---
 *          --- fill placed +14 ---
 *          --- fill order +3 ---
 *          --- fill placed +20 ---
 */

public class AttachReversedDepletionTest extends SplitProfitableExit {

    /**
     * Passes the title to the base class and appends a readable script; the log text is never
     * compared with the constants that execute checks.
     */
    public AttachReversedDepletionTest() {
        super ( "LMT - S - attach reversed to a replaced partial filled order, then fill order and placed until depleted" );
        appendLog("Order: Sell 20 @ASK + 100 ticks");
        appendLog("Fill Order: +2");
        appendLog("Replace: @ASK + 105 ticks");
        appendLog("Attach: @BID - 100 ticks, @BID - 120 ticks REVERSED");
        appendLog("Verify: Buy 36 unplaced (12 + 24)");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill Order: +5");
        appendLog("Verify: Buy 26 unplaced (9 + 17)");
        appendLog("Verify: Buy 10 placed (3 + 7)");
        appendLog("Verify: Entry 5 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill Placed: +2");
        appendLog("Verify: Buy 26 unplaced (9 + 17)");
        appendLog("Verify: Buy 8 placed (1 + 7)");
        appendLog("Verify: Entry 5 filled");
        appendLog("Verify: Exit 2 filled (2 + 0)");
        appendLog("Fill Order: +10");
        appendLog("Verify: Buy 6 unplaced (2 + 4)");
        appendLog("Verify: Buy 28 placed (8 + 20)");
        appendLog("Verify: Entry 15 filled");
        appendLog("Verify: Exit 2 filled (2 + 0)");
        appendLog("Fill Placed: +14");
        appendLog("Verify: Buy 6 unplaced (2 + 4)");
        appendLog("Verify: Buy 14 placed (0 + 14)");
        appendLog("Verify: Entry 15 filled");
        appendLog("Verify: Exit 16 filled (10 + 6)");
        appendLog("Fill Order: +3");
        appendLog("Verify: Buy 0 unplaced");
        appendLog("Verify: Buy 20 placed (2 + 18)");
        appendLog("Verify: Entry 18 filled");
        appendLog("Verify: Exit 16 filled (10 + 6)");
        appendLog("Fill Placed: +20");
        appendLog("Verify: Buy 0 unplaced");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Entry 18 filled");
        appendLog("Verify: Exit 36 filled (12 + 24)");
        appendLog("Verify: COMPLETED");
    }

    @Override
    protected void execute ( ContingencyController cc, TestLogger logger ) {

        // --- params ---
        String symbol = "ECL1-";
        // A primary contract from the registry, if present, replaces the fallback symbol.
        Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        if ( primary != null ) symbol = primary.getName();
        final Side   side     = Side.SELL;
        final int    qty      = 20;
        final int    fill1    = 2;
        final int    orderTicks     = 100;
        final int    replaceTicks   = 105;
        final int    entryTicks     = 100;
        final int    exitTicks      = 120;

        // --- step 1 : attach ---
        final int ex1EntryUnplaced = 18; // 6 + 12
        // Expected values go to verifyEntryAndExit as entry unplaced, entry placed, entry filled,
        // exit filled, total unplaced; step 1 expects a total of 36, twice the 18 entry unplaced.
        final int ex1EntryPlaced   = 0;
        final int ex1EntryFilled   = 0;
        final int ex1ExitFilled    = 0;
        final int ex1TotalUnplaced = 36;

        // --- step 2 : fill order +5 ---
        final int fill2 = 5;
        // Each step's fill amount is declared next to its expected values: fillN amounts go to the
        // parent through fillOrder, and placedFillN amounts go to fillPlacedOrders, which must
        // report that exact count.
        final int ex2EntryUnplaced = 18;
        final int ex2EntryPlaced   = 5;
        final int ex2EntryFilled   = 0;
        final int ex2ExitFilled    = 10;
        final int ex2TotalUnplaced = 26;

        // --- step 3 : fill placed +2 ---
        final int placedFill1 = 2;
        final int ex3EntryUnplaced = 18;
        final int ex3EntryPlaced   = 5;
        final int ex3EntryFilled   = 2;
        final int ex3ExitFilled    = 8;
        final int ex3TotalUnplaced = 26;

        // --- step 4 : fill order +10 ---
        final int fill4 = 10;
        final int ex4EntryUnplaced = 18;
        final int ex4EntryPlaced   = 15;
        final int ex4EntryFilled   = 2;
        final int ex4ExitFilled    = 28;
        final int ex4TotalUnplaced = 6;

        // --- step 5 : fill placed +14 ---
        final int placedFill2 = 14;
        final int ex5EntryUnplaced = 18;
        final int ex5EntryPlaced   = 15;
        final int ex5EntryFilled   = 16;
        final int ex5ExitFilled    = 14;
        final int ex5TotalUnplaced = 6;

        // --- step 6 : fill order +3 ---
        final int fill5          = 3;
        // After this fill the parent has received 2 + 5 + 10 + 3 = 20, its full quantity, and
        // ex6TotalUnplaced is 0 to match.
        final int ex6EntryUnplaced = 18;
        final int ex6EntryPlaced   = 18;
        final int ex6EntryFilled   = 16;
        final int ex6ExitFilled    = 20;
        final int ex6TotalUnplaced = 0;

        // --- step 7 : fill placed +20 ---
        final int placedFill3      = 20;
        // The placed fills add up to 2 + 14 + 20 = 36, the same as the total unplaced expected at
        // step 1.
        final int ex7EntryUnplaced = 18;
        final int ex7EntryPlaced   = 18;
        final int ex7EntryFilled   = 36;
        final int ex7ExitFilled    = 0;
        final int ex7TotalUnplaced = 0;

        // --- load account and contract ---
        if ( loadAccount ( cc, logger ) == null ) return;
        Contract contract = loadContract ( symbol, cc, logger );
        if ( contract == null ) return;

        // --- load range ---
        PriceSnapshot ps = loadRange ( side, contract, cc, logger );
        // Every price below is offset from this one snapshot.
        if ( ps == null ) return;

        // --- order ---
        double orderPrice = ( side == Side.BUY )
                ? ps.getDisplayBid() - contract.getTickSize() * orderTicks
                : ps.getDisplayAsk() + contract.getTickSize() * orderTicks;
        // For SELL, ask 100.00 with tick 0.25 gives orderPrice = 100.00 + 25.00 = 125.00.
        CVSOrder order = placeOrder ( side, qty, contract, orderPrice, cc, logger );
        if ( order == null ) return;

        // The reference is swapped to the order returned after the +2 fill.
        CVSOrder partialOrder = fillOrder ( order, fill1, cc, logger );
        if ( partialOrder == null ) return;
        order = partialOrder;

        CVSOrder order2 = replaceOrderPrice ( order, (side == Side.BUY)
                ? ps.getDisplayBid() - contract.getTickSize() * replaceTicks
                : ps.getDisplayAsk() + contract.getTickSize() * replaceTicks, cc, logger );
        if ( order2 == null ) return;
        // order now refers to the repriced order, which the descriptor and the attach use.
        order = order2;

        // override params - reversed
        double ovEntryPrice = ( side == Side.BUY )
                ? ps.getDisplayAsk() + contract.getTickSize() * entryTicks
                : ps.getDisplayBid() - contract.getTickSize() * entryTicks;
        // Prices are worked out as in the standard case; with bid 99.75 and tick 0.25, entry =
        // 74.75 and exit = 69.75.
        double ovExitPrice  = ( side == Side.BUY )
                ? ps.getDisplayAsk() + contract.getTickSize() * exitTicks
                : ps.getDisplayBid() - contract.getTickSize() * exitTicks;
        // The only change in how the contingency is built is that createReversedDescriptor is used
        // in place of createStandardDescriptor.
        SplitProfitableExitDescriptor desc = createReversedDescriptor (
                order, ovEntryPrice, ovExitPrice );
        if ( desc == null ) return;

        // --- attach ---
        OrderContingency contingency = attachContingency ( desc, order, cc, logger );
        if ( contingency == null ) return;

        // --- step 1 : attach ---
        if ( ! verifyEntryAndExit ( contingency,
                ex1EntryUnplaced, ex1EntryPlaced, ex1EntryFilled, ex1ExitFilled, ex1TotalUnplaced,
                cc, logger ) ) return;

        // --- fill order +5 ---
        CVSOrder order3 = fillOrder ( order2, fill2, cc, logger );
        // Each parent fill is applied to the order returned by the previous step (order2, order3,
        // order4), so the chain always carries the latest state; the order variable is not moved
        // after the reprice.
        if ( order3 == null ) return;

        // --- settle ---
        pause();

        // --- step 2 : fill order +5 ---
        if ( ! verifyEntryAndExit ( contingency,
                ex2EntryUnplaced, ex2EntryPlaced, ex2EntryFilled, ex2ExitFilled, ex2TotalUnplaced,
                cc, logger ) ) return;

        // --- fill placed +2 ---
        if ( fillPlacedOrders ( contingency, placedFill1, cc, logger ) != placedFill1 ) return;

        // --- settle ---
        pause();

        // --- step 3 : fill placed +2 ---
        if ( ! verifyEntryAndExit ( contingency,
                ex3EntryUnplaced, ex3EntryPlaced, ex3EntryFilled, ex3ExitFilled, ex3TotalUnplaced,
                cc, logger ) ) return;

        // --- fill order +10 ---
        CVSOrder order4 = fillOrder ( order3, fill4, cc, logger );
        // order4 holds the order after 17 of 20 filled, and it is the input to the final +3 fill.
        if ( order4 == null ) return;

        // --- settle ---
        pause();

        // --- step 4 : fill order +10 ---
        if ( ! verifyEntryAndExit ( contingency,
                ex4EntryUnplaced, ex4EntryPlaced, ex4EntryFilled, ex4ExitFilled, ex4TotalUnplaced,
                cc, logger ) ) return;

        // --- fill placed +14 ---
        if ( fillPlacedOrders ( contingency, placedFill2, cc, logger ) != placedFill2 ) return;

        // --- settle ---
        pause();

        // --- step 5 : fill placed +14 ---
        if ( ! verifyEntryAndExit ( contingency,
                ex5EntryUnplaced, ex5EntryPlaced, ex5EntryFilled, ex5ExitFilled, ex5TotalUnplaced,
                cc, logger ) ) return;

        // --- fill order +3 ---
        CVSOrder order5 = fillOrder ( order4, fill5, cc, logger );
        // This fill brings the parent to 20 of 20, so after the settle pause the step 6 check
        // expects nothing unplaced.
        if ( order5 == null ) return;

        // --- settle ---
        pause();

        // --- step 6 : fill order +3 ---
        if ( ! verifyEntryAndExit ( contingency,
                ex6EntryUnplaced, ex6EntryPlaced, ex6EntryFilled, ex6ExitFilled, ex6TotalUnplaced,
                cc, logger ) ) return;

        // --- fill placed +20 ---
        if ( fillPlacedOrders ( contingency, placedFill3, cc, logger ) != placedFill3 ) return;

        // --- settle ---
        pause();

        // --- step 7 : fill placed +20 ---
        if ( ! verifyEntryAndExit ( contingency,
                ex7EntryUnplaced, ex7EntryPlaced, ex7EntryFilled, ex7ExitFilled, ex7TotalUnplaced,
                cc, logger ) ) return;

        // --- verify status ---
        if ( !verifyStatus ( contingency, OrderState2.COMPLETE_FILLED, cc, logger ) ) return;

        // Reached only after all seven count checks and the COMPLETE_FILLED status check pass.
        succeed ( "passed" );

    } // execute
}
