/*
 * Drives a SELL 20 limit order through a partial fill, a price replace, attachment of a standard
 * ProfitableExit contingency, a further entry fill, a fill of the contingency's placed orders and
 * an entry quantity replace. The contingency's five counts are checked after each change. execute
 * runs these steps strictly in order, each through a helper inherited from ProfitableExitScenario.
 * A null or mismatched helper result ends the run before succeed is reached. pOrder is reassigned
 * after each fill and replace, so later steps act on the order the last helper returned.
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
 * Position scenario: LMT - R
 *
 * Attach to a replaced, partially filled order, fill order and placed,
 * then replace the order quantity.
 *
 * Steps:
 *   1. Order: SELL 20 @ASK + 100
 *   2. Fill Order: +2
 *   3. Replace: @ASK + 105
 *   4. Attach: Buy @BID -100
 *   5. Verify: Buy 18 unplaced, Buy 0 placed, Entry 0 filled, Exit 0 filled
 *   6. Fill order: +3
 *   7. Verify: Buy 15 unplaced, Buy 3 placed, Entry 3 filled, Exit 0 filled
 *   8. Fill placed: +2
 *   9. Verify: Buy 15 unplaced, Buy 1 placed, Entry 3 filled, Exit 2 filled
 *   10. Replace order quantity: 10 / 15 instead of 15 / 20
 *   11. Verify: Buy 10 unplaced, Buy 1 placed, Entry 3 filled, Exit 2 filled
 *   12. Result: PASSED
 */
public class LmtAttachFillReplaceScenario extends ProfitableExitScenario {

    /**
     * Registers the readable step list in the order execute performs it; the super argument is the
     * scenario title.
     */
    public LmtAttachFillReplaceScenario() {
        super("LMT - R - attach to replaced partial filled order, then fill order, fill placed, replace order quantity");

        addStep("Order: Sell 20 @ASK + 100 ticks");
        addStep("Fill: +2");
        addStep("Replace: @ASK + 105 ticks");
        addStep("Attach: @BID - 100 ticks");
        addStep("Verify: Buy 18 unplaced");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Fill Order: +3");
        addStep("Verify: Buy 15 unplaced");
        addStep("Verify: Buy 3 placed");
        addStep("Verify: Entry 3 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Fill Placed: +2");
        addStep("Verify: Buy 15 unplaced");
        addStep("Verify: Buy 1 placed");
        addStep("Verify: Entry 3 filled");
        addStep("Verify: Exit 2 filled");
        addStep("Replace: 10 / 15 instead of 15 / 20");
        addStep("Verify: Buy 10 unplaced");
        addStep("Verify: Buy 1 placed");
        addStep("Verify: Entry 3 filled");
        addStep("Verify: Exit 2 filled");
    }

    @Override
    protected void execute(ContingencyController ctrl, TestLogger l) {
        // Takes the primary contract's name from the OrderSlotRegistry singleton when one is set,
        // otherwise keeps the fixed fallback name.
        String cid = "ECL1-";
        Contract pc = OrderSlotRegistry.getInstance().getPrimary();
        if (pc != null) cid = pc.getName();
        Side side = Side.SELL;
        int qty = 20;

        // Sizes in the order they are applied: 2 filled before attaching, 3 more on the entry, 2
        // on the contingency's placed orders, then the entry quantity replaced with 10.
        int fill1 = 2;
        int fillOrder = 3;
        int fillPlaced = 2;
        int replaceQty = 10;
        int entryTks = 100;
        int replaceTks = 105;

        // Each row holds the five expected counts for one verifyEntryAndExit call, in that call's
        // argument order; rows 1 to 4 go with the four checks below.
        int v1u = 18, v1p = 0, v1e = 0, v1x = 0, v1t = 18;
        int v2u = 18, v2p = 3, v2e = 0, v2x = 3, v2t = 15;
        int v3u = 18, v3p = 3, v3e = 2, v3x = 1, v3t = 15;
        int v4u = 13, v4p = 3, v4e = 2, v4x = 1, v4t = 10;

        // Each loader returns null on failure, and the run then returns without calling succeed.
        if (loadAccount(ctrl, l) == null) return;

        Contract c = loadContract(cid, ctrl, l);
        if (c == null) return;

        PriceSnapshot e1 = loadRange(side, c, ctrl, l);
        if (e1 == null) return;

        // The entry limit sits entryTks ticks beyond the touch: for SELL with ask 50.00 and tick
        // 0.25 it is 50.00 + 0.25 × 100 = 75.00.
        double limit = side == Side.BUY
            ? e1.getDisplayBid() - (c.getTickSize() * entryTks)
            : e1.getDisplayAsk() + (c.getTickSize() * entryTks);
        CVSOrder pOrder = placeOrder(side, qty, c, limit, ctrl, l);
        if (pOrder == null) return;

        // The partial fill and the price replace both happen before attaching, so the contingency
        // is attached to an order that already has a fill and a changed price.
        pOrder = fillOrder(pOrder, fill1, ctrl, l);
        if (pOrder == null) return;

        // This reuses snapshot e1 rather than fresh prices, so the new limit is exactly 5 ticks
        // beyond the first: 50.00 + 0.25 × 105 = 76.25.
        double newLimit = side == Side.BUY
            ? e1.getDisplayBid() - (c.getTickSize() * replaceTks)
            : e1.getDisplayAsk() + (c.getTickSize() * replaceTks);
        pOrder = replaceOrderPrice(pOrder, newLimit, ctrl, l);
        if (pOrder == null) return;

        // The exit is priced on the opposite side of the book: for a SELL entry with bid 49.75 it
        // is 49.75 − 0.25 × 100 = 24.75.
        double exitPrice = side == Side.BUY
            ? e1.getDisplayAsk() + (c.getTickSize() * entryTks)
            : e1.getDisplayBid() - (c.getTickSize() * entryTks);
        // The descriptor is built from the order returned by replaceOrderPrice, not from the
        // originally placed one.
        ProfitableExit e2 = createStandardDescriptor(pOrder, exitPrice);
        if (e2 == null) return;

        OrderContingency he = attachContingency(e2, pOrder, ctrl, l);
        if (he == null) return;

        if (!verifyEntryAndExit(he, v1u, v1p, v1e, v1x, v1t, ctrl, l)) return;

        // fill entry order
        pOrder = fillOrder(pOrder, fillOrder, ctrl, l);
        if (pOrder == null) return;
        pause();

        if (!verifyEntryAndExit(he, v2u, v2p, v2e, v2x, v2t, ctrl, l)) return;

        // fill placed orders
        int filled = fillPlacedOrders(he, fillPlaced, ctrl, l);
        // fillPlacedOrders returns how many it filled; any count other than the 2 the step list
        // expects ends the run.
        if (filled != 2) return;
        pause();

        if (!verifyEntryAndExit(he, v3u, v3p, v3e, v3x, v3t, ctrl, l)) return;

        // replace order quantity
        pOrder = replaceOrderQty(pOrder, replaceQty, ctrl, l);
        if (pOrder == null) return;
        pause();

        if (!verifyEntryAndExit(he, v4u, v4p, v4e, v4x, v4t, ctrl, l)) return;

        // Reached only when every helper and verification above has passed.
        succeed("passed");
    }
}
