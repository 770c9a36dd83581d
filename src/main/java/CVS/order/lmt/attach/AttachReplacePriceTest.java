/*
 * Checks that repricing a parent order after a contingency is attached leaves the contingency's
 * counts the same. A sell order is placed at ask + 100 ticks, filled by 2, repriced to ask + 105
 * ticks, and given a standard split profitable exit at bid - 100 and bid - 120 ticks. The counts
 * are verified, the order is repriced again to ask + 102 ticks, and the same expected values are
 * verified after a pause. A null or false result from any helper returns before succeed.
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
 * --- Test LMT-O ---
 * Order: Sell 20 @ASK + 100 ticks
 *          --- fill +2 ---
 *          --- replace price +105 ticks ---
 *          Attach Override: @BID - 100 ticks, @BID - 120 ticks
 *          --- verify ---
 *          --- replace price +102 ticks ---
 *          --- verify ---
 */
public class AttachReplacePriceTest extends SplitProfitableExit {

    /**
     * Passes the title to the base class and appends a readable script; the log text is never
     * compared with what execute checks.
     */
    public AttachReplacePriceTest () {
        super ( "LMT - O - attach to replaced partial filled order, then replace order price" );
        appendLog("Order: Sell 20 @ASK + 100 ticks");
        appendLog("Fill: +2");
        appendLog("Replace: @ASK + 105 ticks");
        appendLog("Attach: @BID - 100 ticks, @BID - 120 ticks");
        appendLog("Verify: Buy 18 unplaced (6 + 12)");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Replace: @ASK + 102 ticks");
        appendLog("Verify: Buy 18 unplaced (6 + 12)");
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
        final int    orderTicks     = 100;

        // There are two reprice targets, one applied before the attach and one after; with ask
        // 100.00 and tick 0.25 they give 126.25 and then 125.50.
        final int    replaceTicks1  = 105;
        final int    replaceTicks2  = 102;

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

        // --- step 2 : replace order price ---
        final int ex2EntryUnplaced = 18; // 6+12
        // These match the step 1 values one for one, so any change in the counts caused by the
        // second reprice fails the check.
        final int ex2EntryPlaced   = 0;
        final int ex2EntryFilled   = 0;
        final int ex2ExitFilled    = 0;
        final int ex2TotalUnplaced = 18; // entry 18

        // --- load account and contract ---
        if ( loadAccount ( cc, logger ) == null ) return;
        Contract contract = loadContract ( symbol, cc, logger );
        if ( contract == null ) return;

        // --- load range ---
        PriceSnapshot ps = loadRange ( side, contract, cc, logger );
        // Every price below is offset from this single snapshot, so both reprices share the same
        // ask.
        if ( ps == null ) return;

        // --- order ---
        double orderPrice = ( side == Side.BUY )
                ? ps.getDisplayBid() - contract.getTickSize() * orderTicks
                : ps.getDisplayAsk() + contract.getTickSize() * orderTicks;
        // For SELL the order price is ask plus offset; with ask 100.00 and tick 0.25 it is 125.00.
        CVSOrder order = placeOrder ( side, qty, contract, orderPrice, cc, logger );
        if ( order == null ) return;

        // The reference is swapped to the order returned after the +2 fill.
        CVSOrder partialOrder = fillOrder ( order, fill1, cc, logger );
        if ( partialOrder == null ) return;
        order = partialOrder;

        // --- replace order price ---
        double ordPrice = (side == Side.BUY)
                ? ps.getDisplayBid() - contract.getTickSize() * replaceTicks1
                : ps.getDisplayAsk() + contract.getTickSize() * replaceTicks1;
        // order is moved to the repriced order, and both the descriptor and the second reprice use
        // it.
        CVSOrder order2 = replaceOrderPrice ( order, ordPrice, cc, logger );
        if ( order2 == null ) return;
        order = order2;

        // override params
        double ovEntryPrice = ( side == Side.BUY )
                ? ps.getDisplayAsk() + contract.getTickSize() * entryTicks
                : ps.getDisplayBid() - contract.getTickSize() * entryTicks;
        // For SELL both override legs are below the bid; with bid 99.75 and tick 0.25, entry =
        // 74.75 and exit = 69.75.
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

        // The first check runs right after the attach, with no pause.
        if ( ! verifyEntryAndExit ( contingency,
                ex1EntryUnplaced, ex1EntryPlaced, ex1EntryFilled, ex1ExitFilled, ex1TotalUnplaced,
                cc, logger ) ) return;

        // --- replace order price ---
        CVSOrder order3 = replaceOrderPrice ( order, (side == Side.BUY)
                ? ps.getDisplayBid() - contract.getTickSize() * replaceTicks2
                : ps.getDisplayAsk() + contract.getTickSize() * replaceTicks2, cc, logger );
        // The second reprice is applied to order, which still holds the result of the first
        // reprice; order3 is only null-checked.
        if ( order3 == null ) return;
        // Unlike the first check, the second one waits for a pause after the change.
        pause();

        // --- step 2 : entry and exit orders retain previous values ---
        if ( ! verifyEntryAndExit ( contingency,
                ex2EntryUnplaced, ex2EntryPlaced, ex2EntryFilled, ex2ExitFilled, ex2TotalUnplaced,
                cc, logger ) ) return;

        // Reached only when both checks pass.
        succeed ( "passed" );

    } // execute
}
