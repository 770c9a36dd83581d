/*
 * Runs a bracket-exit test case in which part of the exit is done by the stop-loss order and the
 * rest by the timed exit. A SELL 12 entry is placed, filled 2, repriced and bracketed, then filled
 * 5 more; the stop-loss member is looked up, its first live order is filled 3, and the timed exit
 * must close the remaining 2. The helpers from BracketExitScenario run in order on the objects
 * earlier calls returned, and any null or failed verification returns before succeed. The step
 * text and the constants in execute describe the same expected counts and must be changed
 * together.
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
 * LMT – G
 *
 * <p>Identical to F but the stop-loss order is filled instead of profitable.
 * Fill stop order 3 of 5.
 * Wait 10s → timed fires → Exit 5. Status=COMPLETE_FILLED.
 */
public class StopLossExitScenario extends BracketExitScenario {

    /**
     * The step strings are display text only; the counts they list are checked through the
     * constants in execute.
     */
    public StopLossExitScenario() {
        super("LMT - G - attach to replaced partial filled order, " +
              "then fill order, fill stop loss, activate timed");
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
        addStep("Fill Stop Loss: +3");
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
        // The default name applies only when the registry gives no primary contract.
        String CONTRACT             = "ECL1-";

        Contract defaultContract = OrderSlotRegistry.getInstance().getPrimary();
        if (defaultContract != null) {
            CONTRACT = defaultContract.getName();
        }
        // SIDE is fixed to SELL, so each price ternary takes its sell branch.
        final Side   SIDE        = Side.SELL;
        final int    QTY         = 12;
        final int    FILL1       = 2;
        final int    FILL2       = 5;
        // 3 of the 5 exit lots made placeable by the second entry fill, which leaves 2 for the
        // timed exit.
        final int    STOP_FILL   = 3;   // fill on stop-loss order (3 of 5)
        final int    ENTRY_TICKS = 50;
        final int    REPLACE_TICKS = 55;
        final int    STOP_TICKS  = 70;
        final int    PROFIT_TICKS = 50;
        final int    TIMED_SEC   = 10;

        // After attach: Buy 20 unplaced, 0 placed, 10 STOP, Entry 0, Exit 0
        final int AFTER_ATTACH_LIVE     = 10;
        final int AFTER_ATTACH_ENTRY    = 0;
        final int AFTER_ATTACH_EXIT     = 0;
        final int AFTER_ATTACH_PLACED   = 0;
        final int AFTER_ATTACH_UNPLACED = 20;
        final int AFTER_ATTACH_STOP     = 10;

        // After fill2=5: Buy 15 unplaced, 5 placed, 10 STOP, Entry 5, Exit 0
        final int AFTER_F2_LIVE     = 10;
        final int AFTER_F2_ENTRY    = 5;
        final int AFTER_F2_EXIT     = 0;
        final int AFTER_F2_PLACED   = 5;
        final int AFTER_F2_UNPLACED = 15;
        final int AFTER_F2_STOP     = 10;

        // After STOP_FILL=3: Buy 12 unplaced, 2 placed, 7 STOP, Entry 5, Exit 3
        final int AFTER_STOP_FILL_LIVE     = 10;
        final int AFTER_STOP_FILL_ENTRY    = 5;
        final int AFTER_STOP_FILL_EXIT     = 3;
        final int AFTER_STOP_FILL_PLACED   = 2;
        final int AFTER_STOP_FILL_UNPLACED = 12;
        final int AFTER_STOP_FILL_STOP     = 7;

        // The timed exit closes the 2 remaining lots, so exit reaches 3 + 2 = 5, equal to entry.
        final int FINAL_ENTRY = 5;
        final int FINAL_EXIT  = 5;

        // A null from any loader ends the run without succeed.
        if (loadAccount(ctrl, log) == null) return;

        Contract c = loadContract(CONTRACT, ctrl, log);
        if (c == null) return;

        PriceSnapshot prices = loadRange(SIDE, c, ctrl, log);
        if (prices == null) return;

        // Sell entry rests ENTRY_TICKS above the ask: ask 70.00 and tick 0.01 give 70.50.
        double entryPrice = SIDE == Side.BUY
            ? prices.getDisplayBid() - c.getTickSize() * ENTRY_TICKS
            : prices.getDisplayAsk() + c.getTickSize() * ENTRY_TICKS;

        CVSOrder rootOrder = placeOrder(SIDE, QTY, c, entryPrice, ctrl, log);
        if (rootOrder == null) return;

        // rootOrder is reassigned so the replace and attach use the returned order.
        rootOrder = fillOrder(rootOrder, FILL1, ctrl, log);
        if (rootOrder == null) return;
        pause();

        // The same snapshot is reused, so the replace is 5 ticks above the entry price: 70.55 in
        // the example.
        double replacePrice = SIDE == Side.BUY
            ? prices.getDisplayBid() - c.getTickSize() * REPLACE_TICKS
            : prices.getDisplayAsk() + c.getTickSize() * REPLACE_TICKS;

        rootOrder = replaceOrderPrice(rootOrder, replacePrice, ctrl, log);
        if (rootOrder == null) return;
        pause();

        // For a sell the stop is STOP_TICKS above the bid, so bid 69.99 gives a stop at 70.69 and
        // a profit target at 69.49.
        double stopPrice = SIDE == Side.BUY
            ? prices.getDisplayAsk() - c.getTickSize() * STOP_TICKS
            : prices.getDisplayBid() + c.getTickSize() * STOP_TICKS;

        double profitPrice = SIDE == Side.BUY
            ? prices.getDisplayAsk() + c.getTickSize() * PROFIT_TICKS
            : prices.getDisplayBid() - c.getTickSize() * PROFIT_TICKS;

        OcoTimedBracketExit descriptor = createStandardDescriptor(
            rootOrder, stopPrice, profitPrice, TIMED_SEC);
        if (descriptor == null) return;

        // oc is the bracket handle that every later verification queries.
        OrderContingency oc = attachContingency(descriptor, rootOrder, ctrl, log);
        if (oc == null) return;

        // Live 10 is 12 − 2, and the fifth argument is placed plus stop, 0 + 10.
        if (!verifyEntryAndExit(oc, AFTER_ATTACH_LIVE, AFTER_ATTACH_ENTRY, AFTER_ATTACH_EXIT,
                AFTER_ATTACH_PLACED + AFTER_ATTACH_STOP, AFTER_ATTACH_UNPLACED, ctrl, log)) return;

        // The second fill goes to the source order, raising entry to 5 and giving 5 exit lots to
        // place.
        rootOrder = fillOrder(rootOrder, FILL2, ctrl, log);
        pause();
        if (rootOrder == null) return;

        // Placed plus stop is 5 + 10 = 15 at this point.
        if (!verifyEntryAndExit(oc, AFTER_F2_LIVE, AFTER_F2_ENTRY, AFTER_F2_EXIT,
                AFTER_F2_PLACED + AFTER_F2_STOP, AFTER_F2_UNPLACED, ctrl, log)) return;

        // Fetch stop-loss exit order and wait for send
        OrderContingency stopOc = fetchMember(oc, OrderType.STOP_LOSS_EXIT, ctrl, log);
        if (stopOc == null) return;

        // The fill below needs the stop-loss member's first live order, so the run waits for it
        // and stops if none arrives.
        CVSOrder liveStop = waitForFirstOrder(stopOc, ctrl, log);
        if (liveStop == null) return;

        // Filling 3 on the stop-loss order changes only exit-side counts; entry stays at 5.
        liveStop = fillOrder(liveStop, STOP_FILL, ctrl, log);
        pause();
        if (liveStop == null) return;

        // Placed plus stop is 2 + 7 = 9 here, and live stays 10.
        if (!verifyEntryAndExit(oc, AFTER_STOP_FILL_LIVE, AFTER_STOP_FILL_ENTRY, AFTER_STOP_FILL_EXIT,
                AFTER_STOP_FILL_PLACED + AFTER_STOP_FILL_STOP, AFTER_STOP_FILL_UNPLACED, ctrl, log)) return;

        // Waits TIMED_SEC, the same period given to the descriptor; this call's result is not
        // checked.
        waitSeconds(TIMED_SEC, ctrl, log);

        if (!verifyEntryFilled(oc, FINAL_ENTRY, ctrl, log)) return;
        if (!verifyExitFilled(oc,  FINAL_EXIT,  ctrl, log)) return;
        // COMPLETE_FILLED is expected once exit and entry are both 5.
        if (!verifyStatus(oc, OrderState2.COMPLETE_FILLED, ctrl, log)) return;

        succeed("passed");
    }
}
