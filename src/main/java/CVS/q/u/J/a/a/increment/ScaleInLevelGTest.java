/*
 * Runs a scripted check of a four-level buy scale-in order that saves the contingency to XML and
 * loads it back after the first fill, then confirms the reloaded instance tracks the remaining
 * fills to completion. The constructor logs a title and the expected steps. execute computes level
 * prices, creates the contingency, and checks the placed levels. After the save/load it replaces
 * oc with the loaded contingency, so every later verification reads the reloaded one. Each null or
 * false helper result ends execute without succeed.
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
import CVS.xml.XmlNode;

public class ScaleInLevelGTest extends ScaleInLevelTestBase
{
    /**
     * Only logs the expected script. These steps must be updated by hand alongside the constants
     * in execute.
     */
    public ScaleInLevelGTest()
    {
        super("Level - G - trigger a save/load after the first fill");

        appendLog("Placed new Scale-in by Level: Buy 9 with 4 levels: 3@20, 1@22, 2@25, 3@28 (qty@offset)");

        appendLog("Verify: 1. placed 3@20; 2. placed 3@20; 3. placed 2@25; 4. placed 3@28");
        appendLog("Verify: Exit 0 filled");

        appendLog("Fill 1st order: +3");

        appendLog("Verify: Buy 6 placed (1 + 2 + 3)");
        appendLog("Verify: Exit 3 filled");

        appendLog("Save");
        appendLog("Load");

        appendLog("Fill 2nd order: +1");

        appendLog("Verify: 5 placed (2 + 3)");
        appendLog("Verify: Exit 4 filled");

        appendLog("Fill 3rd order: +2");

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
        // Uses the registry's primary contract when set, and otherwise the fixed name held in
        // OPRA.
        final String market = (primary == null ? OPRA : primary.getName());

        final Side side = Side.BUY;

        final int totalQty = 9;
        // Level quantities in placement order, summing to totalQty (3+1+2+3=9). The check loop
        // reads them by the index of each placed order.
        final int[] qtys = new int[] { 3, 1, 2, 3 };

        // Offsets in ticks from the touch, with gaps of 2, 3 and 3 ticks between levels.
        final int offset1 = 20;
        final int offset2 = 22;
        final int offset3 = 25;
        final int offset4 = 28;

        // Entry/exit pairs per checkpoint: 9/0, 6/3 after fill1=3, 5/4 after fill2=1, 3/6 after
        // fill3=2, and 0/9 after fill4=3.
        final int exitPre0 = 0;
        final int fill1 = 3;
        final int entryPre0 = 9;
        final int exitPost1 = 3;
        final int fill2 = 1;
        final int entryPre1 = 6;
        final int exitPost2 = 4;
        final int fill3 = 2;
        final int entryPre2 = 5;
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

        // A buy level is offset ticks below the displayed bid, and a sell level as far above the
        // displayed ask. For example, a bid of 200.0, a tick of 0.5 and an offset of 25 give
        // 187.5.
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

        // qtys and priceForOffset are parallel, so index i of each belongs to the same level.
        final AbstractOrder desc = newScaleInLevelDescriptor(acct, side, c, totalQty, qtys, priceForOffset);
        if ( desc == null ) return;

        // Not final, because it is reassigned to the contingency rebuilt by loadContingency.
        OrderContingency oc = createContingency(acct, desc, controller, logger);
        if ( oc == null ) return;

        // At the start all 9 are pending on entry and 0 on exit.
        if ( !verifyEntryAndExit(oc, entryPre0, 0, exitPre0, entryPre0, 0, controller, logger) ) return;

        final CVSOrder initial = waitForFirstOrder(oc, controller, logger);
        if ( initial == null ) return;

        final ObjectList placed = waitForPlacedOrders(oc, controller, logger);
        if ( placed == null ) return;

        // each placed level must carry its configured quantity and price
        for ( int i = 0; i < placed.size(); i++ )
        {
            final CVSOrder order = (CVSOrder) placed.get(i);
            // A wrong quantity, or a price off by 1e-10 or more, returns without succeed. Null
            // slots are skipped.
            if ( order != null && (order.getQuantity() != qtys[i] || Math.abs(order.getPrice() - priceForOffset[i]) >= 1e-10) ) return;
        }
        placed.clear();

        final CVSOrder filled1 = fillOrder(initial, fill1, controller, logger);
        pause();
        if ( filled1 == null ) return;

        if ( !verifyEntryAndExit(oc, entryPre1, 0, exitPost1, entryPre1, 0, controller, logger) ) return;

        // Fetched from the contingency before it is saved. The fill after the reload still uses
        // this object.
        final CVSOrder second = waitForFirstOrder(oc, controller, logger);
        if ( second == null ) return;

        // The saved XmlNode is the only input to loadContingency, so anything not written here is
        // absent from the reloaded contingency.
        final XmlNode saved = saveContingency(oc, controller, logger);
        if ( saved == null ) return;
        pause();

        // From here on oc refers to the loaded instance, and the remaining checks read its state
        // rather than the original's.
        oc = loadContingency(saved, controller, logger);
        if ( oc == null ) return;
        pause();

        final CVSOrder filled2 = fillOrder(second, fill2, controller, logger);
        pause();
        if ( filled2 == null ) return;

        // The fill of 1 on the level taken before the save must show on the reloaded contingency
        // as 5 on entry and 4 on exit.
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

        // Nothing left on entry and all 9 on exit. The reloaded contingency must then report
        // COMPLETE_FILLED.
        if ( !verifyEntryAndExit(oc, entryPost4, 0, exitPost4, entryPost4, 0, controller, logger) ) return;

        if ( !verifyStatus(oc, OrderState2.COMPLETE_FILLED, controller, logger) ) return;

        succeed("passed");
    }
}
