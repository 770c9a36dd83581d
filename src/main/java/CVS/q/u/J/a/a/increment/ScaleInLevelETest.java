/*
 * Runs a scripted check of a four-level buy scale-in order where the second level is filled while
 * the connection is down, and the expected totals must hold once it comes back. The constructor
 * logs a title and the expected steps. execute derives level prices from a market snapshot,
 * creates the contingency through inherited helpers, and then alternates fills with entry/exit
 * verifications. A null or false helper result ends execute early without succeed. The single
 * failure path inside the disconnected window also calls reconnect before returning.
 */
package CVS.q.u.J.a.a.increment;

import CVS.collections.ObjectList;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.AbstractOrder;
import CVS.orderentry2.AccountDescription;

public class ScaleInLevelETest extends ScaleInLevelTestBase
{
    /**
     * Only logs the expected script. Keep these steps aligned by hand with the constants in
     * execute, because nothing checks that they match.
     */
    public ScaleInLevelETest()
    {
        super("Level - E - trigger a disconnect, fill the second placed order, then reconnect");

        appendLog("Placed new Scale-in by Level: Buy 8 with 4 levels: 1@20, 2@21, 3@22, 2@23 (qty@offset)");

        appendLog("Verify: 1. placed 1@20; 2. placed 2@21; 3. placed 3@22; 4. placed 2@23");
        appendLog("Verify: Exit 0 filled");

        appendLog("Fill 1st order: +1");

        appendLog("Verify: Buy 7 placed (2 + 3 + 2)");
        appendLog("Verify: Exit 1 filled");

        appendLog("Disconnect");

        appendLog("Fill 2nd order: +2");
        appendLog("Reconnect");

        appendLog("Verify: 5 placed (3 + 2)");
        appendLog("Verify: Exit 3 filled");

        appendLog("Fill 3rd order: +3");

        appendLog("Verify: Buy 2 placed");
        appendLog("Verify: Exit 6 filled");

        appendLog("Fill 4th order: +2");

        appendLog("Verify: 0 placed");
        appendLog("Verify: Exit 8 filled");

        appendLog("Verify: COMPLETED");
    }

