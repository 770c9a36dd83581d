/*
 * Places a SELL 20 limit order, fills 2 and replaces its price, attaches a standard ProfitableExit
 * contingency, and then replaces the entry quantity with 13. The contingency's counts are checked
 * once after attaching and once after the quantity change. No exit order is filled here, so the
 * checks only cover how the contingency tracks the entry's unfilled size. Each inherited helper
 * returns null or false on failure, and execute then returns before succeed.
 */
package CVS.q.u.J.a.a.position;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.ProfitableExit;

/**
 * Position scenario: LMT - P
 *
 * Attach to a replaced, partially filled order, then replace the order quantity.
 *
 * Steps:
 *   1. Order: SELL 20 @ASK + 100
 *   2. Fill Order: +2
 *   3. Replace: @ASK + 105
 *   4. Attach: Buy @BID - 100
 *   5. Verify: Buy 18 unplaced, Buy 0 placed, Entry 0 filled, Exit 0 filled
 *   6. Replace order: 13 / 15 instead of 18 / 20
 *   7. Verify: Buy 13 unplaced, Buy 0 placed, Entry 0 filled, Exit 0 filled
 *   8. Result: PASSED
 */
public class LmtAttachReplacePartialScenario extends ProfitableExitScenario {

    /**
     * The step text is registered in the same order in which execute runs the steps.
     */
    public LmtAttachReplacePartialScenario() {
        super("LMT - P - attach to replaced partial filled order, then replace order quantity");

        addStep("Order: Sell 20 @ASK + 100 ticks");
        addStep("Fill: +2");
        addStep("Replace: @ASK + 105 ticks");
        addStep("Attach: @BID - 100 ticks");
        addStep("Verify: Buy 18 unplaced");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Replace: 13 / 15 instead of 18 / 20");
        addStep("Verify: Buy 13 unplaced");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
    }

    @Override
    protected void execute(ContingencyController ctrl, TestLogger l) {
        // A fixed contract name is used only when the registry has no primary contract.
        String cid = "ECL1-";
        Contract pc = OrderSlotRegistry.getInstance().getPrimary();
        if (pc != null) cid = pc.getName();
        Side side = Side.SELL;
        int qty = 20;

        int fill1 = 2;
        // 13 is the entry quantity after the replace, set while 2 of the original 20 are already
        // filled.
        int replaceQty = 13;
        int entryTks = 100;
        int replaceTks = 105;

        // Expected counts for the two checks, in verifyEntryAndExit's argument order: 18 is the
        // 20-lot less the 2-lot fill, and 13 follows the quantity replace.
        int v1u = 18, v1p = 0, v1e = 0, v1x = 0, v1t = 18;
        int v2u = 13, v2p = 0, v2e = 0, v2x = 0, v2t = 13;

        // 1. Account
        if (loadAccount(ctrl, l) == null) return;

        // 2. Contract
        Contract c = loadContract(cid, ctrl, l);
        if (c == null) return;

        // 3. Prices
        PriceSnapshot e1 = loadRange(side, c, ctrl, l);
        if (e1 == null) return;

        // 4. Order
        double limit = side == Side.BUY
            ? e1.getDisplayBid() - (c.getTickSize() * entryTks)
            : e1.getDisplayAsk() + (c.getTickSize() * entryTks);
        // For SELL the limit is ask plus 100 ticks, e.g. 50.00 + 0.25 × 100 = 75.00.
        CVSOrder pOrder = placeOrder(side, qty, c, limit, ctrl, l);
        if (pOrder == null) return;

        // 5. Fill
        pOrder = fillOrder(pOrder, fill1, ctrl, l);
        if (pOrder == null) return;

        // 6. Replace order
        double newLimit = side == Side.BUY
            ? e1.getDisplayBid() - (c.getTickSize() * replaceTks)
            : e1.getDisplayAsk() + (c.getTickSize() * replaceTks);
        // newLimit is computed from the same snapshot e1, so it lands exactly 5 ticks beyond the
        // first limit (76.25 in the example above).
        pOrder = replaceOrderPrice(pOrder, newLimit, ctrl, l);
        if (pOrder == null) return;

        // 7. Exit descriptor
        double exitPrice = side == Side.BUY
            ? e1.getDisplayAsk() + (c.getTickSize() * entryTks)
            : e1.getDisplayBid() - (c.getTickSize() * entryTks);
        // exitPrice is bid minus 100 ticks for a SELL entry, e.g. 49.75 − 25.00 = 24.75; the
        // descriptor uses the replaced order returned above.
        ProfitableExit e2 = createStandardDescriptor(pOrder, exitPrice);
        if (e2 == null) return;
        // 8. Attach
        OrderContingency he = attachContingency(e2, pOrder, ctrl, l);
        if (he == null) return;

        // 9. Verify
        if (!verifyEntryAndExit(he, v1u, v1p, v1e, v1x, v1t, ctrl, l)) return;

        // 10. Replace order
        pOrder = replaceOrderQty(pOrder, replaceQty, ctrl, l);
        // The quantity replace acts on the entry order while the contingency is attached, with no
        // exit fills in between.
        if (pOrder == null) return;
        // A pause separates the replace from the check that reads its effect on the contingency.
        pause();

        // 11. Verify
        if (!verifyEntryAndExit(he, v2u, v2p, v2e, v2x, v2t, ctrl, l)) return;

        // Only reached after both verifications have passed.
        succeed("passed");
    }
}
