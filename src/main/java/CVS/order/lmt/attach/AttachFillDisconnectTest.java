/*
 * Runs a scripted limit-order scenario against the contingency controller. A sell order is priced
 * off the current ask, partly filled and repriced, and then a split profitable exit is attached
 * with entry and exit prices taken from the bid. The contingency's counts are then checked three
 * times: after the attach, after a +3 fill, and after a +1 fill made while disconnected. The
 * constructor only writes the planned script to the log, and execute drives every step through
 * inherited helpers. A null or false result from any helper ends the run at once, so succeed is
 * reached only when every step and check passes.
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
 * --- Test LMT-N ---
 * Order: Sell 20 @ASK + 100 ticks
 *          --- fill +2 ---
 *          --- replace price +105 ticks ---
 *          Attach Override: @BID - 100 ticks, @BID - 120 ticks
 *          --- verify ---
 *          --- fill +3 ---
 *          --- verify ---
 *          --- disconnect ---
 *          --- fill +1 ---
 *          --- reconnect ---
 *          --- verify ---
 */
public class AttachFillDisconnectTest extends SplitProfitableExit {

    /**
     * Passes the title to the base class and appends a readable script; these log lines are text
     * only and are never compared with the constants that execute checks.
     */
    public AttachFillDisconnectTest() {
        super ( "LMT - N - attach to order, then fill order, disconnect, fill order, reconnect" );
        appendLog("Order: Sell 10 @ASK + 100 ticks");
        appendLog("Attach: @BID - " + 100 + " ticks, @BID - " + 120 + " ticks");
        appendLog("Verify: Buy 18 unplaced (6 + 12)");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill Order: +3");
        appendLog("Verify: Buy 15 unplaced (5 + 10)");
        appendLog("Verify: Buy 3 placed (1 + 2)");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Disconnect");
        appendLog("Fill Order: +1");
        appendLog("Reconnect");
        appendLog("Verify: Buy 14 unplaced (5 + 9)");
        appendLog("Verify: Buy 4 placed (1 + 3)");
        appendLog("Verify: Entry 4 filled");
        appendLog("Verify: Exit 0 filled");
    }