    @Override
    protected void execute(final ContingencyController controller, final TestLogger logger)
    {
        final String OPRA = "QM1-";
        final Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        // Uses the registry's primary contract when present, and otherwise the fixed name held in
        // OPRA.
        final String market = (primary == null ? OPRA : primary.getName());

        final Side side = Side.BUY;

        final int totalQty = 8;
        // Level quantities in placement order, summing to totalQty (1+2+3+2=8). The verification
        // loop reads this array by the index of each placed order.
        final int[] qtys = new int[] { 1, 2, 3, 2 };

        // Offsets are consecutive ticks from the touch, so adjacent levels are exactly one tick
        // apart.
        final int offset1 = 20;
        final int offset2 = 21;
        final int offset3 = 22;
        final int offset4 = 23;

        // Checkpoint figures in entry/exit pairs: 8/0 at the start, 7/1 after fill1=1, 5/3 after
        // fill2=2, 2/6 after fill3=3, and 0/8 after fill4=2. Each fill moves its size from entry
        // to exit.
        final int exitPre0 = 0;
        final int fill1 = 1;
        final int entryPre0 = 8;
        final int exitPost1 = 1;
        final int fill2 = 2;
        final int entryPre1 = 7;
        final int exitPost2 = 3;
        final int fill3 = 3;
        final int entryPre2 = 5;
        final int exitPost3 = 6;
        final int fill4 = 2;
        final int entryPre3 = 2;
        final int exitPost4 = 8;
        final int entryPost4 = 0;

        final AccountDescription acct = loadAccount(controller, logger);
        if ( acct == null ) return;

        final Contract c = loadContract(market, controller, logger);
        if ( c == null ) return;

        final PriceSnapshot ps = loadRange(side, c, controller, logger);
        if ( ps == null ) return;

        // A buy level is offset ticks under the displayed bid, and a sell level is that far over
        // the displayed ask. For example, a bid of 50.00, a tick of 0.25 and an offset of 21 give
        // 44.75.
        final double p1 = (side == Side.BUY)
                ? ps.getDisplayBid() - c.getTickSize()*offset1
                : ps.getDisplayAsk() + c.getTickSize()*offset1;
        final double p2 = (side == Side.BUY)
                ? ps.getDisplayBid() - c.getTickSize()*offset2
                : ps.getDisplayAsk() + c.getTickSize()*offset2;
        final double p3 = (side == Side.BUY)
                ? ps.getDisplayBid() - c.getTickSize()*offset3
                : ps.getDisplayAsk() + c.getTickSize()*offset3;
        final double p4 = (side == Side.BUY)
                ? ps.getDisplayBid() - c.getTickSize()*offset4
                : ps.getDisplayAsk() + c.getTickSize()*offset4;
        final double[] priceForOffset = new double[] { p1, p2, p3, p4 };

        // qtys and priceForOffset are read in parallel, so index i of each describes the same
        // level.
        final AbstractOrder desc = newScaleInLevelDescriptor(acct, side, c, totalQty, qtys, priceForOffset);
        if ( desc == null ) return;

        final OrderContingency oc = createContingency(acct, desc, controller, logger);
        if ( oc == null ) return;

        // Before any fill, the whole 8 is pending on entry and 0 on exit.
        if ( !verifyEntryAndExit(oc, entryPre0, 0, exitPre0, entryPre0, 0, controller, logger) ) return;

        final CVSOrder initial = waitForFirstOrder(oc, controller, logger);
        if ( initial == null ) return;

        final ObjectList placed = waitForPlacedOrders(oc, controller, logger);
        if ( placed == null ) return;

        // each placed level must carry its configured quantity and price
        for ( int i = 0; i < placed.size(); i++ )
        {
            final CVSOrder order = (CVSOrder) placed.get(i);
            // A mismatch beyond the 1e-10 price tolerance, or a wrong quantity, returns without
            // succeed. A null entry is not checked.
            if ( order != null && (order.getQuantity() != qtys[i] || Math.abs(order.getPrice() - priceForOffset[i]) >= 1e-10) ) return;
        }
        placed.clear();

        final CVSOrder filled1 = fillOrder(initial, fill1, controller, logger);
        pause();
        if ( filled1 == null ) return;

        if ( !verifyEntryAndExit(oc, entryPre1, 0, exitPost1, entryPre1, 0, controller, logger) ) return;

        // The order for the second level is captured while still connected, because the fill below
        // must happen after the disconnect.
        final CVSOrder second = waitForFirstOrder(oc, controller, logger);
        if ( second == null ) return;

        if ( !disconnect(controller, logger) ) return;
        pause();

        // This fill lands while disconnected, so the contingency can only learn of it after the
        // reconnect that follows.
        final CVSOrder filled2 = fillOrder(second, fill2, controller, logger);
        pause();
        if ( filled2 == null )
        {
            // Restores the connection even though the test is ending, so a failed fill does not
            // leave the session disconnected.
            reconnect(controller, logger);
            return;
        }

        if ( !reconnect(controller, logger) ) return;
        pause();

        // Checked only after reconnecting: the fill of 2 made offline must already be counted,
        // giving 5 on entry and 3 on exit.
        if ( !verifyEntryAndExit(oc, entryPre2, 0, exitPost2, entryPre2, 0, controller, logger) ) return;

        final CVSOrder third = waitForFirstOrder(oc, controller, logger);
        if ( third == null ) return;

        final CVSOrder filled3 = fillOrder(third, fill3, controller, logger);
        pause();
        if ( filled3 == null ) return;

        if ( !verifyEntryAndExit(oc, entryPre3, 0, exitPost3, entryPre3, 0, controller, logger) ) return;

        final CVSOrder fourth = waitForFirstOrder(oc, controller, logger);
        if ( fourth == null ) return;

        final CVSOrder filled4 = fillOrder(fourth, fill4, controller, logger);
        pause();
        if ( filled4 == null ) return;

        // All 8 must now be on exit with nothing left on entry, followed by COMPLETE_FILLED
        // status.
        if ( !verifyEntryAndExit(oc, entryPost4, 0, exitPost4, entryPost4, 0, controller, logger) ) return;

        if ( !verifyStatus(oc, OrderState2.COMPLETE_FILLED, controller, logger) ) return;

        succeed("passed");
    }
}
