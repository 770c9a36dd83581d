/*
 * Checks how an attached contingency's counts follow a cut in the parent order's quantity. A sell
 * order is placed at ask + 100 ticks, filled by 2, repriced to ask + 105 ticks, and given a
 * standard split profitable exit priced from the bid. The counts are verified, the order quantity
 * is replaced with 13, and the counts are verified again after two pauses. A null or false result
 * from any helper returns before succeed.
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
 * --- Test LMT-P ---
 * Order: Sell 20 @ASK + 100 ticks
 *          --- fill +2 ---
 *          --- replace price +105 ticks ---
 *          Attach Override: @BID - 100 ticks, @BID - 120 ticks
 *          --- verify ---
 *          --- change qty to 13, 15 instead of 20 ---
 *          --- verify ---
 */
public class AttachReplaceQuantityTest extends SplitProfitableExit {

    /**
     * Passes the title to the base class and appends a readable script that execute never checks.
     */
    public AttachReplaceQuantityTest() {
        super ( "LMT - P - attach to replaced partial filled order, then replace order quantity" );
        appendLog("Order: Sell 20 @ASK + 100 ticks");
        appendLog("Fill: +2");
        appendLog("Replace: @ASK + 105 ticks");
        appendLog("Attach: @BID - 100 ticks, @BID - 120 ticks");
        appendLog("Verify: Buy 18 unplaced (6 + 12)");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Replace: 13 / 15 instead of 18 / 20");
        appendLog("Verify: Buy 13 unplaced (4 + 9)");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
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
        // qtyChange is the new order quantity sent to replaceOrderQty, and it is also the expected
        // total unplaced in step 2.
        final int    qtyChange= 13;
        final int    orderTicks     = 100;

        final int    replaceTicks   = 105;

        final int    entryTicks     = 100;
        final int    exitTicks      = 120;

        // --- step 1 : attach ---
        final int ex1EntryUnplaced = 18; // 6 + 12
        // Expected values are passed to verifyEntryAndExit in this order: entry unplaced, entry
        // placed, entry filled, exit filled, total unplaced.
        final int ex1EntryPlaced   = 0;
        final int ex1EntryFilled   = 0;
        final int ex1ExitFilled    = 0;
        final int ex1TotalUnplaced = 18;

        // --- step 2 : replace qty of order, no change in exit expected ---
        final int ex2EntryUnplaced = 13;
        // ex2TotalUnplaced is tied to qtyChange, but the entry unplaced value 13 above is a
        // separate literal, so changing the new quantity means changing both.
        final int ex2EntryPlaced   = 0;
        final int ex2EntryFilled   = 0;
        final int ex2ExitFilled    = 0;
        final int ex2TotalUnplaced = qtyChange;

        // --- load account and contract ---
        if ( loadAccount ( cc, logger ) == null ) return;
        Contract contract = loadContract ( symbol, cc, logger );
        if ( contract == null ) return;

        // --- load range ---
        PriceSnapshot ps = loadRange ( side, contract, cc, logger );
        // All later prices are offset from this one snapshot.
        if ( ps == null ) return;

        // --- order ---
        double orderPrice = ( side == Side.BUY )
                ? ps.getDisplayBid() - contract.getTickSize() * orderTicks
                : ps.getDisplayAsk() + contract.getTickSize() * orderTicks;
        // For SELL, ask 100.00 with tick 0.25 gives orderPrice = 125.00.
        CVSOrder order = placeOrder ( side, qty, contract, orderPrice, cc, logger );
        if ( order == null ) return;

        // The reference is swapped to the order returned after the +2 fill.
        CVSOrder partialOrder = fillOrder ( order, fill1, cc, logger );
        if ( partialOrder == null ) return;
        order = partialOrder;

        // --- replace order price ---
        double ordPrice =(side == Side.BUY)
                ? ps.getDisplayBid() - contract.getTickSize() * replaceTicks
                : ps.getDisplayAsk() + contract.getTickSize() * replaceTicks;
        // Reprices to ask + 105 ticks, for example 126.25; order then refers to the repriced order
        // that is attached to and later resized.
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
        // attaching.
        SplitProfitableExitDescriptor desc = createStandardDescriptor (
                order, ovEntryPrice, ovExitPrice );
        if ( desc == null ) return;

        // --- attach ---
        OrderContingency contingency = attachContingency ( desc, order, cc, logger );
        if ( contingency == null ) return;

        if ( ! verifyEntryAndExit ( contingency,
                ex1EntryUnplaced, ex1EntryPlaced, ex1EntryFilled, ex1ExitFilled, ex1TotalUnplaced,
                cc, logger ) ) return;
        // Pauses after the first check and before the quantity change.
        pause();

        // --- change entry order quantity ---
        CVSOrder order3 = replaceOrderQty ( order, qtyChange, cc, logger );
        // order3 is only null-checked; the check below reads the contingency, not the returned
        // order.
        if ( order3 == null ) return;

        // --- settle ---
        pause();
        // The second pause doubles the wait between the quantity replace and the check.
        pause(); // twice

        // --- step 2 : verify after quantity replace ---
        if ( ! verifyEntryAndExit ( contingency,
                ex2EntryUnplaced, ex2EntryPlaced, ex2EntryFilled, ex2ExitFilled, ex2TotalUnplaced,
                cc, logger ) ) return;

        // Reached only when both checks pass.
        succeed ( "passed" );

    } // execute
}
