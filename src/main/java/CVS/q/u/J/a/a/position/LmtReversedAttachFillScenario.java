/*
 * Drives a SELL 20 limit order through a partial fill and a price replace. It then attaches a
 * reversed ProfitableExit contingency and alternates entry fills with fills of the contingency's
 * placed orders. The run continues until the remaining 18 entry lots and all 36 exit lots are
 * filled. After each fill, verifyEntryAndExit checks five counts against one prepared row. The run
 * ends with a check that the contingency reached COMPLETE_FILLED. Any null result, false check or
 * short fill count makes execute return before succeed.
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

/**
 * Position scenario: LMT - S
 *
 * Attach reversed to a replaced, partially filled order, then fill order and
 * placed until depleted.
 *
 * Steps:
 *   1.  Order: SELL 20 @ASK + 100
 *   2.  Fill Order: +2
 *   3.  Replace: @ASK + 105
 *   4.  Attach: Buy @BID - 100 REVERSED
 *   5.  Verify: Buy 36 unplaced, Buy 0 placed, Entry 0 filled, Exit 0 filled
 *   6.  Fill order: +5
 *   7.  Verify: Buy 26 unplaced, Buy 10 placed, Entry 5 filled, Exit 0 filled
 *   8.  Fill placed: +2
 *   9.  Verify: Buy 26 unplaced, Buy 8 placed, Entry 5 filled, Exit 2 filled
 *   10. Fill order: +10
 *   11. Verify: Buy 6 unplaced, Buy 28 placed, Entry 15 filled, Exit 2 filled
 *   12. Fill placed: +14
 *   13. Verify: Buy 6 unplaced, Buy 14 placed, Entry 15 filled, Exit 16 filled
 *   14. Fill order: +3
 *   15. Verify: Buy 0 unplaced, Buy 20 placed, Entry 18 filled, Exit 16 filled
 *   16. Fill placed: +20
 *   17. Verify end: Buy 0 unplaced, Buy 0 placed, Entry 18 filled, Exit 36 filled
 *   18. Verify algo: COMPLETED
 *   19. Result: PASSED
 */
public class LmtReversedAttachFillScenario extends ProfitableExitScenario {

    /**
     * Registers the step text in the order execute runs it, ending with the completion check.
     */
    public LmtReversedAttachFillScenario() {
        super("LMT - S - attach reversed to a replaced partial filled order, then fill order and placed until depleted");

        addStep("Order: Sell 20 @ASK + 100 ticks");
        addStep("Fill Order: +2");
        addStep("Replace: @ASK + 105 ticks");
        addStep("Attach: @BID - 100 ticks REVERSED");
        addStep("Verify: Buy 36 unplaced");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Fill Order: +5");
        addStep("Verify: Buy 26 unplaced");
        addStep("Verify: Buy 10 placed");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Fill Placed: +2");
        addStep("Verify: Buy 26 unplaced");
        addStep("Verify: Buy 8 placed");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 2 filled");
        addStep("Fill Order: +10");
        addStep("Verify: Buy 6 unplaced");
        addStep("Verify: Buy 28 placed");
        addStep("Verify: Entry 15 filled");
        addStep("Verify: Exit 2 filled");
        addStep("Fill Placed: +14");
        addStep("Verify: Buy 6 unplaced");
        addStep("Verify: Buy 14 placed");
        addStep("Verify: Entry 15 filled");
        addStep("Verify: Exit 16 filled");
        addStep("Fill Order: +3");
        addStep("Verify: Buy 0 unplaced");
        addStep("Verify: Buy 20 placed");
        addStep("Verify: Entry 18 filled");
        addStep("Verify: Exit 16 filled");
        addStep("Fill Placed: +20");
        addStep("Verify: Buy 0 unplaced");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Entry 18 filled");
        addStep("Verify: Exit 36 filled");
        addStep("Verify: COMPLETED");
    }

