/*
 * Tests that a saved ProfitableExit contingency can be loaded back after its exit order has
 * changed and filled. A SELL 3 limit order gets a standard exit and is filled completely. The
 * placed exit order is then replaced in quantity and price, and the contingency is saved to XML.
 * The exit order is replaced twice more and filled. The XML is then loaded against the entry
 * order, and the loaded contingency must show the final counts and COMPLETE_FILLED. Each helper's
 * null or false result ends the run before succeed.
 */
package CVS.q.u.J.a.a.position;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.ProfitableExit;
import CVS.xml.XmlNode;

/**
 * Position scenario: LMT - T
 *
 * Attach to order, save, replace the placed order's quantity and price,
 * then fill placed and load.
 *
 * Steps:
 *   1.  Order: SELL 3 @ASK + 100
 *   2.  Attach: Buy 3 @BID + 120
 *   3.  Verify: Buy 3 unplaced, Entry 0/3 filled, Exit 0/3 filled
 *   4.  Fill Order: +3
 *   5.  Verify: Buy 0 + Buy 3 placed, Entry 3/3, Exit 0/3
 *   6.  Replace: Buy 3 @BID + 120 with: Buy 2 @BID + 120
 *   7.  Verify: Buy 2 placed, Entry 3/3, Exit 0/2
 *   8.  Replace: Buy 2 @BID + 120 with: Buy 2 @BID + 115
 *   9.  Verify: Buy 2 placed, Entry 3/3, Exit 0/2
 *   10. Save
 *   11. Replace: Buy 2 @BID + 115 with: Buy 1 @BID + 115
 *   12. Replace: Buy 1 @BID + 115 with: Buy 1 @BID + 110
 *   13. Fill Placed: +1
 *   14. Load
 *   15. Verify algo: COMPLETE_FILLED
 *   16. Result: PASSED
 */
public class LmtSaveLoadReplaceScenario extends ProfitableExitScenario {

    /**
     * The step text mirrors execute's order, including the Save and Load points.
     */
    public LmtSaveLoadReplaceScenario() {
        super("LMT - T - attach to order, save, replace the placed order's qty and price, then fill placed, load");

        addStep("Order: Sell 3 @ASK + 100 ticks");
        addStep("Attach: Buy 3 @BID + 120 ticks");
        addStep("Verify: Buy 3 unplaced");
        addStep("Verify: Entry 0 / 3 filled");
        addStep("Verify: Exit 0 / 3 filled");
        addStep("Fill order: +3");
        addStep("Verify: Buy 0 unplaced");
        addStep("Verify: Buy 3");
        addStep("Verify: Entry 3 / 3 filled");
        addStep("Verify: Exit 0 / 3 filled");
        addStep("Replace: Buy 3 @BID + 120");
        addStep("   with: Buy 2 @BID + 120");
        addStep("Verify: Buy 2");
        addStep("Verify: Entry 3 / 3 filled");
        addStep("Verify: Exit 0 / 2 filled");
        addStep("Replace: Buy 2 @BID + 120");
        addStep("   with: Buy 2 @BID + 115");
        addStep("Verify: Buy 2");
        addStep("Verify: Entry 3 / 3 filled");
        addStep("Verify: Exit 0 / 2 filled");
        addStep("Save");
        addStep("Replace: Buy 2 @BID + 115");
        addStep("   with: Buy 1 @BID + 115");
        addStep("Replace: Buy 1 @BID + 115");
        addStep("   with: Buy 1 @BID + 110");
        addStep("Fill Placed: +1");
        addStep("Load");
        addStep("Status: COMPLETE_FILLED");
    }

