/*
 * Runs a bracket-exit test case in which part of the exit is done by the profitable order and the
 * rest by the timed exit. A SELL 12 entry is placed, filled 2, repriced, bracketed, and filled 5
 * more; then the profitable member is looked up, its first live order is filled 3, and the timed
 * exit must close the remaining 2. Each helper inherited from BracketExitScenario is called in
 * order on the objects the previous one returned, and any null or failed check stops the run
 * before succeed. The step text in the constructor and the constants in execute state the same
 * expected counts.
 */
package app.lmt.scenarios;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contingency.OrderType;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.OcoTimedBracketExit;

/**
 * LMT – F
 *
 * <p>Entry: SELL 12 @ASK+50. Fill 2, replace @ASK+55, then attach the bracket.
 * Fill 5 more on the entry, then fill 3 on the profitable exit order.
 * Wait 10s → timed fires → Exit 5. Status=COMPLETE_FILLED.
 */
public class ProfitableExitScenario extends BracketExitScenario {

    /**
     * The step strings are for display; the quantities they list are enforced by the constants in
     * execute and must be changed together with them.
     */
    public ProfitableExitScenario() {
        super("LMT - F - attach to replaced partial filled order, " +
              "then fill order, fill profitable, activate timed");
        addStep("Order: Sell 12 @ASK + 50 ticks");
        addStep("Fill: +2");
        addStep("Replace: @ASK + 55 ticks");
        addStep("Attach: Stop Loss @Ask + 70 ticks, Profitable @BID - 50 ticks, Timed Exit @MKT - 10 sec");
        addStep("Verify: Buy 20 unplaced (10 + 10)");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Buy 10 STOP");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Fill Order: +5");
        addStep("Verify: Buy 15 unplaced (5 + 10)");
        addStep("Verify: Buy 5 placed");
        addStep("Verify: Buy 10 STOP");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Fill Profitable: +3");
        addStep("Verify: Buy 12 unplaced");
        addStep("Verify: Buy 2 placed");
        addStep("Verify: Buy 7 STOP");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 3 filled");
        addStep("Wait: 10 seconds");
        addStep("Timed filled: +2");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 5 filled");
        addStep("Status: COMPLETE FILLED");
    }

    @Override
    protected void execute(ContingencyController ctrl, TestLogger log) {
        // The default name applies only when the registry returns no primary contract.
        String CONTRACT               = "ECL1-";

        Contract defaultContract = OrderSlotRegistry.getInstance().getPrimary();
        if (defaultContract != null) {
            CONTRACT = defaultContract.getName();
        }
        // With SIDE fixed to SELL, only the sell branches of the price ternaries are used.
        final Side    SIDE            = Side.SELL;
        final int     QTY             = 12;
        final int     FILL1           = 2;
        final int     FILL2           = 5;
        // 3 of the 5 exit quantity that the second entry fill makes placeable, leaving 2 for the
        // timed exit.
        final int     PRFLX_FILL      = 3;   // fill on profitable order (3 of 5)
        final int     ENTRY_TICKS     = 50;
        final int     REPLACE_TICKS   = 55;
        final int     STOP_TICKS      = 70;
        final int     PROFIT_TICKS    = 50;
        final int     TIMED_SEC       = 10;

        // After attach: Buy 20 unplaced, 0 placed, 10 STOP, Entry 0, Exit 0
        final int     AFTER_ATTACH_LIVE     = 10;
        final int     AFTER_ATTACH_ENTRY    = 0;
        final int     AFTER_ATTACH_EXIT     = 0;
        final int     AFTER_ATTACH_PLACED   = 0;
        final int     AFTER_ATTACH_UNPLACED = 20;
        final int     AFTER_ATTACH_STOP     = 10;

        // After fill2=5: Buy 15 unplaced, 5 placed, 10 STOP, Entry 5, Exit 0
        final int     AFTER_F2_LIVE     = 10;
        final int     AFTER_F2_ENTRY    = 5;
        final int     AFTER_F2_EXIT     = 0;
        final int     AFTER_F2_PLACED   = 5;
        final int     AFTER_F2_UNPLACED = 15; // 5 + 10
        final int     AFTER_F2_STOP     = 10;

        // After PRFLX_FILL=3: Buy 12 unplaced, 2 placed, 7 STOP, Entry 5, Exit 3
        final int     AFTER_PF_LIVE     = 10;
        final int     AFTER_PF_ENTRY    = 5;
        final int     AFTER_PF_EXIT     = 3;
        final int     AFTER_PF_PLACED   = 2;
        final int     AFTER_PF_UNPLACED = 12;
        final int     AFTER_PF_STOP     = 7;

        // After Timed fires: Entry=5, Exit=5, COMPLETE_FILLED
        final int     FINAL_ENTRY     = 5;
        final int     FINAL_EXIT      = 5;

        // Step execution
        if (loadAccount(ctrl, log) == null) return;

        // A null from any loader ends the run without succeed.
        Contract c = loadContract(CONTRACT, ctrl, log);
        if (c == null) return;

        PriceSnapshot prices = loadRange(SIDE, c, ctrl, log);
        if (prices == null) return;

        // Sell entry sits ENTRY_TICKS above the ask from the snapshot: ask 70.00, tick 0.01 gives
        // 70.50.
        double entryPrice = SIDE == Side.BUY
            ? prices.getDisplayBid() - c.getTickSize() * ENTRY_TICKS
            : prices.getDisplayAsk() + c.getTickSize() * ENTRY_TICKS;

        CVSOrder rootOrder = placeOrder(SIDE, QTY, c, entryPrice, ctrl, log);
        if (rootOrder == null) return;

        // The returned order replaces rootOrder because the replace and attach steps need the
        // current instance.
        rootOrder = fillOrder(rootOrder, FILL1, ctrl, log);
        if (rootOrder == null) return;
        pause();

        // Priced from the same snapshot, so the replaced order is 5 ticks above the entry price:
        // 70.55 in the example.
        double replacePrice = SIDE == Side.BUY
            ? prices.getDisplayBid() - c.getTickSize() * REPLACE_TICKS
            : prices.getDisplayAsk() + c.getTickSize() * REPLACE_TICKS;

        rootOrder = replaceOrderPrice(rootOrder, replacePrice, ctrl, log);
        if (rootOrder == null) return;
        pause();

        // For a sell the stop is STOP_TICKS above the bid and the profit target PROFIT_TICKS below
        // it; bid 69.99 gives 70.69 and 69.49.
        double stopPrice = SIDE == Side.BUY
            ? prices.getDisplayAsk() - c.getTickSize() * STOP_TICKS
            : prices.getDisplayBid() + c.getTickSize() * STOP_TICKS;

        double profitPrice = SIDE == Side.BUY
            ? prices.getDisplayAsk() + c.getTickSize() * PROFIT_TICKS
            : prices.getDisplayBid() - c.getTickSize() * PROFIT_TICKS;

        OcoTimedBracketExit descriptor = createStandardDescriptor(
            rootOrder, stopPrice, profitPrice, TIMED_SEC);
        if (descriptor == null) return;

        // oc is the bracket handle used by all later verifications, including the one after the
        // profitable fill.
        OrderContingency oc = attachContingency(descriptor, rootOrder, ctrl, log);
        if (oc == null) return;

        // Live 10 is 12 − 2, and the fifth argument is placed plus stop, 0 + 10.
        if (!verifyEntryAndExit(oc, AFTER_ATTACH_LIVE, AFTER_ATTACH_ENTRY, AFTER_ATTACH_EXIT,
                AFTER_ATTACH_PLACED + AFTER_ATTACH_STOP, AFTER_ATTACH_UNPLACED, ctrl, log)) return;

        // The second fill goes to the source order, which raises the entry count to 5 and gives 5
        // exit lots to place.
        rootOrder = fillOrder(rootOrder, FILL2, ctrl, log);
        pause();
        if (rootOrder == null) return;

        // Placed plus stop is 5 + 10 = 15 at this point.
        if (!verifyEntryAndExit(oc, AFTER_F2_LIVE, AFTER_F2_ENTRY, AFTER_F2_EXIT,
                AFTER_F2_PLACED + AFTER_F2_STOP, AFTER_F2_UNPLACED, ctrl, log)) return;

        // Fetch profitable exit order and wait for it to be sent live
        OrderContingency profitOc = fetchMember(oc, OrderType.PROFITABLE_EXIT, ctrl, log);
        if (profitOc == null) return;

        // The profitable member may exist before any order of its own, so the fill below can only
        // start once this returns the first live order.
        CVSOrder liveProfilt = waitForFirstOrder(profitOc, ctrl, log);
        if (liveProfilt == null) return;

        // Filling 3 on the profitable order rather than on the source changes only exit-side
        // counts; entry stays at 5.
        liveProfilt = fillOrder(liveProfilt, PRFLX_FILL, ctrl, log);
        pause();
        if (liveProfilt == null) return;

        // Placed plus stop is 2 + 7 = 9 here, and live stays 10.
        if (!verifyEntryAndExit(oc, AFTER_PF_LIVE, AFTER_PF_ENTRY, AFTER_PF_EXIT,
                AFTER_PF_PLACED + AFTER_PF_STOP, AFTER_PF_UNPLACED, ctrl, log)) return;

        // Waits TIMED_SEC, the same period given to the descriptor; the result of this wait is not
        // checked.
        waitSeconds(TIMED_SEC, ctrl, log);

        // The timed exit closes the 2 lots left after the profitable fill, so exit reaches 3 + 2 =
        // 5, equal to entry.
        if (!verifyEntryFilled(oc, FINAL_ENTRY, ctrl, log)) return;
        if (!verifyExitFilled(oc,  FINAL_EXIT,  ctrl, log)) return;
        if (!verifyStatus(oc, OrderState2.COMPLETE_FILLED, ctrl, log)) return;

        succeed("passed");
    }
}
