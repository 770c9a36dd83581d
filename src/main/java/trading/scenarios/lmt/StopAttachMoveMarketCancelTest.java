/*
 * Drives a trailing-stop scenario on a SELL STOP entry order. A PricesController supplies the
 * starting snapshot and shifts the market. The entry is partly filled, its price is moved, a
 * trailing-stop/profit descriptor is attached, and another 3 lots are filled. The market is then
 * pushed away and back to a net change of zero, the counts are re-checked, the entry is cancelled,
 * and the contingency must report DELETED. Every step returns early on a null or false result, so
 * pc.cancelAll runs only on the passing path.
 */
package trading.scenarios.lmt;

import CVS.contingency.OrderState2;
import CVS.contingency.OrderContingency;
import CVS.order.algo.OcoTrailingStopOrProfitableExit;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.order.OrderType;
import CVS.order.Side;

/**
 * STOP - B: attach trailing stop after a partial fill, then fill part of the
 * order, move the market, then cancel.
 */
public class StopAttachMoveMarketCancelTest extends TrailingStopExitScenario {
    public StopAttachMoveMarketCancelTest() {
        super("STOP - B - attach to replaced partial filled order, then fill order, then move market, then cancel order");

        addStep("Order: Sell 20 @BID - 50 ticks STOP");
        addStep("Fill: +2");
        addStep("Replace: @BID - 60 ticks");
        addStep("Attach: Trailing Stop @Ask + 170 ticks, Profitable @BID - 150 ticks");
        addStep("Verify: Buy 18 placed");
        addStep("Verify: Buy 18 STOP unplaced");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Fill Order: +3");
        addStep("Verify: Buy 18 placed");
        addStep("Verify: Buy 15 STOP unplaced");
        addStep("Verify: Buy 3 STOP placed");
        addStep("Verify: Entry 3 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Move market away: -5 ticks");
        addStep("Move market closer: +5 ticks");
        addStep("Verify: Buy 18 placed");
        addStep("Verify: Buy 15 STOP unplaced");
        addStep("Verify: Buy 3 STOP placed");
        addStep("Verify: Entry 3 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Cancel");
        addStep("Verify: DELETED");
    }

