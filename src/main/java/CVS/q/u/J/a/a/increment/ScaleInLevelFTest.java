/*
 * Runs a scripted check of a four-level buy scale-in order in which the second level is filled in
 * two parts, the first part while the connection is down. The constructor logs a title and the
 * expected steps. execute computes level prices, creates the contingency, and then runs five
 * fill-and-verify cycles, each taking the order reported by waitForFirstOrder. A null or false
 * helper result stops execute before succeed, and a failed fill inside the disconnected window
 * also reconnects before returning.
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

public class ScaleInLevelFTest extends ScaleInLevelTestBase
{
    /**
     * Only logs the expected script. It must be kept in line by hand with the constants in
     * execute.
     */
    public ScaleInLevelFTest()
    {
        super("Level - F - trigger a disconnect, partially fill the second placed order, then reconnect");

        appendLog("Placed new Scale-in by Level: Buy 12 with 4 levels: 1@20, 5@23, 4@25, 2@27 (qty@offset)");

        appendLog("Verify: 1. placed 1@20; 2. placed 5@23; 3. placed 4@25; 4. placed 2@27");
        appendLog("Verify: Exit 0 filled");

        appendLog("Fill 1st order: +1");

        appendLog("Verify: Buy 11 placed (5 + 4 + 2)");
        appendLog("Verify: Exit 1 filled");

        appendLog("Disconnect");

        appendLog("Partial fill 2nd order: +2");
        appendLog("Reconnect");

        appendLog("Verify: 9 placed (3 + 4 + 2)");
        appendLog("Verify: Exit 3 filled");

        appendLog("Partial fill 2nd order: +3");

        appendLog("Verify: 6 placed (4 + 2)");
        appendLog("Verify: Exit 6 filled");

        appendLog("Fill 3rd order: +4");

        appendLog("Verify: Buy 2 placed");
        appendLog("Verify: Exit 10 filled");

        appendLog("Fill 4th order: +2");

        appendLog("Verify: 0 placed");
        appendLog("Verify: Exit 12 filled");

        appendLog("Verify: COMPLETED");
    }

    @Override
    protected void execute(final ContingencyController controller, final TestLogger logger)
    {
        final String OPRA = "QM1-";
        final Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        // Uses the registry's primary contract when set, and otherwise the fixed name held in
        // OPRA.
        final String market = (primary == null ? OPRA : primary.getName());

        final Side side = Side.BUY;

        final int totalQty = 12;
        // Level quantities in placement order, summing to totalQty (1+5+4+2=12). The check loop
        // indexes this array by the position of each placed order.
        final int[] qtys = new int[] { 1, 5, 4, 2 };
        // The second level of 5 is filled as 2 then 3 (2+3=5), so it takes two fill steps.
        final int secondQty2 = 2, secondQty3 = 3;

        // Offsets in ticks from the touch, with uneven gaps of 3, 2 and 2 ticks between levels.
        final int offset1 = 20;
        final int offset2 = 23;
        final int offset3 = 25;
        final int offset4 = 27;

        // Entry/exit pairs per checkpoint: 12/0, 11/1 after fill1=1, 9/3 after 2, 6/6 after 3,
        // 2/10 after fill4=4, and 0/12 after fill5=2. The suffixes count fill steps, not levels,
        // so fill4 fills the third level.
        final int exitPre0 = 0;
        final int fill1 = 1;
        final int entryPre0 = 12;
        final int exitPost1 = 1;
        final int entryPre1 = 11;
        final int exitPost2 = 3;
        final int entryPre2 = 9;
        final int exitPost3 = 6;
        final int fill4 = 4;
        final int entryPre3 = 6;
        final int exitPost4 = 10;
        final int fill5 = 2;
        final int entryPre4 = 2;
        final int exitPost5 = 12;
        final int entryPost5 = 0;

        final AccountDescription acct = loadAccount(controller, logger);
        if ( acct == null ) return;

        final Contract c = loadContract(market, controller, logger);
        if ( c == null ) return;

        final PriceSnapshot ps = loadRange(side, c, controller, logger);
        if ( ps == null ) return;

        // A buy level sits offset ticks below the displayed bid, and a sell level as far above the
        // displayed ask. For example, a bid of 10.00, a tick of 0.01 and an offset of 27 give
        // 9.73.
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

        // Index i of qtys and of priceForOffset together define one level.
        final AbstractOrder desc = newScaleInLevelDescriptor(acct, side, c, totalQty, qtys, priceForOffset);
        if ( desc == null ) return;

        final OrderContingency oc = createContingency(acct, desc, controller, logger);
        if ( oc == null ) return;

        // At the start the full 12 is pending on entry and 0 on exit.
        if ( !verifyEntryAndExit(oc, entryPre0, 0, exitPre0, entryPre0, 0, controller, logger) ) return;

        final CVSOrder initial = waitForFirstOrder(oc, controller, logger);
        if ( initial == null ) return;

        final ObjectList placed = waitForPlacedOrders(oc, controller, logger);
        if ( placed == null ) return;

        // each placed level must carry its configured quantity and price
        for ( int i = 0; i < placed.size(); i++ )
        {
            final CVSOrder order = (CVSOrder) placed.get(i);
            // Quantity must match exactly and price within 1e-10. A null slot is skipped, and a
            // mismatch returns without succeed.
            if ( order != null && (order.getQuantity() != qtys[i] || Math.abs(order.getPrice() - priceForOffset[i]) >= 1e-10) ) return;
        }
        placed.clear();

        final CVSOrder filled1 = fillOrder(initial, fill1, controller, logger);
        pause();
        if ( filled1 == null ) return;

        if ( !verifyEntryAndExit(oc, entryPre1, 0, exitPost1, entryPre1, 0, controller, logger) ) return;

        // The second level's order is taken while connected, so the partial fill below runs on it
        // after the disconnect.
        final CVSOrder second = waitForFirstOrder(oc, controller, logger);
        if ( second == null ) return;

        if ( !disconnect(controller, logger) ) return;
        pause();

        // Fills only 2 of the level's 5 while disconnected, leaving 3 still working on that order.
        final CVSOrder filled2 = fillOrder(second, secondQty2, controller, logger);
        pause();
        if ( filled2 == null )
        {
            // Reconnects before giving up, so a failed offline fill does not leave the session
            // disconnected.
            reconnect(controller, logger);
            return;
        }

        if ( !reconnect(controller, logger) ) return;
        pause();

        // Checked only after reconnecting: the offline partial fill must show as 9 on entry and 3
        // on exit.
        if ( !verifyEntryAndExit(oc, entryPre2, 0, exitPost2, entryPre2, 0, controller, logger) ) return;

        // Per the logged script, the first working order here is still the second level with 3
        // left, so third names the step, not the level.
        final CVSOrder third = waitForFirstOrder(oc, controller, logger);
        if ( third == null ) return;

        // Completes the second level (2+3=5), after which entry drops to 6 and exit rises to 6.
        final CVSOrder filled3 = fillOrder(third, secondQty3, controller, logger);
        pause();
        if ( filled3 == null ) return;

        if ( !verifyEntryAndExit(oc, entryPre3, 0, exitPost3, entryPre3, 0, controller, logger) ) return;

        final CVSOrder fourth = waitForFirstOrder(oc, controller, logger);
        if ( fourth == null ) return;

        final CVSOrder filled4 = fillOrder(fourth, fill4, controller, logger);
        pause();
        if ( filled4 == null ) return;

        if ( !verifyEntryAndExit(oc, entryPre4, 0, exitPost4, entryPre4, 0, controller, logger) ) return;

        // fifth is the fourth level, the only one still working, holding its 2.
        final CVSOrder fifth = waitForFirstOrder(oc, controller, logger);
        if ( fifth == null ) return;

        final CVSOrder filled5 = fillOrder(fifth, fill5, controller, logger);
        pause();
        if ( filled5 == null ) return;

        // Nothing left on entry, all 12 on exit, and then the status must be COMPLETE_FILLED.
        if ( !verifyEntryAndExit(oc, entryPost5, 0, exitPost5, entryPost5, 0, controller, logger) ) return;

        if ( !verifyStatus(oc, OrderState2.COMPLETE_FILLED, controller, logger) ) return;

        succeed("passed");
    }
}
