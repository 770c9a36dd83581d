/*
 * Runs a scripted check of a four-level buy scale-in order that drops and restores the connection
 * after the first fill, then confirms the remaining levels still fill and the order completes. The
 * constructor only records a title and the expected steps. execute turns tick offsets into level
 * prices, creates the contingency through helpers inherited from ScaleInLevelTestBase, and then
 * repeats a cycle of waitForFirstOrder, fillOrder, pause and verifyEntryAndExit. Each helper
 * result is checked, and a null or false result ends execute at once without reaching succeed.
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

public class ScaleInLevelDTest extends ScaleInLevelTestBase
{
    /**
     * Only logs the expected script and touches no controller, so these lines must be kept in step
     * by hand with the quantities and offsets used in execute.
     */
    public ScaleInLevelDTest()
    {
        super("Level - D - trigger a disconnect/reconnect after the first fill");

        appendLog("Placed new Scale-in by Level: Buy 9 with 4 levels: 3@20, 2@22, 1@24, 3@26 (qty@offset)");

        appendLog("Verify: 1. placed 3@20; 2. placed 2@22; 3. placed 1@24; 4. placed 3@26");
        appendLog("Verify: Exit 0 filled");

        appendLog("Fill 1st order: +3");

        appendLog("Verify: Buy 6 placed (2 + 1 + 3)");
        appendLog("Verify: Exit 3 filled");

        appendLog("Disconnect");
        appendLog("Reconnect");

        appendLog("Fill 2nd order: +2");

        appendLog("Verify: 4 placed (1 + 3)");
        appendLog("Verify: Exit 5 filled");

        appendLog("Fill 3rd order: +1");

        appendLog("Verify: Buy 3 placed");
        appendLog("Verify: Exit 6 filled");

        appendLog("Fill 4th order: +3");

        appendLog("Verify: 0 placed");
        appendLog("Verify: Exit 9 filled");

        appendLog("Verify: COMPLETED");
    }

    @Override
    protected void execute(final ContingencyController controller, final TestLogger logger)
    {
        final String OPRA = "QM1-";
        final Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        // Uses the registry's primary contract when one is set, and otherwise the fixed name held
        // in OPRA.
        final String market = (primary == null ? OPRA : primary.getName());

        final Side side = Side.BUY;

        final int totalQty = 9;
        // Level quantities in placement order. They sum to totalQty (3+2+1+3=9), and the check
        // loop below indexes this array by the position of each placed order.
        final int[] qtys = new int[] { 3, 2, 1, 3 };

        // Offsets are counted in ticks from the touch and grow with each level, so later levels
        // sit further from the market.
        final int offset1 = 20;
        final int offset2 = 22;
        final int offset3 = 24;
        final int offset4 = 26;

        // Expected figures at each checkpoint: entry falls by each fill and exit rises by it. The
        // sequence is 9/0, then 6/3 after fill1=3, 4/5 after fill2=2, 3/6 after fill3=1, and 0/9
        // after fill4=3.
        final int exitPre0 = 0;
        final int fill1 = 3;
        final int entryPre0 = 9;
        final int exitPost1 = 3;
        final int fill2 = 2;
        final int entryPre1 = 6;
        final int exitPost2 = 5;
        final int fill3 = 1;
        final int entryPre2 = 4;
        final int exitPost3 = 6;
        final int fill4 = 3;
        final int entryPre3 = 3;
        final int exitPost4 = 9;
        final int entryPost4 = 0;

        final AccountDescription acct = loadAccount(controller, logger);
        if ( acct == null ) return;

        final Contract c = loadContract(market, controller, logger);
        if ( c == null ) return;

        final PriceSnapshot ps = loadRange(side, c, controller, logger);
        if ( ps == null ) return;

        // A buy level sits offset ticks below the displayed bid, and a sell level the same
        // distance above the displayed ask. For example, a bid of 100.00, a tick of 0.05 and an
        // offset of 20 give 99.00.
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

        // Quantities and prices are passed side by side, so index i of qtys and index i of
        // priceForOffset describe the same level.
        final AbstractOrder desc = newScaleInLevelDescriptor(acct, side, c, totalQty, qtys, priceForOffset);
        if ( desc == null ) return;

        final OrderContingency oc = createContingency(acct, desc, controller, logger);
        if ( oc == null ) return;

        // Before any fill, the full 9 is pending on entry and nothing on exit. The entry value is
        // passed in two argument positions here and in every later check.
        if ( !verifyEntryAndExit(oc, entryPre0, 0, exitPre0, entryPre0, 0, controller, logger) ) return;

        // initial is fetched before the placed list so that, once the levels pass the check, it is
        // the order that takes the first fill.
        final CVSOrder initial = waitForFirstOrder(oc, controller, logger);
        if ( initial == null ) return;

        final ObjectList placed = waitForPlacedOrders(oc, controller, logger);
        if ( placed == null ) return;

        // each placed level must carry its configured quantity and price
        for ( int i = 0; i < placed.size(); i++ )
        {
            final CVSOrder order = (CVSOrder) placed.get(i);
            // Prices are compared within 1e-10 because they come from double arithmetic. A null
            // slot is skipped, and any mismatch returns without succeed.
            if ( order != null && (order.getQuantity() != qtys[i] || Math.abs(order.getPrice() - priceForOffset[i]) >= 1e-10) ) return;
        }
        placed.clear();

        final CVSOrder filled1 = fillOrder(initial, fill1, controller, logger);
        // pause runs before the null check, so it also follows a failed fill. The next
        // verification reads state only after this delay.
        pause();
        if ( filled1 == null ) return;

        if ( !verifyEntryAndExit(oc, entryPre1, 0, exitPost1, entryPre1, 0, controller, logger) ) return;

        // This order is fetched before the disconnect, so the object filled after reconnecting is
        // one obtained while the connection was still up.
        final CVSOrder second = waitForFirstOrder(oc, controller, logger);
        if ( second == null ) return;

        // The connection is dropped and restored with no fill in between, so the later checks show
        // whether the levels survive a plain reconnect.
        if ( !disconnect(controller, logger) ) return;
        pause();

        if ( !reconnect(controller, logger) ) return;
        pause();

        final CVSOrder filled2 = fillOrder(second, fill2, controller, logger);
        pause();
        if ( filled2 == null ) return;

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

        // Final check: nothing remains on entry and all 9 are on exit. The contingency must then
        // report COMPLETE_FILLED before succeed is reached.
        if ( !verifyEntryAndExit(oc, entryPost4, 0, exitPost4, entryPost4, 0, controller, logger) ) return;

        if ( !verifyStatus(oc, OrderState2.COMPLETE_FILLED, controller, logger) ) return;

        succeed("passed");
    }
}