    @Override
    protected void execute ( ContingencyController cc, TestLogger logger ) {

        // --- params ---
        String symbol = "ECL1-";
        // If the registry has a primary contract, its name replaces the fallback symbol above;
        // otherwise the literal is the name looked up.
        Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        if ( primary != null ) symbol = primary.getName();
        final Side   side     = Side.SELL;
        // Tick counts are multiplied by the contract's tick size to get price offsets; with a 0.25
        // tick, 100 ticks is 25.00, 105 is 26.25 and 120 is 30.00.
        final int    qty      = 20;
        final int    fill1    = 2;
        final int    fill2    = 3;
        final int    fill3    = 1;
        final int    orderTicks     = 100;
        final int    entryTicks     = 100;
        final int    exitTicks      = 120;
        final int    newTicks       = 105;

        // --- step 1 : attach ---
        final int ex1EntryUnplaced = 18; // 6 + 12
        // Each exN group holds the five expected values, passed to verifyEntryAndExit in this
        // order: entry unplaced, entry placed, entry filled, exit filled, total unplaced.
        final int ex1EntryPlaced   = 0;
        final int ex1EntryFilled   = 0;
        final int ex1ExitFilled    = 0;
        final int ex1TotalUnplaced = 18;

        // --- step 2 : fill order 3 ---
        final int ex2EntryUnplaced = 18;
        final int ex2EntryPlaced   = 3;  // 1 + 2
        final int ex2EntryFilled   = 0;
        final int ex2ExitFilled    = 3;  // 1 + 2
        final int ex2TotalUnplaced = 15; // entry 18-3 = 15

        // --- step 3 : disconnect, fill order 1, reconnect ---
        final int ex3EntryUnplaced = 18;
        final int ex3EntryPlaced   = 4;
        final int ex3EntryFilled   = 0;
        final int ex3ExitFilled    = 4;
        final int ex3TotalUnplaced = 14; // entry 18 - 4 = 14

        // --- load account and contract ---
        if ( loadAccount ( cc, logger ) == null ) return;
        Contract contract = loadContract ( symbol, cc, logger );
        if ( contract == null ) return;

        // --- load range ---
        PriceSnapshot ps = loadRange ( side, contract, cc, logger );
        // The snapshot is read once, and every later price is offset from these same bid and ask
        // values, including the reprice and both override legs.
        if ( ps == null ) return;

        // --- order ---
        double orderPrice = ( side == Side.BUY )
                ? ps.getDisplayBid() - contract.getTickSize() * orderTicks
                : ps.getDisplayAsk() + contract.getTickSize() * orderTicks;
        // For SELL the order price is ask plus the offset; with ask 100.00 and tick 0.25,
        // orderPrice = 100.00 + 25.00 = 125.00.
        CVSOrder order = placeOrder ( side, qty, contract, orderPrice, cc, logger );
        if ( order == null ) return;

        // fillOrder returns the updated order, and the reference is swapped so the reprice acts on
        // the order with 2 of 20 filled.
        CVSOrder partialOrder = fillOrder ( order, fill1, cc, logger );
        if ( partialOrder == null ) return;
        order = partialOrder;

        // Reprices from the same snapshot to 105 ticks, for example 100.00 + 0.25 * 105 = 126.25,
        // before any contingency is attached.
        CVSOrder order2 = replaceOrderPrice ( order, (side == Side.BUY)
                ? ps.getDisplayBid() - contract.getTickSize() * newTicks
                : ps.getDisplayAsk() + contract.getTickSize() * newTicks, cc, logger );
        if ( order2 == null ) return;
        order = order2;

        // override params
        double ovEntryPrice = ( side == Side.BUY )
                ? ps.getDisplayAsk() + contract.getTickSize() * entryTicks
                : ps.getDisplayBid() - contract.getTickSize() * entryTicks;
        // For SELL both override legs sit below the bid; with bid 99.75 and tick 0.25, entry =
        // 99.75 - 25.00 = 74.75 and exit = 99.75 - 30.00 = 69.75.
        double ovExitPrice  = ( side == Side.BUY )
                ? ps.getDisplayAsk() + contract.getTickSize() * exitTicks
                : ps.getDisplayBid() - contract.getTickSize() * exitTicks;
        // The descriptor is built against the current order, which is repriced and partly filled,
        // together with both override prices.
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
        if ( order3 == null ) return;
        // order now points to the order after the +3 fill; the fill made while disconnected acts
        // on this reference.
        order = order3;

        // --- settle ---
        pause();

        // --- step 2 : fill order 3 ---
        if ( ! verifyEntryAndExit ( contingency,
                ex2EntryUnplaced, ex2EntryPlaced, ex2EntryFilled, ex2ExitFilled, ex2TotalUnplaced,
                cc, logger ) ) return;

        // --- disconnect ---
        if ( ! disconnect ( cc, logger ) ) return;
        // Waits after the disconnect before the next fill is sent.
        pause();

        // --- fill order 1 ---
        CVSOrder order4 = fillOrder ( order, fill3, cc, logger );
        // If the fill fails, reconnect is still called before returning, so the run does not end
        // with the connection down; its result is ignored on this path.
        if ( order4 == null ) {
            reconnect ( cc, logger );
            return;
        }

        // The pause comes before reconnect, so the +1 fill and its wait both happen while
        // disconnected; verification runs only if reconnect returns true.
        pause();

        // --- reconnect ---
        if ( ! reconnect ( cc, logger ) ) return;

        // --- step 3 : verify after reconnect ---
        if ( ! verifyEntryAndExit ( contingency,
                ex3EntryUnplaced, ex3EntryPlaced, ex3EntryFilled, ex3ExitFilled, ex3TotalUnplaced,
                cc, logger ) ) return;

        // Reached only when every load and order step returned non-null and all three checks
        // returned true.
        succeed ( "passed" );

    } // execute
}
