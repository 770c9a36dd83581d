/*
 * Drives a sell limit order through a partial fill and a reprice, then attaches a standard split
 * profitable exit. The contingency's counts are checked after four actions: the attach, a +3 fill
 * of the parent order, a +2 fill of the contingency's placed orders, and a cut of the parent
 * quantity to 10. All prices come from one price snapshot, offset by tick counts times the tick
 * size. A null or false helper result, or a fillPlacedOrders count other than the amount asked
 * for, stops the run before succeed. The constructor only writes the planned script to the log.
 */
package CVS.order.lmt.attach;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.SplitProfitableExitDescriptor;

/**
 * --- Test LMT-R ---
 * Order: Sell 20 @ASK + 100 ticks
 *          --- fill +2 ---
 *          --- replace price +105 ticks ---
 *          Attach Override: @BID - 100 ticks, @BID - 120 ticks
 *          --- verify ---
 *          --- fill order +3 ---
 *          --- verify ---
 *          --- fill placed +2 ---
 *          --- verify ---
 *          --- reduce order quantity 10 / 15 ---
 *          --- verify ---
 */
public class AttachFillPlacedReplaceTest extends SplitProfitableExit {

    /**
     * Passes the title to the base class and appends a readable script; the log text is never
     * checked against the expected constants in execute.
     */
    public AttachFillPlacedReplaceTest () {
        super ( "LMT - R - attach to replaced partial filled order, then fill order, fill placed, replace order quantity" );
        appendLog("Order: Sell 20 @ASK + 100 ticks");
        appendLog("Fill: +2");
        appendLog("Replace: @ASK + 105 ticks");
        appendLog("Attach: @BID - 100 ticks, @BID - 120 ticks");
        appendLog("Verify: Buy 18 unplaced (6 + 12)");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill Order: +3");
        appendLog("Verify: Buy 15 unplaced (5 + 10)");
        appendLog("Verify: Buy 3 placed (1 + 2)");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill Placed: +2");
        appendLog("Verify: Buy 15 unplaced (5 + 10)");
        appendLog("Verify: Buy 1 placed (0 + 1)");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 2 filled (1 + 1)");
        appendLog("Replace: 10 / 15 instead of 15 / 20");
        appendLog("Verify: Buy 10 unplaced (3 + 7)");
        appendLog("Verify: Buy 1 placed (0 + 1)");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 2 filled (1 + 1)");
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
        // fill1 is applied to the parent before the attach and fill2 after it; fill3 goes to
        // fillPlacedOrders, whose return value must equal it exactly or the run stops.
        final int    fill1    = 2;
        final int    fill2    = 3;
        final int    fill3    = 2;
        // fill3Qty is the new total order quantity passed to replaceOrderQty, not a fill amount.
        final int    fill3Qty = 10;
        final int    orderTicks     = 100;
        final int    replaceTicks   = 105;
        final int    entryTicks     = 100;
        final int    exitTicks      = 120;

        // --- step 1 : attach ---
        final int ex1EntryUnplaced = 18; // 6 + 12
        // Each exN group holds the expected values, passed to verifyEntryAndExit as entry
        // unplaced, entry placed, entry filled, exit filled, total unplaced.
        final int ex1EntryPlaced   = 0;
        final int ex1EntryFilled   = 0;
        final int ex1ExitFilled    = 0;
        final int ex1TotalUnplaced = 18;

        // --- step 2 : fill order of 3 ---
        final int ex2EntryUnplaced = 18;
        final int ex2EntryPlaced   = 3;  // 1 + 2
        final int ex2EntryFilled   = 0;
        final int ex2ExitFilled    = 3;  // 1 + 2
        final int ex2TotalUnplaced = 15; // entry 18-3 = 15

        // --- step 3 : fill placed entry orders by 2 ---
        final int ex3EntryUnplaced = 18;
        final int ex3EntryPlaced   = 3;  // 1+2
        final int ex3EntryFilled   = 2;
        final int ex3ExitFilled    = 1;
        final int ex3TotalUnplaced = 15; // entry 18-3 = 15

        // --- step 4 : replace order quantity to 10 ---
        final int ex4EntryUnplaced = 13; // 18 - 5 = 13
        final int ex4EntryPlaced   = 3;  // 1 + 2
        final int ex4EntryFilled   = 2;
        final int ex4ExitFilled    = 1;
        final int ex4TotalUnplaced = 10;

        // --- load account and contract ---
        if ( loadAccount ( cc, logger ) == null ) return;
        Contract contract = loadContract ( symbol, cc, logger );
        if ( contract == null ) return;

        // --- load range ---
        PriceSnapshot ps = loadRange ( side, contract, cc, logger );
        // Every later price is offset from this one snapshot, so the reprice and both override
        // legs share the same bid and ask.
        if ( ps == null ) return;

        // --- order ---
        double orderPrice = ( side == Side.BUY )
                ? ps.getDisplayBid() - contract.getTickSize() * orderTicks
                : ps.getDisplayAsk() + contract.getTickSize() * orderTicks;
        // For SELL, ask 100.00 with tick 0.25 gives orderPrice = 100.00 + 0.25 * 100 = 125.00.
        CVSOrder order = placeOrder ( side, qty, contract, orderPrice, cc, logger );
        if ( order == null ) return;

        // The reference is swapped to the order returned after the +2 fill, so the reprice acts on
        // the partly filled order.
        CVSOrder partialOrder = fillOrder ( order, fill1, cc, logger );
        if ( partialOrder == null ) return;
        order = partialOrder;

        // --- replace order price ---
        double ordPrice = (side == Side.BUY)
                ? ps.getDisplayBid() - contract.getTickSize() * replaceTicks
                : ps.getDisplayAsk() + contract.getTickSize() * replaceTicks;
        // With the same ask and tick, the replace price is 100.00 + 26.25 = 126.25.
        CVSOrder order2 = replaceOrderPrice ( order, ordPrice, cc, logger );
        if ( order2 == null ) return;
        order = order2;

        // override params
        double ovEntryPrice = ( side == Side.BUY )
                ? ps.getDisplayAsk() + contract.getTickSize() * entryTicks
                : ps.getDisplayBid() - contract.getTickSize() * entryTicks;
        // For SELL both legs are below the bid; with bid 99.75, entry = 74.75 and exit = 69.75.
        double ovExitPrice  = ( side == Side.BUY )
                ? ps.getDisplayAsk() + contract.getTickSize() * exitTicks
                : ps.getDisplayBid() - contract.getTickSize() * exitTicks;
        // Built against the repriced, partly filled order; a null result stops the run before
        // anything is attached.
        SplitProfitableExitDescriptor desc = createStandardDescriptor (
                order, ovEntryPrice, ovExitPrice );
        if ( desc == null ) return;

        // --- attach ---
        OrderContingency contingency = attachContingency ( desc, order, cc, logger );
        if ( contingency == null ) return;

        // --- step 1 : attach ---
        if ( ! verifyEntryAndExit ( contingency,
                ex1EntryUnplaced, ex1EntryPlaced, ex1EntryFilled, ex1ExitFilled, ex1TotalUnplaced,
                cc, logger ) ) return;

        // --- fill order +3 ---
        CVSOrder order3 = fillOrder ( order2, fill2, cc, logger );
        // order moves to the order after the +3 fill, and the later quantity replace acts on this
        // reference.
        if ( order3 == null ) return;
        order = order3;

        // --- settle ---
        pause();

        // --- step 2 : fill order 3 ---
        if ( ! verifyEntryAndExit ( contingency,
                ex2EntryUnplaced, ex2EntryPlaced, ex2EntryFilled, ex2ExitFilled, ex2TotalUnplaced,
                cc, logger ) ) return;

        // --- settle ---
        pause();

        // --- fill placed orders ---
        if ( fillPlacedOrders ( contingency, fill3, cc, logger ) != fill3 ) return;

        // --- settle ---
        pause();

        // --- step 3 : fill placed entry orders by 2 ---
        if ( ! verifyEntryAndExit ( contingency,
                ex3EntryUnplaced, ex3EntryPlaced, ex3EntryFilled, ex3ExitFilled, ex3TotalUnplaced,
                cc, logger ) ) return;

        // --- change entry order quantity ---
        CVSOrder order4 = replaceOrderQty ( order, fill3Qty, cc, logger );
        // replaceOrderQty gets the order after the +3 fill and a new quantity of 10; order4 is
        // only null-checked and not used again.
        if ( order4 == null ) return;

        // --- settle ---
        pause();

        // --- step 4 : verify after quantity replace ---
        if ( ! verifyEntryAndExit ( contingency,
                ex4EntryUnplaced, ex4EntryPlaced, ex4EntryFilled, ex4ExitFilled, ex4TotalUnplaced,
                cc, logger ) ) return;

        // Reached only after all four checks pass and the placed fill reports exactly fill3.
        succeed ( "passed" );

    } // execute
}