    @Override
    protected void execute(ContingencyController cc, TestLogger log) {
        String ric = "ECL1-";
        Contract c0 = OrderSlotRegistry.getInstance().getPrimary();
        if (c0 != null) ric = c0.getName();
        Side side = Side.SELL;
        int qty = 20;
        int entryFirstFill = 2;
        int entrySecondFill = 3;
        int stopTicks = 50;
        int replaceTicks = 60;
        int trailing = 170;
        int profitLvl = 150;
        // expected state after attach
        int entryQtyA = 18;
        int entryFilledA = 0;
        int exitFilledA = 0;
        int exitPlacedA = 18;
        int exitUnplacedA = 18;

        // expected state after second fill
        int entryQtyB = 18;
        int entryFilledB = 3;
        int exitFilledB = 0;
        int exitPlacedB = 18;
        int exitStopPlacedB = 3;
        int exitUnplacedB = 15;

        if (loadAccount(cc, log) == null) return;
        Contract c = loadContract(ric, cc, log);
        if (c == null) return;
        // pc serves both to snapshot prices and to move them later; sendPending runs before the
        // single snapshot below.
        PricesController pc = loadPricesController(side, c, cc, log);
        if (pc == null) return;
        pc.sendPending();

        // ps is taken once, so every order and descriptor price below comes from this snapshot,
        // even after the market is moved.
        PriceSnapshot ps = pc.createSnapshot();
        if (ps == null) return;
        // For SELL the STOP price is displayBid - 50 ticks; with a bid of 50.00 and a tick of 0.01
        // that is 49.50.
        CVSOrder o = placeOrder(side, qty, c, (side == Side.BUY) ? ps.getDisplayAsk() + c.getTickSize() * stopTicks : ps.getDisplayBid() - c.getTickSize() * stopTicks, OrderType.STOP, cc, log);
        if (o == null) return;
        o = fillOrder(o, entryFirstFill, cc, log);
        if (o == null) return;
        // The replacement price is displayBid - 60 ticks from the same snapshot, which gives 49.40
        // in the example above.
        o = replaceOrderPrice(o, (side == Side.BUY) ? ps.getDisplayAsk() + c.getTickSize() * replaceTicks : ps.getDisplayBid() - c.getTickSize() * replaceTicks, cc, log);
        if (o == null) return;

        // For SELL the trailing level is displayAsk + 170 ticks and the profit level is displayBid
        // - 150 ticks, with ps.getLast() as the reference. An ask of 50.01 and a bid of 50.00 give
        // 51.71 and 48.50.
        OcoTrailingStopOrProfitableExit p = createStandardDescriptor(o, (side == Side.BUY) ? ps.getDisplayBid() - c.getTickSize() * trailing : ps.getDisplayAsk() + c.getTickSize() * trailing, (side == Side.BUY) ? ps.getDisplayAsk() + c.getTickSize() * profitLvl : ps.getDisplayBid() - c.getTickSize() * profitLvl, ps.getLast());
        if (p == null) return;
        OrderContingency ix = attachContingency(p, o, cc, log);
        if (ix == null) return;

        // 18 lots remain after the 2-lot fill. Placed and unplaced are both passed as 18, with no
        // stop count added.
        if (!verifyEntryAndExit(ix, entryQtyA, entryFilledA, exitFilledA, exitPlacedA, exitUnplacedA, cc, log)) return;

        // The 3-lot fill only has to succeed; o keeps the reference returned by the replace.
        if (fillOrder(o, entrySecondFill, cc, log) == null) return;

        pause();
        // Of the 18 exit lots, 3 cover the filled entry and are placed, giving a placed argument
        // of 18 + 3 = 21, while 15 stay unplaced.
        if (!verifyEntryAndExit(ix, entryQtyB, entryFilledB, exitFilledB, exitPlacedB + exitStopPlacedB, exitUnplacedB, cc, log)) return;

        pause();

        log.log("Market: mkt = " + pc.createSnapshot().getLast() + " start moving:");
        // The total move is -60, then five steps of -1, then five of +1, then +60. The net change
        // is 0, so the market ends where it started.
        pc.adjustPrices(0 - replaceTicks);
        pause();
        pause();
        log.indentIn();
        log.log("Market moved near entry order level, " + replaceTicks + " ticks. mkt = " + pc.createSnapshot().getLast() + ". Trailing Order is waiting.");
        for (int i = 0; i < 5; i++) {
            pc.adjustPrices(-1);
            pause();
            pause();
            log.log("Market moved away 1 tick. mkt = " + pc.createSnapshot().getLast() + ". Trailing Order replaced - following the market.");
        }
        for (int i = 0; i < 5; i++) {
            pc.adjustPrices(1);
            pause();
            pause();
            log.log("Market moved closer 1 tick. mkt = " + pc.createSnapshot().getLast() + ". Trailing Order is waiting.");
        }
        pause();
        pause();
        pc.adjustPrices(0 + replaceTicks);
        pause();
        pause();
        log.log("Market moved closer " + replaceTicks + " ticks. mkt = " + pc.createSnapshot().getLast() + ". Trailing Order is waiting.");
        log.indentOut();
        log.log("Market: mkt = " + pc.createSnapshot().getLast() + " stop moving.");
        pause();
        pause();
        // Same B expectations as before the moves, so the price path must not change any count.
        if (!verifyEntryAndExit(ix, entryQtyB, entryFilledB, exitFilledB, exitPlacedB + exitStopPlacedB, exitUnplacedB, cc, log)) return;

        pause();

        // Cancelling the entry order must leave the contingency in OrderState2.DELETED.
        if (!cancelOrder(o, cc, log)) return;
        if (!verifyStatus(ix, OrderState2.DELETED, cc, log)) return;

        succeed("passed");
        // Runs only after succeed, so any early return above skips this cleanup.
        pc.cancelAll();
        pause();
        pause();
    }
}