    @Override
    protected void execute(ContingencyController ctrl, TestLogger l) {
        // Falls back to a fixed contract name when the registry has no primary contract.
        String cid = "ECL1-";
        Contract pc = OrderSlotRegistry.getInstance().getPrimary();
        if (pc != null) cid = pc.getName();
        Side side = Side.SELL;
        int qty = 20;

        // The entry fills after attaching (5 + 10 + 3) add up to 18, the size left on the 20-lot
        // after the 2-lot fill. The placed fills (2 + 14 + 20) add up to 36.
        int fill1 = 2;
        int fillOrder1 = 5;
        int fillPlaced1 = 2;
        int fillOrder2 = 10;
        int fillPlaced2 = 14;
        int fillOrder3 = 3;
        int fillPlaced3 = 20;
        int entryTks = 100;
        int replaceTks = 105;

        // One row per check, in verifyEntryAndExit's argument order. The first total of 36 is
        // twice the 18 left open, where the standard scenarios expect 18; in the last row both
        // unplaced and placed reach 0.
        int v1u = 18, v1p = 0, v1e = 0, v1x = 0, v1t = 36;
        int v2u = 18, v2p = 5, v2e = 0, v2x = 10, v2t = 26;
        int v3u = 18, v3p = 5, v3e = 2, v3x = 8, v3t = 26;
        int v4u = 18, v4p = 15, v4e = 2, v4x = 28, v4t = 6;
        int v5u = 18, v5p = 15, v5e = 16, v5x = 14, v5t = 6;
        int v6u = 18, v6p = 18, v6e = 16, v6x = 20, v6t = 0;
        int v7u = 18, v7p = 18, v7e = 36, v7x = 0, v7t = 0;

        if (loadAccount(ctrl, l) == null) return;

        Contract c = loadContract(cid, ctrl, l);
        if (c == null) return;

        PriceSnapshot e1 = loadRange(side, c, ctrl, l);
        if (e1 == null) return;

        // place order
        double limit = side == Side.BUY
            ? e1.getDisplayBid() - (c.getTickSize() * entryTks)
            : e1.getDisplayAsk() + (c.getTickSize() * entryTks);
        CVSOrder pOrder = placeOrder(side, qty, c, limit, ctrl, l);
        if (pOrder == null) return;

        // The 2-lot fill comes before attaching, so only the remaining 18 lots feed the
        // contingency afterwards.
        pOrder = fillOrder(pOrder, fill1, ctrl, l);
        if (pOrder == null) return;

        // Both limits come from snapshot e1: for SELL, ask 50.00 with tick 0.25 gives 75.00 at 100
        // ticks and 76.25 at 105.
        double newLimit = side == Side.BUY
            ? e1.getDisplayBid() - (c.getTickSize() * replaceTks)
            : e1.getDisplayAsk() + (c.getTickSize() * replaceTks);
        pOrder = replaceOrderPrice(pOrder, newLimit, ctrl, l);
        if (pOrder == null) return;

        // For a SELL entry the exit price is bid minus 100 ticks, e.g. 49.75 − 25.00 = 24.75.
        double exitPrice = side == Side.BUY
            ? e1.getDisplayAsk() + (c.getTickSize() * entryTks)
            : e1.getDisplayBid() - (c.getTickSize() * entryTks);
        // createReversedDescriptor is the only difference from the standard set-up; it accounts
        // for the doubled totals in the rows above.
        ProfitableExit e2 = createReversedDescriptor(pOrder, exitPrice);
        if (e2 == null) return;

        OrderContingency he = attachContingency(e2, pOrder, ctrl, l);
        if (he == null) return;

        // This is checked before any post-attach fill, so all 36 lots are expected to be unplaced.
        if (!verifyEntryAndExit(he, v1u, v1p, v1e, v1x, v1t, ctrl, l)) return;

        pOrder = fillOrder(pOrder, fillOrder1, ctrl, l);
        if (pOrder == null) return;
        pause();

        if (!verifyEntryAndExit(he, v2u, v2p, v2e, v2x, v2t, ctrl, l)) return;

        // Each fillPlacedOrders result must equal the requested size. With 20 requested in the
        // last round, 20 exit lots must be placed by then, matching row 6.
        int filled = fillPlacedOrders(he, fillPlaced1, ctrl, l);
        if (filled != fillPlaced1) return;
        pause();

        if (!verifyEntryAndExit(he, v3u, v3p, v3e, v3x, v3t, ctrl, l)) return;

        pOrder = fillOrder(pOrder, fillOrder2, ctrl, l);
        if (pOrder == null) return;
        pause();

        if (!verifyEntryAndExit(he, v4u, v4p, v4e, v4x, v4t, ctrl, l)) return;

        filled = fillPlacedOrders(he, fillPlaced2, ctrl, l);
        if (filled != fillPlaced2) return;
        pause();

        if (!verifyEntryAndExit(he, v5u, v5p, v5e, v5x, v5t, ctrl, l)) return;

        pOrder = fillOrder(pOrder, fillOrder3, ctrl, l);
        if (pOrder == null) return;
        pause();

        if (!verifyEntryAndExit(he, v6u, v6p, v6e, v6x, v6t, ctrl, l)) return;

        filled = fillPlacedOrders(he, fillPlaced3, ctrl, l);
        if (filled != fillPlaced3) return;
        pause();

        // The count check runs before the status check, so a mismatch in counts is reported first.
        if (!verifyEntryAndExit(he, v7u, v7p, v7e, v7x, v7t, ctrl, l)) return;
        // The status check is added only after the last fill, because only then have all 36 exit
        // lots been filled.
        if (!verifyStatus(he, OrderState2.COMPLETE_FILLED, ctrl, l)) return;

        // Reached only when every fill, count and status check has passed.
        succeed("passed");
    }
}
