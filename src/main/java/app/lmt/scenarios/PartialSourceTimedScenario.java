/*
 * Runs one bracket-exit test case from start to finish against the live order helpers inherited
 * from BracketExitScenario: place a SELL 12 entry, fill 2, reprice it, attach a stop-loss,
 * profitable and timed exit bracket, fill 5 more on the source order, then wait for the timed
 * exit. Control flows top to bottom through execute, and every helper result is checked so that
 * the first null or failed verification ends the run. The expected counts in the constructor's
 * step text and the constants in execute describe the same states and must be changed together.
 */
package app.lmt.scenarios;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.OcoTimedBracketExit;

/**
 * LMT – H
 *
 * <p>Entry: SELL 12 @ASK+50. Fill 2, replace @ASK+55, then attach the bracket.
 * Fill 5 more on the source order, no exit order is filled.
 * Wait 10s → timed fires → Exit 5. Status=COMPLETE_FILLED.
 */
public class PartialSourceTimedScenario extends BracketExitScenario {

    /**
     * The title and step strings are only descriptive text; the numbers they show are checked by
     * the matching constants in execute, not by these strings.
     */
    public PartialSourceTimedScenario() {
        super("LMT - H - attach to replaced partial filled order, " +
              "then partial fill source, activate timed");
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
        addStep("Wait: 10 seconds");
        addStep("Timed filled: +5");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 5 filled");
        addStep("Status: COMPLETE FILLED");
    }

    @Override
    protected void execute(ContingencyController ctrl, TestLogger log) {
        // This name is used only when the registry has no primary contract; a non-null primary
        // replaces it.
        String CONTRACT             = "ECL1-";

        Contract defaultContract = OrderSlotRegistry.getInstance().getPrimary();
        if (defaultContract != null) {
            CONTRACT = defaultContract.getName();
        }
        // SIDE is fixed to SELL, so every price ternary below takes its sell branch and the buy
        // branch is its mirror.
        final Side   SIDE           = Side.SELL;
        final int    QTY            = 12;
        final int    FILL1          = 2;
        final int    FILL2          = 5;
        final int    ENTRY_TICKS    = 50;
        final int    REPLACE_TICKS  = 55;
        final int    STOP_TICKS     = 70;
        final int    PROFIT_TICKS   = 50;
        final int    TIMED_SEC      = 10;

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

        // After timed fires: Exit=5, COMPLETE_FILLED
        final int FINAL_ENTRY = 5;
        final int FINAL_EXIT  = 5;

        // Step execution
        if (loadAccount(ctrl, log) == null) return;

        // Each loader signals failure with null and the method returns without calling succeed, so
        // a pass is reported only when every step completes.
        Contract c = loadContract(CONTRACT, ctrl, log);
        if (c == null) return;

        PriceSnapshot prices = loadRange(SIDE, c, ctrl, log);
        if (prices == null) return;

        // For a sell the entry rests above the market: with ask 70.00 and tick size 0.01, entry is
        // 70.00 + 0.01 × 50 = 70.50.
        double entryPrice = SIDE == Side.BUY
            ? prices.getDisplayBid() - c.getTickSize() * ENTRY_TICKS
            : prices.getDisplayAsk() + c.getTickSize() * ENTRY_TICKS;

        CVSOrder rootOrder = placeOrder(SIDE, QTY, c, entryPrice, ctrl, log);
        if (rootOrder == null) return;

        // The returned order is kept because the replace, the attach and the later fill act on
        // this reference.
        rootOrder = fillOrder(rootOrder, FILL1, ctrl, log);
        if (rootOrder == null) return;
        pause();

        // The same snapshot from loadRange is reused, so the replace sits exactly 5 ticks above
        // the entry price whatever the market did meanwhile; with the numbers above it is 70.55.
        double replacePrice = SIDE == Side.BUY
            ? prices.getDisplayBid() - c.getTickSize() * REPLACE_TICKS
            : prices.getDisplayAsk() + c.getTickSize() * REPLACE_TICKS;

        rootOrder = replaceOrderPrice(rootOrder, replacePrice, ctrl, log);
        if (rootOrder == null) return;
        pause();

        // For a sell the stop is above the bid and the profit target below it: bid 69.99 gives
        // stop 70.69 and profit 69.49.
        double stopPrice = SIDE == Side.BUY
            ? prices.getDisplayAsk() - c.getTickSize() * STOP_TICKS
            : prices.getDisplayBid() + c.getTickSize() * STOP_TICKS;

        double profitPrice = SIDE == Side.BUY
            ? prices.getDisplayAsk() + c.getTickSize() * PROFIT_TICKS
            : prices.getDisplayBid() - c.getTickSize() * PROFIT_TICKS;

        OcoTimedBracketExit descriptor = createStandardDescriptor(
            rootOrder, stopPrice, profitPrice, TIMED_SEC);
        if (descriptor == null) return;

        // The contingency returned here is the handle all later verifications query.
        OrderContingency oc = attachContingency(descriptor, rootOrder, ctrl, log);
        if (oc == null) return;

        // Live 10 is the 12 ordered minus the 2 filled before attach, and the fifth argument is
        // placed plus stop, 0 + 10 = 10.
        if (!verifyEntryAndExit(oc, AFTER_ATTACH_LIVE, AFTER_ATTACH_ENTRY, AFTER_ATTACH_EXIT,
                AFTER_ATTACH_PLACED + AFTER_ATTACH_STOP, AFTER_ATTACH_UNPLACED, ctrl, log)) return;

        // This fill of 5 lands on the already-bracketed source order, so the bracket's entry count
        // rises to 5 with no exit filled yet.
        rootOrder = fillOrder(rootOrder, FILL2, ctrl, log);
        pause();
        if (rootOrder == null) return;

        // The placed plus stop argument is now 5 + 10 = 15, and unplaced falls from 20 to 15.
        if (!verifyEntryAndExit(oc, AFTER_F2_LIVE, AFTER_F2_ENTRY, AFTER_F2_EXIT,
                AFTER_F2_PLACED + AFTER_F2_STOP, AFTER_F2_UNPLACED, ctrl, log)) return;

        // Waits the same TIMED_SEC that was given to the descriptor so the timed exit has its full
        // period; this call's result is not checked.
        waitSeconds(TIMED_SEC, ctrl, log);

        // After the timed exit the exit count equals the entry count, 5 and 5, which is what makes
        // COMPLETE_FILLED the expected state.
        if (!verifyEntryFilled(oc, FINAL_ENTRY, ctrl, log)) return;
        if (!verifyExitFilled(oc,  FINAL_EXIT,  ctrl, log)) return;
        if (!verifyStatus(oc, OrderState2.COMPLETE_FILLED, ctrl, log)) return;

        succeed("passed");
    }
}