    @Override
    protected void execute(ContingencyController ctrl, TestLogger l) {
        // A fixed contract name is used only when the registry has no primary contract.
        String cid = "ECL1-";
        Contract pc = OrderSlotRegistry.getInstance().getPrimary();
        if (pc != null) cid = pc.getName();
        Side side = Side.SELL;
        // attachTks, replacePrice1 and replacePrice2 are tick offsets for the exit price (120,
        // then 115, then 110); replaceQty1 and replaceQty2 are the successive exit sizes.
        int qty = 3;
        int entryTks = 100;
        int attachTks = 120;
        int replaceQty1 = 2;
        int replacePrice1 = 115;
        int replaceQty2 = 1;
        int replacePrice2 = 110;
        int fillPlaced = 1;

        // Expected counts in verifyEntryAndExit's argument order. Row 5 is checked on the loaded
        // contingency, not on the one that was saved.
        int v1u = 3, v1p = 0, v1e = 0, v1x = 0, v1t = 3;
        int v2u = 3, v2p = 3, v2e = 0, v2x = 3, v2t = 0;
        int v3u = 3, v3p = 3, v3e = 0, v3x = 2, v3t = 0;
        int v4u = 3, v4p = 3, v4e = 0, v4x = 2, v4t = 0;
        int v5u = 3, v5p = 3, v5e = 1, v5x = 0, v5t = 0;

        if (loadAccount(ctrl, l) == null) return;

        Contract c = loadContract(cid, ctrl, l);
        if (c == null) return;

        PriceSnapshot e1 = loadRange(side, c, ctrl, l);
        if (e1 == null) return;

        // place order
        double limit = side == Side.BUY
            ? e1.getDisplayBid() - (c.getTickSize() * entryTks)
            : e1.getDisplayAsk() + (c.getTickSize() * entryTks);
        // For SELL the entry limit is ask plus 100 ticks, e.g. 50.00 + 0.25 × 100 = 75.00.
        CVSOrder pOrder = placeOrder(side, qty, c, limit, ctrl, l);
        if (pOrder == null) return;

        // attach
        double exitPrice = side == Side.BUY
            ? e1.getDisplayAsk() + (c.getTickSize() * attachTks)
            : e1.getDisplayBid() - (c.getTickSize() * attachTks);
        // Here the exit uses attachTks rather than entryTks: for SELL it is bid minus 120 ticks,
        // e.g. 49.75 − 0.25 × 120 = 19.75.
        ProfitableExit e2 = createStandardDescriptor(pOrder, exitPrice);
        if (e2 == null) return;
        // Pauses surround the attach, so it is separated from descriptor creation and from the
        // first check.
        pause();
        OrderContingency he = attachContingency(e2, pOrder, ctrl, l);
        if (he == null) return;
        pause();

        if (!verifyEntryAndExit(he, v1u, v1p, v1e, v1x, v1t, ctrl, l)) return;

        // fill entry
        pOrder = fillOrder(pOrder, qty, ctrl, l);
        // The entry is filled by its full qty of 3, which makes the contingency place its exit
        // order.
        if (pOrder == null) return;
        pause();

        if (!verifyEntryAndExit(he, v2u, v2p, v2e, v2x, v2t, ctrl, l)) return;

        // get exit order and replace qty + price
        CVSOrder eOrder = waitForFirstOrder(he, ctrl, l);
        // waitForFirstOrder returns the contingency's exit order; every later replace and fill
        // acts on this order, not on pOrder.
        if (eOrder == null) return;

        // The exit order is shrunk from 3 to 2 lots before the price change, so each change is
        // verified separately.
        eOrder = replaceOrderQty(eOrder, replaceQty1, ctrl, l);
        if (eOrder == null) return;
        pause();

        if (!verifyEntryAndExit(he, v3u, v3p, v3e, v3x, v3t, ctrl, l)) return;

        // The exit price moves 5 ticks closer to the bid: 49.75 − 0.25 × 115 = 21.00.
        double replaceLimit1 = side == Side.BUY
            ? e1.getDisplayAsk() + (c.getTickSize() * replacePrice1)
            : e1.getDisplayBid() - (c.getTickSize() * replacePrice1);
        eOrder = replaceOrderPrice(eOrder, replaceLimit1, ctrl, l);
        if (eOrder == null) return;
        pause();

        if (!verifyEntryAndExit(he, v4u, v4p, v4e, v4x, v4t, ctrl, l)) return;

        // save
        XmlNode xml = saveContingency(he, ctrl, l);
        // The XML is taken while the exit order is 2 lots at 115 ticks. The changes below happen
        // after the save, so the load has to reconcile a state the XML does not hold.
        if (xml == null) return;
        pause();

        // replace qty + price again
        eOrder = replaceOrderQty(eOrder, replaceQty2, ctrl, l);
        // The exit order shrinks to 1 lot and its price moves to 110 ticks (49.75 − 27.50 = 22.25)
        // without another save.
        if (eOrder == null) return;
        pause();

        double replaceLimit2 = side == Side.BUY
            ? e1.getDisplayAsk() + (c.getTickSize() * replacePrice2)
            : e1.getDisplayBid() - (c.getTickSize() * replacePrice2);
        eOrder = replaceOrderPrice(eOrder, replaceLimit2, ctrl, l);
        if (eOrder == null) return;
        pause();

        // The returned order is not kept, because nothing later uses eOrder; only a null result
        // matters.
        if (fillOrder(eOrder, fillPlaced, ctrl, l) == null) return;
        pause();

        // load
        OrderContingency he2 = loadContingencyForOrder(xml, pOrder, ctrl, l);
        // The load is tied to the entry order pOrder, and the loaded contingency he2 is the one
        // checked from here on.
        if (he2 == null) return;

        if (!verifyEntryAndExit(he2, v5u, v5p, v5e, v5x, v5t, ctrl, l)) return;
        // After the 1-lot exit fill, the loaded contingency must report COMPLETE_FILLED.
        if (!verifyStatus(he2, OrderState2.COMPLETE_FILLED, ctrl, l)) return;

        // Reached only when the load and both checks on he2 have passed.
        succeed("passed");
    }
}
